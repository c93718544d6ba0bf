/*
 * Stand-in for the mobile ads SDK's AdMobAdapter (an ad service, not rebuilt here): the app only
 * names the class, as the key of its extras bundle.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

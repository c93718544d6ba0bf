/*
 * Stand-in for the mobile ads SDK's AdListener (an ad service, not rebuilt here): only the
 * callback that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

/*
 * Stand-in for the mobile ads SDK's InterstitialAd (an ad service, not rebuilt here). No ad
 * network is reached: a load request is written to the log under the tag "Ads", and no ad ever
 * reports loaded, so there is never one to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + " " + request);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}

/*
 * Stand-in for the mobile ads SDK's banner AdView (an ad service, not rebuilt here). No ad
 * network is reached: a load request is written to the log under the tag "Ads", and the banner
 * stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner " + request);
    }
}

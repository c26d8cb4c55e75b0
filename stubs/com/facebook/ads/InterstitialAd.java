package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Facebook's interstitial ad (an ad service): no network; loaded once loadAd has been
 * called; show() only logs that an ad stands here.
 */
public class InterstitialAd {
    private boolean loaded;

    /**
     * Both arguments are ignored, unlike the real class.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        Log.i("ads", "a Facebook interstitial ad stands here");
        return true;
    }
}

package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdMob's interstitial ad (an ad service): no network; loaded once loadAd has been
 * called; show() only logs that an ad stands here.
 */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored here; the real class needs it set before loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("ads", "an AdMob interstitial ad stands here");
    }
}

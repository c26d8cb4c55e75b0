/*
 * Runs as the first activity: it creates a Facebook and a Google interstitial, starts loading
 * both, then opens MainActivity and finishes. The static fields are shared settings and ad objects
 * that later screens read after this has run. They hold the values below for each new process.
 */
package com.talvelor.whatsapp_retriver;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;

/**
 * Launcher: holds the ad settings that the screens read, loads both interstitials and opens
 * MainActivity.
 */
public class Start_screen extends AppCompatActivity {
    public static boolean ads = true;
    /** Every counter-th open of a file, wallpaper or video goes through the interstitial. */
    public static int counter = 3;
    /**
     * The running count of opens toward counter; after counter taps it is back at 1, as MediaTest
     * checks.
     */
    public static int increment = 1;
    /** Seconds a tap waits for the interstitial to load before it opens without one. */
    public static int adwait = 10;
    /** "admob" or "facebook". */
    public static String adtype = "admob";
    public static com.facebook.ads.InterstitialAd interstitialAd;
    public static com.google.android.gms.ads.InterstitialAd ginterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();
        ginterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        ginterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        // Loading starts here so an ad can be ready by the time a tap on a later screen asks for
        // it.
        ginterstitialAd.loadAd(new AdRequest.Builder().build());

        startActivity(new Intent(this, MainActivity.class));
        // finish takes this screen off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}

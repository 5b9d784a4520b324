/*
 * Stand-in for Google's Mobile Ads SDK InterstitialAd, which can't be had here: an ad counts as
 * loaded after loadAd; show logs it, drops it and tells the listener that it was closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Counts as loaded at once; the SDK loads in the background, and isLoaded stays false until
     * that succeeds.
     */
    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "interstitial request for " + adUnitId);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial shown: " + adUnitId);
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}

/*
 * Stand-in for Google's Mobile Ads SDK AdListener, which can't be had here: the ad's callbacks.
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed is declared here; the SDK's AdListener also has load, failure and open
 * callbacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}

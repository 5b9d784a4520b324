/*
 * Keeps one analytics Tracker for the whole process, built lazily from the tracking-id string
 * resource the first time a screen asks, so every screen reports through the same instance.
 */
package com.galnovel.sports.betwinner;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics Tracker that the screens share.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Makes the Tracker on the first call and returns the same one after.
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized, so two first calls at once cannot each build a Tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}

/*
 * Stand-in for the Google Analytics v4 entry point (com.google.android.gms.analytics.GoogleAnalytics),
 * which no registry serves: one instance per process hands out Trackers. Nothing goes over the
 * network; the trackers only record and log their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /**
     * Returns the process-wide instance, creating it on the first call.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Creates a tracker for the given tracker configuration resource. The configuration is not
     * read: this tracker sends nowhere.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

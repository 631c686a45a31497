/*
 * Base application that owns one analytics tracker, built lazily from the subclass's configuration
 * resource and reused by every later getTracker call; subclasses decide whether analytics run at
 * all.
 */
package com.valbelia.baf;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class BAFApplication extends Application {

    private Tracker mGATracker;

    @Override
    public void onCreate() {
        super.onCreate();
        if(isAnalyticsEnabled()) {
            mGATracker = getTracker();
            mGATracker.setScreenName("/Main");
            mGATracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public Tracker getTracker() {
        // Returns null when analytics are disabled, so callers check isAnalyticsEnabled first, as
        // onCreate and AnalyticsUtils do.
        if(isAnalyticsEnabled()) {
            if (mGATracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                mGATracker = analytics.newTracker(getAnalyticsXmlFile());
            }
            return mGATracker;
        }
        return null;
    }

    protected abstract boolean isAnalyticsEnabled();

    protected abstract int getAnalyticsXmlFile();
}

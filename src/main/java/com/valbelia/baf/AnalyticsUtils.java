/*
 * Sends screen views, custom events and non-fatal exceptions through the application's shared
 * tracker, and does nothing when the application reports analytics as disabled. Each helper sets
 * the tracker's screen name before sending, so that name also stays set for any later hit.
 */
package com.valbelia.baf;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsUtils {

    public static void sendScreen(Activity activity, String name) {
        // The activity's application must be a BAFApplication, otherwise this cast throws
        // ClassCastException; the same holds in the other two helpers.
        BAFApplication application = (BAFApplication)activity.getApplication();
        if(application.isAnalyticsEnabled()) {
            Tracker t = application.getTracker();
            t.setScreenName(name);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void sendScreenEvent(Activity activity, String screenName, String action, long value) {
        BAFApplication application = (BAFApplication)activity.getApplication();
        if(application.isAnalyticsEnabled()) {
            Tracker t = application.getTracker();
            t.setScreenName(screenName);
            // Every event uses the fixed category "DefaultEvent", so events differ only by action
            // and value.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("DefaultEvent")
                    .setAction(action)
                    .setValue(value)
                    .build());
        }
    }

    public static void sendException(Activity activity, String screenName, String message) {
        BAFApplication application = (BAFApplication)activity.getApplication();
        if(application.isAnalyticsEnabled()) {
            Tracker t = application.getTracker();
            t.setScreenName(screenName);
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(message)
                    .setFatal(false)
                    .build());
        }
    }
}

/*
 * Stand-in for the Google Analytics v4 tracker (com.google.android.gms.analytics.Tracker), which
 * no registry serves: send() adds the current screen name ("cd") to the hit, keeps the hit in a
 * list readable through getSentHits() and logs it. Nothing goes over the network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();
    private String mScreenName;

    Tracker() {
    }

    /**
     * Sets the screen name that is added to every later hit until it is changed.
     */
    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        if (params != null) {
            hit.putAll(params);
        }
        if (mScreenName != null) {
            hit.put("cd", mScreenName);
        }
        mSentHits.add(Collections.unmodifiableMap(hit));
        Log.i(TAG, "hit: " + hit);
    }

    /**
     * The hits sent so far, oldest first (a copy).
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(mSentHits);
    }
}

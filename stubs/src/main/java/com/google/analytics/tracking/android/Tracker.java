package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Tracker of Google Analytics v3 (libGoogleAnalyticsServices.jar, on no
 * registry). An analytics service is not rebuilt: the tracker keeps the values set on it, adds
 * them to each hit, and writes the hit to the app's own log. Nothing leaves the app.
 */
public class Tracker {

    private final Map<String, String> fields = new HashMap<String, String>();

    /**
     * A value set here is sent with every later hit; a null value takes the field off.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /**
     * The hit's own parameters win over the values set on the tracker.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        Log.i("hit " + hit);
    }
}

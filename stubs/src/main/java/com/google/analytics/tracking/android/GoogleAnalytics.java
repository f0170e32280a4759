package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the GoogleAnalytics entry point of Google Analytics v3 (on no registry). Its
 * default tracker is the one {@link EasyTracker} makes, and null until then.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private Tracker defaultTracker;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getDefaultTracker() {
        return defaultTracker;
    }

    synchronized void setDefaultTracker(Tracker tracker) {
        defaultTracker = tracker;
    }
}

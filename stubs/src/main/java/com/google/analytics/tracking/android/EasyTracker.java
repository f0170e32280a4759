package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the EasyTracker of Google Analytics v3 (on no registry): one tracker for the app,
 * which is also the default tracker of {@link GoogleAnalytics}. An activity start sends an app
 * view named after the activity; hits go to the app's log only (see {@link Tracker}).
 */
public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
            GoogleAnalytics.getInstance(context).setDefaultTracker(instance);
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        set("&cd", activity.getClass().getName());
        send(MapBuilder.createAppView().build());
    }

    /**
     * The screen name set by activityStart stays until the next screen replaces it.
     */
    public void activityStop(Activity activity) {
    }
}

package com.google.analytics.tracking.android;

/**
 * Stand-in for the Log of Google Analytics v3 (on no registry): writes to the app's own log
 * under the tag "GAV3".
 */
public class Log {

    private static final String TAG = "GAV3";

    private Log() {
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }
}

package com.google.analytics.tracking.android;

/**
 * Stand-in for the Fields names of Google Analytics v3 (on no registry).
 */
public class Fields {

    private Fields() {
    }

    /**
     * The key of custom dimension {@code index}, e.g. "&cd1" for 1.
     */
    public static String customDimension(int index) {
        return "&cd" + index;
    }
}

/*
 * An AppBarLayout scrolling-view behavior that works exactly like its parent, except that building
 * it from XML writes a log line.
 */
package com.tordenia.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.material.appbar.AppBarLayout;

public class TraceScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public static final String TAG = TraceScrollingViewBehavior.class.getSimpleName();

    public TraceScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e(TAG, "TraceScrollingViewBehavior(Context context)");
    }

}

/*
 * A bottom sheet behavior whose nested scrolling can be switched off, and which refuses non-touch
 * nested scrolls once the sheet is expanded. The enable flag is read and written only while
 * holding lock.
 */
package com.tordenia.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class NestedBottomSheetBehavior extends BottomSheetBehavior {

    public static final String TAG = NestedBottomSheetBehavior.class.getSimpleName();
    private Context context = null;

    private Object lock = new Object();
    private boolean nestedScrollingEnabled = true;

    // Logging is disabled
    public static void log(String TAG, String msg) {
    }

    public NestedBottomSheetBehavior(Context context) {
        super(context, null);
        this.context = context;
        log(TAG, "NestedBottomSheetBehavior(Context context)");
    }

    public NestedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        log(TAG, "NestedBottomSheetBehavior(Context context, AttributeSet attrs)");
    }

    public NestedBottomSheetBehavior() {
        super();
    }

    /**
     * While this is off, onStartNestedScroll returns false and the sheet ignores nested scrolls
     * from its content.
     */
    public synchronized void setNestedScrollingEnabled(boolean nestedScrollingEnabled) {
        synchronized (lock) {
            this.nestedScrollingEnabled = nestedScrollingEnabled;
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        log(TAG, "onStartNestedScroll");
        synchronized (lock) {
            if (!nestedScrollingEnabled) return false;
        }
        // A non-touch scroll that arrives while the sheet is expanded is refused. If the scrolling
        // child is a NestedScrollView, its nested scroll is stopped as well, so the fling does not
        // carry on into the sheet.
        if (type==ViewCompat.TYPE_NON_TOUCH&&this.getState() == STATE_EXPANDED) {
            //高速滑動時停住
            if (target instanceof NestedScrollView) ((NestedScrollView) target).stopNestedScroll();
            return false;
        }
        // Every other case goes to the standard bottom sheet handling.
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

}

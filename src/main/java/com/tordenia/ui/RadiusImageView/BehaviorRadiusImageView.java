/*
 * Extends RadiusImageView with a rectangle whose bottom edge is supplied from outside, and redraws
 * the view on each update.
 */
package com.tordenia.ui.RadiusImageView;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Dependency Rects
 */
public class BehaviorRadiusImageView extends RadiusImageView {
    public static final String TAG = BehaviorRadiusImageView.class.getSimpleName();
    private RectF currentDependencyRect = new RectF(0, 0, 0, 0);

    public BehaviorRadiusImageView(Context context) {
        super(context);
    }

    public BehaviorRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the bottom is written and the other edges stay 0. The getter returns this same
     * instance, so holders of it see later updates.
     */
    public synchronized void setCurrentDependencyRectF(float bottomOfBottomToolView) {
        if (currentDependencyRect == null) {
            currentDependencyRect = new RectF(0, 0, 0, 0);
        }
        currentDependencyRect.bottom = bottomOfBottomToolView;
        invalidate();
    }

    public RectF getCurrentDependencyRectF() {
        return currentDependencyRect;
    }
}

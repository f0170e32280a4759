/*
 * Moves, fades and shrinks a tagged image view as an AppBarLayout in the same CoordinatorLayout
 * collapses. onLayoutChild finds the tagged views and records the target's starting offset. Each
 * time the app bar moves, onDependentViewChanged turns its bottom edge into a scroll offset.
 * updateTransform maps that offset to alpha, translation and scale, then has the image view
 * recompute its rectangle. The first height seen becomes the full scroll range for all later
 * calls.
 */
package com.tordenia.ui.behavior;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RadiusImageView.BehaviorRadiusImageView;

public class ScaleCLBehavior extends CoordinatorLayout.Behavior<ImageView> {

    public static final String TAG = ScaleCLBehavior.class.getSimpleName();

    private Context context;

    private View targetView;
    // 縮放目標的原生高度
    private int targetViewHeight;

    /**
     * Dependency height seen on the first change event; -1 means it has not been recorded yet.
     */
    private int scrollLimit = -1;
    /**
     * Offset at which the scale was last applied, used to skip tiny rescales.
     */
    private float lastOffset = 0f;

    //計算後的結果，定位到之前的初始位置
    private PointF startPosition = new PointF(0, 0);
    // 如果有頭像以外的View位於AppBarLayout
    // 在AppBarLayout的Bottom則代表與AppBarLayout之間的距離
    // 如果有多個則最後一個的Bottom就是距離
    private RectF offsetRect = new RectF(0,0,0,0);

    /**
     * Smallest scale allowed: the square root of one half, so the scaled area never drops below
     * half.
     */
    final float minScale = (float) Math.sqrt(0.5); //0.7

    public ScaleCLBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Log.e(TAG, "ScaleCLBehavior(Context context)");
    }

    // AppBarLayout ratio
    // ratio by maxOffset
    private void updateTransform(float maxOffset, int dependencyHeight, int offset) {
        final float ratioOffset = offset / maxOffset;
        Log.e(TAG, "offset: " + offset);
        Log.e(TAG, "totalLength:          " + maxOffset);
        Log.e(TAG, "ratioOffset:          " + ratioOffset);

        // AlphaValue: 1 ~ 0.2 (最低為 20%)
        float alphaValue = 1 - ratioOffset;
        // Alpha reaches its floor of 0.2 once the ratio passes 0.8.
        alphaValue = (alphaValue < 0.2f) ? 0.2f : alphaValue;

        targetView.setAlpha(alphaValue);

        // 設定初始位置，如果沒有設定，將會在(0, 0)
        targetView.setTranslationX(startPosition.x);
        targetView.setTranslationY(startPosition.y - (offset * 0.3f));


        // offset只有在經過調整時才會產生變化
        // 調整range設定成5
        if (Math.abs(offset-lastOffset) < 5 && offset > 0 && offset < scrollLimit) {
            ((BehaviorRadiusImageView) targetView).setCurrentDependencyRectF(dependencyHeight);
            // A move of under 5 pixels from the last scaled offset keeps the current scale and
            // only recomputes the rectangle. lastOffset is not updated here, so small steps add up
            // until they cross the threshold. Offsets of exactly 0 or scrollLimit always rescale,
            // so the end positions get exact values.
            return;
        }
        lastOffset = offset;

        // 計算縮放比例
        float scaleSizeRatio = 1.0f - (ratioOffset * 0.3f);
        // At full collapse the formula gives 0.7, which is below minScale (about 0.707), so the
        // clamp applies only near the end of the range.
        if (scaleSizeRatio < minScale) { // 對角線1.0面積減50% 0.707
            scaleSizeRatio = minScale;
        }

        // 縮放比例改變時
        if (scaleSizeRatio != targetView.getScaleX()) {
            Log.e(TAG, "scaleSizeRatio:          " + scaleSizeRatio);
            targetView.setScaleX(scaleSizeRatio);
            targetView.setScaleY(scaleSizeRatio);
        }
        // 重新計算
        ((BehaviorRadiusImageView) targetView).setCurrentDependencyRectF(dependencyHeight);
    }

    // If true is returned, it indicates the child view having
    // to change the layout of the following parent view
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        Log.e(TAG, "onDependentViewChanged");
        // Measures the app bar up to the top of the optional offset view, so that view's height is
        // left out of the collapsing range.
        int dependencyHeight = dependency.getBottom() - (int) offsetRect.bottom;
        if (scrollLimit == -1) scrollLimit = dependencyHeight;
        // 讓Dependant發生改變的View, 依照dependant的方向位移
        float totalLength = scrollLimit; // totalScrollRange
        // For example, scrollLimit 600 and a bottom now at 300 give offset 300; the offset grows
        // as the app bar collapses.
        int offset = scrollLimit - dependencyHeight;
        updateTransform(totalLength, dependencyHeight, offset);
        // Returning true tells CoordinatorLayout that the child's position or appearance changed.
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, ImageView child, View target, int dx, int dy, int[] consumed, int type) {
        Log.e(TAG, "onNestedPreScroll");
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    // 當Child與其Dependant可以聯動時返回true
    // Must override in order to receive callbacks
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, final ImageView child, View dependency) {
        // Makes every AppBarLayout in the parent a dependency, which is what sends its movements
        // to onDependentViewChanged.
        return dependency instanceof AppBarLayout;
    }

    // tells the CoordinatorLayout which scrolling direction this behavior should allow on the provided child view.
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ImageView child, View directTargetChild, View target, int axes, int type) {
        Log.e(TAG, "onStartNestedScroll");
        // Accepts nested scrolls on any axis so the pre-scroll callbacks reach this behavior.
        return true;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, ImageView child, int layoutDirection) {
        boolean result = super.onLayoutChild(parent, child, layoutDirection);
        // The lookup runs on each layout while targetView is null; once it is set, it is not
        // searched for again.
        if (targetView == null) {
            View startPositionView;
            targetView          = parent.findViewWithTag("XML_TAG_Scroll_Zoom");
            startPositionView   = parent.findViewWithTag("XML_TAG_Start_Position");

            // 两者只要有一个null，就表示原本的XML设计有缺失
            if (targetView == null || startPositionView == null) return true;

            targetViewHeight = targetView.getHeight();
            Log.e(TAG, "mTargetViewHeight:  " + targetViewHeight);

            int[] startPositionLeftTopPositionArray  = new int[2];
            startPositionView.getLocationInWindow(startPositionLeftTopPositionArray);

            int[] targetViewLeftTopPositionArray = new int[2];
            targetView.getLocationInWindow(targetViewLeftTopPositionArray);

            // Takes the difference of the two window positions. A start marker at (40, 300) and a
            // target at (0, 100) give a start position of (40, 200), which updateTransform reuses
            // as the base translation.
            startPositionLeftTopPositionArray[0] -= targetViewLeftTopPositionArray[0];
            startPositionLeftTopPositionArray[1] -= targetViewLeftTopPositionArray[1];

            startPosition.set(startPositionLeftTopPositionArray[0], startPositionLeftTopPositionArray[1]);

            targetView.setX((int) startPosition.x);
            targetView.setY((int) startPosition.y);

            Log.e(TAG, "mStartPosition.x:   "  + startPosition.x);
            Log.e(TAG, "mStartPosition.y:   "  + startPosition.y);

            Log.e(TAG, "targetViewLeftTopPositionArray[0]:" + targetViewLeftTopPositionArray[0]);
            Log.e(TAG, "targetViewLeftTopPositionArray[1]:" + targetViewLeftTopPositionArray[1]);
            Log.e(TAG, "mTargetView.getLeft():  " + targetView.getLeft());
            Log.e(TAG, "mTargetView.getTop():   " + targetView.getTop());

            View offsetView;
            offsetView = parent.findViewWithTag("XML_TAG_Offset_Bottom");

            if (offsetView != null) {
                // Only the offset view's height is kept; onDependentViewChanged subtracts it from
                // the app bar bottom.
                offsetRect.bottom = offsetView.getHeight();
                Log.e(TAG, "mOffsetRectF.bottom: "  + offsetRect.bottom);
            }
        }
        return result;
    }
}

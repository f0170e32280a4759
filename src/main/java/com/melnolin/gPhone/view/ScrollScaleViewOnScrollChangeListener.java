/*
 * Turns vertical scroll into a fade and shrink of one view. onScrollChange divides scrollY by the
 * total length given at construction, derives alpha and scale from that fraction, applies them
 * around a pivot, then hands the raw event to the subclass's onScrolled. setScalePivot or
 * setScalePivotXY must run before the first scroll that changes scale, since the pivot is read
 * without a null check.
 */
package com.melnolin.gPhone.view;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * A {@link NestedScrollView.OnScrollChangeListener} that fades and shrinks a given target view
 * as the scroll position grows, down to a minimum alpha and scale.
 */

public abstract class ScrollScaleViewOnScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
    public static final String TAG = "ScrollScaleViewOnScrollChangeListener";
    private static final float Threshold_Alpht_Min = 0.2f;
    private static final float Threshold_Scale_Min = 0.5f;
    private static final float THRESHOLD_Scale_Magnification =0.3f;
    private float mfTotalLength ;
    private View mTargetView;
    private PointF mScalePivot=null;
    /**
     * sqrt(0.5) is about 0.707, the smallest scale allowed on each axis, leaving half the original
     * area.
     */
    private final float mfMinScaleRatioXY =(float)Math.sqrt(Threshold_Scale_Min);
    public ScrollScaleViewOnScrollChangeListener(View mTargetView,float mfTotalLength){
        this.mTargetView=mTargetView;
        this.mfTotalLength=mfTotalLength;
    }
    public abstract void onScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
         float hideLength =scrollY;
        float alphaCurLength = hideLength/mfTotalLength;
        float alphaSizeRatio = 1-alphaCurLength;
        Log.e(TAG, "onScrollChange: "+alphaSizeRatio );
        if(alphaSizeRatio<Threshold_Alpht_Min){alphaSizeRatio =Threshold_Alpht_Min;}
        mTargetView.setAlpha(alphaSizeRatio);
        // Scale falls three tenths as fast as alpha. Example: total 400 and scrollY 200 give
        // fraction 0.5, alpha 0.5 and scale 0.85; scrollY 400 gives alpha 0.2 and scale 0.707
        // after clamping.
        float scaleSizeRatio=1-THRESHOLD_Scale_Magnification*alphaCurLength;
        if(scaleSizeRatio<mfMinScaleRatioXY){
            scaleSizeRatio=mfMinScaleRatioXY;
        }
        // Once scale is clamped, further scrolling skips this block.
        if(scaleSizeRatio!= mTargetView.getScaleX()){
            Log.e(TAG, "scaleSizeRatio:          "+scaleSizeRatio );
            mTargetView.setPivotY(mScalePivot.y);
            mTargetView.setPivotX(mScalePivot.x);
            mTargetView.setScaleX(scaleSizeRatio);
            mTargetView.setScaleY(scaleSizeRatio);
        }
        onScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY);
    }
    public void setScalePivotXY(float x,float y) {
        setScalePivot(new PointF(x,y));
    }
    public void setScalePivot(PointF scalePivot) {
        mScalePivot = scalePivot;
    }
}

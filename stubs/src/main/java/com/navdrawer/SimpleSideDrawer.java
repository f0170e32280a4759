package com.navdrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for SimpleSideDrawer (a jar on no registry): a side drawer that wraps an activity's
 * content. Made after the activity's setContentView, it moves the content into a layer that
 * slides right to show the left menu behind it, four fifths of the width wide, and slides back
 * to hide it.
 */
public class SimpleSideDrawer extends FrameLayout {

    private static final long SLIDE_MILLIS = 250;

    private final FrameLayout leftBehind;
    private final FrameLayout above;
    private View leftBehindView;
    private boolean leftOpen;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        leftBehind = new FrameLayout(activity);
        leftBehind.setVisibility(View.INVISIBLE);
        addView(leftBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        above = new FrameLayout(activity);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child, child.getLayoutParams());
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the left menu, replacing any earlier one.
     */
    public View setLeftBehindContentView(int layoutId) {
        leftBehind.removeAllViews();
        leftBehindView = LayoutInflater.from(getContext()).inflate(layoutId, leftBehind, false);
        leftBehind.addView(leftBehindView);
        return leftBehindView;
    }

    public View getLeftBehindView() {
        return leftBehindView;
    }

    public void toggleLeftDrawer() {
        if (leftOpen) {
            closeLeftSide();
        } else {
            openLeftSide();
        }
    }

    public void openLeftSide() {
        leftOpen = true;
        leftBehind.setVisibility(View.VISIBLE);
        above.animate().translationX(leftBehind.getWidth()).setDuration(SLIDE_MILLIS);
    }

    public void closeLeftSide() {
        leftOpen = false;
        above.animate().translationX(0).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!leftOpen) {
                    leftBehind.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        leftBehind.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) * 4 / 5;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

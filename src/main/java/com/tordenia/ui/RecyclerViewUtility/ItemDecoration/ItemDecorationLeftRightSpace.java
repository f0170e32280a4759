package com.tordenia.ui.RecyclerViewUtility.ItemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.R;

/**
 * Draws the line divider after each child of a linear list, with empty space kept at its two ends:
 * in vertical mode the line runs from leftSpace px after the list's left edge to rightSpace px
 * before its right edge; in horizontal mode the spaces are kept at its top and bottom.
 */
public class ItemDecorationLeftRightSpace extends RecyclerView.ItemDecoration {

    private final Rect bounds = new Rect();
    private final Drawable divider;
    private final int orientation;
    private int leftSpace;
    private int rightSpace;

    public ItemDecorationLeftRightSpace(Context context, int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
        this.divider = context.getResources().getDrawable(R.drawable.item_decoration_line_border);
    }

    public void setLeftSpace(int leftSpace) {
        this.leftSpace = leftSpace;
    }

    public void setRightSpace(int rightSpace) {
        this.rightSpace = rightSpace;
    }

    /**
     * Whether the child gets a divider; every child does here.
     */
    protected boolean hasDivider(RecyclerView parent, View child) {
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == LinearLayoutManager.VERTICAL) {
                final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                divider.setBounds(parent.getPaddingLeft() + leftSpace, bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight() - rightSpace, bottom);
            } else {
                final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop() + leftSpace,
                        right, parent.getHeight() - parent.getPaddingBottom() - rightSpace);
            }
            divider.draw(c);
        }
    }
}

/*
 * Draws a divider drawable after each child of a RecyclerView and reserves room for it through
 * item offsets. The orientation decides both sides: vertical mode adds space below each item and
 * draws a strip along its bottom edge, and horizontal mode does the same on the right edge. The
 * constructor first reads the theme's listDivider and then replaces it with the app's own line
 * drawable. In vertical mode, when the adapter is a RecyclerViewBaseAdapter with a footer, no
 * divider is drawn under the footer row, although its offset is still reserved.
 */
package com.tordenia.ui.RecyclerViewUtility.ItemDecoration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;

public class ItemDecorationNoFooterDivider extends RecyclerView.ItemDecoration {

    /**
     * One-entry attribute array, so index 0 of the TypedArray returned by obtainStyledAttributes
     * is the theme's listDivider.
     */
    private static final int[] LIST_DIVIDER_ATTRS = new int[] {android.R.attr.listDivider};
    /**
     * Reused for every child on every draw; it receives each child's decorated bounds, including
     * its margins and offsets.
     */
    private final Rect bounds = new Rect();
    /**
     * Its intrinsic height (vertical) or width (horizontal) sets both the reserved offset and the
     * drawn thickness.
     */
    private Drawable divider;
    private int orientation;


    /**
     * setOrientation throws for any value other than the two LinearLayoutManager constants, so
     * construction fails on a bad orient.
     */
    public ItemDecorationNoFooterDivider(Context context, int orient) {
        TypedArray a = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
        divider = a.getDrawable(0);
        // A TypedArray must be recycled once read; the drawable it returned stays usable.
        a.recycle();
        setOrientation(orient);
        // Replaces the theme divider read just above, so the drawn line always comes from this app
        // drawable unless setDrawable is called later.
        setDrawable(context.getResources().getDrawable(R.drawable.item_decoration_line_border));
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Paired with the restore below so the padding clip does not leak into later drawing on
        // the same canvas.
        c.save();
        final int top;
        final int bottom;
        // With clipToPadding the divider spans only the padded height and the canvas is clipped,
        // so nothing is drawn over the padding.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // Uses the right edge of the decorated bounds, which includes the offset from
            // getItemOffsets, so the strip fills that reserved space; adding translationX keeps it
            // with a child that is animating. Example: bounds.right 300 and an intrinsic width of
            // 2 give a strip from 298 to 300.
            final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Same placement along the bottom: bounds.bottom 500 and an intrinsic height of 1 give
            // a strip from 499 to 500, moved by any translationY.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);

            // The footer check runs only for RecyclerViewBaseAdapter; with any other adapter every
            // child gets a divider.
            if (parent.getAdapter() instanceof RecyclerViewBaseAdapter) {
                // A child being removed can report -1, so the check below tests for it before
                // asking the adapter for a view type.
                int iPos = parent.getChildAdapterPosition(child);
                RecyclerViewBaseAdapter adapter = (RecyclerViewBaseAdapter) parent.getAdapter();

                // No divider under the footer (view type 1)
                if (adapter.getFooter() != null && iPos != -1 && adapter.getItemViewType(iPos) == 1) {
                    // Only drawing is skipped here; getItemOffsets still reserves the divider
                    // space under the footer.
                    continue;
                }
            }

            divider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Applied to every item with no position check, so the last item and the footer also get
        // the space.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both draw paths ask the parent's layout manager for child bounds, so nothing is drawn
        // until one is attached.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setDrawable(@NonNull Drawable drawable) {
        if ( drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    public void setOrientation(int orientation) {
        // A rejected value throws before assignment, so the previous orientation is kept.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }
}

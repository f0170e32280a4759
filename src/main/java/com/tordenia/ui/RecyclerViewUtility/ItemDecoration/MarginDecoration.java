/*
 * Sets item offsets as margins around RecyclerView items. Lists, and grids with one span, get
 * fixed margins on all four sides. In a vertical grid with several spans, the horizontal margin is
 * split by column so every gap comes out equal, and only the first row gets a top margin.
 * Horizontal grids get fixed margins on all sides.
 */
package com.tordenia.ui.RecyclerViewUtility.ItemDecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;

public class MarginDecoration extends RecyclerView.ItemDecoration {
    /**
     * Used directly as pixel offsets; each is truncated toward zero by an int cast when applied.
     */
    private double horizontalMargin, topMargin, bottomMargin;

    /**
     * Uses one value for the horizontal, top and bottom margins.
     */
    public MarginDecoration(Context context, double margin) {
        this.horizontalMargin = margin;
        this.topMargin = margin;
        this.bottomMargin = margin;
    }

    public MarginDecoration(Context context, double horizotalMargin, double topMargin, double bottomMargin) {
        this.horizontalMargin = horizotalMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Stays 0 when the layout manager is not a GridLayoutManager, which selects the
        // fixed-margin branch below.
        int iSpanCount = 0;
        GridLayoutManager gridLayoutManager = null;

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            iSpanCount = gridLayoutManager.getSpanCount();
        }

        if (iSpanCount == 0 || iSpanCount == 1) {
            // For Linear Recyclerview
            outRect.set((int)this.horizontalMargin, (int)this.topMargin, (int)this.horizontalMargin, (int)this.bottomMargin);
        } else {
            // For Grid Recyclerview
            int pos = parent.getChildAdapterPosition(view);
            // The column comes from the adapter's data position rather than the raw adapter
            // position; the cast throws ClassCastException if the adapter is not a
            // RecyclerViewBaseAdapter.
            int iDataPos = ((RecyclerViewBaseAdapter)parent.getAdapter()).getDataPosition(pos);
            // Column index of this item within its row.
            int group = iDataPos % iSpanCount;

            if (gridLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
                // Split the horizontal margin across the columns so all gaps are equal
                outRect.left = (int) (this.horizontalMargin - (double) group * this.horizontalMargin / (double) iSpanCount);
                // Example with margin 30 and 3 spans: column 0 gets left 30 and right 10, column 1
                // gets 20 and 20, column 2 gets 10 and 30, so each inner gap is 10+20 = 30,
                // matching the outer edges.
                outRect.right = (int) ((double) (group + 1) * this.horizontalMargin / (double) iSpanCount);
                // Only items in the first row set a top margin; later rows leave top untouched and
                // are spaced by the bottom margin of the row above.
                if (iDataPos < iSpanCount) {
                    outRect.top = (int) this.topMargin;
                }
                outRect.bottom = (int) this.bottomMargin;
            } else {
                // Horizontal grids use fixed margins on every side, with no per-column split.
                outRect.top = (int) this.topMargin;
                outRect.bottom = (int) this.bottomMargin;
                outRect.left = (int) this.horizontalMargin;
                outRect.right = (int) this.horizontalMargin;
            }
        }
    }
}

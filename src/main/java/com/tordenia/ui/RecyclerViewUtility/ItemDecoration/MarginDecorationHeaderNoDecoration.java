/*
 * Sets margin offsets around RecyclerView items and treats the header and footer rows of a
 * RecyclerViewBaseAdapter specially. Header rows get no offset and footer rows the full margin on
 * every side. All other items use one margin: equal on all sides in lists and single-span grids,
 * and split by column in multi-span grids so every gap is equal. Each call logs the span count at
 * error level.
 */
package com.tordenia.ui.RecyclerViewUtility.ItemDecoration;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;

public class MarginDecorationHeaderNoDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixel amount, truncated to int before use.
     */
    private double margin;
    public static final String LOG_TAG = "MarginDecorationHeaderNoDecoration";

    public MarginDecorationHeaderNoDecoration(Context context, double margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int iMarginPx = (int) this.margin;

        // Header and footer handling applies only to RecyclerViewBaseAdapter; other adapters go
        // straight to the margin logic.
        if (parent.getAdapter() instanceof RecyclerViewBaseAdapter) {
            int pos = parent.getChildAdapterPosition(view);
            RecyclerViewBaseAdapter adapter = ((RecyclerViewBaseAdapter)parent.getAdapter());
            // Header (view type 0) gets no margin, footer (view type 1) the full margin on every side.
            if (adapter.getItemViewType(pos) == 0) {
                // Header
                outRect.set(0, 0, 0, 0);
                // The early returns keep the grid arithmetic below from overwriting the header and
                // footer offsets.
                return;
            } else if (adapter.getItemViewType(pos) == 1) {
                outRect.set(iMarginPx, iMarginPx, iMarginPx, iMarginPx);
                return;
            }
        }

        // Stays 0 for non-grid layout managers, which selects the list branch.
        int iSpanCount = 0;

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            iSpanCount = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        }
        Log.e(LOG_TAG, "iSpanCount:" + iSpanCount);
        // Both neighbours contribute a full margin here, so margin 16 leaves a 32-pixel gap
        // between consecutive items.
        if (iSpanCount == 0 || iSpanCount == 1) {
            // For Linear Recyclerview
            outRect.set(iMarginPx, iMarginPx, iMarginPx, iMarginPx);
        } else {
            // For Grid Recyclerview
            int pos = parent.getChildAdapterPosition(view);
            // The cast throws if the adapter is not a RecyclerViewBaseAdapter, because this branch
            // does not check the type.
            int iDataPos = ((RecyclerViewBaseAdapter)parent.getAdapter()).getDataPosition(pos);
            int group = iDataPos % iSpanCount;
            // Split the margin across the columns so all gaps are equal
            outRect.left = (int) ((float) iMarginPx - (float) group * (float) iMarginPx / (float) iSpanCount);
            // Example with margin 16 and 2 spans: column 0 gets left 16 and right 8, column 1 gets
            // left 8 and right 16, so the middle gap is 8+8 = 16, the same as the outer edges.
            outRect.right = (int) ((float) (group + 1) * (float) iMarginPx / (float) iSpanCount);
            // Only the first data row gets a top margin; later rows rely on the bottom margin of
            // the row above.
            if (iDataPos < iSpanCount) {
                outRect.top = iMarginPx;
            }
            outRect.bottom = iMarginPx;
        }
    }
}

package com.tordenia.ui.RecyclerViewUtility;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.ItemDecorationNoFooterDivider;

/**
 * Installs a layout manager and its decorations on a RecyclerView. Orientation is
 * RecyclerView.HORIZONTAL (0) or RecyclerView.VERTICAL (1); a null decoration adds none.
 */
public class RecyclerViewUtility {

    /**
     * A vertical list with a divider under every row.
     */
    public static void setupLinearLayout(Context context, RecyclerView recyclerView) {
        setupLinearLayout(context, recyclerView, RecyclerView.VERTICAL, null, true);
    }

    /**
     * A linear list in the given orientation, with the decoration and, when divider is true, a
     * line between the rows.
     */
    public static void setupLinearLayout(Context context, RecyclerView recyclerView, int orientation,
                                         RecyclerView.ItemDecoration decoration, boolean divider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        if (divider) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, orientation));
        }
    }

    /**
     * A vertical list with a divider under every row but the footer.
     */
    public static void setupLinearLayoutNoFooterDivider(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemDecorationNoFooterDivider(context, RecyclerView.VERTICAL));
    }

    public static void setupGridLayout(Context context, RecyclerView recyclerView, int orientation,
                                       RecyclerView.ItemDecoration decoration, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, orientation, false));
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * A grid in which the header and the footer of a RecyclerViewBaseAdapter take a whole row and
     * every other item one cell. The adapter is asked at layout time; without one, the adapter
     * the RecyclerView holds then is asked.
     */
    public static void setupGridLayoutWithSpanLookup(Context context, final RecyclerView recyclerView,
                                                     int orientation, RecyclerView.ItemDecoration decoration,
                                                     final int spanCount, final RecyclerView.Adapter adapter) {
        setupGridLayout(context, recyclerView, orientation, decoration, spanCount);
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter current = adapter != null ? adapter : recyclerView.getAdapter();
                if (current instanceof RecyclerViewBaseAdapter) {
                    RecyclerViewBaseAdapter baseAdapter = (RecyclerViewBaseAdapter) current;
                    int type = baseAdapter.getItemViewType(position);
                    if (baseAdapter.isHeaderType(type) || baseAdapter.isFooterType(type)) {
                        return spanCount;
                    }
                }
                return 1;
            }
        });
    }

    /**
     * Removes every decoration, so that a layout switched to next does not add its margins or
     * dividers to the old ones.
     */
    public static void removeAllItemDecorations(RecyclerView recyclerView) {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }
}

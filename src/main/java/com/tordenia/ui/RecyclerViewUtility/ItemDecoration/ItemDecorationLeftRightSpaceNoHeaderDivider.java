package com.tordenia.ui.RecyclerViewUtility.ItemDecoration;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;

/**
 * ItemDecorationLeftRightSpace without a divider under the header of a RecyclerViewBaseAdapter.
 */
public class ItemDecorationLeftRightSpaceNoHeaderDivider extends ItemDecorationLeftRightSpace {

    public ItemDecorationLeftRightSpaceNoHeaderDivider(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected boolean hasDivider(RecyclerView parent, View child) {
        if (parent.getAdapter() instanceof RecyclerViewBaseAdapter) {
            RecyclerViewBaseAdapter adapter = (RecyclerViewBaseAdapter) parent.getAdapter();
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.isHeaderType(adapter.getItemViewType(position))) {
                return false;
            }
        }
        return true;
    }
}

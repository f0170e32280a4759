/*
 * Shows a list of drawable resource ids as fixed-size images from item_permission_detail, one per
 * row, with no click handling. The constructor sets the row height from the given width.
 * onCreateViewHolder applies that size both to the row and to the icon view inside it, and
 * onBindViewHolder then sets the row's drawable as the icon view's background.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.PermissionDetailViewHolder;

import java.util.ArrayList;

public class PermissionDetailRVLAdapter extends RecyclerViewListAdapter {
    private int itemWidth = 0;

    private int itemHeight = 0;

    public PermissionDetailRVLAdapter(Context context, ArrayList<Integer> listItems, int itemWidth) {
        super(context, listItems);
        this.itemWidth = itemWidth;
        // The height is the width times about 1.106, truncated to int, so a width of 100 gives
        // 110.6, stored as 110.
        this.itemHeight = (int)(itemWidth * 1.105978260869565);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isFixedView(viewHolder)) {
            return;
        }

        if(getItems() == null){
            return;
        }

        PermissionDetailViewHolder permissionDetailViewHolder = (PermissionDetailViewHolder)viewHolder;
        // Each list item is an Integer resource id, unboxed here and used as the icon view's
        // background drawable.
        int iResID = (Integer)getItem(position);
        permissionDetailViewHolder.iconView.setBackground(context.getResources().getDrawable(iResID));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int iViewType) {
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(iViewType);
        if(viewHolder != null){
            return viewHolder;
        }else {
            LinearLayout.LayoutParams presetLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_detail, parent, false);
            v.setLayoutParams(presetLayoutParams);

            PermissionDetailViewHolder permissionDetailViewHolder = new PermissionDetailViewHolder(v);

            // The icon view gets the same width and height through FrameLayout params, so its
            // background fills the whole row.
            FrameLayout.LayoutParams framePresetLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            permissionDetailViewHolder.iconView.setLayoutParams(framePresetLayoutParams);

            return permissionDetailViewHolder;
        }

    }
}

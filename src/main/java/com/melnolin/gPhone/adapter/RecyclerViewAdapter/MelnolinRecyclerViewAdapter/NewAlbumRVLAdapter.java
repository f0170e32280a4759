/*
 * Lays out SongAlbumMenuItem entries as fixed-size tiles from item_new_album. Each tile shows a
 * cover loaded from the item's image URL, its title, and a background tile drawable picked by
 * position. The constructor derives the tile height from the given width and fills the six-entry
 * placeholder list that getPlaceholderRes cycles through. Each container is tagged with its
 * SongAlbumMenuItem for the shared click listener attached in onCreateViewHolder.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.NewAlbumViewHolder;
import com.melnolin.model.SongAlbumMenuItem;

import java.util.ArrayList;

public class NewAlbumRVLAdapter extends RecyclerViewListAdapter {
    public final static String LOG_TAG = "NewAlbumRVLAdapter";

    private View.OnClickListener clickListener = null;
    private int itemWidth = 0;

    private int itemHeight = 0;

    private ArrayList<Integer> placeholderResIds = new ArrayList<>();

    /**
     * The order of this list matters: entry i is used for positions i, i+6, i+12 and so on.
     */
    private void initPlaceholders(){
        placeholderResIds.add(R.drawable.bg_attribute_tile_1);
        placeholderResIds.add(R.drawable.bg_attribute_tile_2);
        placeholderResIds.add(R.drawable.bg_attribute_tile_6);
        placeholderResIds.add(R.drawable.bg_attribute_tile_10);
        placeholderResIds.add(R.drawable.bg_attribute_tile_8);
        placeholderResIds.add(R.drawable.bg_attribute_tile_9);
    }

    /**
     * Maps a position to a tile by taking it modulo the list size. For example, position 7 with
     * six entries gives 7 % 6 = 1, which is bg_attribute_tile_2. An empty list or a negative
     * position falls back to placeholder_avatar.
     */
    private int getPlaceholderRes(int iPosition){
        if(placeholderResIds == null || placeholderResIds.size() <= 0){
            return R.drawable.placeholder_avatar;
        }

        if(iPosition < 0){
            return R.drawable.placeholder_avatar;
        }

        int iResIDPosition = iPosition % placeholderResIds.size();
        Log.e(LOG_TAG, "iPosition/iResIDPosition"+ iPosition +"/"+iResIDPosition);

        return placeholderResIds.get(iResIDPosition);
    }

    public NewAlbumRVLAdapter(Context context, ArrayList<SongAlbumMenuItem> listItems, View.OnClickListener onClickListener, int itemWidth) {
        super(context, listItems);
        this.clickListener = onClickListener;
        this.itemWidth = itemWidth;
        // The height keeps a 3.04 to 5.37 ratio to the width, truncated to int. A width of 1000
        // gives 3040 / 5.37 = 566.1, stored as 566.
        this.itemHeight = (int)((itemWidth * 3.04f) / 5.37f);

        initPlaceholders();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isFixedView(viewHolder)) {
            return;
        }
        if(getItems() == null){
            return;
        }

        NewAlbumViewHolder newAlbumViewHolder = (NewAlbumViewHolder)viewHolder;
        SongAlbumMenuItem songAlbumMenuItem = (SongAlbumMenuItem)getItem(position);

        ImageUtility.loadUrlCentered(context, songAlbumMenuItem.getImageUrl(), newAlbumViewHolder.coverImage, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);

        newAlbumViewHolder.titleView.setText(songAlbumMenuItem.getTitle());
        newAlbumViewHolder.container.setTag(songAlbumMenuItem);

        // The secondary image depends only on the position, so the same slot always shows the same
        // tile whatever item it holds.
        newAlbumViewHolder.secondaryImage.setImageResource(getPlaceholderRes(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int iViewType) {
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(iViewType);
        if(viewHolder != null){
            return viewHolder;
        }else {
            // Every non-fixed tile gets the width and height computed in the constructor,
            // replacing the size from the inflated layout.
            LinearLayout.LayoutParams presetLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_album, parent, false);
            v.setLayoutParams(presetLayoutParams);

            NewAlbumViewHolder newAlbumViewHolder = new NewAlbumViewHolder(v);
            newAlbumViewHolder.container.setOnClickListener(clickListener);
            return newAlbumViewHolder;
        }

    }
}

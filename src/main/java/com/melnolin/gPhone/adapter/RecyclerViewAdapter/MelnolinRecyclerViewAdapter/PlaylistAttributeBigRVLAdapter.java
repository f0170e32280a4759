/*
 * Shows Attribute entries as square tiles from item_playlist_attribute_big. Each tile has a cover
 * loaded from the attribute's photo URL, its name, and a placeholder tile drawable. The
 * constructor sets the height equal to the width. It puts one tile drawable into the placeholder
 * list only when a non-empty title is passed; otherwise every row's secondary image falls back to
 * placeholder_avatar. Each container is tagged with its Attribute for the shared click listener
 * set in onCreateViewHolder.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.PlaylistAttributeBigViewHolder;
import com.melnolin.model.Attribute;

import java.util.ArrayList;

public class PlaylistAttributeBigRVLAdapter extends RecyclerViewListAdapter {
    public final static String LOG_TAG = "PlaylistAttributeBigRVLAdapter";

    private View.OnClickListener clickListener = null;
    private int itemWidth = 0;

    private int itemHeight = 0;
/////////Placehlder StartE/////////
    private ArrayList<Integer> placeholderResIds = new ArrayList<>();

    /**
     * The title is only checked for emptiness and is not stored. A non-empty title adds the single
     * bg_attribute_big_tile entry.
     */
    private void initPlaceholder(String strTitle){
        if(TextUtils.isEmpty(strTitle)){
            return;
        }

        placeholderResIds.add(R.drawable.bg_attribute_big_tile);
    }

    /**
     * With one entry, position % 1 is always 0, so every row gets bg_attribute_big_tile. With no
     * entries, or for a negative position, placeholder_avatar is returned.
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
/////////Placehlder EndE/////////

    public PlaylistAttributeBigRVLAdapter(Context context, ArrayList<Attribute> listItems, String strTitle, View.OnClickListener onClickListener, int itemWidth) {
        super(context, listItems);
        this.clickListener = onClickListener;
        this.itemWidth = itemWidth;
        // Tiles are square: the height equals the given width.
        this.itemHeight = itemWidth;

        initPlaceholder(strTitle);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (isFixedView(viewHolder)) {
            return;
        }
        if(getItems() == null){
            return;
        }

        PlaylistAttributeBigViewHolder playlistAttributeBigViewHolder = (PlaylistAttributeBigViewHolder)viewHolder;
        Attribute attribute = (Attribute)getItem(position);

        ImageUtility.loadUrlCentered(context, attribute.getAttribute_photo_url(), playlistAttributeBigViewHolder.coverImage, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);

        playlistAttributeBigViewHolder.titleView.setText(attribute.getAttribute_name());
        // The tag lets the shared listener read the Attribute of the clicked tile.
        playlistAttributeBigViewHolder.container.setTag(attribute);

        playlistAttributeBigViewHolder.secondaryImage.setImageResource(getPlaceholderRes(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int iViewType) {
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(iViewType);
        if(viewHolder != null){
            return viewHolder;
        }else {
            // Every non-fixed tile gets the same square size, replacing the size from the inflated
            // layout.
            LinearLayout.LayoutParams presetLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_attribute_big, parent, false);
            v.setLayoutParams(presetLayoutParams);

            PlaylistAttributeBigViewHolder playlistAttributeBigViewHolder = new PlaylistAttributeBigViewHolder(v);
            playlistAttributeBigViewHolder.container.setOnClickListener(clickListener);
            return playlistAttributeBigViewHolder;
        }

    }
}

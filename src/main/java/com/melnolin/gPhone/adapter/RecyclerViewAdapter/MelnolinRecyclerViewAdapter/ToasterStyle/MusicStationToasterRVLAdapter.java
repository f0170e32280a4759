/*
 * Shows Channel objects from a list as fixed-width tiles, each with a name and a centred cover
 * image. onCreateViewHolder inflates a tile, forces its width and attaches the caller's click
 * listener to the container. onBindViewHolder resets the tile and fills it from the Channel at
 * that position, tagging the container with it.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.MusicStationToasterViewHolder;
import com.melnolin.model.Channel;

import java.util.ArrayList;

public class MusicStationToasterRVLAdapter extends RecyclerViewListAdapter{
    public static final String LOG_TAG = "MusicStationToasterRVLAdapter";
    private View.OnClickListener clickListener;
    /**
     * Width in pixels applied to every new tile through LinearLayout.LayoutParams; the height
     * wraps its content.
     */
    private int itemWidth;

    public MusicStationToasterRVLAdapter(Context context, ArrayList list, View.OnClickListener listener, int intemSize) {
        super(context, list);
        this.clickListener = listener;
        this.itemWidth = intemSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders the base class reports as fixed are returned before the cast to
        // MusicStationToasterViewHolder.
        if (isFixedView(holder)) {
            return;
        }
        Log.e(LOG_TAG, "onBindViewHolder: " + position);
        if (getItems() == null) {
            return;
        }

        try {
            MusicStationToasterViewHolder localViewHolder = (MusicStationToasterViewHolder) holder;
            Channel mLocalChannel = (Channel) getItem(position);

            // Initialize layout
            localViewHolder.titleText.setText("");
            // Reset first because holders are recycled; otherwise a channel with no name or image
            // URL would show the previous channel's text or cover.
            localViewHolder.coverImage.setImageResource(R.drawable.default_album_thumbnail);

            if (mLocalChannel == null) {
                // Clearing the tag stops a click on an empty tile from reporting the channel that
                // the recycled view showed before.
                localViewHolder.containerLayout.setTag(null);
                return;
            }
            localViewHolder.containerLayout.setTag(mLocalChannel);

            if (!TextUtils.isEmpty(mLocalChannel.getName())) {
                localViewHolder.titleText.setText(mLocalChannel.getName());
            }

            if (!TextUtils.isEmpty(mLocalChannel.getImageUrl())) {
                ImageUtility.loadUrlCentered(context, mLocalChannel.getImageUrl(), localViewHolder.coverImage, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);
        if (holder != null) {
            return holder;
        }
        // These params replace the ones set by inflate, so itemWidth overrides the width given in
        // the layout file.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_music_station,parent,false);
        layout.setLayoutParams(params);
        MusicStationToasterViewHolder javaViewHolder = new MusicStationToasterViewHolder(layout);
        javaViewHolder.containerLayout.setOnClickListener(clickListener);


        return javaViewHolder;
    }

}

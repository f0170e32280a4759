/*
 * Lays out artist music-video tiles. The tile size is computed once from the screen width and
 * applied to each cover image when a holder is created. Binding then fills the cover and text
 * fields from an ArtistMV.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ArtistMVViewHolder;
import com.melnolin.model.ArtistMV;

import java.util.ArrayList;

public class ArtistMVRVLAdapter extends RecyclerViewListAdapter {

    private View.OnClickListener clickListener;
    private float itemWidth = 0;
    private float itemHeight = 0;

    private int margin;

    public ArtistMVRVLAdapter(Context context, ArrayList<ArtistMV> items, View.OnClickListener clickListener, int margin) {
        super(context, items);
        this.clickListener = clickListener;
        this.margin = margin;
        // a quarter of the screen width
        itemWidth = DisplayUtils.getScreenWidth(context) / 4.0F;
        // Height is 0.5833 of the width; on a 1080-pixel-wide screen that is 270 by about 157.5,
        // truncated to 270 by 157 when the params are built.
        itemHeight = itemWidth * 0.5833F;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (isFixedView(holder)) {
            return;
        }

        if (getItems() == null) {
            return;
        }

        ArtistMVViewHolder vh = (ArtistMVViewHolder) holder;

        ArtistMV artistMV = (ArtistMV) getItem(position);

        // The cover URL comes from getQuality, and the three text views take getName, getDuration
        // and getArtistId in that order.
        ImageUtility.loadUrlCentered(context, artistMV.getQuality(), vh.coverImage, R.drawable.placeholder_mv_cover, R.drawable.placeholder_mv_cover);
        vh.titleView.setText(artistMV.getName());
        vh.artistView.setText(artistMV.getDuration());
        vh.durationView.setText(artistMV.getArtistId());

        // The container is tagged with the row position and the play icon with the ArtistMV
        // itself, so the one shared listener gets a different tag type depending on which view was
        // tapped.
        vh.container.setTag(position);
        vh.playIcon.setTag(artistMV);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = getFixedViewHolder(viewType);
        if (vh != null) {
            return vh;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_artist_mv, parent, false);

        vh = new ArtistMVViewHolder(v);

        ArtistMVViewHolder holder = (ArtistMVViewHolder) vh;

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)itemWidth,(int)itemHeight);
        // The same margin goes on all four sides of the cover, in addition to the fixed tile size.
        params.setMargins(margin,margin,margin,margin);
        holder.coverImage.setLayoutParams(params);

        holder.container.setOnClickListener(clickListener);
        holder.playIcon.setOnClickListener(clickListener);

        return vh;
    }
}

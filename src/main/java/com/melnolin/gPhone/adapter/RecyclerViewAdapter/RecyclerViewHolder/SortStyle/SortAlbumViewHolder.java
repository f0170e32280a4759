/*
 * Caches the views of one album row in a sort-style list so an adapter can fill them without
 * looking them up again on every bind. The constructor resolves each public field once from the
 * inflated row, and binding code then reads and writes those fields directly.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

import touch.TouchStateViewHolder;

public class SortAlbumViewHolder extends RecyclerView.ViewHolder implements TouchStateViewHolder
{
    public LinearLayout containerLayout;
    public RadiusImageView coverImage;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView iconImage;

    public SortAlbumViewHolder (View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.album_layout);
        coverImage = itemView.findViewById(R.id.album_image);
        titleText = itemView.findViewById(R.id.album_name_text);
        subtitleText = itemView.findViewById(R.id.song_name_text);
        iconImage = itemView.findViewById(R.id.id_icon_img);
    }

    /**
     * Both touch callbacks are empty, so pressing or releasing an album row changes nothing in
     * this holder.
     */
    @Override
    public void onTouchDown() {}

    @Override
    public void onTouchUp() {}
}

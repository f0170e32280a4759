/*
 * Holds the views of one playlist row in a sort-style list, found once when the holder is built
 * and exposed as public fields for the binding code. The row has both a single cover image and a
 * container of four smaller covers, and nothing here hides either one. Which cover shows is left
 * to whatever code binds the row.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

import touch.TouchStateViewHolder;

public class SortPlaylistViewHolder extends RecyclerView.ViewHolder implements TouchStateViewHolder
{
    public LinearLayout containerLayout;
    public RelativeLayout infoLayout;

    /**
     * The single cover and the four-cover group below are looked up side by side. The coverLayout
     * reference lets the whole group be shown or hidden at once.
     */
    public RadiusImageView coverImage;
    public LinearLayout coverLayout;
    public RadiusImageView coverImage1;
    public RadiusImageView coverImage2;
    public RadiusImageView coverImage3;
    public RadiusImageView coverImage4;

    public TextView titleText;
    public TextView subtitleText;

    public ImageView iconImage;

    public SortPlaylistViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.list_layout);
        infoLayout = itemView.findViewById(R.id.id_header_rl);

        coverImage = itemView.findViewById(R.id.playlist_image);
        coverLayout = itemView.findViewById(R.id.ll_avatar_container);
        coverImage1 = itemView.findViewById(R.id.playlist_image1);
        coverImage2 = itemView.findViewById(R.id.playlist_image2);
        coverImage3 = itemView.findViewById(R.id.playlist_image3);
        coverImage4 = itemView.findViewById(R.id.playlist_image4);

        titleText = itemView.findViewById(R.id.list_name_text);
        subtitleText = itemView.findViewById(R.id.number_of_song_text);

        iconImage = itemView.findViewById(R.id.id_icon_img);
    }

    /**
     * Touch callbacks do nothing for playlist rows.
     */
    @Override
    public void onTouchDown() {}

    @Override
    public void onTouchUp() {}
}

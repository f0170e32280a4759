/*
 * Holds the views of one MV toaster tile: an icon, a single cover, a grid of four covers, and
 * title and subtitle text. All are found once in the constructor and exposed as public fields.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public final class MVToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public ImageView iconImage;
    public RadiusImageView coverImage;

    public LinearLayout gridLayout;
    public RadiusImageView cover1;
    public RadiusImageView cover2;
    public RadiusImageView cover3;
    public RadiusImageView cover4;

    public LinearLayout infoLayout;
    public TextView titleText;
    public TextView subtitleText;

    public MVToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.audio_ring_ll_2);
        iconImage = itemView.findViewById(R.id.mv_icon);
        coverImage = itemView.findViewById(R.id.audioring_playlist_img);

        // gridLayout is the parent of cover1 to cover4, so hiding it hides all four covers at
        // once.
        gridLayout = itemView.findViewById(R.id.ll_avatar_container);

        cover1 = itemView.findViewById(R.id.playlist_image1);
        cover2 = itemView.findViewById(R.id.playlist_image2);
        cover3 = itemView.findViewById(R.id.playlist_image3);
        cover4 = itemView.findViewById(R.id.playlist_image4);

        infoLayout = itemView.findViewById(R.id.ui_layout_play_options_ll);
        // The title reads audioring_playlist_name_tv and the subtitle reads toaster_name_text, an
        // id the album tile uses for its title.
        titleText = itemView.findViewById(R.id.audioring_playlist_name_tv);
        subtitleText = itemView.findViewById(R.id.toaster_name_text);
    }
}

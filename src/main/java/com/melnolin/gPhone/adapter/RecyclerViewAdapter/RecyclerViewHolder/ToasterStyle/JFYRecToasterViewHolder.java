/*
 * Holds the views of one toaster tile that has a single cover, a group of four covers, and title
 * and subtitle text. Views are found once in the constructor and kept in public fields for the
 * binding code.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public final class JFYRecToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public ImageView iconImage;
    public RadiusImageView coverImage;

    public LinearLayout bottomLayout;
    public RadiusImageView cover1;
    public RadiusImageView cover2;
    public RadiusImageView cover3;
    public RadiusImageView cover4;

    public LinearLayout infoLayout;
    public TextView titleText;
    public TextView subtitleText;

    public JFYRecToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.ui_layout_artistss_ll);

        iconImage = itemView.findViewById(R.id.jfy_icon);
        // The icon is hidden as soon as it is found, so each tile built here starts without it.
        // Binding code has to make it visible to show it. A missing jfy_icon id would make this
        // call throw NullPointerException.
        iconImage.setVisibility(View.GONE);

        coverImage = itemView.findViewById(R.id.jfy_artist_image);

        // bottomLayout wraps the four covers below, whose ids are the same as those of the
        // playlist rows' cover group.
        bottomLayout = itemView.findViewById(R.id.ll_avatar_container);

        cover1 = itemView.findViewById(R.id.playlist_image1);
        cover2 = itemView.findViewById(R.id.playlist_image2);
        cover3 = itemView.findViewById(R.id.playlist_image3);
        cover4 = itemView.findViewById(R.id.playlist_image4);

        infoLayout = itemView.findViewById(R.id.ui_layout_play_options_ll);
        titleText = itemView.findViewById(R.id.jfy_artist_name_text);
        subtitleText = itemView.findViewById(R.id.jfy_artist_type_text);
    }
}

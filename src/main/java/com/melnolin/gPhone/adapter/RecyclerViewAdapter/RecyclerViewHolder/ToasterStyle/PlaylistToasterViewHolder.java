/*
 * Holds the views of one playlist toaster tile: an icon, a single cover, a grid of four covers,
 * and title and subtitle text. Views are found once and exposed as public fields for the binding
 * code.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public final class PlaylistToasterViewHolder extends RecyclerView.ViewHolder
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
    public TextView subtitleText ;

    public PlaylistToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.weekly_albums_layout_id);
        iconImage = itemView.findViewById(R.id.playlist_icon);
        coverImage = itemView.findViewById(R.id.mood_img_id);

        // gridLayout is the parent of the four covers, so it shows or hides all of them together.
        gridLayout = itemView.findViewById(R.id.ll_avatar_container);

        cover1 = itemView.findViewById(R.id.playlist_image1);
        cover2 = itemView.findViewById(R.id.playlist_image2);
        cover3 = itemView.findViewById(R.id.playlist_image3);
        cover4 = itemView.findViewById(R.id.playlist_image4);

        infoLayout = itemView.findViewById(R.id.ui_layout_play_options_ll);
        titleText = itemView.findViewById(R.id.mood_track_name_id);
        subtitleText = itemView.findViewById(R.id.mood_track_number);

        // The subtitle is hidden once at construction, so playlist tiles show no subtitle unless
        // binding code makes it visible again.
        subtitleText.setVisibility(View.GONE);
    }
}

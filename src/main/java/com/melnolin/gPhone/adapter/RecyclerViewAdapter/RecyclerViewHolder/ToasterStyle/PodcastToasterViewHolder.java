/*
 * Caches the container, cover, info area, title and subtitle of one podcast tile. They are found
 * once in the constructor and read through public fields.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public final class PodcastToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public RadiusImageView coverImage;

    public LinearLayout infoLayout;
    public TextView titleText;
    public TextView subtitleText;

    public PodcastToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.ui_layout_workout_podcast_rl);
        coverImage = itemView.findViewById(R.id.ui_layout_workout_podcast_img);
        infoLayout = itemView.findViewById(R.id.ui_layout_play_options_ll);
        titleText = itemView.findViewById(R.id.workout_podcast_tv);
        // The subtitle id epidodes_tv is shared with the podcast item tile.
        subtitleText = itemView.findViewById(R.id.epidodes_tv);
    }
}

/*
 * Caches the container, cover, info area, title and subtitle of one podcast item tile. They are
 * found once from the inflated tile and exposed as public fields.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public final class PodcastItemToasterViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout containerLayout;
    public RadiusImageView coverImage;
    public LinearLayout infoLayout;
    public TextView titleText;
    public TextView subtitleText;

    public PodcastItemToasterViewHolder(View itemView)
    {
        super(itemView);

        containerLayout = itemView.findViewById(R.id.ui_layout_podcasters_ll);
        coverImage = itemView.findViewById(R.id.podcasters_img);
        infoLayout = itemView.findViewById(R.id.ui_layout_play_options_ll);
        titleText = itemView.findViewById(R.id.podcasters_item_name_tv);
        // The subtitle uses epidodes_tv, the same id PodcastToasterViewHolder reads for its
        // subtitle.
        subtitleText = itemView.findViewById(R.id.epidodes_tv);
    }
}

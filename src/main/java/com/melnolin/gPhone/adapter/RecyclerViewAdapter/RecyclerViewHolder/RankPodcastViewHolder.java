/*
 * Caches the views of one podcast row in a ranking list: a badge image next to the cover, title,
 * info group, count and date. Every field is public and is assigned once in the constructor.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class RankPodcastViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public RadiusImageView coverImage;
    public TextView titleTextView;
    public LinearLayout infoLayout;
    public TextView countTextView;
    public TextView dateTextView;
    public ImageView badgeImage;

    /**
     * Only the title lookup uses the rankpodcast-prefixed id; the other lookups use
     * podcast-prefixed ids. The layout passed in must define both sets, otherwise the
     * corresponding fields are null.
     */
    public RankPodcastViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.podcast_item_layout);
        titleTextView = itemView.findViewById(R.id.rankpodcast_title_textview);
        coverImage = itemView.findViewById(R.id.podcast_cover_image);
        infoLayout = itemView.findViewById(R.id.podcast_info_layout);
        countTextView = itemView.findViewById(R.id.podcast_text_info_textview);
        dateTextView = itemView.findViewById(R.id.podcast_time_textview);
        badgeImage = itemView.findViewById(R.id.podcast_rank_badge_image);
    }
}

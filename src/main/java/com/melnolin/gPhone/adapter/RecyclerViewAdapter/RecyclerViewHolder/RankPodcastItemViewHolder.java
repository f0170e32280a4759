/*
 * Caches the seven views of one ranked-podcast entry row: container, cover, title, info group,
 * count, date and avatar. All are resolved once in the constructor so binding code can reuse them.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class RankPodcastItemViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public RadiusImageView coverImage;
    public TextView titleTextView;
    public LinearLayout infoLayout;
    public TextView countTextView;
    public TextView dateTextView;
    public RadiusImageView avatarImage;

    /**
     * The ids come from two groups: most carry the rankpodcast prefix, while the date and avatar
     * use unprefixed shared ids. The inflated layout must contain both groups, or the matching
     * fields stay null.
     */
    public RankPodcastItemViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.rankpodcast_item_layout);
        titleTextView = itemView.findViewById(R.id.rankpodcast_title_textview);
        coverImage = itemView.findViewById(R.id.rankpodcast_cover_image);
        infoLayout = itemView.findViewById(R.id.rankpodcast_text_layout);
        countTextView = itemView.findViewById(R.id.rankpodcast_text_info_textview);
        dateTextView = itemView.findViewById(R.id.podcast_time_textview);
        avatarImage = itemView.findViewById(R.id.profile_avatar_image);
    }
}

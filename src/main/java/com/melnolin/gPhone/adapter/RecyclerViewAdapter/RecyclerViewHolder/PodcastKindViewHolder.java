/*
 * Holds the container, two covers and title of one podcast-kind row. They are resolved by id once
 * when the holder is built, so recycled rows need no further lookups.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class PodcastKindViewHolder extends RecyclerView.ViewHolder{
    public RelativeLayout contentLayout;
    public RadiusImageView coverImage;
    public RadiusImageView secondCoverImage;
    public TextView titleTextView;

    /**
     * All four ids carry the podcastkind prefix, so this holder only fills its fields when given a
     * layout that defines those ids; otherwise each lookup returns null.
     */
    public PodcastKindViewHolder(View itemView) {
        super(itemView);

        contentLayout = itemView.findViewById(R.id.podcastkind_content_layout);
        coverImage = itemView.findViewById(R.id.podcastkind_cover_image);
        secondCoverImage = itemView.findViewById(R.id.podcastkind_second_cover_image);
        titleTextView = itemView.findViewById(R.id.podcastkind_title_textview);
    }
}

/*
 * Caches the container, cover, title, artist and duration views of one video search result row,
 * each resolved by id once in the constructor.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class SearchMVViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public RadiusImageView coverImage;
    public TextView titleTextView;
    public TextView artistTextView;
    public TextView durationTextView;

    /**
     * The title and artist ids match those read by the lyric row holder. Lookups are scoped to
     * itemView, so each row resolves only its own copies.
     */
    public SearchMVViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.video_item_layout);
        coverImage = itemView.findViewById(R.id.video_coverimage);
        titleTextView = itemView.findViewById(R.id.second_title_textview);
        artistTextView = itemView.findViewById(R.id.second_title_singer_textview);
        durationTextView = itemView.findViewById(R.id.album_textview);
    }
}

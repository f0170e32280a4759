/*
 * Caches the container, cover, title, artist, album and duration views of one lyric search result
 * row, each resolved once by id in the constructor.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class SearchLyricViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public RadiusImageView coverImage;
    public TextView titleTextView;
    public TextView artistTextView;
    public TextView albumTextView;
    public TextView durationTextView;

    /**
     * Several of these ids also appear in other search holders. Each lookup stays within this
     * itemView, so identical ids in different row layouts never clash, but renaming one in a
     * layout affects every holder that reads it.
     */
    public SearchLyricViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.search_item_layout);
        coverImage = itemView.findViewById(R.id.search_coverimage);
        titleTextView = itemView.findViewById(R.id.second_title_textview);
        artistTextView = itemView.findViewById(R.id.second_title_singer_textview);
        albumTextView = itemView.findViewById(R.id.album_textview);
        durationTextView = itemView.findViewById(R.id.time_textview);

    }
}

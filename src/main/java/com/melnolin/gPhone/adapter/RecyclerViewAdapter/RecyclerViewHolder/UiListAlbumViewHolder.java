/*
 * Caches the container, cover, title, artist and play icon of one album list row. The fields are
 * public and set once in the constructor.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class UiListAlbumViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout itemLayout;
    public RadiusImageView coverImage;
    public TextView titleTextView;
    public TextView artistTextView;
    public ImageView playImage;

    /**
     * search_coverimage is also read by the lyric search holder. Because findViewById looks only
     * within itemView and its children, each row resolves its own cover view.
     */
    public UiListAlbumViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.albums_item_layout);
        coverImage = itemView.findViewById(R.id.search_coverimage);
        titleTextView = itemView.findViewById(R.id.second_title_singer_textview);
        artistTextView = itemView.findViewById(R.id.album_textview);
        playImage = itemView.findViewById(R.id.album_play_imageview);
    }
}

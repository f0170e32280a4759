/*
 * Caches the container, cover, name, artist and play icon of one podcast radio list row, each
 * looked up once in the constructor for reuse.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class UiListPodcastViewHolder extends RecyclerView.ViewHolder{
    public LinearLayout itemLayout;
    public RadiusImageView coverImage;
    public TextView titleTextView;
    public TextView authorTextView;
    public ImageView playImage;

    /**
     * playImage reads album_play_imageview, the same id the album list holder uses. Both row
     * layouts must keep that id for their play icon to be found.
     */
    public UiListPodcastViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.v_podcast_radio_item_layout);
        coverImage = itemView.findViewById(R.id.v_podcast_radio_coverimage);
        titleTextView = itemView.findViewById(R.id.v_podcast_radio_name_textview);
        authorTextView = itemView.findViewById(R.id.v_podcast_radio_artist_textview);
        playImage = itemView.findViewById(R.id.album_play_imageview);
    }
}

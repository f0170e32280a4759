/*
 * Caches one playlist row that can show either a one-cover group or a four-cover group, plus an
 * info area with title and count text. The constructor resolves the views of both groups every
 * time. Binding code can then fill whichever group an item needs without another lookup, and an id
 * absent from the layout leaves only its own field null.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.melnolin.gPhone.R;

public class UiListPlaylistViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout itemLayout;
    public RelativeLayout firstCoverLayout;
    public RadiusImageView coverImageOne;
    public RadiusImageView coverImageTwo;
    public RelativeLayout secondCoverLayout;
    public RadiusImageView coverImageThree;
    public RadiusImageView coverImageFour;
    public RadiusImageView coverImageFive;
    public LinearLayout infoLayout;
    public TextView titleTextView;
    public TextView countTextView;

    /**
     * coverImageOne and coverImageTwo belong to the one-cover group. coverImageThree to
     * coverImageFive take the top-left, top-right and bottom-left corner views of the four-cover
     * group.
     */
    public UiListPlaylistViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.song_item_layout);
        firstCoverLayout = itemView.findViewById(R.id.one_cover_layout);
        coverImageOne = itemView.findViewById(R.id.playlists_cover_imageview);
        coverImageTwo = itemView.findViewById(R.id.cover_imageview);
        secondCoverLayout = itemView.findViewById(R.id.four_cover_layout);
        coverImageThree = itemView.findViewById(R.id.top_left_cover_imageview);
        coverImageFour = itemView.findViewById(R.id.top_right_cover_imageview);
        coverImageFive = itemView.findViewById(R.id.bottom_left_cover_imageview);
        infoLayout = itemView.findViewById(R.id.text_layout);
        titleTextView = itemView.findViewById(R.id.second_title_textview);
        countTextView = itemView.findViewById(R.id.text_content_textview);
    }
}

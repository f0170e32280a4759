/*
 * Caches the views of a song list footer row: a container, a title, an arrow icon and a count
 * text. It extends FooterRecyclerViewHolder rather than RecyclerView.ViewHolder, so it fits where
 * that footer base type is expected.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.melnolin.gPhone.R;

public class UiListSongFooterViewHolder extends FooterRecyclerViewHolder {
    public LinearLayout itemLayout;
    public TextView titleTextView;
    public ImageView iconImage;
    public TextView countTextView;

    /**
     * super(itemView) must run first, so the base class receives the row before these lookups fill
     * the fields.
     */
    public UiListSongFooterViewHolder(View itemView) {
        super(itemView);

        itemLayout = itemView.findViewById(R.id.music_layout);
        titleTextView = itemView.findViewById(R.id.v_search_result_textview);
        iconImage = itemView.findViewById(R.id.v_search_more_song_arrow);
        countTextView = itemView.findViewById(R.id.v_search_song_count_textview);
    }
}

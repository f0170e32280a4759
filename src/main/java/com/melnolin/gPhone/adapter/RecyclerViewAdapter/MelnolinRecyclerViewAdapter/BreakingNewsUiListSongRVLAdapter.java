/*
 * Renders the breaking-news song list. Each row shows a cover, its 1-based rank twice, the song
 * title and an author-and-album line. One click listener is shared by the row container and its
 * more icon.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.BreakingNewsUiListSongViewHolder;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class BreakingNewsUiListSongRVLAdapter extends RecyclerViewListAdapter<Song> {

    private View.OnClickListener clickListener;

    public BreakingNewsUiListSongRVLAdapter(Context context, ArrayList<Song> items, View.OnClickListener listener) {
        super(context, items);
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (isFixedView(holder)) {
            return;
        }

        if (getItems() == null) {
            return;
        }

        Song song = getItem(position);
        // A null song returns at once and leaves the recycled holder as it was.
        if (song == null) {
            return;
        }

        BreakingNewsUiListSongViewHolder vh = (BreakingNewsUiListSongViewHolder) holder;

        // Every field is reset to blank text and the square placeholder first, because holders are
        // recycled and a song missing a field would otherwise show the previous row's value.
        vh.titleView.setText("");
        vh.subtitleView.setText("");
        vh.timeView.setText("");
        vh.tagView.setText("");
        vh.coverImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder_cover_square));
        vh.container.setTag(position);
        vh.moreIcon.setTag(song);

        // The cover loads only for a non-empty URL; otherwise the placeholder just set stays.
        if (!TextUtils.isEmpty(song.getImageUrl())) {
            ImageUtility.loadUrlCentered(context, song.getImageUrl(), vh.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
        }

        // 1, 2, 3, ...
        vh.titleView.setText(String.valueOf(position + 1));
        // Position 0 shows as 1 in both the title and subtitle views.
        vh.subtitleView.setText(String.valueOf(position + 1));

        if (!TextUtils.isEmpty(song.getTitle())) {
            vh.timeView.setText(song.getTitle());
        }

        // The tag line needs both author and album: author A and album B give "A | B", and if
        // either is empty the line stays blank.
        if (!TextUtils.isEmpty(song.getAuthor()) && !TextUtils.isEmpty(song.getAlbum())) {
            vh.tagView.setText(song.getAuthor() + " | " + song.getAlbum());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = getFixedViewHolder(viewType);
        if (vh != null) {
            return vh;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_breaking_news_ui_list_song, parent, false);

        vh = new BreakingNewsUiListSongViewHolder(v);

        // When no listener is given, neither the container nor the more icon gets one.
        if (clickListener != null) {
            ((BreakingNewsUiListSongViewHolder) vh).container.setOnClickListener(clickListener);
            ((BreakingNewsUiListSongViewHolder) vh).moreIcon.setOnClickListener(clickListener);
        }

        return vh;
    }
}

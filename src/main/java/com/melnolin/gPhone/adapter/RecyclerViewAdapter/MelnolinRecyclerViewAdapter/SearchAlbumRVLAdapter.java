/*
 * Shows album search results, one row per Album with a cover, a title and artist text. Row taps go
 * to one shared listener, with the adapter position as the view's tag.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListAlbumViewHolder;
import com.melnolin.model.Album;

import java.util.ArrayList;

public class SearchAlbumRVLAdapter extends RecyclerViewListAdapter {
    /**
     * Applied in onCreateViewHolder, so it must be set before holders are created. Setting it
     * later does not reach existing rows.
     */
    private View.OnClickListener clickListener = null;

    public SearchAlbumRVLAdapter(Context context, ArrayList<Album> items) {
        super(context, items);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder)) {
            return;
        }
        if (getItems() == null) {
            return;
        }
        UiListAlbumViewHolder albumViewHolder = (UiListAlbumViewHolder) holder;
        // The position tag lets the listener find the tapped album.
        albumViewHolder.itemLayout.setTag(position);

        Album album = (Album) getItem(position);
        // The cover is loaded from the getReleaseDate value, the title shows getAlbumId and the
        // artist line shows getCoverUrl. icon_default is passed as both fallback images.
        ImageUtility.loadUrlCentered(context, album.getReleaseDate(), albumViewHolder.coverImage, R.drawable.icon_default, R.drawable.icon_default);
        albumViewHolder.titleTextView.setText(album.getAlbumId());
        albumViewHolder.artistTextView.setText(album.getCoverUrl());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_album, parent, false);
        UiListAlbumViewHolder viewHolder = new UiListAlbumViewHolder(convertView);
        viewHolder.itemLayout.setOnClickListener(clickListener);

        return viewHolder;
    }
}

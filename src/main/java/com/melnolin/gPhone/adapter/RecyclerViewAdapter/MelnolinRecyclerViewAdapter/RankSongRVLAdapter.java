/*
 * Lists songs as ranked rows. UiListSongViewHolder builds and binds each row, and this adapter
 * then reuses the row's duration view to show the one-based rank. Holders receive the row click
 * listener when they are created.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongViewHolder;
import com.melnolin.gPhone.listener.RankSongListRowClickListener;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class RankSongRVLAdapter extends RecyclerViewListAdapter<Song> {
    private static final String TAG = RankSongRVLAdapter.class.getSimpleName();

    /**
     * This value is passed to each holder in onCreateViewHolder, so setRowClickListener must run
     * before holders are created. Holders made earlier keep the value they were given.
     */
    private RankSongListRowClickListener rowClickListener = null;

    public RankSongRVLAdapter(Context context, ArrayList<Song> songs) {
        super(context, songs);
    }

    public void setRowClickListener(RankSongListRowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    /**
     * Passes the topic type and name to the listener as tracker info; does nothing while no
     * listener is set.
     */
    public void dispatchRowClick(String topicType, String topicName) {
        if (rowClickListener != null) {
            rowClickListener.setTrackerInfo(topicType, topicName);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder)) {
            return;
        }
        Log.e(TAG, "onBindViewHolder: " + position);
        if (getItems() == null) {
            return;
        }
        Song song = getItem(position);
        UiListSongViewHolder viewHolder = (UiListSongViewHolder) holder;
        UiListSongViewHolder.bind(context, viewHolder, song, position, 111);

        // Set after bind so the rank replaces whatever bind put in the duration view; position 0
        // shows "1".
        String sequence = Integer.toString(position + 1);
        viewHolder.getDurationText().setText(sequence);
        viewHolder.getDurationText().setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        Log.e(TAG, "onCreateViewHolder");
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_songs, parent, false);
        return UiListSongViewHolder.create(convertView, rowClickListener);
    }
}

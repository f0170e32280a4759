/*
 * Shows the song rows of the all-my-songs screen: Songs built from cursor rows are bound through
 * UiListSongViewHolder, which also receives the list mode given at construction.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongViewHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;

public class AllMySongUiListRVLAdapter extends RecyclerViewListAdapter {
    public final static String TAG = AllMySongUiListRVLAdapter.class.getSimpleName();

    private View.OnClickListener clickListener = null;

    private int listMode;

    public AllMySongUiListRVLAdapter(Context context, ArrayList<Song> items, int listMode) {
        super(context, items);
        this.listMode = listMode;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Fixed holders from the base adapter return before any logging, and binding stops while
        // there is no item list.
        if (isFixedView(holder)) {
            return;
        }
        Log.e(TAG, "onBindViewHolder");
        if (getItems() == null) {
            return;
        }

        Song item = (Song) getItem(position);
        UiListSongViewHolder vh = (UiListSongViewHolder) holder;

        // The position and listMode go to the shared static bind, which fills this row; the
        // adapter only supplies the item.
        UiListSongViewHolder.bind(context, vh, item, position, listMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, "onCreateViewHolder, viewType: " + viewType);
        RecyclerView.ViewHolder fixedHolder = getFixedViewHolder(viewType);
        if (fixedHolder != null) {
            return fixedHolder;
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_songs, parent, false);

        // clickListener is read at creation time, so it must be set before rows are created if
        // every row is to share it.
        return UiListSongViewHolder.create(v, clickListener);
    }

    @Override
    protected Song buildItem(Cursor cursor) {
        // Turns one cursor row into a Song through SongContract.
        return SongContract.fromCursor(cursor);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

}

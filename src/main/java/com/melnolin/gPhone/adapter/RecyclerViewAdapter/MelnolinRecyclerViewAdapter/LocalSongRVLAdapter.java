/*
 * Shows Song items in the shared song row layout and hands view creation and binding to the static
 * create and bind methods of UiListSongViewHolder. The displayMode given to the constructor is
 * passed unchanged to every bind. The listener from setOnClickListener is handed to create, so it
 * reaches only holders created after it is set. buildItem turns a cursor row into a LocalSong
 * without its path fields.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongViewHolder;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;

import java.util.ArrayList;

public class LocalSongRVLAdapter extends RecyclerViewListAdapter<Song> {

    private View.OnClickListener clickListener = null;


    /**
     * Stored once and forwarded to UiListSongViewHolder.bind; this adapter never branches on it.
     */
    private int displayMode;


    public LocalSongRVLAdapter(Context context, ArrayList<Song> items, int displayMode) {

        super(context, items);

        this.displayMode = displayMode;

    }



    @Override
    protected LocalSong buildItem(Cursor cursor) {

        // A null or closed cursor yields a null item instead of a read from the cursor.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        return LocalSongContract.fromCursorWithoutPaths(cursor);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (isFixedView(holder)) return;

        if (getItems() == null) return;

        Song item = getItem(position);

        // A null item is skipped, so the holder keeps whatever it showed before.
        if (item == null) {
            return;
        }

        // uisonglistrow.xml
        UiListSongViewHolder rvHolder = (UiListSongViewHolder) holder;
        UiListSongViewHolder.bind(context, rvHolder, item, position, displayMode);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {


        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);

        if (holder != null) {
            return holder;
        }


        // 為每一個row建立viewholder
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.uisonglistrow, viewGroup, false);


        return UiListSongViewHolder.create(view, clickListener);
    }


    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }




}

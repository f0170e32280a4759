/*
 * Lists Song items, either from an ArrayList or built row by row from a cursor through buildItem.
 * The holder's static create and bind do the work, and the constructor's index is passed on as the
 * display mode. Fixed views skip both, and the click listener is captured at creation.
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
import com.melnolin.model.Song;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;

public class UiListSongRVLAdapter extends RecyclerViewListAdapter<Song> {

    private View.OnClickListener clickListener = null;
    private int displayMode;

    public UiListSongRVLAdapter(Context context, ArrayList<Song> items, int index) {
        super(context, items);
        this.displayMode = index;
    }

    @Override
    protected Song buildItem(final Cursor cursor) {
        // A null or closed cursor yields null instead of a parsed row; separately,
        // onBindViewHolder returns early whenever getItem gives null.
        if(cursor == null || cursor.isClosed())
            return null;
        return SongContract.fromCursor(cursor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //fixed view
        if (isFixedView(holder))
            return;

        if(getItems() == null)
            return;

        Song item = getItem(position);
        if(item == null)
            return;

        UiListSongViewHolder vh = (UiListSongViewHolder) holder;
        // All row filling, including any use of the position and displayMode, happens inside
        // UiListSongViewHolder.bind.
        UiListSongViewHolder.bind(context, vh, item, position, displayMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder =  getFixedViewHolder(viewType);
        if(fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_songs, parent, false);

        return UiListSongViewHolder.create(v, clickListener);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

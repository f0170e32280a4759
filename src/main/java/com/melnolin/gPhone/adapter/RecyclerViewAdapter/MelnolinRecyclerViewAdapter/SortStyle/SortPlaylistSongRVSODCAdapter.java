/*
 * Shows the songs of one playlist from a cursor as a reorderable list whose play icon is the drag
 * handle. Rows are converted with SongContract.fromCursor and drawn by the shared song holder. The
 * badge, explicit and video icons are hidden. The playlist id given at construction is only stored
 * and returned by getPlaylistId.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragCursorAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortUiListSongViewHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.SongContract;

public class SortPlaylistSongRVSODCAdapter extends RecyclerViewSwipeOrDragCursorAdapter {
    /**
     * This field is set once in the constructor and is not used in binding.
     */
    private String playlistId;

    public SortPlaylistSongRVSODCAdapter(Context context, Cursor cursor, String playlistId) {
        super(context, cursor);
        this.playlistId = playlistId;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null holder from the base adapter for this view type is returned unchanged.
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.ui_list_songs, parent, false);
        // Created without a click listener.
        final SortUiListSongViewHolder vh = SortUiListSongViewHolder.createHolder(v, null);
        // Pressing down starts the drag at once when a helper is set. Returning false passes the
        // event on.
        vh.getPlayIcon().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    if (itemTouchHelper != null) {
                        itemTouchHelper.startDrag(vh);
                    }
                }
                return false;
            }
        });
        return vh;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // Conversion or cast failures are printed, leaving the row partly bound.
        try {
            SortUiListSongViewHolder personalHolder = (SortUiListSongViewHolder) holder;
            // make the object
            Song song = SongContract.fromCursor(cursor);
            SortUiListSongViewHolder.bindSong(context, personalHolder, song,
                    111);
            // Only the play icon, which is the drag handle, stays visible.
            personalHolder.getPlayIcon().setVisibility(View.VISIBLE);

            personalHolder.getBadgeIcon().setVisibility(View.GONE);
            personalHolder.getExplicitIcon().setVisibility(View.GONE);
            personalHolder.getMvIcon().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

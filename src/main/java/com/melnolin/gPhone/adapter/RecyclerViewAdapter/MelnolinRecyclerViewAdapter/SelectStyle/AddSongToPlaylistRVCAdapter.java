/*
 * Shows playlists from a cursor as rows with a checkbox. onCreateViewHolder inflates one row
 * layout and gives each holder the shared ItemSelection and click listener. bindCursorToViewHolder
 * turns the current cursor row into a UserPlaylist, writes its title, and sets the checkbox from
 * the selection state, keyed by the cursor position.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle;

import selection.ItemSelection;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SelectStyle.AddSongToPlaylistViewHolder;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.PlaylistContract;

public class AddSongToPlaylistRVCAdapter extends RecyclerViewCursorAdapter {
    private View.OnClickListener clickListener;
    private ItemSelection selectionState;

    public AddSongToPlaylistRVCAdapter(Context context,
                                       Cursor cursor,
                                       ItemSelection selectionState,
                                       View.OnClickListener clickListener){
        super(context, cursor, 0);
        this.selectionState = selectionState;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter may supply its own holder for this view type; a playlist row is
        // inflated only when it returns null.
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if(fixedViewHolder != null){
            return fixedViewHolder;
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // playlist row layout
        View v = inflater.inflate(R.layout.item_add_song_to_playlist, parent, false);
        return new AddSongToPlaylistViewHolder(v, selectionState, clickListener);
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // With no cursor there is no row to read, so the holder is left unchanged.
        if(cursor == null){
            return;
        }
        final AddSongToPlaylistViewHolder viewHolder = (AddSongToPlaylistViewHolder)holder;
        final int position = cursor.getPosition();
        // The cursor position serves as both the row tag and the key into selectionState, so the
        // checked state follows the row's index in the cursor.
        viewHolder.itemLayout.setTag(position);

        UserPlaylist playlist = PlaylistContract.fromCursor(cursor);
        viewHolder.titleText.setText(playlist.getTitle());
        viewHolder.checkBox.setChecked(selectionState.isSelected(position));
    }
}

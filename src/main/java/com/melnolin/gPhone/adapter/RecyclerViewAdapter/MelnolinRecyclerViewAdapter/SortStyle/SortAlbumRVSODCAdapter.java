/*
 * Binds album rows from a cursor into a reorderable list whose drag handle is the row's icon
 * image. onCreateViewHolder creates the row and makes the icon start a drag through the inherited
 * item touch helper. bindCursorToViewHolder fills the cover, title and singer from the current
 * cursor row.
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
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortAlbumViewHolder;

public class SortAlbumRVSODCAdapter extends RecyclerViewSwipeOrDragCursorAdapter {

    public SortAlbumRVSODCAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A non-null holder from the base adapter for this view type is returned unchanged, so
        // only ordinary rows get the album layout and drag handle.
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_album, parent, false);
        final SortAlbumViewHolder vh = new SortAlbumViewHolder(v);
        vh.iconImage.setVisibility(View.VISIBLE);
        // Touching down on the icon starts the drag at once, with no long press. Returning false
        // leaves the event unconsumed, and nothing happens while no item touch helper is set.
        vh.iconImage.setOnTouchListener(new View.OnTouchListener() {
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
        // A missing column (getColumnIndexOrThrow throws) or a holder of another type is printed
        // here, leaving the row partly bound instead of crashing the list.
        try {
            SortAlbumViewHolder alumHolder = (SortAlbumViewHolder) holder;

            // The cover uses the same placeholder drawable for both image arguments.
            ImageUtility.loadUrlCentered(context, cursor.getString(cursor.getColumnIndexOrThrow("pic_url")), alumHolder.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);

            alumHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("album_title")));

            alumHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

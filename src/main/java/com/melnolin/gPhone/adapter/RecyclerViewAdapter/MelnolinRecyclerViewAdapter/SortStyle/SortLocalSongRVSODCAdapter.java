/*
 * Binds songs read from a local song cursor into a reorderable list whose play icon serves as the
 * drag handle. Each cursor row becomes a Song through LocalSongContract and is drawn by the shared
 * song holder's bindSong. This adapter then loads artwork from a file path and hides the badge,
 * explicit and video icons. Touching the play icon starts a drag through the inherited item touch
 * helper.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SortStyle;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortUiListSongViewHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;

import java.io.File;

public class SortLocalSongRVSODCAdapter extends RecyclerViewSwipeOrDragCursorAdapter {
    public static final String TAG = SortLocalSongRVSODCAdapter.class.getSimpleName();

    public SortLocalSongRVSODCAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null holder from the base adapter for this view type is returned unchanged,
        // bypassing the song layout.
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_songs, parent, false);
        // No click listener is passed, so rows in this list get none from the holder factory.
        final SortUiListSongViewHolder vh = SortUiListSongViewHolder.createHolder(v, null);
        // Pressing down starts the drag immediately. Returning false leaves the event for the
        // icon's normal handling.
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

        // Exceptions from conversion, casting or a missing column are printed, and the row stays
        // partly bound.
        try {
            SortUiListSongViewHolder personalHolder = (SortUiListSongViewHolder) holder;
            // make the object
            Song song = LocalSongContract.toSong(cursor);
            SortUiListSongViewHolder.bindSong(context, personalHolder, song, 111);

            String artworkPath = cursor.getString(cursor.getColumnIndexOrThrow("pic_data_path"));
            // Artwork is loaded only for a non-empty path. With an empty path the cover keeps
            // whatever it showed after bindSong.
            if (!TextUtils.isEmpty(artworkPath)) {
                File artwork = new File(artworkPath);
                ImageUtility.loadFile(context, artwork, personalHolder.getCoverImage(), R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            }

            // The play icon stays visible because it is the drag handle. The other three icons are
            // always hidden in this list.
            personalHolder.getPlayIcon().setVisibility(View.VISIBLE);

            personalHolder.getBadgeIcon().setVisibility(View.GONE);
            personalHolder.getExplicitIcon().setVisibility(View.GONE);
            personalHolder.getMvIcon().setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows playlists from a cursor as a reorderable list whose icon image is the drag handle. Each
 * row gets a title, an optional nickname subtitle and a cover. The cover is a single image, a
 * four-image grid, or a placeholder, chosen from the cursor's picture columns. The hideNickName
 * flag, fixed at construction, is applied both when rows are created and on every bind.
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.SortStyle.SortPlaylistViewHolder;

public class SortPlaylistRVSODCAdapter extends RecyclerViewSwipeOrDragCursorAdapter {
    /**
     * When true, the subtitle is made INVISIBLE rather than GONE, so it keeps its space and rows
     * stay the same height.
     */
    private boolean hideNickName;

    public SortPlaylistRVSODCAdapter(Context context, Cursor cursor, boolean hideNickName) {
        super(context, cursor);
        this.hideNickName = hideNickName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null holder from the base adapter for this view type is returned unchanged.
        RecyclerView.ViewHolder viewHolder = getFixedViewHolder(viewType);
        if (viewHolder != null) {
            return viewHolder;
        }

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_playlist, parent, false);
        final SortPlaylistViewHolder vh = new SortPlaylistViewHolder(v);
        vh.titleText.setText("");

        // New rows start with the grid hidden; bind decides which cover form to show.
        vh.coverLayout.setVisibility(View.GONE);
        vh.subtitleText.setVisibility(View.VISIBLE);
        if (hideNickName) {
            vh.subtitleText.setVisibility(View.INVISIBLE);
        }

        vh.iconImage.setVisibility(View.VISIBLE);
        // Pressing down on the icon starts a drag right away if a touch helper is set. Returning
        // false leaves the event unconsumed.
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
        try {
            SortPlaylistViewHolder playlistHolder = (SortPlaylistViewHolder) holder;
            // Holders are recycled, so each bind first restores the single cover with its
            // placeholder and hides the grid. Without this, a row could keep the grid or image
            // from an earlier playlist.
            playlistHolder.coverImage.setVisibility(View.VISIBLE);
            playlistHolder.coverImage.setImageResource(R.drawable.placeholder_cover_square);

            playlistHolder.coverLayout.setVisibility(View.GONE);


            // Clearing the text first means that if the column read throws, the row shows an empty
            // title rather than an earlier playlist's title.
            playlistHolder.titleText.setText("");
            playlistHolder.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

            // The subtitle is cleared the same way, and it is filled from nick_name only when
            // names are shown.
            playlistHolder.subtitleText.setText("");
            if (hideNickName) {
                playlistHolder.subtitleText.setVisibility(View.INVISIBLE);
            } else {
                playlistHolder.subtitleText.setVisibility(View.VISIBLE);
                playlistHolder.subtitleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
            }

            String playlistPicUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_pic_url"));
            String col_album_pic_url_1 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_1"));
            String col_album_pic_url_2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_2"));
            String col_album_pic_url_3 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_3"));
            String col_album_pic_url_4 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_4"));

            // A playlist picture wins. Otherwise the grid is used when album pictures 1 and 4 are
            // both non-empty; pictures 2 and 3 are loaded even if empty. Otherwise picture 1 fills
            // the single cover. With none of these set, the placeholder from above remains. For
            // example, an empty playlist picture with pictures 1 and 4 set gives the grid.
            if (!TextUtils.isEmpty(playlistPicUrl)) {
                ImageUtility.loadUrl(context, playlistPicUrl, playlistHolder.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
            } else if (!TextUtils.isEmpty(col_album_pic_url_1) && !TextUtils.isEmpty(col_album_pic_url_4)) {
                playlistHolder.coverImage.setVisibility(View.GONE);
                playlistHolder.coverLayout.setVisibility(View.VISIBLE);
                ImageUtility.loadUrlCentered(context, col_album_pic_url_1, playlistHolder.coverImage1, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, col_album_pic_url_2, playlistHolder.coverImage2, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, col_album_pic_url_3, playlistHolder.coverImage3, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, col_album_pic_url_4, playlistHolder.coverImage4, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            } else if (!TextUtils.isEmpty(col_album_pic_url_1)) {
                ImageUtility.loadUrlCentered(context, col_album_pic_url_1, playlistHolder.coverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Binds playlist rows directly from a database cursor, showing a title and either one cover or a
 * four-image grid. bindCursorToViewHolder first resets the row to a single placeholder cover and
 * an empty title. It then reads the title, the cover URLs and a playlist object from the current
 * cursor row. The click listener passed to the constructor is attached to each created row's root
 * view, and fixed views from the base adapter skip creation.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UpdatePlaylistViewHolder;
import com.melnolin.provider.PlaylistContract;

public class UpdatePlaylistRVCAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {

    private View.OnClickListener clickListener;

    public UpdatePlaylistRVCAdapter(Context context, Cursor c, View.OnClickListener clickListener) {
        super(context, c, 0);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder =  getFixedViewHolder(viewType);
        if(fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update_playlist, parent, false);
        UpdatePlaylistViewHolder vh = new UpdatePlaylistViewHolder(v);

        v.setOnClickListener(clickListener);
        return vh;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        if (cursor == null)
            return;

        UpdatePlaylistViewHolder vh = (UpdatePlaylistViewHolder)holder;
        // Resetting visibility, image and title before reading the cursor keeps a recycled row
        // from showing the previous playlist's cover layout.
        vh.coverCenter.setVisibility(View.VISIBLE);
        vh.coverCenter.setImageResource(R.drawable.placeholder_cover_square);
        vh.coverLayout.setVisibility(View.GONE);
        vh.titleText.setText("");
        // getColumnIndexOrThrow throws IllegalArgumentException if a named column is missing, so
        // the cursor must include title, playlist_pic_url and album_pic_url_1 to album_pic_url_4.
        vh.titleText.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        // The whole playlist parsed from this row is kept as the root layout's tag.
        vh.rootLayout.setTag(PlaylistContract.fromCursor(cursor));

        String playlistPicUrl = cursor.getString(cursor.getColumnIndexOrThrow("playlist_pic_url"));

        String albumPicUrl1 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_1"));
        String albumPicUrl2 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_2"));
        String albumPicUrl3 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_3"));
        String albumPicUrl4 = cursor.getString(cursor.getColumnIndexOrThrow("album_pic_url_4"));

        // Cover priority: a non-empty playlist_pic_url comes first. Otherwise the grid is used
        // only when URLs 1 and 4 are both non-empty, and URLs 2 and 3 are loaded even if empty.
        // Otherwise URL 1 alone fills the center, and with none the placeholder set above stays.
        // For example, URLs 1 and 2 set with 4 empty give a single center cover from URL 1.
        if(!TextUtils.isEmpty(playlistPicUrl)){
            ImageUtility.loadUrl(context, playlistPicUrl, vh.coverCenter,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, false);
        }else if(!TextUtils.isEmpty(albumPicUrl1) && !TextUtils.isEmpty(albumPicUrl4)){
            vh.coverCenter.setVisibility(View.GONE);
            vh.coverLayout.setVisibility(View.VISIBLE);

            ImageUtility.loadUrlCentered(context, albumPicUrl1, vh.coverTopLeft,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            ImageUtility.loadUrlCentered(context, albumPicUrl2, vh.coverTopRight,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            ImageUtility.loadUrlCentered(context, albumPicUrl3, vh.coverBottomLeft,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            ImageUtility.loadUrlCentered(context, albumPicUrl4, vh.coverBottomRight,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
        }else if(!TextUtils.isEmpty(albumPicUrl1)){
            ImageUtility.loadUrlCentered(context, albumPicUrl1, vh.coverCenter,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
        }
    }
}

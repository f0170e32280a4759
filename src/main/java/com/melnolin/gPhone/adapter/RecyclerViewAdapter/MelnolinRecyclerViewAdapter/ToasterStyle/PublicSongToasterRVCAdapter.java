/*
 * Binds cursor rows to playlist tiles that show a title, a subtitle and either one cover or a grid
 * of four covers. onCreateViewHolder inflates the playlist tile for every view type and wires its
 * container and icon to the caller's listener. bindCursorToViewHolder converts each row to a
 * MultiColumnListModel with MultiColumnListContract.fromCursor, resets the recycled tile, tags
 * both clickable views with the model and picks images through a three-step fallback.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.PlaylistToasterViewHolder;
import com.melnolin.model.MultiColumnListModel;
import com.melnolin.provider.MultiColumnListContract;

public class PublicSongToasterRVCAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder>{
    private static final String LOG_TAG = PublicSongToasterRVCAdapter.class.getSimpleName();
    /**
     * One listener serves both clickable views of every tile.
     */
    private View.OnClickListener clickListener;

    public PublicSongToasterRVCAdapter(Context context, Cursor c, View.OnClickListener clickListener) {
        super(context, c, 0);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same inflated playlist tile, keeping the layout file's own
        // width.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_playlist,parent,false);
        PlaylistToasterViewHolder playlistToasterViewHolder = new PlaylistToasterViewHolder(layout);
        playlistToasterViewHolder.containerLayout.setOnClickListener(this.clickListener);
        playlistToasterViewHolder.iconImage.setOnClickListener(this.clickListener);

        return playlistToasterViewHolder;
    }

    @Override
    public void bindCursorToViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        try {
            PlaylistToasterViewHolder playlistToasterViewHolder = (PlaylistToasterViewHolder) holder;
            MultiColumnListModel musicInfo = MultiColumnListContract.fromCursor(cursor);

            playlistToasterViewHolder.titleText.setText("");
            playlistToasterViewHolder.subtitleText.setText("");
            // Reset before filling because tiles are recycled; if no URL matches below, the
            // default thumbnail stays visible and the grid stays hidden.
            playlistToasterViewHolder.coverImage.setImageResource(R.drawable.default_album_thumbnail);
            playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);
            playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);

            // The listener receives only the clicked view, so the model goes into the tag of both
            // the container and the icon. A null model clears a stale tag.
            playlistToasterViewHolder.containerLayout.setTag(musicInfo);
            playlistToasterViewHolder.iconImage.setTag(musicInfo);
            if (musicInfo == null) {
                return;
            }

            if (!TextUtils.isEmpty(musicInfo.getName())) {
                playlistToasterViewHolder.titleText.setText(musicInfo.getName());
            }

            if (!TextUtils.isEmpty(musicInfo.getUserName())) {
                playlistToasterViewHolder.subtitleText.setText(musicInfo.getUserName());
            }

            // Fallback order: the row's own image URL first, then a grid when album URLs 1 and 4
            // are both set, then album URL 1 alone as a single cover.
            if(musicInfo.getImageUrl() != null && musicInfo.getImageUrl().length() > 0) {
                //加载单个图片
                playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);
                playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);
                ImageUtility.loadUrl(context, musicInfo.getImageUrl(), playlistToasterViewHolder.coverImage, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail, false);
            } else if (!TextUtils.isEmpty(musicInfo.getAlbumPicUrl1()) && !TextUtils.isEmpty(musicInfo.getAlbumPicUrl4())){
                //加载四个图片
                playlistToasterViewHolder.coverImage.setVisibility(View.GONE);
                playlistToasterViewHolder.gridLayout.setVisibility(View.VISIBLE);
                ImageUtility.loadUrlCentered(context, musicInfo.getAlbumPicUrl1(), playlistToasterViewHolder.cover1, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                ImageUtility.loadUrlCentered(context, musicInfo.getAlbumPicUrl2(), playlistToasterViewHolder.cover2, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                ImageUtility.loadUrlCentered(context, musicInfo.getAlbumPicUrl3(), playlistToasterViewHolder.cover3, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                ImageUtility.loadUrlCentered(context, musicInfo.getAlbumPicUrl4(), playlistToasterViewHolder.cover4, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
            } else if (!TextUtils.isEmpty(musicInfo.getAlbumPicUrl1())) {
                //加载一个图片
                playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);
                playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);
                ImageUtility.loadUrl(context, musicInfo.getAlbumPicUrl1(), playlistToasterViewHolder.coverImage, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail, false);
            }

        } catch (Exception e) {
            // A failed cast or read is printed here, and the tile keeps whatever the reset and the
            // earlier steps wrote.
            e.printStackTrace();
        }

    }
}

/*
 * Shows playlists held as string maps in a list as fixed-width tiles with a title, a user name and
 * either one cover or a grid of four. onCreateViewHolder returns the base class's holder if there
 * is one, and otherwise inflates the playlist tile, sets its width and wires the container and
 * icon to the caller's listener. onBindViewHolder reads the map at that position by fixed keys,
 * resets the tile, tags both views with the whole map and loads images by the same three-step
 * fallback as the cursor-based playlist adapter.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.PlaylistToasterViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class PublicSongToasterRVLAdapter extends RecyclerViewListAdapter{
    private static final String LOG_TAG = "PublicSongToasterRVLAdapter";
    private View.OnClickListener clickListener;
    /**
     * Width in pixels for each new tile, taken from the constructor's size argument; the height
     * wraps content.
     */
    private int itemWidth;

    public PublicSongToasterRVLAdapter(Context context, ArrayList items, View.OnClickListener clickListener, int size) {
        super(context, items);
        this.itemWidth = size;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder)) {
            return;
        }
        Log.e(LOG_TAG, "onBindViewHolder: " + position);
        if (getItems() == null) {
            return;
        }

        try {
            Log.e(LOG_TAG, "onBindViewHolder");
            PlaylistToasterViewHolder playlistToasterViewHolder = (PlaylistToasterViewHolder) holder;
            // The cast checks only that the item is a HashMap. A value that is not a String fails
            // when it is assigned below, and the catch absorbs either failure.
            HashMap<String, String> info = (HashMap<String, String>) getItems().get(position);

            // A missing key gives null, which TextUtils.isEmpty treats like an empty string, so a
            // map without a name leaves the title blank.
            String playlist_name = info.get("playlist_name");
            String playlist_pic_url = info.get("playlist_pic_url");

            String playlist_id = info.get("playlist_id");
            String playlist_uid = info.get("playlist_uid");

            String user_name = info.get("user_name");
            String is_singer = info.get("is_singer");

            String album_pic_url = info.get("album_pic_url");
            String album_pic_url2 = info.get("album_pic_url2");
            String album_pic_url3 = info.get("album_pic_url3");
            String album_pic_url4 = info.get("album_pic_url4");


            playlistToasterViewHolder.titleText.setText("");
            playlistToasterViewHolder.subtitleText.setText("");
            playlistToasterViewHolder.coverImage.setImageResource(R.drawable.default_album_thumbnail);
            playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);
            playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);

            // The whole map becomes the tag of both clickable views, so the listener can read any
            // key, including keys not shown on the tile.
            playlistToasterViewHolder.containerLayout.setTag(info);
            playlistToasterViewHolder.iconImage.setTag(info);

            if (!TextUtils.isEmpty(playlist_name)) {
                playlistToasterViewHolder.titleText.setText(playlist_name);
            }

            if (!TextUtils.isEmpty(user_name)) {
                playlistToasterViewHolder.subtitleText.setText(user_name);
            }

            // playlist_pic_url wins. Otherwise, album_pic_url and album_pic_url4 both set give a
            // grid with keys 2 and 3 passed as they are, and album_pic_url alone gives a single
            // cover.
            if(!TextUtils.isEmpty(playlist_pic_url)) {
                //加载单个图片
                playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);
                playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);
                ImageUtility.loadUrl(context, playlist_pic_url, playlistToasterViewHolder.coverImage, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail, false);
            } else if (!TextUtils.isEmpty(album_pic_url) && !TextUtils.isEmpty(album_pic_url4)){
                //加载四个图片
                playlistToasterViewHolder.coverImage.setVisibility(View.GONE);
                playlistToasterViewHolder.gridLayout.setVisibility(View.VISIBLE);
                ImageUtility.loadUrlCentered(context, album_pic_url, playlistToasterViewHolder.cover1, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                ImageUtility.loadUrlCentered(context, album_pic_url2, playlistToasterViewHolder.cover2, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                ImageUtility.loadUrlCentered(context, album_pic_url3, playlistToasterViewHolder.cover3, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                ImageUtility.loadUrlCentered(context, album_pic_url4, playlistToasterViewHolder.cover4, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
            } else if (!TextUtils.isEmpty(album_pic_url)) {
                //加载一个图片
                playlistToasterViewHolder.coverImage.setVisibility(View.VISIBLE);
                playlistToasterViewHolder.gridLayout.setVisibility(View.GONE);
                ImageUtility.loadUrl(context, album_pic_url, playlistToasterViewHolder.coverImage, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A holder from getFixedViewHolder is returned as it is, skipping the inflate, the
        // listeners and the width below.
        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);
        if (holder != null) {
            return holder;
        }

        Log.e(LOG_TAG, "onCreateViewHolder");
        // These params replace the ones from inflate, so itemWidth overrides the width in the
        // layout file.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_playlist,parent,false);
        layout.setLayoutParams(params);

        PlaylistToasterViewHolder playlistToasterViewHolder = new PlaylistToasterViewHolder(layout);
        playlistToasterViewHolder.containerLayout.setOnClickListener(this.clickListener);
        playlistToasterViewHolder.iconImage.setOnClickListener(this.clickListener);

        return playlistToasterViewHolder;
    }
}

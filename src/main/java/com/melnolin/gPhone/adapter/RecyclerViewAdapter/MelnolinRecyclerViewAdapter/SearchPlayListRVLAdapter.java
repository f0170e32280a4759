/*
 * Binds playlist search results into rows whose cover is either one image or a four-image grid,
 * plus two text fields. If the playlist has any song ids, the first one is loaded as the single
 * cover. Only playlists with no song ids fall back to the tag-based layouts. Every branch sets the
 * visibility of both coverImageFive and infoLayout, so a recycled row never keeps the other
 * layout. Fixed views skip create and bind, and the click listener is captured when a holder is
 * created.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListPlaylistViewHolder;
import com.melnolin.model.PlaylistItem;

import java.util.ArrayList;

public class SearchPlayListRVLAdapter extends RecyclerViewListAdapter<PlaylistItem> {
    private final static String logTag = SearchPlayListRVLAdapter.class.getSimpleName();
    private View.OnClickListener clickListener = null;

    public SearchPlayListRVLAdapter(Context context, ArrayList<PlaylistItem> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //fixed view
        if (isFixedView(holder))
            return;

        if (getItems() == null)
            return;

        UiListPlaylistViewHolder vh = (UiListPlaylistViewHolder) holder;
        vh.itemLayout.setTag(position);
        PlaylistItem item = getItem(position);
        // Song ids take precedence: a playlist with at least one id never reaches the tag-based
        // layouts.
        if(item.getSongIds().size() > 0){
            // Logs the chosen cover value at error level on every bind of such a row.
            Log.e(logTag, "playlist_pic_url:" + item.getSongIds().get(0));
            vh.coverImageFive.setVisibility(View.VISIBLE);
            vh.infoLayout.setVisibility(View.GONE);
            // The first song id is passed to loadUrl as an image URL, with the square placeholder
            // for both fallbacks.
            ImageUtility.loadUrl(context, item.getSongIds().get(0), vh.coverImageFive,
                    R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square,
                    false);
        }else {
            // Otherwise the getTags count chooses the layout: 1 to 3 shows the first as a single
            // cover, 4 or more fill the grid, and 0 shows the default background.
            int size = item.getTags().size();
            // Counts above four fill the grid with the first four covers.
            if (size > 0 && size < 4) {
                ImageUtility.loadUrlCentered(context, item.getTags().get(0), vh.coverImageFive,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                vh.coverImageFive.setVisibility(View.VISIBLE);
                vh.infoLayout.setVisibility(View.GONE);
            } else if (size >= 4) {//四个
                vh.coverImageFive.setVisibility(View.GONE);
                vh.infoLayout.setVisibility(View.VISIBLE);
                ImageUtility.loadUrlCentered(context, item.getTags().get(0), vh.coverImageOne,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, item.getTags().get(1), vh.coverImageTwo,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, item.getTags().get(2), vh.coverImageThree,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
                ImageUtility.loadUrlCentered(context, item.getTags().get(3), vh.coverImageFour,
                        R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
            } else if (size == 0) {
                // With no tags, the placeholder is set as the background of coverImageFive rather
                // than as its image.
                vh.coverImageFive.setBackgroundResource(R.drawable.placeholder_cover_square);
                vh.coverImageFive.setVisibility(View.VISIBLE);
                vh.infoLayout.setVisibility(View.GONE);
            }
        }
        // The title and count come from getCover and getCreator and are set on every non-fixed
        // bind, whichever cover branch ran.
        vh.titleTextView.setText(item.getCover());
        vh.countTextView.setText(item.getCreator());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null)
            return fixedViewHolder;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_list_playlist, parent, false);
        UiListPlaylistViewHolder vh = new UiListPlaylistViewHolder(v);
        vh.itemLayout.setOnClickListener(clickListener);
        return vh;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Shows OMInfoPlaylist objects from a list as fixed-width tiles with a title, a subtitle and
 * either one cover or a four-image grid. onCreateViewHolder inflates each tile, sets its width,
 * wires the container and the icon to the caller's click listener and applies the current
 * visibility settings. onBindViewHolder resets the tile, tags both clickable views with the
 * playlist and picks the images. The visibility setters only affect tiles created after they are
 * called.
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
import com.melnolin.model.OMInfoPlaylist;

import java.util.ArrayList;

public class PlaylistToasterRVLAdapter extends RecyclerViewListAdapter{
    public static final String LOG_TAG = "PlaylistToasterRVLAdapter";
    private View.OnClickListener clickListener;
    private int itemWidth;
    /**
     * Read only in onCreateViewHolder, so a change affects tiles inflated afterwards, not tiles
     * that already exist.
     */
    private int actionVisibility = View.VISIBLE;
    /**
     * Hidden by default. Bind still writes the user name into the subtitle, so making it visible
     * needs no other change.
     */
    private int subtitleVisibility = View.GONE;

    public PlaylistToasterRVLAdapter(Context context, ArrayList items, View.OnClickListener clickListener, int itemWidth) {
        super(context, items);
        this.clickListener = clickListener;
        this.itemWidth = itemWidth;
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
            PlaylistToasterViewHolder javaViewHolder = (PlaylistToasterViewHolder) holder;
            OMInfoPlaylist infoPlaylist = (OMInfoPlaylist) getItems().get(position);

            // Initialize layout
            javaViewHolder.titleText.setText("");
            // Reset because holders are recycled; the default thumbnail also stays when the
            // playlist has no picture URLs at all.
            javaViewHolder.subtitleText.setText("");
            javaViewHolder.coverImage.setImageResource(R.drawable.default_album_thumbnail);
            javaViewHolder.coverImage.setVisibility(View.VISIBLE);
            javaViewHolder.gridLayout.setVisibility(View.GONE);

            // Both views get the same playlist, so the shared listener can read it whichever of
            // the two was clicked. A null playlist clears the tag left by a previous row.
            javaViewHolder.containerLayout.setTag(infoPlaylist);
            javaViewHolder.iconImage.setTag(infoPlaylist);
            if (infoPlaylist == null) {
                return;
            }

            if (!TextUtils.isEmpty(infoPlaylist.getName())) {
                javaViewHolder.titleText.setText(infoPlaylist.getName());
            }

            if (!TextUtils.isEmpty(infoPlaylist.getUserName())) {
                javaViewHolder.subtitleText.setText(infoPlaylist.getUserName());
            }

            // The playlist's own picture URLs take priority. Album URLs are used only when the own
            // list is empty, and when both lists are empty no image is loaded.
            ArrayList<String> picColajUrls = null;
            if(infoPlaylist.getPicUrls().size() > 0) {
                picColajUrls = infoPlaylist.getPicUrls();
            } else if(infoPlaylist.getAlbumPicUrls().size() > 0) {
                picColajUrls = infoPlaylist.getAlbumPicUrls();
            }

            if(picColajUrls != null && picColajUrls.size() >= 0) {
                // Exactly four URLs fill the grid. Any other count shows only the first URL as a
                // single cover, so a list of five shows one image, not four.
                if(picColajUrls.size() == 4) {
                    //加载4个图片
                    javaViewHolder.coverImage.setVisibility(View.GONE);
                    javaViewHolder.gridLayout.setVisibility(View.VISIBLE);
                    ImageUtility.loadUrlCentered(context, picColajUrls.get(0), javaViewHolder.cover1, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                    ImageUtility.loadUrlCentered(context, picColajUrls.get(1), javaViewHolder.cover2, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                    ImageUtility.loadUrlCentered(context, picColajUrls.get(2), javaViewHolder.cover3, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                    ImageUtility.loadUrlCentered(context, picColajUrls.get(3), javaViewHolder.cover4, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail);
                } else {
                    //加载一个图片
                    javaViewHolder.coverImage.setVisibility(View.VISIBLE);
                    javaViewHolder.gridLayout.setVisibility(View.GONE);
                    ImageUtility.loadUrl(context, picColajUrls.get(0), javaViewHolder.coverImage, R.drawable.default_album_thumbnail, R.drawable.default_album_thumbnail, false);
                }
            }


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);
        if (holder != null) {
            return holder;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_playlist,parent,false);
        layout.setLayoutParams(params);
        PlaylistToasterViewHolder javaViewHolder = new PlaylistToasterViewHolder(layout);
        javaViewHolder.containerLayout.setOnClickListener(clickListener);
        javaViewHolder.iconImage.setOnClickListener(clickListener);
        javaViewHolder.iconImage.setVisibility(actionVisibility);
        javaViewHolder.subtitleText.setVisibility(subtitleVisibility);


        return javaViewHolder;
    }

    /**
     * Call this before the RecyclerView creates its holders, because the value is copied into each
     * tile once, in onCreateViewHolder.
     */
    public void setActionVisibility(int actionVisibility) {
        this.actionVisibility = actionVisibility;
    }

    public void setSubtitleVisibility(int subtitleVisibility) {
        this.subtitleVisibility = subtitleVisibility;
    }
}

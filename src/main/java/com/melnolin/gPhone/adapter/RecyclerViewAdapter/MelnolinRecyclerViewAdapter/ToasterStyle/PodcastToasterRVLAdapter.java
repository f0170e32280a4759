/*
 * Shows Podcast objects from a list as fixed-width tiles with a name, a user name and a centred
 * cover. onCreateViewHolder inflates each tile, sets its width and attaches the caller's click
 * listener to the container. onBindViewHolder clears the text, tags the container with the Podcast
 * and fills the views from it.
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.PodcastToasterViewHolder;
import com.melnolin.model.Podcast;

import java.util.ArrayList;

public class PodcastToasterRVLAdapter extends RecyclerViewListAdapter{
    public static final String LOG_TAG = "PodcastToasterRVLAdapter";
    private View.OnClickListener clickListener;
    private int itemWidth;
    /**
     * Both start at zero and are exposed through the getters and setters below.
     */
    private int topPadding=0,bottomPadding=0;

    public PodcastToasterRVLAdapter(Context context, ArrayList items, View.OnClickListener clickListener, int itemWidth) {
        super(context, items);
        this.clickListener = clickListener;
        this.itemWidth = itemWidth;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders the base class reports as fixed are returned before the cast to
        // PodcastToasterViewHolder.
        if (isFixedView(holder)) {
            return;
        }
        Log.e(LOG_TAG, "onBindViewHolder: " + position);
        if (getItems() == null) {
            return;
        }

        try {
            PodcastToasterViewHolder podcastToasterViewHolder = (PodcastToasterViewHolder) holder;

            // Initialize layout

            podcastToasterViewHolder.subtitleText.setText("");
            podcastToasterViewHolder.titleText.setText("");

            //数据重新加载进入
            Podcast podcast = (Podcast) getItems().get(position);
            // The tag holds the Podcast itself, or null for an empty slot, so the shared listener
            // never sees a stale item from a recycled tile.
            podcastToasterViewHolder.containerLayout.setTag(podcast);

            if (podcast == null) {
                return;
            }
            String podcast_name = podcast.getName();
            // A null or empty name leaves the title blank from the reset above rather than showing
            // text from the previous podcast.
            if (!TextUtils.isEmpty(podcast_name)){
                podcastToasterViewHolder.titleText.setText(podcast_name);
            }

            String userName = podcast.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                podcastToasterViewHolder.subtitleText.setText(userName);
            }


            //根据数据显示图片
            ImageUtility.loadUrlCentered(context, podcast.getCoverUrl(), podcastToasterViewHolder.coverImage, R.drawable.default_podcast_thumbnail, R.drawable.default_podcast_thumbnail);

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

        // Overrides the layout file's width with itemWidth, in pixels; the height wraps content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_podcast,parent,false);
        layout.setLayoutParams(params);
        PodcastToasterViewHolder javaViewHolder = new PodcastToasterViewHolder(layout);
        javaViewHolder.containerLayout.setOnClickListener(clickListener);

        return javaViewHolder;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }
}

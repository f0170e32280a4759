/*
 * Shows Song objects from a list as fixed-width tiles with a name, a user name and a centred
 * cover. onCreateViewHolder inflates each tile, sets its width and wires its container to the
 * caller's click listener. onBindViewHolder resets the text and fills it from the Song at that
 * position. The container is tagged with the adapter position rather than the item, so a click
 * hands the listener an Integer index, not a Song.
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.PodcastItemToasterViewHolder;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class PodcastItemToasterRVLAdapter extends RecyclerViewListAdapter{
    public static final String LOG_TAG = "PodcastItemToasterRVLAdapter";
    private View.OnClickListener clickListener;
    private int itemWidth;

    public PodcastItemToasterRVLAdapter(Context context, ArrayList items, View.OnClickListener clickListener, int itemWidth) {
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
        // Positions at or past getDataCount() are skipped before getItem is called.
        if (getItems() == null || position >= getDataCount()) {
            return;
        }

        try {
            PodcastItemToasterViewHolder podcastItemToasterViewHolder = (PodcastItemToasterViewHolder) holder;

            // Initialize layout

            podcastItemToasterViewHolder.subtitleText.setText("");
            podcastItemToasterViewHolder.titleText.setText("");

            //数据重新加载进入
            Song song = (Song) getItem(position);
            // The tag is set before the null check, so even an empty slot reports its position
            // when clicked.
            podcastItemToasterViewHolder.containerLayout.setTag(position);

            if (song == null) {
                return;
            }
            String podcast_name = song.getName();
            if (!TextUtils.isEmpty(podcast_name)){
                podcastItemToasterViewHolder.titleText.setText(podcast_name);
            }

            String userName = song.getUserName();
            if (!TextUtils.isEmpty(userName)) {
                podcastItemToasterViewHolder.subtitleText.setText(userName);
            }

            //根据数据显示图片
            ImageUtility.loadUrlCentered(context, song.getCoverUrl(), podcastItemToasterViewHolder.coverImage, R.drawable.default_podcast_thumbnail, R.drawable.default_podcast_thumbnail);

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

        // LinearLayout.LayoutParams takes pixels, so itemWidth must already be in pixels; the
        // height wraps content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toaster_podcast_item,parent,false);
        layout.setLayoutParams(params);
        PodcastItemToasterViewHolder javaViewHolder = new PodcastItemToasterViewHolder(layout);
        javaViewHolder.containerLayout.setOnClickListener(clickListener);

        return javaViewHolder;
    }
}

/*
 * Shows recommended singers, each with an avatar, a name and a follow button, and keeps each
 * singer's follow state in its region string. onBindViewHolder resets a recycled holder and then
 * fills it. One click listener receives taps on both the row and the button, each tagged with the
 * adapter position.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.RecommendSingerViewHolder;
import com.melnolin.model.Singer;

import java.util.ArrayList;

public class RecommendSingerRVLAdapter extends RecyclerViewListAdapter {
    private static final String TAG = RecommendSingerRVLAdapter.class.getSimpleName();
    /**
     * Attached in onCreateViewHolder, so setOnClickListener must be called before the first holder
     * is created.
     */
    private View.OnClickListener clickListener = null;

    public RecommendSingerRVLAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Writes "1" for true and "0" for false into the singer at that position. Nothing is redrawn
     * until that item is bound again.
     */
    public void updateSingerChecked(int position, boolean checked) {
        Singer singer = (Singer) getItem(position);
        if (checked) {
            singer.setRegion("1");
        } else {
            singer.setRegion("0");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFixedView(holder)) {
            return;
        }
        Log.e(TAG, "onBindViewHolder: " + position);
        if (getItems() == null) {
            return;
        }
        RecommendSingerViewHolder viewHolder = (RecommendSingerViewHolder) holder;
        // Clearing the pending image load and resetting every view first stops a recycled holder
        // from showing the previous singer.
        ImageUtility.clear(context, viewHolder.avatarImage);
        viewHolder.avatarImage.setImageResource(R.drawable.ic_icon_user_default);
        viewHolder.badgeImage.setImageResource(R.drawable.ic_recommend_user);
        viewHolder.nameTextView.setText("");
        viewHolder.followButton.setSelected(false);

        Singer singer = (Singer) getItem(position);
        // getAlias supplies the displayed name and getName supplies the avatar URL.
        String singerName = singer.getAlias();
        String singerImageUrl = singer.getName();

        viewHolder.nameTextView.setText(singerName);

        ImageUtility.loadUrlCentered(context, singerImageUrl, viewHolder.avatarImage, R.drawable.ic_icon_user_default, R.drawable.ic_icon_user_default);
        viewHolder.avatarImage.setBorderColor(context.getResources().getColor(R.color.main_theme_purple_1));
        viewHolder.followButton.setVisibility(View.VISIBLE);
        // Region "0" shows the selected button with the remove icon; any other value shows the add
        // icon. getRegion must not return null here.
        if (singer.getRegion().equals("0")) {
            viewHolder.followButton.setSelected(true);
            viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_markes_remove, 0, 0, 0);
        } else {
            viewHolder.followButton.setSelected(false);
            viewHolder.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_markes_add, 0, 0, 0);
        }

        // The position tags let the listener look up the singer, for example to pass it to
        // updateSingerChecked.
        viewHolder.itemLayout.setTag(position);
        viewHolder.followButton.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder fixedViewHolder = getFixedViewHolder(viewType);
        if (fixedViewHolder != null) {
            return fixedViewHolder;
        }

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_list_recommend_singer, parent, false);
        RecommendSingerViewHolder viewHolder;
        viewHolder = new RecommendSingerViewHolder(convertView);
        viewHolder.avatarImage.setBorderWidth((int) context.getResources().getDimension(R.dimen.small_5dp));

        viewHolder.itemLayout.setOnClickListener(clickListener);
        viewHolder.followButton.setOnClickListener(clickListener);
        return viewHolder;
    }
}

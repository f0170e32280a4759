/*
 * Shows Singer items as fixed-width grid cells in a RecyclerView, leaving fixed header or footer
 * holders to the RecyclerViewListAdapter base. Creation sizes each cell from itemWidth and
 * attaches one shared click listener to the cell and its follow button. Binding fills the cell and
 * tags both views with the Singer, and that tag is how the listener learns which item was tapped.
 */
package com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.ImageUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.RecommendSingerToasterViewHolder;
import com.melnolin.model.Singer;

import java.util.ArrayList;

public class RecommendSingerToasterRVLAdapter extends RecyclerViewListAdapter {

	private static final String TAG = RecommendSingerToasterRVLAdapter.class
			.getSimpleName();
	/**
	 * Width in pixels for each cell and for its square avatar. For example, 300 gives a 300-wide
	 * cell and a 300x300 avatar.
	 */
	private int itemWidth;
	private View.OnClickListener clickListener;

	public RecommendSingerToasterRVLAdapter(Context context, ArrayList items,
			View.OnClickListener clickListener, int itemWidth) {
		super(context, items);
		this.itemWidth = itemWidth;
		this.clickListener = clickListener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int internalPosition = position;

		// Fixed views from the base class carry no Singer, so they skip the cast below.
		if (isFixedView(holder)) {
			return;
		}

		Log.e(TAG, "onBindViewHolder: " + position);
		if (getItems() == null) {
			return;
		}
		Singer singer = (Singer) getItem(internalPosition);
		if (singer == null) {
			return;
		}

		RecommendSingerToasterViewHolder gVlHolder = (RecommendSingerToasterViewHolder) holder;
		// The recycled holder is reset to its defaults before it is filled, so nothing from an
		// earlier bind stays visible.
		ImageUtility.clear(context, gVlHolder.avatarImage);
		gVlHolder.avatarImage.setImageResource(R.drawable.avatar_big_default);
		gVlHolder.badgeIcon.setImageResource(R.drawable.icon_playlist_play);
		gVlHolder.nameText.setText("");
		gVlHolder.followButton.setSelected(false);

		gVlHolder.nameText.setText(singer.getAlias());
		// The avatar URL passed here is singer.getName(), and the default avatar drawable is given
		// for both drawable arguments.
		ImageUtility.loadUrlCentered(context, singer.getName(),
				gVlHolder.avatarImage, R.drawable.avatar_big_default,
				R.drawable.avatar_big_default);
		// The follow button is hidden here on every bind, yet it still keeps its listener and its
		// tag.
		gVlHolder.followButton.setVisibility(View.GONE);
		gVlHolder.containerLayout.setTag(singer);
		gVlHolder.followButton.setTag(singer);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);
		if (holder != null) {
			return holder;
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater layoutInflater = LayoutInflater
				.from(parent.getContext());
		View v = layoutInflater.inflate(
				R.layout.layout_recommend_singer_toaster_grid_view_holder,
				parent, false);
		v.setLayoutParams(params);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				itemWidth, itemWidth);
		RecommendSingerToasterViewHolder gvlHolder = new RecommendSingerToasterViewHolder(
				v);
		gvlHolder.avatarImage.setLayoutParams(layoutParams);
		gvlHolder.containerLayout.setOnClickListener(clickListener);

		gvlHolder.followButton.setOnClickListener(clickListener);
		return gvlHolder;
	}
}

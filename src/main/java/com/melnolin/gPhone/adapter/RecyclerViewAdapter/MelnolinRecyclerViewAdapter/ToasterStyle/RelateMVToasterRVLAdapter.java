/*
 * Shows MV items as fixed-width cells in a RecyclerView, leaving fixed header or footer holders to
 * the RecyclerViewListAdapter base. Each created cell sends taps on its container and icon to one
 * shared listener. Each bind stores the MV as the tag of both views so that listener can find the
 * item.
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
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.ToasterStyle.MVToasterViewHolder;
import com.melnolin.model.MV;

import java.util.ArrayList;

public class RelateMVToasterRVLAdapter extends RecyclerViewListAdapter {

	public static final String TAG = RelateMVToasterRVLAdapter.class
			.getSimpleName();
	
	private View.OnClickListener clickListener;
	private int itemWidth;

	
	public RelateMVToasterRVLAdapter(Context context, ArrayList items,
			View.OnClickListener clickListener, int itemWidth) {
		super(context, items);
		this.clickListener = clickListener;
		this.itemWidth = itemWidth;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int internalPosition = position;

		if (isFixedView(holder)) {
			return;
		}

		Log.e(TAG, "onBindViewHolder: " + position);
		if (getItems() == null) {
			return;
		}

		// Any exception from the cast or the list lookup, such as a position past the end, is
		// printed and ends the bind with the cell only partly reset.
		try {
			MVToasterViewHolder mvToasterViewHolder = (MVToasterViewHolder) holder;
			mvToasterViewHolder.titleText.setText("");
			mvToasterViewHolder.subtitleText.setText("");
			mvToasterViewHolder
					.coverImage
					.setImageResource(
							com.melnolin.gPhone.R.drawable.mv_cover_default);
            // The list is read directly by adapter position; no offset for header views is applied
            // here.
            MV mv  = (MV)getItems().get(internalPosition);
			// Tags are set before the check below, so a null MV or one with no SD URL still yields
			// a tappable cell. In the null case the tag is null.
			mvToasterViewHolder.containerLayout.setTag(mv);
			mvToasterViewHolder.iconImage.setTag(mv);
			// With no SD URL the cell keeps the empty texts and default cover set above. For
			// example, an MV whose getSdUrl() is empty shows a blank title even if it has one.
			if (mv == null || TextUtils.isEmpty(mv.getSdUrl())) {
				return;
			}
			String title = mv.getTitle();
			// The title shows the MV's title and the subtitle its singer (getUrl()). Each is set
			// only when non-empty.
			String nickName = mv.getUrl();
			if (!TextUtils.isEmpty(title)) {
				mvToasterViewHolder.titleText.setText(title);
			}
			if (!TextUtils.isEmpty(nickName)) {
				mvToasterViewHolder.subtitleText.setText(nickName);
			}
			// The cover is loaded from getSdUrl(), with the default cover drawable given for both
			// fallback arguments.
			ImageUtility.loadUrlCentered(context, mv.getSdUrl(),
					mvToasterViewHolder.coverImage,
					com.melnolin.gPhone.R.drawable.mv_cover_default,
					com.melnolin.gPhone.R.drawable.mv_cover_default);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = getFixedViewHolder(viewType);
		if (holder != null) {
			return holder;
		}

		// Only the cell width is fixed from itemWidth; its height follows the inflated content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater layoutInflater = LayoutInflater
				.from(parent.getContext());
		View v = layoutInflater.inflate(
				R.layout.layout_relate_mv_toaster_grid_view_holder, parent,
				false);
		v.setLayoutParams(params);

		MVToasterViewHolder mvToasterViewHolder = new MVToasterViewHolder(v);
		mvToasterViewHolder.containerLayout.setOnClickListener(clickListener);
		mvToasterViewHolder.iconImage.setOnClickListener(clickListener);
		return mvToasterViewHolder;
	}
}

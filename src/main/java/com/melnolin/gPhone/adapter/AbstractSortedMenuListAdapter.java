/*
 * Binds UserPlaylist rows to adapter_sorted_songmenu_list, with an icon chosen by playlist type
 * and the playlist title. Recycled views are reused, but child views are looked up again on each
 * bind. The adapter reads its own dataList rather than ArrayAdapter's internal list.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.UserPlaylist;

import java.util.List;

public class AbstractSortedMenuListAdapter extends ArrayAdapter<UserPlaylist> {

	private LayoutInflater inflater;
	/**
	 * The adapter's own copy of the list reference; getView, getCount and getItem read it instead
	 * of ArrayAdapter's storage.
	 */
	private List<UserPlaylist> dataList;
	private Context context;

	public List<UserPlaylist> getDataList() {
		return dataList;
	}

	/**
	 * Replaces the list that getView, getCount and getItem read.
	 */
	public void setDataList(List<UserPlaylist> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list, which keeps getView and getItem from being reached.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public UserPlaylist getItem(int position) {
		return dataList.get(position);
	}

	public AbstractSortedMenuListAdapter(Context context,
			List<UserPlaylist> menuList) {
		super(context, R.layout.adapter_sorted_songmenu_list, menuList);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataList = menuList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused when given, so every field set below must be set on every bind to
		// overwrite the previous row's content.
		View view = convertView;

		if (convertView == null) {
			view = inflater.inflate(R.layout.adapter_sorted_songmenu_list, null);
		}
		
		UserPlaylist playlist = dataList.get(position);
		ImageView markImg = (ImageView) view.findViewById(R.id.markImg);
		// Type 4 gets the markicon_trackinglist drawable; every other type, including unknown
		// ones, gets markicon_mysonglist.
		markImg.setImageResource((playlist.getType() == 4) ? R.drawable.markicon_trackinglist : R.drawable.markicon_mysonglist);
		
		TextView itemNameText = (TextView) view
				.findViewById(R.id.itemNameText);
		itemNameText.setText(playlist.getTitle());

		return view;
	}

}

/*
 * Builds a fixed two-row settings list: row 0 inflates the member-data layout and row 1, or any
 * other position, inflates the function-settings layout. Each call to getView inflates a fresh
 * view and attaches new click listeners, so nothing is carried between calls or between rows. In
 * the settings row, each of three features is shown as a pair of images stacked as an on/off
 * switch. The listeners swap which image of the pair is visible. That switch state lives only in
 * the view's visibility and is lost when the row is inflated again.
 */
package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolin.gPhone.R;

public class AbstractPersonalSettingsAdapter extends BaseAdapter{

	TextView acountName;
	ImageView addAndDownloadSwitchOff;
	ImageView addAndDownloadSwitchOn;
	Button clearTempBtn;
	Button deleteAllSongBtn;
	Button depositBtn;
	ImageView downloadSettingMore;
	TextView dueDateName;
	TextView identifyName;
	Button logoutBtn;
	TextView nowSetName;
	Button offlineListenBtn;
	ImageView popFunctionSwitchOff;
	ImageView popFunctionSwitchOn;
	ImageView reprotLocationSwitchOff;
	ImageView reprotLocationSwitchOn;
	ImageView socialMore;
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Gets the LayoutInflater from the given context once, and getView reuses it for every row.
	 */
	public AbstractPersonalSettingsAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list always has exactly two rows, the member-data row and the settings row, whatever
		// the context holds.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no data objects, so the position itself serves as both item and id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		// Only position 0 gets the member-data layout; getCount is 2, so in practice the default
		// branch handles position 1.
		switch (position) {
		case 0:
			// Inflating with a null parent and ignoring convertView means a new view is built on
			// every call, so listeners are never stacked on a recycled view.
			view = inflater.inflate(R.layout.adapter_member_data, null);
			//會員資料
			TextView accountName = (TextView)view.findViewById(R.id.accountName);
			TextView identifyName = (TextView)view.findViewById(R.id.identifyName);
			TextView dueDateName = (TextView)view.findViewById(R.id.dueDateName);
			Button offlineListenBtn = (Button)view.findViewById(R.id.offlineListenBtn);
			Button logoutBtn = (Button)view.findViewById(R.id.logoutBtn);
			Button depositBtn = (Button)view.findViewById(R.id.depositBtn);
			
			offlineListenBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			logoutBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			depositBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			break;
		default:
			view = inflater.inflate(R.layout.adapter_function_settings, null);
			// The switch images are final because the anonymous listeners below read them to flip
			// each other's visibility.
			final ImageView addAndDownloadSwitchOff = (ImageView)view.findViewById(R.id.addAndDownloadSwitchOff);
			final ImageView addAndDownloadSwitchOn = (ImageView)view.findViewById(R.id.addAndDownloadSwitchOn);
			final ImageView popFunctionSwitchOff = (ImageView)view.findViewById(R.id.popFunctionSwitchOff);
			final ImageView popFunctionSwitchOn = (ImageView)view.findViewById(R.id.popFunctionSwitchOn);
			final ImageView reprotLocationSwitchOff = (ImageView)view.findViewById(R.id.reprotLocationSwitchOff);
			final ImageView reprotLocationSwitchOn = (ImageView)view.findViewById(R.id.reprotLocationSwitchOn);
			ImageView socialMore = (ImageView)view.findViewById(R.id.socialMore);
			ImageView downloadSettingMore = (ImageView)view.findViewById(R.id.downloadSettingMore);
			TextView nowSetName = (TextView)view.findViewById(R.id.nowSetName);
			Button deleteAllSongBtn = (Button)view.findViewById(R.id.deleteAllSongBtn);
			Button clearTempBtn = (Button)view.findViewById(R.id.clearTempBtn);
			
			// switches start in the "off" state
			addAndDownloadSwitchOn.setVisibility(View.INVISIBLE);
			popFunctionSwitchOn.setVisibility(View.INVISIBLE);
			reprotLocationSwitchOn.setVisibility(View.INVISIBLE);
			// Each switch toggles by visibility alone. Tapping the visible off image hides it and
			// shows the on image, and tapping on reverses that, so exactly one of the pair stays
			// visible. For example, from the initial state (off visible, on invisible) one tap on
			// off gives off invisible and on visible.
			addAndDownloadSwitchOff.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addAndDownloadSwitchOff.setVisibility(View.INVISIBLE);
					addAndDownloadSwitchOn.setVisibility(View.VISIBLE);
				}
			});
			addAndDownloadSwitchOn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addAndDownloadSwitchOff.setVisibility(View.VISIBLE);
					addAndDownloadSwitchOn.setVisibility(View.INVISIBLE);
				}
			});
			// Same off/on swap as above for the second switch pair; the three pairs are
			// independent and share no state.
			popFunctionSwitchOff.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popFunctionSwitchOff.setVisibility(View.INVISIBLE);
					popFunctionSwitchOn.setVisibility(View.VISIBLE);
				}
			});
			popFunctionSwitchOn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popFunctionSwitchOff.setVisibility(View.VISIBLE);
					popFunctionSwitchOn.setVisibility(View.INVISIBLE);
				}
			});
			// Same swap for the third pair, using the image ids as spelled in the layout.
			reprotLocationSwitchOff.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					reprotLocationSwitchOff.setVisibility(View.INVISIBLE);
					reprotLocationSwitchOn.setVisibility(View.VISIBLE);
				}
			});
			reprotLocationSwitchOn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					reprotLocationSwitchOff.setVisibility(View.VISIBLE);
					reprotLocationSwitchOn.setVisibility(View.INVISIBLE);
				}
			});
			socialMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			downloadSettingMore.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			deleteAllSongBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			clearTempBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			break;
		}
		// Both branches assign view before break, so a non-null inflated view is always returned.
		return view;
	}

}

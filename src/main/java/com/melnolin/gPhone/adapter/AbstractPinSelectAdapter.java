/*
 * Shows selectable pin options, where each row has a toggle icon and a title taken from its
 * PinItem. A tap on the icon logs an analytics event and then asks the subclass, through
 * optionStatusChanged, whether the change is allowed. Only when that returns true does the item's
 * selected flag flip and the list redraw; otherwise a dialog reports that the limit is reached. A
 * tap elsewhere on the row goes to rowSelected with the item and its position.
 */
package com.melnolin.gPhone.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.model.PinItem;

import java.util.ArrayList;

public abstract class AbstractPinSelectAdapter extends AbstractMelnoLinListAdapter<PinItem> {
	
	public AbstractPinSelectAdapter(Context context, ArrayList<PinItem> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_pin_select, null);
		// A new view is inflated for every position, so the icon and listeners always reflect the
		// current PinItem and no recycled state leaks in.
		final PinItem data = dataList.get(position);

		ImageView pinSelectImg = (ImageView) view
				.findViewById(R.id.pinSelectImg);

		// The icon is chosen from the item's selected flag at bind time, so flipping the flag and
		// calling notifyDataSetChanged is what updates it on screen.
		if (data.isSelected()) {
			pinSelectImg.setImageResource(R.drawable.markicon_01_mark_press);
		} else {
			pinSelectImg.setImageResource(R.drawable.markicon_musicwall);
		}

		pinSelectImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent on every icon tap, before the subclass is asked, so
				// taps rejected at the limit are counted too.
				MelnolinTracker
						.getInstance(context)
						.sendEventToGA("UI\u64cd\u4f5c",
								"\u9ede\u64ca",
								"14.6 \u6709\u6a02\u91d8",
								1L);
				// The subclass sees the item in its pre-toggle state, because setSelected runs
				// only after it returns true.
				boolean isSuccess = optionStatusChanged(data);
				if (isSuccess) {
					data.setSelected(!data.isSelected());
					notifyDataSetChanged();
				} else {
					// 已達上限
					new AlertDialog.Builder(context).setMessage(
							R.string.LABEL_MUSIC_WALL_FULL).setPositiveButton(
							R.string.check, null).show();
				}
			}
		});

		LinearLayout row = (LinearLayout) view.findViewById(R.id.pinRowLayout);

		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rowSelected(data, position);
			}
		});

		TextView optionText = (TextView) view.findViewById(R.id.optionText);
		optionText.setText(data.getSubTitle());

		return view;
	}

	@Override
	public void setDataList(ArrayList<PinItem> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Returns true to accept the toggle of the given item, or false to reject it and show the
	 * limit dialog; it is called before the item's flag changes.
	 */
	protected abstract boolean optionStatusChanged(PinItem data);

}

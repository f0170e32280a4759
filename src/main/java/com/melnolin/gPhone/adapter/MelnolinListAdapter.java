package com.melnolin.gPhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the ListView adapters: holds the rows in dataList, and the context and inflater that
 * getView uses. A null dataList shows no rows.
 */
public abstract class MelnolinListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected ArrayList<T> dataList;
	protected LayoutInflater inflater;

	public MelnolinListAdapter(Context context, ArrayList<T> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<T> getDataList() {
		return dataList;
	}

	/**
	 * Replaces the rows; the caller notifies the list.
	 */
	public void setDataList(ArrayList<T> dataList) {
		this.dataList = dataList;
	}

	/**
	 * Empties the rows and refreshes the list.
	 */
	public void clear() {
		if (dataList != null) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}
}

package com.melnolin.gPhone.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * A list adapter whose rows hand the tapped item and its position to the screen that builds it.
 */
public abstract class AbstractMelnoLinListAdapter<T> extends MelnolinListAdapter<T> {

	public AbstractMelnoLinListAdapter(Context context, ArrayList<T> dataList) {
		super(context, dataList);
	}

	protected abstract void rowSelected(T data, int position);
}

package com.melnolin.gPhone.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.ListFragment;

/**
 * A ListFragment with a fixed footer under the list: the subclass builds the footer in
 * onCreateFooterView, and the list takes the rest of the height.
 */
public abstract class ListWithFooterFragment extends ListFragment {

	public abstract View onCreateFooterView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		View list = super.onCreateView(inflater, root, savedInstanceState);
		root.addView(list, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		View footer = onCreateFooterView(inflater, root, savedInstanceState);
		if (footer != null) {
			root.addView(footer);
		}
		return root;
	}
}

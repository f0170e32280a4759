package com.melnolin.gPhone.view;

import android.os.Bundle;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

/**
 * Shows the collected albums of the delete screen through the adapter the activity builds for
 * them; each row selects itself with its own check box.
 */
public class DelAlbumCollectSelectFragment extends ListFragment {
	private ListAdapter adapter;

	public DelAlbumCollectSelectFragment() {
	}

	public DelAlbumCollectSelectFragment(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(adapter);
	}
}

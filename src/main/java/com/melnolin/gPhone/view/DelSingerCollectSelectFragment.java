package com.melnolin.gPhone.view;

import android.widget.ListAdapter;

/**
 * Shows the collected singers of the delete screen through the adapter the activity builds for
 * them; each row selects itself with its own check box.
 */
public class DelSingerCollectSelectFragment extends DelAlbumCollectSelectFragment {

	public DelSingerCollectSelectFragment() {
	}

	public DelSingerCollectSelectFragment(ListAdapter adapter) {
		super(adapter);
	}
}

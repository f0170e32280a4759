package com.melnolin.gPhone.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.melnolin.gPhone.R;
import com.melnolin.model.Song;

import java.util.ArrayList;

/**
 * Shows the songs of a select screen through the adapter the activity builds for them. Tapping a
 * row ticks or clears its check box, as the box itself does.
 */
public class SelectSongListFragment extends ListFragment {
	private ListAdapter adapter;

	public SelectSongListFragment() {
	}

	public SelectSongListFragment(ListAdapter adapter, ArrayList<Song> songList) {
		this.adapter = adapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CheckBox selectBox = (CheckBox) v.findViewById(R.id.selectBox);
		if (selectBox != null && selectBox.getVisibility() == View.VISIBLE) {
			selectBox.toggle();
		}
	}
}

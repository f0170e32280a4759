/*
 * List fragment that shows a filtered, sorted playlist cursor from PlaylistContract in an adapter
 * supplied by AddSongMenuListActivity. onActivityCreated attaches the adapter, hides the list and
 * starts the loader; onLoadFinished swaps the cursor into the adapter and reveals the list, and
 * onLoaderReset swaps in null so the adapter lets go of the old cursor. Tapping a row checks its
 * radio button.
 */
package com.melnolin.gPhone.view;

import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.AddSongMenuListActivity;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.util.Log;

public class AddSongPlaylistFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	private static final String TAG = AddSongPlaylistFragment.class.getName(); 
	private final int PLAYLIST_LOADER_ID = 1;
	private AddSongMenuListActivity.PlaylistCursorAdapter adapter;
	public AddSongPlaylistFragment(){}
	public AddSongPlaylistFragment(AddSongMenuListActivity.PlaylistCursorAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final Bundle args = getArguments();
		// The adapter is attached before loading so that swapCursor in onLoadFinished fills the
		// visible list.
		setListAdapter(adapter);
		// Shows the progress indicator until the first cursor arrives.
		setListShown(false);
		getLoaderManager().initLoader(PLAYLIST_LOADER_ID, args, this);
	}
	
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((RadioButton)v.findViewById(R.id.selectRadio)).setChecked(true);
		Log.w(TAG, "onListItemClick "+position);
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		switch (id) {
		case PLAYLIST_LOADER_ID:
			// all playlists except type 4
			return new CursorLoader(getActivity(), PlaylistContract.CONTENT_URI,
					null, "type!=4", null,
					"sort_index ASC");
		default:
			// Only PLAYLIST_LOADER_ID is known to this fragment; any other id throws.
			throw new UnsupportedOperationException("Loader ID: " + id	+ " not supported.");
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case PLAYLIST_LOADER_ID:
			Log.e(TAG,"adapter is null:"+(adapter==null));
			adapter.swapCursor(data);
			// setListShown animates only while the fragment is resumed; otherwise the list appears
			// without animation.
			if (isResumed()) {
				this.setListShown(true);
			} else {
				this.setListShownNoAnimation(true);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case PLAYLIST_LOADER_ID:
			adapter.swapCursor(null);
			break;
		default:
			break;
		}
	}
}

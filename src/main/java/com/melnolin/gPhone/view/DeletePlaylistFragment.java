/*
 * Lists playlists whose deleted column is not 1, ordered by sort_index, and lets a tap toggle the
 * checkbox in that row. The cursor adapter comes from DeleteSongMenuListActivity through the
 * one-argument constructor, and the loader callbacks swap cursors into that same adapter.
 */
package com.melnolin.gPhone.view;

import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.DeleteSongMenuListActivity;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.util.Log;

public class DeletePlaylistFragment extends ListFragment implements
		LoaderCallbacks<Cursor>{
	private final int PLAYLIST_LOADER_ID = 1;
	private static final String TAG = DeletePlaylistFragment.class.getName();
	private DeleteSongMenuListActivity.PlaylistCursorAdapter adapter;
	
	public DeletePlaylistFragment(){
		//default cstor for inflater
	}
	/**
	 * This is the only constructor that sets the adapter; after the no-argument constructor it
	 * stays null, and onLoadFinished and onLoaderReset need a non-null adapter.
	 */
	public DeletePlaylistFragment(DeleteSongMenuListActivity.PlaylistCursorAdapter adp){
 	   super();
 	   adapter = adp;
     }
	 @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        Bundle args = getArguments();
        
        setListAdapter(adapter);
        setListShown(false);
        
        // The fragment arguments are passed on, but onCreateLoader does not read them.
        getLoaderManager().initLoader(PLAYLIST_LOADER_ID, args, this);    
    }
	 
	 @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((CheckBox)v.findViewById(R.id.selectBox)).toggle();
		Log.w(TAG, "onListItemClick "+position);

	}
	 
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case PLAYLIST_LOADER_ID:
			// Rows flagged deleted=1 are excluded, and the rest are ordered by ascending
			// sort_index.
			return new CursorLoader(
					getActivity(),
					PlaylistContract.CONTENT_URI,
					null,
					"deleted!=1",
					null,
					"sort_index ASC");
		default:
			throw new UnsupportedOperationException("Loader ID: " + id
					+ " not supported.");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case PLAYLIST_LOADER_ID:
			adapter.swapCursor(cursor);
			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case PLAYLIST_LOADER_ID:
			adapter.swapCursor(null);
			break;
		}
	}


	
}

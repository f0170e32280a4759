/*
 * List fragment that shows collected albums from a content provider query whose URI, selection,
 * selection args and sort order come from the arguments. onActivityCreated sets the empty text,
 * attaches a CollectAlbumAdapter with no cursor, hides the list, then runs a background task that
 * requests a sync and afterwards starts the cursor loader. onLoadFinished swaps in the cursor,
 * shows the list and passes the adapter's albums to the optional listener; a tap opens
 * AlbumActivity for that row's album.
 */
package com.melnolin.gPhone.view;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.AlbumActivity;
import com.melnolin.gPhone.adapter.CollectAlbumAdapter;
import com.melnolin.gPhone.model.Album;
import app.sync.SyncHelper;
import com.melnolin.gPhone.widget.CheckUi;

import java.util.ArrayList;

public class CursorAlbumListFragment extends ImageFetcherListFragment
		implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * CONTENT_URI must hold a Parcelable Uri and SELECTION_ARGS a String array.
	 */
	public static final String CONTENT_URI = "CONTENT_URI";
	public static final String SELECTION = "SELECTION";
	public static final String SELECTION_ARGS = "SELECTION_ARGS";
	public static final String EMPTY_TEXT = "EMPTY_TEXT";
	public static final String SORT_ORDER = "SORT_ORDER";

	private CollectAlbumAdapter adapter;

	private static final int LOADER_ID = 2;
	/**
	 * Query parts read from the arguments in onActivityCreated and used by onCreateLoader, so the
	 * loader must not start before they are set.
	 */
	private Uri uri;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;

	public CursorAlbumListFragment() {

	}

	OnLoadFinishedListener mCallback=null;
	public void setOnLoadFinishedListener(OnLoadFinishedListener li)
	{
		this.mCallback=li;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getArguments is used without a null check, so this fragment needs an arguments bundle.
		if (getArguments().containsKey(EMPTY_TEXT)) {
			this.setEmptyText(getArguments().getString(EMPTY_TEXT));
		} else {
			this.setEmptyText(getString(R.string.LABEL_NoSongList));
		}
		// Starts with a null cursor; rows appear once onLoadFinished swaps one in.
		this.adapter = new CollectAlbumAdapter(getActivity(), null,getImageFetcher());
		setListAdapter(this.adapter);
		setListShown(false);

		uri = getArguments().getParcelable(CONTENT_URI);
		selection = getArguments().getString(SELECTION);
		selectionArgs = getArguments().getStringArray(SELECTION_ARGS);
		sortOrder = getArguments().getString(SORT_ORDER);
		
		mAsyncTask task = new mAsyncTask();
		// The three null values are ignored by doInBackground.
		Integer param[] = {null, null, null};
		task.execute(param);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Taps are ignored whenever CheckUi.isRedayOnClick returns false.
		if (CheckUi.isRedayOnClick(getActivity())) {
			// The cast expects the adapter to return a Cursor for the tapped row, which
			// Album.fromCursor reads.
			Album album = Album.fromCursor((Cursor) l.getAdapter().getItem(position));
			AlbumActivity.switchUI(getActivity(), album.getAlbumId());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		switch (id) {
		case LOADER_ID:
			return new CursorLoader(getActivity(), uri, null, selection,
					selectionArgs, sortOrder);
		default:
			throw new UnsupportedOperationException("Loader ID: " + id
					+ " not supported.");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_ID:
			this.adapter.swapCursor(data);
			if (isResumed()) {
				this.setListShown(true);
			} else {
				this.setListShownNoAnimation(true);
			}
			// The listener receives the adapter's album list after the new cursor is swapped in.
			if(mCallback!=null){
				mCallback.onLoadFinished(adapter.getDataList());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_ID:
			// Swapping in null makes the adapter release the old cursor.
			this.adapter.swapCursor(null);
			break;
		default:
			break;
		}
	}

	private void executeLoader() {
		// The task may finish after the fragment has left its activity; in that case the loader is
		// not started.
		if (getActivity() != null) {
			getLoaderManager().initLoader(LOADER_ID, null, this);
		}
	}

	// requests a sync in the background, then starts the cursor loader
	class mAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Runs on a background thread; onPostExecute then runs executeLoader on the main
			// thread.
			SyncHelper.requestSync(3);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			executeLoader();
		}
	}
	public interface OnLoadFinishedListener
	{
		public void onLoadFinished(ArrayList<Album> list);
	}
}

/*
 * List fragment that shows collected singers from a content provider query whose URI, selection,
 * selection args and sort order come from the arguments. onActivityCreated sets the empty text,
 * attaches a CollectSingerAdapter with no cursor, hides the list, then runs a background task that
 * requests a sync and afterwards starts the cursor loader. onLoadFinished swaps in the cursor,
 * shows the list and passes the adapter's singers to the optional listener; a tap opens
 * SingerInfoActivity for that row's singer.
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
import com.melnolin.gPhone.activity.SingerInfoActivity;
import com.melnolin.gPhone.adapter.CollectSingerAdapter;
import com.melnolin.gPhone.model.Singer;
import app.sync.SyncHelper;
import com.melnolin.gPhone.widget.CheckUi;

import java.util.ArrayList;

public class CursorSingerListFragment extends ImageFetcherListFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * CONTENT_URI must hold a Parcelable Uri and SELECTION_ARGS a String array.
	 */
	public static final String CONTENT_URI = "CONTENT_URI";
	public static final String SELECTION = "SELECTION";
	public static final String SELECTION_ARGS = "SELECTION_ARGS";
	public static final String EMPTY_TEXT = "EMPTY_TEXT";
	public static final String SORT_ORDER = "SORT_ORDER";
	private CollectSingerAdapter adapter;

	private static final int LOADER_ID = 2;
	/**
	 * Filled from the arguments in onActivityCreated and read by onCreateLoader, so the loader
	 * must start only after they are set.
	 */
	private Uri uri;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;

	public CursorSingerListFragment(){

	}

	/**
	 * Optional listener for finished loads; while null, nobody is notified.
	 */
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
		if(getArguments().containsKey(EMPTY_TEXT)){
			this.setEmptyText(getArguments().getString(EMPTY_TEXT));
		}
		else{
			this.setEmptyText(getString(R.string.LABEL_NoSongList));
		}
		// Starts with no cursor; rows appear once onLoadFinished swaps one in.
		this.adapter=new CollectSingerAdapter(getActivity(), null,getImageFetcher());
		setListAdapter(this.adapter);
		setListShown(false);

		uri=getArguments().getParcelable(CONTENT_URI);
		selection=getArguments().getString(SELECTION);
		selectionArgs=getArguments().getStringArray(SELECTION_ARGS);
		sortOrder=getArguments().getString(SORT_ORDER);
		
		mAsyncTask task = new mAsyncTask();
		// The three null values are ignored by doInBackground.
		Integer param[] = {null, null, null};
		task.execute(param);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps are ignored whenever CheckUi.isRedayOnClick returns false.
		if(CheckUi.isRedayOnClick(getActivity())){
			// The cast expects the adapter to return a Cursor for the tapped row, which
			// Singer.fromCursor reads.
			Singer singer = Singer.fromCursor((Cursor)l.getAdapter().getItem(position));
			SingerInfoActivity.switchUI(getActivity(), singer.getSingerId());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		switch (id) {
		case LOADER_ID:
			return new CursorLoader(getActivity(),uri,null, selection, selectionArgs,sortOrder);
		default:
			throw new UnsupportedOperationException("Loader ID: " + id + " not supported.");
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
			// Notified after the swap, so the list it gets matches the new cursor.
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
	private void executeLoader(){
		// The background task can finish after the fragment has left its activity; the loader then
		// is not started.
		if(getActivity()!=null){
			getLoaderManager().initLoader(LOADER_ID, null, this);
		}
	}
	// requests a sync in the background, then starts the cursor loader
	class mAsyncTask extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {
			// Runs on a background thread; the loader is started later from onPostExecute on the
			// main thread.
			SyncHelper.requestSync(4);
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
		public void onLoadFinished(ArrayList<Singer> list);
	}
}

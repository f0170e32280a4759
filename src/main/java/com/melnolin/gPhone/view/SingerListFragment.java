/*
 * Lists singers returned by a SingerListLoader and opens the page of the singer the user taps.
 * onActivityCreated builds the adapter, themed by ARG_THEME when given, and sets the empty text
 * from ARG_EMPTY_TEXT or a resource. It starts the loader only when REQUEST_PARAM, REQUEST_TAG and
 * PARSER_TAG are all in the arguments. onLoadFinished shows the list in both outcomes; on success
 * it also fills the adapter and hands the data to the optional OnLoadFinishedListener. A tap reads
 * the row's singer id and passes it to SingerInfoActivity.switchUI.
 */
package com.melnolin.gPhone.view;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.SingerInfoActivity;
import com.melnolin.gPhone.adapter.SingerListAdapter;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.gPhone.loader.SingerListLoader;
import com.melnolin.model.Song;

import java.util.ArrayList;

public class SingerListFragment extends ImageFetcherListFragment
implements LoaderManager.LoaderCallbacks<MelnolinRESTLoader.RESTResponse> {
	
	private static final int SINGER_LOADER_ID = 1;
	private String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";
	private String ARG_THEME = "ARG_THEME";
	
	private SingerListAdapter singerAdapter;

	public interface OnLoadFinishedListener {
		public void onLoadFinished(ArrayList<Song> dataList);
	}
	/**
	 * Null until set; it is called only when the response code is 200 and the data is not null.
	 */
	OnLoadFinishedListener mCallback = null;
	
	/**
	 * Getter for the loader.
	 */
	public Loader<MelnolinRESTLoader.RESTResponse> getLoader(){
		return getLoaderManager().getLoader(SINGER_LOADER_ID);
	}
	
	/**
	 * Clears the list and starts or restarts the loader with the given arguments.
	 */
	public Loader<MelnolinRESTLoader.RESTResponse> restartLoader(Bundle args){
		// Must follow onActivityCreated, which creates singerAdapter. Hiding the list shows
		// progress until onLoadFinished.
		setListShown(false);
		singerAdapter.clear();		
		// initLoader is used the first time; after that restartLoader replaces the loader so that
		// the new arguments apply.
		return getLoaderManager().getLoader(SINGER_LOADER_ID) == null ? 
				getLoaderManager().initLoader(SINGER_LOADER_ID, args, this) :
				getLoaderManager().restartLoader(SINGER_LOADER_ID, args, this);
	}
	
	/**
	 * Setter for callback listener
	 */
	public void setOnLoadFinishedListener(OnLoadFinishedListener li) {
		mCallback = li;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle extras = getArguments();
		
		if(extras != null && extras.containsKey(ARG_THEME)){
			singerAdapter = new SingerListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher(), extras.getInt(ARG_THEME));
		} else {
			singerAdapter = new SingerListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher());
		}
		
		setListAdapter(singerAdapter);
		
		if (extras != null && extras.containsKey(ARG_EMPTY_TEXT)) {
			setEmptyText(extras.getString(ARG_EMPTY_TEXT));
		} else {
			setEmptyText(getResources().getString(R.string.LABEL_ALLSONGS_NoSongList));
		}
		
		// initialize loader
		if(extras != null && 
				extras.containsKey("REQUEST_PARAM") &&
				extras.containsKey("REQUEST_TAG") &&
				extras.containsKey("PARSER_TAG")){			
			setListShown(false);
			getLoaderManager().initLoader(SINGER_LOADER_ID, extras, this);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// position indexes the adapter's data list directly, so the row and the list must stay in
		// step.
		Song song = singerAdapter.getDataList().get(position);
		String singerId = song.getSingerId();
		SingerInfoActivity.switchUI(getActivity(), singerId);
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		if(args != null && 
				args.containsKey("REQUEST_PARAM") &&
				args.containsKey("REQUEST_TAG") &&
				args.containsKey("PARSER_TAG")){
			// Only a bundle with all three request keys yields a loader; otherwise null is
			// returned.
			return new SingerListLoader(getActivity(), args);			
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader,
			RESTResponse restResponse) {
		if(restResponse.getCode() == 200 && restResponse.getData() != null){
			singerAdapter.setDataList(restResponse.getData());
			singerAdapter.notifyDataSetChanged();
			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
			
			if (mCallback != null) {
				mCallback.onLoadFinished(restResponse.getData());
			}
		}else{
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
			// The failure branch also picks the animated or plain reveal by isResumed. The adapter
			// keeps whatever rows it had.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> arg0) {
		// On reset the adapter is given null rather than an empty list.
		singerAdapter.setDataList(null);
	}
}

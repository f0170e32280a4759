/*
 * Lists song search results loaded by a SongListLoader and plays the song the user taps.
 * onActivityCreated builds a SongListAdapter, themed by ARG_THEME when that is given, and sets the
 * empty text. It starts the loader only when REQUEST_PARAM, REQUEST_TAG and PARSER_TAG are all
 * present in the arguments. restartLoader clears the rows and loads again with new arguments.
 * After a successful load, onLoadFinished fills the adapter, shows the list and passes the songs
 * to the optional OnLoadFinishedListener. A tap runs the M932Command check and, when online, plays
 * that song alone.
 */
package com.melnolin.gPhone.view;

import android.app.AlertDialog;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.adapter.SongListAdapter;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.gPhone.loader.SongListLoader;
import com.melnolin.model.Song;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.validator.CommandValidator;
import com.melnolin.gPhone.validator.ICommand;
import com.melnolin.gPhone.validator.M932Command;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class SearchSongListFragment extends ImageFetcherListFragment
implements LoaderManager.LoaderCallbacks<MelnolinRESTLoader.RESTResponse> {
	
	private static final int SONG_LOADER_ID = 1;
	/**
	 * Public so callers can build the arguments bundle. ARG_THEME holds an int passed to
	 * SongListAdapter, and ARG_EMPTY_TEXT holds the text shown when there are no rows.
	 */
	public static final String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";
	public static final String ARG_THEME = "ARG_THEME";

	private SongListAdapter songAdapter;

	public interface OnLoadFinishedListener {
		public void onLoadFinished(ArrayList<Song> dataList);
	}
	/**
	 * Package-visible and null until set; onLoadFinished calls it only on success, after the
	 * adapter has been updated.
	 */
	OnLoadFinishedListener mCallback = null;
	
	/**
	 * Getter for the loader.
	 */
	public Loader<MelnolinRESTLoader.RESTResponse> getLoader(){
		return getLoaderManager().getLoader(SONG_LOADER_ID);
	}
	
	/**
	 * Clears the list and starts or restarts the loader with the given arguments.
	 */
	public Loader<MelnolinRESTLoader.RESTResponse> restartLoader(Bundle args){
		// Needs songAdapter, so call it only after onActivityCreated. The progress view stays
		// until onLoadFinished.
		setListShown(false);
		songAdapter.clear();		
		// With no existing loader, initLoader creates one; otherwise restartLoader drops the
		// current one so the new arguments are used.
		return getLoaderManager().getLoader(SONG_LOADER_ID) == null ? 
				getLoaderManager().initLoader(SONG_LOADER_ID, args, this) :
				getLoaderManager().restartLoader(SONG_LOADER_ID, args, this);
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
			songAdapter = new SongListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher(), extras.getInt(ARG_THEME));
		} else {
			songAdapter = new SongListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher());
		}
		
		
		setListAdapter(songAdapter);
		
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
			// The progress view is shown only when a load actually starts here.
			setListShown(false);
			getLoaderManager().initLoader(SONG_LOADER_ID, extras, this);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Song song = (Song)l.getAdapter().getItem(position);
		CommandValidator validator = new CommandValidator();
		ICommand mcommand = new M932Command(getActivity(), song);
		validator.addCommand(mcommand);
		// Playback is tried only when validate returns null. Offline mode or no network shows the
		// alert, and the song is not played.
		if (validator.validate(getActivity()) == null) {
			if ( MelnolinAccountManager.getInstance().isOffline() || !Utils.networkIsConnected(getActivity()) ) {
				// 無法在離線模式下播放在雲端上的音樂檔!
				MelnolinAlert alert = new MelnolinAlert();
				AlertDialog dialog = alert.create(getActivity(), 9109);
				dialog.show();
			} else {
				ArrayList<Song> tempSongList = new ArrayList<Song>();
				tempSongList.add(song);
				// The tapped song becomes a one-item play list started at index 0.
				MediaPlayerHelper.playNewList(getActivity(), tempSongList, 0);
			}
		}
		
	}

	@Override
	public Loader<MelnolinRESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		if(args != null && 
				args.containsKey("REQUEST_PARAM") &&
				args.containsKey("REQUEST_TAG") &&
				args.containsKey("PARSER_TAG")){
			// A bundle without all three request keys gets no loader; null is returned.
			return new SongListLoader(getActivity(), args);			
		}
		return null;
	}

	// LoaderManager.LoaderCallbacks<MelnolinRESTLoader.RESTResponse>
	@Override
	public void onLoadFinished(Loader<RESTResponse> loader,
			RESTResponse restResponse) {
		// Success requires code 200 and non-null data; anything else shows the list and the toast.
		if(restResponse.getCode() == 200 && restResponse.getData() != null){
			songAdapter.setDataList(restResponse.getData());
			songAdapter.notifyDataSetChanged();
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
			// The adapter is left unchanged here. Since restartLoader clears it first, a failed
			// reload shows the empty text.
			setListShown(true);
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> arg0) {
		songAdapter.clear();
	}

}

/*
 * Lists lyric search results fetched by a SongListLoader and plays the song the user taps.
 * onActivityCreated builds the adapter, using the ARG_THEME int when present. It sets the empty
 * text from ARG_EMPTY_TEXT or a string resource, and it starts the loader only when REQUEST_PARAM,
 * REQUEST_TAG and PARSER_TAG are all in the arguments. restartLoader runs the load again with new
 * arguments, and onLoadFinished fills the adapter and shows the list. A tap passes the song
 * through a CommandValidator, then checks the offline and network state before playback starts.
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
import com.melnolin.gPhone.adapter.SearchLyricListAdapter;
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

public class SearchLyricListFragment extends ImageFetcherListFragment
implements LoaderManager.LoaderCallbacks<MelnolinRESTLoader.RESTResponse> {
	
	/**
	 * Loader ids belong to each fragment's own LoaderManager, so other fragments that also use 1
	 * do not share this loader.
	 */
	private static final int LYRIC_LOADER_ID = 1;
	private String ARG_EMPTY_TEXT = "ARG_EMPTY_TEXT";
	private String ARG_THEME = "ARG_THEME";
	private SearchLyricListAdapter lyricAdapter;

	public Loader<MelnolinRESTLoader.RESTResponse> getLoader(){
		return getLoaderManager().getLoader(LYRIC_LOADER_ID);
	}
	
	public Loader<MelnolinRESTLoader.RESTResponse> restartLoader(Bundle args){
		// Must follow onActivityCreated, which creates lyricAdapter. The list stays hidden behind
		// the progress view until onLoadFinished runs.
		setListShown(false);
		lyricAdapter.clear();		
		// initLoader creates the loader the first time; later calls use restartLoader so the new
		// arguments replace the old ones.
		return getLoaderManager().getLoader(LYRIC_LOADER_ID) == null ? 
				getLoaderManager().initLoader(LYRIC_LOADER_ID, args, this) :
				getLoaderManager().restartLoader(LYRIC_LOADER_ID, args, this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle extras = getArguments();
		if(extras != null && extras.containsKey(ARG_THEME)){
			lyricAdapter = new SearchLyricListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher(), extras.getInt(ARG_THEME));
		} else {
			lyricAdapter = new SearchLyricListAdapter(getActivity(), new ArrayList<Song>(), getImageFetcher());
		}
		
		setListAdapter(lyricAdapter);
		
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
			getLoaderManager().initLoader(LYRIC_LOADER_ID, extras, this);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Song song = (Song)l.getAdapter().getItem(position);
		CommandValidator validator = new CommandValidator();
		ICommand mcommand = new M932Command(getActivity(), song);
		validator.addCommand(mcommand);
		// Playback continues only when validate returns null for the single M932Command check.
		if (validator.validate(getActivity()) == null) {
			if ( MelnolinAccountManager.getInstance().isOffline() || !Utils.networkIsConnected(getActivity()) ) {
				// 無法在離線模式下播放在雲端上的音樂檔!
				MelnolinAlert alert = new MelnolinAlert();
				AlertDialog dialog = alert.create(getActivity(), 9109);
				dialog.show();
			} else {
				ArrayList<Song> tempSongList = new ArrayList<Song>();
				tempSongList.add(song);
				// The song is played as a one-item list starting at index 0.
				MediaPlayerHelper.playNewList(getActivity(), tempSongList, 0);
			}
		}
	}

	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		if(args != null && 
				args.containsKey("REQUEST_PARAM") &&
				args.containsKey("REQUEST_TAG") &&
				args.containsKey("PARSER_TAG")){
			// Only arguments that hold all three request keys produce a loader; for any other
			// bundle null is returned.
			return new SongListLoader(getActivity(), args);			
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader,
			RESTResponse restResponse) {
		if(restResponse.getCode() == 200 && restResponse.getData() != null){
			lyricAdapter.setDataList(restResponse.getData());
			lyricAdapter.notifyDataSetChanged();
			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}else{
			// On failure the previous rows stay in the adapter, a toast is shown and the list is
			// shown again.
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
			// Unlike the success branch, this always uses the animated form, whether or not the
			// fragment is resumed.
			setListShown(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> arg0) {
		lyricAdapter.clear();
	}
}

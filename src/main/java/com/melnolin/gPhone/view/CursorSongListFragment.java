/*
 * Shows a list of songs read from a content provider through a cursor loader, with the query URI,
 * selection, arguments and sort order all taken from the fragment's arguments bundle.
 * onActivityCreated copies those arguments into fields and then starts the loader, and
 * onCreateLoader builds its CursorLoader from the fields, so the fields must be set before
 * initLoader runs. onLoadFinished swaps the cursor into the adapter and passes the adapter's song
 * list to an optional listener, while onLoaderReset drops the cursor. A tap checks the account
 * state and then hands the song list to MediaPlayerHelper, keeping only downloaded songs when
 * offline.
 */
package com.melnolin.gPhone.view;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.adapter.SongCursorAdapter;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.validator.CommandValidator;
import com.melnolin.gPhone.validator.ICommand;
import com.melnolin.gPhone.validator.M9114Command;
import com.melnolin.gPhone.validator.M932Command;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class CursorSongListFragment extends ImageFetcherListFragment
			implements LoaderCallbacks<Cursor> {
	private static final int SONG_LOADER_ID = 1;

	public static final String EMPTY_TEXT = "EMPTY_TEXT";
	public static final String CONTENT_URI = "CONTENT_URI";
	public static final String SELECTION = "SELECTION";
	public static final String SELECTION_ARGS = "SELECTION_ARGS";
	public static final String SORT_ORDER = "SORT_ORDER";	

	private SongCursorAdapter songAdapter;
	private Uri uri;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;
	/**
	 * Optional listener, package visible, called after every completed load with the adapter's
	 * data list; while it is null nobody is notified.
	 */
	OnLoadFinishedListener mCallback = null;
	
	public interface OnLoadFinishedListener {
		public void onLoadFinished(ArrayList<Song> data);
	}

	public void setOnLoadFinishedListener(OnLoadFinishedListener li) {
		mCallback = li;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The fragment must be created with an arguments bundle, because every read in this method
        // dereferences getArguments() without a null check.
        if (getArguments().containsKey(EMPTY_TEXT)) {
            setEmptyText(getArguments().getString(EMPTY_TEXT));	
        } else {
            setEmptyText(getString(R.string.LABEL_NoSongList));
        }

        // The adapter starts with no cursor, and setListShown(false) keeps the progress view up
        // until onLoadFinished swaps a cursor in.
        songAdapter = new SongCursorAdapter(getActivity(), null, getImageFetcher());
        setListAdapter(songAdapter);
        setListShown(false);

        uri        = (Uri) getArguments().getParcelable(CONTENT_URI);
        selection  = getArguments().getString(SELECTION);
        selectionArgs = getArguments().getStringArray(SELECTION_ARGS);

        sortOrder  = getArguments().getString(SORT_ORDER);
        
        // Null loader args are enough because onCreateLoader reads the fields set just above
        // rather than a bundle.
        getLoaderManager().initLoader(SONG_LOADER_ID, null, this);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor item = (Cursor) l.getAdapter().getItem(position);
		Song  song  = Song.fromCursor(item);
		boolean isError = false;
		CommandValidator validator = new CommandValidator();

		// Being offline without a paid account marks the M9114 command as an error; playback only
		// proceeds when validate returns null.
		if (MelnolinAccountManager.getInstance().isOffline()
				&& !MelnolinAccountManager.getInstance().isPaidUser())
			isError = true;

		ICommand mcommand = new M9114Command(getActivity(), isError);
		validator.addCommand(mcommand);
		ICommand mcommand3 = new M932Command(getActivity(), song);
		validator.addCommand(mcommand3);
		if (validator.validate(getActivity()) == null) {
			// In offline mode or with no network, only songs already downloaded locally can be
			// played.
			if (MelnolinAccountManager.getInstance().isOffline() || !Utils.networkIsConnected(getActivity())) {
				//play offline
	            if (MelnolinContentManager.isLocalSongExistAndDownloaded(getActivity().getContentResolver(), song.getSongId())) {
	            	// Downloaded-only filtering: every song that is not downloaded is removed, and
	            	// offset counts the removed ones that came before the clicked row so the start
	            	// index still points at the same song. For example, with rows 0 to 4, rows 1
	            	// and 3 missing and row 4 clicked, offset becomes 2 and playback starts at
	            	// index 2 of [0, 2, 4]. count tracks the original index, so the comparison
	            	// uses positions from before any removal.
	            	ArrayList<Song> list = ((SongCursorAdapter) l.getAdapter()).getDataList();
	            	int offset = 0;
	            	Iterator<Song> iter = list.iterator();
	            	int count = 0;
	            	while(iter.hasNext()){
	            		Song ss = iter.next();
	            		if(!MelnolinContentManager.isLocalSongExistAndDownloaded(getActivity().getContentResolver(), ss.getSongId())){
	            			iter.remove();
	            			if(count < position)offset++;
	            		}
	            		count++;
	            	}
	            	MediaPlayerHelper.playNewList(getActivity(),list, position-offset) ;
	            }else
	            {
					// The clicked song itself is not downloaded, so an alert is shown instead of
					// starting playback.
					MelnolinAlert alert =new MelnolinAlert();
					AlertDialog dialog = alert.create(getActivity(),9301);

					dialog.show();
	            	
	            }
			} else {
				// Online, the full unfiltered list plays from the clicked position.
				MediaPlayerHelper.playNewList(getActivity(), ((SongCursorAdapter) l.getAdapter()).getDataList(), position);
			}				
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case SONG_LOADER_ID:
				// A null projection requests every column of the provider.
				return new CursorLoader(getActivity(),
						uri, null, selection, selectionArgs, sortOrder);
	
			default:
				throw new UnsupportedOperationException("Loader ID: " + id + " not supported.");
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    switch (loader.getId()) {
		    case SONG_LOADER_ID:
		    	songAdapter.swapCursor(cursor);
		    	// The list should now be shown.
	            if (isResumed()) {
	                setListShown(true);
	            } else {
	                setListShownNoAnimation(true);
	            }
	            if(mCallback != null){
	            	mCallback.onLoadFinished(songAdapter.getDataList());
	            }
		    break;
	    }
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		    case SONG_LOADER_ID:
		    	// The adapter releases its reference because the loader is about to invalidate the
		    	// old cursor.
		    	songAdapter.swapCursor(null);
		    break;
	    }		
	}
}

/*
 * Shows either upcoming events or past event history, fetched by REST loaders and selected through
 * ARGS_EVENT_TYPE in the fragment arguments. onActivityCreated builds a request bundle for the
 * chosen type and starts the loader. onCreateLoader reads the type again from the fragment
 * arguments to choose EventListLoader or EventHistoryListLoader. onLoadFinished fills the adapter
 * and notifies an optional listener, or shows a toast when the response fails. restartLoader lets
 * callers hide the list, clear it and reload with new request arguments.
 */
package com.melnolin.gPhone.view;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.activity.SingerInfoActivity;
import com.melnolin.gPhone.activity.SongListActivity;
import com.melnolin.gPhone.adapter.EventListAdapter;
import com.melnolin.gPhone.loader.EventHistoryListLoader;
import com.melnolin.gPhone.loader.EventListLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader;
import com.melnolin.gPhone.loader.MelnolinRESTLoader.RESTResponse;
import com.melnolin.gPhone.model.Event;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.widget.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventListFragment extends ImageFetcherListFragment implements LoaderCallbacks<RESTResponse>{
	/**
	 * These are the only accepted ARGS_EVENT_TYPE values; any other value throws
	 * IllegalArgumentException in both onActivityCreated and onCreateLoader.
	 */
	public static final int TYPE_UPCOMING = 1;
	public static final int TYPE_HISTORY = 2;	
	public static final String ARGS_EVENT_TYPE = "ARGS_EVENT_TYPE";	
	private EventListAdapter eventAdapter;
	private ProgressDialog progress;
    private static final int EVENT_LOADER_ID = 1;
    
	OnLoadFinishedListener mCallback = null;

	public interface OnLoadFinishedListener {
		public void onLoadFinished(ArrayList<Event> data);
	}
	
    public Loader<MelnolinRESTLoader.RESTResponse> getLoader(){
    	// Returns null until a loader with this id has been started.
    	return getLoaderManager().getLoader(EVENT_LOADER_ID);
    }
    /**
     * Both the list and the adapter are reset first. initLoader is used when no loader exists yet,
     * for example when the fragment had no event type at creation, and otherwise restartLoader
     * discards the previous results. args need REQUEST_TAG, REQUEST_PARAM and PARSER_TAG, or
     * onCreateLoader returns null.
     */
    public Loader<RESTResponse> restartLoader(Bundle args){
    	setListShown(false);
		eventAdapter.clear();
    	if(getLoaderManager().getLoader(EVENT_LOADER_ID) ==null){
    		return getLoaderManager().initLoader(EVENT_LOADER_ID, args, this);
    	}else{
    		return getLoaderManager().restartLoader(EVENT_LOADER_ID, args, this);
    	}
    	
    }
    
	public void setOnLoadFinishedListener(OnLoadFinishedListener li) {
		mCallback = li;
	}
    
	@Override
	public void onStop() {
		super.onStop();
		//GA
		MelnolinTracker.getInstance(getActivity()).sendScreenStopToGA();
	}
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();

        eventAdapter = new EventListAdapter(getActivity(), new ArrayList<Event>(),this.getImageFetcher());
        setListAdapter(eventAdapter);
        setEmptyText(getResources().getString(R.string.LABEL_TRACING_NoSong));
        // When there are no arguments or no event type, no loader is started here; restartLoader
        // can start one later.
        if (args != null && args.containsKey(ARGS_EVENT_TYPE)) {
			switch (args.getInt(ARGS_EVENT_TYPE)) {
			case TYPE_UPCOMING: 
				//GA
				MelnolinTracker.getInstance(getActivity()).sendScreenStartToGA("4.1 數位追星");	
				String auth_id = MelnolinAccountManager.getInstance().getAuthIdString();			
				Bundle loaderArgs = new Bundle();
				// Formats the current date as a four-digit year followed by a two-digit month.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
				String currentDate = simpleDateFormat.format(new Date());
				loaderArgs.putString("REQUEST_TAG","star_calendar");
				// "month=" is concatenated directly after the auth id string, with no separator
				// added here.
				loaderArgs.putString("REQUEST_PARAM",auth_id+"month="+currentDate);				
				loaderArgs.putString("PARSER_TAG","event");
		        setListShown(false);
		        getLoaderManager().initLoader(EVENT_LOADER_ID, loaderArgs, this);
				break;
			case TYPE_HISTORY: 
				//GA
				MelnolinTracker.getInstance(getActivity()).sendScreenStartToGA("4.2 數位追星過往歌單");	            				
				String auth_id2 = MelnolinAccountManager.getInstance().getAuthIdString();	
		        Bundle loaderArgs2 = new Bundle();
		        loaderArgs2.putString("REQUEST_TAG","history_star_list");
		        loaderArgs2.putString("REQUEST_PARAM",auth_id2);
		        loaderArgs2.putString("PARSER_TAG","history");		        
		        setListShown(false);
		        getLoaderManager().initLoader(EVENT_LOADER_ID, loaderArgs2, this);
				break;
			default: 
				throw new IllegalArgumentException("Unknown event type!");
			}
        }
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {

		Event item = (Event) l.getAdapter().getItem(position);
		String authId = MelnolinAccountManager.getInstance()
				.getAuthIdString();
		// When offline or without a network connection, a tap does nothing.
		if (MelnolinAccountManager.getInstance().isOffline()
				|| !Utils.networkIsConnected(getActivity())){
			return;
		}else{
			// Items with a non-empty event id open the song list for that history id; items
			// without one open the singer's info page by singer id.
			if(!(TextUtils.isEmpty(item.getEventId())) ){
				Bundle b = new Bundle();			
				Resources res = getActivity().getResources();								
				b.putString("REQUEST_TAG", "history_star_info");
				b.putString("REQUEST_PARAM",
						authId +"&history_id="+ item.getEventId());
				b.putString("PARSER_TAG", "song");
				b.putString(res
						.getString(R.string.TITLE_KEY), item.getSinger());
				b.putString(
						MelnolinTracker.Screen_key,"4.2.1 "+ item.getEventId() + " "
								+ item.getSinger());
				BaseService.switchUI(getActivity(), SongListActivity.class, b);
					
			}else{
				SingerInfoActivity
						.switchUI(getActivity(),
								item.getSingerId());		
			}
	
			}

		
    }
	 @Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
    	MelnolinRESTLoader loader = null;
    	// Null args, or args missing any of the three request keys, produce a null loader.
    	if(args == null){return loader;}
    	if (args.containsKey("REQUEST_PARAM")
				&& args.containsKey("REQUEST_TAG")
				&& args.containsKey("PARSER_TAG")) {
		    // The loader class depends on the fragment's own arguments, not the loader args, so
		    // getArguments() must be non-null here.
		    switch(getArguments().getInt(ARGS_EVENT_TYPE)){
		    case TYPE_UPCOMING: loader = new EventListLoader(getActivity(), args); break;
		    case TYPE_HISTORY: loader = new EventHistoryListLoader(getActivity(), args); break;
			default: 
				throw new IllegalArgumentException("Unknown event type!");
		    }
    	}
		return loader;
	}
	@Override
	public void onLoadFinished(Loader<RESTResponse> loader,
			RESTResponse response) {
		// Only a 200 code with non-null data updates the list. On any other response a toast is
		// shown, and the list stays hidden behind the progress view set earlier.
		if (response.getCode() == 200 && response.getData()!=null) {
			eventAdapter.setDataList(response.getData());
			eventAdapter.notifyDataSetChanged();
			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}

			if (mCallback != null) {
				mCallback.onLoadFinished(response.getData());
			}
		} else {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.m9_1_6),
					Toast.LENGTH_SHORT).show();
		}
	
	}
	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {
		// Drops the adapter's items on reset.
		eventAdapter.clear();
	}
	   protected void showProgressDialog(){
		    // The dialog is created lazily and reused until dismissDialog clears it.
		    if(progress == null){
		    	progress = GPhoneUtil.showLoading(getActivity());
		    }
		    if(!progress.isShowing()){
		       progress.show();	
		    }
	    }
	 
	protected void dismissProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			// The reference is cleared, so the next showProgressDialog creates a new dialog.
			progress = null;
		}
	}
    	
    
}

/*
 * Station list screen. Once the base class inflates the layout, initView either shows an offline
 * alert or fetches channel groups through MusicStationApi using the account auth id. A successful,
 * non-empty result fills an expandable list with every group expanded. A copy of the groups is
 * kept in channelList, so a child click can find the tapped Channel and start playback of that
 * station. Start and stop are reported to EasyTracker.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.MusicStationAdapter;
import com.melnolin.gPhone.api.MusicStationApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.model.Channel;
import com.melnolin.gPhone.model.ChannelKind;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class MusicStationActivity extends MenuFragmentActivity{

	private static final String TAG = MusicStationActivity.class.getName();

	ArrayList<ChannelKind> channelList;
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);				
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);				
	}

	private ExpandableListView musicStatsionListVw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // setContentView runs the overridden initView and initHandler through the base class, so
	    // the station fetch starts here.
	    setContentView(R.layout.activity_music_station);
	}
	
	@Override
	protected void initView(){
	    super.initView();
	    musicStatsionListVw = (ExpandableListView) findViewById(R.id.musicStatsionListVw);
	    
        String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
        // When the account is offline or there is no network, the spinner is hidden and the alert
        // built with code 9109 is shown instead of calling the API.
        if(MelnolinAccountManager.getInstance().isOffline()||Utils.networkIsConnected(this) == false){
            loadingCircle.setVisibility(View.GONE);    		                                                                    
            AlertDialog dialog = new MelnolinAlert().create(MusicStationActivity.this, 9109);
            dialog.show();
        }else{
            MusicStationApi task = new MusicStationApi(this);
            task.setApiCallback(new MusicStationApi.Callback() {

			@Override
				public void onCompleted(MusicStationApi.Result result, MelnolinRESTTask.Response response) {	                
					// Results that arrive after the activity has started finishing are dropped.
					if(MusicStationActivity.this.isFinishing()) return;
					// An API error shows a toast and closes the screen. A null or empty list
					// leaves the spinner showing and the list unchanged.
					if (response.getError() != null) {
						Toast.makeText(MusicStationActivity.this, "電台資訊有錯誤產生",Toast.LENGTH_SHORT).show();
						MusicStationActivity.this.finish();
					}else{
						if (result.resultList != null && result.resultList.size() > 0) {
							MusicStationAdapter adapter = new MusicStationAdapter(MusicStationActivity.this, getImageFetcher(), result.resultList) {};
							// channelList mirrors the adapter data, so the child click listener
							// can index it by group and child position.
							channelList = new ArrayList<ChannelKind>();
							channelList.addAll(result.resultList);
							musicStatsionListVw.setAdapter(adapter);
							musicStatsionListVw.setOnChildClickListener(mChildClickListener);
							musicStatsionListVw.setOnGroupClickListener(mGroupClickListener);                    
							loadingCircle.setVisibility(View.GONE);  
						    // Read before any group is expanded, getCount equals the number of
						    // groups, so the loop expands every group.
						    int groupCount = musicStatsionListVw.getCount();
				            for (int i = 0; i < groupCount; i++) {
				                musicStatsionListVw.expandGroup(i);
				            }   			                
							musicStatsionListVw.setVisibility(View.VISIBLE);
						}
					}	
				}

			});
			task.execute(prefix);			
	    	}
	}

	@Override
	protected void initHandler() {
	    super.initHandler();

	}

	protected ExpandableListView.OnChildClickListener mChildClickListener= new ExpandableListView.OnChildClickListener(){
	
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Looks up the channel by group and then child position; returning false leaves
				// the default child-click handling in place.
				Channel channel = channelList.get(groupPosition).getChannelList().get(childPosition);
				startIntent(MusicStationActivity.this, channel);
			 	return false;
			}	    		
	};
	
	// The first group cannot be collapsed
	protected ExpandableListView.OnGroupClickListener  mGroupClickListener = new ExpandableListView.OnGroupClickListener() {

	        @Override
	        public boolean onGroupClick(ExpandableListView parent, View v,
	                int groupPosition, long id) {
	            // Returning true consumes clicks on group 0, so it keeps the expanded state set in
	            // the callback; the other groups toggle normally.
	            if(groupPosition == 0){
	                return true;
	            }
	            return false;
	        }
	        
	};
	

	
	private void startIntent(Context context,Channel channel) {
		// Sends an analytics event labelled with the channel id, then starts the station through
		// MediaPlayerHelper with the channel's id and title.
		MelnolinTracker.getInstance(context).sendEventToGA("UI操作", "點擊", "3.4 " + channel.getChannelId(), 1L);		
		MediaPlayerHelper.playOnStation(context, channel.getChannelId(),channel.getChannelTitle());
	}

}

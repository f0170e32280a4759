/*
 * Lists pin items from ListenFirstService and lets the user pin or unpin each one or open its
 * playlist. initView fills the list through an anonymous AbstractPinSelectAdapter whose callbacks
 * either update the service or start SongListActivity or AlbumListActivity with request settings
 * in a Bundle. When the launching Intent carries one of the two auto-switch actions plus extras,
 * initView forwards those extras straight to the matching list screen. onStart and onStop report
 * the screen to EasyTracker.
 */
package com.melnolin.gPhone.activity;

import com.melnolin.gPhone.utility.ActionGate;
import android.os.Bundle;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.AbstractPinSelectAdapter;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.local.ListenFirstService;
import com.melnolin.gPhone.util.GPhoneUtil;

import java.util.ArrayList;

public class ListenFirstActivity extends MenuFragmentActivity {
	/**
	 * Intent actions that make initView jump straight to the song or album list using the Intent's
	 * own extras.
	 */
	public static final String AUTO_SWITCH_SONG = "AUTO_SWITCH_SONG";
	public static final String AUTO_SWITCH_ALBUM = "AUTO_SWITCH_ALBUM";
	/**
	 * Set in initView and used by the adapter callbacks, so those callbacks depend on initView
	 * having run.
	 */
	private ListenFirstService service;
	ArrayList<PinItem> pinItemList;
	private ListView pinSelectListVw;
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen_first);
	}
	
	@Override
	protected void initView() {
		super.initView();
		service = new ListenFirstService(this);
		pinItemList = service.getList();
		pinSelectListVw  = (ListView)findViewById(R.id.pinSelectListVw);
		AbstractPinSelectAdapter categoryAdapter = new AbstractPinSelectAdapter(this, pinItemList) {
			@Override
			protected boolean optionStatusChanged(PinItem pinItem) {
				// Unselected items are added and selected ones deleted; true comes back only when
				// the service reports success, and only a successful add sends the analytics
				// event.
				if (!pinItem.isSelected()) {
					if (service.addPinItem(pinItem)) {
						sendEventToGA("14.6 有樂釘");
						GPhoneUtil.addPinSuccessToast(ListenFirstActivity.this);
						return true;
					}
				} else {
					if (service.deletePinItem(pinItem)) {
						GPhoneUtil.deletePinSuccessToast(ListenFirstActivity.this);
						return true;
					}
				}
				return false;
			}

			@Override
			protected void rowSelected(PinItem pinItem, int index) {
				// Ignores taps that ActionGate judges too rapid, so a double tap opens only one
				// screen.
				if (!ActionGate.isRapidClick()) {
					// Id "99" opens a song list of type playlist_pre; any other id opens an album
					// list with kind set to that id.
					if ("99".equals(pinItem.getId())) {
						Bundle dataBundle = new Bundle();
						dataBundle.putString("REQUEST_TAG", "online_playlist");
						dataBundle.putString("REQUEST_PARAM", "type=playlist_pre");
						dataBundle.putString("PARSER_TAG", "song");
						dataBundle.putString(getString(R.string.TITLE_KEY),pinItem.getSubTitle());
						dataBundle.putString(getString(R.string.ID_KEY),pinItem.getId());
						dataBundle.putInt(getString(R.string.TYPE_KEY), 1);
						// The analytics screen name uses the 1-based row position built by
						// getGAScreenWording.
						dataBundle.putString(MelnolinTracker.Screen_key,getGAScreenWording(index,
								pinItem.getSubTitle()));
						BaseService.switchUI(ListenFirstActivity.this,SongListActivity.class, dataBundle);
					} else {
						Bundle dataBundle = new Bundle();
						dataBundle.putString("REQUEST_TAG", "online_playlist");
						dataBundle.putString("REQUEST_PARAM", "type=playlist_album&kind="+pinItem.getId());
						dataBundle.putString("PARSER_TAG", "album");
						dataBundle.putString(getString(R.string.TITLE_KEY),pinItem.getSubTitle());
						dataBundle.putString(getString(R.string.ID_KEY),pinItem.getId());
						dataBundle.putInt(getString(R.string.TYPE_KEY), 1);
						dataBundle.putString(MelnolinTracker.Screen_key,getGAScreenWording(
								index, pinItem.getSubTitle()));
						BaseService.switchUI(ListenFirstActivity.this,AlbumListActivity.class, dataBundle);
					}
				}
			}
		};
		pinSelectListVw.setAdapter(categoryAdapter);
		
		// Switch straight to the song or album list when launched with an auto-switch action
		String action = getIntent().getAction();
        Bundle extra = getIntent().getExtras();
        // Both action and extras must be present; the extras go on unchanged as the target
        // screen's data bundle.
        if ((action != null) && (extra != null) && (action.equals(AUTO_SWITCH_SONG))) {
        	BaseService.switchUI(this,SongListActivity.class, extra);
        } else if ((action != null) && (extra != null) && (action.equals(AUTO_SWITCH_ALBUM))) {
        	BaseService.switchUI(this,AlbumListActivity.class, extra);
        }
	}
	
	@Override
	protected void initHandler() {
		super.initHandler();
	}
	
	private String getGAScreenWording(int EventKey,String subTitle) {
		// Index 0 with subtitle "Hits" gives "3.1.1 Hits".
		String temp = String.format("3.1.%s %s", EventKey + 1,subTitle);
		return temp;
	}
	
	private void sendEventToGA(String wording){
		// Sends a click event with fixed category and action strings, the given wording and the
		// value 1L.
		MelnolinTracker.getInstance(this).sendEventToGA("UI操作", 
				"點擊", wording, 1L);
	}
}

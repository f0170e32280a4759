/*
 * Shows the hot-list pin items from HotListService in a list where each row can be pinned or
 * unpinned, and where tapping a row opens SongListActivity with a ranking-playlist request. The
 * anonymous adapter closes over the service field, so initView sets service before the adapter can
 * use it. When the screen is launched with the AUTO_SWITCH action and extras, it passes those
 * extras straight on to SongListActivity once the list is set up. Screen start and stop go to
 * EasyTracker, while pin clicks and screen names go through MelnolinTracker.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.AbstractPinSelectAdapter;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.local.HotListService;
import com.melnolin.gPhone.util.GPhoneUtil;

import java.util.ArrayList;

public class HotListActivity extends MenuFragmentActivity{

	/**
	 * Intent action that makes initView pass the incoming extras on to SongListActivity.
	 */
	public static final String AUTO_SWITCH = "AUTO_SWITCH";

	private HotListService service;

	ArrayList<PinItem> pinItemList;

	private ListView pinSelectListVw;

	/**
	 * Pairs with onStop so the analytics tracker sees both the start and the stop of this screen.
	 */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_list);
	}

	@Override
	protected void initView() {
		super.initView();
		service = HotListService.getInstance(this);
		// This list is handed to the adapter, and each item's pinned state is read through
		// isSelected.
		pinItemList = service.getList();

		pinSelectListVw = (ListView) findViewById(R.id.pinSelectListVw);

		AbstractPinSelectAdapter categoryAdapter = new AbstractPinSelectAdapter(
				HotListActivity.this, pinItemList) {

			@Override
			protected boolean optionStatusChanged(PinItem item) {
				// If isSelected is true the item is already pinned and the tap unpins it; if
				// false, the tap pins it. The analytics event and the toast fire only when the
				// service reports success, and that success is the return value.
				boolean deactive = item.isSelected();
				boolean result = false;

				if (deactive == false) {
					if (service.addPinItem(item)) {
						sendEventToGA("14.6 有樂釘");	
						result = true;
						GPhoneUtil.addPinSuccessToast(HotListActivity.this);
					}
				} else {
					if (service.deletePinItem(item)) {
						GPhoneUtil.deletePinSuccessToast(HotListActivity.this);
						result = true;
					}
				}

				return result;
			}

			@Override
			protected void rowSelected(PinItem item, int rowIndex) {

				Bundle bundle = new Bundle();
				bundle.putString("REQUEST_TAG",
						"online_playlist");
				// Example: an item with id 5 yields the parameter type=playlist_rank&kind=5.
				bundle.putString("REQUEST_PARAM", "type="
						+ "playlist_rank" + "&kind="
						+ item.getId());
				bundle.putString("PARSER_TAG", "song");
				bundle.putString(getString(R.string.TITLE_KEY),
						item.getSubTitle());
				bundle.putString(getString(R.string.ID_KEY), item.getId());
				bundle.putInt(getString(R.string.TYPE_KEY),
						2);
				bundle.putString(
						MelnolinTracker.Screen_key,
						getGAScreenWording(rowIndex, item.getSubTitle()));
				// The title handed to the song list is the item's subtitle followed by a fixed
				// suffix.
				bundle.putString("titleFromHotListActivity",
						item.getSubTitle() + "日榜單");

				Class clz = SongListActivity.class;
				BaseService.switchUI(HotListActivity.this, clz, bundle);
			}
		};

		pinSelectListVw.setAdapter(categoryAdapter);
		
		// This runs after the adapter is set, so the list is ready even though control moves on at
		// once. Both the action and the extras must be present.
		String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();
        if (action != null && extras != null)
        {
            if (action.equals(AUTO_SWITCH))
            {
            	BaseService.switchUI(this, SongListActivity.class, extras);
            }
        }
	}

	/**
	 * Builds the analytics screen name from the row index. Row 0 gets a fixed label, and any other
	 * row n gets "3.2.(n+1) subtitle"; for example, row 2 with subtitle X gives "3.2.3 X".
	 */
	private String getGAScreenWording(int EventKey, String subTitle) {

		String gaString = "";

		switch (EventKey) {
		case 0:
			gaString = "3.2.1 綜合音樂";
			break;

		default:
			gaString = String.format("3.2.%s %s", EventKey + 1, subTitle);
			break;
		}

		return gaString;
	}

	/**
	 * Sends a UI click event with the given label and a value of 1.
	 */
	private void sendEventToGA(String label) {
		MelnolinTracker tracker = MelnolinTracker.getInstance(this);
		tracker.sendEventToGA("UI操作", "點擊", 
				label, 1L);
	}
}

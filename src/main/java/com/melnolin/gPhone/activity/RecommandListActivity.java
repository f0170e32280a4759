/*
 * Fetches recommended playlists from the server, wraps them in PlayListPinService to get PinItem
 * rows carrying their saved pin state, and shows those rows in a list. Each row can be pinned or
 * unpinned in place, or opened, which switches to SongListActivity with a bundle describing the
 * request that screen should make. When offline or without network it shows an alert and sends no
 * request. Screen starts and stops are reported to analytics.
 */
package com.melnolin.gPhone.activity;

import com.melnolin.gPhone.utility.ActionGate;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.AbstractPinSelectAdapter;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.RecommandPlayListApi;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.model.PlayList;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.local.PlayListPinService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class RecommandListActivity extends MenuFragmentActivity{
	private ListView pinSelectListVw;
	private AbstractPinSelectAdapter adapter;
	
	//For GA
	@Override
	public void onStart(){
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommand_list);
	}

	private PlayListPinService service;
	private ArrayList<PlayList> playList;
	
	@Override
	protected void initView() {
		super.initView();

		// 初始化顯示View
		pinSelectListVw = (ListView) findViewById(R.id.pinSelectListVw);
		
		// The auth id string is put in front of the request parameters when the task runs below.
		String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
		
		//離線或網路有問題時, 顯示網路錯誤
		if(MelnolinAccountManager.getInstance().isOffline() || !Utils.networkIsConnected(RecommandListActivity.this)) {
			dismissProgressDialog();
			showNetworkErrorAlert();
			return;
		}
		
		RecommandPlayListApi task = new RecommandPlayListApi(this);
		task.setApiCallback(new RecommandPlayListApi.Callback() {
			@Override
			public void onCompleted(RecommandPlayListApi.Result result, MelnolinRESTTask.Response response) {
				//有錯誤
				if(response.getError() != null) {
					dismissProgressDialog();
				}
				
				// A null or empty playlist leaves the loading circle shown and the list hidden.
				if(result.playList != null && result.playList.size()>0){
					playList = result.playList;
					// 呼叫PlayListPinService，取得儲存好的PinList資料
					service = PlayListPinService.getInstance(RecommandListActivity.this, playList);
					
					ArrayList<PinItem> dataList = service.getList();
					adapter = new AbstractPinSelectAdapter(RecommandListActivity.this, dataList) {

						@Override
						protected boolean optionStatusChanged(PinItem pinItem) {
							// result starts true and is replaced by what the service reports for
							// the add or delete. The adapter gets back whether the change
							// succeeded. An unselected item is added, which also sends an
							// analytics event and a toast. A selected item is deleted, with only a
							// toast.
							boolean result = true;
							
							if(!pinItem.isSelected()){
								if ((result = service.addPinItem(pinItem)) == true){
									sendEventToGA("14.6 有樂釘");
									GPhoneUtil.addPinSuccessToast(RecommandListActivity.this);
								}
							}else{
								if ((result = service.deletePinItem(pinItem)) == true){
									GPhoneUtil.deletePinSuccessToast(RecommandListActivity.this);
								}
							}
							
							//result 為是否新增與刪除的正確性處理
							return result;
						}

						@Override
						protected void rowSelected(PinItem pinItem, int index) {
							// 防連點
							if (ActionGate.isRapidClick()) return;

							Bundle bundle = new Bundle();
							
							// These three entries tell SongListActivity which request to make and
							// how to parse it; for an item with id 42 the parameter becomes
							// "playlistid=42".
							bundle.putString("REQUEST_TAG", "playlist_info");
							bundle.putString("REQUEST_PARAM", "playlistid=" + pinItem.getId());
							bundle.putString("PARSER_TAG", "song");
	
							bundle.putString(getString(R.string.TITLE_KEY), pinItem.getSubTitle());
							bundle.putString(getString(R.string.ID_KEY), pinItem.getId());
							//get type key to set number.
							bundle.putInt(getString(R.string.TYPE_KEY), 3);
	
							//設定Screen #
							bundle.putString(MelnolinTracker.Screen_key, pinItem.getId() + " " + pinItem.getSubTitle());

							BaseService.switchUI(RecommandListActivity.this, SongListActivity.class, bundle);
							
						}
					};
					pinSelectListVw.setAdapter(adapter);
					
					//顯示完成後，隱藏loadingCircle
					loadingCircle.setVisibility(View.GONE);
					
					//讓listView現身吧！
					pinSelectListVw.setVisibility(View.VISIBLE);
				}
			}
		});
		task.execute(prefix + "type=playlist_recom");

	}

	@Override
	protected void initHandler() {
		super.initHandler();
	}
	
	/**
	 * 顯示網路錯誤
	 */
	private void showNetworkErrorAlert(){
		MelnolinAlert alert = new MelnolinAlert();
		AlertDialog dialog = alert.create(this, 9109);
		dialog.show();
	}
	
	//GA的事件紀錄
	private void sendEventToGA(String value){
		MelnolinTracker melnolinTrack = MelnolinTracker.getInstance(this);
		// Every event uses the same category and action, with the given value as the label and a
		// count of 1.
		melnolinTrack.sendEventToGA("UI操作", "點擊", value, 1L);
	}
}

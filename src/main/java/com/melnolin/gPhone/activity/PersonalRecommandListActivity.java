/*
 * Shows a list of recommended songs fetched from an online song-info request and lets the user
 * pass that list on to other screens. If the account is offline or the device has no network, it
 * shows an alert and sends no request. On success the returned songs are copied into songList,
 * which the plus and download buttons later hand to the add-to-menu screen and the download
 * screen. The pin button adds or removes the pin in the content store. initHandler uses buttons
 * found in initView, so initView must run first.
 */
package com.melnolin.gPhone.activity;

import com.melnolin.gPhone.utility.ActionGate;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.adapter.AbstractSongListAdapter;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SongInfoApi;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.widget.CheckUi;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;

public class PersonalRecommandListActivity extends MenuFragmentActivity {
	private Button plusBtn, downloadBtn, pinSelectBtn;
	private ListView songListVw;

	/**
	 * Stays null until a request returns a non-null song list, so a button tapped before loading
	 * finishes, or after the offline path, passes null on to the next screen.
	 */
	private ArrayList<Song> songList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_recommand_list);

	}

	@Override
	protected void initView() {
		super.initView();

		// 顯示title
		String title = getResources().getString(
				R.string.TITLE_PersonalRecommand);
		// 初始化左右按鈕
		plusBtn = (Button) findViewById(R.id.plusBtn);
		downloadBtn = (Button) findViewById(R.id.downloadBtn);
		pinSelectBtn = (Button) findViewById(R.id.pinSelectBtn);

		// 初始化title
		titleText.setText(title);
		// 取得songListVw
		songListVw = (ListView) findViewById(R.id.songListVw);
		
		// 離線模式或是沒有網路, 停止動作並且alert
		if (MelnolinAccountManager.getInstance().isOffline() || !Utils.networkIsConnected(PersonalRecommandListActivity.this)) {
			dismissProgressDialog();
			loadingCircle.setVisibility(View.GONE);
			showNetworkErrorAlert();
			return;
		}

		SongInfoApi task = new SongInfoApi(this, SongInfoApi.TAG_ONLINE);
		task.setApiCallback(new SongInfoApi.Callback() {
			@Override
			public void onCompleted(SongInfoApi.Result result,
					MelnolinRESTTask.Response response) {
				// The response can arrive after the screen has started closing, so views are only
				// touched while it is still active.
				if (!isFinishing()) {
					// 有錯誤
					if (response.getError() != null) {
						dismissProgressDialog();
						Toast.makeText(PersonalRecommandListActivity.this,
								"推薦資訊有錯誤產生", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// A null list with no error leaves the loading circle showing and the list
						// hidden.
						if (result.getSongList() != null) {
							// songList gets its own copy, so it is a separate list object from the
							// one handed to the adapter.
							songList = new ArrayList<Song>(result.getSongList());
							AbstractSongListAdapter adatper = new AbstractSongListAdapter(
									PersonalRecommandListActivity.this, getImageFetcher(),
									result.getSongList()) {
								@Override
								protected void rowSelected(Song song, int index) {
									GPhoneUtil.alert(
											PersonalRecommandListActivity.this,
											"select: " + song.getTitle());
								}
							};
							// 設置adapters
							songListVw.setAdapter(adatper);
							// 隱藏loadingCircle
							loadingCircle.setVisibility(View.GONE);
							// 顯示songListVw
							songListVw.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		// The query string selects the kind of list the request returns; results come back in the
		// callback above.
		task.execute("type=playlist_pre");
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		plusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUi.isRedayOnClick(PersonalRecommandListActivity.this)) {
					Bundle extra = new Bundle();
					String title = getResources().getString(
							R.string.TITLE_PersonalRecommand);
					extra.putString(getString(R.string.TITLE_KEY), title);
					// Whatever songList holds at tap time is sent, including null if loading has
					// not finished.
					extra.putParcelableArrayList(getString(R.string.DATA_KEY), songList);
					// get isEdit key, and true
					extra.putBoolean(getString(R.string.ISEDIT), true);
					BaseService.switchUI(PersonalRecommandListActivity.this,
							AddSongMenuListActivity.class, extra);
				}
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUi.isRedayOnDownload(PersonalRecommandListActivity.this)) {
					Intent intent = new Intent(PersonalRecommandListActivity.this, DownloadSongListActivity.class);
					intent.putExtra("ARGS_SONG_LIST", songList);
					intent.putExtra(getString(R.string.ISEDIT), true);
					intent.putExtra(getString(R.string.ISCALLAPI), true);
					startActivity(intent);
					BaseService.switchUI(PersonalRecommandListActivity.this);
				}
			}
		});
		pinSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防連點
				if (ActionGate.isRapidClick()) {
					return;
				}

				// The pin's current selected state picks the direction: a selected pin is deleted
				// by its seq and then marked unselected, otherwise it is added and marked
				// selected. The database change happens before the state flip and the toast.
				if (pin.isSelected()) {
					// 把pin從database刪除
					MelnolinContentManager.deletePin(getContentResolver(),
							pin.getSeq());
					// 修改pin狀態
					pin.setSelected(false);
					// 顯示刪除成功toast
					GPhoneUtil.deletePinSuccessToast(PersonalRecommandListActivity.this);
				} else {
					// 新增pin到database
					MelnolinContentManager.addPin(getContentResolver(), pin);
					// 修改pin狀態
					pin.setSelected(true);
					// 顯示新增別針成功toast
					GPhoneUtil.addPinSuccessToast(PersonalRecommandListActivity.this);
				}

				// Runs after either branch so the shown pin status matches the state just written.
				refreshPinStatus();
			}
		});
	}

	/**
	 * 顯示網路錯誤
	 */
	private void showNetworkErrorAlert() {
		// Code 9109 is the same alert code RecommandListActivity uses for its network error.
		MelnolinAlert alert = new MelnolinAlert();
		AlertDialog dialog = alert
				.create(PersonalRecommandListActivity.this,
						9109);
		dialog.show();
	}
}

/*
 * Runs the account and settings screen: it shows the user's identity, expiry date, bonus points
 * and nickname, and lets the user change streaming quality, download-list size, add-and-download
 * and push settings, log in or out, register, switch between offline and online, pay, and clear
 * caches. setButtonStation works out the button visibilities and toggle states from the pay type
 * and offline mode, and keeps them in fields. refreshAccountViews then copies those fields onto
 * the views. Both steps run in that order on creation and on every account-state change reported
 * through AccountHelper. Per-user preferences are strings stored under the key "<uid>-<name>",
 * read by get_AppPreferenceResult and written by set_AppPreferenceResult.
 */
package com.melnolin.gPhone.activity;

import com.melnolin.gPhone.utility.ActionGate;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.MelnolinSharedPreferences;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountHelper;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.util.GPhoneConstant;
import com.melnolin.gPhone.util.GPhoneIntroWebView;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.util.NSString;
import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.UpgradeVersion;
import com.melnolin.gPhone.widget.Utils;

/**
 * The activity registers itself as the AccountHelper listener, so account changes re-run
 * setButtonStation and refreshAccountViews. It is also the click listener of the nickname button.
 */
@SuppressLint("NewApi")
public class PersonalSettingsActivity extends MenuFragmentActivity implements AccountHelper.AccountStateChangedListener, View.OnClickListener {
	private static final String TAG = PersonalSettingsActivity.class.getName();

	private LinearLayout depositLayout;// 付費儲值
	private LinearLayout depositLayoutDividerLine;// 付費儲值
	private LinearLayout addAndDownloadLayout;// 加歌
	/**
	 * On API 14 and later initView creates the Switch of each pair, and below that the
	 * ToggleButton, so only one of each pair is non-null. refreshAccountViews picks the same
	 * branch by SDK level.
	 */
	Switch switchBtn_addAndDownload;
	ToggleButton toggleBtn_addAndDownload;
	Switch switchBtn_popFunction;
	ToggleButton toggleBtn_popFunction;
	private LinearLayout popFunctionLayout;// 推播功能

	private LinearLayout downloadNumLayout;
	private LinearLayout qualitySettingLayout;// 音(影)質設定
	private TextView qualitySettingText;// 音(影)質設定
	private LinearLayout bonusLayout;// 紅利點數

	private TextView dueDateText;// 到期日
	private TextView identifyText;// 身分
	private Button joinBtn;// 加入會員
	private Button loginBtn;// 登入
	private Button logoutBtn;// 登出
	private Button deleteAllSongBtn;// 刪除已下載歌
	private Button clearTempFileBtn;// 清除暫存空間
	private Button lineListenBtn;// 線上聽歌
	private Button offlineListenBtn;// 離線聽歌
	private Button depositBtn;// 儲值
	private TextView nowSettingText;
	private TextView accountNickName;
	private TextView bonusText;// 紅利點數
	AccountHelper ah;
	/**
	 * isChecked_AD and isChecked_Pop hold what the two toggles show, and isEnabled_AD holds
	 * whether add-and-download can be used. setButtonStation sets them from the pay type and
	 * stored preferences, and refreshAccountViews applies them.
	 */
	private boolean isChecked_AD = true;
	private boolean isEnabled_AD = true;
	private boolean isChecked_Pop = true;
	/**
	 * These are parallel arrays: dialog position i offers numSettingAry[i] songs and reports
	 * numSettingToGA[i] to analytics. For example, position 2 stores 500 and sends "7.9.3 500首".
	 */
	private Integer settingDownloadNum = 200;
	private int[] numSettingAry = { 100, 200, 500, 1000, 1500, 2000 };
	private String[] numSettingToGA = { "7.9.1 100首", "7.9.2 200首", "7.9.3 500首",
			"7.9.4 1000首", "7.9.5 1500首", "7.9.6 2000首" };
	private Handler handler = new Handler();
	/**
	 * Set to true only for pay types 1 to 6. It makes the download-number row clickable and
	 * enables the push toggle.
	 */
	private boolean canClick = false;
	// 用來設定按鈕的顯示狀態
	private int offlineView = View.GONE;
	/**
	 * Like offlineView, these hold View.GONE or View.VISIBLE values. setButtonStation computes
	 * them and refreshAccountViews applies them; all start as GONE.
	 */
	private int lineView = View.GONE;
	private int joinBtnView = View.GONE;
	private int loginBtnView = View.GONE;
	private int logoutBtnView = View.GONE;
	private int depositBtnView = View.GONE;

	private Button nicknameBtn;
	private EditText edNickName;
	private TextView nickName;
	/**
	 * Paired with onStop so analytics sees this screen's start and stop.
	 */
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
		setContentView(R.layout.activity_personal_settings);
		// ah must exist before the next two calls, because both read the active account through
		// it. setButtonStation must come first, since refreshAccountViews only applies the fields
		// it computes. refreshAccountViews also dereferences views assigned in initView, so those
		// must already be bound here.
		ah = new AccountHelper(PersonalSettingsActivity.this, this);
		setButtonStation();

		refreshAccountViews();
	}

	/**
	 * Repeats onCreate's two steps in the same order for any uid, state or extra.
	 */
	@Override
	public void onAccountStateChanged(String uid, MelnolinAccountManager.AccountState state, Bundle extra) {
		setButtonStation();
		refreshAccountViews();
	}
    /**
     * Shows the play button only while the media player service runs. INVISIBLE keeps the button's
     * layout space, unlike GONE.
     */
    private void refreshPlayBtn() {
        Button playBtn = (Button) findViewById(R.id.playBtn);
        if (MediaPlayerService.isServiceRunning(this)) {
            playBtn.setVisibility(View.VISIBLE);
        } else {
            playBtn.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Editing the nickname needs the account to be online and the network connected. Otherwise a
	 * MelnolinAlert dialog built for code 9107 is shown instead. The editor is prefilled from the
	 * current nickname text, and saving an empty entry does nothing.
	 */
	private void showNickNameDialog() {
		if (!MelnolinAccountManager.getInstance().isOffline()
				&& Utils.networkIsConnected(PersonalSettingsActivity.this)) {
			ViewGroup view = (ViewGroup) (LayoutInflater
					.from(PersonalSettingsActivity.this)
					.inflate(R.layout.dialog_udp_editview, null));
			// edNickName is a field because setNickName's callback reads it again when the server
			// replies.
			edNickName = (EditText) view.findViewById(R.id.editText1);
			AlertDialog.Builder builder = new AlertDialog.Builder(PersonalSettingsActivity.this);
			builder.setTitle(R.string.nickname_title);
			if(!TextUtils.isEmpty(nickName.getText()))
				edNickName.setText(nickName.getText());
			builder.setView(view);
			builder.setPositiveButton("儲存",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(!TextUtils.isEmpty(edNickName.getText()))
								setNickName(edNickName.getText().toString());
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			MelnolinAlert alert = new MelnolinAlert();
			AlertDialog dialog = alert.checkEditTextDialog(builder, edNickName);
			dialog.show();

		} else {
			AlertDialog dialog = new MelnolinAlert().create(PersonalSettingsActivity.this, 9107);
			dialog.show();
		}
	}

	/**
	 * Sends a set_nickname request whose parameters are the auth id string followed by
	 * "nickname=<URL-encoded value>&". Only a reply with no error whose status tag reads "0"
	 * updates the screen and the account. In that case the visible nickname and the active
	 * account's nickname1 change, and the account is stored back through setActiveAccount. Any
	 * other reply leaves everything as it was.
	 */
	private void setNickName(String nickname) {
		Log.d(TAG, "nickname: "+nickname);
		MelnolinRESTTask task = new MelnolinRESTTask(PersonalSettingsActivity.this, "set_nickname");
		String params = MelnolinAccountManager.getInstance().getAuthIdString()+"nickname="+Uri.encode(nickname)+"&";
		task.setCallback(new MelnolinRESTTask.Callback() {
			@Override
			public void onCompleted(MelnolinRESTTask.Response response) {
				if (response.getError() == null) {
					Log.d(TAG, "Get bindFacebookId result: " + response.getData());
					if (new NSString(response.getData()).FindTag("status").text.equals("0")) {
						Log.d(TAG, "set nickname OK");
						// This takes the text from edNickName at reply time, not from the nickname
						// argument.
						nickName.setText(edNickName.getText());
						ah.getActiveAccount().nickname1 = edNickName.getText().toString();
						MelnolinAccountManager.getInstance().setActiveAccount(ah.getActiveAccount());
					} else if (new NSString(response.getData()).FindTag("status").text.equals("-1")) {
					}

				}
			}
		});
		task.execute(params);
	}

	/**
	 * Applies the visibility and toggle fields first, then fills the text views from the active
	 * account.
	 */
	private void refreshAccountViews() {
		Log.i(TAG, "refreshAccountViews GPhoneConstant.PAY_TYPE_ID = " + ah.getActiveAccount().payTypeId);
		refreshPlayBtn();
		offlineListenBtn.setVisibility(offlineView);
		lineListenBtn.setVisibility(lineView);
		joinBtn.setVisibility(joinBtnView);
		logoutBtn.setVisibility(logoutBtnView);
		loginBtn.setVisibility(loginBtnView);
		// The deposit row and its divider share one visibility value.
		depositLayout.setVisibility(depositBtnView);
		depositLayoutDividerLine.setVisibility(depositBtnView);
		downloadNumLayout.setClickable(canClick);
		setCurrentDownloadSetting();// 取出目前 下載清單設定

		refreshQualitySettings();
		// Switch.setChecked fires the change listener when the state actually changes. For push,
		// the field already equals the new value, so that listener returns early and sends no
		// pns_register request. The add-and-download listener has no such guard and rewrites its
		// preference through switchAddAndDownload. ToggleButtons only react to clicks, so
		// setChecked on them writes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			switchBtn_addAndDownload.setChecked(isChecked_AD);
			switchBtn_addAndDownload.setClickable(isEnabled_AD);
			switchBtn_addAndDownload.setEnabled(isEnabled_AD);
			switchBtn_popFunction.setChecked(isChecked_Pop);
			switchBtn_popFunction.setClickable(canClick);
			switchBtn_popFunction.setEnabled(canClick);
		} else {
			toggleBtn_addAndDownload.setChecked(isChecked_AD);
			toggleBtn_addAndDownload.setClickable(isEnabled_AD);
			toggleBtn_addAndDownload.setEnabled(isEnabled_AD);
			toggleBtn_popFunction.setChecked(isChecked_Pop);
			toggleBtn_popFunction.setClickable(canClick);
			toggleBtn_popFunction.setEnabled(canClick);
		}
		
		// A FREE login shows "未登入" and hides the edit button. Otherwise a non-empty nickname puts
		// nickname in the header and nickname1 in the editable field. With no nickname, the header
		// shows the uid and the button's visibility is left unchanged.
		if(ah.getActiveAccount().loginType == MelnolinAccountManager.LoginType.FREE){
			String message = "未登入";
			accountNickName.setText(message);
			nickName.setText((message));
			nicknameBtn.setVisibility(View.GONE);
		}else if(ah.getActiveAccount().nickname.length() > 0){
			accountNickName.setText(ah.getActiveAccount().nickname);
			nickName.setText(ah.getActiveAccount().nickname1);
			nicknameBtn.setVisibility(View.VISIBLE);
		}else{
			accountNickName.setText(ah.getUid());
		}
		
		// An empty due date shows "已到期". The state switch below can override this: OFFLINE blanks
		// the date and CLOSED forces "已到期".
		if (ah.getActiveAccount().payDue.equals(""))
			dueDateText.setText("已到期");
		else
			dueDateText.setText(ah.getActiveAccount().payDue);
			
		// Only OPENED, OFFLINE and CLOSED change the texts; any other state leaves the identity
		// text as it was.
		switch (ah.getAccountState()) {
		case OPENED:
			identifyText.setText(ah.getActiveAccount().payTypeName);
			break;
		case OFFLINE:
			identifyText.setText("離線聽歌");
			dueDateText.setText("");
			break;
		case CLOSED:
			accountNickName.setText("未登入");
			identifyText.setText("未登入");
			dueDateText.setText("已到期");
			break;
		}

		// Appends the unit, so "35" becomes "35 點". An empty or null sum shows "0 點".
		String bonus = ah.getActiveAccount().bonusSum;
		if (TextUtils.isEmpty(bonus))
			bonus = "0 點";
		else
			bonus = bonus + " 點";
		bonusText.setText(bonus);
	}

	/**
	 * Shows the quality_list entry at the stored SETTINGS_QUALITY index, falling back to the
	 * account manager's default. The quality dialog in this class writes only 0 or 1.
	 */
	private void refreshQualitySettings() {
		qualitySettingText.setText(getResources().getStringArray(R.array.quality_list)[AccountSharedPreferences.getInt(this, "SETTINGS_QUALITY", MelnolinAccountManager.getInstance().getSong_FILE_DEFAULT())]);
	}

	@Override
	protected void initView() {
		super.initView();
		int version = Build.VERSION.SDK_INT; // 取得 API LEVEL
		Log.i(TAG, "initView()");

		
		accountNickName = (TextView) findViewById(R.id.accountName);
		offlineListenBtn = (Button) findViewById(R.id.offlineListenBtn);
		lineListenBtn = (Button) findViewById(R.id.lineListenBtn);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		joinBtn = (Button) findViewById(R.id.joinBtn);

		identifyText = (TextView) findViewById(R.id.identifyText);
		dueDateText = (TextView) findViewById(R.id.dueDateText);
		depositBtn = (Button) findViewById(R.id.depositBtn);// 付費儲值
		depositLayout = (LinearLayout) findViewById(R.id.depositLayout);// 付費儲值
		depositLayoutDividerLine = (LinearLayout) findViewById(R.id.depositLayoutDividerLine);// 付費儲值
		bonusLayout = (LinearLayout) findViewById(R.id.bonusLayout);// 紅利點數
		bonusText = (TextView) findViewById(R.id.bonusText);// 紅利點數

		addAndDownloadLayout = (LinearLayout) findViewById(R.id.addAndDownloadLayout);// 加歌 and 下載
		// Each control made in code is added only when its row has no child at index 1, so a row
		// holds at most one appended control.
		if (version >= 14) {
			switchBtn_addAndDownload = new Switch(this);
			switchBtn_addAndDownload
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Every checked change, including ones caused by setChecked in
							// refreshAccountViews, stores the state and writes the preference.
							isChecked_AD = isChecked;
							switchAddAndDownload(isChecked_AD);
						}
					});
			if (addAndDownloadLayout.getChildAt(1) == null)
				addAndDownloadLayout.addView(switchBtn_addAndDownload);
		} else {
			toggleBtn_addAndDownload = new ToggleButton(this);
			// On older devices this toggle starts disabled for unpaid users. refreshAccountViews
			// later sets its enabled state from isEnabled_AD.
			if (!MelnolinAccountManager.getInstance().isPaidUser())
				toggleBtn_addAndDownload.setEnabled(false);
			toggleBtn_addAndDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isChecked_AD = ((ToggleButton) v).isChecked();
							switchAddAndDownload(isChecked_AD);
						}
					});
			if (addAndDownloadLayout.getChildAt(1) == null)
				addAndDownloadLayout.addView(toggleBtn_addAndDownload);
		}
		popFunctionLayout = (LinearLayout) findViewById(R.id.popFunctionLayout);
		if (version >= 14) {
			switchBtn_popFunction = new Switch(this);
			switchBtn_popFunction
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Skipping when the value is unchanged is what stops the setChecked
							// call in refreshAccountViews from re-sending the push registration.
							if (isChecked_Pop == isChecked)
								return;
							isChecked_Pop = isChecked;
							switchPopFunction(isChecked_Pop);
						}
					});
			if (popFunctionLayout.getChildAt(1) == null)
				popFunctionLayout.addView(switchBtn_popFunction);
		} else {
			toggleBtn_popFunction = new ToggleButton(this);
			toggleBtn_popFunction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isChecked_Pop = ((ToggleButton) v).isChecked();
							switchPopFunction(isChecked_Pop);
						}
					});
			if (popFunctionLayout.getChildAt(1) == null)
				popFunctionLayout.addView(toggleBtn_popFunction);
		}
		downloadNumLayout = (LinearLayout) findViewById(R.id.downloadNumLayout);

		nowSettingText = (TextView) findViewById(R.id.nowSettingText);
		qualitySettingLayout = (LinearLayout) findViewById(R.id.qualitySettingLayout);// 音(影)質
		qualitySettingText = (TextView) findViewById(R.id.qualitySettingText);// 音(影)質設定

		deleteAllSongBtn = (Button) findViewById(R.id.deleteAllSongBtn);
		clearTempFileBtn = (Button) findViewById(R.id.clearTempFileBtn);
		
		
		nickName = (TextView)findViewById(R.id.nickName);
		nicknameBtn = (Button) findViewById(R.id.nicknameBtn);
		nicknameBtn.setOnClickListener(this);
	}

	@Override
	protected void initHandler() {
		super.initHandler();
		Log.i(TAG, "initHandler()");
		// Every listener here uses views bound in initView, so initView must have run before this
		// method.
		offlineListenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ActionGate.isRapidClick filters quick repeated taps, so a burst of taps opens a
				// single confirmation dialog.
				if (!ActionGate.isRapidClick()) {// 限制連點的動作
					sendEventToGA("7.1 離線聽歌");

					AlertDialog.Builder dialog = new AlertDialog.Builder(PersonalSettingsActivity.this);
					dialog.setMessage(getString(R.string.m9_1_5));
					dialog.setCancelable(false);
					dialog.setPositiveButton("確定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Going offline runs in this order: pause downloads, close the
									// player if its service is running, switch the account manager
									// offline, open DownloadedTabActivity, then finish this
									// screen.
									DownloadMusicHelper.getInstance().pause();
									if (MediaPlayerService
											.isServiceRunning(PersonalSettingsActivity.this)) {
										MediaPlayerHelper
												.close(PersonalSettingsActivity.this);
									}
									MelnolinAccountManager.getInstance()
											.doOffline(PersonalSettingsActivity.this);
									Intent intent = new Intent(
											PersonalSettingsActivity.this,
											DownloadedTabActivity.class);
									startActivity(intent);
									finish();
								}
							});
					dialog.setNegativeButton("取消", null);
					dialog.show();
				}
			}
		});

		lineListenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ActionGate.isRapidClick()) {// 限制連點的動作
					// Without a connection, the labels switch to the offline look and an alert is
					// shown. With a connection, LoginActivity is started with SINGLE_TOP, action
					// ACTION_AUTO and the isClean extra set to false.
					if (!Utils
							.networkIsConnected(PersonalSettingsActivity.this)) {

						dueDateText.setText("");
						identifyText.setText("離線聽歌");
						GPhoneUtil.alert(PersonalSettingsActivity.this,
								getString(R.string.m9_1_6));
					} else {
						sendEventToGA("7.6 連線");

						Intent intent = new Intent(PersonalSettingsActivity.this,
								LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    intent.setAction("ACTION_AUTO");
					    intent.putExtra(getString(R.string.isClean), false);
						startActivity(intent);
					}
				}
			}
		});
		/* 加入會員 */
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventToGA("7.5 加入會員");
				Intent intent = new Intent(PersonalSettingsActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    intent.setAction("ACTION_SELECT_REGISTER");
				startActivity(intent);
			}
		});
		/* 登出 */
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventToGA("7.2 登出");

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						PersonalSettingsActivity.this);
				dialog.setMessage(getString(R.string.m9_5_6));
				dialog.setCancelable(false);
				dialog.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The download service and player stop before the account manager
								// logs out. The two preference writes come after, keyed by
								// whatever uid ah reports at that point. They turn auto-login off
								// and push back on.
								DownloadMusicHelper.getInstance().stopDownloadService();
								MediaPlayerHelper.close(PersonalSettingsActivity.this);
								MelnolinAccountManager.getInstance().logout(PersonalSettingsActivity.this);
								set_AppPreferenceResult("auto_login", "NO");
								set_AppPreferenceResult("com.melnolin.gPhone.PopFunction", "YES");
							}
						});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
		});
		/* 登入 */
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes playback if it is running and sets the global isStartJustNow flag before
				// opening LoginActivity on its login choice.
				if (MediaPlayerService.isServiceRunning(PersonalSettingsActivity.this)) {
					MediaPlayerHelper.close(PersonalSettingsActivity.this);
				}
				GPhoneConstant.isStartJustNow = true;
				sendEventToGA("7.4 登入");// TO GoogleAnalytics
				Intent intent = new Intent(PersonalSettingsActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setAction("ACTION_SELECT_LOGIN");
				startActivity(intent);
				
			}
		});

		/* 付費儲值 */
		depositBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventToGA("7.3 付費儲值");
				GoPayment();
			}
		});
		/**
		 * 音(影)質設定
		 */
		qualitySettingLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only paid users get the choice dialog, with the stored quality
						// preselected. Others see a short toast.
						if (ah.isPaidUser()) {
							// 付費會員
							final int quality = AccountSharedPreferences.getInt(
									PersonalSettingsActivity.this,
									"SETTINGS_QUALITY",
									MelnolinAccountManager.getInstance().getSong_FILE_DEFAULT());
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(PersonalSettingsActivity.this, R.layout.simple_list_item_single_choice, android.R.id.text1, getResources().getStringArray(R.array.quality_list)) {
								@Override
								public View getView(int position, View convertView,
										ViewGroup parent) {
									// Position 1 gets a second, small-type line with the network
									// recommendation, rendered through Html.fromHtml.
									View v = super.getView(position, convertView, parent);
									TextView tv = (TextView) v.findViewById(android.R.id.text1);
									if(position == 1) {
										String text = tv.getText() + "<br><small>" + getString(R.string.high_quality_network_recom) + "</small>";
										tv.setText(Html.fromHtml(text));
									}
									return v;
								}
							};
							
							new AlertDialog.Builder(PersonalSettingsActivity.this)
							.setTitle(getString(R.string.quality_setting))
							.setSingleChoiceItems(adapter,
									quality,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only a real change clears the player's next prepared
											// item and the disk cache; choosing the current entry
											// keeps them. For example, with 0 stored, tapping 1
											// clears both, stores 1, and the label then shows
											// quality_list[1].
											if(quality != which){
												MediaPlayerHelper.clearNextPrepared(PersonalSettingsActivity.this);
												UpgradeVersion.clearDiskCache(PersonalSettingsActivity.this);
											}
											
											switch (which) {
											case 0:
												AccountSharedPreferences
														.putInt(PersonalSettingsActivity.this,
																"SETTINGS_QUALITY",
																0);
												break;
											case 1:
												AccountSharedPreferences
														.putInt(PersonalSettingsActivity.this,
																"SETTINGS_QUALITY",
																1);
												break;
											default:
												break;
											}
											refreshQualitySettings();
											dialog.dismiss();
										}
									}).setNegativeButton(R.string.cancel, null).show();
						} else {
							// 非付費會員
							Toast.makeText(
									PersonalSettingsActivity.this,
									getString(R.string.m9_1_14),
									Toast.LENGTH_SHORT)
									.show();
						}

					}
				});

		downloadNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadNumLayout.setId(3);
				// The dialog preselects getDownloadNumIdx(). That index is -1 when the stored
				// count is not one of the six, so nothing is preselected.
				new AlertDialog.Builder(PersonalSettingsActivity.this)
						.setTitle(getString(R.string.downloaded_setting))
						.setSingleChoiceItems(
								getResources().getStringArray(
										R.array.download_num_list),
								getDownloadNumIdx(),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
										case 1:
										case 2:
										case 3:
										case 4:
										case 5:
											// For example, tapping position 3 stores "1000" under
											// "<uid>-DownloadNumber", refreshes the label and
											// reports "7.9.4 1000首". Any other position does
											// nothing and leaves the dialog open.
											settingDownloadNum = numSettingAry[which];
											set_AppPreferenceResult(
													"DownloadNumber", ""
															+ String.valueOf(settingDownloadNum));
											setCurrentDownloadSetting(); // 取出目前 下載清單設定
											sendEventToGA(numSettingToGA[which]);
											dialog.dismiss();
											break;
										}

									}
								})
						.setNegativeButton(R.string.cancel, null).show();
			}
		});

		deleteAllSongBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventToGA("7.7 刪除所有已下載歌曲");// To GoogleAnalytics

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						PersonalSettingsActivity.this);
				dialog.setMessage(getString(R.string.m9_5_10));
				dialog.setCancelable(false);
				dialog.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Runs only after confirmation, deleting the local songs through
								// the content resolver.
								MelnolinContentManager
										.deleteLocalSongs(PersonalSettingsActivity.this
												.getContentResolver());

							}
						}
				);
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
		});

		clearTempFileBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventToGA("7.8 清除暫存檔案");// To GoogleAnalytics

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						PersonalSettingsActivity.this);
				dialog.setMessage(getString(R.string.m9_5_11));
				dialog.setCancelable(false);
				dialog.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clears the disk cache, then opens an ImageFetcher on new cache
								// params just to clear and close its image cache, then shows a
								// toast.
								UpgradeVersion
										.clearDiskCache(PersonalSettingsActivity.this);
								ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(PersonalSettingsActivity.this);
								final ImageFetcher imageFetcher = new ImageFetcher(PersonalSettingsActivity.this, 0);
								imageFetcher.addImageCache(cacheParams);
								imageFetcher.clearCache();
								imageFetcher.closeCache();

								Toast.makeText(PersonalSettingsActivity.this,
										"已清除完成", Toast.LENGTH_SHORT).show();
							}
						});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
		});
		bonusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the bonus_about URL in a browser through a VIEW intent with the BROWSABLE
				// category.
				Intent myIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(MelnolinApiHelper.getRequestUrl(PersonalSettingsActivity.this,
								"bonus_about")));
				myIntent.addCategory("android.intent.category.BROWSABLE");
				startActivity(myIntent);
			}
		});

	}

	// 依用戶登入後的付費類型決定按鈕與開關狀態
	private void setButtonStation() {
		// The pay type is 0 for invalid users and otherwise the numeric payTypeId. Types 1, 3 and
		// 4 get every feature. Types 2, 5 and 6 get the same buttons, but add-and-download is
		// forced off and stored as NO. Any other value, including 0, is a guest: join and login
		// appear when online, and only the online button appears when offline.
		int userPAYTYPE = !MelnolinAccountManager.getInstance().isValidUser() ? 0 : Integer.valueOf(ah.getActiveAccount().payTypeId);
		Log.i(TAG, "setButtonStation userPAYTYPE: " + userPAYTYPE);
		Log.i("com.melnolin.gPhone.PopFunction", "setButtonStation userPAYTYPE: " + userPAYTYPE);
		switch (userPAYTYPE) {
		case 1:
		case 3:
		case 4:
			if (MelnolinAccountManager.getInstance().isOffline()) {
				// 離線狀態
				offlineView = View.GONE;
				lineView = View.VISIBLE;
				depositBtnView = View.GONE;
				logoutBtnView = View.GONE;
			} else {
				offlineView = View.VISIBLE;// 顯示(離線聽歌)
				lineView = View.GONE;// 不顯示(連線)
				depositBtnView = View.VISIBLE;
				logoutBtnView = View.VISIBLE;
			}

			// Paid users never see join or login, whether online or not.
			joinBtnView = View.GONE;
			loginBtnView = View.GONE;
			canClick = true;
			isChecked_AD = get_AppPreferenceResult("AddAndDownload");
			isEnabled_AD = true;
			isChecked_Pop = get_AppPreferenceResult("com.melnolin.gPhone.PopFunction");
			break;

		case 2:
		case 5:
		case 6:
			if (MelnolinAccountManager.getInstance().isOffline()) {
				// 離線狀態
				offlineView = View.GONE;
				lineView = View.VISIBLE;
				depositBtnView = View.GONE;
				logoutBtnView = View.GONE;
			} else {
				offlineView = View.VISIBLE;// 顯示(離線聽歌)
				lineView = View.GONE;// 不顯示(連線)
				depositBtnView = View.VISIBLE;
				logoutBtnView = View.VISIBLE;
			}
			joinBtnView = View.GONE;
			loginBtnView = View.GONE;
			canClick = true;
			isChecked_Pop = get_AppPreferenceResult("com.melnolin.gPhone.PopFunction");
			// These types can never enable add-and-download. The stored NO keeps the preference
			// consistent with the disabled toggle.
			isChecked_AD = false;
			isEnabled_AD = false;
			set_AppPreferenceResult("AddAndDownload", "NO");
			break;
		default:
			if (MelnolinAccountManager.getInstance().isOffline()) {
				// 離線狀態
				offlineView = View.GONE;// 不顯示(離線聽歌)
				lineView = View.VISIBLE;// 顯示(連線)
				joinBtnView = View.GONE;// 不顯示(加入會員)
				loginBtnView = View.GONE;// 不顯示(登入)
			} else {
				offlineView = View.GONE;// 不顯示(離線聽歌)
				lineView = View.GONE;// 不顯示(連線)
				joinBtnView = View.VISIBLE;// 顯示(加入會員)
				loginBtnView = View.VISIBLE;// 顯示(登入)
			}

			// Guests have no logout or deposit in either mode, and their push state still comes
			// from the stored preference.
			logoutBtnView = View.GONE;// 不顯示(登出)
			depositBtnView = View.GONE;
			canClick = false;
			isChecked_AD = false;
			isEnabled_AD = false;
			isChecked_Pop = get_AppPreferenceResult("com.melnolin.gPhone.PopFunction");
			break;
		}
	}

	// 加歌與下載的開關設定
	private void switchAddAndDownload(Boolean isOpenAddAndDownload) {
		// Turning the setting on stores YES only for pay types 1, 3 and 4. For example, a type-5
		// user switching it on still stores NO. Turning it off stores NO for every user.
		Log.i(TAG, "switchAddAndDownload()");
		if (isOpenAddAndDownload == true) {
			int userPAYTYPE = !MelnolinAccountManager.getInstance().isValidUser() ? 0 : Integer.valueOf(ah.getActiveAccount().payTypeId);
			switch (userPAYTYPE) {
			case 1:
			case 3:
			case 4:
				set_AppPreferenceResult("AddAndDownload", "YES");
				break;
			default:
				set_AppPreferenceResult("AddAndDownload", "NO");
				break;
			}
		}
		if (isOpenAddAndDownload == false) {
			set_AppPreferenceResult("AddAndDownload", "NO");
		}
	}

	// 設定推播的開關設定
	private void switchPopFunction(Boolean isOpenPop) {

		Log.d(TAG, "switchPopFunction()");
		Log.d("com.melnolin.gPhone.PopFunction", "switchPopFunction()");
		// Builds "<auth id>token_id=<token>&ver=<version>&os=<release>&userid=<uid>". The suffix
		// "&receive=Y&" or "&receive=N&" is added only when TokenID is not empty.
		String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
		String ver = UpgradeVersion.getVersionOnClient(this);
		String param = prefix + "token_id=" + GPhoneConstant.TokenID
				+ "&ver=" + ver
				+ "&os=" + Build.VERSION.RELEASE
				+ "&userid=" + ah.getUid();
		if (isOpenPop == true) {
			// 開啟推播
			set_AppPreferenceResult("com.melnolin.gPhone.PopFunction", "YES");
			if (!GPhoneConstant.TokenID.equals("")) {
				param += "&receive=Y" + "&";
			}
		} else {
			// 關閉推播
			set_AppPreferenceResult("com.melnolin.gPhone.PopFunction", "NO");
			if (!GPhoneConstant.TokenID.equals("")) {
				param += "&receive=N" + "&";
			}
		}
		// The local preference is written even when offline, but the pns_register request goes out
		// only when online.
		if (!MelnolinAccountManager.getInstance().isOffline()) {
			MelnolinRESTTask task = new MelnolinRESTTask(this, "pns_register");
			task.execute(param);
		}

		Log.d("com.melnolin.gPhone.PopFunction", "PersonalSettingsActivity TokenID: " + param);
	}

	// 即時定位回報的開關設定
	private void switchReportLoc(Boolean isOpenReportLoc) {
		// Stores ReportLoc as YES or NO under the current user's key.
		Log.i(TAG, "switchReportLoc()");
		Log.i("com.melnolin.gPhone.PopFunction", "switchReportLoc()");
		if (isOpenReportLoc == true) {
			set_AppPreferenceResult("ReportLoc", "YES");
		} else {
			set_AppPreferenceResult("ReportLoc", "NO");
		}
	}

	// 目前要顯示最上UI的 下載清單設定
	private void setCurrentDownloadSetting() {
		// The label reads now_set + count + songs, for example with 500 stored.
		settingDownloadNum = getCurrentDownloadSetting();
		if (settingDownloadNum != null)
			nowSettingText.setText(getResources().getString(R.string.now_set)
					+ settingDownloadNum
					+ getResources().getString(R.string.songs));
	}

	// 目前 下載清單設定數量,預設 200
	private int getCurrentDownloadSetting() {
		// Falls back to 200 when the stored value cannot be parsed as an integer.
		int tempDownloadNumber = 200;
		try {
			tempDownloadNumber = Integer.valueOf(MelnolinSharedPreferences.getString(this, ah.getUid() + "-" + "DownloadNumber"));
		} catch (NumberFormatException e) {
		}

		return tempDownloadNumber;
	}

	// 目前 下載清單設定順序
	private int getDownloadNumIdx() {
		// Maps the stored count to its position in numSettingAry, so 1500 gives 4. Any other count
		// gives -1. Each check reads the preference again.
		int tempDownloadNumIdx = -1;
		if (getCurrentDownloadSetting() == 100) {
			tempDownloadNumIdx = 0;
		}
		if (getCurrentDownloadSetting() == 200) {
			tempDownloadNumIdx = 1;
		}
		if (getCurrentDownloadSetting() == 500) {
			tempDownloadNumIdx = 2;
		}
		if (getCurrentDownloadSetting() == 1000) {
			tempDownloadNumIdx = 3;
		}
		if (getCurrentDownloadSetting() == 1500) {
			tempDownloadNumIdx = 4;
		}
		if (getCurrentDownloadSetting() == 2000) {
			tempDownloadNumIdx = 5;
		}
		return tempDownloadNumIdx;
	}

	// 讀取用戶的 YES/NO 設定,未設定時 AddAndDownload 預設關閉,其餘預設開啟
	private boolean get_AppPreferenceResult(String mEnterKey) {
		Log.w(TAG, "boolean get_AppPreferenceResult()");
		// The default is false for AddAndDownload and true for every other key. Only an exact
		// "YES" or "NO" stored under "<uid>-<key>" overrides it, so with nothing stored, push
		// reads as on.
		boolean mRespone = true;
		if (mEnterKey.equals("AddAndDownload")) {
			mRespone = false;
		}
		if (MelnolinSharedPreferences.getString(this, ah.getUid() + "-" + mEnterKey).equals("YES")) {
			mRespone = true;
		} else if (MelnolinSharedPreferences.getString(this, ah.getUid() + "-" + mEnterKey).equals("NO")) {
			mRespone = false;
		}
		Log.w(TAG, "GPhoneConstant.getUesrID(): " + MelnolinAccountManager.getInstance().getUid());
		Log.w(TAG, "ah.getUid(): " + ah.getUid());
		Log.w(TAG, " mEnterKey: " + mEnterKey + " mRespone: " + mRespone);
		return mRespone;
	}

	// 用途請看get_AppPreferenceResult
	private void set_AppPreferenceResult(String mEnterKey, String mValue) {
		Log.i(TAG, "set_AppPreferenceResult()");
		// The uid prefix keeps settings separate per account. Callers pass YES or NO, or a number
		// string for DownloadNumber.
		MelnolinSharedPreferences.putString(this, ah.getUid() + "-" + mEnterKey, mValue);
		Log.i(TAG, "GPhoneConstant.getUesrID(): " + MelnolinAccountManager.getInstance().getUid());
		Log.i(TAG, "ah.getUid(): " + ah.getUid());
		Log.i(TAG, " mEnterKey: " + mEnterKey + " 寫入: " + mValue);
	}

	@Override   
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Closes the account helper after the superclass teardown.
        ah.close();
	}

	/**
	 * 付費儲值,以內嵌網頁開啟付款頁面
	 */
	private void GoPayment() {
		// The URL is the pay endpoint, then "?", then the auth id string. It opens inside
		// GPhoneIntroWebView titled "付費儲值".
		String url = MelnolinApiHelper.getRequestUrl(PersonalSettingsActivity.this, "pay") + "?"
				+ MelnolinAccountManager.getInstance().getAuthIdString();
		Log.e(TAG, "payment url:" + url);
		Intent webViewIntent = new Intent(PersonalSettingsActivity.this,
				GPhoneIntroWebView.class);
		webViewIntent.putExtra("webViewTitle", "付費儲值");
		webViewIntent.putExtra("webViewUrl", url);
		startActivity(webViewIntent);
	}

	private void sendEventToGA(String label) {
		// Every event uses category "UI操作", action "點擊" and value 1; only the label differs.
		MelnolinTracker.getInstance(PersonalSettingsActivity.this).sendEventToGA("UI操作", "點擊", label, (long) 1);
	}

	@Override
	public void onClick(View v) {
		// In this class only the nickname button has this listener, so every click here opens the
		// nickname dialog.
		showNickNameDialog();
	}
}

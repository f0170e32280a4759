/*
 * Shows the member's account details and controls login, logout, the popup preference and copying
 * the displayed member id. initFragmentView binds the views and fills them from AccountManager2
 * through refreshAccountInfo and updateButtonVisibility. It then wires the click handlers and
 * registers the login result launcher. A MonitorLoginState listener reruns those two methods
 * whenever the login state changes, until onDestroy stops it. Login opens LoginActivity through
 * the launcher and refreshes the details on RESULT_OK. Logout asks for confirmation first, then
 * tears down downloads, play history, session and sync.
 */
package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;

import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountType;
import com.melnolin.account.LoginState;
import com.melnolin.account.MonitorLoginState;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.LoginActivity;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.LastPlayList;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.service.MediaPlayerService;

import config.AppConfig;
import app.screens.TrackerLabels;
import app.sync.SyncHelper;

/**
 * 會員帳號
 */
public class MemberAccountFragment extends MelnolinFragment implements MonitorLoginState.LoginStateChangedListener {

	// Fragment 標籤
	private final static String TAG = MemberAccountFragment.class.getName();

	private TextView memberIdText;	// 會員ID
	private TextView accountNumberText;	// 帳號 
	private TextView expiryText;	// 到期日 
	private TextView statusText;	// 狀態
	/**
	 * Mirrors the stored popup preference. It is forced on and disabled when the account has no
	 * pay type id.
	 */
	private SwitchCompat popupSwitch;
	/**
	 * Tapping it pushes ChangePasswordFragment. refreshAccountInfo shows it only for an OPENED
	 * login whose uid starts with the checked prefix.
	 */
	private LinearLayout changePasswordRow;
	/**
	 * Shown and hidden together with changePasswordRow.
	 */
	private LinearLayout secondaryRow;
	/**
	 * Shown or hidden by updateButtonVisibility from the pay type id and offline state.
	 */
	private Button loginButton;
	private Button logoutButton;

	/**
	 * Last values computed by updateButtonVisibility. They are used right away to set the buttons'
	 * visibility.
	 */
	private boolean showLoginButton;
	private boolean showLogoutButton;
	
	/**
	 * Created in initFragmentView and stopped in onDestroy. It delivers onLoginStateChanged.
	 */
	private MonitorLoginState loginStateMonitor;


	/**
	 * 複製到 clipboard
	 * 
	 * @param text	文字
	 */
	private static String copyToClipboard(Context context, String text)
	{
		// Returns the text only if reading the clipboard back gives the same string. An empty
		// result therefore means the input was empty, the copy did not stick, or an exception was
		// caught.
		try {
			if( TextUtils.isEmpty( text ) ) {
				return "";
			}

			ClipboardManager clipboardManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clipData = ClipData.newPlainText("text", text);
			clipboardManager.setPrimaryClip(clipData);

			// 回傳讀取的字串，便於先前判斷是否有複製文字到 clip board
			String copiedText = readClipboardText(context);
			if(copiedText != null && copiedText.equals( text )){
				return copiedText;
			}
		} catch (Exception e) {
			// null 指標
			e.printStackTrace();
		}
		return "";
	}

	// 從 clipboard 讀出資料
	private static String readClipboardText(Context context)
	{
		// Stays empty when there is no clip, no item or no text, because the resulting exception
		// is caught and printed.
		String text = "";
		try {
			ClipboardManager	clipboardManager;
			ClipData			clipData;

			clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipData = clipboardManager.getPrimaryClip();
			text = clipData.getItemAt(0).getText().toString();    
		} catch (Exception e) {
			// null 指標
			e.printStackTrace();
		}
		return text;
	}


	private void copyTextAndToast(String text)
	{
		// Rapid repeat taps are dropped by ActionGate before any clipboard work is done.
		if (ActionGate.isRapidClick()) return;
		String copiedText = copyToClipboard(getActivity(), text);
		// 如果 copiedText 不為空，代表複製文字成功
		if( !TextUtils.isEmpty( copiedText ) ) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.copy_to_clipboard) + " " + copiedText,
					Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * 刷新帳號資訊
	 */
	private void refreshAccountInfo()
	{
		// FREE shows the not-logged-in text. Otherwise the nickname is shown if non-empty, else
		// the uid. The login-state switch below runs afterwards and can overwrite these fields:
		// CLOSED resets all four to placeholders, and OFFLINE blanks the expiry.
		if( AccountManager2.getInstance().getLoginType() == AccountType.FREE ) {
			memberIdText.setText("未登入");
		} else {
			if( AccountManager2.getInstance().getNickname().length() > 0 ) {
				memberIdText.setText( AccountManager2.getInstance().getNickname() );
			} else {
				memberIdText.setText( AccountManager2.getInstance().getUid() );
			}
		}
		
		accountNumberText.setText( AccountManager2.getInstance().getMemberId() );

		// An empty pay-due string is shown as expired rather than left blank.
		if( AccountManager2.getInstance().getPayDue().equals( "" ) ) {
			expiryText.setText("已到期");
		} else {
			expiryText.setText( AccountManager2.getInstance().getPayDue() );
		}

		switch( AccountManager2.getInstance().getLoginState() ) {
		case OPENED:
			statusText.setText( AccountManager2.getInstance().getPayTypeName() );
			break;
		case OFFLINE:
			statusText.setText("離線聽歌");
			expiryText.setText("");
			break;
		case CLOSED:
			memberIdText.setText("未登入");
			accountNumberText.setText("0000000000");
			statusText.setText("未登入");
			expiryText.setText("已到期");
			break;
		}

		// Both rows need an OPENED state and a uid with that prefix. Every other case hides them.
		if ( AccountManager2.getInstance().getLoginState().equals(LoginState.OPENED) &&
				AccountManager2.getInstance().getUid().startsWith("OM") ) {
			changePasswordRow.setVisibility( View.VISIBLE );
			secondaryRow.setVisibility( View.VISIBLE );
		} else {
			changePasswordRow.setVisibility( View.GONE );
			secondaryRow.setVisibility( View.GONE );
		}

		// Without a pay type id the switch is set checked and locked. Once the change listener
		// exists, this setChecked also stores true whenever it changes the state. The else branch
		// only re-enables the switch and keeps its checked state.
		if (AccountManager2.getInstance().hasNoPayTypeId()) {
			popupSwitch.setChecked( true );	
			popupSwitch.setEnabled( false );	
		} else {
			popupSwitch.setEnabled( true );	
		}
	}

	private void resetAppPreferences()
	{
		Log.i(TAG, "setAppPreferenceResult");

		// Clears the orphan-scan flag and sets the popup key for the uid AccountManager2 reports
		// at the time this runs.
		AppConfig.getInstance().putInt(getActivity(), "APP_KEY_SCAN_ORPHAN", 0);

		AppConfig.getInstance().putString(getActivity(), AccountManager2.getInstance().getUid()+"-com.melnolin.gPhone.PopFunction", "YES");
	}

	/**
	 * 更新按鈕顯示狀態
	 */
	private void updateButtonVisibility() {
		// 更新各個按鈕顯示與否；

		int payTypeId;
		// A missing pay type id maps to 0. Otherwise the id must parse as an integer, or
		// Integer.valueOf throws NumberFormatException, which is not caught here.
		if (AccountManager2.getInstance().hasNoPayTypeId()) {
			payTypeId = 0;
		} else {
			payTypeId = Integer.valueOf( AccountManager2.getInstance().getPayTypeId() );
		}

		// Ids 1 to 6 hide login and show logout only when online. Id 0 and any other id show login
		// only when online and never show logout. For example, id 5 offline hides both buttons,
		// and id 0 online shows login only.
		switch ( payTypeId )
		{
			case 1:
			case 3:
			case 4:
			{
				showLoginButton = false;

				if (AccountManager2.getInstance().isOffline()) {
					showLogoutButton = false;
				} else {
					showLogoutButton = true;
				}

				break;
			}

			case 2:
			case 5:
			case 6:
			{
				showLoginButton = false;

				if (AccountManager2.getInstance().isOffline()) {
					showLogoutButton = false;
				} else {
					showLogoutButton = true;
				}

				break;
			}

			case 0:	// 沒有 pay type id
			default:
				if( AccountManager2.getInstance().isOffline() ) {
					showLoginButton = false;
				} else {
					showLoginButton = true;
				}
				showLogoutButton = false;
				break;
		}

		loginButton.setVisibility( showLoginButton ? View.VISIBLE : View.GONE );
		logoutButton.setVisibility( showLogoutButton ? View.VISIBLE : View.GONE );

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_member_account;
	}

	@Override
	protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 註冊登入狀態變更接收器
		loginStateMonitor = new MonitorLoginState(getActivity(), this);

		memberIdText = (TextView)rootView.findViewById(R.id.member_account_memberId_textView);
		accountNumberText = (TextView)rootView.findViewById(R.id.member_account_accountNumber_textView);
		expiryText = (TextView)rootView.findViewById(R.id.member_epayBonus_expiry_textView);
		statusText = (TextView)rootView.findViewById(R.id.member_account_status_textView);
		popupSwitch = (SwitchCompat)rootView.findViewById(R.id.member_account_popup_switch);
		changePasswordRow = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
		secondaryRow = (LinearLayout) rootView.findViewById(R.id.linearLayout1);

		loginButton = (Button)rootView.findViewById(R.id.member_account_login_button);
		logoutButton = (Button)rootView.findViewById(R.id.member_account_logout_button);

		// Defaults to checked when no value is stored.
		boolean isPopupChecked = AppConfig.getInstance().getBooleanOrDefault(getActivity(), getString(R.string.app_key_member_popup), true );
		popupSwitch.setChecked(isPopupChecked);
		
		// Runs before any listener is attached, so its setChecked here cannot fire the switch
		// listener.
		refreshAccountInfo();
		// 更新按鈕顯示狀態
		updateButtonVisibility();
		// 使用者ID的事件處理器
		memberIdText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Copies whatever memberIdText currently shows: nickname, uid or placeholder.
				copyTextAndToast(memberIdText.getText().toString());
			}});
		
		changePasswordRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pushFragment(new ChangePasswordFragment(), getString(R.string.member_changePassword));
			}
		});
		
		// 彈出畫面偏好設定勾選的事件處理器
		popupSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				Log.e(TAG, "onCheckedChanged: ");
				// Persists the new state under the same key initFragmentView reads at startup.
				AppConfig.getInstance().putBoolean(getActivity(), getString(R.string.app_key_member_popup), isChecked);
				popupSwitch.setChecked(isChecked);
				// 回報事件紀錄
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.autoConnectOnStartup, null, TrackEvents.forOpenClose(isChecked), null);
			}
		});

		// 登入事件
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止背景播放服務
				if( MediaPlayerService.isServiceRunning(getActivity()) ) {
					MediaPlayerHelper.startPlayerService(getActivity());
				} else if( ChromeCast.isCastAvailable(getActivity()) ) {
					ChromeCast.stopCasting(getActivity());
				}
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				intent.setAction("ACTION_SELECT_LOGIN");
				// loginResultLauncher is only non-null after registerLoginResultLauncher runs at
				// the end of initFragmentView.
				loginResultLauncher.launch(intent);
			}});

		// 登出事件
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
				builder.setMessage( getActivity().getString(R.string.dialog_isLogout) );
				builder.setCancelable(false);
				builder.setPositiveButton("確定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Downloads stop and the last play list is cleared before logout. The
						// player service and sync are handled afterwards, and resetAppPreferences
						// runs last, building its key from the uid reported after logout.
						DownloadMusicHelper.getInstance().stopDownloadService();
						// 登出時清除最後播放列表
						LastPlayList.clearLastPlayList(getContext() );
						AccountManager2.getInstance().logout(getActivity());

						MediaPlayerHelper.startPlayerService(getActivity());
						SyncHelper.cancelSync();
						// 清除播放列表非正常關閉的資料
						Cursor cursor = getActivity().getContentResolver().query(
								PlaylistContract.CONTENT_URI, null, null, null, null);
						if (cursor != null) {
							cursor.close();
						}
						resetAppPreferences();
					}
				});

				// A null listener just dismisses the dialog and leaves the account untouched.
				builder.setNegativeButton("取消", null);
				builder.show();
			}});

		// 註冊登入結果監聽器
		registerLoginResultLauncher();
	}

	@Override
	protected void updateFragmentView(Bundle bundle) {
		// Runs on every view update, so the action bar state and screen name are re-sent each
		// time.
		setActionBarState( true, false );
		AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsAccount);
	}


	@Override
	public void onDestroy() {
		// The monitor exists only if initFragmentView ran.
		if( loginStateMonitor != null ) {
			//取消登入狀態變更接收器
			loginStateMonitor.stopMonitoring(getActivity());	
		}

		super.onDestroy();
	}

	/// Login state changed receiver ////
	/**
	 * 登入狀態變更接收器
	 * @param action 事件
	 * @param state 登入狀態
	 * @param extras 傳入變數
	 */
	@Override
	public void onLoginStateChanged(String action, LoginState state, Bundle extras) {
		// A state change can arrive after the view is gone. In that case no view field is touched.
		if (!isFragmentAlive()) {
			return;
		}

		// 刷新帳號資訊
		refreshAccountInfo();
		// 更新按鈕顯示狀態
		updateButtonVisibility();
	}
	/// Login state changed receiver ////

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Null until registerLoginResultLauncher runs.
	 */
	private ActivityResultLauncher<Intent> loginResultLauncher = null;
	private void registerLoginResultLauncher(){
		loginResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// A null or non-OK result is ignored. A successful one refreshes only the
						// account texts; button visibility is not recomputed here.
						if(result == null) return;
						try {
							Log.e(TAG, "mARLDoLogin onActivityResult:"+result.getResultCode());
							if(result.getResultCode() != Activity.RESULT_OK) return;
							// 刷新帳號資訊
							refreshAccountInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}

/*
 * Runs the app's sign-in as an Activity that always reports back through setResult: RESULT_OK with
 * bonus and popup extras, RESULT_CANCELED, or 905 when permissions are missing. onCreate checks
 * permissions and the network, then AicAuthTask supplies a token, and the intent action chooses
 * auto login, the login selection screen or the register selection screen. Each path, whether a
 * selection screen, a web view or the Facebook SDK, fills prepareAccount and ends in
 * melnolinLogin, whose ConfirmApi status leads to success, retry, duplicate-login, device-limit or
 * logout handling. Success and offline choices both go through onLoginFinished, whose background
 * task prepares storage and local songs before startMelnolin starts sync, counts the login and
 * finishes. Sub-screens use request codes 1, 2, 100, 200 and 201, and onActivityResult maps each
 * one back into the flow.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.AesCipher;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.FacebookUtility;
import com.tordenia.utility.TimeUtils;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.AicAuthTask;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.SongRecordTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.account.AccountType;
import com.melnolin.account.LoginState;
import com.melnolin.account.PrepareMelnolinAccount;
import com.melnolin.cache.DiskCacheProxy;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.Patch.PatchLauncher;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.ShortcutHelper;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.FeelingWallDownloadService;
import com.melnolin.gPhone.utility.SongCacheChecker;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.widget.UpdateLocalSong;
import com.melnolin.model.PopupBannerInfo;
import com.melnolin.model.PopupMessageInfo;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.restapi.ConfirmApi;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.melnolin.restapi.PodcastReportApi;
import com.melnolin.restapi.ReportApi;
import com.melnolin.utility.MelnolinFileUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import config.AppConfig;
import dialog.DialogHelper;
import notification.NotificationHelper;
import permission.AppPermissionHelper;
import app.sync.SyncHelper;

public class LoginActivity extends Activity
{
	private final static String LOG_TAG = LoginActivity.class.getSimpleName();

	/**
	 * Shown by onCreate once the early exits are passed, and hidden again by cancelLogin,
	 * startMelnolin and onDestroy; it stays null when onCreate returns early.
	 */
	private AlertDialog loadingDialog = null;
	/**
	 * Set in onCreate only after the permission, network and notification-action checks pass, so
	 * onActivityResult guards it against null.
	 */
	private CallbackManager callbackManager = null;
	/**
	 * Per-attempt account data (type, userId, token, display fields) filled step by step by the
	 * login paths and read by ConfirmApi.buildParams. It is null until onCreate reaches the AIC
	 * step, so no login method may run before that.
	 */
	private PrepareMelnolinAccount prepareAccount = null;
	/**
	 * -1 means no bonus; setBonus stores only positive values, and startMelnolin returns this
	 * value as ARGS_BOUNS.
	 */
	private int bonus = -1;
	/**
	 * Both popup fields are set by handleLoginPopup and only read by startMelnolin, which adds the
	 * ones that are non-null to the result intent.
	 */
	private PopupBannerInfo popupBannerInfo = null;
	private PopupMessageInfo popupMessageInfo = null;
	private Date startTime = null;

	/**
	 * Runs after every successful or offline login. It prepares storage and local song data in the
	 * background, then hands over to startMelnolin() on the UI thread.
	 */
	class LoginFinishedAsyncTask extends SimulateAsyncTask<Integer, Integer, String>
	{ 
		@Override
		public String getTaskName() {
			return LoginFinishedAsyncTask.class.getSimpleName();
		}

		private Context mContext = null;
		private AlertDialog mScanOrphanAlertDialog = null;
		/**
		 * Read from the APP_KEY_SCAN_ORPHAN config (default 0). A value of 0 turns on both the
		 * wait dialog and the orphan-song scan, and any other value skips both.
		 */
		private int miNeedScanOrphan =0 ;

		LoginFinishedAsyncTask(Context context)
		{
			mContext = context;
			// Read once here so that onPreExecute and doInBackground act on the same value.
			miNeedScanOrphan = AppConfig.getInstance().getIntOrDefault(mContext, "APP_KEY_SCAN_ORPHAN", 0);
		}
		
		@Override
		protected  void onPreExecute() 
		{
			// The dialog depends on the config value alone, so it also appears when the account
			// checks in doInBackground skip the scan.
			if ( miNeedScanOrphan == 0 ) {				
				mScanOrphanAlertDialog = DialogHelper.toggleMessageDialog(mContext, 
						mScanOrphanAlertDialog, "請稍後! 同步已下載歌曲中...", false, true);
			}
		}

		@Override
		protected String doInBackground(Integer... args) 
		{
			// Every exception is caught and printed so that the task always returns and
			// onPostExecute still reaches startMelnolin.
			try {
				Log.e(LOG_TAG, "LoginFinishedAsyncTask");
				// Directory creation runs for every login state, including offline and closed.
				MelnolinFileUtility.makeRootDir(mContext);
				MelnolinFileUtility.makeVideoDir(mContext);
				MelnolinFileUtility.makeAlbumDir(mContext);
				MelnolinFileUtility.makeUserDirs(mContext);
				MelnolinFileUtility.makeCacheDirs(mContext);
				SongCacheChecker.isSongCacheFull(mContext, true);
				// Clears the POPUPCHECK_STORAGE flag on every login.
				AccountPrefs.getInstance().putBoolean(mContext, "POPUPCHECK_STORAGE", false);

				// Scanning and song-info updates need an account that is online, not closed and
				// has a pay type id; offline and closed logins skip both.
				if ( !AccountManager2.getInstance().isOffline()
						&& !AccountManager2.getInstance().isClosed() 
						&& !AccountManager2.getInstance().hasNoPayTypeId() ) {
					if ( miNeedScanOrphan == 0 ) {
						UpdateLocalSong.scanOrphanSongs(mContext);						
					}
					if(UpdateLocalSong.needsDownloadedSongInfoUpdate(mContext)){
						UpdateLocalSong.updateDownloadedSongInfo(mContext);
					}
				}
				
				// Uses the outer activity's application context instead of mContext.
				ShortcutHelper.setupShortcuts(getApplicationContext());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) 
		{
			// Only a dialog that onPreExecute actually showed is hidden.
			if ( mScanOrphanAlertDialog != null ) {
				mScanOrphanAlertDialog = DialogHelper.toggleMessageDialog(mContext, 
						mScanOrphanAlertDialog, "請稍後! 同步已下載歌曲中...", false, false);
			}
			
			// startMelnolin returns at once if the activity is already finishing.
			startMelnolin(mContext);
		}
	} 

	private void startCarrierLogin()
	{
		// Opens the carrier sign-in page in LoginWebViewActivity under request 201. The page
		// parameters carry the stored uid and are encrypted by buildWebViewUrl, and
		// onActivityResult reads the "uid" extra the page returns.
		String className = LOG_TAG;
		Log.e(className, "Start Carrier login...");
		recordStartTime();

		//build webviewUrl
		final String webviewUrlHead = MelnolinApiHelper.getUrl(LoginActivity.this, "fet_signin");
		final String webviewUrlContent = "from=android" +
				"&userid=" + AccountManager2.getInstance().getUid();
		String webViewUrl = buildWebViewUrl(webviewUrlHead, webviewUrlContent);
		Log.e(className, "webViewUrl:" + webViewUrl);
		Intent intent = new Intent(LoginActivity.this, LoginWebViewActivity.class);
		intent.putExtra("webViewTitle", "null");
		intent.putExtra("webViewUrl", webViewUrl);
		startActivityForResult(intent, 201);
	}

	/**
	 * Folds non-positive values into -1. For example, 0 or -3 store -1, while 5 stores 5 and logs
	 * it.
	 */
	private void setBonus(int bouns)  {
		if ( bouns <= 0 ) {
			this.bonus = -1;
			return ;
		}

		this.bonus = bouns; 
		Log.e(LOG_TAG, "getBonus()"+ String.valueOf(this.bonus));
	}

	/*
	 * -----login/register-----
	 */
	private void startLogin(boolean showOfflineOption)
	{
		// showOfflineOption is true only from the ACTION_AUTO path in onCreate. Retries and
		// selection results pass false.
		Log.e(LOG_TAG, "-----Start login " + prepareAccount.accountType.toString() + " -----");

		switch (prepareAccount.accountType) 
		{
		case FET:
			startCarrierLogin();
			break;
		case FACEBOOK:
			startFacebookLogin();
			break;
		case EMAIL:
			// With true, EMAIL signs in again with the stored uid and no web page; with false, it
			// opens the email login page.
			if (showOfflineOption) //auto login
			{
				prepareAccount.userId = AccountManager2.getInstance().getUid();
				melnolinLogin(true); //exe Melnolin Login
			}
			else
				startEmailLogin();
			break;
		// FREE always goes straight to the confirm call, whatever the flag.
		case FREE: //auto login
			melnolinLogin(true); //exe Melnolin Login
			break;
		// Account types not listed above, including any newly added ones, throw here.
		default:
			throw new IllegalArgumentException("Unsupported login type!");
		}
	}

	/**
	 * Logs out, stops sync, closes the loading dialog and finishes with RESULT_CANCELED, so the
	 * caller sees that the user gave up.
	 */
	private void cancelLogin()
	{
		String className = LOG_TAG; 
		Log.e(className, "loginCancel");

		AccountManager2.getInstance().logout(this);
		SyncHelper.cancelSync();
		// The playlist query is closed at once and nothing is read from it.
		Cursor cursor = getContentResolver().query(PlaylistContract.CONTENT_URI, null, null, null, null);
		if (cursor != null) { cursor.close(); }

		if (loadingDialog != null)
		{ DialogHelper.toggleLoading(this, loadingDialog, false, false); }

		setResult(RESULT_CANCELED, null);
		finish();
	}

	/**
	 * Shown for ConfirmApi status -2. It cannot be cancelled, so the user must pick offline
	 * listening or a new login.
	 */
	private void showDuplicateLoginDialog()
	{
		String className = LOG_TAG;
		Log.w(className, "loginDuplicate");

		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					// Continues offline: the state is saved and broadcast first so onLoginFinished()
					// runs with OFFLINE.
					AccountManager2.getInstance().goOffline(LoginActivity.this);
					onLoginFinished();
					break;

				// Runs the confirm call again with the same prepareAccount.
				case DialogInterface.BUTTON_POSITIVE:
					melnolinLogin(true);
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.login_duplicate))
		.setNegativeButton("離線聽歌", listener)
		.setPositiveButton("重新登入", listener)
		.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Unlike cancelLogin, this keeps the activity open and sends the user back to the login
	 * selection screen under request 1.
	 */
	private void showToastAndLogout(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();

		AccountManager2.getInstance().logout(this);
		SyncHelper.cancelSync();
		Cursor cursor = getContentResolver().query(PlaylistContract.CONTENT_URI, null, null, null, null);
		if (cursor != null) { cursor.close(); }

		startLoginSelection();
	}

	/**
	 * Used for network errors, missing confirm results and status -99.
	 */
	private void showRetryDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setCancelable(false);
		builder.setPositiveButton("重試", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Retries with false, so an EMAIL account opens the email login page here instead
				// of signing in again with the stored uid.
				startLogin(false); //retry login
			}
		});
		// Offline listening is offered only when the account has a pay type id.
		if(!AccountManager2.getInstance().hasNoPayTypeId()) {
			builder.setNegativeButton("離線聽歌", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					AccountManager2.getInstance().goOffline(LoginActivity.this);
					onLoginFinished();
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show(); 
	}

	/**
	 * Shown for ConfirmApi status -3. It opens the device-limit page under request 100, and a
	 * RESULT_OK from that page runs the confirm call again.
	 */
	private void handleLoginOverThree(ConfirmApi.Result result)
	{
		String className = LOG_TAG; 
		Log.w(className, "loginOverThree");

		String webviewUrlHead = MelnolinApiHelper.getUrl(this, "over");
		String webviewUrlContent = "from=android" +
				"&userid=" + prepareAccount.userId;
		String webviewUrl = buildWebViewUrl(webviewUrlHead, webviewUrlContent);
		Intent intent = new Intent(this, DevicesExceedWebViewActivity.class);
		intent.putExtra("webViewTitle", "null");
		intent.putExtra("webViewUrl", webviewUrl);
		startActivityForResult(intent, 100);
	}

	/**
	 * Applies the confirmed account, sends stored song and podcast play records, and then goes on
	 * to the popup handling that finishes the login.
	 */
	private void onLoginSuccess(ConfirmApi.Result result) {
		String className = LOG_TAG; 
		Log.e(className, "loginSuccess");

		AccountManager2.getInstance().applyConfirmResult(LoginActivity.this, result, prepareAccount);
		trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.success, TrackEvents.forUser(AccountManager2.getInstance().getUid()));

		SongRecordTracker.reportSongRecords( 
				this, 
				new ReportApi(this) {

					@Override
					public void onResponseParsed(ApiResponse GApiResp) {
						super.onResponseParsed(GApiResp);
						try {

							ReportApi.Result result = getResult();
							// Stored records are deleted only when the response has no error, a
							// context is present, and the result is either null or successful. On
							// any other outcome they are kept.
							if( GApiResp.getError() != null || getContext() == null ||
									(result != null && !result.isSuccess) ) {
								SongRecordTracker.log("Login report fail..." + (result==null? "Result Null" : result.reason));
								return ;
							}
							SongRecordTracker.log("Login report web success...");

							SongRecordTracker.deleteSongRecords(getContext(), getUuidList());
						} catch(Exception e) { e.printStackTrace(); }
					}

					@Override
					public void onDuplicateLogin(Context context) {
						DuplicateLoginExceptionHandlerActivity.switchUi(context);
					}

					@Override
					public void onResult(ReportApi.Result result, ApiResponse response) {}
				}
				,true );

		// The podcast report follows the same pattern as the song report above but passes false as
		// the last argument.
		SongRecordTracker.reportSongRecords( 
				this, 
				new PodcastReportApi(this) {

					@Override
					public void onResponseParsed(ApiResponse GApiResp) {
						super.onResponseParsed(GApiResp);
						try {

							ReportApi.Result result = getResult();
							if( GApiResp.getError() != null || getContext() == null ||
									(result != null && !result.isSuccess) ) {
								SongRecordTracker.log("Login report fail...(ReportPodcastApi) " + (result== null ? "Result Null" : result.reason));
								return ;
							}
							SongRecordTracker.log("Login report web success...(ReportPodcastApi) ");

							SongRecordTracker.deleteSongRecords(getContext(), getUuidList());
						} catch(Exception e) { e.printStackTrace(); }
					}

					@Override
					public void onDuplicateLogin(Context context) {
						DuplicateLoginExceptionHandlerActivity.switchUi(context);
					}

					@Override
					public void onResult(ReportApi.Result result, ApiResponse response) {}
				}
				,false);

		//Login flow...
		handleLoginPopup(result);
	}

	/**
	 * Checks with the server whether a Facebook account is already linked. A null token, or an
	 * empty user id or token string, ends with a toast and a return to the selection screen.
	 */
	private void bindFacebookId(final AccessToken accessToken)
	{
		String className = LOG_TAG; 
		Log.e(className, "melnolinBindFacebookId");

		if (accessToken == null)
		{
			trackEvent(TrackEvents.fbBinding, TrackEvents.failure, null);
			showToastAndLogout(getString(R.string.login_error));
			return;
		}

		final String fbId = accessToken.getUserId();
		final String token = accessToken.getToken();

		if (TextUtils.isEmpty(fbId) || TextUtils.isEmpty(token))
		{
			trackEvent(TrackEvents.fbBinding, TrackEvents.failure, null);
			showToastAndLogout(getString(R.string.login_error));
			return;
		}
		Log.e(className, "fbId: " + fbId);
		Log.e(className, "accessToken received");

		// The "fb_check" task is built without starting; execute at the end of this method runs it
		// after the callback is set.
		final MelnolinAsyncTaskApi melnolinAsyncTaskApi = new MelnolinAsyncTaskApi(LoginActivity.this, "fb_check", false)
		{
			@Override
			public String getTaskName()
			{ return "melnolinBindFacebookId"; }
		};
		String params = "from=android" +
				"&FbID=" + fbId +
				"&token=" + token; 
		melnolinAsyncTaskApi.setCallback(new MelnolinAsyncTaskApi.Callback()
		{
			@Override
			public void onResult(ApiResponse result)
			{
				// Transport errors offer a retry, not a logout.
				if (result.getError() != null) 
				{ 
					trackEvent(TrackEvents.fbBinding, TrackEvents.failure, null);
					showRetryDialog(getString(R.string.alert_message_network_error));
					return; 
				}
				Log.e(LOG_TAG, "Get bindFacebookId result: " + result.getBody());

				try
				{
					final String status = XmlUtility.extractTagContent(result.getBody(), "status");
					// Status "0" means the account is already linked: the uid from the reply
					// becomes userId and the confirm call runs.
					if (status.equals("0")) //facebook ID binded
					{
						Log.e(LOG_TAG, "facebook ID binded before");
						prepareAccount.userId = XmlUtility.extractTagContent(result.getBody(), "uid");
						trackEvent(TrackEvents.fbBinding, TrackEvents.success, TrackEvents.forUser(prepareAccount.userId));
						melnolinLogin(true); //exe Melnolin Login
					}
					else
					{
						// Status "-1" opens the linking page under request 200, the same code as
						// email login, so its "uid" result goes through the same handler.
						if (status.equals("-1")) //facebook ID NOT binded yet
						{
							Log.e(LOG_TAG, "facebook ID NOT binded yet...");
							String webviewUrlHead = MelnolinApiHelper.getUrl(LoginActivity.this, "fb_bind");
							String webviewUrlContent = "?from=android" +
									"&FbID=" + fbId +
									"&token=" + token;
							String webViewUrl = webviewUrlHead + webviewUrlContent;
							Intent intent = new Intent(LoginActivity.this, LoginWebViewActivity.class);
							intent.putExtra("webViewTitle", "null");
							intent.putExtra("webViewUrl", webViewUrl);
							startActivityForResult(intent, 200);
						}
						else
						{
							showToastAndLogout(getResources().getString(R.string.login_bind_facebook_error));
						}

						// Every status other than "0", "-1" included, is tracked as a failure with
						// the status as its label.
						trackEvent(TrackEvents.fbBinding, TrackEvents.failure, TrackEvents.create(status, "錯誤碼"));
					}
				}
				catch (Exception e)
				{
					// Parsing failures are treated like network errors and offer a retry.
					trackEvent(TrackEvents.fbBinding, TrackEvents.failure, null);
					showRetryDialog(getString(R.string.alert_message_network_error));
					e.printStackTrace();
				}
			}
		});
		melnolinAsyncTaskApi.execute(params);
	}

	/**
	 * Sends prepareAccount to the confirm API. With needWsApi002 true, the reply decides the next
	 * step. With false, the login finishes at once and the reply is only tracked.
	 */
	private void melnolinLogin(boolean needWsApi002) {

		String className = LOG_TAG; 
		Log.e(className, "melnolinLogin");

		recordStartTime();

		// The disk cache proxy is initialized only when the launching intent has no extras.
		if(getIntent().getExtras() == null) {
			DiskCacheProxy.initialize(LoginActivity.this);
		}

		String confirmUrl = ConfirmApi.buildParams(this, prepareAccount);
		trackEvent(TrackEvents.confirmBeforeLogin, null, null);

		// The false path comes only from the cancel button of the AIC register dialog.
		if (!needWsApi002)
		{
			onLoginFinished();
			new ConfirmApi(this)
			{
				@Override
				public void onResult(ConfirmApi.Result result, ApiResponse rsp) {
					trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.success, TrackEvents.forUser(AccountManager2.getInstance().getUid()));
				}

				@Override
				public void onDuplicateLogin(Context context) {

				}
			}.execute(confirmUrl);
		}
		else
		{
			new ConfirmApi(this)
			{
				@Override
				public  void onResult(ConfirmApi.Result result, ApiResponse rsp)
				{
					try {
						Log.e(LOG_TAG, "ConfirmApi: " + rsp.getBody());

						// A null result counts as a server failure and offers a retry.
						if (result == null)
						{
							trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.failure, TrackEvents.create("23951582", "Server 錯誤(無result.status)"));
							showRetryDialog(getString(R.string.alert_message_network_error));
							return;
						}

						// A status that is not numeric throws inside the try. It is only printed,
						// so no dialog follows.
						int res = Integer.valueOf(result.status);
						switch (res)
						{
						// Status 0 hands over to onLoginSuccess, which finishes the login through
						// handleLoginPopup.
						case 0: // 登入成功
							Log.e(LOG_TAG, "ConfirmApi: 0...成功");
							onLoginSuccess(result);
							break;
						case -1: // 資料不正確
							Log.e(LOG_TAG, "ConfirmApi: -1...資料不正確");
							trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.failure, TrackEvents.create(result.status, "登入失敗(資料不正確)"));
							showToastAndLogout(getResources().getString(R.string.login_failed));
							break;
						case -2: // 重複登入
							Log.e(LOG_TAG, "ConfirmApi: -2...重複登入");
							trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.failure, TrackEvents.create(result.status, "登入失敗(重覆登入)"));
							showDuplicateLoginDialog();
							break;
						case -3: // 超過三隻手機
							Log.e(LOG_TAG, "ConfirmApi: -3...超過三隻手機");
							trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.failure, TrackEvents.create(result.status, "登入失敗(超過三隻手機)"));
							handleLoginOverThree(result);
							break;
						case -99: // 其它未知原因
							Log.e(LOG_TAG, "ConfirmApi: -99...其它未知原因");
							trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.failure, TrackEvents.create(result.status, "登入失敗(其它未知原因)"));
							showRetryDialog(getString(R.string.alert_message_network_error));
							break;
						// Any other status logs the user out and returns to the selection screen.
						default:
							Log.e(LOG_TAG, "ConfirmApi: unknown response status " + res);
							trackEvent(TrackEvents.confirmAfterLogin, TrackEvents.failure, TrackEvents.create(result.status, "登入失敗"));
							showToastAndLogout(getResources().getString(R.string.login_failed));
							break;
						}//switch
					}catch(Exception e) { e.printStackTrace(); } //try-catch
				}

				@Override
				public void onDuplicateLogin(Context context) {
					Log.e(LOG_TAG, "ConfirmApi: onDuplicateLogin...");
				}
			}.execute(confirmUrl);
		}

	}

	/**
	 * Starts a new LoginFinishedAsyncTask each time. Every successful, offline or closed outcome
	 * ends here, and then in startMelnolin.
	 */
	private void onLoginFinished() {
		String className = LOG_TAG; 
		Log.e(className, "onLoginFinished");
		new LoginFinishedAsyncTask(LoginActivity.this).execute();
	}

	/**
	 * FACEBOOK registration uses the same path as Facebook login, where an unlinked account is
	 * sent to the linking page. Any type other than FACEBOOK or EMAIL throws.
	 */
	private void startRegister() {
		String className = LOG_TAG; 
		Log.e(className, "-----Start register " + prepareAccount.accountType.toString() + " -----");

		switch (prepareAccount.accountType) 
		{
		case FACEBOOK:
			startFacebookLogin();
			break;
		case EMAIL:
			startEmailRegister();
			break;
		default:
			throw new IllegalArgumentException("Unsupported login type!");
		}
	}

	/**
	 * Analytics failures are printed and swallowed so that tracking never breaks the login flow.
	 */
	private void trackEvent(TrackItem category, TrackItem action, TrackItem label)
	{
		try
		{ AnalyticsTracker.sendEvent(this, category, action, null, label, null); }
		catch (Exception e)
		{ e.printStackTrace(); }
	}

	private void showAicLoginDialog(String nickname, String msisdn)
	{
		// Skips the dialog once the activity is finishing, because showing it then would fail.
		if (isFinishing()) {return;}

		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					startLoginSelection();
					break;
				case DialogInterface.BUTTON_POSITIVE:
					// Accepting uses the AIC token as a FET account. startAicLogin copies the
					// token into userId and clears the display fields.
					prepareAccount.accountType = AccountType.FET;
					startAicLogin();
					break;
				}
			}
		};

		String message = String.format(getString(R.string.alert_message_already_registered), nickname, msisdn);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setPositiveButton(getResources().getString(R.string.screen_share_command_use), listener)
		.setNegativeButton(getResources().getString(R.string.action_try_again), listener)
		.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shown for ACTION_AUTO with a FREE account that onCreate has already marked OPENED.
	 */
	private void showAicRegisterDialog(final String nickname, final String msisdn)
	{
		if (isFinishing()) {return;}

		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:

					// The positive button leads to the AIC login dialog only when an AIC token is
					// present; otherwise it opens the login selection screen.
					if (prepareAccount.hasToken())
					{
						Log.e(LOG_TAG, "AIC LOGIN: don't have Uid, have aicUid");
						showAicLoginDialog(nickname, msisdn);
					}
					else
					{
						Log.e(LOG_TAG, "AIC LOGIN: don't have Uid, don't have aicUid");
						startLoginSelection();
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// Cancel keeps the FREE login: the login finishes at once and the confirm
					// reply is only tracked.
					melnolinLogin(false);
					break;
				// The neutral button opens the register selection screen under request 2.
				case DialogInterface.BUTTON_NEUTRAL:
					startRegisterSelection();
					break;
				}
			}
		};

		String message = getString(R.string.alert_message_not_registered);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		.setPositiveButton(getResources().getString(R.string.action_register), listener)
		.setNeutralButton(getResources().getString(R.string.action_use_melnolin_account), listener)
		.setNegativeButton(getResources().getString(R.string.alert_dialog_cancel), listener)
		.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Request code 1; onActivityResult reads the "loginType" extra and starts that login.
	 */
	private void startLoginSelection() {
		Intent intent = new Intent(LoginActivity.this, LoginSelectionActivity.class);
		startActivityForResult(intent, 1);

	}

	/**
	 * Turns the confirm result's msgDisplay into popup data or a dialog. Every branch broadcasts
	 * the login state before onLoginFinished, and for "3" this happens only when the dialog button
	 * is pressed.
	 */
	private void handleLoginPopup(ConfirmApi.Result result){

		String msgDisplay = result.msgDisplay;
		String msg = result.msg;
		String msgUrl = result.msgUrl;
		// The bonus is stored before the branches so that startMelnolin returns it whatever the
		// display mode.
		setBonus(result.getBonusAddNum()) ;

		if (msgDisplay.equals("1")) {
			Log.e(LOG_TAG, "msgDisplay.equals(1)");
			popupMessageInfo = null;
			// The message counts only if something remains after spaces are removed. For example,
			// "   " becomes "" and no popup is created, but the login still finishes.
			if ( !TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.replace(" ", "")) ) {
				popupMessageInfo = new PopupMessageInfo();
				popupMessageInfo.setTitle(msg);
				popupMessageInfo.setMessage(msgUrl) ;

				AccountManager2.getInstance().broadcastLoginState(LoginActivity.this);
				//.發廣播	
				onLoginFinished();	
			}		
			else {
				AccountManager2.getInstance().broadcastLoginState(LoginActivity.this);
				//.發廣播	
				onLoginFinished();	
			}

		} else if(msgDisplay.equals("2")){
			Log.e(LOG_TAG, "msgDisplay.equals(2)");
			String strOldEventId = AccountPrefs.getInstance().getString(this, "POPUPBANNER_EVENT_ID");			
			// A new event id resets the show count to 0, stores the image and event id, and sets
			// the show flag; the same event id leaves these stored values unchanged.
			if(! strOldEventId.equals(result.event_id) ){
				AccountPrefs.getInstance().putInt(this, "POPUPBANNER_SHOW_TIMES", 0);
				AccountPrefs.getInstance().putString(this, "POPUPBANNER_IMGURL", result.msg);
				AccountPrefs.getInstance().putBoolean(this, "POPUPBANNER_SHOW", true);
				AccountPrefs.getInstance().putString(this, "POPUPBANNER_EVENT_ID", result.event_id);
			} 

			// The banner is built only while the stored show flag is true.
			boolean showBanner = AccountPrefs.getInstance().getBoolean(this, "POPUPBANNER_SHOW", false) ;
			int show_second = result.getNotShowNumber() ;
			String imgUrl = result.msg ;
			if ( showBanner  ) { popupBannerInfo = new PopupBannerInfo();}
			else { popupBannerInfo = null; }

			if(popupBannerInfo != null){			
				popupBannerInfo.setImageUrl(strOldEventId);
				popupBannerInfo.setDisplaySeconds(show_second);
				popupBannerInfo.setLinkUrl(imgUrl);
				popupBannerInfo.setTitle(msgUrl);
			}

			AccountManager2.getInstance().broadcastLoginState(LoginActivity.this);
			//.發廣播	
			onLoginFinished();	
		} else if(msgDisplay.equals("3")) {
			Log.i(LOG_TAG, "Login message: " + msg);

			// For "3" the login waits for the user: the single button broadcasts and finishes.
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					AccountManager2.getInstance().broadcastLoginState(LoginActivity.this);
					onLoginFinished();
				}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(msg)
					.setPositiveButton(getResources().getString(R.string.alert_dialog_cancel), listener)
					.setCancelable(false);

					AlertDialog dialog = builder.create();
					// If the activity is already finishing, the dialog is never shown and its
					// button cannot finish the login.
					if (!isFinishing()) { dialog.show(); }

		} else {
			AccountManager2.getInstance().broadcastLoginState(LoginActivity.this);
			//.發廣播	
			onLoginFinished();
		}
	}

	/**
	 * Request code 2; onActivityResult reads the "loginType" extra and starts that registration.
	 */
	private void startRegisterSelection() {
		Intent intent = new Intent(LoginActivity.this, RegisterSelectionActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * Final step of every login. It starts sync and patches when online, recovers downloads,
	 * counts the login, warns after a long gap, and returns RESULT_OK with the bonus and popup
	 * extras.
	 */
	private void startMelnolin(Context context)
	{
		if (context == null) { return; }
		if (isFinishing()){ return; }

		String className = LOG_TAG; 
		Log.e(className, "startMelnolin");

		//檢查同步及稍後開始同步
		if (!AccountManager2.getInstance().isOffline()) 
		{
			Log.d(LOG_TAG, "onLoginFinished: start to sync All");
			// On the first pass the KEY_PATCH_001 patch runs and no sync is requested. Later
			// logins create the sync account and request sync.
			if ( PatchLauncher.isPatchDone(context, "KEY_PATCH_001") ) {
				SyncHelper.createAccount(context);
				SyncHelper.requestSync(1);
			}
			else {
				PatchLauncher.runPatch(context, "KEY_PATCH_001");
			}
			// KEY_PATCH_002 runs once, on the first online login where it is not yet done.
			if ( !PatchLauncher.isPatchDone(context, "KEY_PATCH_002") ) {
				PatchLauncher.runPatch(context, "KEY_PATCH_002");
			}
		}
		// Download recovery and stopping the download service happen in every login state, offline
		// included.
		DownloadMusicHelper.getInstance().recoverDownloads(getApplicationContext());
		FeelingWallDownloadService.stopDownloadService(this);
		// The counter is incremented before use, so a stored 4 is saved and logged as 5.
		int loginCount = AccountPrefs.getInstance().getInt(context, "LOGIN_COUNT", 0);
		AccountPrefs.getInstance().putInt(context, "LOGIN_COUNT", ++loginCount);

		// The long-gap alert is shown only for OPENED logins, not for OFFLINE or CLOSED ones.
		if (AccountManager2.getInstance().getLoginState() == LoginState.OPENED)
		{
			Log.d(LOG_TAG, "Login Successful!, uid="+AccountManager2.getInstance().getUid()+
					", login count="+loginCount);
			// Show long login alert
			showLongLoginAlert();
		}	

		// Login success
		Intent resultIntent = new Intent();
		// Always present; -1 tells the caller there is no bonus.
		resultIntent.putExtra("ARGS_BOUNS", bonus);		

		Log.e(LOG_TAG, "if (mBouns > 0) " + String.valueOf(bonus));
		if(popupBannerInfo != null )	{ 
			resultIntent.putExtra("ARGS_POPUP_BANNER_INFO", popupBannerInfo); 
		}   
		if(popupMessageInfo != null )	{ 
			resultIntent.putExtra("ARGS_POPUP_MESSAGE_INFO", popupMessageInfo); 
		}   

		if ( loadingDialog != null )
		{ DialogHelper.toggleLoading(this, loadingDialog, false, false); }

		setResult(RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Uses the AIC token as the user id. FET also clears the name and avatar. Other types, such as
	 * FREE, keep their userId, and then the confirm call runs.
	 */
	private void startAicLogin()
	{
		Log.e(LOG_TAG, "Start AIC login...");
		if (prepareAccount.accountType == AccountType.FET)
		{
			prepareAccount.userId = prepareAccount.token;
			prepareAccount.displayName = "";
			prepareAccount.avatarUrl = "";
		}
		else if (prepareAccount.accountType == AccountType.FACEBOOK)
		{
			prepareAccount.userId = prepareAccount.token;
		}
		else if (prepareAccount.accountType == AccountType.EMAIL)
		{
			prepareAccount.userId = prepareAccount.token;
		}
		melnolinLogin(true);
	}

	private void showLongLoginAlert()
	{
		// last_login_time
		Date lastLoginTime = null;
		// The stored last-login time must match this pattern; a parse failure is printed and no
		// alert is shown.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
		try {
			if (!TextUtils.isEmpty(AccountManager2.getInstance().getLastLoginTime()))
				lastLoginTime = sdf.parse(AccountManager2.getInstance().getLastLoginTime());
		} catch(Exception e) { e.printStackTrace(); }

		// currentTime checking
		if(lastLoginTime != null) {
			Date now = new Date();
			long diff = now.getTime() - lastLoginTime.getTime();
			// Whole hours, truncated: a 90,000,000 ms gap gives 25 hours and shows the alert,
			// while 86,399,999 ms gives 23 and does not.
			int diffHour = (int)(diff/(1000*60*60));

			// A last-login time in the future is measured by its size too, so 30 hours ahead also
			// shows the alert.
			if(diffHour < 0)
				diffHour *=-1;

			if (diffHour >= 24)
			{
				String message = getString(R.string.dialog_alert_empty_token);
				(new MelnolinAlert()).createDialog(this, 1, MelnolinAlert.createMessageBundle(message)).show();
			}
		}
	}

	/**
	 * Opens the email login page under request 200. The "uid" it returns feeds the confirm call.
	 */
	private void startEmailLogin()
	{
		String className = LOG_TAG; 
		Log.e(className, "Start email login...");
		recordStartTime();

		String webviewUrlHead = MelnolinApiHelper.getUrl(LoginActivity.this, "fb_email");
		String webviewUrlContent = "from=android" +
				"&userid=" + AccountManager2.getInstance().getUid();
		String webViewUrl = buildWebViewUrl(webviewUrlHead, webviewUrlContent);
		Log.e(className, "webViewUrl:" + webViewUrl);
		Intent intent = new Intent(LoginActivity.this, LoginWebViewActivity.class);
		intent.putExtra("webViewTitle", "null");
		intent.putExtra("webViewUrl", webViewUrl);
		startActivityForResult(intent, 200);
	}

	/**
	 * The signup page also uses request 200, so registration ends in the same handler as email
	 * login.
	 */
	private void startEmailRegister()
	{
		String className = LOG_TAG; 
		Log.e(className, "-----Start Login via " + AccountType.EMAIL.toString() + " -----");

		String webviewUrlHead = MelnolinApiHelper.getUrl(LoginActivity.this, "fb_signup");
		String webviewUrlContent = "from=android" +
				"&userid=" + AccountManager2.getInstance().getUid();
		String webViewUrl = buildWebViewUrl(webviewUrlHead, webviewUrlContent);
		Log.e(className, "webViewUrl:" + webViewUrl);
		Intent intent = new Intent(LoginActivity.this, LoginWebViewActivity.class);
		intent.putExtra("webViewTitle", "null");
		intent.putExtra("webViewUrl", webViewUrl);
		startActivityForResult(intent, 200);
	}

	private void startFacebookLogin() 
	{
		Log.e(LOG_TAG, "Start Facebook login...");
		// An existing SDK session skips the Facebook dialog and goes straight to linking.
		if (FacebookUtility.isLoggedIn())
		{ 
			bindFacebookId(AccessToken.getCurrentAccessToken()); 
			return; 
		}
		recordStartTime();

		// The callback is registered after the login starts, but the SDK delivers results only
		// through callbackManager in onActivityResult, which comes later.
		LoginManager.getInstance().logInWithReadPermissions(this, FacebookUtility.READ_PERMISSIONS);
		LoginManager.getInstance().registerCallback
		(callbackManager,
				new FacebookCallback<LoginResult>()
		{
			@Override
			public void onError(FacebookException e) 
			{
				Log.e(LOG_TAG, "FBLogin onError");


				// Errors act only when an exception object is present. A cancel exception ends
				// like a cancel; other errors log out and return to selection.
				if (e != null)
				{
					trackEvent(TrackEvents.login, TrackEvents.failure, TrackEvents.facebookMember);
					if (e instanceof FacebookOperationCanceledException) 
					{ 
						Log.e(LOG_TAG, "user cancel facebook login");
						cancelLogin(); 
					}
					else
					{
						Log.e(LOG_TAG, "facebook error: " + e.toString());
						showToastAndLogout(getResources().getString(R.string.login_bind_facebook_error));
					}

					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(LoginResult result) 
			{
				trackEvent(TrackEvents.login, TrackEvents.success, TrackEvents.facebookMember);
				Log.e(LOG_TAG, "FBLogin onSuccess");

				AccessToken accessToken = result.getAccessToken(); 
				bindFacebookId(accessToken); 
			}

			@Override
			public void onCancel() 
			{
				trackEvent(TrackEvents.login, TrackEvents.cancel, TrackEvents.facebookMember);
				Log.e(LOG_TAG, "FBLogin onCancel");

				cancelLogin(); 
			}
		}
		);
	}

	/*
	 * -----activity override-----
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(LOG_TAG, "onActivityResult");

		// Every result goes to the Facebook callback manager first, so SDK login results reach the
		// callback registered in startFacebookLogin.
		if (callbackManager != null)
		{ callbackManager.onActivityResult(requestCode, resultCode, data); }

		switch (requestCode)
		{
		case 1: // LoginSelectionActivity
			if (resultCode == RESULT_OK)
			{ 
				// A missing "loginType" extra falls back to FREE.
				prepareAccount.accountType = AccountType.fromOrdinal(data.getIntExtra("loginType", AccountType.FREE.ordinal()));
				startLogin(false); //login
			}
			else
			{ 
				// A cancelled selection ends the activity; any other non-OK code logs out and
				// reopens the selection screen.
				if ( resultCode == RESULT_CANCELED ) { cancelLogin();  }
				else {
					showToastAndLogout(getString(R.string.login_error));
				}			
			}
			break;

		case 2: // RegisterSelectionActivity
			if (resultCode == RESULT_OK)
			{
				prepareAccount.accountType = AccountType.fromOrdinal(data.getIntExtra("loginType", AccountType.FREE.ordinal()));
				startRegister();
			}
			else
			{ 
				if ( resultCode == RESULT_CANCELED ) { cancelLogin();  }
				else {
					showToastAndLogout(getString(R.string.login_error));
				}
			}
			break;

		// Result of the device-limit page; RESULT_OK runs the confirm call again with the same
		// account.
		case 100: // user remove device from OverThree
			if (resultCode == RESULT_OK)
			{ melnolinLogin(true); } //exe Melnolin Login
			else
			{ showToastAndLogout(getString(R.string.login_error)); }
			break;

		// Shared by email login, email signup and Facebook linking; the page's "uid" becomes
		// userId.
		case 200: // email登入/註冊或facebook綁定完成
			if (resultCode == RESULT_OK)
			{
				trackEvent(TrackEvents.login, TrackEvents.success, TrackEvents.emailMember);
				prepareAccount.userId = data.getStringExtra("uid");
				melnolinLogin(true); //exe Melnolin Login
			}
			else if (resultCode == RESULT_CANCELED)
			{
				trackEvent(TrackEvents.login, TrackEvents.cancel, TrackEvents.emailMember);
				cancelLogin();
			}
			else
			{
				trackEvent(TrackEvents.login, TrackEvents.failure, TrackEvents.emailMember);
				showToastAndLogout(getString(R.string.login_error));
			}
			break;

		// Result of the carrier sign-in page from startCarrierLogin.
		case 201: // 電信帳號登入完成
			if (resultCode == RESULT_OK)
			{
				trackEvent(TrackEvents.login, TrackEvents.success, TrackEvents.fetMember);
				prepareAccount.userId = data.getStringExtra("uid");
				melnolinLogin(true); //exe Melnolin Login
			}
			else if (resultCode == RESULT_CANCELED)
			{
				trackEvent(TrackEvents.login, TrackEvents.cancel, TrackEvents.fetMember);
				cancelLogin();
			}
			else
			{
				trackEvent(TrackEvents.login, TrackEvents.failure, TrackEvents.fetMember);
				showToastAndLogout(getString(R.string.login_error));
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Only logs an undefined orientation; all changes still go to the superclass.
		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)
		{
			Log.e(LOG_TAG, "newConfig.orientation: " + newConfig.orientation);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		Log.e(LOG_TAG, "onCreate");


		// Without all permissions the activity finishes at once with result code 905, and no login
		// state changes.
		if ( !AppPermissionHelper.isGrantAllPermission(this.getApplicationContext()) )  {
			Log.e(LOG_TAG, "!AppPermissionManager.isGrantAllPermission()");
			setResult(905);
			finish();
			return;
		}


		NotificationHelper.initialize(this);

		// Without a network only the dialog is shown. Its button saves and broadcasts OFFLINE, or
		// CLOSED when offline listening is unavailable, then finishes through onLoginFinished().
		if ( !DeviceUtility2.isNetworkAvailable(this) ) {
			// An account without a pay type id gets its own message.
			String errorMsg = getString(R.string.alert_message_no_network);
			if ( AccountManager2.getInstance().hasNoPayTypeId() )
				errorMsg = "偵測不到網路連線！如需使用線上服務，請檢查您的連線狀態！";

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// OFFLINE, or CLOSED without a pay type id, is saved and broadcast before
					// onLoginFinished, so the background task and startMelnolin see that state.
					LoginState loginState = LoginState.OFFLINE ;
					if ( AccountManager2.getInstance().hasNoPayTypeId() )
						loginState = LoginState.CLOSED ;

					AccountManager2.getInstance().setLoginState(loginState);
					AccountManager2.getInstance().saveAccount(LoginActivity.this);					
					AccountManager2.getInstance().broadcastLoginState(LoginActivity.this);
					LoginActivity.this.onLoginFinished();	
				}};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(errorMsg)
				.setPositiveButton("確定", listener)
				.setCancelable(false );
				AlertDialog dialog = builder.create();
				dialog.show();
				return ;
		}

		final String action = getIntent().getAction();

		// Opening from the notification player only broadcasts the current state and returns
		// RESULT_OK, with no loading dialog or confirm call.
		if ( action.equals("ACTION_OPEN_FROM_NOTIFICATION_PLAYER") ) {
			Log.e(LOG_TAG, "ACTION_OPEN_FROM_NOTIFICATION_PLAYER");
			AccountManager2.getInstance().broadcastLoginState(LoginActivity.this);
			//.發廣播	
			setResult(RESULT_OK, null);
			finish();
			return;
		}
		else  {
			loadingDialog = DialogHelper.toggleLoading(this, loadingDialog, false, true);
		}

		callbackManager = FacebookUtility.getCallbackManager();
		// Starts from the stored login type in the OPENING state, with empty strings for the other
		// fields.
		prepareAccount = new PrepareMelnolinAccount(AccountManager2.getInstance().getLoginType(), LoginState.OPENING, "", "", "", "");

		new AicAuthTask(this.getApplicationContext()) {
			@Override
			public void onAuthorized(String aicUid, String nickname, String msisdn) {

				Log.e(LOG_TAG, "onPrepareCompleted: aicUid =" + aicUid +
						", nickName =" + nickname +
						", phoneNumber = " + msisdn);
				// A null AIC uid is replaced with "" so that later equals calls on the token do
				// not hit null.
				if ( aicUid == null ) aicUid ="";


				prepareAccount.token = aicUid; 
				// The action string was already compared in the notification check above, so this
				// null branch is not reached.
				if (action == null)
				{ throw new UnsupportedOperationException("LoginActivity onCreate action == null"); }
				else if (action.equals("ACTION_AUTO"))
				{
					Log.e(LOG_TAG, "ACTION_AUTO");

					if (AccountManager2.getInstance().getLoginType() == AccountType.FREE) //Free login
					{
						Log.e(LOG_TAG, "ACTION_AUTO LoginType.FREE");

						// A FREE account is marked OPENED and saved before the dialog, so
						// finishing through the cancel button keeps that state.
						AccountManager2.getInstance().setLoginState(LoginState.OPENED);
						AccountManager2.getInstance().saveAccount(LoginActivity.this);

						showAicRegisterDialog(nickname, msisdn);
					}
					else //other login types
					{ 
						// AIC login is used when the AIC token matches the stored uid, or when no
						// token came back but a stored AIC uid exists (it becomes the token).
						// Otherwise the stored account type signs in through startLogin(true).
						if (prepareAccount.hasToken() && prepareAccount.token.equals(AccountManager2.getInstance().getUid()))
						{
							// have Uid, have aicUid, Uid == aicUid
							Log.e(LOG_TAG, "AIC LOGIN: have Uid, have aicUid, Uid == aicUid");
							startAicLogin(); //have aic_uid
						}
						else if (!prepareAccount.hasToken() && !TextUtils.isEmpty(AccountManager2.getInstance().getAicUid()))
						{
							// have Uid, don't have aicUid, have MelnolinAccountManager.getInstance().getAicUid()
							prepareAccount.token = AccountManager2.getInstance().getAicUid();
							Log.e(LOG_TAG, "AIC LOGIN: have Uid, don't have aicUid, have MelnolinAccountManager.getInstance().getAicUid()");
							startAicLogin(); //have aic_uid
						}
						else
						{
							startLogin(true); //have uid
						}


					}
				}
				else if (action.equals("ACTION_SELECT_LOGIN"))
				{
					Log.e(LOG_TAG, "ACTION_SELECT_LOGIN");

					// With an AIC token the user is first offered that phone account; without one
					// the selection screen opens.
					if (prepareAccount.hasToken())
					{ 
						showAicLoginDialog(nickname, msisdn);
					} //have aic_uid
					else
					{ startLoginSelection(); } //don't have aic_uid
				}
				else if (action.equals("ACTION_SELECT_REGISTER"))
				{
					Log.e(LOG_TAG, "ACTION_SELECT_REGISTER");

					startRegisterSelection();
				}
				else
				{ throw new UnsupportedOperationException("Unsupport action!"); }
			}
		}.execute();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e(LOG_TAG, "onDestroy");

		// Hides a still-open loading dialog so it does not outlive the activity.
		if ( loadingDialog != null )
		{ DialogHelper.toggleLoading(this, loadingDialog, false, false); }
	}

	/*
	 * -----helper-----
	 */
	private String buildWebViewUrl(String webviewUrlHead, String webviewUrlContent)
	{
		// Encrypts the parameter string and appends it as the single q parameter. For head H and
		// content "from=android&userid=U", the result is H, then "?q=", then the cipher output.
		return webviewUrlHead + "?q=" + AesCipher.encryptWithRand("AES/CBC/PKCS5Padding",
				webviewUrlContent);
	}

	private void recordStartTime()
	{
		// Overwritten at the start of each carrier, email, Facebook or confirm attempt.
		startTime = TimeUtils.getNowDate();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

}

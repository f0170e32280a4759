/*
 * Tracks whether the app runs in car mode and handles connect and disconnect events. Below Android
 * 12, isCarMode asks UiModeManager; from 12 on, it reads a static flag set by detectCarApp or
 * setCarMode. Session timing is persisted in AutoPreferences: connecting reports any leftover
 * duration and then stores a start time, and disconnecting releases the music provider and reports
 * the duration, which clears the stored start. It also adds shuffle and repeat custom actions to a
 * playback state.
 */
package com.melnolin.Auto;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.R;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.RepeatMode;

public class CarModeHelper {
	public final static String TAG = "c";
	/**
	 * Process-wide static, shared by detectCarApp, setCarMode and isCarModeActive; only setCarMode
	 * can clear it.
	 */
	private static boolean carModeActive = false;
	public static void addCustomActions(MediaPlayerService service, PlaybackStateCompat.Builder stateBuilder){
		// The shuffle action is always added; only its icon reflects the current shuffle state.
		int iconIdShuffle = R.drawable.auto_item_shuffleoff;
		if(service.isShuffleEnabled()) {
			iconIdShuffle = R.drawable.auto_item_shuffle;
		}
		PlaybackStateCompat.CustomAction customActionShuffle = new PlaybackStateCompat.CustomAction.Builder(
				"ACTION_AUTO_SET_SHUFFLE_MODE",
				service.getString(R.string.AutoSetShuffleMode),
				iconIdShuffle
		).build();
		stateBuilder.addCustomAction(customActionShuffle);

		// 設定repeat模式圖示
		int iconIdRepeat = -1;
		if(service.getRepeatMode().equals(RepeatMode.NONE)) {
			iconIdRepeat = R.drawable.auto_item_repeatoff;
		}else if(service.getRepeatMode().equals(RepeatMode.REPEAT_ALL)) {
			iconIdRepeat = R.drawable.auto_item_repeatall;
		}else if(service.getRepeatMode().equals(RepeatMode.REPEAT_ONE)) {
			iconIdRepeat = R.drawable.auto_item_repeatonce;
		}

		// A repeat mode outside the three checked values leaves -1, so no repeat action is added.
		if(iconIdRepeat != -1){
			PlaybackStateCompat.CustomAction customActionRepeat = new PlaybackStateCompat.CustomAction.Builder(
					"ACTION_AUTO_SET_REPEAT_MODE",
					service.getString(R.string.AutoSetRepeatMode),
					iconIdRepeat
			).build();
			stateBuilder.addCustomAction(customActionRepeat);
		}
		
		

	}
	/**
	 * A stored -1 means no session is recorded and gives "". Otherwise the result is whole
	 * seconds, e.g. start 1000 and now 1360 give "360".
	 */
	private static String getElapsedTimeText(Context context){
		long startSecond = AutoPreferences.getInstance().getLongOrDefault(context, KEY_AUTO_START_TIME, -1);
		long nowSecond = TimeUtils.getNowSeconds();
		if(startSecond == -1) {
			return "";
		}else {
			return String.valueOf(nowSecond-startSecond);
		}
	}

	/**
	 * 進入車載模式：暫停播放、報送Auto時間、儲存auto開始的時間、清空播放列表
	 * */
	public static void onCarConnected(MediaPlayerService service){
		// Order matters here. Reporting first removes a start time left by a session that never
		// saw a disconnect. Only then can saveAutoStartTime, which writes only when the key is
		// absent, store a fresh start.
		if(service == null) {
			return;
		}

		//暫停播放
		service.pausePlayback();
		// 報送Auto時間
		CarModeHelper.reportAutoDuration(service, false);
		// 儲存auto開始的時間
		CarModeHelper.saveAutoStartTime(service);
		// 清空播放列表
		AutoQueueHelper.clearQueue(service);

	}
	public static void onCarDisconnected(MediaPlayerService service){
		if(service == null) {
			return;
		}
		if(service.getAutoMusicProvider() != null) {
			service.getAutoMusicProvider().release(service);
		}

		// Passing true selects the disconnect event. The report also removes the stored start
		// time.
		CarModeHelper.reportAutoDuration(service, true);
	}


	public static boolean isCarMode(Context context) {
		if (DeviceUtility.isAndroid12OrAbove()) {
			return isCarModeCompat(context);
		}
		// Any exception while reading the mode falls through to the non-car result.
		try {
			UiModeManager modeManager = (UiModeManager) context
					.getSystemService(Context.UI_MODE_SERVICE);
			if (modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
				Log.e(TAG, "Running in Car mode");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e(TAG, "Running on a non-Car mode");
		return false;
	}
	public static boolean isCarModeCompat(Context context) {
		boolean carMode = isCarModeActive();
		if(carMode){
			Log.e(TAG,"Running in Car mode 12");
		}else{
			Log.e(TAG,"Running on a non-Car mode 12");
		}
		return carMode;
	}
	private final static String KEY_AUTO_START_TIME = "KEY_AUTO_START_TIME";
	public static void saveAutoStartTime(Context context){
		Log.e(TAG,"saveAutoStartTime");
		// Writes only when no start is stored, so repeated calls keep the earliest start.
		if(AutoPreferences.getInstance().getLongOrDefault(context, KEY_AUTO_START_TIME, -1) == -1) {
			long nowSecond = TimeUtils.getNowSeconds();
			AutoPreferences.getInstance().putLong(context, KEY_AUTO_START_TIME, nowSecond);
			Log.e(TAG,"saveAutoStartTime: Success");
		}
	}
	public static void reportAutoDuration(Context context, boolean isCarConnected){
		String elapsedTime = getElapsedTimeText(context);
		// With no stored start, nothing is sent and nothing is removed.
		if(TextUtils.isEmpty(elapsedTime)) {
			return;
		}
		// true maps to the disconnect event and false to the connecting event; the elapsed seconds
		// go along as the event value.
		TrackItem action = isCarConnected ? TrackEvents.disconnect : TrackEvents.connecting;
		AnalyticsTracker.sendEvent(context, TrackEvents.carModeScreen, null, null, action, TrackEvents.create(elapsedTime, "時間長度(秒)"));
		AutoPreferences.getInstance().remove(context, KEY_AUTO_START_TIME);
	}

	/**
	 * Only from Android 12 on. It sets the flag once, when the given package name equals one fixed
	 * name, and never clears it.
	 */
	public static void detectCarApp(String packageName){
		if (!DeviceUtility.isAndroid12OrAbove()) {
			return;
		}

		if(carModeActive) return;

		if(TextUtils.isEmpty(packageName)){
			return;
		}

		if(!packageName.equals("com.google.android.projection.gearhead")){
			return;
		}

		carModeActive = true;
	}
	public static boolean isCarModeActive(){
		return carModeActive;
	}

	public static void setCarMode(boolean active){
		carModeActive = active;
	}
}

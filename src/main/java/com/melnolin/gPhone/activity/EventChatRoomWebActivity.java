/*
 * Hosts an event chat web page whose links open either an image viewer or a voice clip handled by
 * MediaPlayerService. The activity binds to that service in onResume, unbinds in onPause, and
 * sends it requests as raw binder transactions: code 101 carries a URL, code 102 an empty parcel.
 * openSong registers this activity with the service, and onCompletion then calls stopplay() in the
 * page. If the service is not already running, or its connection drops, the activity finishes.
 */
package com.melnolin.gPhone.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.ChatMediaPlayerStatus;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.util.Log;

public class EventChatRoomWebActivity extends AbstractWebActivity implements
		View.OnClickListener ,MediaPlayer.OnCompletionListener{
	private String TAG = EventChatRoomWebActivity.class.getSimpleName();
	/**
	 * Links with this scheme open the image viewer; every other link that reaches handleUrl is
	 * treated as a voice clip once OpenSongTAG is stripped.
	 */
	private String OpenImageTAG = "openimage://";
	private String OpenSongTAG = "opensong://";
	IBinder ib;
	private boolean mIsBound = false;
	private MediaPlayerService mBoundService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.introFinishBtn).setOnClickListener(this);
	}

	@Override
	public void closeWindow(WebView view) {
		Intent returnIntent = new Intent();  
		setResult(RESULT_OK, returnIntent);
		try {
			// closeSong runs before doUnbindService because it needs the binder from the current
			// connection.
			closeSong();
		} catch (Exception e) {
			e.printStackTrace();
		}
		doUnbindService();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		doUnbindService();
		EasyTracker.getInstance(this).activityStop(this); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			closeSong();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doBindService() {
		if (!mIsBound) {
			if(((MediaPlayerService.isServiceRunning(this)))==true){
				// With flags 0 bindService does not create the service, so the activity binds only
				// when isServiceRunning reports it already up, and closes otherwise.
				mIsBound = bindService(new Intent(EventChatRoomWebActivity.this,
						MediaPlayerService.class), mConnection, 0);
			}
			else{
				finish();
			}
		}
	}

	public void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			Log.e(TAG, "onServiceDisconnected");
			doUnbindService();
			finish();
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			// ib and mBoundService stay null until this runs, so openSong and closeSong throw if
			// called earlier; all their callers catch the exception.
			mIsBound = true;
			ib = service;
			mBoundService = ((MediaPlayerService.LocalBinder) service)
					.getService();
		}

	};

	@Override
	public boolean handleUrl(WebView view, String url) {
		String urls = url.replace("http//", "http://");
		urls = urls.replace("https//", "https://");

		try {
			if (url.indexOf(OpenImageTAG) >= 0) {
				openImage(urls.replace(OpenImageTAG, ""));
				Log.e(TAG, "image url:" + url);
			} else {
				openSong(urls.replace(OpenSongTAG, ""));
				Log.e(TAG, "voice url:" + url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onPageLoaded(WebView view, String url) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPage();
		}
		return false;
	}

	private void openImage(String url) throws Exception {
		Intent intent = new Intent(this, EventChatImageActvitiy.class);
		intent.putExtra(getResources().getString(R.string.url), url);
		startActivity(intent);
	}

	private void openSong(String url) throws Exception {
		Parcel sendParcel = Parcel.obtain();
		Parcel readParcel = Parcel.obtain();
		try {
			mBoundService.setChatlistener(this);
			sendParcel.writeString(url);
			// The reply is read as a ChatMediaPlayerStatus only to log its message; both parcels
			// are recycled in finally even if the transaction throws.
			ib.transact(101, sendParcel, readParcel, 0);
			ChatMediaPlayerStatus readPlayStatus = readParcel
					.readParcelable(ChatMediaPlayerStatus.class.getClassLoader());
			Log.e(TAG, "read play status:" + readPlayStatus.getMessage());
		} finally {
			sendParcel.recycle();
			readParcel.recycle();
		}
	}

	private void closeSong() throws Exception {
		Parcel sendParcel = Parcel.obtain();
		Parcel readParcel = Parcel.obtain();
		try {
			ib.transact(102, sendParcel, readParcel, 0);
		} finally {
			sendParcel.recycle();
			readParcel.recycle();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.introFinishBtn:
				finishPage();
			break;
		}
	}

	private void finishPage() {
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e(TAG,"get chat data");
		
		getWebView().loadUrl(
				"javascript:stopplay()");
		mBoundService.setChatlistener(null);
	}

}

/*
 * Plays music in a foreground service that swaps the roles of two MyMediaPlayer instances, so the
 * next song can be prepared while the current one plays. Intents sent to onStartCommand set a
 * category and load a play list, either from extras, the downloaded-song store, or the channel and
 * follow APIs; a PlayListRouter then walks that list. Each prepare raises a session counter, and
 * the player whose session id equals mCurrentSessionId is the live one. Player callbacks filter on
 * that id, refresh the notification and remote-control client, and notify registered listeners. A
 * bound LocalBinder plays short chat clips over the music, and a separate player interrupts
 * station playback with audio ads.
 */
package com.melnolin.gPhone.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.activity.DownloadedTabActivity;
import com.melnolin.gPhone.activity.SimpleAlertDialogActivity;
import com.melnolin.gPhone.activity.SingerPlayerActivity;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.api.AdInfoApi;
import com.melnolin.gPhone.api.ChannelApi;
import com.melnolin.gPhone.api.FollowApi;
import com.melnolin.gPhone.api.NoCallbackApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.PlayApi;
import com.melnolin.gPhone.api.StreamingAPI;
import com.melnolin.gPhone.exception.NetworkExceptionHandlerActivity;
import com.melnolin.gPhone.exception.ReachSongLimitHandlerActivity;
import com.melnolin.gPhone.model.ChatMediaPlayerStatus;
import com.melnolin.model.LocalSong;
import com.melnolin.gPhone.model.PlayListRouter;
import com.melnolin.model.Song;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;
import com.melnolin.gPhone.receiver.NoisyAudioStreamReceiver;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.melnolin.service.RepeatMode;
import com.melnolin.gPhone.receiver.RemoteControlReceiver;
import com.melnolin.gPhone.util.FileUtils;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.RecordTimer;
import com.melnolin.gPhone.widget.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The service implements every player and audio-focus callback itself, and both the A and B
 * players register this same object, so each callback compares the firing player's session id with
 * mCurrentSessionId to tell the live player from a stale or preloading one.
 */
@SuppressLint("InlinedApi")
public class MediaPlayerService extends Service implements  OnPreparedListener,
																OnCompletionListener, 
																OnErrorListener, 
																OnInfoListener,
																OnBufferingUpdateListener,
																OnAudioFocusChangeListener,
																MyMediaPlayer.OnPositionUpdateListener,
																MyMediaPlayer.OnStateChangedListener {
	
	/**
	 * TAG is the fully qualified class name, so every action and argument key below is that name
	 * with a suffix; for example, ACTION_PAUSE is the class name followed by ".PAUSE".
	 */
	private static final String TAG = MediaPlayerService.class.getName();
	
	public static final String ACTION_APPEND_PLAYLIST = TAG + ".APPEND_PLAYLIST";
	/**
	 * Play-list actions. Each one handled in onStartCommand closes the previous timing span, sets
	 * mCategory, records the start id and resets the live player before the new list is loaded.
	 */
	public static final String ACTION_PLAY_NEW_LIST = TAG + ".PLAY_NEW_LIST";
	public static final String ACTION_PLAY_ON_STATION = TAG + ".ACTION_PLAY_ON_STATION";
	public static final String ACTION_PLAY_ON_FOLLOWING = TAG + ".ACTION_PLAY_ON_FOLLOWING";
	public static final String ACTION_PLAY_ON_OLIFE = TAG + ".ACTION_PLAY_ON_OLIFE";
	
	/**
	 * Control actions for the current list. In onStartCommand, pause, play, play-pause, previous
	 * and next are ignored while isLiveStream() is true.
	 */
	public static final String ACTION_PLAY_INDEX = TAG + ".PLAY_INDEX";
	public static final String ACTION_PLAY_DOWNLOADED_LIST = TAG + ".PLAY_DOWNLOADED_LIST";
	public static final String ACTION_PAUSE = TAG + ".PAUSE";
	public static final String ACTION_PLAY = TAG + ".PLAY";
	public static final String ACTION_REPLAY = TAG + ".REPLAY";
	public static final String ACTION_PLAY_CURRENT_SONG = TAG + ".ACTION_PLAY_CURRENT_SONG";
	public static final String ACTION_PLAY_PAUSE= TAG + ".PLAY_PAUSE";
	public static final String ACTION_NEXT = TAG + ".NEXT";
	public static final String ACTION_PREVIOUS = TAG + ".PREVIOUS";
	public static final String ACTION_REMOVE_INDICES = TAG + ".REMOVE_INDICES";
	public static final String ACTION_CLOSE = TAG + ".CLOSE";
	
	/**
	 * Handled by calling prepareNext(), which resets the spare player and preloads the upcoming
	 * song again.
	 */
	public static final String ACTION_CLEAR_NEXT_PREPARED = TAG + ".CLEAR_NEXT_PREPARED";
	
	/**
	 * Extra keys read by onStartCommand: a Parcelable Song list, its title, a start index, an
	 * index list for removal, and the channel or friend id that is sent to the APIs.
	 */
	public static final String ARGS_PLAY_LIST = TAG + ".ARGS_PLAY_LIST";
	public static final String ARGS_PLAY_LIST_TITLE = TAG + ".ARGS_PLAY_LIST_TITLE";
	public static final String ARGS_PLAY_INDEX = TAG + ".ARGS_PLAY_INDEX";
	public static final String ARGS_PLAY_INDEX_LIST = TAG + ".ARGS_PLAY_INDEX_LIST";
	public static final String ARGS_PLAY_LIST_ID = TAG + ".ARGS_PLAY_LIST_ID";
	
	/**
	 * Sent through LocalBroadcastManager as the last step of onDestroy. Unlike the keys above, no
	 * dot separates the suffix from TAG.
	 */
	public static final String MEDIA_PLAYER_SERVICE_STOP = TAG +"MEDIA_PLAYER_SERVICE_STOP";
	
	/**
	 * Bundle key for a playback position in milliseconds. onCompletion stores it when a stream is
	 * cut, and ACTION_REPLAY reads it so playback resumes there.
	 */
	public static final String MMP_POSITION = "MMP_POSITION";
	
	//廣告時
	private Song mAdSong;
	/**
	 * A static gate that onCompletion passes into insertAdSong. It is cleared when an ad URL
	 * arrives, and insertAdSong sets it again whenever the freemium count is not on a gap
	 * boundary.
	 */
	public static boolean isAdSongReady = true;//預設載入廣告
		/**
		 * A separate plain MediaPlayer used for ads, outside the A/B session scheme. While it is
		 * non-null, releaseMediaPlayer also hands control back to the music player.
		 */
		private MediaPlayer adSongMediaPlayer;
	
	
	/**
	 * The category decides the data source in prepareDataSource, the tags used for play records
	 * and timing, and isLiveStream(), which is true for STATION, FOLLOWING and ADSONG.
	 */
	public enum Category { NONE, STATION, FOLLOWING, DOWNLOADED, OLIFE, ADSONG }
		/**
		 * Static so getCategory() can be read without binding. Each play-list action sets it, an
		 * ad switches it to ADSONG, and backToCurrMediaPlayer sets it back to STATION.
		 */
		private static Category mCategory; 
		public static Category getCategory(){
			return mCategory;
		}
	private final int NOTIFICATION_ID = 1010;
	/**
	 * Request code for the notification's content PendingIntent: the creation time in
	 * milliseconds, truncated to an int by the cast.
	 */
	private final int PENDING_CODE = (int) System.currentTimeMillis();
	
	/**
	 * mSessionId is a counter raised on every prepare; mCurrentSessionId names the live session.
	 * Each player carries one session id, so getMediaPlayer() finds the live player by matching
	 * it, and callbacks from a player with any other id are treated as a preload or as stale.
	 */
	private int mSessionId;
	private int mCurrentSessionId;
	
	/**
	 * The live and spare roles move between these two players. Each caches to its own file under
	 * getFilesDir(), so a preload on one does not overwrite the song playing on the other.
	 */
	private MyMediaPlayer mAMediaPlayer = null;
	private MyMediaPlayer mBMediaPlayer = null;
	
	private PlayListRouter mPlayListRouter;
	private String mPlayListTitle;
	private RepeatMode mRepeatMode;
	private boolean mShuffle;
	
	/**
	 * mLoadingPlayList is raised while a list is being fetched. mLastPlayListStartId holds the
	 * startId of the latest list command, so an API callback from an older request can see it was
	 * superseded and drop its result.
	 */
	private boolean mLoadingPlayList;
	private int mLastPlayListStartId;
	
	/* SERVER ASSIGNED ARTIST LIVE ID */
	private String mArtistLiveId = "";
	/**
	 * Acquired in initMediaPlayer and released in releaseMediaPlayer, keeping Wi-Fi active while
	 * streaming.
	 */
	private WifiManager.WifiLock mWifiLock;
	/**
	 * mAudioFocusGranted tells whether focus is held and the button and noisy receivers are
	 * registered. mLastAudioFocusState lets a regain undo the loss that came before it.
	 * mWasPlayingWhenTransientLoss decides whether a regain after a transient loss restarts
	 * playback.
	 */
	private boolean mAudioFocusGranted = false;
	private int mLastAudioFocusState;
	private boolean mWasPlayingWhenTransientLoss = false;
	private ComponentName mRemoteControlReceiver;
	
	/**
	 * lastSessionGotRecord is the highest session whose start was already counted, so a pause and
	 * resume within one session resumes the timer instead of recording a new play. It starts at
	 * -1, below every session id, because the first prepared session is 1.
	 */
	private RecordTimer recordTimer;
	private int lastSessionGotRecord = -1;
	
	/**
	 * One notification object serves for the whole service life. Its RemoteViews are rebuilt on
	 * each song change and posted again through updateNotification.
	 */
	private Notification mNotification; 
	
	/**
	 * Listeners are notified in registration order. ArrayList.remove drops only the first match,
	 * so a listener registered twice stays registered after one unregister call.
	 */
	private List<MediaPlayerListener> mMediaPlayerListenerList = new ArrayList<MediaPlayerListener>();
	private List<PlayModeListener> mPlayModeListenerList = new ArrayList<MediaPlayerService.PlayModeListener>();
	
	/**
	 * Handed to every binding client. getService() gives direct access to this service, and
	 * onTransact handles the chat-audio transaction codes.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	public synchronized void registerMediaPlayerListener(MediaPlayerListener li) {
		mMediaPlayerListenerList.add(li);
	}

	public synchronized void unregisterMediaPlayerListener(MediaPlayerListener li) {
		mMediaPlayerListenerList.remove(li);
	}
	
	public synchronized void registerPlayModeListener(PlayModeListener li) {
		mPlayModeListenerList.add(li);
	}
	
	public synchronized void unregisterPlayModeListener(PlayModeListener li) {
		mPlayModeListenerList.remove(li);
	}
	
	public void toggleRepeatMode() {
		// Cycles REPEAT_ALL to REPEAT_ONE to NONE and back to REPEAT_ALL, saving each choice to
		// preferences.
		if (mRepeatMode == RepeatMode.REPEAT_ALL)
			setRepeatMode(RepeatMode.REPEAT_ONE, true);
		
		else if (mRepeatMode == RepeatMode.REPEAT_ONE)
			setRepeatMode(RepeatMode.NONE, true);
		
		else
			setRepeatMode(RepeatMode.REPEAT_ALL, true);
	}
	
	@SuppressLint("NewApi")
	private void setRepeatMode(RepeatMode mode, boolean save) {
		mRepeatMode = mode;
		
		// When save is false, the stored preference is left unchanged; this is how restores and
		// API-forced modes work.
		if (save)
			AccountSharedPreferences.putInt(this, "SETTINGS_MEDIAPLAYER_REPEAT", mode.ordinal());
		
		if (mRepeatMode == RepeatMode.REPEAT_ONE) {
			mAMediaPlayer.setLooping(true);
			mBMediaPlayer.setLooping(true);
			mPlayListRouter.setCircular(false);		
			
		} else if (mRepeatMode == RepeatMode.REPEAT_ALL) {
			mAMediaPlayer.setLooping(false);
			mBMediaPlayer.setLooping(false);
			mPlayListRouter.setCircular(true);	
			
		} else {
			mAMediaPlayer.setLooping(false);
			mBMediaPlayer.setLooping(false);
			mPlayListRouter.setCircular(false);
			
			// In NONE mode, when no next song remains, the live player's chained next player is
			// dropped so playback ends with the current track instead of starting a preloaded one.
			if (mPlayListRouter.peekNextSong() == null)
				if (getMediaPlayer().getNextMediaPlayer() != null)
					getMediaPlayer().setNextMediaPlayer(null);
		}
		
		// Every play-mode listener receives the new repeat mode together with the unchanged
		// shuffle flag.
		for (PlayModeListener mpl : mPlayModeListenerList) {
			mpl.onPlayModeChanged(getRepeatMode(), isShuffle());
		}
	}
	
	public RepeatMode getRepeatMode() {
		return mRepeatMode;
	}
	
	public void toggleSuffleMode() {
		setShuffle(!mShuffle, true);
	}
	
	@SuppressLint("NewApi")
	private void setShuffle(boolean shuffle, boolean save) {
		mShuffle = shuffle;
		
		if (save)
			AccountSharedPreferences.putBoolean(this, "SETTINGS_MEDIAPLAYER_SHUFFLE", shuffle);
		
		mPlayListRouter.setShuffle(mShuffle);
		
		if (mAMediaPlayer.getNextMediaPlayer() != null)
			mAMediaPlayer.setNextMediaPlayer(null);	
		if (mBMediaPlayer.getNextMediaPlayer() != null)
			mBMediaPlayer.setNextMediaPlayer(null);			
		
		for (PlayModeListener mpl : mPlayModeListenerList) {
			mpl.onPlayModeChanged(getRepeatMode(), isShuffle());
		}
		prepareNext();
	}
	
	public boolean isShuffle() {
		return mShuffle;
	}
	
	private void setLastMode() {
		// Restores the saved repeat and shuffle settings without writing them back; the defaults
		// are REPEAT_ALL and no shuffle. Because setShuffle ends with prepareNext(), this also
		// preloads the spare player again.
		setRepeatMode(RepeatMode.fromInteger(AccountSharedPreferences.getInt(this, 
				"SETTINGS_MEDIAPLAYER_REPEAT", RepeatMode.REPEAT_ALL.ordinal())), false);
		
		setShuffle(AccountSharedPreferences.getBoolean(this, 
				"SETTINGS_MEDIAPLAYER_SHUFFLE", false), false);
	}
	
	private boolean moveToNextWithRight() {
		// Moves forward until a song with hasRight() is found and leaves the router on it. For
		// example, with [A, B(no right), C] at A, it skips B and returns true on C. It returns
		// false once moveToNext() fails.
		while (mPlayListRouter.moveToNext()) 
			if (mPlayListRouter.getSong().hasRight())
				return true;
		
		return false;
	}
	
	private boolean moveToPreviousWithRight() {
		// The backward counterpart of moveToNextWithRight: it skips songs without rights and
		// returns false when moveToPrevious() fails.
		while (mPlayListRouter.moveToPrevious()) 
			if (mPlayListRouter.getSong().hasRight())
				return true;
		
		return false;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
    public void onCreate() {
    	super.onCreate();
    	
    	tracker = MelnolinTracker.getInstance(this);
    	
		recordTimer = new RecordTimer(this);
		
		// The players must exist before setRepeatMode and setShuffle call into them. mRepeatMode
		// is still null when the router is built, so the router starts non-circular until
		// setRepeatMode(REPEAT_ALL) runs right after.
		initMediaPlayer();
		
		mCategory = Category.NONE;
		
		mPlayListRouter = new PlayListRouter(new ArrayList<Song>(), 0, false, mRepeatMode == RepeatMode.REPEAT_ALL);
		setRepeatMode(RepeatMode.REPEAT_ALL, false);
		setShuffle(false, false);
		
		mLoadingPlayList = false;
		
		mSessionId = 0;
		mCurrentSessionId = 0;
		mRemoteControlReceiver = new ComponentName(this, RemoteControlReceiver.class.getName());
		mNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();		
		
		// startForeground needs the notification, so it is built first; the service is in the
		// foreground from creation, before any song plays.
		createNotification();
		startForeground(NOTIFICATION_ID, mNotification);
    }
	
	@SuppressLint("NewApi")
	private void initRemoteControl(){
		if(Utils.hasIceCream()){
			Log.e(TAG, "initremotecontrol");
			unregisterRemoteControl();
			remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(this, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(mRemoteControlReceiver), 0));
			
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.registerMediaButtonEventReceiver(mRemoteControlReceiver);      
			
	        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	        mediaButtonIntent.setComponent(mRemoteControlReceiver);
	        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
			
			remoteControlClient = new RemoteControlClient(mediaPendingIntent);
			
			audioManager.registerRemoteControlClient(remoteControlClient);
			
			// Guarded because the router and the live player may not be set up yet during early
			// focus requests.
			if( getMediaPlayer()!=null && mPlayListRouter!=null){
				updateNotificationSong( mPlayListRouter.getSong());
			}
		}
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		
		// endTrackTiming runs before any teardown so the elapsed time is reported under the
		// category still in effect.
		endTrackTiming();
		
		// Focus is abandoned only when it is held, because abandonAudioFocus also unregisters the
		// noisy receiver, which is registered only on a granted request.
		if (mAudioFocusGranted)
			abandonAudioFocus();
		
		releaseMediaPlayer();
		if (mChatMediaPlayer != null)
			mChatMediaPlayer.release();
		unregisterRemoteControl();
		
		stopForeground(true);
		if (bitmapTask != null && !bitmapTask.isCancelled())
			bitmapTask.cancel(true);
		
		// Unregistering inside the for-each loop changes the list being iterated; if that raises
		// ConcurrentModificationException, both lists are cleared instead.
		try{
		for (MediaPlayerListener li : mMediaPlayerListenerList)
            unregisterMediaPlayerListener(li);

        for (PlayModeListener li : mPlayModeListenerList)
        	unregisterPlayModeListener(li);
        
		}catch(ConcurrentModificationException e){
			mPlayModeListenerList.clear();
			mMediaPlayerListenerList.clear();
		}
        
        // Tells local receivers that the player service has gone, after all release steps are
        // done.
        Intent intent = new Intent();
		intent.setAction(MEDIA_PLAYER_SERVICE_STOP);
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Stops the live player only when it is playing, then asks the system to stop the service;
	 * onDestroy performs the full release afterwards.
	 */
	private void stopService() {
		if (isPlaying())
			getMediaPlayer().stop();
		stopSelf();
		unregisterRemoteControl();
	}
	
	/**
	 * Builds both players with separate cache files and registers this service for all of their
	 * callbacks. It also acquires the Wi-Fi lock, and it runs again from onAudioFocusChange if
	 * either player reference is null.
	 */
	public void initMediaPlayer () {
		mAMediaPlayer = new MyMediaPlayer(this, getFilesDir().getAbsolutePath() + File.separator + "play.mp3");  
        mAMediaPlayer.setOnPreparedListener(this);  
        mAMediaPlayer.setOnCompletionListener(this);  
        mAMediaPlayer.setOnErrorListener(this);
        mAMediaPlayer.setOnInfoListener(this);
        mAMediaPlayer.setOnBufferingUpdateListener(this);
        mAMediaPlayer.setOnPositionUpdateListener(this);
        mAMediaPlayer.setOnStateChangedListener(this);
        
    	mBMediaPlayer = new MyMediaPlayer(this, getFilesDir().getAbsolutePath() + File.separator + "play_b.mp3");
    	mBMediaPlayer.setOnPreparedListener(this);  
    	mBMediaPlayer.setOnCompletionListener(this);  
    	mBMediaPlayer.setOnErrorListener(this); 
    	mBMediaPlayer.setOnInfoListener(this);
    	mBMediaPlayer.setOnBufferingUpdateListener(this);
    	mBMediaPlayer.setOnPositionUpdateListener(this);
    	mBMediaPlayer.setOnStateChangedListener(this);
        
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, MediaPlayerService.class.getName());
        mWifiLock.acquire();
	}
	private void releaseMediaPlayer() {
		// An active ad is released first, and backToCurrMediaPlayer restores the STATION category
		// and full volume, before both music players are released.
		if(adSongMediaPlayer!=null){
			adSongMediaPlayer.release();
			backToCurrMediaPlayer();
		}
		if(mAMediaPlayer!=null)						mAMediaPlayer.release();
		if (mBMediaPlayer!=null)	mBMediaPlayer.release();
		mWifiLock.release();
	}
	
	public MyMediaPlayer getMediaPlayer() {
		// Returns A when A carries the current session id, otherwise B when B does, otherwise
		// null. For example, with current 7, A at 7 and B at 8, it returns A. Callers null-check
		// the result.
		return ( mAMediaPlayer.getSessionId() == mCurrentSessionId ? mAMediaPlayer:
				(mBMediaPlayer.getSessionId() == mCurrentSessionId ? mBMediaPlayer : null));
	}
	private MyMediaPlayer getSpareMediaPlayer() {
		// Returns the first player whose id differs from the current one, so A is returned when
		// neither matches. It returns null only if both carry the current id.
		return (mAMediaPlayer.getSessionId() != mCurrentSessionId ? mAMediaPlayer:
			(mBMediaPlayer.getSessionId() != mCurrentSessionId ? mBMediaPlayer : null));
	}
	private MyMediaPlayer getAnotherMediaPlayer(MyMediaPlayer mmp) {
		return (mmp == mAMediaPlayer ? mBMediaPlayer : mAMediaPlayer);
	}
	
	/**
	 * A player in a state where isPlaying() is illegal throws IllegalStateException; this is
	 * reported as not playing.
	 */
	public boolean isPlaying() {
		if (getMediaPlayer() != null)
			try {
				return getMediaPlayer().isPlaying();
			}catch(IllegalStateException e) {
				Log.e(TAG, e.toString());
				return false;
			}
		else
			return false;
	}
	
	/**
	 * Switching the id is what switches the live player. The caller must give the target player
	 * this id first; otherwise getMediaPlayer() returns null and listeners receive null as the
	 * player.
	 */
	private void setCurrentSession(int sessionId) {
		mCurrentSessionId = sessionId;
		updateNotificationSong(mPlayListRouter.getSong());
		for (MediaPlayerListener mpl : mMediaPlayerListenerList)
		mpl.onSongChanged(getMediaPlayer(), mPlayListRouter.getSong());
		
	}
	
	public Song getCurrentSong() {
		return mPlayListRouter.getSong();
	}
	
	public Song getNextSong() {
		return mPlayListRouter.peekNextSong();
	}
	
	 public ArrayList<Song> getPlayList() {	
			// For live categories it returns a copy that keeps only songs marked selected;
			// onStateChanged marks each song once it starts, so listeners see only songs already
			// played. Other categories get whatever the router's getSongList() returns.
			if (isLiveStream()) {
				ArrayList<Song> list = (ArrayList<Song>) mPlayListRouter.getSongList().clone();
				for (Iterator<Song> i = list.iterator(); i.hasNext(); ) {
					Song song = i.next();
					if (!song.isSelected())
						i.remove();
				}
				return list;
			} else {
				return mPlayListRouter.getSongList();
			}
	 }
	
	public int getPlayIndex() {
		return mPlayListRouter.getPlayIndex();
	}
	
	public String getPlayListTitle() {
		return mPlayListTitle;
	}
	
	public boolean isLoadingPlayList() {
		return mLoadingPlayList;
	}
	
	private void setLoadingPlayList(boolean loading) {
		// Every listener receives the new flag right away, including the synchronous raise and
		// clear around the downloaded-song query.
		mLoadingPlayList = loading;
		for (MediaPlayerListener mpl : mMediaPlayerListenerList)
			mpl.onLoadingPlayListChanged(mLoadingPlayList);
	}
	
	public String getArtistLiveId() {
		return mArtistLiveId;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
		if (ACTION_PLAY_NEW_LIST.equals(action)) {
			// The timing span is closed before mCategory changes, because endTrackTiming picks its
			// tag from the category that was playing.
			startTrackTiming();
			
			mCategory = Category.NONE;
			mPlayListTitle = intent.getStringExtra(ARGS_PLAY_LIST_TITLE);
			
			mLastPlayListStartId = startId;
			
			reset();
			// playNewList throws IllegalArgumentException for a null or empty list or an
			// out-of-range index. setLastMode runs afterwards so the saved repeat and shuffle
			// apply and the spare player preloads the right next song.
			playNewList(intent.<Song>getParcelableArrayListExtra(ARGS_PLAY_LIST), 
					intent.getIntExtra(ARGS_PLAY_INDEX, 0), 0 );
			setLastMode();
			
		} else if (ACTION_PLAY_ON_OLIFE.equals(action)) {
			startTrackTiming();
			
			mCategory = Category.OLIFE;
			mPlayListTitle = intent.getStringExtra(ARGS_PLAY_LIST_TITLE);
			
			mLastPlayListStartId = startId;
			
			reset();
			playNewList(intent.<Song>getParcelableArrayListExtra(ARGS_PLAY_LIST), 
					intent.getIntExtra(ARGS_PLAY_INDEX, 0), 0 );
			setLastMode();
			
		} else if (ACTION_PLAY_DOWNLOADED_LIST.equals(action)) {
			startTrackTiming();
			
			mCategory = Category.DOWNLOADED;
			mPlayListTitle = "";
			
			mLastPlayListStartId = startId;
			
			reset();
			
			setLoadingPlayList(true);
			// The downloaded list comes from a synchronous content query; the loading flag is
			// raised only for that call.
			ArrayList<Song> list = MelnolinContentManager.listDownloadedSongsArray(getContentResolver());
			setLoadingPlayList(false);
			
			playNewList(list, intent.getIntExtra(ARGS_PLAY_INDEX, 0), 0);
			setLastMode();
			
		} else if (ACTION_PLAY_ON_STATION.equals(action)) {
			startTrackTiming();
			
			mCategory = Category.STATION;
			mPlayListTitle = intent.getStringExtra(ARGS_PLAY_LIST_TITLE);
			
			mLastPlayListStartId = startId;
			
			reset();
			
			// is_auth is true only for unpaid users who qualify for mobile freemium, and it is
			// sent as ismobile_free=1.
			boolean is_auth = false;
			if (MelnolinAccountManager.getInstance().isUnpaidUser()) {
				if (MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this)) //會員且符合條件開啟行動免費
					is_auth = true;
				
			} 
			setLoadingPlayList(true);
			// The captured start id lets the callback detect a newer list command. For example, a
			// station request with startId 5 followed by a downloaded list with startId 6 makes
			// this callback see 5 against 6 and return without touching playback.
			final int actionStartId = startId;
			ChannelApi task = new ChannelApi(this);
			final String retryAction = intent.getAction();
			final Bundle retryBundle = intent.getExtras();
			
			task.setChannelApiCallback(new ChannelApi.Callback() {
				public void onCompleted(ChannelApi.Result result, MelnolinRESTTask.Response response) {
					if (actionStartId != mLastPlayListStartId)
						return;
					
					if (isServiceRunning(getApplicationContext()) == false)
						return;
					
					// On a network error, the original action and extras go to the retry screen so
					// the same station request can be sent again.
					if (response.getError() != null) {
						NetworkExceptionHandlerActivity.switchUI(MediaPlayerService.this, retryAction, retryBundle);
						
					} else if (result.channelSongArrayList != null && result.channelSongArrayList.size() > 0){
						// A station list always starts at index 0, position 0, with REPEAT_ALL and
						// no shuffle forced without saving them.
						playNewList(result.channelSongArrayList, 0, 0);
						setRepeatMode(RepeatMode.REPEAT_ALL, false);
						setShuffle(false, false);
						setLoadingPlayList(false);
					} else { // API success but no play list
						Toast.makeText(getApplicationContext(), "播放失敗，請稍候再試", Toast.LENGTH_LONG).show();
						stopService();
					}
				}
			});
			// The query string is the auth prefix followed by key=value pairs, each ending in '&'.
			task.execute(new String[] {
					MelnolinAccountManager.getInstance().getAuthIdString() +
					"channelid=" + intent.getStringExtra(ARGS_PLAY_LIST_ID) + 
					"&ismobile_free=" + (is_auth ? 1 : 0) +
					"&"
			});
			
			
			
		} else if (ACTION_PLAY_ON_FOLLOWING.equals(action)) {
			startTrackTiming();
			
			mCategory = Category.FOLLOWING;
			mPlayListTitle = intent.getStringExtra(ARGS_PLAY_LIST_TITLE);
			
			mLastPlayListStartId = startId;
			
			reset();
			
			setLoadingPlayList(true);
			final int actionStartId = startId;
			final String followingId = intent.getStringExtra(ARGS_PLAY_LIST_ID);
			FollowApi task = new FollowApi(this);
			task.setFollowApiCallback(new FollowApi.Callback() {
				public void onCompleted(FollowApi.Result result, MelnolinRESTTask.Response response) {
					if (actionStartId != mLastPlayListStartId)
						return;
					
					if (isServiceRunning(getApplicationContext()) == false)
						return;
					
					// On a follow error, a system-alert dialog (a service has no window of its
					// own) offers a retry through MediaPlayerHelper, or going offline and opening
					// the downloaded-songs screen.
					if (response.getError() != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MediaPlayerService.this);
						builder.setMessage(getString(R.string.m9_1_9)).setCancelable(false);
						builder.setPositiveButton("重試", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MediaPlayerHelper.playOnFollowing(MediaPlayerService.this, followingId, "");
							}
						});
						builder.setNegativeButton("離線聽歌", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MelnolinAccountManager.getInstance().doOffline(MediaPlayerService.this);
								Intent intent = new Intent(MediaPlayerService.this, DownloadedTabActivity.class);
								// Honeycomb and later can clear the task with
								// FLAG_ACTIVITY_CLEAR_TASK. Earlier versions instead receive a
								// local broadcast with that action name, and the activity then
								// starts with only NEW_TASK.
								if (Utils.hasHoneycomb()) {
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
								} else {
									Intent clearIntent = new Intent();
						            clearIntent.setAction("FLAG_ACTIVITY_CLEAR_TASK");
						            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(MediaPlayerService.this);
						            broadcaster.sendBroadcast(clearIntent);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
								stopService();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); //for toast alert
						dialog.show();
						
					} else if (result.followSongArrayList != null && result.followSongArrayList.size() > 0){
						if (!TextUtils.isEmpty(result.artist_live_id)) {
							mArtistLiveId = result.artist_live_id;
						}
						// nowtime is in seconds and the start position in milliseconds; for
						// example, nowtime 42 starts the first song at 42000 ms. Following lists
						// play once through with repeat NONE.
						playNewList(result.followSongArrayList, 0, result.nowtime * 1000);
						setRepeatMode(RepeatMode.NONE, false);
						setShuffle(false, false);
						setLoadingPlayList(false);
					} else { // API success but no play list
						Toast.makeText(getApplicationContext(), "播放失敗，請稍候再試", Toast.LENGTH_LONG).show();
						stopService();
					}
				}
			});
			task.execute(new String[] { 
					MelnolinAccountManager.getInstance().getAuthIdString() + 
					"friendid=" + intent.getStringExtra(ARGS_PLAY_LIST_ID) +
					"&"
			});
			
			
			
		} else if (ACTION_PLAY_INDEX.equals(action)) {
			Log.e(TAG, "play index!!");
			playByIndex(intent.getIntExtra(ARGS_PLAY_INDEX, 0));
			
		} else if (ACTION_PAUSE.equals(action)) {
			if (!isLiveStream()) {
				pause();
			}
			
		} else if (ACTION_PLAY.equals(action)) {
			if (!isLiveStream()) {
				start();
			}
			
		} else if (ACTION_REPLAY.equals(action)) {
			// When online, the current song is played again from MMP_POSITION (0 if there are no
			// extras). When offline, runRetryAction shows the network screen carrying the same
			// bundle.
			if (Utils.networkIsConnected(this)) {
				int i = 0;
				if(intent.getExtras() != null){
					i = intent.getExtras().getInt(MMP_POSITION, 0);
				}
				Log.e(TAG, "REPLAY POSITION:" + i);
				play(mPlayListRouter.getSong(), i, true);
			} else {
				runRetryAction(intent.getExtras(), ACTION_REPLAY);
			}
			
		} else if (ACTION_PLAY_PAUSE.equals(action)) {
			if (!isLiveStream()) {
				startPause();
			}
			
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (!isLiveStream()) {
				previous();
			}
			
		} else if (ACTION_NEXT.equals(action)) {
			if (!isLiveStream()) {
				next();
			}
			
		} else if (ACTION_REMOVE_INDICES.equals(action)) {
			// Removes the given positions from the list but keeps the song that is playing; see
			// removeSongByIndices.
			removeSongByIndices(intent.getIntegerArrayListExtra(ARGS_PLAY_INDEX_LIST));
			
		} else if (ACTION_CLOSE.equals(action)) {
			stopService();
			
		} else if (ACTION_CLEAR_NEXT_PREPARED.equals(action)) { 
			prepareNext();
			
		} else {
			Log.e(TAG, "Unknown Action: " + action);
		}
        
        return START_NOT_STICKY;
    }
	
	public synchronized void previous() {
		// Skips songs without rights backwards; a toast appears only when no earlier playable song
		// exists.
		if (moveToPreviousWithRight()) {
			play(mPlayListRouter.getSong(), true);
			
		} else
			Toast.makeText(this, "已經是第一首歌曲了！", Toast.LENGTH_SHORT).show();
	}
	
	public synchronized void next() {
		next(true);
	}
	/**
	 * onDemand is true for user requests and false for automatic skips, so source errors on an
	 * automatic skip move on instead of showing an alert. When a chained next player exists, it
	 * becomes live without a new prepare; otherwise the song is prepared from scratch.
	 */
	private synchronized void next(boolean onDemand) {
		if (moveToNextWithRight()) {
			if (getMediaPlayer() != null && getMediaPlayer().getNextMediaPlayer() != null) {
				
				getMediaPlayer().getNextMediaPlayer().start();
				getMediaPlayer().getNextMediaPlayer().seekTo(0);
				// The chained player already carries a newer session id, so making that id current
				// turns it into the live player and the old player into the spare.
				setCurrentSession(((MyMediaPlayer)getMediaPlayer().getNextMediaPlayer()).getSessionId());
				
				// prepareNext must run after the session switch, because it reuses whichever
				// player is now the spare, which is the one that just finished.
				prepareNext();
				// Marks the newly live player STARTED, since it was started directly instead of
				// through the prepare path.
				getMediaPlayer().setState(PlayerState.STARTED);
				
			} else {
				play(mPlayListRouter.getSong(), onDemand);
			}
			
		} else
			Toast.makeText(this, "已經是最後一首歌曲了！", Toast.LENGTH_SHORT).show();
	}
	
	public synchronized void playNewList(ArrayList<Song> list, int index, int position) {
		// An empty list, a null list or an index outside 0 to size-1 throws before any state
		// changes; for example, index 3 on a three-song list is rejected.
		if (list == null || list.size() == 0 || index < 0 || index >= list.size())
			throw new IllegalArgumentException("Song list or index is not valid.");
		
		mPlayListRouter.setPlayList(list, index);
		
		// Listeners hear of the new list before play() switches sessions, so the player they
		// receive may be the previous live one or null.
		for (MediaPlayerListener mpl : mMediaPlayerListenerList)
			mpl.onPlayListChanged(getMediaPlayer(), list, index);
		
		play(mPlayListRouter.getSong(), position, true);
	}
	
	public synchronized void playByIndex(int index) {
		// Plays only if the router accepts the index; an index it rejects leaves playback
		// unchanged.
		if (mPlayListRouter.moveToPosition(index))
			play(mPlayListRouter.getSong(), true);
	}
	
	/**
	 * Returns true only when a prepared, started, paused or completed live player was started. In
	 * any other state the song is prepared again through play() and false is returned. Focus is
	 * requested first so playback does not start without it.
	 */
	public synchronized boolean start() {
		if (getMediaPlayer() != null && !getMediaPlayer().isPlaying()) {
			if (!mAudioFocusGranted) {
				requestAudioFocus();
				setRemoteControlState();
			}
			
			try {
				if (getMediaPlayer().getState() == PlayerState.PREPARED ||
					getMediaPlayer().getState() == PlayerState.STARTED ||
					getMediaPlayer().getState() == PlayerState.PAUSED ||
					getMediaPlayer().getState() == PlayerState.PLAYBACK_COMPLETED) {
					getMediaPlayer().start();
					return true;
			
				} else {
					play(mPlayListRouter.getSong(), true);
				}
			}catch(IllegalStateException e) {
				Log.e(TAG, e.toString());
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true only if something was playing; startPause uses this to decide whether to start
	 * instead.
	 */
	public synchronized boolean pause() {
		if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
			getMediaPlayer().pause();
			
			return true;
			
		} else
			return false;
	}
	
	public synchronized void startPause() {
		if (!pause())
			start();
	}
	
	/**
	 * Resets only the live player; the spare keeps whatever it was preloading.
	 */
	private synchronized void reset() {
		if (getMediaPlayer() != null)
			getMediaPlayer().reset();
	}
	
	public synchronized void seekTo(int position) {
		// Seeks are ignored in states where MediaPlayer does not allow them, such as idle or
		// preparing.
		if (getMediaPlayer() != null && ( getMediaPlayer().getState() == PlayerState.PREPARED ||
										getMediaPlayer().getState() == PlayerState.STARTED ||
										getMediaPlayer().getState() == PlayerState.PAUSED || 
										getMediaPlayer().getState() == PlayerState.PLAYBACK_COMPLETED) ) {
			getMediaPlayer().seekTo(position);
		}
	}
	
	/**
	 * Sorting in descending order keeps the remaining indices valid while removing; for example,
	 * [1, 3] removes 3 and then 1, so index 1 still points at the intended song. The caller's list
	 * is sorted in place, and the current play index is never removed. A live player is expected
	 * to exist.
	 */
	@SuppressLint("NewApi")
	public synchronized void removeSongByIndices(ArrayList<Integer> indices) {
		Collections.sort(indices, Collections.reverseOrder());
		
		for (int i : indices)
			if (i != mPlayListRouter.getPlayIndex())
				mPlayListRouter.remove(i);
		
		// The preloaded next song may be one of those removed, so the chain is dropped; it is not
		// preloaded again here.
		if (getMediaPlayer().getNextMediaPlayer() != null)
			getMediaPlayer().setNextMediaPlayer(null);
		
		for (MediaPlayerListener mpl : mMediaPlayerListenerList)
			mpl.onPlayListChanged(getMediaPlayer(), getPlayList(), getPlayIndex());
	}
	
	// ex. play normally
	private void play(Song song, boolean onDemand) {
		// Starts the song from position 0.
		play(song, 0, onDemand);
	}
	
	/**
	 * Requests focus, then checks the song's rights again; a song without rights skips forward
	 * automatically. Otherwise both players are reset, A gets a fresh session id and becomes live,
	 * and the song is prepared on A. For example, with mSessionId at 4, A becomes 5 and current
	 * becomes 5, while B keeps its old id and becomes the spare.
	 */
	@SuppressLint("NewApi")
	private void play(Song song, int position, boolean onDemand) {
		if (!mAudioFocusGranted)
			requestAudioFocus();
		
		if (!song.hasRight()) { // Just Check Again
			Log.w(TAG, "No right to play song: " + song.toString());
			next(false);
			
		} else {
			mAMediaPlayer.reset();
			mBMediaPlayer.reset();
			
			mSessionId++;
			mAMediaPlayer.setSessionId(mSessionId);
    		setCurrentSession(mSessionId);
			
    		prepareDataSource(mAMediaPlayer, song, position, onDemand);
		}
	}
	private void prepareDataSource(MyMediaPlayer mp, Song song) {
		prepareDataSource(mp, song, 0, false);
	}
	/**
	 * Stores the start position and onDemand flag on the player, then picks a source. With
	 * full-song rights, the downloaded category uses only the local file, and other categories use
	 * the local file unless a streaming choice applies. Without full-song rights, FOLLOWING shows
	 * the limit screen and stops the service, and other categories stream the demo URL.
	 */
	private void prepareDataSource(MyMediaPlayer mp, Song song, int position, boolean onDemand) {
		String pathName;
		Log.w(TAG, "[prepareDataSource]: " + mp.getSessionId() + " on MediaPlayer " + (mp == mAMediaPlayer ? "A" : "B"));
		Log.i(TAG, "prepare song: " + song.toString());
		// For non-live categories, the saved repeat mode is applied again on every prepare, so a
		// mode forced earlier by a station or follow list does not persist.
		if (!isLiveStream())
			setRepeatMode(RepeatMode.fromInteger(AccountSharedPreferences.getInt(this, 
					"SETTINGS_MEDIAPLAYER_REPEAT", RepeatMode.REPEAT_ALL.ordinal())), false);
		
		mp.reset();
		mp.setStartPosition(position);
		mp.setOnDemand(onDemand);
		startTime = System.nanoTime();
		
		final int sessionId = mp.getSessionId();
		boolean isOpenFreemium =false;
		// Mobile freemium counts only for station playback.
		if(MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this) && mCategory == Category.STATION)isOpenFreemium=true;
		//判斷該不該允許播放全曲的邏輯，如果不行則開始播放demo歌
		if(MelnolinAccountManager.getInstance().allowListenFullSong(this,isOpenFreemium)){
			if (mCategory== Category.DOWNLOADED) {
				pathName = getDataSourceFromLocal(song.getSongId());
				if (!TextUtils.isEmpty(pathName))
					mp.set3pmDataAndPrepareAsync(pathName);
				else if (sessionId == mCurrentSessionId)
					dataSourceExceptionHandler(new DataSourceException(getString(R.string.m9_3_1)), onDemand);
				
			} else {
				pathName = getDataSourceFromLocal(song.getSongId());
				int dataFileType = getDataFileTypeFromLocal(song.getSongId());
				// A local file is used unless the song's filetype is 2 and the stored file's type
				// is not 2. For example, a type-2 song stored as type 1 is streamed, and a type-1
				// song with any local file plays locally.
				if (!TextUtils.isEmpty(pathName) &&
					(song.getFiletype() != 2 || 
					(song.getFiletype() == 2 && dataFileType == 2))) {
						mp.set3pmDataAndPrepareAsync(pathName);
				} else {
					prepareDataSourceOnStream(mp, StreamingAPI.getStreamUrl(this, song));
				}
			}
		}else{//無法播放全曲
			if (mCategory== Category.FOLLOWING){

				Intent it = new Intent(this, ReachSongLimitHandlerActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	startActivity(it);
		    	stopService();
		    	
			}else{
				String streamUrl = MelnolinApiHelper.getRequestUrl(this, "play_demo");
				streamUrl += "?songid=" + song.getSongId();
				Log.i(TAG, "get data source from STREAM(DEMO): " + song.getSongId() + ", " + streamUrl);
				prepareDataSourceOnStream(mp, streamUrl);
			}
		}
	}
	
	private void checkLoginStateAsync() {
		// Sends a play-API request with a fixed song id to learn the login state. Error code 2
		// (not logged in) resets the live player and, for live categories, also stops the service.
		PlayApi task = new PlayApi(this);
		task.setApiCallback(new PlayApi.ApiCallback() {
			public void onCompleted(PlayApi.Result result, com.melnolin.gPhone.api.MelnolinRESTTask.Response response) {
				if (response.getError() != null) {
					if (response.getError().getErrorCode() == 2) { // not login
						reset();
						if(isLiveStream()) stopService();
					}
				}
			}
		});
		task.execute(new String[] {
				MelnolinAccountManager.getInstance().getAuthIdString() +
				"songid="+"1172720001" + 
				"&"
		});
	}
	
	/**
	 * Returns true only when setDataSourceViaGateway did not throw. The return inside finally
	 * discards any exception still pending, which is what the warning suppression covers.
	 */
	@SuppressWarnings("finally")
	private boolean prepareDataSourceOnStream(MyMediaPlayer mp, String streamUrl) {
		boolean result = false;
		
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mp.setDataSourceViaGateway(this, isShuffle(), getMediaPlayer(), streamUrl);
			result = true;
			
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}catch(IllegalStateException e){
			e.printStackTrace();
			Log.e(TAG, "viaproxy:"+e.toString());
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}finally {
			return result;
		}
	}
	
	private String getDataSourceFromLocal(String songId) {
		// Returns the stored song_data_path for the song id, or null when no local row exists; the
		// cursor is closed in every case.
		String path = null;
		Cursor c = null;
		
		try {
			c = MelnolinContentManager.findLocalSongBySongId(getContentResolver(), songId);
			
			if (c != null && c.moveToFirst()) {
				path = c.getString(c.getColumnIndexOrThrow("song_data_path"));
			}
		} finally {
			if (c != null)
				c.close();
		}
		
		return path;
	}
	private int getDataFileTypeFromLocal(String songId) {
		// Returns the local filetype column, or 99 when the song is not stored, so a missing row
		// never counts as type 2.
		int type = 99;
		Cursor c = null;
		
		try {
			c = MelnolinContentManager.findLocalSongBySongId(getContentResolver(), songId);
			
			if (c != null && c.moveToFirst())
				type = c.getInt(c.getColumnIndexOrThrow("filetype"));
			
		} finally {
			if (c != null)
				c.close();
		}
		
		return type;
	}
	
	/**
	 * Handles three cases by session. For the live session it starts playback, after a 1200 ms
	 * delay on the main looper when less than 100 percent is buffered, and then preloads the next
	 * song. A newer session prepared while the live player is playing becomes that player's
	 * chained next player. Any other session is stale and is reset.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPrepared(MediaPlayer mp) {
		final MyMediaPlayer mmp = (MyMediaPlayer) mp;
		Log.w(TAG, "[onPrepared]: " + mmp.getSessionId() + " on MediaPlayer " + (mmp == mAMediaPlayer ? "A" : "B"));
		if (mmp.getSessionId() == mCurrentSessionId) { // Current Player
			Log.i(TAG, "[onPrepared]: CURRENT song is prepared,buffering percent:"+mmp.getBufferingPercent());
			if(mmp.getBufferingPercent() < 100){
				// not fully buffered yet: start after a short delay
				mmp.setState(PlayerState.INITIALIZED);
				int postdelayinterval = 1200;
				final Handler starthd = new Handler(Looper.getMainLooper());
				final Runnable startrun = new Runnable() {
					@Override
					public void run() {
						mmp.start();
					}
				};
				starthd.postDelayed(startrun, postdelayinterval);
			}else{
				mmp.start();
			}
	
			prepareNext();
		} else if (mmp.getSessionId() > mCurrentSessionId && getMediaPlayer().isPlaying()) {
			Log.i(TAG, "[onPrepared]: CACHED song is prepared!! current player isplaying:"+getMediaPlayer().isPlaying());
			getAnotherMediaPlayer(mmp).setNextMediaPlayer(mmp);
		}else{
			Log.i(TAG, "[onPrepared]: expired...");
			mmp.reset();
		}
	}
	
	/**
	 * Advances playback when a track ends: it repeats the track in REPEAT_ONE, switches to the
	 * chained player, or reuses this player for the next song, and it rewinds and pauses at the
	 * end of the list. A stream cut while offline is handled first.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCompletion(MediaPlayer mp) {
		final MyMediaPlayer mmp = (MyMediaPlayer) mp;
		Log.w(TAG, "[onCompletion]: " + mmp.getSessionId() + " on MediaPlayer " + (mmp == mAMediaPlayer ? "A" : "B")+",on BufferPercent:"+mmp.getBufferingPercent());
		/* handle when network disconnected in one song */
		if (!Utils.networkIsConnected(this) && mmp.getBufferingPercent() != 100) {
			// Completion while offline with an incomplete buffer means the stream was cut. The
			// position is saved before both players are reset, and NONE and STATION go to the
			// replay retry path; other categories continue to the normal advance below.
			Bundle CompleteBundles = new Bundle();
			CompleteBundles.putInt(MMP_POSITION, getMediaPlayer().getCurrentPosition());
			reset();
			getAnotherMediaPlayer(mmp).reset();
			switch (mCategory) {
				case NONE:
				case STATION: runRetryAction(CompleteBundles, ACTION_REPLAY); return;
				default: break;
			}
		}
		// insertAdSong may start an ad asynchronously; the song advance below still runs, and the
		// ad later pauses the music player when it is ready.
		insertAdSong(isAdSongReady);
		if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
			play(mPlayListRouter.getSong(), true);
		} else {
			if (moveToNextWithRight()) {
				if(mmp.getNextMediaPlayer() != null) {
					
					Log.i(TAG, "[onCompletion]: NEXT media player should start by now");
					// With setNextMediaPlayer, MediaPlayer starts the chained player itself when
					// this one completes, so only the session, state and next preload need
					// updating here.
					setCurrentSession(((MyMediaPlayer)mmp.getNextMediaPlayer()).getSessionId());
					getMediaPlayer().setState(PlayerState.STARTED);
					prepareNext();
					
				} else {
					Log.i(TAG, "[onCompletion]: REUSE current media player to prepare next song");
					// Reusing this player under a fresh session id makes any late callbacks for
					// the finished track look stale.
					mSessionId++;
					mmp.setSessionId(mSessionId);
		    		setCurrentSession(mSessionId);
		    		prepareDataSource(mmp, mPlayListRouter.getSong());
				}
			} else { // Just reach last song
				Log.i(TAG, "[onCompletion]: REACH last song");
				// At the end of the list, a preloaded next player (present only if the chain was
				// left from a circular list) is reset so it cannot start, and the finished player
				// is rewound and paused.
				if (mmp.getNextMediaPlayer() != null)
					((MyMediaPlayer)mmp.getNextMediaPlayer()).reset();
				
				mmp.seekTo(0);
				mmp.pause();
				
				// 'Following' stops the service once the user confirms
				if (mCategory == Category.FOLLOWING) {
					// Following playback stops the service only after the user confirms the
					// end-of-list dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.m9_5_5))
					.setNegativeButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopService();
						}
					});
					
					AlertDialog alert = builder.create();
					alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); //for toast alert
					alert.show();
				}
			}
		}
	}
	
	/**
	 * Resets the spare player and, when the next song exists, has rights and
	 * exceedTodayCountMinus1 is false, gives it a fresh session id and prepares that song at
	 * position 0 with onDemand false. onPrepared chains it to the live player once it is ready.
	 */
	public void prepareNext() {
		int sessionId;
		if (getSpareMediaPlayer() == null)
			return;
		
		getSpareMediaPlayer().reset();
		
		if (mPlayListRouter.peekNextSong() != null && mPlayListRouter.peekNextSong().hasRight()) {
			// When exceedTodayCountMinus1 is true, the spare stays reset and the next song is
			// prepared only when it is reached.
			if(!MelnolinAccountManager.getInstance().exceedTodayCountMinus1(this)){
				mSessionId++;
				sessionId = mSessionId;
					
				getSpareMediaPlayer().setSessionId(sessionId);
				prepareDataSource(getSpareMediaPlayer(), mPlayListRouter.peekNextSong());
			}
		}
	}
	
	private void setVolume(float leftVolume, float rightVolume) {
		// Applies to both players, so ducking and restoring also cover a preloaded player that
		// becomes live.
		if (mAMediaPlayer != null)
			mAMediaPlayer.setVolume(leftVolume, rightVolume);
		
		if (mBMediaPlayer != null)
			mBMediaPlayer.setVolume(leftVolume, rightVolume);
	}
	
	private Handler notificationUpdateHandler = new Handler();
	/**
	 * Debounces posting: each call cancels the pending post and schedules a new one 200 ms later,
	 * so a burst of changes posts the notification once. Nothing is posted after the service has
	 * stopped.
	 */
	private void updateNotification() {
		notificationUpdateHandler.removeCallbacksAndMessages(null);
		notificationUpdateHandler.postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				if (isServiceRunning(getApplicationContext()) == false)
					return;
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(NOTIFICATION_ID, mNotification);
			}
		}, 200);
	}
	
	/**
	 * In playable states, and in IDLE, it shows the play/pause button with the matching image and
	 * sets the status icon to status_stop when PAUSED and status_play otherwise. In every other
	 * state it hides the button. The big view and the remote-control state are updated only on
	 * Jelly Bean and later.
	 */
	@SuppressLint("NewApi")
	private void updateNotificationStates(PlayerState state, boolean isPlaying) {
		if (state == PlayerState.PREPARED || 
			state == PlayerState.PAUSED || 
			state == PlayerState.STARTED || 
			state == PlayerState.PLAYBACK_COMPLETED ||
			state == PlayerState.IDLE){
			mNotification.contentView.setViewVisibility(R.id.playPause, View.VISIBLE);
			mNotification.contentView.setImageViewResource(R.id.playPause, isPlaying ? R.drawable.quick_pause_btn : R.drawable.quick_play_btn);
			if (Utils.hasJellyBean()) {
				mNotification.bigContentView.setViewVisibility(R.id.playPause, View.VISIBLE);
				mNotification.bigContentView.setImageViewResource(R.id.playPause, !isPlaying ? R.drawable.quick_play_btn : R.drawable.quick_pause_btn);
				setRemoteControlState();
				
			}
			mNotification.icon = state == PlayerState.PAUSED ? R.drawable.status_stop : R.drawable.status_play;
		} else {
			mNotification.contentView.setViewVisibility(R.id.playPause, View.GONE);
			if (Utils.hasJellyBean())
				mNotification.bigContentView.setViewVisibility(R.id.playPause, View.GONE);
		}
		
		updateNotification();
	}
	
	/**
	 * Builds fresh RemoteViews, so the old artwork is gone until the loader delivers the new
	 * image. Artwork loading waits 3000 ms and is cancelled by the next song change, so rapid
	 * skips load only the last song's image. The delayed runnable reads getCurrentSong() when it
	 * runs, not the song argument.
	 */
	@SuppressLint("NewApi")
	private void updateNotificationSong(final Song song) {
		mNotification.contentView = getNotificationRemoteView(R.layout.notification_mediaplayer);
		updateRemoteView(mNotification.contentView, song);
		
		if (Utils.hasJellyBean()) {
			mNotification.bigContentView = getNotificationRemoteView(R.layout.notification_mediaplayer_big);
			updateRemoteView(mNotification.bigContentView, song);
		}
		
		if (bitmapTask != null && !bitmapTask.isCancelled())
			bitmapTask.cancel(true);
		
		bitmapHandler.removeCallbacksAndMessages(null);
		bitmapHandler.postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				Cursor c = null;
				
				try {
					c = MelnolinContentManager.findLocalSongBySongId(getContentResolver(), getCurrentSong().getSongId());
					
					// A stored local song supplies a file path for the artwork; otherwise the
					// song's picture URL is used. The task takes [path, url] and prefers a
					// non-empty path.
					if (c != null && c.moveToFirst()) {
						LocalSong localSong = LocalSong.fromLocalSongCursor(c);
						
						if (Utils.hasJellyBean()) {
							bitmapTask = new NotificationBitmapWorkerTask(mNotification.contentView, mNotification.bigContentView);
							bitmapTask.execute(new String[] {localSong.getPicDataPath(), null});
						} else {
							bitmapTask = new NotificationBitmapWorkerTask(mNotification.contentView);
							bitmapTask.execute(new String[] {localSong.getPicDataPath(), null});
						}
					} else {
						if (Utils.hasJellyBean()) {
							bitmapTask = new NotificationBitmapWorkerTask(mNotification.contentView, mNotification.bigContentView);
							bitmapTask.execute(new String[] {null, getCurrentSong().getPicUrl()});
						} else {
							bitmapTask = new NotificationBitmapWorkerTask(mNotification.contentView);
							bitmapTask.execute(new String[] {null, getCurrentSong().getPicUrl()});
						}
					}
				} catch (Exception e) {
					
				} finally {
					if (c != null)
						c.close();
				}
			}
		}, 3000);
		
		updateNotification();
	}
	/**
	 * Sets the title and singer, and pushes remote-control metadata without a bitmap; because
	 * editMetadata starts empty, this clears the old artwork until the loader supplies the new
	 * one.
	 */
	private void updateRemoteView(RemoteViews contentView, Song song) {
		contentView.setTextViewText(R.id.title, song.getTitle());
		contentView.setTextViewText(R.id.text, song.getSinger());
		setRemoteControlInfo(null);
		
		// Transport buttons appear only for non-live playback on Honeycomb and later. Live streams
		// hide all four buttons and set the remote-control playback state to 7.
		if (!isLiveStream() && Utils.hasHoneycomb()) {
			contentView.setViewVisibility(R.id.close, View.VISIBLE);
			contentView.setViewVisibility(R.id.previous, View.VISIBLE);
			contentView.setViewVisibility(R.id.next, View.VISIBLE);
			contentView.setViewVisibility(R.id.playPause, View.VISIBLE);
			
			if(Utils.hasIceCream()&&remoteControlClient!=null) remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT|
					RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS|
					RemoteControlClient.FLAG_KEY_MEDIA_PLAY|
					RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);
			if (getMediaPlayer() != null && ( getMediaPlayer().getState() == PlayerState.PREPARED ||
											getMediaPlayer().getState() == PlayerState.PAUSED || 
											getMediaPlayer().getState() == PlayerState.STARTED || 
											getMediaPlayer().getState() == PlayerState.PLAYBACK_COMPLETED ||
											getMediaPlayer().getState() == PlayerState.IDLE) ){
				contentView.setViewVisibility(R.id.playPause, View.VISIBLE);
				contentView.setImageViewResource(R.id.playPause, isPlaying() ? R.drawable.quick_pause_btn : R.drawable.quick_play_btn);
				setRemoteControlState();
			}else {
				contentView.setViewVisibility(R.id.playPause, View.GONE);
			}
				
		} else {
			contentView.setViewVisibility(R.id.close, View.GONE);
			contentView.setViewVisibility(R.id.previous, View.GONE);
			contentView.setViewVisibility(R.id.next, View.GONE);
			contentView.setViewVisibility(R.id.playPause, View.GONE);
			if(Utils.hasIceCream()&&remoteControlClient!=null) remoteControlClient.setPlaybackState(7);
		}
	}

	/**
	 * Maps isPlaying() to PLAYING or PAUSED on the remote-control client; it does nothing before
	 * Ice Cream Sandwich or before a client exists.
	 */
	private void setRemoteControlState(){
		if(Utils.hasIceCream()&&remoteControlClient!=null){
			if(isPlaying()){
				remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			}else{
				remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			}
		}
	}
	
	/**
	 * Built once and reused. Tapping the notification opens SingerPlayerActivity with ACTION_VIEW
	 * through a PendingIntent that uses FLAG_UPDATE_CURRENT.
	 */
	@SuppressLint("NewApi")
	private Notification createNotification() {
		if (mNotification == null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			
			Intent resultIntent = new Intent(this, SingerPlayerActivity.class);
			resultIntent.setAction(Intent.ACTION_VIEW);
			PendingIntent resultPendingIntent =
			        PendingIntent.getActivity(
			        this,
			        PENDING_CODE,
			        resultIntent,
			        PendingIntent.FLAG_UPDATE_CURRENT
			);

			builder.setContentIntent(resultPendingIntent);
			builder.setSmallIcon(R.drawable.status_play);
			
			mNotification = builder.build();
			mNotification.contentView = getNotificationRemoteView(R.layout.notification_mediaplayer);
			
			if (Utils.hasJellyBean())
				mNotification.bigContentView = getNotificationRemoteView(R.layout.notification_mediaplayer_big);
		}
		
		return mNotification;
	}
	
	/**
	 * Each button sends an intent with its own action back to onStartCommand. The PendingIntents
	 * share request code 0 but differ by action, so each stays distinct. Before Honeycomb, the
	 * buttons are hidden instead.
	 */
	private RemoteViews getNotificationRemoteView(int resId) {
		RemoteViews contentView = new RemoteViews(getPackageName(), resId);
		
		if (Utils.hasHoneycomb()) {
			PendingIntent piClose = null;
			PendingIntent piPrevious = null;
			PendingIntent piNext = null;
			PendingIntent piPlayPause = null;
			Intent closeIntent = new Intent(this, MediaPlayerService.class);
			closeIntent.setAction(ACTION_CLOSE);
			piClose = PendingIntent.getService(this, 0, closeIntent, 0);
			contentView.setOnClickPendingIntent(R.id.close, piClose);
			
			Intent previousIntent = new Intent(this, MediaPlayerService.class);
			previousIntent.setAction(ACTION_PREVIOUS);
			piPrevious = PendingIntent.getService(this, 0, previousIntent, 0);
			contentView.setOnClickPendingIntent(R.id.previous, piPrevious);
			
			Intent nextIntent = new Intent(this, MediaPlayerService.class);
			nextIntent.setAction(ACTION_NEXT);
			piNext = PendingIntent.getService(this, 0, nextIntent, 0);
			contentView.setOnClickPendingIntent(R.id.next, piNext);
			
			Intent playPauseIntent = new Intent(this, MediaPlayerService.class);
			playPauseIntent.setAction(ACTION_PLAY_PAUSE);
			piPlayPause = PendingIntent.getService(this, 0, playPauseIntent, 0);
			contentView.setOnClickPendingIntent(R.id.playPause, piPlayPause);
			
		} else {
			contentView.setViewVisibility(R.id.close, View.GONE);
			contentView.setViewVisibility(R.id.previous, View.GONE);
			contentView.setViewVisibility(R.id.next, View.GONE);
			contentView.setViewVisibility(R.id.playPause, View.GONE);
		}
		
		return contentView;
	}
	
	/**
	 * Only the live player stores its buffer percent, which onPrepared and onCompletion read, and
	 * only the live player forwards it to listeners.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		final MyMediaPlayer mmp = (MyMediaPlayer) mp;
		
		if (mmp.getSessionId() == mCurrentSessionId) { // Current Player
			mmp.setBufferingPercent(percent);
			
			for (MediaPlayerListener mpl : mMediaPlayerListenerList)
				mpl.onBufferingUpdate(mmp, percent);
		}
	}

	/**
	 * Forwards the position of the live player. With full-song rights, a looping track within 1000
	 * ms of its end restarts the record timer, so each REPEAT_ONE loop counts even though looping
	 * keeps the same session.
	 */
	@Override
	public void onPositionUpdate(MyMediaPlayer mp, int position) {
		if (mp.getSessionId() == mCurrentSessionId) { // Current Player
			for (MediaPlayerListener mpl : mMediaPlayerListenerList) 
				mpl.onPositionUpdate(mp, position);
			
			boolean isOpenFreemium=false;
			if(MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this) &&  mCategory == Category.STATION) isOpenFreemium=true;
			if(MelnolinAccountManager.getInstance().allowListenFullSong(this,isOpenFreemium)){
				if (mp.getDuration() - position < 1000 && mp.isLooping()) {
					String tag;
					if (mCategory == Category.DOWNLOADED)
						tag = "離線聽歌";
					else if (mCategory == Category.FOLLOWING)
						tag = "追星全曲";
					else if (mCategory == Category.STATION)
						tag = "電台全曲";
					else 
						tag = "一般全曲";
					
					recordTimer.start(mPlayListRouter.getSong().getSongId(), tag, mPlayListRouter.getSong().getFiletype());
				}
			}
		}
	}
	
	/**
	 * Acts on the live player only: it forwards the state and updates the notification (except for
	 * END). On STARTED it records the play, checks the daily limit and marks live songs as
	 * selected. Any other state pauses the record timer.
	 */
	@Override
	public void onStateChanged(MyMediaPlayer mp, final PlayerState state) {
		if (mp.getSessionId() == mCurrentSessionId) { // Current Player
			for (MediaPlayerListener mpl : mMediaPlayerListenerList)
				mpl.onStateChanged(mp, state);
			
			if (Utils.hasHoneycomb() && !isLiveStream() && state != PlayerState.END)
				updateNotificationStates(state, isPlaying());
			
			if (state == PlayerState.STARTED) {
				// A new session counts once. For example, session 5 starting records a play and
				// sets lastSessionGotRecord to 5, and a later pause and resume in session 5 only
				// resumes the timer.
				if (mp.getSessionId() > lastSessionGotRecord) {
					tracker.addTodaySongRecord();
					do_HistoryPlayList(mPlayListRouter.getSong());
					//facebook Ticker
					if(AccountSharedPreferences.getBoolean(this, "SETTINGS_FACEBOOK_TICKER_ENABLE", false) && 
							MelnolinAccountManager.getInstance().isOpened() &&
							MelnolinAccountManager.getInstance().isFacebookBinded()){
						NoCallbackApi task = new NoCallbackApi(this,"fb_ticker");
						String param = "from=android&userid=" + MelnolinAccountManager.getInstance().getUid() + "&songid=" + 
										mPlayListRouter.getSong().getSongId() + "&access_token="+
										MelnolinAccountManager.getInstance().getActiveAccount().facebookAccessToken+"&";
						task.execute(new String[]{param});
						
					}
					lastSessionGotRecord = mp.getSessionId();
					
					boolean isOpenFreemium = false;
					if(MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this) && mCategory == Category.STATION)isOpenFreemium = true;
					if (MelnolinAccountManager.getInstance().allowListenFullSong(this,isOpenFreemium)){
						String tag;
						if (mCategory == Category.DOWNLOADED)
							tag = "離線聽歌";
						else if (mCategory == Category.FOLLOWING)
							tag = "追星全曲";
						else if (mCategory == Category.STATION)
							tag = "電台全曲";
						else 
							tag = "一般全曲";
						
						recordTimer.start(mPlayListRouter.getSong().getSongId(), tag, mPlayListRouter.getSong().getFiletype());
					}
				} else {
					if (MelnolinAccountManager.getInstance().allowListenFullSong(this, 
							MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this)))
						 recordTimer.resume();
				}
				
				// When today's count is exceeded, following playback shows the limit screen and
				// stops. Other categories show the screen once, recording that the user was
				// notified, and keep playing.
				if (MelnolinAccountManager.getInstance().exceedTodayCount(this)) {
					if (mCategory == Category.FOLLOWING) {
						Intent it = new Intent(this, ReachSongLimitHandlerActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	startActivity(it);
						stopService();
						
					} else {
						if (!MelnolinAccountManager.getInstance().isExceedTodayCountNotified(this)) {
							Intent it = new Intent(this, ReachSongLimitHandlerActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	startActivity(it);
							
							MelnolinAccountManager.getInstance().setExceedTodayCountNotified(this, true);
						}
					}
				}
				
				// Marking the started song as selected is what makes getPlayList() include it for
				// live categories, so listeners receive the grown list.
				if (isLiveStream()) {
					mPlayListRouter.getSong().setSelected(true);
					
					for (MediaPlayerListener mpl : mMediaPlayerListenerList)
						mpl.onPlayListChanged(getMediaPlayer(), getPlayList(), getPlayIndex());
				}
			} else {
				if (MelnolinAccountManager.getInstance().allowListenFullSong(this, 
						MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this)))
					 recordTimer.pause();
			}
		}
	}
	
	/**
	 * Only a granted request registers the media-button receiver, the high-priority noisy-audio
	 * receiver and a fresh remote-control client; callers request focus only while
	 * mAudioFocusGranted is false.
	 */
	private void requestAudioFocus() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(
				this, 
				AudioManager.STREAM_MUSIC, 
				AudioManager.AUDIOFOCUS_GAIN);
		
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mAudioFocusGranted = false;
			
		} else {
			mAudioFocusGranted = true;
			audioManager.registerMediaButtonEventReceiver(mRemoteControlReceiver);
			
			IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			registerReceiver(mNoisyAudioStreamReceiver, intentFilter);
			initRemoteControl();
		}
	}
	/**
	 * Clears the flag and undoes the registrations made on a granted focus request, including
	 * unregistering the noisy-audio receiver.
	 */
	private void abandonAudioFocus() {
		mAudioFocusGranted = false;
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		am.unregisterMediaButtonEventReceiver(mRemoteControlReceiver);
		am.abandonAudioFocus(this);
		unregisterReceiver(mNoisyAudioStreamReceiver);
	}
	/**
	 * A gain undoes the loss recorded before it: after ducking, the volume returns to full; after
	 * a transient loss, live streams are unmuted and other playback restarts only if it was
	 * playing. A permanent loss stops live streams and pauses others after abandoning focus.
	 * Transient losses mute live streams and pause others, and ducking lowers the volume to 0.1
	 * while playing.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (mAMediaPlayer == null || mBMediaPlayer == null)
					initMediaPlayer();

				switch (mLastAudioFocusState) {
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						setVolume(1.0f, 1.0f);
						break;
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						if (isLiveStream())
							setVolume(1.0f, 1.0f);
						else if (mWasPlayingWhenTransientLoss)
							start();
						break;
					case AudioManager.AUDIOFOCUS_LOSS:
						break;
				}
				break;
				
			case AudioManager.AUDIOFOCUS_LOSS:
				if (isLiveStream())
					stopService();
				else {
					abandonAudioFocus();
					pause();
				}
				break;
				
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (isLiveStream())
					setVolume(0f, 0f);
				else {
					mWasPlayingWhenTransientLoss = isPlaying();
					pause();
				}
				break;
				
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (isPlaying())
					setVolume(0.1f, 0.1f);
				break;
		}
		
		// Stored after handling, so the next gain can see which loss came before it.
		mLastAudioFocusState = focusChange;
	}
	
	/**
	 * Returning true marks the error handled. Returning false lets MediaPlayer go on to call
	 * onCompletion, which is what happens for errors not matched here and for code 12345 on a
	 * stale session.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		MyMediaPlayer mmp = (MyMediaPlayer) mp;
		
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			// IO-type errors retry only for the live session outside the downloaded category, yet
			// they are reported handled for every session. An extra of Integer.MIN_VALUE retries
			// regardless of session.
			if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == -1005) {
				if (mmp.getSessionId() == mCurrentSessionId && mCategory != Category.DOWNLOADED) {
					runRetryAction(null, ACTION_PLAY);
				}
				return true;
			} else if (extra == Integer.MIN_VALUE) {
				runRetryAction(null, ACTION_PLAY);
				return true;
			}
			break;
		case 12345: // error code reported by MyMediaPlayer
			if (mmp.getSessionId() == mCurrentSessionId) {
				// With an open account and a network connection, the current song is streamed
				// again on the same player; otherwise an on-demand play shows an error screen and
				// an automatic one skips forward.
				if (MelnolinAccountManager.getInstance().isOpened() && Utils.networkIsConnected(this)) {
					playCurrentSong(mmp);
					
				} else if (mmp.onDemand()) {
					String errorMsg;
					switch (extra) {
					case 1:
						errorMsg = getString(R.string.error_media_player_file_not_found); break;
					case 2:
						errorMsg = getString(R.string.error_media_player_unknown); break;
					default:
						errorMsg = getString(R.string.error_media_player_unknown); break;
					}
					
					reset();
					Intent it = new Intent(this, SimpleAlertDialogActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("ARGS_MSG", errorMsg);
			    	
			    	startActivity(it);
					
				} else {
					next(false);
				}
				return true;
			}
			break;
		}
		
		Log.e(TAG, "MediaPlayer.onError: what:" + what + ", extra:" + extra);
		return false;
	}
	
	/**
	 * When online, it resets the live player and checks the login state asynchronously; when
	 * offline, it opens the network screen with the action and bundle so the user can retry the
	 * same request.
	 */
	private void runRetryAction(Bundle bundle, String ACTION) {
		if (Utils.networkIsConnected(this)) {
			reset();
			checkLoginStateAsync();
			
		} else {
            NetworkExceptionHandlerActivity.switchUI(this, ACTION, bundle);
		}
	}
	
	/**
	 * Streams the current song even in the downloaded category, where a toast explains that the
	 * local file is damaged.
	 */
	private void playCurrentSong(MyMediaPlayer mmp) {
		Song song = getCurrentSong();
		if (song != null) {
			prepareDataSourceOnStream(mmp, StreamingAPI.getStreamUrl(this, song));
			if (mCategory == Category.DOWNLOADED)
				Toast.makeText(this, "此歌曲檔案已毀損，建議您重新下載，現在將改以線上串流方式為您播放此歌曲", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * For the live player, buffering start, buffering end and code 703 set the buffering flag and
	 * notify listeners again with the unchanged state so the UI can reflect buffering. It always
	 * returns false.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, final int what, int extra) {
		final MyMediaPlayer mmp = (MyMediaPlayer) mp;
		
		if (mmp.getSessionId() == mCurrentSessionId) { // Playback information
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { 
				mmp.setBuffering(true);
				
				for (MediaPlayerListener mpl : mMediaPlayerListenerList)
					mpl.onStateChanged(mmp, mmp.getState());
				
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				mmp.setBuffering(false);
				
				for (MediaPlayerListener mpl : mMediaPlayerListenerList)
					mpl.onStateChanged(mmp, mmp.getState());
				
			} else if (what == 703) {
				mmp.setBuffering(true);
				
				for (MediaPlayerListener mpl : mMediaPlayerListenerList)
					mpl.onStateChanged(mmp, mmp.getState());
				
			}
		}
		
		Log.w(TAG, "MediaPlayer.onInfo: what:" + what + ", extra:" + extra);
		return false;
	}
	
	public boolean isLiveStream() {
		return mCategory == Category.STATION || mCategory == Category.FOLLOWING || mCategory == Category.ADSONG;
	}
	
	 /**
	  * Deletes any earlier entry for this song from the played list, so a replay moves it to the
	  * end. If 50 or more rows remain, it deletes the first row the query returns before
	  * inserting. For example, 50 rows become 49 and then 50 again after the insert.
	  */
	 private void do_HistoryPlayList(Song mCurrentSong) {

		getContentResolver()
			.delete(SongContract.CONTENT_URI, "playlist_id=? AND song_id=?",
			new String[]{MelnolinApplication.PLAYED_PLAYLIST_ID, mCurrentSong.getSongId()});
		 
		Cursor cursor = getContentResolver()
				.query(SongContract.CONTENT_URI, null,
						"playlist_id=?",
						new String[] { MelnolinApplication.PLAYED_PLAYLIST_ID }, null);
		 
		 
		 if (cursor.getCount() >= 50) {
			 if (cursor.moveToFirst()) {
				 getContentResolver()
				 	.delete(SongContract.CONTENT_URI, "_id=?",
					 new String[] {cursor.getString(cursor.getColumnIndex("_id"))}); 
			 }
		 }
		 cursor.close();
		 
		 ContentValues values = mCurrentSong.getContentValues();
		 values.put("playlist_id", MelnolinApplication.PLAYED_PLAYLIST_ID);
		 getContentResolver().insert(SongContract.CONTENT_URI, values);
	 }
	 /**
	  * Scans the running services for this class name. Delayed callbacks use it to drop work that
	  * arrives after the service has stopped.
	  */
	 public static boolean isServiceRunning(Context context) {
	     ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	    	 if (service.service.getClassName().equals(MediaPlayerService.class.getName()))
	    		 return true;
	     }
	     return false;
	 }
	 
	 private class DataSourceException extends Exception {
		private static final long serialVersionUID = 1L;

		private DataSourceException(String message) {
			super(message);
	    }
	 }
	 
	 /**
	  * An on-demand play resets the player and shows the message; an automatic play skips to the
	  * next song with rights.
	  */
	 private void dataSourceExceptionHandler(DataSourceException e, boolean onDemand) {
		 if (onDemand) {
			reset();
			Intent it = new Intent(this, SimpleAlertDialogActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("ARGS_MSG", e.getMessage());
	    	startActivity(it);
			
		} else {
			next(false);
		}
	 }
	 
	// The interface can be implemented by the Activity, Fragment, or
	// other application components that want to get notified of a change in media player
	public interface MediaPlayerListener {
		void onLoadingPlayListChanged(boolean loading);
		void onPlayListChanged(MyMediaPlayer mmp, ArrayList<Song> list, int index);
		void onSongChanged(MyMediaPlayer mmp, Song song);
		void onStateChanged(MyMediaPlayer mmp, PlayerState state);
		void onBufferingUpdate(MyMediaPlayer mmp, int percent);
		void onPositionUpdate(MyMediaPlayer mmp, int position);		
	}
	/**
	 * Called after every setRepeatMode and setShuffle, including restores that do not save.
	 */
	public interface PlayModeListener {
		void onPlayModeChanged(RepeatMode mode, boolean suffleMode);
	}
	
	public class LocalBinder extends Binder {
		public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
		/**
		 * Handles codes iplayChatFile and iStopChatFile and returns true for every code, so no
		 * transaction is passed on to Binder's default handling.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code){
				case iplayChatFile:{
					try{
						// A chat clip already playing is reported back without being restarted;
						// otherwise the URL string is read from data and played. Any failure
						// writes a status holding the exception message and false.
						if(mChatMediaPlayer!=null&&mChatMediaPlayer.isPlaying()){
							Object[] objvalue = {"play Chat File is playing!!",mChatMediaPlayer.isPlaying()};
							ChatMediaPlayerStatus status  = (ChatMediaPlayerStatus)GPhoneUtil.setReflectValues(ChatMediaPlayerStatus.class.getName(), objvalue);
							reply.writeParcelable(status,0); 
							return true;
						}
						playChatFile(data.readString());
						Object[] objvalue = {"play Chat File Completed!!",mChatMediaPlayer.isPlaying()};
						ChatMediaPlayerStatus status  = (ChatMediaPlayerStatus)GPhoneUtil.setReflectValues(ChatMediaPlayerStatus.class.getName(), objvalue);
						reply.writeParcelable(status,0); 
					}catch(Exception e){
						setExceptionData(reply, e);
					}
					break;
				}
				case iStopChatFile:{
					try{
						stopChatFile();
							
					}catch(Exception e){
						setExceptionData(reply, e);
					}
					break;
				}

			}
			
			return true;
		}
		
		/**
		 * The status is built through reflection from [message, false]; if that fails, status
		 * stays null and a null Parcelable is written to the reply.
		 */
		private Parcel setExceptionData(Parcel reply, Exception e) {
			Object[] objvalue = {e.getMessage(),false};
			ChatMediaPlayerStatus status =null;
			try {
				status = (ChatMediaPlayerStatus)GPhoneUtil.setReflectValues(ChatMediaPlayerStatus.class.getName(), objvalue);
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			reply.writeParcelable(status,0); 
			return reply;
		}

		/**
		 * Releases any previous chat player and creates a new one from the URL. When prepared, the
		 * chat clip plays at full volume over the music, which is lowered to 0.1. On completion,
		 * the volumes are swapped back and chatlistener is told, but only while the music is
		 * playing.
		 */
		private void playChatFile(String url) throws Exception{
			 Log.e(TAG, "playChatFile url:"+url);
				Uri uri = Uri.parse(url);
				Log.e(TAG, "playChatFile uri:"+uri.getPath());
				if(mChatMediaPlayer!=null) mChatMediaPlayer.release();
				mChatMediaPlayer = MediaPlayer.create(getService(),Uri.parse(url));
				mChatMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			
					public void onPrepared(MediaPlayer mp) {
						mChatMediaPlayer.start();
						if(isPlaying()) getMediaPlayer().setVolume(0.1f, 0.1f);
						mChatMediaPlayer.setVolume(1.0f, 1.0f);
					
					}
					
			});
				mChatMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer mp) {
						if(isPlaying()){
							getMediaPlayer().setVolume(1.0f, 1.0f);
							mChatMediaPlayer.setVolume(0.1f, 0.1f);
							if(chatlistener!=null) chatlistener.onCompletion(mp);	
						}
					}

				});
			}
		
		private void stopChatFile()throws IllegalStateException{
			stopMediaPlayer();
		}
		
		/**
		 * Stops the chat clip and returns the live music player to full volume; a live player must
		 * exist.
		 */
		private void stopMediaPlayer()throws IllegalStateException{
			if(mChatMediaPlayer!=null)mChatMediaPlayer.stop();
					getMediaPlayer().setVolume(1.0f, 1.0f);
		}
	

	}


private MelnolinTracker tracker;


	private RemoteControlClient remoteControlClient;

	private Handler bitmapHandler = new Handler();
	private NotificationBitmapWorkerTask bitmapTask;
	private NoisyAudioStreamReceiver mNoisyAudioStreamReceiver;
	private AudioManager audioManager;
	
	/**
	 * Decodes artwork off the main thread, from a file path or else a URL, and holds the target
	 * views weakly. Any failure yields a null bitmap, which leaves the views unchanged.
	 */
	class NotificationBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	    private final WeakReference<RemoteViews> viewReference;
	    private final WeakReference<RemoteViews> bigViewReference;
	    private String pathName = null;
	    private String url = null;
	    
	    public NotificationBitmapWorkerTask(RemoteViews remoteView) {
	    	viewReference = new WeakReference<RemoteViews>(remoteView);
	    	bigViewReference = null;
	    }
	    public NotificationBitmapWorkerTask(RemoteViews remoteView, RemoteViews bigRemoteView) {
	    	viewReference = new WeakReference<RemoteViews>(remoteView);
	    	bigViewReference = new WeakReference<RemoteViews>(bigRemoteView);
	    }

	    // Decode image in background.
	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	// params[0] is a local path and params[1] a URL; a non-empty path takes precedence.
	    	pathName = params[0]; 
	    	url = params[1];
	        Bitmap bm = null;
	        
	        if (!isCancelled()) {
	        	if (!TextUtils.isEmpty(pathName)) {
	        		bm = new WeakReference<Bitmap>(FileUtils.decodeFile(pathName)).get();
	        	} else {
	        		InputStream is = null;
	        		BufferedInputStream bis = null;
	        		
	        		try {
						URL aURL = new URL(url);
				        URLConnection conn = aURL.openConnection();
				        conn.connect();
				        is = conn.getInputStream();
				        bis = new BufferedInputStream(is);
				        BitmapFactory.Options opts = new BitmapFactory.Options();
				        // inPurgeable lets older Android versions reclaim the decoded pixel memory
				        // when memory is low.
				        opts.inPurgeable = true;
				        bm = new WeakReference<Bitmap>(BitmapFactory.decodeStream(bis, null, opts)).get();
					} catch (IOException e) {
					} catch (Exception e) {
					} finally {
						try {
							if (bis != null)
								bis.close();
							
							if (is != null)
								is.close();
							
						} catch (IOException e) {
						}
					}
	        	}
	        }
	        return bm;
	    }

	    // Once complete, see if the RemoteViews are still around and set bitmap.
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        if (!isCancelled() && bitmap != null) {
	        	boolean viewUpdated = false;
	            if (viewReference != null) {
	                RemoteViews remoteView = viewReference.get();
	                if (remoteView != null) {
	                	remoteView.setImageViewBitmap(R.id.image, bitmap);
	                	viewUpdated = true;
	                }
	                // Artwork is pushed to the remote-control client even if the small view has
	                // been collected.
	                setRemoteControlInfo(bitmap);
	            }
	            if (bigViewReference != null) {
	                RemoteViews remoteView = bigViewReference.get();
	                if (remoteView != null) {
	                	remoteView.setImageViewBitmap(R.id.image, bitmap);
	                	viewUpdated = true;
	                }
	            }
	            
	            if (viewUpdated)
	            	updateNotification();
	        }
	    }
	}
	

		/**
		 * Transaction codes handled by LocalBinder.onTransact.
		 */
		public static final int iplayChatFile = 101;
		public static final int iStopChatFile = 102;
		private MediaPlayer mChatMediaPlayer = null;
		private android.media.MediaPlayer.OnCompletionListener chatlistener;
		public void setChatlistener(
				android.media.MediaPlayer.OnCompletionListener chatlistener) {
			this.chatlistener = chatlistener;
		}


		//播放廣告
	
		private void insertAdSong(boolean isAdSongReady){
			// Applies only to non-paid users with freemium on station playback. The parameter
			// shadows the static field, so re-arming the static here affects only later calls. For
			// example, with a gap of 5, a count of 5 requests an ad and clears the flag on
			// success, a count of 6 re-arms it, and 10 plays the next ad.
			boolean isOpenFreemium = false;
			if(MelnolinAccountManager.getInstance().allowOpenMobileFreemium(this) && getCategory() == MediaPlayerService.Category.STATION)isOpenFreemium = true;
			if(!MelnolinAccountManager.getInstance().isPaidUser() && isOpenFreemium) {//Unpaid
				if(MelnolinTracker.getInstance(this).getFreemiumRecordCount()%MelnolinAccountManager.getInstance().getFreemiumGap(this) != 0){
					MediaPlayerService.isAdSongReady=true;
				}
				
				if(isAdSongReady && isOpenFreemium && MelnolinAccountManager.getInstance().isUnpaidUser() && 
						(MelnolinTracker.getInstance(this).getFreemiumRecordCount() > 0 && 
								MelnolinTracker.getInstance(this).getFreemiumRecordCount()%MelnolinAccountManager.getInstance().getFreemiumGap(this) == 0)
				){
					
					AdInfoApi task = new AdInfoApi(this);
		
					task.setApiCallback(new AdInfoApi.ApiCallback() {
						
						@Override
						public void onCompleted(AdInfoApi.Result result, MelnolinRESTTask.Response response) {
							if (response.getError() != null) { 
								Log.e(TAG, "AdInfoApi response error: "+response.getError());
							} else {
								if(result.ad_play_url != null){
									MediaPlayerService.isAdSongReady =false;
									Song song = new Song();
									song.setSongId("ad_0001");
									song.setTitle(result.ad_title);
									song.setPicUrl(result.ad_pic_url);
									setAdSong(song);
									openAdSongMediaPlayer(MediaPlayerService.this, result.ad_play_url);
								}
							}
						}
					});
					task.execute(new String[] { 
		
							MelnolinAccountManager.getInstance().getAuthIdString()
		
					});
				}
			}
		}
		/**
		 * Releases any previous ad player and creates one from the URL. When it is prepared, the
		 * music player is muted, paused and rewound if playing, and the category becomes ADSONG so
		 * controls are treated as live. Completion or an error returns to the music through
		 * backToCurrMediaPlayer.
		 */
		private void openAdSongMediaPlayer(Context mContext ,String url){
			Log.d(TAG, "openAdSongMediaPlayer url:" + url);
			Uri uri = Uri.parse(url);
			Log.d(TAG, "openAdSongMediaPlayer uri:" + uri.getPath());
			if(adSongMediaPlayer!=null) adSongMediaPlayer.release();
			adSongMediaPlayer= MediaPlayer.create(mContext,uri);
			adSongMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				
				public void  onPrepared(MediaPlayer mp) {
						Log.d(TAG, "openAdSongMediaPlayer onPrepared 聲音廣告開始\n getMediaPlayer().getState():"+getMediaPlayer().getState());
						getMediaPlayer().setVolume(0.0f, 0.0f);
						if(getMediaPlayer().isPlaying()){
							getMediaPlayer().pause();
							getMediaPlayer().seekTo(0);
						}
						mCategory = Category.ADSONG;
						adSongMediaPlayer.start();
					
					for (MediaPlayerListener mpl : mMediaPlayerListenerList)
						mpl.onSongChanged(getMediaPlayer(), getAdSong());
					Log.d(TAG, "adSongMediaPlayer.start() 開始");
				}
			});
			adSongMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					Log.d(TAG, "openAdSongMediaPlayer onCompletion 聲音廣告結束");
					backToCurrMediaPlayer();
					mp.release();
					if(adSongMediaPlayer==mp) adSongMediaPlayer=null;
				}
			});
			adSongMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.d(TAG, "openAdSongMediaPlayer onError 繼播原本音樂");
					backToCurrMediaPlayer();
					return false;
				}
			});
		}
		public Song getAdSong() {
			return mAdSong;
		}
		private void setAdSong(Song adSong) {
			this.mAdSong = adSong;
		}

		long startTime;
		private Date startedTime;
		
		/**
		 * Sets the category back to STATION because ads are only inserted during station playback,
		 * restores full volume, starts the music player and tells listeners the current song
		 * again.
		 */
		private void backToCurrMediaPlayer() {
			mCategory = Category.STATION;
			getMediaPlayer().setVolume(1.0f, 1.0f);
			getMediaPlayer().start();
			
			
			for (MediaPlayerListener mpl : mMediaPlayerListenerList)
				mpl.onSongChanged(getMediaPlayer(), mPlayListRouter.getSong());

		}


		/**
		 * Closes any running span first, so each play-list action reports its predecessor's time
		 * exactly once.
		 */
		private void startTrackTiming() {
			endTrackTiming();
			startedTime = new Date();
		}
		
		/**
		 * Reports the elapsed milliseconds under a tag chosen from the current category, then
		 * clears the start time so a second call sends nothing. For example, a span from 10:00:00
		 * to 10:05:00 reports 300000.
		 */
		private void endTrackTiming() {
			if (startedTime != null) {
				Date now = new Date();
				String tag;
				
				if (mCategory == Category.DOWNLOADED)
					tag = "離線播放";
				else if (mCategory == Category.FOLLOWING)
					tag = "追星播放";
				else if (mCategory == Category.STATION)
					tag = "電台播放";
				else
					tag = "一般播放";

				Log.d(TAG, "sendUserTimingToGA: " + tag + ", timing: " + (now.getTime() - startedTime.getTime()));

				tracker.sendUserTimingToGA("播放時間", now.getTime() - startedTime.getTime(), tag, null);
			}
			
			startedTime = null;
		}
		
		/**
		 * editMetadata(true) starts from empty metadata. The artwork is set only when a bitmap is
		 * given, and the singer fills both the artist and album fields.
		 */
		private void setRemoteControlInfo(Bitmap bitmap){
			if(Utils.hasIceCream() && remoteControlClient!=null){
				RemoteControlClient.MetadataEditor build = remoteControlClient.editMetadata(true);
				if(bitmap!=null) build.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
				build.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, getCurrentSong().getSinger())
				.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, getCurrentSong().getSinger())
				.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, getCurrentSong().getTitle())
				.apply();
			}
		}
		
		private void unregisterRemoteControl(){
			if(Utils.hasIceCream() && remoteControlClient!=null){
				audioManager.unregisterRemoteControlClient(remoteControlClient);
			}
		}
		

}

/*
 * Wraps Android's MediaPlayer so that it tracks a lifecycle state, passes callbacks on to
 * listeners set by callers, and picks where song data comes from: the local song cache, a direct
 * stream, or a decoded file. The constructor registers the instance itself as the super's
 * prepared, completion, buffering and error listener. The overridden setters only store the
 * caller's listeners, and each callback updates state before forwarding. Stream sources can start
 * a background download into a DiskLruCache, either at once or after a timer delay; reset and
 * release cancel that work. Once prepared, a Handler reports the playing position every 500 ms.
 */
package com.melnolin.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.jakewharton.disklrucache.DiskLruCache;
import com.melnolin.account.AccountManager2;
import com.melnolin.cache.DecodeAudioTask;
import com.melnolin.cache.DownloadCacheThread;
import com.melnolin.cache.SongCache;
import com.melnolin.cache.SongCacheLoadTask;
import com.melnolin.cache.DiskCacheProxy;
import com.melnolin.utility.MelnolinFileUtility;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.MelnolinEncryptor;
import com.melnolin.gPhone.widget.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MyMediaPlayer extends MediaPlayer implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	private static final String TAG = MyMediaPlayer.class.getName();

	public static final int MEDIA_ERROR_3PM = 12345;

	public static final String CACHE_DIR = "songs";

	public static final int EXTRA_DATA_NOT_FOUND = 1;
	public static final int EXTRA_IO_EXCEPTION = 2;
	public static final int EXTRA_UNKNOWN = 3;

	/**
	 * Size of the fixed thread pool created in the constructor.
	 */
	private static final int maxthreadcount = 7;
	// decrypt the 3pm file
	private DecodeAudioTask mDecode3pmTask;
	// cache the stream file
	private File mCacheDir;
	private DownloadCacheThread writeCachetask;
	private SongCacheLoadTask setCacheTask;

	private DiskLruCache mDiskCache;
	/**
	 * Path from the constructor, handed to DecodeAudioTask as its second path in
	 * set3pmDataAndPrepareAsync.
	 */
	private String mMP3Path;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	/**
	 * Milliseconds to seek to in onPrepared; 0 or less means no seek, and reset sets it back to 0.
	 */
	private int startPosition;
	private Context context;

	/**
	 * Starts at -1; setDataSourceViaGateway compares it with another player's id to decide whether
	 * this instance is the one currently playing.
	 */
	private int mSessionId;
	private int mRole;
	private PlayerState mState;
	private boolean mOnDemand;
	private boolean mBuffering;

	private int mBufferingPercent;

	/**
	 * Guards only clearCacheInternal, which closes, wipes and reopens mDiskCache.
	 */
	private Object mDiskCacheLock = new Object();

	private Executor executor;
	private Timer timer;

	private MediaPlayer mNextPlayer = null;

	/**
	 * True for proxy sources or a STREAM_MUSIC stream type; when true, onPrepared keeps the
	 * reported buffering percent instead of forcing 100.
	 */
	private boolean mIsStreamMusic;

	public MyMediaPlayer(Context context, String path) {
		super();
		super.setOnPreparedListener(this);
		super.setOnCompletionListener(this);
		super.setOnBufferingUpdateListener(this);
		super.setOnErrorListener(this);
		this.context = context;
		mMP3Path = path;
		// The application context is used so the partial wake lock is not tied to an activity
		// context.
		setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mSessionId = -1;
		mBufferingPercent = 0;
		mState = PlayerState.IDLE;
		mOnDemand = false;
		mBuffering = false;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}
		// Opening the cache here can leave mDiskCache null when the directory is missing or free
		// space is short, which turns off stream caching later.
		initDiskCache(context);
		executor = Executors.newFixedThreadPool(maxthreadcount);
	}

	public PlayerState getState() {
		return mState;
	}

	/**
	 * Returns null when the key is absent or the read throws; a non-null snapshot holds open
	 * streams that the caller should close.
	 */
	public DiskLruCache.Snapshot getSnapshot(String key) {
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get(key);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return snapshot;
	}

	public void setState(PlayerState state) {
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}
	}

	@Override
	public void start() {
		// The state changes only after the call to super, so if it throws, the state stays as it was.
		super.start();
		setState(PlayerState.STARTED);
	}

	@Override
	public void stop() {
		super.stop();
		setState(PlayerState.STOPPED);
	}

	@Override
	public void pause() {
		super.pause();
		setState(PlayerState.PAUSED);
	}

	/**
	 * If the directory is missing, the utility is asked to create it and existence is checked
	 * again; the cache opens only when free space exceeds the configured size, otherwise
	 * mDiskCache keeps its old value.
	 */
	private void initDiskCache(Context context) {
		mCacheDir = SongCache.getCacheFile(context, CACHE_DIR);
		if (!mCacheDir.exists()) {
			MelnolinFileUtility.makeCacheDirs(this.context);
		}
		if (mCacheDir.exists()) {
			if (isCacheEnabled(mCacheDir)) {
				try {
					DiskCacheProxy.updateCacheSize(context, mCacheDir);
					mDiskCache = DiskLruCache.open(mCacheDir, 1, 1,
							DiskCacheProxy.getCacheSize());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The comparison is strict: free space 500 against a cache size of 200 in the same unit
	 * enables the cache, while equal values disable it.
	 */
	private boolean isCacheEnabled(File mCacheDir) {
		return SongCache.getFreeSpace(mCacheDir) > DiskCacheProxy
				.getCacheSize();
	}

	/**
	 * The super keeps this instance as its listener, so these setters only store the caller's
	 * listener and the callbacks forward to it after updating mState.
	 */
	@Override
	public void setOnCompletionListener(OnCompletionListener li) {
		mOnCompletionListener = li;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener li) {
		mOnBufferingUpdateListener = li;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener li) {
		mOnPreparedListener = li;
	}

	@Override
	public void setOnErrorListener(OnErrorListener li) {
		mOnErrorListener = li;
	}

	public interface OnStateChangedListener {
		void onStateChanged(MyMediaPlayer mp, PlayerState state);
	}

	public interface OnPositionUpdateListener {
		void onPositionUpdate(MyMediaPlayer mp, int position);
	}

	private OnPositionUpdateListener mOnPositionUpdateListener;
	private OnStateChangedListener mOnStateChangedListener;

	public void setOnPositionUpdateListener(OnPositionUpdateListener li) {
		mOnPositionUpdateListener = li;
	}

	public void setOnStateChangedListener(OnStateChangedListener li) {
		mOnStateChangedListener = li;
	}

	/**
	 * Clears everything tied to the current song, stops position polling and cancels background
	 * tasks, so the next data source starts from IDLE with no leftover start position.
	 */
	public void reset() {
		super.reset();
		mNextPlayer = null;
		mIsStreamMusic = false;
		mOnDemand = false;
		mBufferingPercent = 0;
		startPosition = 0;
		positionHandler.removeCallbacks(positionRunnable);
		mState = PlayerState.IDLE;
		mBuffering = false;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}
		cancelTask();
	}

	/**
	 * Cancelling the timer stops a delayed download that has not fired yet; the download thread
	 * itself is handled last by cancelCacheTask.
	 */
	private void cancelTask() {
		if (mDecode3pmTask != null) {
			mDecode3pmTask.cancel(true);
			mDecode3pmTask = null;
		}
		if (setCacheTask != null) {
			setCacheTask.cancel(true);
			setCacheTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
			Log.e(TAG, "cache timer cancel");
		}
		cancelCacheTask();
	}

	private void cancelCacheTask() {
		if (writeCachetask != null) {
			// The download thread is only flagged, not interrupted, and the reference is dropped
			// so a new download can replace it.
			writeCachetask.setCancelled(true);
			writeCachetask = null;
		}
	}

	/**
	 * Cache closing and task cancelling run after super.release, so they still happen once the
	 * native player is gone.
	 */
	public void release() {
		super.release();
		mNextPlayer = null;
		mCacheDir = null;
		if (mDiskCache != null) {
			try {
				mDiskCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mDiskCache = null;
		executor = null;
		// END is final; the cache is closed and the executor reference is dropped here.
		mState = PlayerState.END;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}
		positionHandler.removeCallbacks(positionRunnable);
		cancelTask();
	}

	@Override
	public void prepareAsync() {
		// The super call comes first, so if it throws, neither the buffering percent nor the state
		// changes.
		super.prepareAsync();
		mBufferingPercent = 0;
		mState = PlayerState.PREPARING;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}
	}

	/**
	 * Reports the position only while playing; exceptions such as an IllegalStateException from
	 * isPlaying in a bad state are logged. It always reposts itself, so only removeCallbacks in
	 * reset, release or onPrepared stops the chain.
	 */
	private Runnable positionRunnable = new Runnable() {
		@Override
		public void run() {

			try {
				if (isPlaying() && mOnPositionUpdateListener != null) {
					mOnPositionUpdateListener.onPositionUpdate(
							MyMediaPlayer.this, getCurrentPosition());
				}

			} catch (Exception e) {
				Log.w(TAG, e.toString());
			}
			positionHandler.postDelayed(this, 500);
		}
	};

	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so the player has to
	 * be built on a thread that has a looper.
	 */
	private Handler positionHandler = new Handler();

	@Override
	public void onPrepared(MediaPlayer mp) {
		// File and cache sources are fully local, so they report 100, while streams keep the value
		// from onBufferingUpdate.
		if (!mIsStreamMusic)
			mBufferingPercent = 100;
		mState = PlayerState.PREPARED;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
		// Removing before posting keeps a single polling chain even if prepare completes more than
		// once; the first tick runs 100 ms after preparing.
		positionHandler.removeCallbacks(positionRunnable);
		positionHandler.postDelayed(positionRunnable, 100);
		if (startPosition > 0) {
			try {
				// seekTo also notifies the position listener with the start position right away.
				seekTo(startPosition);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		super.setAudioStreamType(streamtype);
		// Only sets the flag; reset is what clears it.
		if (streamtype == AudioManager.STREAM_MUSIC) {
			mIsStreamMusic = true;
		}
	}

	public void setStartPosition(int position) {
		this.startPosition = position;
	}

	/**
	 * 1 marks the player that plays now, 0 the one that prepares the next song.
	 */
	public int getRole() {
		return mRole;
	}

	public void setRole(int role) {
		mRole = role;
	}

	/**
	 * Plays the url from the song cache when a copy is there; otherwise streams it and, when asked,
	 * caches it for the next time.
	 */
	public void setStreamDataSource(String url, int sourceType, boolean shouldCacheStream)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// The md5 of the url is the key for both the cache file and the DiskLruCache entry.
		String key = SongCache.md5(url);
		if (SongCache.getSongCacheFile(context, key, true).exists()) {
			setDataSourceViaCache(url, key);
			return;
		}
		setDataSourceViaProxy(url);
		// Unlike writeCache, the download starts at once, only when the disk cache opened, and any
		// earlier download is flagged cancelled first so just one writeCachetask is live.
		if (shouldCacheStream && mDiskCache != null) {
			cancelCacheTask();
			writeCachetask = new DownloadCacheThread(context, url, key, mDiskCache);
			writeCachetask.start();
		}
	}

	/**
	 * Plays path from position; a stream keeps the buffering percent that it reports.
	 */
	public void playFromPath(String path, int position, boolean isStream)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// reset clears startPosition, so the position has to be set after it.
		reset();
		setStartPosition(position);
		if (isStream) {
			setDataSourceViaProxy(path);
			return;
		}
		super.setDataSource(path);
		prepareAsync();
	}

	public void setPlaybackSpeed(float speed) {
		// PlaybackParams needs API level 23; a speed of 1.5 plays half again as fast.
		setPlaybackParams(getPlaybackParams().setSpeed(speed));
	}

	public void setDataSourceViaCache(String streamUrl, String key) {
		mIsStreamMusic = false;
		// startPosition is read here, so setStartPosition must come before this call.
		setCacheTask = new SongCacheLoadTask(this, context, streamUrl, key, startPosition);
		setCacheTask.execute();
	}

	public void setDataSourceViaGateway(Service service,
			boolean isShuffle, MyMediaPlayer currplayer, String url)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// The key comes from the url before its query is encrypted, so it matches the key
		// setStreamDataSource builds for the same url.
		String key = SongCache.md5(url);

		Uri uri = Uri.parse(url);
		String query = uri.getQuery();
		// The query is replaced by q= followed by the encrypted auth query joined with the
		// original query; for a query id=7, the url keeps its path and gets q= plus the encrypted
		// text of the auth query and id=7.
		String newQuery = "q="
				+ MelnolinEncryptor.encrypt(AccountManager2.getInstance()
						.buildAuthQuery() + query);
		String encodeurl = url.replace(query, newQuery);

		DiskLruCache.Snapshot snapshot = null;
		if (mDiskCache != null) {
			// The snapshot is used only as an existence check and is closed at once.
			snapshot = mDiskCache.get(key);
			if (snapshot != null) {
				snapshot.close();
			}
		}
		Log.e(TAG, "mediaplayer is curr equals:"
				+ (currplayer.getSessionId() == getSessionId()));
		File mCacheFile = SongCache.getSongCacheFile(context, key, true);
		// Caching is only used when both the app and the cache allow it
		if (MelnolinFileUtility.canRunAppCacheTask() && isCacheEnabled(mCacheDir)) {
			// No cached copy yet
			if (snapshot == null && !mCacheFile.exists()) {
				Log.e(TAG, "url:" + url + "key:" + key
						+ ",snapshot is null and cache file exists:"
						+ mCacheFile.exists());
				// Only the current player streams right away; a player preparing the next song
				// just schedules caching.
				boolean iscurrplay = (currplayer.getSessionId() == getSessionId());
				if (iscurrplay) {
					// play with proxy
					setDataSourceViaProxy(encodeurl);
				}
				// cache this mp3
				writeCache(service, isShuffle, encodeurl, key, iscurrplay);
			} else {
				Log.e(TAG, "url:" + url + "key:" + key + ",found cache:"
						+ mCacheFile.exists());
				// if it is already cached, not through the proxy to play
				setDataSourceViaCache(encodeurl, key);
			}
		} else {// Do not cache the conditions
			Log.e(TAG, "url:" + url + "key:" + key
					+ ",run proxy ,canRunAppCacheTask:"
					+ MelnolinFileUtility.canRunAppCacheTask() + ",isCacheEnabled:"
					+ isCacheEnabled(mCacheDir));
			// Streams without caching when the app or the free space does not allow a cache.
			setDataSourceViaProxy(encodeurl);
		}
	}

	private void writeCache(final Service service,
			final boolean isShuffle, String encodeurl, final String key,
			final boolean iscurrplay) {
		// key.0.tmp is the file DiskLruCache writes while an entry is being edited, so an existing
		// one means a download for this key is already in progress and nothing is scheduled.
		File mTempFile = SongCache.getCacheFile(context, CACHE_DIR
				+ File.separator + key + "." + "0" + "." + "tmp");
		if (!mTempFile.exists()) {
			if (mDiskCache == null) {
				// Reopens a cache that failed to open earlier, or wipes a cache that no longer
				// fits the free space before downloading into it.
				initDiskCache(context);
			} else if (!isCacheEnabled(mCacheDir)) {
				clearCacheInternal();
			}
			writeCachetask = new DownloadCacheThread(context, encodeurl, key,
					mDiskCache);
			// Delays: 10 s for the next song, and for the current song 30 s on a fast connection
			// or 40 s otherwise.
			int runtaskinternal = 1000 * 10;
			// wait longer before caching the song that is currently playing
			if (iscurrplay) {
				if (Utils.isConnectedFast(context)) {
					runtaskinternal = 1000 * 30;
				} else {
					runtaskinternal = 1000 * 40;
				}
			}
			// The Timer fires once on its own thread, and the Handler moves the start call back to
			// the thread that called writeCache.
			final Handler handler = new Handler();
			timer = new Timer();
			final Runnable taskrun = new Runnable() {

				@Override
				public void run() {
					try {
						// Starting a thread twice throws, which is caught and logged here.
						writeCachetask.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			TimerTask doAsynchronousTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(taskrun);
				}
			};
			timer.schedule(doAsynchronousTask, runtaskinternal);
		}
	}

	public void setDataSourceViaProxy(String url)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// The flag is set before setDataSource, so onPrepared already sees a stream.
		mIsStreamMusic = true;
		super.setDataSource(url);
		prepareAsync();
	}

	public void set3pmDataAndPrepareAsync(String path) {
		// Kept in a field so reset and release can cancel the decode.
		mDecode3pmTask = new DecodeAudioTask(context, this, path, mMP3Path);
		mDecode3pmTask.execute();
	}

	@Override
	@SuppressLint("NewApi")
	public void setNextMediaPlayer(MediaPlayer next) {
		mNextPlayer = next;
		// From API 16 the native player chains gaplessly; below that, onCompletion starts
		// mNextPlayer by hand.
		if (Build.VERSION.SDK_INT >= 16) {
			super.setNextMediaPlayer(next);
		}

	}

	public MediaPlayer getNextMediaPlayer() {
		return mNextPlayer;
	}

	public void seekTo(int msec) {
		// The listener gets the requested position, not one read back from the player.
		super.seekTo(msec);
		if (mOnPositionUpdateListener != null) {
			mOnPositionUpdateListener.onPositionUpdate(this, msec);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (Build.VERSION.SDK_INT < 16) {
			if (mNextPlayer != null) {
				try {
					mNextPlayer.start();
				} catch (IllegalStateException e) {
					Log.e(TAG, e.toString());
				}
			}
		}

		// The state changes before the caller's listener runs, so that listener sees
		// PLAYBACK_COMPLETED.
		mState = PlayerState.PLAYBACK_COMPLETED;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}

		Log.e(TAG, "onCompletion");
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}

	}

	public int getSessionId() {
		return mSessionId;
	}

	public void setSessionId(int id) {
		mSessionId = id;
	}

	public int getBufferingPercent() {
		return mBufferingPercent;
	}

	public void setBufferingPercent(int percent) {

		// Notifies only on a change, while onBufferingUpdate forwards every report from the
		// player.
		if (mBufferingPercent != percent) {
			mBufferingPercent = percent;
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferingPercent = percent;
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		mState = PlayerState.ERROR;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(this, mState);
		}

		if (mOnErrorListener != null) {
			return mOnErrorListener.onError(mp, what, extra);
		}

		// Returning false here, with no listener set, makes MediaPlayer call the completion
		// listener as well.
		return false;
	}

	public void setOnDemand(boolean onDemand) {
		mOnDemand = onDemand;
	}

	public boolean onDemand() {
		return mOnDemand;
	}

	public void setBuffering(boolean buffering) {
		mBuffering = buffering;
	}

	public boolean buffering() {
		return mBuffering;
	}

	public void clearCacheInternal() {
		synchronized (mDiskCacheLock) {
			// Runs only when a cache is open: deletes its entries, clears the cache folder through
			// the utility, then reopens a fresh cache.
			if (mDiskCache != null && !mDiskCache.isClosed()) {
				try {
					mDiskCache.delete();
				} catch (IOException e) {
					Log.e(TAG, "clearCacheInternal - " + e);
				} catch (Exception e) {
					Log.e(TAG, "clearCacheInternal - " + e);
				}
				mDiskCache = null;
				MelnolinFileUtility.clearCache(context);
				initDiskCache(context);
			}
		}
	}

}

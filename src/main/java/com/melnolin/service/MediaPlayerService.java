package com.melnolin.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.connection.CarConnection;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ServiceLifecycleDispatcher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.Auto.AutoConnectedStatusBroadcastReceiver;
import com.melnolin.Auto.AutoMusicProvider;
import com.melnolin.Auto.AutoQueueHelper;
import com.melnolin.Auto.CarModeHelper;
import com.melnolin.ChromeCast.CastActionListener;
import com.melnolin.ChromeCast.ChromeCastPlaybackListener;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.R;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.RecordTimer;
import com.melnolin.Tracker.SongRecordTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.assistant.AssistantUtility;
import com.melnolin.model.LastPlayList;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.model.SongQueue;
import com.melnolin.model.SpecifyPlayAction;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.receiver.NoisyAudioStreamReceiver;
import com.melnolin.restapi.EmptyResultApi;
import com.melnolin.restapi.PlayiPhoneApi;

import app.audio.AudioFocusHelper;
import app.equalizer.EqualizerController;
import app.equalizer.StyleListener;
import app.equalizer.StyleStore;
import lookup.ClassLookup;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import notifications.NotificationChannels;

import static notification.NotificationHelper.DEFAULT_CHANNEL_ID;
import static notification.NotificationHelper.createNotification;
import static notification.NotificationHelper.showNotification;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements LifecycleOwner through lifecycleDispatcher so the car connection LiveData can be
 * observed with the service itself as owner; every lifecycle callback below forwards to the
 * dispatcher before calling super, which the dispatcher requires to emit events in the right
 * order.
 */
@SuppressLint("InlinedApi")
public class MediaPlayerService extends MediaBrowserServiceCompat implements LifecycleOwner {

	private static final String TAG = MediaPlayerService.class.getSimpleName();
	
	/**
	 * Every action string is prefixed with the fully qualified class name so it cannot clash with
	 * actions of other components; onStartCommand matches them with equals, so callers must use
	 * these constants and not literal copies.
	 */
	public static final String ACTION_LIVE = MediaPlayerService.class.getName() + ".ACTION_LIVE";
	public static final String PLAY_NEW_LIST = MediaPlayerService.class.getName() + ".PLAY_NEW_LIST";
	public static final String ACTION_PLAY_ON_STATION = MediaPlayerService.class.getName() + ".ACTION_PLAY_ON_STATION";
	public static final String ACTION_PLAY_ON_RESTORE = MediaPlayerService.class.getName() + ".ACTION_PLAY_ON_RESTORE";
	public static final String ACTION_PLAY_ON_RESTORE_AA = MediaPlayerService.class.getName() + ".ACTION_PLAY_ON_RESTORE_AA";
	public static final String ACTION_CLOSE_BY_OTHER_CONTROLLER = MediaPlayerService.class.getName() + ".ACTION_CLOSE_BY_OTHER_CONTROLLER";
	
	public static final String START = MediaPlayerService.class.getName() + ".START";
	public static final String PAUSE = MediaPlayerService.class.getName() + ".PAUSE";
	public static final String REPLAY = MediaPlayerService.class.getName() + ".REPLAY";
	public static final String ACTION_NOTHING = MediaPlayerService.class.getName() + ".ACTION_NOTHING";
	
	public static final String PLAY_PAUSE = MediaPlayerService.class.getName() + ".PLAY_PAUSE";
	public static final String NEXT = MediaPlayerService.class.getName() + ".NEXT";
	public static final String PREVIOUS = MediaPlayerService.class.getName() + ".PREVIOUS";
	@Deprecated
	public static final String NOTIFICATION_CLOSE_LESS_21 = MediaPlayerService.class.getName() + ".NOTIFICATION_CLOSE_LESS_21";
	public static final String NOTIFICATION_CLOSE = MediaPlayerService.class.getName() + ".NOTIFICATION_CLOSE";
	
	public static final String REMOVE_INDICES = MediaPlayerService.class.getName() + ".REMOVE_INDICES";
	public static final String APPEND_SONG_TO_LIST = MediaPlayerService.class.getName() + ".APPEND_SONG_TO_LIST";
	public static final String CLOSE = MediaPlayerService.class.getName() + ".CLOSE";
	
	public static final String ARGS_MEDIA_METADATA_COMPAT = MediaPlayerService.class.getName() + ".ARGS_MEDIA_METADATA_COMPAT";
	public static final String ARGS_PLAY_LIST = MediaPlayerService.class.getName() + ".ARGS_PLAY_LIST";
	public static final String ARGS_PLAY_LIST_TITLE = MediaPlayerService.class.getName() + ".ARGS_PLAY_LIST_TITLE";
	public static final String ARGS_PLAY_INDEX = MediaPlayerService.class.getName() + ".ARGS_PLAY_INDEX";
	public static final String ARGS_PLAY_INDEX_LIST = MediaPlayerService.class.getName() + ".ARGS_PLAY_INDEX_LIST";
	public static final String ARGS_PLAY_SPECIFY_PLAY_ACTION = MediaPlayerService.class.getName() + ".ARGS_PLAY_SPECIFY_PLAY_ACTION";
	
	/**
	 * The two broadcast names are joined to the class name without a separating dot; they are sent
	 * only through LocalBroadcastManager, from onDestroy and resetService, so receivers must
	 * register with the local manager.
	 */
	public static final String BROADCAST_ON_DESTROY = MediaPlayerService.class.getName() + "BROADCAST_MEDIA_PLAYER_SERVICE_ON_DESTROY";
	public static final String BROADCAST_ON_RESET = MediaPlayerService.class.getName() + "BROADCAST_MEDIA_PLAYER_SERVICE_ON_RESET";
	
	/**
	 * Static, so the value is shared with the static helpers isStationMode, isPlayModeNone and
	 * getPlaybackSourceType; it is set back to NONE in onCreate, onDestroy, resetService and for
	 * each new list, and set to STATION only by ACTION_PLAY_ON_STATION.
	 */
	private static PlaybackSourceType playbackSourceType = PlaybackSourceType.NONE;
	
	/**
	 * Limit on consecutive position updates that report position 0 while the player loops;
	 * positionListener seeks past the start once the count goes above this value.
	 */
	private static final int ENDURENCE_ZERO_POSITION_ERROR_COUNT = 500;
	
	/**
	 * Cached copy of the repeat preference; initPlayListRouter refreshes it from preferences,
	 * setRepeatMode updates it on success, and completionListener reads it to decide whether to
	 * replay the same song.
	 */
	private RepeatMode repeatMode;
	private int startId;
	private RecordTimer recordTimer;
	private AutoMusicProvider autoMusicProvider;
	private WifiManager.WifiLock wifiLock;
	private String listTitle;
	/**
	 * One-shot restore request holding a song id and a position; it is set only for restore
	 * intents, is consumed and cleared by restoreSeekPosition, and setPlayList clears it, so it
	 * survives only until the next list change or the first prepare.
	 */
	private SpecifyPlayAction specifyPlayAction;
	private boolean serviceStarted;
	/**
	 * Last focus change seen by audioFocusListener; the GAIN branch reads it to know whether a
	 * duck or a transient loss has to be undone.
	 */
	private int audioFocusState;
	private NoisyAudioStreamReceiver noisyReceiver;
	
	/**
	 * Extras key holding a resume position in milliseconds for REPLAY intents, both in the retry
	 * bundle built by the error paths and in onStartCommand.
	 */
	private final String POSITION_KEY = "MMP_POSITION";
	/**
	 * Returned from onBind to clients that are not media browsers, giving them the service object
	 * directly.
	 */
	private final IBinder binder = new LocalBinder();
	private final ServiceLifecycleDispatcher lifecycleDispatcher = new ServiceLifecycleDispatcher(this);

// Media Player
	private MyMediaPlayer playerA = null, playerB = null;
	/**
	 * Created once by initPlayListRouter and never set back to null; most getters below
	 * dereference it without a check, so initPlayListRouter must run in onCreate before any of
	 * them.
	 */
	private SongQueue playListRouter = null;
	private boolean audioFocusGranted = false;
	/**
	 * True when a transient focus loss paused playback that was running; the GAIN branch then
	 * restarts it.
	 */
	private boolean resumeAfterFocus = false;
	
// RCC
	private Notification notification = null;
	/**
	 * Album art for the current song; null means getDefaultAlbumBitmap decodes and caches the
	 * default image on next use.
	 */
	private Bitmap albumBitmap = null;
	private NotifyNPPhotoAsyncTask notifyPhotoTask = null;
	
	/**
	 * Bound to the thread that constructs the service, and used only to delay previous and next
	 * requests so rapid taps collapse into one.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs 600 ms after a PREVIOUS action; with no current song the service closes, and when
	 * playPrevious finds no earlier playable song, forceCircular(false) wraps around the list
	 * instead.
	 */
	private Runnable previousRunnable = new Runnable() {
		@Override
		public void run() {
			Song song = getCurrentSong();
			if( song == null ) {
				closeService(null);
				return;
			}
			AnalyticsTracker.sendEvent(MediaPlayerService.this, TrackEvents.player, TrackEvents.previousTrack, TrackEvents.forPodcastChannel(song), TrackEvents.notificationBarPlayer, TrackEvents.forSongItem(song));
			if( !playPrevious() )
				forceCircular(false);
		}
	};
	
	/**
	 * Mirror of previousRunnable for NEXT: closes the service without a song, otherwise tries
	 * playNext and wraps around with forceCircular(true) when no later playable song exists.
	 */
	private Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			Song song = getCurrentSong();
			if( song == null ) {
				closeService(null);
				return;
			}
			AnalyticsTracker.sendEvent(MediaPlayerService.this, TrackEvents.player, TrackEvents.nextTrack, TrackEvents.forPodcastChannel(song), TrackEvents.notificationBarPlayer, TrackEvents.forSongItem(song));
			if( !playNext() )
				forceCircular(true);
		}
	};
	
	private int zeroPositionErrorCount = 0;
	/**
	 * Non-null while a play-permission request is in flight; checkCanPlaySong returns early in
	 * that case, and the result callback clears it.
	 */
	private PlayiPhoneApi canPlayTask = null;
	private PendingIntent contentIntent = null;
	/**
	 * Created and rebuilt by initPlaybackStateBuilder on each updateMediaSession call, so its
	 * action set always matches the current mode.
	 */
	private PlaybackStateCompat.Builder playbackStateBuilder = null;
	private MediaSessionCompat mediaSession = null;

// Equalizer
	private EqualizerController equalizerA = null;
	private EqualizerController equalizerB = null;
	private StyleInfo styleInfo = null;
	/**
	 * Applies only to podcast songs; getPlaybackSpeed reports 1.0 for any other song, and
	 * resetPlaybackSpeed sets it back to 1.0 on create and on resets that ask for the default
	 * speed.
	 */
	private float playbackSpeed = 1.0f;
	
	private AutoConnectedStatusBroadcastReceiver autoReceiver = null;
	
// CHROMECAST
	private ChromeCast chromeCast = null;
	
	private MediaSessionCompat.Callback mediaSessionCallback = null;
	private MediaControllerCompat.Callback mediaControllerCallback = null;
	
	/**
	 * Observed only on devices where DeviceUtility.supportsCarConnection is true; every state
	 * other than projection counts as disconnected, and onCarDisconnected runs only when car mode
	 * was on, so repeated not-connected emissions do not report a disconnect twice.
	 */
	private Observer<Integer> carConnectionObserver = new Observer<Integer>() {
		
		@Override
		public void onChanged(Integer connectionState) {
			switch (connectionState) {
			case CarConnection.CONNECTION_TYPE_NOT_CONNECTED:
				Log.e(TAG, "mCarConnectionObserver: Not connected to a head unit");
				if( CarModeHelper.isCarMode(MediaPlayerService.this) )
					CarModeHelper.onCarDisconnected(MediaPlayerService.this);
				CarModeHelper.setCarMode(false);
				break;
			case CarConnection.CONNECTION_TYPE_PROJECTION:
				Log.e(TAG, "mCarConnectionObserver: Connected to Android Auto");
				CarModeHelper.setCarMode(true);
				CarModeHelper.onCarConnected(MediaPlayerService.this);
				break;
			default:
				Log.e(TAG, "mCarConnectionObserver: Unknown car connection type");
				if( CarModeHelper.isCarMode(MediaPlayerService.this) )
					CarModeHelper.onCarDisconnected(MediaPlayerService.this);
				CarModeHelper.setCarMode(false);
				break;
			}
		}
	};
	
	/**
	 * Guarded by listenersLock; every notify loop walks from the last index down, so a listener
	 * that removes itself during its callback does not make the next one be skipped, and since
	 * Java monitors are reentrant such a removal on the same thread does not block.
	 */
	private List<MediaPlayerListener> playbackListeners = new ArrayList<>();
	private Object listenersLock = new Object();
	
// AudioFocus
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		
		// GAIN undoes whatever the previous loss did, permanent LOSS gives up focus and pauses,
		// transient loss mutes station streams but pauses everything else, and duck lowers the
		// volume to a tenth; focusChange is stored at the end for the next call.
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// getCurrentMediaPlayer returns null only when playerA is not current and playerB
				// is null; with no player there is nothing to resume, so the service closes
				// instead.
				if( getCurrentMediaPlayer()==null ) {
					Log.e(TAG, "onAudioFocusChange initMediaPlayer");
					closeService(null);
					return;
				}
					
				// resume to play if resumeAfterFocus flag is set previously
				switch(audioFocusState) {
				// the volume was dropped while ducking, restore it
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					setVolume(1.0f, 1.0f);
					break;
				// focus was temporarily lost, continue right now
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Station streams were muted rather than paused on the transient loss, so
					// restoring the volume resumes them; other content restarts only if
					// resumeAfterFocus recorded that it was playing.
					if( isStationPlay() )
						setVolume(1.0f, 1.0f);
					else if( resumeAfterFocus )
						startPlayback();
					break;
				default:
					break;
				}
				break;
				
			case AudioManager.AUDIOFOCUS_LOSS:
				// Focus is abandoned first so the noisy-audio receiver is unregistered; because
				// audioFocusState becomes LOSS, a later GAIN falls into the default branch and
				// does not resume on its own.
				abandonAudioFocus();
				pausePlayback();
				break;
				
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// pause and remember to resume after gained the focus.
				if( isStationPlay() )
					setVolume(.0f, .0f);
				else {
					// Recorded before pausing, because isPlayingNow reads false once the player is
					// paused.
					resumeAfterFocus = isPlayingNow();
					pausePlayback();
				}
				break;
				
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking is applied only while sound is playing; if playback is paused, the later
				// GAIN finds the duck state and simply restores full volume.
				if( isPlayingNow() ) {
					// Lost focus for a short time, but it's ok to keep playing with an attenuated level.
					Log.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					setVolume(0.1f, 0.1f);
				}
				break;
			}
			// Stored after handling, so the GAIN branch above compares against the loss that came
			// before it.
			audioFocusState = focusChange;
		}
	};
	
	private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Both players share this listener, so updates from the idle player that is buffering
			// the next song are dropped here.
			MyMediaPlayer mmp = (MyMediaPlayer)mp;
			if( !isCurrentPlayer(mmp) ) 
				return;
			notifyBufferingUpdate(mmp, percent);
		}
	};
	
	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mpParam, int what, int extra) {
			Log.w(TAG, "MediaPlayer.onInfo: what:" + what + ", extra:" + extra);
			MyMediaPlayer mp = (MyMediaPlayer)mpParam;
			if( !isCurrentPlayer(mp) )
				return false;
			// Buffering start and end toggle the flag on the player and push its state to
			// listeners; a bandwidth notice also marks buffering and starts a one-second task,
			// with networkBandwidthTask guarding that only one such task runs at a time.
			switch(what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				mp.setBuffering(true);
				notifyStateChanged(mp);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mp.setBuffering(false);
				notifyStateChanged(mp);
				break;
			case MediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
				if( networkBandwidthTask==null ) {
					networkBandwidthTask = new OnInfoError_MediaInfoNetworkBandwidth(mp);
					networkBandwidthTask.execute();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	private OnInfoError_MediaInfoNetworkBandwidth networkBandwidthTask = null;
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "OEL");
			MyMediaPlayer mmp = (MyMediaPlayer)mp;
			Log.e(TAG, "OEL:" + getPlayerName(mmp));
			// The what value 12345 goes to handleMediaError3pm and MEDIA_ERROR_UNKNOWN goes to
			// handleUnknownMediaError; their return value is passed straight back to MediaPlayer.
			if( what == 12345 ) return handleMediaError3pm(mmp, what, extra);
			if( what == MediaPlayer.MEDIA_ERROR_UNKNOWN ) return handleUnknownMediaError(mmp, what, extra);
			
			Log.e(TAG,"MediaPlayer.onError: No handle 2");
			Log.e(TAG,"MediaPlayer.onError: No handle 2 what: " + String.valueOf(what) );
			Log.e(TAG,"MediaPlayer.onError: No handle 2 extra: " + String.valueOf(extra) );
			
			// An error on the idle player only drops its preloaded song, so it is not treated as a
			// playback failure.
			if( isCurrentPlayer(mmp)==false )
				return true; // return true to avoid the system error ui
			
			// Resets both players and the speed; returning false lets MediaPlayer call the
			// completion listener, which then tries to move on to the next song.
			resetMediaPlayers(true);
			return false;
		}
	};
	
	private final MyMediaPlayer.OnStateChangedListener stateListener = new MyMediaPlayer.OnStateChangedListener() {
		
		@Override
		public void onStateChanged(MyMediaPlayer mp, PlayerState state) {
			// Runs only for the current player: listeners get the new state, then, unless the
			// state is END, metadata, playback state and notification are rebuilt, and finally
			// handlePlayerStateChange updates play records and limits.
			try {
				Log.e(TAG, "OSCL: " + getPlayerName(mp) + " " + state );
				if( !isCurrentPlayer(mp) )
					return;
				
				notifyStateChanged(mp);
				
				// An IDLE player with an empty list has nothing to show, so the session and
				// notification are left untouched.
				if( state==PlayerState.IDLE && getCurrentSong()==null ) {
					Log.e(TAG, "OSCL: No Song Info" );
					return;
				}
				
				if( state!=PlayerState.END ) { // update notification
					Log.e(TAG, "update NP RCC view" );
					int position = 0;
					// Position and duration are read only in STARTED or PAUSED, where the player
					// reports them; the duration is written into the song so the metadata shows
					// the real length.
					if( state==PlayerState.STARTED || state==PlayerState.PAUSED ) {
						position = mp.getCurrentPosition();
						Song.setDurationFromMillis(getCurrentSong(), getCurrentMediaPlayer().getDuration());
					}
					
					MediaMetadataCompat metaData = MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap());
					updateMediaSession(metaData);
					updatePlaybackState(state, position, getPlaybackSpeed());
					updateNotification();
				}
				MediaPlayerService.this.handlePlayerStateChange(state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mpParam) {
			try {
				MyMediaPlayer mp = (MyMediaPlayer)mpParam;
				String whichMMP = getPlayerName(mp);
				Log.e(TAG, "OCL: whichMMP " + whichMMP );

				// With no network, a stream that had not buffered to 100% in station or no-source
				// mode likely ended early, so an alert offers a REPLAY retry carrying the current
				// position; the code then still goes on to the repeat and next logic below.
				if( !DeviceUtility2.isNetworkAvailable(MediaPlayerService.this) && mp.getBufferingPercent() != 100
						&& (isStationMode() || isPlayModeNone()) ) {
					Bundle bundle = new Bundle();
					bundle.putInt(POSITION_KEY, getCurrentMediaPlayer().getCurrentPosition());
					
					Bundle bundleForNSA = new Bundle();
					bundleForNSA.putString("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Action", REPLAY);
					bundleForNSA.putBundle("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Bundle", bundle);
					
					showAlert(PlayerErrorType.Network_Exception, getString(R.string.m9_1_9), bundleForNSA);
				}
				
				// Repeat-one replays the current song from 0 through playSong, which resets both
				// players and prepares the song again.
				if( repeatMode == RepeatMode.REPEAT_ONE ) {
					playSong(getCurrentSong(), 0);
					return;
				}
				
				if( !playNext() ) {
					// No further playable song exists, so the chained next player, if any, is
					// stopped and unlinked, and the finished player is rewound and paused so a
					// later start begins at 0.
					if( mp.getNextMediaPlayer()!=null ) {
						MyMediaPlayer nextPlayer = (MyMediaPlayer) mp.getNextMediaPlayer();
						nextPlayer.stop();
					}
					mp.setNextMediaPlayer(null);
					mp.seekTo(0);
					mp.pause();
					recordTimer.resetRecording();
					
					// Only paid accounts keep the finished players loaded; for others both players
					// are reset, so the next start prepares the song again.
					if( !AccountManager2.getInstance().isPaidType() )
						resetMediaPlayers(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mpParam) {
			MyMediaPlayer mp = (MyMediaPlayer)mpParam;
			String whichMMP = getPlayerName(mp);
			Log.e(TAG, "OPL: " + getPlayerName(mp) );
			// For the current player, focus, equalizer and speed are set before start so the first
			// audio already uses them; any restore position is applied after start, and only then
			// is the idle player loaded with the next song.
			if( isCurrentPlayer( mp ) ) {
				Log.e(TAG, "OPL: c" + whichMMP );

				// A player can already be playing when prepared again; stopping it first means
				// start begins cleanly from the prepared state.
				if( mp.isPlaying() )
					mp.stop();
				requestAudioFocus();
				setEqualizer(getCurrentStyle());
				setSpeed(getPlaybackSpeed());
				mp.start();
				
				// Seeks to a pending restore position only if it names the current song, and
				// clears the request in either case.
				restoreSeekPosition();
				prepareNextPlayer();
			}
			else {
				getPlayerName(getCurrentMediaPlayer());
				Log.e(TAG, "OPL: next use whichMMP " + whichMMP );
				// The prepared player here is the idle one: its own link is cleared so the two
				// players never point at each other, and it is attached as the next player of the
				// current one.
				mp.setNextMediaPlayer(null); // remove connection
				getCurrentMediaPlayer().setNextMediaPlayer(mp); // this player is the prepared next one
			}
		}
	};
	
	private MyMediaPlayer.OnPositionUpdateListener positionListener = new MyMediaPlayer.OnPositionUpdateListener() {
		
		@Override
		public void onPositionUpdate(MyMediaPlayer mp, int position) {
			// Only the current player reports position to listeners; the rest applies only to
			// accounts within the trial limit and only while the player is looping, which is how
			// repeat-one is carried out.
			if( !isCurrentPlayer(mp) ) 
				return;
			notifyPositionChanged(mp, position);
			
			if( AccountManager2.getInstance().canUseTrialBelowLimit(MediaPlayerService.this) ) {
				// Less than one second left while looping counts as a new play: recording
				// restarts, the duration is reported, and the player jumps to 600 ms; for a 200000
				// ms song at 199500 ms the remainder of 500 is under 1000, so it seeks to 600.
				if( mp.getDuration() - position < 1000 && mp.isLooping() ) { // count on looping
					Log.e(TAG, "OPUL: status: " + mp.getState());
					Log.e(TAG, "OPUL: position < 1000: " + String.valueOf(position));
					Song song = getCurrentSong();
					if(song!=null)
						recordTimer.startRecording(song);
					reportPlayDuration();
					mp.seekTo(600);
					zeroPositionErrorCount = 0;
				}
				else if( mp.isLooping() && zeroPositionErrorCount > ENDURENCE_ZERO_POSITION_ERROR_COUNT ) {
					// More than 500 consecutive updates stuck at 0 while looping means the loop is
					// not moving, so the player is pushed to 3000 ms and the count starts over.
					Log.e(TAG, "OPUL: status: " + mp.getState());
					Log.e(TAG, "OPUL: mZeroPositionErrorCount > ENDURENCE_ZERO_POSITION_ERROR_COUNT: " + String.valueOf(position));
					Song song = getCurrentSong();
					if(song!=null)
						recordTimer.startRecording(song);
					mp.seekTo(3000); // move on to escape the zero position loop
					zeroPositionErrorCount = 0;
				}
				// The counter grows only on updates that report exactly 0 while looping; any other
				// update sets it back to 0, so the limit counts consecutive updates only.
				if( position == 0 && mp.isLooping() )
					zeroPositionErrorCount++;
				else
					zeroPositionErrorCount = 0;
			}
		}
	};
	
	// only the equalizer bound to the current player reports to the listeners
	private StyleListener equalizerListener = new StyleListener() {
		
		@Override
		public void onStyleApplied(EqualizerController controler, StyleInfo styleInfo,
				ArrayList<BandInfo> bandInfos) {
			// With no current player there is no bound equalizer whose style the listeners should
			// see.
			if( getCurrentMediaPlayer()==null )
				return;
			if( getCurrentMediaPlayer()==playerA && controler==equalizerA )
				notifyStyleChanged(styleInfo, bandInfos);
			if( getCurrentMediaPlayer()==playerB && controler==equalizerB )
				notifyStyleChanged(styleInfo, bandInfos);
		}
	};
	
	private CastActionListener chromeCastErrorListener = new CastActionListener() {

		@Override
		public void onCastAction() {
			// Called from the Cast timer; the work is posted to a Handler on the main looper so
			// the alert and stopCasting run on the main thread whatever thread the timer fires on.
			try {
				Log.e(TAG, "ChromeCastErrorTimerListener onError 1");
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							Log.e(TAG, "ChromeCastErrorTimerListener onError 2");
							showAlertDialog(PlayerErrorType.Chromecast_Duplicate_Login
									, getString(R.string.chromecast_error_cannot_play), null, createLoginIntent());
							ChromeCast.stopCasting(MediaPlayerService.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private RemoteMediaClient.Callback remoteListener = new RemoteMediaClient.Callback() {
		
		@Override
		public void onMetadataUpdated() {
			try {
				Log.e(TAG, "Chromecast onMetadataUpdated");
				// An empty list means nothing local to compare against, and the getters below
				// would have no current song.
				if(getPlayListSize() == 0) {
					return;
				}
				String chromeCastTimeStamp = chromeCast.getMediaTimeStamp();
				Log.e(TAG, "Chromecast Time Stamp : " + chromeCastTimeStamp + 
						"  phone Time Stamp : " + chromeCast.getTimeStamp());
				// Timestamps are compared as strings; a remote timestamp ordered after this
				// phone's one, while the receiver is not idle, is treated as another controller
				// having loaded media later, so local playback is reset and an alert is shown.
				if( chromeCastTimeStamp != null
						&& chromeCast.getRemoteMediaClient().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE
						&& chromeCastTimeStamp.compareTo( chromeCast.getTimeStamp() ) > 0 ) {
					resetService(null);
					Bundle bundle = new Bundle();
					bundle.putString("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ChromeCastError", getString(R.string.chromecast_double_control));
					showAlert(PlayerErrorType.Chromecast_Double_Control, getString(R.string.chromecast_double_control), bundle);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPreloadStatusUpdated() {
			Log.e(TAG, "Chromecast onPreloadStatusUpdated");
			// Forwards the list and index to the Cast listeners so they show the same queue as the
			// receiver.
			if(getPlayListSize() == 0) {
				return;
			}
			notifyCastPlaylistUpdated(chromeCast, getPlayList(), getPlayIndex());
		}
		
		@Override
		public void onQueueStatusUpdated() {
			Log.e(TAG, "Chromecast onQueueStatusUpdated");
			if(getPlayListSize() == 0) {
				return;
			}
			// The queue position changed on the receiver, so the album art, notification and Cast
			// listeners are refreshed for the new current song.
			notifyNotificationAndPhoto();
			notifyCastSongChanged(chromeCast, getCurrentSong());
		}
		
		@Override
		public void onStatusUpdated() {
			Log.e(TAG, "Chromecast onStatusUpdated state : " + chromeCast.getPlayerState().toString());
			Log.e(TAG, "Chromecast onStatusUpdated getPlayerState(): " + chromeCast.getRemoteMediaClient().getPlayerState());
			Log.e(TAG, "Chromecast onStatusUpdated getIdleReason() : " + chromeCast.getRemoteMediaClient().getIdleReason());
			// Status events are ignored when casting is no longer available or the list is empty,
			// since getCurrentSong and the metadata below depend on both.
			if(ChromeCast.isCastAvailable(MediaPlayerService.this) == false
					|| getPlayListSize() == 0) {
				return;
			}
			
			// Duration comes from the receiver stream; a pending restore seek and the playback
			// speed are applied only once the receiver reports playing or paused.
			if(chromeCast.getPlayerState() == PlayerState.STARTED || chromeCast.getPlayerState() == PlayerState.PAUSED) {
				int playerDuration = (int)(chromeCast.getRemoteMediaClient().getStreamDuration());
				Song.setDurationFromMillis(getCurrentSong(), playerDuration);
				if(restoreSeekPosition())
					Log.e(TAG, "Chromecast doSpecifyPlayAction");
				setSpeed(getPlaybackSpeed());
			}
			MediaMetadataCompat metaData = MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap());
			updateMediaSession(metaData);
			updatePlaybackState(chromeCast.getPlayerState(), (int)chromeCast.getPosition(), getPlaybackSpeed());
			updateNotification();
			
			notifyCastStatusChanged(chromeCast, chromeCast.getPlayerState());
			MediaPlayerService.this.handlePlayerStateChange(chromeCast.getPlayerState());
			// The error timer is reset on each status event, so it fires only when no status
			// follows a loading or idle state in time.
			chromeCast.resetTimer();
			// While the receiver is loading, the error timer is armed, recording restarts, and the
			// Cast helper's playNext is called before returning.
			if(chromeCast.getRemoteMediaClient().getPlayerState() == MediaStatus.PLAYER_STATE_LOADING) {
				Log.e(TAG, "Chromecast onStatusUpdated getPlayerState : PLAYER_STATE_LOADING");
				chromeCast.startTimer(chromeCastErrorListener);
				recordTimer.resetRecording();
				chromeCast.playNext();
				return;
			}
			if(chromeCast.getRemoteMediaClient().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
				int reason = chromeCast.getRemoteMediaClient().getIdleReason();
				Log.e(TAG, "Chromecast onStatusUpdated IDLE reason : " + reason);
				// Idle with no reason arms the error timer, an error ends casting with a login
				// prompt, and a finished track restarts recording and moves the receiver to the
				// next item.
				if(reason == MediaStatus.IDLE_REASON_NONE)
					chromeCast.startTimer(chromeCastErrorListener);
				else if(reason == MediaStatus.IDLE_REASON_ERROR) {
					recordTimer.resetRecording();
					showAlertDialog(PlayerErrorType.Chromecast_Duplicate_Login
							, getString(R.string.chromecast_error_cannot_play), null, createLoginIntent());
					ChromeCast.stopCasting(MediaPlayerService.this);
				}
				else if(reason == MediaStatus.IDLE_REASON_FINISHED) {
					recordTimer.resetRecording();
					chromeCast.playNext();
				}
			}
		}
		
		@Override
		public void onAdBreakStatusUpdated() {
			Log.e(TAG, "Chromecast onAdBreakStatusUpdated");
		}
		
		@Override
		public void onSendingRemoteMediaRequest() {
			Log.e(TAG, "Chromecast onSendingRemoteMediaRequest");
		}
	};
	
	private SessionManagerListener<CastSession> castSessionListener = new SessionManagerListener<CastSession>() {
		
		AlertDialog mCastDisconnectDialog = null;
		
		// Brings local playback back after casting ends: the receiver link, recording and timer
		// are cleared, and with a non-empty list both local players are reset and the session
		// shows the current song paused at position 0.
		private void resetAfterSessionEnd() {
			chromeCast.disconnect();
			recordTimer.resetRecording();
			chromeCast.resetTimer();
			
			if(getPlayListSize() == 0)
				return;
			resetMediaPlayers(false);
			MediaMetadataCompat metaData = MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap());
			updateMediaSession(metaData);
			updatePlaybackState(getCurrentMediaPlayer().getState(), 0, getPlaybackSpeed());
			updateNotification();
			notifyStateChanged(getCurrentMediaPlayer());
		}
		
		@Override
		public void onSessionEnded(CastSession session, int error) {
			Log.e(TAG, "Chromecast onSessionEnded ");
			resetAfterSessionEnd();
		}
		
		@Override
		public void onSessionEnding(CastSession session) {
			Log.e(TAG, "Chromecast onSessionEnding ");
			// Stops the receiver before the session closes so it does not keep playing once the
			// phone leaves; the Cast listeners are told in any case.
			if( getPlayListSize() != 0 && session!=null && session.getRemoteMediaClient()!=null )
				session.getRemoteMediaClient().stop();
			notifySessionEnded();
		}
		
		@Override
		public void onSessionResumed(CastSession session, boolean wasSuspended) {
			Log.e(TAG, "Chromecast onSessionResumed ");
			
			// A dialog left over from a disconnect is dismissed so it does not sit over the
			// resumed session.
			if(mCastDisconnectDialog != null && mCastDisconnectDialog.isShowing())
				mCastDisconnectDialog.dismiss();
			
			// The session must be attached before playPlaylist, because playPlaylist sends the
			// list to the receiver through chromeCast.
			chromeCast.attachSession(session);
			if(getPlayListSize() == 0)
				return;
			playPlaylist(getPlayList(), getPlayIndex(), 0);
		}
		
		/*
		 * metaData and playbackState are updated through playPlaylist when the session starts
		 */
		@Override
		public void onSessionStarted(CastSession session, String sessionId) {
			// Hands local playback over to the receiver, carrying the local position only when the
			// player was paused, started or completed; any other state starts the song at 0.
			Log.e(TAG, "Chromecast onSessionStarted ");
			chromeCast.attachSession(session);
			if(getPlayListSize() == 0)
				return;
			if(getCurrentMediaPlayer().getState() != PlayerState.PAUSED
				&& getCurrentMediaPlayer().getState() != PlayerState.STARTED
				&& getCurrentMediaPlayer().getState() != PlayerState.PLAYBACK_COMPLETED)
				playPlaylist(getPlayList(), getPlayIndex(), 0);
			else
				playPlaylist(getPlayList(), getPlayIndex(), getCurrentMediaPlayer().getCurrentPosition());
			
			// The local players are reset only after playPlaylist has read the current position,
			// so the position is carried over before the players lose it.
			resetMediaPlayers(false);
		}
		
		@Override
		public void onSessionSuspended(CastSession session, int error) {
			Log.e(TAG, "Chromecast onSessionSuspended ");
			
			// Suspension is handled like an ended session, followed by an alert that the phone
			// lost the connection.
			resetAfterSessionEnd();
			
			try {
				Bundle bundle = new Bundle();
				bundle.putString("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ChromeCastError"
						, getString(R.string.chromecast_error_phone_disconnected));
				showAlert(PlayerErrorType.Chromecast_Error_Phone_Disconnected, getString(R.string.chromecast_error_phone_disconnected), bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onSessionResumeFailed(CastSession session, int error) {
			Log.e(TAG, "Chromecast onSessionResumeFailed ");
		}
		
		@Override
		public void onSessionResuming(CastSession session, String sessionId) {
			Log.e(TAG, "Chromecast onSessionResuming ");
		}
		
		@Override
		public void onSessionStartFailed(CastSession session, int error) {
			Log.e(TAG, "Chromecast onSessionStartFailed ");
		}
		
		@Override
		public void onSessionStarting(CastSession session) {
			Log.e(TAG, "Chromecast onSessionStarting ");
		}
	};

	
	/**
	 * Loads album art off the main thread: a local file path takes precedence over the URL, and
	 * when both are empty the result is null, which makes getDefaultAlbumBitmap fall back to the
	 * default image.
	 */
	class NotifyNPPhotoAsyncTask extends SimulateAsyncTask<String, Void, Bitmap> {
		@Override
		public String getTaskName() {
			return NotifyNPPhotoAsyncTask.class.getSimpleName();
		}

		
		private String mAlbumPhotoFilePath;
		private String mAlbumPhotoURL;
		
		public NotifyNPPhotoAsyncTask(String albumPhotoFilePath, String albumPhotoURL) {
			mAlbumPhotoFilePath = albumPhotoFilePath;
			mAlbumPhotoURL = albumPhotoURL;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Log.e(TAG, "NotifyNPAndRCCPhotoAsyncTask");
			InputStream is = null;
			BufferedInputStream bis = null;
			Bitmap bitmap = null;
			// A task cancelled before running skips all loading and returns null.
			if( this.isCancelled()==false ) {
				if( !TextUtils.isEmpty(mAlbumPhotoFilePath) ) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inPurgeable = true;
					bitmap = BitmapFactory.decodeFile(mAlbumPhotoFilePath, opts);
				}
				else {
					try {
						// Without a path or a URL there is nothing to fetch, so the bitmap stays
						// null.
						if( TextUtils.isEmpty(mAlbumPhotoURL) )
							return null;
						URL imageURL = new URL(mAlbumPhotoURL);
						URLConnection conn = imageURL.openConnection();
						conn.connect();
						is = conn.getInputStream();
						bis = new BufferedInputStream(is);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPurgeable = true;
						bitmap = BitmapFactory.decodeStream(bis, null, opts);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Both streams are closed here whether decoding succeeded or threw, and a
						// failure while closing is only logged.
						try {
							if( bis != null )
								bis.close();
							if( is != null )
								is.close();
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// A cancelled task belongs to an earlier song, so its bitmap must not overwrite the
			// art of the one now playing.
			if( this.isCancelled() ) 
				return;
			// The stored bitmap is used by both the metadata and the notification rebuilt right
			// after it.
			setAlbumBitmap(result);
			updateMediaSession(MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap()));
			updateNotification();
		}
	}
	
	/**
	 * Created from infoListener when MediaPlayer reports a bandwidth problem; the constructor
	 * marks the player as buffering at once, the background step waits one second, and completion
	 * clears networkBandwidthTask so another notice can start a new task.
	 */
	class OnInfoError_MediaInfoNetworkBandwidth extends SimulateAsyncTask<Void, Integer, String> {
		@Override
		public String getTaskName() {
			return OnInfoError_MediaInfoNetworkBandwidth.class.getSimpleName();
		}


		/**
		 * Runs on the caller's thread, so listeners learn about the buffering state before the
		 * one-second wait begins.
		 */
		OnInfoError_MediaInfoNetworkBandwidth(MyMediaPlayer player) {
			Log.e(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH");
			try {
				player.setBuffering(true);
				notifyStateChanged(player);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Clearing the field is what lets infoListener start another task on the next
			// bandwidth notice.
			networkBandwidthTask = null;
		}
	}
	
// Service
	@Override
	public IBinder onBind(Intent intent) {
		// The dispatcher call must come before any other work so lifecycle events keep their
		// order; media browser clients binding with SERVICE_INTERFACE get the browser binder from
		// super, and any other client gets LocalBinder.
		lifecycleDispatcher.onServicePreSuperOnBind();
		Log.e(TAG, "onBind");
		if (SERVICE_INTERFACE.equals(intent.getAction())) {
			return super.onBind(intent);
		}
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
	
	@Override
	public void onCreate() {
		// Order matters here: the dispatcher goes first, then the service enters the foreground
		// with a welcome message, then the record timer, play list queue and players are created
		// before anything uses them.
		lifecycleDispatcher.onServicePreSuperOnCreate();
		super.onCreate();
		Log.e(TAG, "MediaPlayerService onCreate");

		initAutoMode();
		
		// Entering the foreground at once meets the Android rule that a service started with
		// startForegroundService must call startForeground soon after.
		protectForegroundService(null, getString(R.string.MPS_Welcome));
		notification = null;
		serviceStarted = false;
		recordTimer = new RecordTimer(this);
		
		setPlayMode(PlaybackSourceType.NONE); // reset play source type
		
		specifyPlayAction = null;

		initPlayListRouter();
		initMediaPlayers();

		Intent intent = new Intent(this, ClassLookup.findClass("com.melnolin.gPhone.activity.MenuDrawerActivity"));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("CLASS_MenuDrawerActivity_Action_do_Open");
		// Created before updateMediaSession below, because MediaSessionHelper.createMediaSession
		// uses contentIntent when the session is first built.
		contentIntent = PendingIntent.getActivity( this, NotificationHelper.NOTIFICATION_REQUEST_CODE, intent, 
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
		
		// noisy data stream
		noisyReceiver = new NoisyAudioStreamReceiver();

		// Runs after initMediaPlayers, because the controllers read each player's audio session
		// id.
		initEqualizers();
		resetPlaybackSpeed();
		// Both callbacks must exist before updateMediaSession creates the session with them.
		mediaSessionCallback = new MediaSessionCallback(this);
		mediaControllerCallback = new MediaControllerLogger();
		// Creates the media session with empty metadata and the default art, so browser clients
		// get a session token from the start.
		updateMediaSession(MediaSessionHelper.buildSongMetadata(null, getDefaultAlbumBitmap()));
		
		// Cast is set up last, when the listeners it calls back into can already work on
		// initialized players and session.
		chromeCast = new ChromeCast();
		chromeCast.initialize(this, castSessionListener, remoteListener);
	}
	
	@Override
	public void onDestroy() {
		// The dispatcher is told first so the car connection observer is removed while the service
		// is still intact.
		lifecycleDispatcher.onServicePreSuperOnDestroy();
		super.onDestroy();

		Log.e(TAG, "onDestroy");
		// Saving and reporting run first, while the list and the current player still hold the
		// song and position they need.
		saveLastPlayList();
		reportPlayDuration();
		if( isPlayingNow() )
			getCurrentMediaPlayer().stop();
		setPlayMode(PlaybackSourceType.NONE); // reset play source type
		
		abandonAudioFocus();
		releaseMediaPlayers();
		releaseEqualizers();

		// Removes the foreground notification; notification is cleared so protectForegroundService
		// cannot reuse it.
		stopForeground(true);
		notification = null;
		
		if( notifyPhotoTask != null && !notifyPhotoTask.isCancelled() )
			notifyPhotoTask.cancel(true);
		// Every listener is detached before the destroy broadcast, so no callback reaches a
		// listener after this point.
		removeAllPlaybackListeners();
		playbackListeners.clear();
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ON_DESTROY);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		MediaSessionHelper.releaseMediaSession(mediaSession);
		mediaSession = null;
		
		unregisterAutoReceiver();
		chromeCast.endSession(this, castSessionListener);
	}
	
// RCC Controller
	@Override
	@Nullable
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
		// A request for recent items gets no root; car clients and assistant packages get the
		// provider root, with the last argument true only for car mode, and every other client
		// gets null and cannot browse.
		Log.e(TAG, "onGetRoot() clientPackageName:" + clientPackageName);
		if( rootHints!=null ) {
			Log.e(TAG, "onGetRoot() strRootHints: " + rootHints.toString());
			if( rootHints.getBoolean( BrowserRoot.EXTRA_RECENT, false ) ) {
				Log.e(TAG, "onGetRoot(): Recent !!!");
				return null;
			}
		}
		
		CarModeHelper.detectCarApp(clientPackageName);
		if(CarModeHelper.isCarMode(this)) {
			Log.e(TAG, "onGetRoot() Auto");
			return getAutoMusicProvider().onGetRoot(clientPackageName, clientUid, rootHints, true);
		}
		else if (AssistantUtility.isAssistantPackage(clientPackageName)) {
			Log.e(TAG, "onGetRoot() Assistant");
			return getAutoMusicProvider().onGetRoot(clientPackageName, clientUid, rootHints, false);
		}
		return null;
	}
	
	@Override
	public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		Log.e(TAG, "onLoadChildren()");
		getAutoMusicProvider().loadChildren(mediaSession, parentId, result);
	}
	
	@Override
	@CallSuper
	public void onStart(@Nullable Intent intent, int startId) {
		lifecycleDispatcher.onServicePreSuperOnStart();
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		
		// Runs on every command, including the early returns, so a service started with
		// startForegroundService always calls startForeground.
		protectForegroundService(intent, null);

		// A null intent comes from the system restarting the service; START_NOT_STICKY is returned
		// on every path, so the system does not restart it with a null intent again.
		if( intent==null )
			return Service.START_NOT_STICKY;
		
		String action = intent.getAction();

		if( action!=null )
			Log.e(TAG, "onStartCommand: " + action);
		
		// ACTION_LIVE only brings the service up; protectForegroundService above already dropped
		// the foreground state when no notification existed.
		if (ACTION_LIVE.equals(action)) {
			Log.e(TAG, "ACTION LIVE");
			return Service.START_NOT_STICKY;
		}

		// Called before any play action so the cached repeatMode and the queue's repeat flag match
		// the stored preference.
		initPlayListRouter();
		if(PLAY_NEW_LIST.equals(action)) {
			setPlayMode(PlaybackSourceType.NONE); // reset play source type
			listTitle = intent.getStringExtra(ARGS_PLAY_LIST_TITLE);
			this.startId = startId;
			playPlaylist((ArrayList<Song>)intent.getSerializableExtra(ARGS_PLAY_LIST), intent.getIntExtra(ARGS_PLAY_INDEX, 0), 0);
			return Service.START_NOT_STICKY;
		}
		else if(ACTION_PLAY_ON_STATION.equals(action)) {
			setPlayMode(PlaybackSourceType.STATION);
			listTitle = intent.getStringExtra(ARGS_PLAY_LIST_TITLE);
			this.startId = startId;
			playPlaylist((ArrayList<Song>)intent.getSerializableExtra(ARGS_PLAY_LIST), 0, 0);
			return Service.START_NOT_STICKY;
		}
		else if( ACTION_PLAY_ON_RESTORE.equals(action) || ACTION_PLAY_ON_RESTORE_AA.equals(action) ) {
			// A restore request must not replace a list that is already loaded; the restore loads
			// the list without playing it and stores the action after playPlaylistRouter, because
			// setPlayList inside it clears specifyPlayAction.
			if( getPlayListSize()>0 ) // a play list is already loaded
				return Service.START_NOT_STICKY;
			setPlayMode(PlaybackSourceType.NONE); // reset play source type
			listTitle = intent.getStringExtra(ARGS_PLAY_LIST_TITLE);
			this.startId = startId;
			playPlaylistRouter((ArrayList<Song>)intent.getSerializableExtra(ARGS_PLAY_LIST), intent.getIntExtra(ARGS_PLAY_INDEX, 0), 0);
			specifyPlayAction = (SpecifyPlayAction)intent.getParcelableExtra(ARGS_PLAY_SPECIFY_PLAY_ACTION);
			return Service.START_NOT_STICKY;
		}
		else if( PAUSE.equals(action) ) {
			if( pausePlayback()==false )
				Log.e(TAG, "pause Not playing....");
			return Service.START_NOT_STICKY;
		}
		else if( START.equals(action) ) {
			startPlayback();
			return Service.START_NOT_STICKY;
		}
		else if( REPLAY.equals(action) ) {
			int position = 0;
			if( intent.getExtras()!=null )
				position = intent.getExtras().getInt(POSITION_KEY, 0);
			Log.e(TAG, "Replay Position:" + position);
			playSong(getCurrentSong(), position);
			return Service.START_NOT_STICKY;
		}
		else if (PLAY_PAUSE.equals(action)) {
			boolean isPlay = togglePlayPause();
			Song song = getCurrentSong();
			if( song==null ) {
				closeService(null);
				return Service.START_NOT_STICKY;
			}
			if( isPlay )
				AnalyticsTracker.sendEvent(this, TrackEvents.player, TrackEvents.play, TrackEvents.forPodcastChannel(song), TrackEvents.notificationBarPlayer, TrackEvents.forSongItem(song));
			else
				AnalyticsTracker.sendEvent(this, TrackEvents.player, TrackEvents.pause, TrackEvents.forPodcastChannel(song), TrackEvents.notificationBarPlayer, TrackEvents.forSongItem(song));
			return Service.START_NOT_STICKY;
		}
		else if(PREVIOUS.equals(action)) {
			// Previous is ignored for station streams, which offer no going back.
			if( !isStationPlay() ) {
				// Removing every pending message cancels any previous or next request still
				// waiting, so only the last tap within 600 ms runs.
				handler.removeCallbacksAndMessages(null);
	            handler.postDelayed(previousRunnable, 600);
			}
			return Service.START_NOT_STICKY;
		}
		else if(NEXT.equals(action)) {
			handler.removeCallbacksAndMessages(null);
            handler.postDelayed(nextRunnable, 600);
			return Service.START_NOT_STICKY;
		}
		else if (REMOVE_INDICES.equals(action)) {
			removePlaylistIndices(intent.getIntegerArrayListExtra(ARGS_PLAY_INDEX_LIST));
			return Service.START_NOT_STICKY;
		}
		else if (APPEND_SONG_TO_LIST.equals(action)) {
			insertSongToPlayList((ArrayList<Song>)intent.getSerializableExtra(ARGS_PLAY_LIST));
			return Service.START_NOT_STICKY;
		}
		else if (CLOSE.equals(action)) {
			closeService((MediaMetadataCompat)intent.getParcelableExtra(ARGS_MEDIA_METADATA_COMPAT));
			return Service.START_NOT_STICKY;
		}
		else if (ACTION_CLOSE_BY_OTHER_CONTROLLER.equals(action)) {
			closeService((MediaMetadataCompat)intent.getParcelableExtra(ARGS_MEDIA_METADATA_COMPAT));
			return Service.START_NOT_STICKY;
		}
		else if( ACTION_NOTHING.equals(action) )
			Log.e(TAG, "Nothing Action");
		else if(NOTIFICATION_CLOSE.equals(action)) {
			saveLastPlayList();
			return Service.START_NOT_STICKY;
		}
		else
			Log.e(TAG, "Unknown Action: " + action);
		
		// Actions that fall through here, including media button intents, need a loaded list; with
		// none the service closes before the intent reaches MediaButtonReceiver.
		if( playListRouter==null || playListRouter.getSongCount()==0 ) {
			Log.e(TAG, "mPlayListRouter.getSongListSize() == 0");
			closeService(null);
			return Service.START_NOT_STICKY;
		}
		
		// for MediaSession Buttons
	    MediaButtonReceiver.handleIntent(mediaSession, intent);
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.e(TAG, "onTaskRemoved");
		saveLastPlayList();
	}
	
	@Override
	@NonNull
	public Lifecycle getLifecycle() {
		return lifecycleDispatcher.getLifecycle();
	}
	
	public AutoMusicProvider getAutoMusicProvider() {
		return autoMusicProvider;
	}

	public class LocalBinder extends Binder {
        /**
         * Gives in-process clients the service object itself, so they call its public methods
         * directly on their own thread.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        	return true;
        }
    }
	
// Class Basics
	private void initPlayListRouter() {
		// Reads the repeat preference again on every call, but creates the queue only once so
		// songs survive later calls; the queue's repeat flag is true for both REPEAT_ONE and
		// REPEAT_ALL.
		Log.e(TAG, "initPlayListRouter");
		repeatMode = getRepeatMode();
		boolean hasRepeat = repeatMode!=RepeatMode.NONE;
		if( playListRouter==null )
			playListRouter = new SongQueue(new ArrayList<Song>(), 0, isShuffleEnabled(), hasRepeat);
		playListRouter.setRepeat(hasRepeat);
	}
	
	/**
	 * Builds the action set the session advertises: an error state allows only stop, station mode
	 * drops previous, rewind and seek, and the normal mode allows all of them.
	 */
	private void initPlaybackStateBuilder() {
		if( playbackStateBuilder==null )
			playbackStateBuilder = new PlaybackStateCompat.Builder();
		
		// In car mode custom actions are cleared by building a new builder from the current state;
		// they are then added again except in station mode.
		if( CarModeHelper.isCarMode(this) ) {
			Log.e(TAG, "initPlaybackStateBuilder: new PlaybackStateBuilder for Auto");
			PlaybackStateCompat ps = playbackStateBuilder.build();
			ps.getCustomActions().clear();
			playbackStateBuilder = new PlaybackStateCompat.Builder(ps); // Auto needs a new builder without the previously attached custom actions
			if( !isStationMode() )
				CarModeHelper.addCustomActions(this, playbackStateBuilder);
		}
		
		if( mediaSession!=null && mediaSession.getController()!=null && 
				mediaSession.getController().getPlaybackState()!=null && mediaSession.getController().getPlaybackState().getState()==PlaybackStateCompat.STATE_ERROR ) {
			Log.e(TAG, "initPlaybackStateBuilder(): Error");
			playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_STOP);
		}
		else if( isStationMode() ) {
			Log.e(TAG, "initPlaybackStateBuilder(): isStation()");
			playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE |
					PlaybackStateCompat.ACTION_PLAY |
					PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
					PlaybackStateCompat.ACTION_PLAY_PAUSE |
					PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
					PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH);
		}
		else {
			Log.e(TAG, "initPlaybackStateBuilder(): Normal");
			playbackStateBuilder.setActions( PlaybackStateCompat.ACTION_PAUSE |
					PlaybackStateCompat.ACTION_PLAY |
					PlaybackStateCompat.ACTION_REWIND |
					PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
					PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
					PlaybackStateCompat.ACTION_SEEK_TO |
					PlaybackStateCompat.ACTION_PLAY_PAUSE |
					PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
					PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH );
		}
	}
	
	public void initMediaPlayers() {
		// Each player gets its own file name in the app files directory, so the two players never
		// write to the same file.
		playerA = new MyMediaPlayer(this, this.getFilesDir().getAbsolutePath() + File.separator + "play.mp3");
		// Both players get the same listener objects; each listener checks isCurrentPlayer or the
		// player's role to tell which one called.
		playerA.setOnPreparedListener(preparedListener);
		playerA.setOnCompletionListener(completionListener);
		playerA.setOnErrorListener(errorListener);
		playerA.setOnInfoListener(infoListener);
		playerA.setOnBufferingUpdateListener(bufferingListener);
		playerA.setOnPositionUpdateListener(positionListener);
		playerA.setOnStateChangedListener(stateListener);
		
		playerB = new MyMediaPlayer(this, this.getFilesDir().getAbsolutePath() + File.separator + "play_b.mp3");
		playerB.setOnPreparedListener(preparedListener);
		playerB.setOnCompletionListener(completionListener);
		playerB.setOnErrorListener(errorListener);
		playerB.setOnInfoListener(infoListener);
		playerB.setOnBufferingUpdateListener(bufferingListener);
		playerB.setOnPositionUpdateListener(positionListener);
		playerB.setOnStateChangedListener(stateListener);
		
		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi lock is acquired once here and released only in releaseMediaPlayers, keeping
		// Wi-Fi awake for streaming for the whole life of the service.
		wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL, MediaPlayerService.class.getName());  
		wifiLock.acquire(); 
	}
	
	/**
	 * Releases both media players and the wifi lock.
	 */
	synchronized private void releaseMediaPlayers() {
		Log.e(TAG, "releaseMediaPlayer: ");
		if( playerA!=null )
			playerA.release();
		if( playerB!=null )
			playerB.release();
		wifiLock.release();
	}
	
	/**
	 * Returns the player that is not the current one (role 0), or null.
	 */
	synchronized private MyMediaPlayer getIdleMediaPlayer() {
		// playerA is checked first, so when both players are in role 0 playerA is returned.
		if( playerA!=null && playerA.getRole()==0 )
			return playerA;
		if( playerB!=null && playerB.getRole()==0 )
			return playerB;
		return null;
	}
	
	/**
	 * Return the reference of the current media player.
	 */
	synchronized public MyMediaPlayer getCurrentMediaPlayer() {
        // Any time playerA is not in role 1, playerB is returned, even if playerB is in role 0 as
        // well, so callers get playerB before any song was started.
        if( isCurrentPlayer(playerA) )
        	return playerA;
        else
        	return playerB;
	}
	
	// role 1 marks the current player
	synchronized private boolean isCurrentPlayer(MyMediaPlayer player) {
		// Role 1 is given only by setActivePlayer; prepareNextPlayer sets the idle player to 0.
		if( player==null )
			return false;
		return player.getRole()==1;
	}
	
	/**
	 * Makes the given player the only one in role 1, then refreshes the session, notification,
	 * album art and listeners for the current song; a null player changes nothing.
	 */
	synchronized private void setActivePlayer(MyMediaPlayer player) {
		if( player==null )
			return;
		if( player.equals(playerA) ) {
			playerA.setRole(1);
			if( playerB!=null )
				playerB.setRole(0);
		}
		else {
			playerB.setRole(1);
			if( playerA!=null )
				playerA.setRole(0);
		}
		updateMediaSession(MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap()));
		updateNotification();
		notifyNotificationAndPhoto();
		notifySongChanged();
	}
	
	/**
	 * Reset player.
	 */
	synchronized private void resetMediaPlayers(boolean defaultSpeed) {
		// Both players go back to the idle state and lose any next-player chain; with defaultSpeed
		// true the playback speed also goes back to 1.0.
		try {
			if( playerA!=null )
				playerA.reset();
			if( playerB!=null )
				playerB.reset();
			if( defaultSpeed )
				resetPlaybackSpeed();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Chooses where the song comes from: accounts outside the trial limit always stream from
	 * buildPlayUrl; offline mode plays only a stored local file; online mode prefers a local file
	 * and otherwise streams at the chosen quality.
	 */
	private void setDataSourceForSong(MyMediaPlayer targetPlayer, Song song, int position) {
		Log.e(TAG, "setDataSource: on MediaPlayer " + (targetPlayer==playerA ?"A" :"B"));
		Log.e(TAG, "setDataSource: song " + song.toString());
		// Stored before the source is set so preparing can start at the requested offset in
		// milliseconds.
		targetPlayer.setStartPosition(position);
		
		if(AccountManager2.getInstance().canUseTrialBelowLimit(this)==false ) {
			Log.e(TAG, "setDataSource: not allowListenFullSong");
			String strSongUrl2 = PlayUrlBuilder.buildPlayUrl(this, song);
			Log.e(TAG, "setDataSource: songId " + song.getGuid() + ", url " + strSongUrl2);
			setDataSourceUrl(targetPlayer, strSongUrl2, song.getSourceType(), true);
		}
		else if( isOfflineMode() ) {
			Log.e(TAG, "setDataSource: isOffline songId " + song.getGuid());
			LocalSong localSong = MelnolinContentManager.getLocalSongById(getContentResolver(), song.getGuid());
			if( localSong!=null && !TextUtils.isEmpty(localSong.getFilePath()) ) {
				targetPlayer.set3pmDataAndPrepareAsync(localSong.getFilePath());
			}
			else if( isCurrentPlayer(targetPlayer) ) {
				showNeedOnlineError(getString(R.string.m9_3_1));
			}
		}
		else  {
			Log.e(TAG, "setDataSource: play songId " + song.getGuid());
			LocalSong localSong = MelnolinContentManager.getLocalSongById(getContentResolver(), song.getGuid());
			if( localSong!=null && !TextUtils.isEmpty(localSong.getFilePath()) ) {
				targetPlayer.set3pmDataAndPrepareAsync(localSong.getFilePath());
				Log.e(TAG, "setDataSource: play localSongPath " + localSong.getFilePath());
			}
			else  {
				String strSongUrl2 = PlayUrlBuilder.buildPlayUrlByQuality(this, song);
				setDataSourceUrl(targetPlayer, strSongUrl2, song.getSourceType(), true);
				Log.e(TAG, "setDataSource: play strSongUrl " + strSongUrl2);
			}
		}
	}
	
	public ArrayList<Song> getShuffledList() {
		// The queue filters the current list, so the result reflects the list as it is at the time
		// of the call.
		return playListRouter.filterAvailable(getPlayList());
	}
	
	public ArrayList<Song> getPlayList() {
		return playListRouter.getSongs();
	}
	
	public static PlaybackSourceType getPlaybackSourceType() {
		return playbackSourceType;
	}
	
	private int getSearchLimit() {
		// Limits how many invalid songs hasNextPlayable and hasPreviousPlayable may step over;
		// with repeat on, next can cycle forever, so with 5 songs the search gives up after 10
		// invalid ones.
		return playListRouter.getSongCount() * 2;
	}
	
	public int getPlayListSize() {
		return playListRouter.getSongCount();
	}
	
	public int getPlayIndex() {
		return playListRouter.getCurrentIndex();
	}
	
	public Song getCurrentSong() {
		return playListRouter.getCurrentSong();
	}
	
	public String getListTitle() {
		return listTitle;
	}
	
	synchronized private void setShuffleMode(boolean isShuffle) {
		// The preference is written first, then the preloaded next player is unlinked and reset
		// because shuffle changes which song comes next.
		AccountPrefs.getInstance().putBoolean(this, "SETTINGS_MEDIAPLAYER_SHUFFLE", isShuffle);

		MyMediaPlayer nextPlayer = (MyMediaPlayer) getCurrentMediaPlayer().getNextMediaPlayer();
		if( nextPlayer != null ) {
			getCurrentMediaPlayer().setNextMediaPlayer(null); // remove connection
			nextPlayer.reset(); // reset next player
		}
		playListRouter.setShuffle(isShuffle);
		// While casting, only the Cast listeners are told and the local listeners are skipped.
		if( notifyCastRepeatModeChanged(getRepeatMode()) )
			return;
		
		notifyConnectionChanged(getRepeatMode(), isShuffleEnabled());
	}
	
	synchronized private boolean setRepeatMode(RepeatMode repeatMode) {
		// While casting, the receiver handles repeat and the local player's looping is not
		// touched; locally, repeat-one is carried out by MediaPlayer looping.
		Log.e(TAG, "setRepeatMode: " + repeatMode.name());
		
		if(ChromeCast.isCastAvailable(this)) {
			chromeCast.setRepeatMode(repeatMode);
			notifyCastRepeatModeChanged(repeatMode);
			AccountPrefs.getInstance().putInt(this, "SETTINGS_MEDIAPLAYER_REPEAT", repeatMode.ordinal());
			playListRouter.setRepeat(true);
			if( repeatMode.equals(RepeatMode.NONE) )
				playListRouter.setRepeat(false);
			this.repeatMode = repeatMode;
			return true;
		}
		
		MediaPlayer player = getCurrentMediaPlayer();
		boolean isRepeatOne = repeatMode.equals(RepeatMode.REPEAT_ONE);
		
		// Looping is read back after setting it; if the player did not take the change, listeners
		// get the old mode, nothing is saved, and false is returned, so the preference and the
		// player never disagree.
		if( isRepeatOne != player.isLooping() )
			player.setLooping(isRepeatOne);
		
		// check again so that the play list and the player do not disagree about looping
		if( player.isLooping() != isRepeatOne ) {
			Log.e(TAG, "setRepeatMode Fail");
			notifyConnectionChanged(this.repeatMode, isShuffleEnabled());
			return false;
		}
		AccountPrefs.getInstance().putInt(this, "SETTINGS_MEDIAPLAYER_REPEAT", repeatMode.ordinal());
		// The queue's repeat flag is true for both repeat modes and false only for NONE, so the
		// end of the list wraps only when some repeat is on.
		playListRouter.setRepeat(true);
		if( repeatMode.equals(RepeatMode.NONE) )
			playListRouter.setRepeat(false);
		notifyConnectionChanged(repeatMode, isShuffleEnabled());
		this.repeatMode = repeatMode;
		return true;
	}
	
	synchronized public RepeatMode getRepeatMode() {
		// Stored as the enum ordinal with NONE as the default, so reordering RepeatMode would
		// change what saved values mean.
		return RepeatMode.fromInteger( AccountPrefs.getInstance().getIntOrDefault(this, "SETTINGS_MEDIAPLAYER_REPEAT", RepeatMode.NONE.ordinal()) );
	}
	
	synchronized public boolean isShuffleEnabled() {
		// Read from preferences on every call, so there is no cached shuffle state to keep in
		// step.
		return AccountPrefs.getInstance().getBooleanOrDefault(this, "SETTINGS_MEDIAPLAYER_SHUFFLE", false);	
	}
	
// RCC Callback for Products 
	public MediaSessionCompat getMediaSession() {
		return mediaSession;
	}
	
	private void setAlbumBitmap(Bitmap bitmap) {
		albumBitmap = bitmap;
	}
	
	private Bitmap getDefaultAlbumBitmap() {
		// Decoded lazily and kept; after setAlbumBitmap(null) the next call decodes the default
		// image again.
		if( albumBitmap==null )
			albumBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_album);
		return albumBitmap;
	}
	
	public void initAutoMode() {
		// Devices with car connection support use the LiveData observer and return; all others
		// create the provider, report a car session already running, and listen for car mode
		// broadcasts.
		if( DeviceUtility.supportsCarConnection() ) {
			initCarConnectionObserver();
			return;
		}
		autoMusicProvider = new AutoMusicProvider(this);
		if( CarModeHelper.isCarMode(this) ) {
			CarModeHelper.reportAutoDuration(this, false);
			CarModeHelper.saveAutoStartTime(this);
		}
		// The receiver is registered only when none exists, so calling this twice does not
		// register it twice.
		if( autoReceiver==null ) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(AutoConnectedStatusBroadcastReceiver.ENTER_CAR_MODE_ACTION);
			intentFilter.addAction(AutoConnectedStatusBroadcastReceiver.EXIT_CAR_MODE_ACTION);
			autoReceiver = new AutoConnectedStatusBroadcastReceiver(this);
			registerReceiver(autoReceiver, intentFilter);
		}
	}
	
	public void unregisterAutoReceiver() {
		// Mirrors initAutoMode: on car connection devices only the provider is released, otherwise
		// the broadcast receiver is unregistered and the provider released.
		if( DeviceUtility.supportsCarConnection() ) {
			refreshAutoProvider();
			return;
		}
		if( autoReceiver!=null ) {
			unregisterReceiver(autoReceiver);
			autoReceiver = null;
		}

		if( autoMusicProvider!=null )
			autoMusicProvider.release(this);
	}
	
	public void refreshAutoProvider() {
		if( autoMusicProvider!=null )
			autoMusicProvider.release(this);
	}
	
	public void initCarConnectionObserver() {
		// The LiveData observer is tied to this service's lifecycle, so it is removed
		// automatically when the dispatcher reports the service as destroyed.
		autoMusicProvider = new AutoMusicProvider(this);
		CarConnection con = new CarConnection(this);
    	con.getType().observe(this, carConnectionObserver);
	}
	
// Restoring logic
	public static boolean resetPlayModeForService(MediaPlayerService service) {
		// A null service yields false instead of touching preferences.
		if( service==null )
			return false;
		return resetPlayerPlayMode(service.getApplicationContext(), service);
	}
	
	public static boolean resetPlayerPlayMode(Context context, MediaPlayerService service) {
		// With a running service, repeat is toggled until it reads NONE; a paid account at
		// REPEAT_ALL takes two steps, through REPEAT_ONE to NONE, and a failed toggle returns
		// false so the loop cannot spin forever.
		if( service!=null ) {
			RepeatMode curRepeatMode = service.getRepeatMode();
			while( !curRepeatMode.equals(RepeatMode.NONE) ) {
				Log.e(TAG, "resetPlayerPlayMode while: " + curRepeatMode.name());
				if( service.toggleRepeatMode(curRepeatMode)==false )
					return false;
				curRepeatMode = service.getRepeatMode();
			}
		}
		else
			AccountPrefs.getInstance().putInt(context, "SETTINGS_MEDIAPLAYER_REPEAT", RepeatMode.NONE.ordinal());

		if( service!=null ) {
			if( service.isShuffleEnabled() )
				service.toggleShuffleMode();
		}
		else
			AccountPrefs.getInstance().putBoolean(context, "SETTINGS_MEDIAPLAYER_SHUFFLE", false);
		return true;
	}
	
	private boolean shouldRepeatPlaylist() {
		// At the end of a shuffled list with repeat-all, no next player is loaded, so playNext
		// goes through playSong instead of a gapless hand-over.
		return playListRouter.hasNext()==false && isShuffleEnabled() && getRepeatMode() == RepeatMode.REPEAT_ALL;
	}
	
// For RestoreService
	/**
	 * Restores the last play list and starts playing it.
	 * @return true on restore op waiting, false on no last play list
	 */
	public boolean restoreLastPlaylistOnStart() {
		// restoreLastPlayList clears the stored list as it reads it, so a restore is one-shot, and
		// a false return leaves nothing stored.
		Context context = getApplicationContext();
		LastPlayList lastPlayList = restoreLastPlayList(context);
		if( lastPlayList==null )
		{
			Log.e(TAG, "playOnRestore no");
			return false;
		}
		ArrayList<Song> songs = lastPlayList.getSongs();
		int playIndex = lastPlayList.getIndex();
		Song song = songs.get(playIndex);
		SpecifyPlayAction specifyPlayAction = lastPlayList.getAction();
		// The saved action is kept only when it names the song at the saved index; otherwise the
		// list starts from the beginning of that song.
		specifyPlayAction = (!SpecifyPlayAction.matchesSong(song, specifyPlayAction)) ? null : specifyPlayAction;
		Log.e(TAG, "playOnRestore");
		// A restore starts the service only when the song can be played: online and not in offline
		// mode, or with a local copy for an account within the trial limit.
		if( DeviceUtility2.isNetworkAvailable(context) && !isOfflineMode() ) {
			startPlayerService(context, ACTION_PLAY_ON_RESTORE, songs, playIndex, specifyPlayAction, "", true);
			return true;
		}
		else if( MelnolinContentManager.hasLocalSong(context.getContentResolver(), song.getGuid())
				&& AccountManager2.getInstance().canUseTrialBelowLimit(context) ) {
			startPlayerService(context, ACTION_PLAY_ON_RESTORE, songs, playIndex, specifyPlayAction, "", true);
			return true;
		}
		return false;
	}
	
	synchronized private void saveLastPlayList() {
		// Accounts with no pay type id save nothing; station mode keeps only the song now playing,
		// stored as a one-song list at index 0.
		try {
			if( AccountManager2.getInstance().hasNoPayTypeId() ) {
				Log.e(TAG, "saveLastPlayList: isInvalidUser");
				return;
			}
			ArrayList<Song> songs = getPlayList();
			int index = getPlayIndex();
			
			if( isStationPlay() ) {
				Song song = getCurrentSong();
				if( song==null )
					return;
				
				songs = new ArrayList<Song>();
				songs.add(song);
				index = 0;
			}
			
			int time = 0;
			// The receiver position is used while casting and the local player position otherwise;
			// the position in milliseconds is stored through setRepeatCount on the action.
			if( ChromeCast.isCastAvailable(this) && chromeCast!=null && !RandomUtility.isZero(chromeCast.getPosition()) ) {
				time = (int)chromeCast.getPosition();
				Log.e(TAG, "saveLastPlayList: mChromeCast " + time);
			}
			else if( getCurrentMediaPlayer()!=null && !RandomUtility.isZero(getCurrentMediaPlayer().getCurrentPosition()) ) {
	            time = getCurrentMediaPlayer().getCurrentPosition();
	            Log.e(TAG, "saveLastPlayList: getCurrentMediaPlayer " + time);
			}

			SpecifyPlayAction specifyPlayAction = null;
			if( getCurrentSong()!=null ) {
				specifyPlayAction = new SpecifyPlayAction();
				specifyPlayAction.setSongId(getCurrentSong().getGuid());
				specifyPlayAction.setRepeatCount(time);
			}

			// A restore action for the same song that was never consumed is kept, so saving before
			// the restored song started does not lose its position.
			if( this.specifyPlayAction!=null && specifyPlayAction!=null
			&& SpecifyPlayAction.matchesId(specifyPlayAction.getSongId(), this.specifyPlayAction) ) {
				// keep the restored position when the restored song has not been played yet
				specifyPlayAction = this.specifyPlayAction;
			}
			LastPlayList.saveLastPlayList(getApplicationContext(), songs, index, specifyPlayAction);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	static public synchronized LastPlayList restoreLastPlayList(Context context) {
		// Static synchronized locks on the class, not on the service instance, so this does not
		// block the instance methods that are synchronized.
		if( AccountManager2.getInstance().hasNoPayTypeId() ) {
			Log.e(TAG, "restoreLastPlayList user");
			return null;
		}
		LastPlayList lastPlayList = LastPlayList.getLastPlayList(context);
		if( lastPlayList==null )
			Log.e(TAG, "restoreLastPlayList no song");
		Log.e(TAG, "restoreLastPlayList");
		// The stored list is cleared even when it was null, so each saved list is read at most
		// once.
		LastPlayList.clearLastPlayList(context);
		return lastPlayList;
	}
	
	public static void startPlayerService(Context context, String mediaAction
			, ArrayList<Song> songList, int playIndex, SpecifyPlayAction specifyPlayAction, String listTitle, boolean foreground) {
		try {
			Log.e(TAG, "startPlayerService mediaAction:" + mediaAction);
			Log.e(TAG, "startPlayerService listTitle:" + listTitle);
			Log.e(TAG, "startPlayerService songList.size:" + songList.size());
			ArrayList<Song> playSongList = songList;
			Log.e(TAG, "startPlayerService playSongList.size:" + playSongList.size());
			
			// Lists longer than maxPlayCount are cut down by SongPlayScopeUtility, and the index
			// is set to 0 for the cut list.
			int maxPlayCount = SongPlayScopeUtility.maxPlayCount;
			if( playSongList.size()>maxPlayCount ) {
				playSongList = SongPlayScopeUtility.filterSongsByPlayScope(context, playSongList, playIndex, maxPlayCount);
				playIndex = 0;
    		}
			Bundle bundle = new Bundle();
			bundle.putSerializable(ARGS_PLAY_LIST, playSongList);
			bundle.putInt(ARGS_PLAY_INDEX, playIndex);
			bundle.putString(ARGS_PLAY_LIST_TITLE, listTitle);
			if( specifyPlayAction!=null )
				bundle.putParcelable(ARGS_PLAY_SPECIFY_PLAY_ACTION, specifyPlayAction);
			
			Intent intent = new Intent(context, MediaPlayerService.class);
			intent.setAction(mediaAction);
			intent.putExtras(bundle);
			
			// From Oreo on, a foreground start requires the service to call startForeground soon
			// after, which protectForegroundService in onCreate and onStartCommand does.
			if (DeviceUtility.hasOreo() && foreground) {
				Log.e(TAG, "MediaPlayerService StartForegroundService");
				context.startForegroundService(intent);
			}
			else
				context.startService(intent);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void startPlayerService(Context context, String mediaAction
			, ArrayList<Song> songList, int playIndex, String listTitle, boolean foreground) {
		startPlayerService(context, mediaAction, songList, playIndex, null, listTitle, foreground);
	}
	
	synchronized public void forceCircular(boolean isNext) {
		Log.e(TAG, "forceCircular");
		// Moves the queue to the start or end of the list and plays from 0; the previous and next
		// runnables call this when no further playable song exists.
		playListRouter.resetPosition(isNext);
		playSong(getCurrentSong(), 0);
	}
	
	public boolean hasNextPlayable() {
		// Moves the queue position as it searches and leaves it on the first valid song found; on
		// failure it does not move back, so the caller must not rely on the old index.
		int searchLimit = getSearchLimit();
		while(playListRouter.next())
			if( getCurrentSong().isValidType() )
				return true;
			else if( --searchLimit<=0 )
				break;
		return false;
	}
	
	public boolean hasPreviousPlayable() {
		int searchLimit = getSearchLimit();
		while(playListRouter.previous())
			if( getCurrentSong().isValidType() )
				return true;
			else if( --searchLimit<=0 )
				break;
		return false;
	}

	private boolean isPlayerReady() {
		return getCurrentMediaPlayer()!=null 
				&& getCurrentMediaPlayer().getState()==PlayerState.PREPARED 
				|| getCurrentMediaPlayer().getState()==PlayerState.PAUSED 
				|| getCurrentMediaPlayer().getState()==PlayerState.STARTED 
				|| getCurrentMediaPlayer().getState()==PlayerState.PLAYBACK_COMPLETED;
	}
	
	synchronized private void saveEqualizerStyle(StyleInfo siNew) {
		// Saves the style to preferences and caches it, so getCurrentStyle can use the cached copy
		// instead of reading preferences.
		Log.e(TAG, "setCurrentEQSI()");
		StyleStore.saveStyle(this, "equalizer_prefs", siNew);
		styleInfo = siNew;
	}
	
	private boolean isSameStyle(StyleInfo siNew) {
		// Styles are the same when their mID values match; with no cached style, nothing counts as
		// the same, so the style is applied.
		if( styleInfo==null )
			return false;
		return styleInfo.mID==siNew.mID;
	}
	
	private StyleInfo getCurrentStyle() {
		return (styleInfo==null) ? StyleStore.loadStyle(this, "equalizer_prefs") 
				: styleInfo;
	}

	private void releaseEqualizers() {
		if( equalizerA!=null ) {
			equalizerA.release();
			equalizerA = null;
		}
		if( equalizerB!=null ) {
			equalizerB.release();
			equalizerB = null;
		}
	}

	private void initEqualizers() {
		// Releasing first means fresh controllers are always created; each takes a player's audio
		// session id only when getControlState returns 11.
		releaseEqualizers();
		if( equalizerA == null ) {
			equalizerA = new EqualizerController(this);
			equalizerA.setListener(equalizerListener);
		}
		if( playerA!=null && equalizerA.getControlState()==11 )
			equalizerA.setAudioSessionId(playerA.getAudioSessionId());
		
		if( equalizerB == null ) {
			equalizerB = new EqualizerController(this);
			equalizerB.setListener(equalizerListener);
		}
		if( playerB!=null && equalizerB.getControlState()==11 )
			equalizerB.setAudioSessionId(playerB.getAudioSessionId());
	}

	private boolean hasEqualizerControl() {
		// Control is present only when each controller whose player exists reports control state
		// 0.
		if( playerA!=null && playerB!=null )
			return equalizerA.getControlState()==0 && equalizerB.getControlState()==0;
		if( playerA!=null )
			return equalizerA.getControlState()==0;
		return equalizerB.getControlState()==0;
	}

	/**
	 * The way for UI to use.
	 * @param selectedStyle
	 */
	synchronized public void setEqualizer(StyleInfo selectedStyle) {
		// Tries the current controllers first; if they have no control, they are rebuilt and tried
		// again, and only when that also fails is the style saved and an error toast shown.
		try {
			Log.e(TAG, "setEqualizer");
			if( selectedStyle==null )
				return;
			if( hasEqualizerControl() ) {
				Log.e(TAG, "Equalizer has control");
				applyEqualizer(selectedStyle);
				return;
			}
			
			Log.e(TAG, "Equalizer has not control");
			initEqualizers();
			// new controllers carry no style yet, so the stored one must be applied again
			styleInfo = null;
			if( hasEqualizerControl() ) {
				Log.e(TAG, "setEqualizer 2");
				applyEqualizer(selectedStyle);
				return;
			}
			
			saveEqualizerStyle(selectedStyle);
			
			Toast.makeText(getApplicationContext(), getString(R.string.error_set_equalizer), Toast.LENGTH_LONG).show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Equalizer will be set for A, B player separately.
	 * @param equalizerStyle
	 */
	synchronized public void applyEqualizer(StyleInfo equalizerStyle) {
		// Nothing happens without control or when the style has the same mID as the cached one;
		// otherwise both players' equalizers get the style before it is saved.
		if( hasEqualizerControl()==false )
			return;
		if( isSameStyle(equalizerStyle) )
			return;
		Log.e(TAG, "StyleInfo:"+equalizerStyle.mName);
		if( playerA!=null )
			equalizerA.applyStyle(equalizerStyle);
		if( playerB!=null )
			equalizerB.applyStyle(equalizerStyle);
		saveEqualizerStyle(equalizerStyle);
	}

// SpecifyPlayAction
	public boolean restoreSeekPosition() {
		// One-shot: the request is cleared whether or not it matched, so only the first call after
		// loading a restored list can seek; the stored position is in milliseconds and the toast
		// shows it in minutes and seconds.
		boolean isRestored = SpecifyPlayAction.matchesSong(getCurrentSong(), specifyPlayAction);
		if( isRestored ) {
			this.seekTo(specifyPlayAction.getRepeatCount());
			String timeString = TimeUtils.formatMinutesSeconds(specifyPlayAction.getRepeatCount());
			Toast.makeText(this, getString(R.string.Restore_Seek_Time)+timeString, Toast.LENGTH_LONG).show();
		}

		specifyPlayAction = null;
		return isRestored;
	}
	
	public ChromeCast getChromeCast() {
		return chromeCast;
	}
	
	private boolean isPlayingNow() {
		// MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
		// release, which is reported here as not playing.
		if( getCurrentMediaPlayer()==null )
			return false;
		try {
			return getCurrentMediaPlayer().isPlaying();
		}
		catch (IllegalStateException  ex) {
			Log.e(TAG, ex.toString());
			return false;
		}
	}
	
	/**
	 * Use in onErrorListener when current song triggers actual error.
	 * @return
	 */
	public boolean isPlaybackUnavailable() {
		Song currentSong = getCurrentSong();
		if( currentSong==null )
			return false;
		currentSong.setType("");
		return true;
	}
	
	synchronized public void forwardOrBack(int step) {
		// Moves by step milliseconds from the receiver or local position; a result outside the
		// song seeks to 0, so at 10000 ms of a 20000 ms song a step of 15000 gives 25000 and goes
		// to 0, as does a step of -15000.
		try {
			int currentPosition, duration;
			if( ChromeCast.isCastAvailable(this) ) {
				RemoteMediaClient remoteMediaClient = getChromeCast().getRemoteMediaClient();
				currentPosition = (int) remoteMediaClient.getApproximateStreamPosition();
				duration = (int) remoteMediaClient.getStreamDuration();
			}
			else {
				currentPosition = getCurrentMediaPlayer().getCurrentPosition();
				duration = getCurrentMediaPlayer().getDuration();
			}
			Log.e(TAG, "forwardOrBack: " + step + "/" + currentPosition + "/" + duration);
			int position = currentPosition + step;
			if( position>=0 && position<duration )
				seekTo(position);
			else 
				seekTo(0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
// ALBUM PHOTO
	public void protectForegroundService(Intent intent, String message) {
		// Does nothing before Oreo; with a message a new notification is shown, ACTION_LIVE with
		// no notification leaves the foreground, an existing notification is reused, and any other
		// case or an exception falls through to a processing notification.
		try {
			if( !DeviceUtility.hasOreo() )
				return;
			if( !TextUtils.isEmpty(message) ) {
				startForeground(1105919625
						, notification = createNotification(this, 
								NotificationChannels.PLAYBACK.id
								, 1105919625, R.drawable.small_icon, message, null, false, -2, 2));
				Log.e(TAG, "protectForegroundService: " + message);
				return;
			}
			
			if( intent!=null ) {
				String action = intent.getAction();
				if( ACTION_LIVE.equals(action) && notification==null ) {
					stopForeground(true);
					return;
				}
			}
			
			if( notification != null ) {
				Log.e(TAG, "protectForegroundService NP != null");
				startForeground(1105919625, notification);
				return;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Reached when no earlier branch returned or when one of them threw, so the service always
		// ends up in the foreground with some notification.
		message = getString(R.string.MPS_Processing);
		startForeground(1105919625
				, notification = createNotification(this, 
						NotificationChannels.PLAYBACK.id
						, 1105919625, R.drawable.small_icon, message, null, false, -2, 2));
		Log.e(TAG, "protectForegroundService: " + message);
	}

	public boolean isPodcastPlayingNow() {
		return serviceStarted;
	}
	
// Set Connection
	private void requestAudioFocus() {
		// The granted flag stops a second request and a second registration of the noisy-audio
		// receiver; the receiver is registered only while focus is held, matching the unregister
		// in abandonAudioFocus.
		if( audioFocusGranted )
			return;
		int audioFocusResult = AudioFocusHelper.requestAudioFocus(this, audioFocusListener);
		if( audioFocusResult!=AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {
			audioFocusGranted = false;
			Log.e(TAG, "requestAudioFocus: FAILED");
		}
		else {
			audioFocusGranted = true;
			IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			registerReceiver(noisyReceiver, intentFilter);
			Log.e(TAG, "requestAudioFocus: GRANTED");
		}
	}
	
	private void abandonAudioFocus() {
		// Returns early without focus, so unregisterReceiver runs only after requestAudioFocus
		// registered the receiver.
		if( !audioFocusGranted )
			return;
		audioFocusGranted = false;
		AudioFocusHelper.abandonAudioFocus(this, audioFocusListener);
		unregisterReceiver(noisyReceiver);
	}
	
// GENERAL BASIC PLAY
	synchronized public void playPlaylist(ArrayList<Song> songList, int playIndex, int offset) {
		// applyPlayList returns false both for invalid input and when the list went to the
		// receiver, which already started playing it, so local playback starts only for a valid
		// list without casting.
		if( applyPlayList(songList, playIndex, offset)==false )
			return;
		playSong(getCurrentSong(), offset);
	}
	
	synchronized private boolean playOnChromeCast(ArrayList<Song> songList, int playIndex, int offset) {
		// Lists of more than 100 songs are cut to 100 around the chosen index and played from
		// index 0 of the cut list, with an alert about the limit.
		if( ChromeCast.isCastAvailable(this)==false )
			return false;
		if( songList.size()>100 ) {
			ArrayList<Song> scopeList = SongPlayScopeUtility.filterSongsByPlayScope(this, songList, playIndex, 100);
			setPlayList(scopeList, 0);
			notifyCastPlaylistUpdated(chromeCast, scopeList, 0);
			playSong(getCurrentSong(), offset);
			try {
				Bundle bundle = new Bundle();
				bundle.putString("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ChromeCastError", getString(R.string.chromecast_notice_limit_song_size));
				showAlert(PlayerErrorType.Chromecast_Notice_Limit_Song_Size, 
						getString(R.string.chromecast_notice_limit_song_size), bundle);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
		setPlayList(songList, playIndex);
		notifyCastPlaylistUpdated(chromeCast, songList, playIndex);
		playSong(getCurrentSong(), offset);
		return true;
	}
	
	synchronized private boolean applyPlayList(ArrayList<Song> songList, int playIndex, int offset) {
		// Rejects a null or empty list and an index outside it; with 3 songs, index 3 is rejected
		// while index 2 is accepted.
		if( songList==null || songList.size()<=0 || playIndex < 0 || playIndex>=songList.size() )
			return false;
			
		if( playOnChromeCast(songList, playIndex, offset) )
			return false;
		else {
			// Local listeners learn about the new list, and the car queue is cleared so it is
			// rebuilt from this list.
			setPlayList(songList, playIndex);
			notifyPlaylistChanged(songList, playIndex);
			AutoQueueHelper.clearQueue(this);
			return true;
		}
	}
	
	/**
	 * Loads the play list without playing the song.
	 */
	synchronized public void playPlaylistRouter(ArrayList<Song> songList, int playIndex, int offset) {
		// Casting also starts playback on the receiver through applyPlayList, so this only loads
		// without playing when not casting.
		if( applyPlayList(songList, playIndex, offset)==false )
			return;
		
		updateMediaSession(MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap()));
		notifyNotificationAndPhoto();
	}
	
	synchronized public void playAt(int playIndex) {
		// Plays only if the queue accepts the index; an index the queue rejects leaves playback
		// unchanged.
		boolean isSelected = playListRouter.selectIndex(playIndex);
        if( isSelected )
        	playSong(getCurrentSong(), 0);
	}
	
	synchronized private void playSong(Song song, int offset) {
		// While casting, the receiver plays its current item from offset and the song argument is
		// ignored.
		if( ChromeCast.isCastAvailable(this) ) {
			recordTimer.resetRecording();
			chromeCast.playCurrent(offset);
			return;
		}
		if(song == null) {
			resetService(null);
			return;
		}
		
		// A song that fails isValidType is skipped by moving to the next one when the index is
		// within the list; playNext calls playSong again for the song it lands on.
		if( song.isValidType()==false ) {
			Log.e(TAG, "No right to play, song title: " + song.toString());
			if( !TextUtils.isEmpty(song.getType()) )
				Log.e(TAG, "No right to play, song right: " + song.getType());
			if( getPlayIndex()<getPlayList().size() )
				playNext();
			return;
		}
		
		Log.e(TAG, "play() play song: " + song.toString());
		recordTimer.resetRecording();
		// Both players are reset first so no stale next-player chain or old source remains.
		resetMediaPlayers(false);
		// playerA is preferred and playerB is used only if playerA is null; the source is set on
		// whichever became current, and preparedListener starts it once it is ready.
		MyMediaPlayer targetPlayer = playerA==null ?playerB :playerA;
		setActivePlayer(targetPlayer);
	
		setDataSourceForSong(getCurrentMediaPlayer(), song, offset);
	}
	
	private boolean setDataSourceUrl(MyMediaPlayer player, String url, int sourceType, boolean shouldCacheStream) {
		try {
			Log.e(TAG, "setDataSource :" + getPlayerName(player));
			Log.e(TAG, "setDataSource mp.getState():" + player.getState());
			// From Oreo on, audio attributes replace the stream type to mark the output as media;
			// false is returned if setting the source throws.
			if( DeviceUtility.hasOreo() )
				player.setAudioAttributes(AudioFocusHelper.createMediaAttributes());
			else
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setStreamDataSource(url, sourceType, shouldCacheStream);
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
// action be triggered via MediaSession
	synchronized public void cycleRepeatMode() {
		toggleRepeatMode(getRepeatMode());
	}
	
	synchronized public boolean toggleRepeatMode(RepeatMode curRepeatMode) {
		// Paid accounts cycle NONE, REPEAT_ALL, REPEAT_ONE and back to NONE; other accounts switch
		// between REPEAT_ALL and NONE, and REPEAT_ONE goes to REPEAT_ALL.
		if( AccountManager2.getInstance().isPaidType() ) {
			if( curRepeatMode.equals(RepeatMode.REPEAT_ALL) )
				curRepeatMode = RepeatMode.REPEAT_ONE;
			else if( curRepeatMode.equals(RepeatMode.REPEAT_ONE) )
				curRepeatMode = RepeatMode.NONE;
			else if( curRepeatMode.equals(RepeatMode.NONE) )
				curRepeatMode = RepeatMode.REPEAT_ALL;
		}
		else {
			if( curRepeatMode.equals(RepeatMode.REPEAT_ALL) )
				curRepeatMode = RepeatMode.NONE;
			else
				curRepeatMode = RepeatMode.REPEAT_ALL;
		}
		
		boolean isSetRepeatModeSuccess = this.setRepeatMode(curRepeatMode);
		// Car mode rebuilds the session metadata so the car display refreshes its repeat control.
		if( CarModeHelper.isCarMode(this) ) {
			Log.e(TAG, "toggleRepeatMode: setMediaSessionCompat for Auto");
			updateMediaSession(MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap()));
		}
		return isSetRepeatModeSuccess;
	}
	
	synchronized public void toggleShuffleMode() {
		// Reads the stored flag and writes its inverse; car mode also rebuilds the session
		// metadata.
		setShuffleMode(!isShuffleEnabled());
		if( CarModeHelper.isCarMode(this) ) {
			Log.e(TAG, "toggleShuffleMode: setMediaSessionCompat for Auto");
			updateMediaSession(MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap()));
		}
	}
	
	synchronized public boolean togglePlayPause() {
		// Returns true when playback was started and false when it was paused.
		boolean isPausedSuccess = pausePlayback();
		if( !isPausedSuccess ) {
			startPlayback();
			return true;
		}
		return false;
	}
	
	synchronized public void seekTo(int seekTime) {
		// While casting the receiver seeks; locally a seek happens only in states that allow it,
		// and the session is updated only in STARTED or PAUSED, where position and duration can be
		// read.
		if( ChromeCast.isCastAvailable(this) ) {
			chromeCast.seekTo(seekTime);
			return;
		}
		MyMediaPlayer mmp = getCurrentMediaPlayer();
		if( mmp==null )
			return;
		PlayerState state = mmp.getState();
        if( state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.PLAYBACK_COMPLETED ) {
        	try {
            	mmp.seekTo(seekTime);
            	if( state==PlayerState.STARTED || state==PlayerState.PAUSED  ) {
            		Song.setDurationFromMillis(getCurrentSong(), getCurrentMediaPlayer().getDuration());
            		updateMediaSession(MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap()));
            		updatePlaybackState(state, mmp.getCurrentPosition(), getPlaybackSpeed());
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	synchronized public void sortOrSwipePlayList(ArrayList<Song> reorderedList, int currentIndex) {
		// The new order may change which song is next, so the preloaded player is unlinked and
		// reset.
		Log.e(TAG, "sortOrSwipePlayList");
		setPlayList(reorderedList, currentIndex);

		MyMediaPlayer nextPlayer = (MyMediaPlayer) getCurrentMediaPlayer().getNextMediaPlayer();
		if( nextPlayer!=null ) {
			getCurrentMediaPlayer().setNextMediaPlayer(null); // remove connection
			nextPlayer.reset(); // reset next player
		}
	}
	
	/**
	 * Sorting happens on the caller's list in place; the current index is skipped, so for indices
	 * 1, 4 and 2 with current index 2 the order is 4, 2, 1 and only 4 and 1 are removed.
	 */
	@SuppressLint("NewApi")
	synchronized public void removePlaylistIndices(ArrayList<Integer> indices) {
		// remove from the end so that the remaining indices stay valid
		Collections.sort(indices
				, Collections.reverseOrder());
		for (Integer index : indices) {
			int i = index;
			if( i == playListRouter.getCurrentIndex() )
				continue;
			playListRouter.removeSong(i);
		}
		// The preloaded next player may hold a removed song, so the chain is cut.
		if( getCurrentMediaPlayer().getNextMediaPlayer()!=null )
			getCurrentMediaPlayer().setNextMediaPlayer(null);
		notifyPlaylistChanged(getPlayList(), getPlayIndex());
		AutoQueueHelper.clearQueue(this);
	}
	
	@SuppressLint("NewApi")
	synchronized public void insertSongToPlayList(ArrayList<Song> songs) {
		// If any new song shares a GUID with a song already in the list, the whole batch is
		// rejected with a toast.
		ArrayList<Song> currentSongs = playListRouter.getSongs();
		for( Song currentSong : currentSongs ) {
			for( Song song : songs ) {
				if( TextUtils.equals(currentSong.getGuid(), song.getGuid()) ) {
					Toast.makeText(this, "已在現正播放列表中", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		int songCount = playListRouter.getSongCount();
		if( songCount>0 ) {
			// New songs go right after the current one; with 5 songs and current index 1 they go
			// in at index 2, and with current index 4 the insert index 5 reaches the count, so
			// they are appended.
			int addIndex = playListRouter.getCurrentIndex() + 1;
			if(addIndex >= songCount)
				currentSongs.addAll(songs);
			else
				currentSongs.addAll(addIndex, songs);
			
			Log.e(TAG, "insertSongToPlayingList Only Add: " + playListRouter.getSongCount());
			setPlayList(currentSongs, playListRouter.getCurrentIndex());
			if( ChromeCast.isCastAvailable(this) )
				chromeCast.insertMedia(this, songs);
		}
		else { // the play list was empty
			// Into an empty list the songs are appended and the last one is played at once.
			currentSongs.addAll(songs);
			Log.e(TAG, "insertSongToPlayingList Add and Play");
			setPlayList(currentSongs, currentSongs.size()-1);
			playAt(currentSongs.size()-1);
		}
		
		// While casting, the Cast listeners are told and the local listeners and the car queue are
		// left alone.
		if( notifyCastPlaylistUpdated(chromeCast, getPlayList(), getPlayIndex()) )
			return;
		
		if( getCurrentMediaPlayer().getNextMediaPlayer()!=null )
			getCurrentMediaPlayer().setNextMediaPlayer(null);
		notifyPlaylistChanged(getPlayList(), getPlayIndex());
		AutoQueueHelper.clearQueue(this);
	}
	
	private void resetService(MediaMetadataCompat mediaMetadataCompat) {
		// Reports the play time first, because the report needs the current song, which is gone
		// once the list is emptied below.
		Log.e(TAG, "resetService");
		reportPlayDuration(); // report the play record before resetting
		if( isPlayingNow() )
			getCurrentMediaPlayer().stop();
		setPlayMode(PlaybackSourceType.NONE);
		initPlayListRouter();
		this.setPlayList(new ArrayList<Song>(), 0);
		resetMediaPlayers(true);
		
		// The session shows a paused state at position 0 with normal speed, so controllers stop
		// showing progress.
		playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1.0f, SystemClock.elapsedRealtime());
		mediaSession.setPlaybackState(playbackStateBuilder.build());
		
		stopForeground(true);
		notification = null;
		
		setAlbumBitmap(null);
		// Without given metadata, the session shows an empty song with the default art.
		if( mediaMetadataCompat==null )
			mediaMetadataCompat = MediaSessionHelper.buildSongMetadata(new Song(), getDefaultAlbumBitmap());
		updateMediaSession(mediaMetadataCompat);
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ON_RESET);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	private void closeService(MediaMetadataCompat mediaMetadataCompat) {
		Log.e(TAG, "closeService");
		// Enters the foreground with a closing message first, so a service started in the
		// foreground has called startForeground before it stops.
		protectForegroundService(null, getString(R.string.MPS_Close));
		Log.e(TAG, "closeService: 1. Auto is running or Bluetooth is enabled");
		// Saved before resetService empties the list; while casting, casting stops before the
		// reset.
		saveLastPlayList();
		if( ChromeCast.isCastAvailable(this) )
			ChromeCast.stopCasting(this);
		resetService(mediaMetadataCompat);
		stopSelf();
	}
	
	public void setPlayList(ArrayList<Song> songList, int playIndex) {
		// Any new list drops a pending restore action, since it belongs to the old list.
		specifyPlayAction = null;
		playListRouter.setSongs(songList, playIndex);
	}
	
	public static void setPlayMode(PlaybackSourceType playbackSourceType) {
		MediaPlayerService.playbackSourceType = playbackSourceType;
	}
	
	public static boolean isPlayModeNone() {
		return playbackSourceType==PlaybackSourceType.NONE;
	}
	
	public static boolean isOfflineMode() {
		return AccountManager2.getInstance().isOffline();
	}
	
	public static boolean isStationMode() {
		return playbackSourceType==PlaybackSourceType.STATION;
	}
	
	public static boolean isStationPlay() {
		return isStationMode();
	}
	
	private void showAlert(PlayerErrorType type, String message, Bundle bundle) {
		showAlertDialog(type, message, bundle, null);
	}
	
	private void reportPlayDuration() {
		// Sends the listened time in whole seconds, so a position of 65432 ms reports 65 and
		// anything under one second is not sent; while casting the Cast helper reports instead.
		try {
			Song song = getCurrentSong();
			if( song == null || TextUtils.isEmpty(song.getGuid()) )
				return;
			if( ChromeCast.isCastAvailable(this) ) {
				chromeCast.reportPlayTime(this, song, -1);
				return;
			}
			int duration = 0;
			if( getCurrentMediaPlayer()!=null )
				duration = getCurrentMediaPlayer().getCurrentPosition()/1000;
			if( duration>0 ) {
				AnalyticsTracker.sendEvent(this, TrackEvents.playTime, null, TrackEvents.forPodcastChannel(song)
						, TrackEvents.create(String.valueOf(duration), "\u64ad\u653e\u6642\u9593\u9577\u5ea6"), TrackEvents.forSongItem(song));
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    public synchronized boolean playPrevious() {
    	// While casting, the return value is that of resumeIfPaused; locally, the queue moves back
    	// to the previous playable song, which plays from 0.
    	reportPlayDuration();
    	if(ChromeCast.isCastAvailable(this))
    		return chromeCast.resumeIfPaused();
    	if( hasPreviousPlayable() ) {
        	playSong(getCurrentSong(), 0);
        	return true;
        }
    	return false;
	}
    
// MediaSessionPlayer
    synchronized public boolean playNext() {
		// The play time is reported before switching songs, while getCurrentSong still returns the
		// old one.
		reportPlayDuration();
		
		if(ChromeCast.isCastAvailable(this)) {
			requestAudioFocus();
			recordTimer.resetRecording();
			chromeCast.skipToNext();
			return true;
		}
		if(hasNextPlayable()) {
            // Gapless path: the preloaded player becomes current before it starts, so listeners
            // treat it as current, and the old player is stopped and reset only after the new one
            // runs.
            if (getCurrentMediaPlayer() != null && getCurrentMediaPlayer().getNextMediaPlayer() != null) {
            	MyMediaPlayer oldPlayer = getCurrentMediaPlayer();
				requestAudioFocus();
				setEqualizer(getCurrentStyle());
				
				recordTimer.resetRecording();
				MyMediaPlayer newPlayer = (MyMediaPlayer) getCurrentMediaPlayer().getNextMediaPlayer();
				setActivePlayer(newPlayer);
				newPlayer.seekTo(0);
				setSpeed(getPlaybackSpeed());
				newPlayer.start();
				
				newPlayer.setNextMediaPlayer(null);
				String whichMMP = getPlayerName(newPlayer);
				Log.e(TAG, "next c" + whichMMP );
				oldPlayer.stop();
            	oldPlayer.reset();
				// The old player is now idle and gets loaded with the song after the new one.
				prepareNextPlayer();
				return true;
			}
            // the next player is not prepared yet
            playSong(getCurrentSong(), 0);
			return true;
		}
		return false;
	}
    
    synchronized public boolean pausePlayback() {
    	// Returns true only when a running local player was paused, which togglePlayPause uses to
    	// decide whether to start instead.
    	if(ChromeCast.isCastAvailable(this))
    		return chromeCast.pausePlayback();
    	try {
    		if( getCurrentMediaPlayer()!=null && getCurrentMediaPlayer().isPlaying() ) {
    			getCurrentMediaPlayer().pause();
    			return true;
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
		return false;
	}
    
    synchronized private void startPlayback() {
    	if( ChromeCast.isCastAvailable(this) ) {
    		requestAudioFocus();
    		chromeCast.restartIfIdle();
    		return;
    	}
    	
    	try {
    		// A missing or already playing player is only logged; isPlayerReady then decides
    		// between starting the loaded player and preparing the current song again from 0.
    		MyMediaPlayer mmp = getCurrentMediaPlayer();
    		if( mmp==null || mmp.isPlaying() )
    			Log.e(TAG, "start : getCurrentMediaPlayer().isPlaying()");
    		if( isPlayerReady() ) {
    			requestAudioFocus();
    			setEqualizer(getCurrentStyle());
    			setSpeed(getPlaybackSpeed());
        		mmp.start();
    		}
    		else
    			playSong(getCurrentSong(), 0);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
    
    synchronized public float getPlaybackSpeed() {
    	// Non-podcast songs always report 1.0; while casting the stored speed is returned, and
    	// with no local player the speed is set back to 1.0.
    	try {
    		if( !Song.isPodcastSong(getCurrentSong()) )
        		return 1.0f;
    		if(ChromeCast.isCastAvailable(this))
        		return playbackSpeed;
    		if( getCurrentMediaPlayer()==null )
        		resetPlaybackSpeed();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return playbackSpeed;
    }
    
    synchronized public void setSpeed(float speed) {
    	// A speed of zero becomes 1.0; while casting, non-podcast songs are sent 1.0 and only
    	// podcast speeds are stored.
    	try {
    		if( !DeviceUtility.supportsPlaybackSpeed() )
        		return;
        	if( RandomUtility.isZero(speed) )
        		speed = 1.0f;
        	if(ChromeCast.isCastAvailable(this)) {
        		if( !Song.isPodcastSong(getCurrentSong()) )
            		chromeCast.setPlaybackRate(1.0f);
        		else {
        			chromeCast.setPlaybackRate(speed);
        			playbackSpeed = speed;
        		}
        		return;
        	}
        	if( !Song.isPodcastSong(getCurrentSong()) )
        		return;
        	playbackSpeed = speed;
        	MyMediaPlayer mMediaPlayer = getCurrentMediaPlayer();
        	if( mMediaPlayer==null )
        		return;
        	
        	Log.e(TAG, "setSpeed:" + speed + ", getCurrentMediaPlayer():" + getCurrentMediaPlayer().getState().toString());
        	mMediaPlayer.setPlaybackSpeed(speed);
        	PlayerState state = mMediaPlayer.getState();
            // The session is updated only where position and duration can be read, so controllers
            // extrapolate progress with the new speed.
            if( state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED ) {
        		Song.setDurationFromMillis(getCurrentSong(), getCurrentMediaPlayer().getDuration());
        		updateMediaSession(MediaSessionHelper.buildSongMetadata(getCurrentSong(), getDefaultAlbumBitmap()));
        		updatePlaybackState(state, mMediaPlayer.getCurrentPosition(), speed);
            }
		}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
    synchronized private void resetPlaybackSpeed() {
		playbackSpeed = 1.0f;
	}
	
	private boolean handleMediaError3pm(MyMediaPlayer mp, int what, int extra) {
		// Errors from the idle player are absorbed by returning true.
		if( isCurrentPlayer( mp ) == false ) {
			return true; // return true to avoid the system error ui
		}
		
		Log.e(TAG, "onErrorWhatIs_MEDIA_ERROR_3PM, extra:" + extra );
		
		// With an open account and network, the current song is streamed again at the chosen
		// quality; extra value 1 first shows a toast, resets both players and makes mp current
		// again.
		if( AccountManager2.getInstance().isOpened() && DeviceUtility2.isNetworkAvailable(this) ) {
			if( getCurrentSong()!=null ) {
				if( isOfflineMode() )
					Toast.makeText(this, 
							getString(R.string.error_file_broken) + getString(R.string.error_play_from_internet), Toast.LENGTH_SHORT).show();
				
				if( extra==1 ) {
					Toast.makeText(this, 
							getString(R.string.error_media_player_file_not_found) + getString(R.string.error_play_from_internet), Toast.LENGTH_SHORT).show();
					resetMediaPlayers(true);
					setActivePlayer(mp);
					Log.e(TAG, "onErrorWhatIs_MEDIA_ERROR_3PM 2");
				}
				Log.e(TAG, "onErrorWhatIs_MEDIA_ERROR_3PM 3");
				setDataSourceUrl(mp, PlayUrlBuilder.buildPlayUrlByQuality(this, getCurrentSong()), getCurrentSong().getSourceType(), true);
			}
		}
		else {
			// Without an open account or without network, both players are reset and an alert
			// shows a message chosen from extra.
			int errorCode;
			switch(extra) {
			case 1:
				errorCode = R.string.error_media_player_file_not_found;
				break;
			case 2:
				errorCode = R.string.error_media_player_unknown;
				break;
			default:
				errorCode = R.string.error_media_player_unknown;
				break;
			}

			String errorMsg = getString(errorCode);
			resetMediaPlayers(true);
			Log.e(TAG, "SimpleAlertDialogActivity" + errorMsg);
			Bundle bundle = new Bundle();
			bundle.putString("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ERROR", errorMsg);
			showAlert(PlayerErrorType.Media_Player_Error, errorMsg, bundle);
		}
		// Always returns true, so MediaPlayer does not go on to call the completion listener for
		// these errors.
		return true;
	}
	
	private boolean handleUnknownMediaError(MyMediaPlayer mp, int what, int extra) {
		Log.e(TAG, "MediaPlayer.onError: what = MEDIA_ERROR_UNKNOWN, extra:" + extra);
		
		// For these I/O extras the current player gets a network alert with a START retry when
		// online mode lacks a network; otherwise the server is asked whether the song may play.
		if( extra == MediaPlayer.MEDIA_ERROR_IO || extra == -1005 || extra == -1015 ) {
			if( isCurrentPlayer( mp ) && !isOfflineMode() && !DeviceUtility2.isNetworkAvailable(this) ) {
				Bundle bundle = new Bundle();
				bundle.putString("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Action", START);
				showAlert(PlayerErrorType.Network_Exception, getString(R.string.m9_1_9), bundle);
			}
			else
				checkCanPlaySong(getCurrentSong(), null);
		}
		else if( extra == Integer.MIN_VALUE ) {
			// Without network an alert offers REPLAY from 0; with network the server check is
			// given mp so it can reload the stream on that player.
			if( !DeviceUtility2.isNetworkAvailable(this) ) {
				Log.e(TAG, "isNetworkConnected -2147483648");
				Bundle bundle = new Bundle();
				bundle.putInt(POSITION_KEY, 0);
				
				Bundle bundleForNSA = new Bundle();
				bundleForNSA.putString("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Action", REPLAY);
				bundleForNSA.putBundle("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Bundle", bundle);
				
				showAlert(PlayerErrorType.Network_Exception, getString(R.string.m9_1_9), bundleForNSA);
			}
			else if( getCurrentSong()!=null ) {
				Log.e(TAG, "連按太快 -2147483648:" + what);
				checkCanPlaySong(getCurrentSong(), mp);
			}
		}
		else {
			Log.e(TAG, "MediaPlayer.onError: No handle 1");
			Log.e(TAG, "MediaPlayer.onError: No handle 1 what: " + String.valueOf(what) );
			Log.e(TAG, "MediaPlayer.onError: No handle 1 extra: " + String.valueOf(extra) );
			// Returning false passes back through errorListener, so MediaPlayer then calls the
			// completion listener.
			return false;
		}
		return true;
	}
	
	private void checkCanPlaySong(Song song, final MyMediaPlayer mmp) {
		try {
			// Only one check runs at a time; further errors while one is pending are ignored.
			if( canPlayTask!=null ) {
				Log.e(TAG, "canPlaySongAsyncTask still run");
				return;
			}
			Log.e(TAG, "canPlaySongAsyncTask");
			String strSongId = "1172720001";
			int sourceType;
			if( song != null ) {
				strSongId = song.getGuid();
				sourceType = song.getSourceType();
			}
			else
				sourceType = 0;
			canPlayTask = new PlayiPhoneApi(this) {
				@Override
				public void onResult(PlayiPhoneApi.Result result, ApiResponse response) {
					// On success with a player, the players' cache is cleared and either the song
					// is played again on car connection devices or the stream is set again on the
					// same player with caching off.
					if(response.getError() == null) {
						Log.e(TAG, "canPlaySongAsyncTask no error");
						MediaPlayerService.this.canPlayTask = null;
						if( mmp != null ) {
							MediaPlayerService.this.clearMediaPlayerCache();
							if( DeviceUtility.supportsCarConnection() ) {
								MediaPlayerService.this.playSong(MediaPlayerService.this.getCurrentSong(), 0);
								Log.e(TAG, "重新 play");
								return;
							}
							Log.e(TAG, "重新 setDataSource");
							MediaPlayerService.this.setDataSourceUrl(mmp, PlayUrlBuilder.buildPlayUrlByQuality(MediaPlayerService.this, MediaPlayerService.this.getCurrentSong()), MediaPlayerService.this.getCurrentSong().getSourceType(), false);
						}
						return;
					}
					
					Log.e(TAG, "canPlaySongAsyncTask error: " + response.getError().getCode() + "/" + response.getError().getMessage());
					// Code -2 resets the service, -1 skips to the next song when
					// isPlaybackUnavailable returns true and resets otherwise, and any other code
					// is only logged.
					switch(response.getError().getCode()) {
					case -2:
						MediaPlayerService.this.resetService(null);
						break;
					case -1:
						if(!MediaPlayerService.this.isPlaybackUnavailable())
							MediaPlayerService.this.resetService(null);
						else if(!MediaPlayerService.this.playNext())
							MediaPlayerService.this.resetService(null);
						break;
					case 1000001:
						Log.e(TAG, "canPlaySongAsyncTask Http_Error_ProtocolException");
						break;
					default:
						Log.e(TAG, "canPlaySongAsyncTask error and don't know how to handle....");
						break;
					}
					// Cleared after any error code, and on success just before returning, so a
					// finished check never blocks the next one.
					MediaPlayerService.this.canPlayTask = null;
				}
				
				@Override
				public void onDuplicateLogin(Context context) {
					MediaPlayerService.this.showAlertDialog(PlayerErrorType.Duplicate_Login, MediaPlayerService.this.getString(R.string.m9_1_10), null, MediaPlayerService.this.createLoginIntent());
				}
			};
			// The query is the auth query followed by song id and file type parameters, each
			// ending in an ampersand.
			String url = AccountManager2.getInstance().buildAuthQuery() + "songid=" + strSongId + "&filetype=" + sourceType + "&";
			canPlayTask.execute(url);
		} catch (Exception e){
			e.printStackTrace();
			canPlayTask = null;
		}
	}
	
	synchronized private void clearMediaPlayerCache() {
		try {
			Log.e(TAG, "clearMediaPlayerCache");
			if( playerA!=null )
				playerA.clearCacheInternal();
			if( playerB!=null )
				playerB.clearCacheInternal();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// once the current player is prepared, set the data source of the other player
	public void prepareNextPlayer() {
		// Does nothing when shouldRepeatPlaylist holds; otherwise the idle player is reset and
		// loaded with the song the queue would play next, and preparedListener later links it to
		// the current player.
		if( shouldRepeatPlaylist() )
			return;
		MyMediaPlayer nextPlayer = getIdleMediaPlayer();
		
		if( nextPlayer != null ) {
			nextPlayer.reset();
			
			Song nextSong = playListRouter.peekNext();
			if( nextSong!=null && nextSong.isValidType() ) { 
				// Near the end of the trial no next song is preloaded, so each song is prepared on
				// its own by playSong.
				if( AccountManager2.getInstance().isTrialNearingEnd(this) )
					return;
				nextPlayer.setRole(0);
				setDataSourceForSong(nextPlayer, nextSong, 0);
			}
		}
	}
	
	private void updateWithFacebookTicker() {
		// Posts the current song only when the ticker setting is on, the account is open and an id
		// is stored; the result is ignored.
		if( AccountPrefs.getInstance().getBooleanOrDefault(this, "SETTINGS_FACEBOOK_TICKER_ENABLE", false) 
		&& AccountManager2.getInstance().isOpened() && !TextUtils.isEmpty(AccountManager2.getInstance().getFacebookId()) ) {
			EmptyResultApi task = new EmptyResultApi(this, "fb_ticker") {

				@Override
				public void onResult(Object result, ApiResponse response) {
				}

				@Override
				public void onDuplicateLogin(Context context) {
					MediaPlayerService.this.showAlertDialog(PlayerErrorType.Duplicate_Login, MediaPlayerService.this.getString(R.string.m9_1_10), null, MediaPlayerService.this.createLoginIntent());
				}

				@Override
				public String getTaskName() {
					return "postListenMelnolinToFacebookWall";
				}
			};
			String url = "from=android&userid=" + AccountManager2.getInstance().getUid() + "&songid=" + getCurrentSong().getGuid() + "&access_token=" + AccountManager2.getInstance().getFacebookAccessToken() + "&";
			task.execute(url);
		}
	}
	
	private void setVolume(float leftVolume, float rightVolume) {
		// Both players are set so the idle one already has the same level when it takes over.
		if(playerA != null)
			playerA.setVolume(leftVolume, rightVolume);
		if(playerB != null)
			playerB.setVolume(leftVolume, rightVolume);
	}
	
	/**
	 * Player state change handling for play records and free user limits
	 * @param state
	 */
	private void handlePlayerStateChange(PlayerState state) {
		// For accounts that may play, the first STARTED of a song counts it, adds it to recent
		// songs and starts recording unless the trial has expired; a later STARTED after a pause
		// resumes recording, and PAUSED pauses it.
		if(AccountManager2.getInstance().canUseTrialOrPaid(this)) {
			if(state == PlayerState.STARTED) {
				if(recordTimer.isPaused()) {
					Log.e(TAG, "OSCL: Resume");
					recordTimer.resumeRecording();
				}
				else {
					// While casting, repeated STARTED events for a song already being recorded are
					// ignored, so one song is not counted twice.
					if(ChromeCast.isCastAvailable(this) && recordTimer.hasSong()) 
						return;

					Song song = getCurrentSong();
					if(song == null)
						return;

					Log.e(TAG, "OSCL: First Start");
					// Looping is a per-player setting, so the cached repeat mode is applied again
					// to the player that just started.
					setRepeatMode(repeatMode);
					SongRecordTracker.addTodayRecordCount(this);
					MelnolinContentManager.addRecentlyPlaylistSong(getContentResolver(), song);
					
					if( AccountManager2.getInstance().isTrialExpired(this) ) {
						showAlert(PlayerErrorType.Exceed_Today_Count, getString(R.string.m9_1_13), null);
						return;
					}
					recordTimer.startRecording(song);
					updateWithFacebookTicker();
				}
			}
			else if(state == PlayerState.PAUSED) {
				Log.e(TAG, "OSCL: pause");
				recordTimer.pauseRecording();
			}
			return;
		}
		// Other accounts get the count and recent-song entry on each start, and when a prompt is
		// due, playback is paused through a service intent and an alert is shown.
		if(state == PlayerState.STARTED) {
			SongRecordTracker.addTodayRecordCount(this);
			MelnolinContentManager.addRecentlyPlaylistSong(getContentResolver(), getCurrentSong());
			
			if( AccountManager2.getInstance().shouldShowPrompt(this) ) {
				setRepeatMode(repeatMode);
				if( isServiceRunning(getApplicationContext()) )
					MediaPlayerServiceIntentUtility.sendPause(this, false);
				Bundle bundle = new Bundle();
				bundle.putString("CLASS_SimpleAlertDialogActivity_ARGS_MSG_FREE_USER_SONG_LIMIT", getString(R.string.m9_1_3_4));
				showAlert(PlayerErrorType.Exceed_Every_Three_Song, getString(R.string.m9_1_3_4), bundle);
			}
		}
	}

	/**
	 * Notify player connection set to player ui
	 * (repeat, shuffle)
	 * @param mode
	 * @param isShuffle
	 */
	private void notifyConnectionChanged(RepeatMode mode, boolean isShuffle) {
		// Listeners are called from the last to the first under listenersLock.
		synchronized (listenersLock) {
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				playbackListeners.get(i).onConnectionChanged(mode, isShuffle);
			}
		}
	}
	
	private void removeAllPlaybackListeners() {
		// Goes from the end so each removal leaves the indices still to visit unchanged.
		synchronized (listenersLock) {
			try {
				for (int i = playbackListeners.size() - 1; i >= 0; i--) {
					removePlaybackListener(playbackListeners.get(i));
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The Cast notify helpers return false when casting is unavailable, so callers can fall back
	 * to local listeners.
	 */
	private boolean notifyCastPlaylistUpdated(ChromeCast cast, ArrayList<Song> songList, int playIndex) {
		if(ChromeCast.isCastAvailable(this) == false)
			return false;
		for(ChromeCastPlaybackListener t : chromeCast.progressListeners) {
			t.onPlaylistUpdated(cast, songList, playIndex);
		}
		return true;
	}

	private boolean notifyCastSongChanged(ChromeCast cast, Song onPlaySong) {
		if(ChromeCast.isCastAvailable(this) == false)
			return false;
		for(ChromeCastPlaybackListener t : chromeCast.progressListeners) {
			t.onSongChanged(cast, onPlaySong);
		}
		return true;
	}
	
	private boolean notifyCastStatusChanged(ChromeCast cast, PlayerState state) {
		if(ChromeCast.isCastAvailable(this) == false)
			return false;
		for(ChromeCastPlaybackListener t : chromeCast.progressListeners) {
			t.onStatusChanged(cast, state);
		}
		return true;
	}
	
	private boolean notifySessionEnded() {
		for(ChromeCastPlaybackListener t : chromeCast.progressListeners) {
			t.onSessionEnded();
		}
		return true;
	}

	private boolean notifyCastCustomMessage(PlayerErrorType type, String message, Bundle bundle) {
		// Every Cast listener is called; the message counts as handled when at least one returns
		// true.
		if(ChromeCast.isCastAvailable(this) == false)
			return false;
		boolean isHandled = false;
		for(ChromeCastPlaybackListener t : chromeCast.progressListeners) {
			if( t.onCustomMessage(type, message, bundle) )
				isHandled = true;
		}
		return isHandled;
	}

	private boolean notifyCastRepeatModeChanged(RepeatMode repeatMode) {
		if(ChromeCast.isCastAvailable(this) == false)
			return false;
		for(ChromeCastPlaybackListener t : chromeCast.progressListeners) {
			t.onLoadingChanged(repeatMode, isShuffleEnabled());
		}
		return true;
	}

// Service
    /** Check is service is active */
    public static boolean isServiceRunning(Context context) {
    	// Scans the running services for this class name; a null context yields false.
    	if(context == null )
    		return false;
    	ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(MediaPlayerService.class.getName())) {
                return true;
            }
        }
        return false;
    }
	
	private void showNeedOnlineError(String error) {
		resetMediaPlayers(true);
		Bundle bundle = new Bundle();
		bundle.putString("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ERROR", error);
		showAlert(PlayerErrorType.Need_Online_Play_Song, error, bundle);
	}
	
	/**
	 * Anything that is not playerA, null included, is named Bmp; the name is used only in log
	 * messages.
	 */
	private final String getPlayerName(MyMediaPlayer mmp) {
        return mmp==playerA ?"Amp" :"Bmp";
    }
	
	/**
	 * Listeners get the first chance to show the error, Cast listeners while casting and local
	 * ones otherwise; only when none handles it is a system notification posted with the given
	 * intent.
	 */
	private void showAlertDialog(PlayerErrorType type, String message, Bundle bundle, PendingIntent pendingIntentDialog) {
		boolean isHandled;
		if(ChromeCast.isCastAvailable(this))
			isHandled = notifyCastCustomMessage(type, message, bundle);
		else
			isHandled = notifyPlaybackError(type, message, bundle);
		Log.e(TAG, "showAlertDialog :" + isHandled + ", message:" + message);
		if(isHandled)
			return;
		
		showNotification(getApplicationContext(), DEFAULT_CHANNEL_ID, 1014919905, 
				R.drawable.small_icon, message, pendingIntentDialog, true);
    }
	
	/**
	 * Rebuilds the notification from the media session and posts it under the foreground
	 * notification id, replacing it; it is kept so protectForegroundService can reuse it.
	 */
	private synchronized void updateNotification() {
		Log.e(TAG, "setNotificationPlayer");
		notification = NotificationHelper.createNotification(this, mediaSession);
		NotificationHelper.postNotification(this, 1105919625, notification);
	}
	
	private void notifyNotificationAndPhoto() {
    	Log.e(TAG, "notifyNPAndRCCPhoto");
    	// The previous art task is cancelled so it cannot overwrite the art of the new song.
    	if( notifyPhotoTask != null && !notifyPhotoTask.isCancelled() )
    		notifyPhotoTask.cancel(true);
    	
    	try {
			// A stored local song supplies its album photo path, and otherwise the song's image
			// URL is fetched; an exception, for example with no current song, is only logged.
			LocalSong cachedLocalSong = MelnolinContentManager.getLocalSongById(getContentResolver(), getCurrentSong().getGuid());
	    	if( cachedLocalSong != null ) {
				notifyPhotoTask = new NotifyNPPhotoAsyncTask(cachedLocalSong.getAlbumPhotoPath(), null);
				notifyPhotoTask.execute();
	    	}
	    	else {
				notifyPhotoTask = new NotifyNPPhotoAsyncTask(null, getCurrentSong().getImageUrl());
				notifyPhotoTask.execute();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

// RCC
    private PendingIntent createLoginIntent() {
    	// Opens the main activity with the login action; request code 0 and FLAG_UPDATE_CURRENT
    	// mean each call replaces the extras of the earlier intent.
    	Intent alertIntent = new Intent(this, ClassLookup.findClass("com.melnolin.gPhone.activity.MenuDrawerActivity"));
    	alertIntent.setAction("CLASS_MenuDrawerActivity_Action_do_Login");
		PendingIntent pii = PendingIntent.getActivity(this, 0, alertIntent, 
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		return pii;
    }
	
// MediaSession
	public void updatePlaybackState(PlayerState playerState, int positon, float speed) {
        // Only five player states change the session; positions are forced to 0 for IDLE, STOPPED
        // and ERROR, and the elapsed realtime lets controllers extrapolate progress at the given
        // speed.
        if( playbackStateBuilder==null || mediaSession==null )
            return;
        
        Log.e(TAG, "setPlaybackStateBuilderState: " + playerState);
        if( playerState== PlayerState.IDLE ) {
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, speed, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }
        if( playerState== PlayerState.STARTED ) {
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, positon, speed, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }
        if( playerState == PlayerState.PAUSED ) {
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, positon, speed, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }
        if( playerState == PlayerState.STOPPED ) {
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, speed, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }
        if( playerState == PlayerState.ERROR ) {
            playbackStateBuilder.setState(PlaybackStateCompat.STATE_ERROR, 0, speed, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }
    }
	
	private void updateMediaSession(MediaMetadataCompat mediaMetadataCompat) {
		Log.e(TAG, "setMediaSessionCompat 0");
		// The builder is rebuilt on every call so the advertised actions follow the current mode.
		initPlaybackStateBuilder();
		
		if( mediaSession==null ) {
			Log.e(TAG, "setMediaSessionCompat 1");
			
			mediaSession = MediaSessionHelper.createMediaSession(this, contentIntent, mediaSessionCallback, mediaControllerCallback);
			
			// MediaBrowserServiceCompat accepts the session token only once and throws if it is
			// set again, so it is set only when none exists.
			if( getSessionToken()==null ) {
				Log.e(TAG, "setSessionToken");
				try {
					setSessionToken(mediaSession.getSessionToken());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		mediaSession.setPlaybackState(playbackStateBuilder.build());
		mediaSession.setMetadata(mediaMetadataCompat);
	}
	
	public synchronized void addPlaybackListener(MediaPlayerListener listener) {
		synchronized (listenersLock) {
			// A listener already present is not added again, so each is notified once.
			if (!playbackListeners.contains(listener)) 
				playbackListeners.add(listener);
		}
	}

	public synchronized void removePlaybackListener(MediaPlayerListener listener) {
		synchronized (listenersLock) {
			playbackListeners.remove(listener);
		}
	}

	private void notifyPlaylistChanged(ArrayList<Song> songList, int playIndex) {
		synchronized (listenersLock) {
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				playbackListeners.get(i).onPlaylistChanged(getCurrentMediaPlayer(), songList, playIndex);
			}
		}
	}

	private void notifySongChanged() {
		synchronized (listenersLock) {
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				playbackListeners.get(i).onSongChanged(getCurrentMediaPlayer(), getCurrentSong());
			}
		}
	}

	private boolean notifyPlaybackError(PlayerErrorType type, String message, Bundle bundle) {
		// Every listener is called; the error counts as handled when at least one returns true.
		synchronized (listenersLock) {
			boolean isHandled = false;
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				if( playbackListeners.get(i).onError(type, message, bundle) )
					isHandled = true;
			}
			return isHandled;
		}
	}

	private void notifyStateChanged(MyMediaPlayer mp) {
		synchronized (listenersLock) {
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				// The state is read from the player at notify time, so listeners see its latest
				// state.
				playbackListeners.get(i).onStateChanged(mp, mp.getState());
			}
		}
	}
	
	private void notifyBufferingUpdate(MyMediaPlayer mp, int percent) {
		synchronized (listenersLock) {
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				playbackListeners.get(i).onProgressChanged(mp, percent);
			}
		}
	}

	private void notifyPositionChanged(MyMediaPlayer mp, int position) {
		synchronized (listenersLock) {
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				playbackListeners.get(i).onBufferingUpdate(mp, position);
			}
		}
	}

	private void notifyStyleChanged(StyleInfo newStyle, ArrayList<BandInfo> bandInfos) {
		synchronized (listenersLock) {
			for (int i = playbackListeners.size() - 1; i >= 0; i--) {
				playbackListeners.get(i).onStyleChanged(newStyle, bandInfos);
			}
		}
	}
}

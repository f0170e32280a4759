/*
 * Drives playback on a Cast receiver on behalf of MediaPlayerService. initialize stores the
 * service and registers a session listener. attachSession binds the session's RemoteMediaClient
 * and hooks up the 500 ms progress listener and the media callback. loadQueue, insertMedia and
 * appendMedia send songs as queue items, while the queue field mirrors them locally. Most instance
 * methods first check isCastAvailable(playerService), which stays false until initialize has set
 * the service. Static helpers set up the route button, the menu item, the introductory overlay and
 * the two shared cast state listeners, and endSession and disconnect undo the registrations.
 */
package com.melnolin.ChromeCast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.tordenia.utility.TimeUtils;
import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.model.Song;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.PlayerState;
import com.melnolin.service.RepeatMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class ChromeCast
{
    private static final String LOG_TAG = ChromeCast.class.getSimpleName();

    private SessionManager sessionManager = null;
    private RemoteMediaClient remoteMediaClient = null;
    private MediaPlayerService playerService = null;

    /**
     * Last reported progress in milliseconds; it is written only by the progress listener and read
     * by reportPlayTime when no duration is given.
     */
    private long position = 0;
    /**
     * Local mirror of the songs sent to the receiver, in receiver order; insertMedia and
     * appendMedia extend it, and skipToNext uses it to detect the last item.
     */
    private ArrayList<Song> queue = null;
    /**
     * Set afresh by each loadQueue and stored on the starting item's metadata under TIME_STAMP.
     */
    private String timeStamp = "";
    /**
     * Whole second seen at the previous progress tick, so the near-end report fires on a change of
     * second rather than on every 500 ms tick.
     */
    private long lastSecond = 0;
    /**
     * Static, so both cast state listeners are shared by every ChromeCast instance; each setter
     * removes the previous listener before adding the new one, keeping at most one of each
     * registered through it.
     */
    private static CastStateListener sessionListener;

    private static CastStateListener stateListener;

    private RemoteMediaClient.Callback mediaCallback;
    private Timer timer;
    private CastActionListener timeoutListener = null;
    /**
     * Every entry receives every progress update; addProgressListener keeps the entries unique.
     */
    public List<ChromeCastPlaybackListener> progressListeners = new ArrayList<>();

    /**
     * Walks CastContext, SessionManager, the current session and its RemoteMediaClient, returning
     * false at the first null or on any exception, and otherwise returns whether the session is
     * connected. A null context also gives false, because getSessionManager returns null for it.
     */
    public static boolean isCastAvailable(final Context context)
    {
        try
        {
            CastContext castContext = getSessionManager(context);
            if (castContext == null)
            {
                return false;
            }

            if (castContext.getSessionManager() == null)
            {
                return false;
            }

            if (castContext.getSessionManager().getCurrentCastSession() == null)
            {
                return false;
            }

            if (castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null)
            {
                return false;
            }


            return castContext.getSessionManager().getCurrentCastSession().isConnected();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /** Notifies listeners of every progress update; the play time is reported once when a new second
     * is reached that lies one second from the end of the track.
     */
    private RemoteMediaClient.ProgressListener progressListener = new RemoteMediaClient.ProgressListener() {

        @Override
        public void onProgressUpdated(long progress, long duration)
        {
            // A duration of -1 becomes 0/0, so in the seconds check below the difference is 0 and
            // the near-end report cannot fire.
            if (duration == -1)
            {
                progress = 0;
                duration = 0;
            }

            try
            {
                Iterator<ChromeCastPlaybackListener> itr = progressListeners.iterator();
                while (itr.hasNext())
                {
                    ChromeCastPlaybackListener listener = itr.next();
                    listener.onVolumeChanged(ChromeCast.this,(int)progress);
                }
                setPosition(progress);
                // progress is cast to int before dividing, so 179200 ms gives second 179, and a
                // duration of 180500 ms gives 180.
                int currentSecond = (int)progress/1000;
                int diffSecond = (int)duration/1000;

                // Example: with lastSecond 178, current 179 and total 180, the difference is 1 and
                // the second has changed, so 180 is reported; the next tick, still in second 179,
                // is skipped because lastSecond is now 179.
                if (lastSecond != currentSecond && Math.abs(diffSecond - currentSecond) == 1)
                {
                    reportPlayTime(playerService, playerService.getCurrentSong(), diffSecond);
                }
                lastSecond = currentSecond;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * True only when both a current and a loading item exist and share an item ID; playNext uses
     * this to leave a repeated single track alone.
     */
    private boolean isLoadingItemSameAsCurrent()
    {
        if(getRemoteMediaClient() == null || getRemoteMediaClient().getCurrentItem() == null ||getRemoteMediaClient().getLoadingItem() == null ){
            return false;
        }

        Log.e(LOG_TAG, "Chromecast isLoadingItemSameCurrentItem getCurrentItem():" + getRemoteMediaClient().getCurrentItem().getItemId());
        Log.e(LOG_TAG, "Chromecast isLoadingItemSameCurrentItem getLoadingItem():" + getRemoteMediaClient().getLoadingItem().getItemId());

        if(getRemoteMediaClient().getCurrentItem().getItemId() == getRemoteMediaClient().getLoadingItem().getItemId())
            return true;

        return false;
    }

    private void loadQueue(final Context context,final ArrayList<Song> songs, Song current, RepeatMode mode, int startPosition)
    {

        if (!isCastAvailable(context) || getRemoteMediaClient() == null)
        {
            return;
        }
        // An idle receiver is asked for fresh status before the new queue is loaded.
        if(getRemoteMediaClient().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE){
            getRemoteMediaClient().requestStatus();
        }

        setTimeStamp(TimeUtils.getCompactTimestamp());

        this.queue = songs;

        MediaQueueItem[] mediaQueueItems = new MediaQueueItem[songs.size()];
        MediaMetadata mediaMetadata;
        MediaInfo mediaInfo;
        // If current is not in songs, startIndex is -1, so no item gets the time stamp and
        // queueLoad receives -1 as its start index.
        int startIndex = songs.indexOf(current);
        Song newSong;
        for (int i = 0; i < songs.size(); i++)
        {
            newSong = songs.get(i);
            mediaMetadata = buildMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK, newSong.getTitle() , newSong.getAlbumTitle(), newSong.getAlbumArtist(), Uri.parse(newSong.getImageUrl()));

            if (i == startIndex)
                mediaMetadata.putString("TIME_STAMP", getTimeStamp());

            // Each song streams from a per-song encrypted play URL as buffered audio/mpeg; items
            // autoplay and preload 10 seconds ahead.
            mediaInfo = new MediaInfo.Builder(PlayUrlBuilder.buildEncryptedPlayUrl(context, newSong))
                    .setContentType("audio/mpeg")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .build();

            mediaQueueItems[i] = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(10)
                    .build();
        }

        // The whole list replaces the receiver queue in one request, with startPosition as the
        // offset in milliseconds into the starting item.
        getRemoteMediaClient().queueLoad(mediaQueueItems, startIndex, toRemoteRepeatMode(mode), startPosition, null);

    }

    /**
     * Returns the shared CastContext for the application context, or null when the context is null
     * or getSharedInstance throws.
     */
    private static CastContext getSessionManager(final Context context)
    {
        if (context == null)
        {
            return null;
        }

        try
        {
            return CastContext.getSharedInstance(context.getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }



    public static void showIntroductoryOverlayDelayed(final Activity activity, final IntroductoryOverlay introductoryOverlay, final boolean boCheckActionBar)
    {
        if (introductoryOverlay == null)
        {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so the overlay shows only after the
        // current message finishes. The action-bar check runs at that point, and a hidden or
        // missing bar skips the overlay.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (boCheckActionBar && activity != null && activity instanceof AppCompatActivity)
                {
                    ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                    if (actionBar != null && actionBar.isShowing())
                    {
                        Log.e(LOG_TAG, "showIntroductoryOverlay actionBar = true");
                    }
                    else
                    {
                        Log.e(LOG_TAG, "showIntroductoryOverlay actionBar = false");
                        return;
                    }
                }
                introductoryOverlay.show();
            }
        });
    }

    /**
     * Fills the title, album title and album artist keys and adds a single image.
     */
    private static MediaMetadata buildMetadata(int mediaMetadataType, String title, String suTitle, String studio, Uri imageURL)
    {
        MediaMetadata mediaMetadata = new MediaMetadata(mediaMetadataType);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, suTitle);
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, studio);

        mediaMetadata.addImage(new WebImage(imageURL));
        return mediaMetadata;
    }

    /**
     * A null session clears the held client; disconnect relies on this.
     */
    private void setRemoteClient(CastSession castSession)
    {
        if (castSession == null)
        {
            this.remoteMediaClient = null;
            return;
        }

        this.remoteMediaClient = castSession.getRemoteMediaClient();
    }

    /**
     * Replaces the static state listener registered earlier through this method; passing null only
     * removes the old one.
     */
    public static void setStateListener(Activity activity, CastStateListener listener)
    {
        if(getSessionManager(activity) == null)
        {
            return;
        }

        getSessionManager(activity).removeCastStateListener(stateListener);
        stateListener = listener;
        if (stateListener == null)
        {
            return;
        }
        getSessionManager(activity).addCastStateListener(stateListener);
    }

    /**
     * Works like setStateListener, but on its own static slot, so a session listener and a state
     * listener can be registered side by side.
     */
    public static void setSessionListener(Activity activity, CastStateListener sessionListener)
    {
        if (getSessionManager(activity) == null)
        {
            return;
        }

        getSessionManager(activity).removeCastStateListener(ChromeCast.sessionListener);
        ChromeCast.sessionListener = sessionListener;

        if (sessionListener == null)
        {
            return;
        }

        getSessionManager(activity).addCastStateListener(ChromeCast.sessionListener);
    }

    /**
     * Adds a cast state listener beside any already registered; unlike setStateListener, it
     * replaces none.
     */
    public static void addCastStateCallback(Context context, CastStateListener listener)
    {
        if (getSessionManager(context) != null)
        {
            getSessionManager(context).addCastStateListener(listener);
        }
    }

    /**
     * Acts only when the whole chain down to the RemoteMediaClient exists: it stops receiver
     * playback, then ends the session with stopCasting set to true.
     */
    public static void stopCasting(Context context)
    {
        if (getSessionManager(context) != null && getSessionManager(context).getSessionManager() != null                 &&
                getSessionManager(context).getSessionManager().getCurrentCastSession() != null && getSessionManager(context).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
        {
            getSessionManager(context).getSessionManager().getCurrentCastSession().getRemoteMediaClient().stop();
            getSessionManager(context).getSessionManager().endCurrentSession(true);
        }
    }

    /** Sets up the Chromecast button with ChromeCastMediaRouteDialogFactory as its dialog factory.
     */
    public static MediaRouteButton setupMediaRouteButton(Activity activity, MediaRouteButton mediaRouteButton)
    {
        // The custom dialog factory is set after CastButtonFactory's setup, so it is the factory
        // the button ends up with.
        CastButtonFactory.setUpMediaRouteButton(activity, mediaRouteButton);
        mediaRouteButton.setDialogFactory(new ChromeCastMediaRouteDialogFactory());
        return mediaRouteButton;
    }

    public static MenuItem setupMenuItem(Activity activity, Menu menu, int itemId)
    {
        MenuItem item = CastButtonFactory.setUpMediaRouteButton(activity, menu, itemId);
        // The action view is cast to MediaRouteButton, so the menu item must carry one, or a
        // ClassCastException is thrown.
        MediaRouteButton mediaRouteActionProvider = (MediaRouteButton)item.getActionView();
        mediaRouteActionProvider.setDialogFactory(new ChromeCastMediaRouteDialogFactory());
        return item;
    }

    public static IntroductoryOverlay showIntroductoryOverlay(Activity activity, MenuItem item, String message)
    {
        IntroductoryOverlay.Builder builder = new IntroductoryOverlay.Builder(activity, item);
        IntroductoryOverlay overlay = buildIntroductoryOverlay(activity, builder, message);
        return overlay;
    }

    private static IntroductoryOverlay buildIntroductoryOverlay(Activity activity, IntroductoryOverlay.Builder builder, String message)
    {
        // setSingleTime limits the overlay to one showing; the dismiss listener does nothing.
        IntroductoryOverlay overlay =
                builder.setTitleText(message)
                        .setSingleTime()
                        .setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener()
                        {
                            @Override
                            public void onOverlayDismissed() {
                            }
                        })
                        .build();

        return overlay;
    }

    /**
     * Does nothing until initialize has set the service. Shuffle is switched off on the service
     * each time a session is attached, before the client is bound and its listeners registered.
     */
    public void attachSession(CastSession mCastSession) {
        if(playerService == null)
        {
            return;
        }

        if (playerService.isShuffleEnabled())
        {
            playerService.toggleShuffleMode();
        }

        setRemoteClient(mCastSession);

        // getRemoteMediaClient calls attachSession when cast is available and the client is still
        // null, so this line can re-enter this method.
        getRemoteMediaClient().addProgressListener(progressListener, 500);
        getRemoteMediaClient().registerCallback(mediaCallback);
    }

    /**
     * Sends a playTime analytics event carrying the given duration in seconds, or, when duration
     * is -1, the last position in whole seconds. Nothing is sent for a null song, an empty ID or a
     * time of zero or less, and exceptions are only printed.
     */
    public void reportPlayTime(Context context, Song playableItem, int duration)
    {
        try
        {
            if (playableItem == null || TextUtils.isEmpty(playableItem.getId()))
            {
                return;
            }

            int progress = (int)getPosition()/1000;

            int playTime = duration;

            if (playTime == -1)
            {
                playTime = progress;
            }

            if (playTime > 0)
            {
                AnalyticsTracker.sendEvent(context,TrackEvents.playTime, null,
                        TrackEvents.forPodcastChannel(playableItem),
                        TrackEvents.create(String.valueOf(playTime), "播放時間長度"),
                        TrackEvents.forSongItem(playableItem));
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized and duplicate-free; adding a listener twice leaves a single entry.
     */
    public synchronized void addProgressListener(ChromeCastPlaybackListener progressListener)
    {
        if (!this.progressListeners.contains(progressListener))
        {
            this.progressListeners.add(progressListener);
        }
    }

    /**
     * Clears the progress listeners, unregisters both static cast state listeners and the given
     * session listener, ends the session with stopCasting set to true, and then lets disconnect
     * release the client.
     */
    public void endSession(Context context, SessionManagerListener mSessionListener)
    {
        progressListeners.clear();

        if (getSessionManager(context)!= null)
        {
            getSessionManager(context).removeCastStateListener(sessionListener);
            getSessionManager(context).removeCastStateListener(stateListener);
        }
        if (sessionManager != null)
        {
            sessionManager.removeSessionManagerListener(mSessionListener, CastSession.class);
            sessionManager.endCurrentSession(true);
        }
        disconnect();
    }

    /**
     * Listener and callback removal use the client, so it is cleared only afterwards. A later
     * getRemoteMediaClient call can still reattach while cast is available.
     */
    public void disconnect()
    {
        if(getRemoteMediaClient() == null)
        {
            return;
        }

        // Playback is stopped before the listeners are detached, while the client is still held.
        getRemoteMediaClient().stop();
        getRemoteMediaClient().removeProgressListener(progressListener);
        getRemoteMediaClient().unregisterCallback(mediaCallback);
        setRemoteClient(null);
    }

    /**
     * RESUME_STATE_PLAY makes the receiver play after the seek, even if it was paused before.
     */
    public void seekTo(long position)
    {
        if (isCastAvailable(playerService))
        {
            getRemoteMediaClient().seek(position,MediaSeekOptions.RESUME_STATE_PLAY);
            Log.e(LOG_TAG ,"seekRemoteMedia: "+position);
        }
    }

    /**
     * Must run before the other instance methods are used. Without a CastContext nothing is
     * stored, and the instance stays inactive because isCastAvailable(null) is false.
     */
    public void initialize(MediaPlayerService service, SessionManagerListener mSessionListener, RemoteMediaClient.Callback remoteMediaClientCallback)
    {
        if(getSessionManager(service) == null)
        {
            return;
        }

        this.playerService = service;

        sessionManager = getSessionManager(service).getSessionManager();

        mediaCallback = remoteMediaClientCallback;

        if (sessionManager != null)
        {
            sessionManager.addSessionManagerListener(mSessionListener, CastSession.class);
        }
    }

    /** Sends the repeat mode to the remote media client when it differs from the remote one.
     */
    public void setRepeatMode(RepeatMode mode)
    {
        if (isCastAvailable(playerService) && getRemoteMediaClient().getMediaStatus() != null && getRemoteMediaClient().getMediaStatus().getQueueRepeatMode() != toRemoteRepeatMode(mode))
        {
            getRemoteMediaClient().queueSetRepeatMode(toRemoteRepeatMode(mode), null);
        }
    }

    public void setPlaybackRate(float speed)
    {
        if (isCastAvailable(playerService))
        {
            Log.e(LOG_TAG ,"setPlaybackRate: "+speed);
            getRemoteMediaClient().setPlaybackRate(speed);
        }
    }

    /**
     * Rebinds lazily: when cast is connected but no client is held, it attaches the current
     * session first; otherwise it returns the held client, which may be null.
     */
    public RemoteMediaClient getRemoteMediaClient()
    {
        if (isCastAvailable(playerService) && remoteMediaClient == null)
        {
            Log.e(LOG_TAG ,"Chromecast Cast connected but mRemoteMediaClient == null");
            attachSession(getSessionManager(playerService).getSessionManager().getCurrentCastSession());
        }

        return remoteMediaClient;
    }

    /**
     * Buffering and loading both map to PREPARING; unknown and any other receiver state map to
     * PAUSED.
     */
    public PlayerState getPlayerState()
    {
        PlayerState playerState = PlayerState.PAUSED;

        switch (getRemoteMediaClient().getPlayerState())
        {
            case MediaStatus.PLAYER_STATE_BUFFERING:
            case MediaStatus.PLAYER_STATE_LOADING:
                playerState = PlayerState.PREPARING;
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                playerState = PlayerState.IDLE;
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                playerState = PlayerState.STARTED;
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
            case MediaStatus.PLAYER_STATE_UNKNOWN:
            default:
                playerState = PlayerState.PAUSED;
        }

        return playerState;
    }

    /** Translate repeat mode from local own service into Remote media client value
     */
    private int toRemoteRepeatMode(RepeatMode mode)
    {
        int repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
        switch (mode)
        {
            case REPEAT_ALL:
                repeatMode = MediaStatus.REPEAT_MODE_REPEAT_ALL;
                break;
            case REPEAT_ONE:
                repeatMode = MediaStatus.REPEAT_MODE_REPEAT_SINGLE;
                break;
            default:
                repeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
                break;
        }

        return repeatMode;
    }

    /** Returns Pair(Position,ItemId) if Item exist, or null if not found
     */
    private Pair<Integer, Integer> getNextItemInfo() {

        if(getRemoteMediaClient() == null || getRemoteMediaClient().getMediaQueue() == null || getRemoteMediaClient().getCurrentItem() == null)
        {
            return null;
        }

        if(this.queue == null)
        {
            return null;
        }

        int currentItemId = getRemoteMediaClient().getCurrentItem().getItemId();
        int currentPos = getRemoteMediaClient().getMediaQueue().indexOfItemWithId(currentItemId);

        // Example: a current item at index 2 of a 5-item receiver queue gives (3, ID at index 3);
        // at index 4, nextPos 5 reaches the count and null is returned, so insertMedia appends
        // instead.
        int nextPos = currentPos + 1;

        if(nextPos >=  getRemoteMediaClient().getMediaQueue().getItemCount())
        {
            Log.e(LOG_TAG,"getInsertBeforeItemId 1");
            return null;
        }
        int nextItemId = getRemoteMediaClient().getMediaQueue().itemIdAtIndex(nextPos);

        Log.e(LOG_TAG,"getNextItemId Position/ItemId: "+nextPos+"/"+nextItemId);

        return  new Pair<Integer, Integer>(nextPos, nextItemId);
    }

    /**
     * Inserts playable songs right after the current receiver item, in front of the next item's
     * ID, and falls back to appendMedia when there is no next item or no local queue. Example:
     * with the current song at 2, two inserted songs take local positions 3 and 4, and the former
     * next song moves to 5.
     */
    public void insertMedia(Context context, ArrayList<Song> insertList)
    {
        if(!isCastAvailable(context))
        {
            return;
        }

        Pair<Integer, Integer> infoPair =  getNextItemInfo();

        if(infoPair == null)
        {
            appendMedia(context, insertList);
            return;
        }

        int insertPosition = infoPair.first;
        int insertItemId  = infoPair.second;

        Log.e(LOG_TAG, "insertRemoteMedia");
        MediaMetadata mediaMetadata;
        MediaInfo mediaInfo;

        Song newSong;
        ArrayList<MediaQueueItem> mediaQueueItems = new ArrayList<>();

        // Unplayable songs are skipped on both the receiver and the local queue, which keeps the
        // two aligned.
        for (int i = 0; i < insertList.size(); i++)
        {
            newSong = insertList.get(i);
            if (newSong.isPlayable())
            {
                mediaMetadata = buildMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK, newSong.getTitle() , newSong.getAlbumTitle(), newSong.getAlbumArtist(), Uri.parse(newSong.getImageUrl()));

                mediaInfo = new MediaInfo.Builder(PlayUrlBuilder.buildEncryptedPlayUrl(context, newSong))
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("audio/mpeg")
                        .setMetadata(mediaMetadata)
                        .build();

                mediaQueueItems.add(new MediaQueueItem.Builder(mediaInfo)
                        .setAutoplay(true)
                        .setPreloadTime(10)
                        .build());

                if(this.queue == null)
                {
                    this.queue = new ArrayList<>();
                    mediaMetadata.putString("TIME_STAMP", getTimeStamp());
                }

                this.queue.add(insertPosition++, newSong);
            }
        }

        // All built items go to the receiver in a single insert request.
        getRemoteMediaClient().queueInsertItems(mediaQueueItems.toArray(new MediaQueueItem[0]), insertItemId, null);
    }


    /**
     * Unlike insertMedia, this sends one append request per playable song, each to the end of the
     * receiver queue.
     */
    public void appendMedia(Context context, ArrayList<Song> appendQueue)
    {
        if(!isCastAvailable(context))
        {
            return;
        }


        Log.e(LOG_TAG, "appendRemoteMedia");
        MediaMetadata mediaMetadata;
        MediaInfo mediaInfo;

        Song newSong;
        MediaQueueItem mediaQueueItems;
        for (int i = 0; i < appendQueue.size(); i++)
        {
            newSong = appendQueue.get(i);
            if (newSong.isPlayable())
            {
                mediaMetadata = buildMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK, newSong.getTitle() , newSong.getAlbumTitle(), newSong.getAlbumArtist(), Uri.parse(newSong.getImageUrl()));

                mediaInfo = new MediaInfo.Builder(PlayUrlBuilder.buildEncryptedPlayUrl(context, newSong))
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("audio/mpeg")
                        .setMetadata(mediaMetadata)
                        .build();

                mediaQueueItems = new MediaQueueItem.Builder(mediaInfo)
                        .setAutoplay(true)
                        .setPreloadTime(10)
                        .build();

                getRemoteMediaClient().queueAppendItem(mediaQueueItems, null);

                // The first appended song creates the local queue when none exists yet.
                if(this.queue == null)
                {
                    this.queue = new ArrayList<>();
                    mediaMetadata.putString("TIME_STAMP", getTimeStamp());
                }

                this.queue.add(newSong);
            }
        }
    }

    /**
     * Acts only while the receiver is loading a next item, and ignores a single-repeat reload of
     * the same item. When the service has no next playable song, it calls forceCircular(true).
     */
    public void playNext()
    {

        if(getRemoteMediaClient().getMediaStatus() == null)
            return;

        if(!getRemoteMediaClient().isLoadingNextItem())
            return;

        if(getRemoteMediaClient().getMediaStatus().getQueueRepeatMode() == MediaStatus.REPEAT_MODE_REPEAT_SINGLE
                        && isLoadingItemSameAsCurrent())
            return;

         if(!playerService.hasNextPlayable())
         {
            playerService.forceCircular(true);
         }
         else
         {
            Log.e(LOG_TAG,"Chromecast Player finish next song have song right. state:"+getPlayerState().toString());
         }
    }

    /**
     * When the current song is last in the local queue, the service is told forceCircular(true)
     * instead of calling queueNext. An indexOf result of -1 cannot match here, because an empty
     * queue has already returned.
     */
    public synchronized void skipToNext()
    {
        if (!isCastAvailable(playerService))
        {
            return;
        }

        if(this.queue == null || this.queue.size() <= 0)
            return;

        int indexOfCurrentPlayable = queue.indexOf(playerService.getCurrentSong());

        if(indexOfCurrentPlayable == this.queue.size() -1)
        {
            playerService.forceCircular(true);
            return;
        }

        getRemoteMediaClient().queueNext(null);
    }

    /**
     * Returns true only when a pause was actually sent; exceptions are printed and give false.
     */
    public synchronized boolean pausePlayback()
    {
        try {
            if (isCastAvailable(playerService) && getRemoteMediaClient().isPlaying())
            {
                getRemoteMediaClient().pause();
                return true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reports IDLE at position 0 to the service, then reloads the whole shuffled list starting at
     * the current song, from position. An unplayable current song is reloaded only when the
     * service has a next playable song.
     */
    public synchronized void playCurrent(int position)
    {
        if(playerService.getCurrentSong() == null) {
            return;
        }

        playerService.updatePlaybackState(PlayerState.IDLE,0,playerService.getPlaybackSpeed());

        if (! playerService.getCurrentSong().isPlayable())
        {
            Log.e(LOG_TAG, "Chromecast No right to play, song title: "+playerService.getCurrentSong().toString());

            if (!TextUtils.isEmpty(playerService.getCurrentSong().getRight()))
            {
                Log.e(LOG_TAG, "Chromecast No right to play, song right: "+playerService.getCurrentSong().getRight());
            }

            if (playerService.hasNextPlayable())
            {
                loadQueue(playerService, playerService.getShuffledList(), playerService.getCurrentSong(), playerService.getRepeatMode(), position);
            }else
            {
                Log.e(LOG_TAG, "Chromecast getRemoteMediaClient().stop()");
            }
        }else
        {
            Log.e(LOG_TAG, "Chromecast play() play song: "+playerService.getCurrentSong().toString());
            loadQueue(playerService, playerService.getShuffledList(), playerService.getCurrentSong(), playerService.getRepeatMode(), position);
        }
    }

    /**
     * play is sent first; if the receiver still reports IDLE, the whole queue is reloaded from the
     * start through playCurrent(0).
     */
    public synchronized void restartIfIdle()
    {
        try
        {
            if (!isCastAvailable(playerService))
            {
                return;
            }

            getRemoteMediaClient().play();

            if(getRemoteMediaClient().getMediaStatus() == null)
                return;


            if(getRemoteMediaClient().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_IDLE){
                Log.e(LOG_TAG, "Chromecast ChromeCastStart state:"+getRemoteMediaClient().getMediaStatus().getPlayerState()+" idle reason:"+getRemoteMediaClient().getMediaStatus().getIdleReason());
                playCurrent(0);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the current song from the start and returns true only when the service reports a
     * previous playable song.
     */
    public synchronized boolean resumeIfPaused()
    {
        if (playerService.hasPreviousPlayable()){
            playCurrent(0);
            return true;
        }

        return false;
    }

    public synchronized void removeProgressListener(ChromeCastPlaybackListener progressListener)
    {
        this.progressListeners.remove(progressListener);
    }


    /**
     * Cancelling discards any pending timeout; no new timer exists until startTimer runs again.
     */
    public void resetTimer()
    {
        Log.e(LOG_TAG,"ChromeCast timer reset");
        if (this.timer != null)
            this.timer.cancel();
    }

    /** Notifies the listener once after 15 seconds unless the timer is reset first.
     */
    public void startTimer(CastActionListener listener)
    {
        timeoutListener = listener;
        Log.e(LOG_TAG,"ChromeCast timer start");
        if (this.timer != null)
            this.timer.cancel();

        // Each start creates its own Timer, and the task cancels that timer after firing once,
        // which ends its thread. timeoutListener is read at firing time, so a later startTimer
        // replaces it.
        final Timer newTimer = new Timer();
        this.timer = newTimer;
        this.timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                if (timeoutListener != null) timeoutListener.onCastAction();
                newTimer.cancel();
            }
        }, 15000);
    }

    public void setTimeStamp(String timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    /**
     * Reads TIME_STAMP from the receiver's current media metadata, or returns null when there is
     * no client, status or media info. Only items that were given a TIME_STAMP, such as the
     * starting item of loadQueue, carry a value.
     */
    public String getMediaTimeStamp(){
        if(getRemoteMediaClient()== null ||
           getRemoteMediaClient().getMediaStatus() == null ||
           getRemoteMediaClient().getMediaStatus().getMediaInfo() == null)
            return null;

        return getRemoteMediaClient().getMediaStatus().getMediaInfo().getMetadata().getString("TIME_STAMP");
    }

    private void setPosition(long position)
    {
        this.position = position;
    }

    public long getPosition()
    {
        return this.position;
    }

    public String getTimeStamp()
    {
        return this.timeStamp;
    }


}

/*
 * Drives one ExoPlayer per playerId and rebuilds it after certain errors. setupPlayer creates the
 * player, infers the stream type from the URL's last path segment, attaches the view and prepares
 * it paused. When the player is ready and set to play, the listener scans the track groups, stores
 * fixed positions (group 0 tracks 0 and 1, group 1 track 0) and applies qualityMode as a track
 * override. Behind-live-window errors and decoder-init or illegal-state renderer errors call
 * retryPlayer, which releases the player and rebuilds it with the same URL, volume and quality
 * mode. The stored positions and reapplyQuality carry state between these steps, and releasePlayer
 * clears the positions.
 */
package com.melnolin.livestream.multiview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public final class MelnolinExoPlayer {
    private static final String TAG = MelnolinExoPlayer.class.getSimpleName();

    private Context context;
    private ExoPlayer player;
    private DefaultTrackNameProvider trackNameProvider;
    private StyledPlayerView playerView = null;

    private String currentUrl;

    /**
     * Reused for every rebuild, so retries load from the same source settings.
     */
    private DataSource.Factory dataSourceFactory;

    /**
     * Appears only in log lines and getId.
     */
    private int playerId;
    /**
     * Caps counted retries; direct retries bypass it.
     */
    private int retryLimit = 1000;
    /**
     * Together with maxHeight, applied only in auto mode (qualityMode 99), as the maximum video
     * size.
     */
    private int maxWidth = 1920;
    private int maxHeight = 1080;

    /** 1: also select the second track of the first group, 99: auto **/
    private int qualityMode = 0;

    /** store a track select */
    private TrackPosition firstTrack = null;
    /**
     * Position group 0, track 1, recorded at most once per session; it stays null when group 0 has
     * a single track.
     */
    private TrackPosition secondTrack = null;
    /**
     * Position group 1, track 0, added to every selection when present.
     */
    private TrackPosition audioTrack = null;
    /**
     * Only releasePlayer and setupPlayer run between sessions, and neither resets this, so the
     * limit counts retries over the whole object's life.
     */
    private int retryCount = 0;
    /** Set by retryPlayer so the next ready state reapplies the stored quality. */
    private boolean reapplyQuality = false;

    /**
     * Builds no player; setupPlayer must run before any other method does useful work.
     */
    public MelnolinExoPlayer(Context context, int playerId, DataSource.Factory dataSourceFactory) {
        this.playerId = playerId;
        this.context = context;
        trackNameProvider = new DefaultTrackNameProvider(context.getResources());
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * A non-empty fileExtension becomes the name to classify. setupPlayer passes the last path
     * segment, so for ".../live/index.m3u8" the name is ".index.m3u8", which still ends in .m3u8
     * and maps to HLS.
     */
    private MediaSource createMediaSource(Uri uri, String fileExtension, DataSource.Factory factory) {
        String filePath = "";
        if (!TextUtils.isEmpty(fileExtension))
            filePath = "." + fileExtension;
        else
            filePath = uri.getLastPathSegment();

        // ExoPlayer's content types here are 0 DASH, 1 SmoothStreaming, 2 HLS and 4 other. Any
        // other value reaches the default branch and throws, and setupPlayer does not catch that.
        int type = Util.inferContentType(filePath);

        switch (type) {
            case 1: // SmoothStreaming
                MediaItem mediaItem1 = new MediaItem.Builder().setUri(uri).build();
                // With null stream keys the filtering parser returns the manifest unfiltered.
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(factory), factory)
                        .setManifestParser(new FilteringManifestParser<>(new SsManifestParser(), null))
                        .createMediaSource(mediaItem1);
            case 0: // DASH
                // The MIME type is set explicitly so the item is treated as DASH whatever the URL
                // looks like.
                MediaItem mediaItem = new MediaItem.Builder().setUri(uri).setMimeType("application/dash+xml").build();
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(factory), factory)
                        .setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), null))
                        .createMediaSource(mediaItem);
            case 2: // HLS
                MediaItem mediaItem2 = new MediaItem.Builder().setUri(uri).setMimeType("application/x-mpegURL").build();
                return new HlsMediaSource.Factory(factory).createMediaSource(mediaItem2);
            case 4: // other (progressive)
                MediaItem mediaItem3 = new MediaItem.Builder().setUri(uri).build();
                return new ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem3);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Only source errors qualify. The whole cause chain is walked, so a BehindLiveWindowException
     * wrapped inside another exception still counts.
     */
    private final boolean isBehindLiveWindow(ExoPlaybackException e) {

        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * directRetry true neither checks nor raises retryCount. Otherwise, with a limit of 1000, the
     * 1001st request returns at once.
     */
    private void retryPlayer(boolean directRetry) {
        try {
            // direct retries are not counted against the limit
            if (!directRetry) {
                if (retryCount >= retryLimit) return;
                retryCount++;
            }

            Log.e(TAG, "retryPlayer");
            // If no player exists the rebuilt one starts at volume 0, which is muted.
            float lastVol = 0.0f;
            if (player != null) {
                lastVol = player.getVolume();
                // The released instance is left in the field until setupPlayer overwrites it. The
                // track positions are kept, so the new player reuses them.
                player.release();
            }
            // Set before the rebuild so the new player's first ready-and-playing state rescans and
            // reapplies qualityMode.
            reapplyQuality = true;
            setupPlayer(getCurrentUrl(), playerView, lastVol, qualityMode);
            // setupPlayer leaves playWhenReady false; turning it on here lets
            // maybeApplyQualityOnReady's condition hold.
            if (player != null) player.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when group or provider is null. Otherwise, for example, label "scan", player 2,
     * group 0, track 1 gives "scan, MelnolinExoPlayer id: 2, group id: …, groupIndex:0,
     * trackIndex:1, Name:…".
     */
    public static String describeTrack(String label, DefaultTrackNameProvider trackNameProvider, int playerId, TrackGroup group, int groupIndex, int childIndex) {
        if (group == null || trackNameProvider == null) return "";

        Format format = group.getFormat(childIndex);
        return label + ", MelnolinExoPlayer id: " + playerId +
                ", group id: " + group.id + ", groupIndex:" + groupIndex +
                ", trackIndex:" + childIndex + ", Name:" + trackNameProvider.getTrackName(format);
    }

    /**
     * Logs every track of every current group and swallows any exception.
     */
    public void printTrackSelector() {
        try
        {
            if (player == null || player.getCurrentTracks() == null)
                return;

            // enum printing groups
            Tracks tracks = player.getCurrentTracks();
            for (int groupIndex = 0; groupIndex < tracks.getGroups().size(); groupIndex++) {
                TrackGroup group = tracks.getGroups().get(groupIndex).getMediaTrackGroup();
                for(int childIndex = 0; childIndex < group.length; childIndex++) {
                    Log.e(TAG, describeTrack("printTrackSelector", trackNameProvider, playerId, group, groupIndex, childIndex));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each position is recorded only while its field is null, so later scans keep the first values
     * until releasePlayer clears them. Positions are indices into the group list at scan time.
     * With three video tracks in group 0, index 2 is never stored.
     */
    private final void scanTrackSelector() {
        Log.e(TAG, "scanTrackSelector");

        try
        {
            if (player == null || player.getCurrentTracks() == null) return;

            // enum printing groups
            Tracks tracks = player.getCurrentTracks();
            for (int groupIndex = 0; groupIndex < tracks.getGroups().size(); groupIndex++) {
                TrackGroup group = tracks.getGroups().get(groupIndex).getMediaTrackGroup();
                for(int childIndex = 0; childIndex < group.length; childIndex++) {
                    Log.e(TAG, describeTrack("scanTrackSelector", trackNameProvider, playerId, group, groupIndex, childIndex));

                    if (groupIndex == 0 && childIndex == 0 && firstTrack == null) {
                        firstTrack = new TrackPosition(groupIndex, childIndex);
                    }

                    if (groupIndex == 0 && childIndex == 1 && secondTrack == null) {
                        secondTrack = new TrackPosition(groupIndex, childIndex);
                    }

                    if (groupIndex == 1 && childIndex == 0 && audioTrack == null) {
                        audioTrack = new TrackPosition(groupIndex, childIndex);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the player's current parameters. For each group, the allowed child indices
     * become an override, and a group with none has its override cleared. In auto mode no index is
     * collected, so every group is cleared and only the max video size applies. For example,
     * allowed {(0,0),(1,0)} gives group 0 override [0], group 1 override [0], and group 2 cleared.
     */
    private final void applyTrackSelection(ArrayList<TrackPosition> allowed, boolean setAuto) {
        try {
            if (player == null || player.getCurrentTracks() == null) return;
            if (player.getTrackSelectionParameters() == null) {
                Log.e(TAG, "mExoPlayer.getTrackSelectionParameters() == null");
                return;
            }
            TrackSelectionParameters.Builder params = player.getTrackSelectionParameters().buildUpon();

            Tracks tracks = player.getCurrentTracks();
            for (int groupIndex = 0; groupIndex < tracks.getGroups().size(); groupIndex++) {
                TrackGroup group = tracks.getGroups().get(groupIndex).getMediaTrackGroup();
                ArrayList<Integer> tracklist = new ArrayList<>();

                for(int childIndex = 0; childIndex < group.length; childIndex++) {
                    // find provide index list
                    if (TrackPosition.containsTrack(allowed, groupIndex, childIndex)) {
                        if (setAuto) {
                            // Runs once per matching allowed entry; repeating it sets the same
                            // size again.
                            params.setMaxVideoSize(maxWidth, maxHeight);
                            Log.e(TAG, "=== setTrackSelector === id: " + playerId + " auto");
                        }
                        else {
                            Log.e(TAG, describeTrack("setTrackSelector", trackNameProvider, playerId, group, groupIndex, childIndex));
                            tracklist.add(childIndex);
                        }
                    }
                }
                if (tracklist.size() == 0) {
                    params.clearOverride(group);
                }
                else {
                    TrackSelectionOverride selOverride = new TrackSelectionOverride(group, tracklist);
                    // Replaces any earlier override on the same group.
                    params.addOverride(selOverride);
                }
            }
            // Nothing reaches the player until this single call, and an exception before it leaves
            // the selection unchanged.
            player.setTrackSelectionParameters(params.build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any mode other than 1 or 99 behaves like 0, meaning the first track plus the group-1 track.
     */
    public final void setTrackSelectorQuality(int trackType)
    {
        qualityMode = trackType;

        ArrayList<TrackPosition> allowed = new ArrayList<>();

        // The fallback is stored. Mode 1 with only one track in group 0 becomes 0, and later
        // reapplies use 0.
        if (qualityMode==1 && secondTrack == null && firstTrack != null) {
            qualityMode = 0;
        }

        if (firstTrack != null) {
            allowed.add(firstTrack);
        }

        if (qualityMode==1 && secondTrack != null) {
            allowed.add(secondTrack);
        }

        if (audioTrack != null)
            allowed.add(audioTrack);
        boolean autoQuality = (qualityMode == 99);

        // Before any scan, for example on a first setupPlayer, every position is null and only the
        // log line runs.
        if (allowed.size() > 0)
            applyTrackSelection(allowed, autoQuality);
        else
            Log.e(TAG, "setTrackSelectorQuality nothing");
    }

    /**
     * qualityMode, retryCount and reapplyQuality survive this call; the positions are cleared so
     * the next session rescans.
     */
    public void releasePlayer() {
        Log.e(TAG, "releasePlayer");
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.stop();
                player.release();
                player = null;
            }

            // clear parent player
            setupPlayerView(null);
            firstTrack = null;
            secondTrack = null;
            audioTrack = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The player field is overwritten without releasing the old one, which is why retryPlayer
     * releases first.
     */
    public void setupPlayer(String url, StyledPlayerView _playerView, float vol, int qualityId) {
        Log.e(TAG, "setupPlayer: " + vol);
        player = new ExoPlayer.Builder(context).build();
        // Registered before prepare, so the listener sees every state change from the start.
        player.addListener(new EXOPlayerListener());
        currentUrl = url;
        Uri uri = Uri.parse(url);

        MediaSource mediaSource = createMediaSource(uri, uri.getLastPathSegment(), dataSourceFactory);
        // Starts paused; quality is applied only once playback is also requested.
        player.setPlayWhenReady(false);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        player.seekTo(0L);

        player.setVolume(vol);
        setupPlayerView(_playerView);
        // true resets the position to the start of the new source.
        player.setMediaSources(Collections.singletonList(mediaSource), true);
        player.prepare();

        // Applies positions left from an earlier scan, for example after a retry. On a fresh
        // session they are null and nothing is applied.
        setTrackSelectorQuality(qualityId);
    }

    public void setupPlayerView(StyledPlayerView _playerView) {
        Log.e(TAG, "setupPlayerView");
        // The old view is detached first so it stops rendering this player; its buffering
        // indicator is hidden.
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_NEVER);
        }
        playerView = _playerView;

        if(playerView == null) return;
        playerView.setPlayer(player);
    }

    /**
     * Scans while firstTrack is null, or once after a retry so the stored quality is reapplied.
     */
    public void maybeApplyQualityOnReady() {
        if(player == null) return;
        // firstTrack null means no usable scan yet. If group 0 stays empty it remains null, and
        // this branch runs on every qualifying callback.
        if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady() && (firstTrack == null || reapplyQuality)) {
            // Cleared before scanning so a retry triggers exactly one rescan.
            reapplyQuality = false;
            Log.e(TAG, "EXPL X.onPlaybackStateChanged setTrackSelectorQuality");
            scanTrackSelector();
            printTrackSelector();
            setTrackSelectorQuality(qualityMode);
        }
    }

    /**
     * Inner class that reads the outer player, so callbacks see whichever instance is current.
     */
    class EXOPlayerListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {

            Log.e(TAG, "EXPL 2.onPlaybackStateChanged id:" + playerId + ", state:" + playbackState + ", playWhenReady:" + player.getPlayWhenReady());
            maybeApplyQualityOnReady();
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                      Player.PositionInfo newPosition,
                      int reason) {
            Log.e(TAG, "EXPL onPositionDiscontinuity: " + reason);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Playback errors that are not ExoPlaybackException skip both the retry and the
            // logging.
            if (!(error instanceof ExoPlaybackException))
                return;

            ExoPlaybackException playbackException = (ExoPlaybackException) error;

            Log.e(TAG, "EXPL onPlayerError: " + playerId + ", " + playbackException.toString());

            if (isBehindLiveWindow(playbackException)) {
                Log.e(TAG, "isBehindLiveWindow(e)");
                // Direct retry, not counted against retryLimit. The switch below still runs
                // afterwards.
                retryPlayer(true);
            }
            else {
                Log.e(TAG, "Unknow");
            }

            switch (playbackException.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    Log.e(TAG, "TYPE_SOURCE: " + playbackException.getSourceException().getMessage());
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e(TAG, "TYPE_RENDERER: " + playbackException.getRendererException().getMessage());
                    // Only these two renderer causes trigger a counted retry; other renderer
                    // errors are just logged.
                    if (playbackException.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException || playbackException.getRendererException() instanceof IllegalStateException) {
                        /* DecoderInit Exception or Illegal State Exception */
                        retryPlayer(false);
                    }

                    /* Render/Decoder errors */
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e(TAG, "TYPE_UNEXPECTED: " + playbackException.getUnexpectedException().getMessage());
                    break;
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.e(TAG, "EXPL 1.onPlayerStateChanged   id:" + playerId + ", state:" + playbackState + ", playWhenReady:" + playWhenReady);
            if (playbackState == Player.STATE_READY && playWhenReady && firstTrack == null) {
                Log.e(TAG, "EXPL 1.onPlayerStateChanged   setTrackSelectorQuality XXX");
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Log.e(TAG, "EXPL 3.onPlayWhenReadyChanged id:" + playerId + ", state:" + player.getPlaybackState() + ", playWhenReady:" + playWhenReady);
            // Covers the case where the player is ready before play is requested, as after
            // setupPlayer followed by setPlayWhenReady.
            maybeApplyQualityOnReady();
        }
    }

    /**
     * Null before setupPlayer and after releasePlayer.
     */
    public ExoPlayer getPlayer() {
        return player;
    }
    public int getId() { return playerId; }
    public String getCurrentUrl() {
        return currentUrl;
    }
}

/*
 * Plays one media URL in a full-screen ExoPlayer view inside a fragment, choosing a
 * SmoothStreaming, DASH, HLS or progressive source from the URL's last path segment.
 * initFragmentView reads the URL and wires up the views, the application's data source factory and
 * a shared cookie manager. The lifecycle callbacks then pair initializePlayer and preparePlayback
 * against releasePlayer. Fields shared across these calls (resume index and position,
 * playWhenReady and the audio-focus flag) are written on release and read when the player is
 * rebuilt. Player errors rebuild the player, and a loss of audio focus or a missing permission
 * closes the host activity through a back press.
 */
package com.melnolin.gPhone.fragment;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.R;
import app.audio.AudioFocusHelper;
import app.screens.TrackerLabels;
import permission.AppPermissionHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.List;

/**
 * Hosts one full-screen player for the URL passed in the "MV_URL" argument. When the player is
 * built and released depends on Util.SDK_INT, as the lifecycle methods at the end show.
 */
public class EXOPlayerFragment extends MelnolinFragment {

    private static String TAG = EXOPlayerFragment.class.getSimpleName();

    /**
     * One manager is shared by every instance of this fragment. initFragmentView installs it as
     * the process-wide default CookieHandler, so it also applies to other HTTP code in the process
     * that uses java.net's default handler.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private RelativeLayout rootLayout = null;

    /**
     * Gives focus back only when hasAudioFocus says it is held. The flag is cleared only if the
     * abandon call returns AUDIOFOCUS_REQUEST_GRANTED, so a refused abandon leaves it true and a
     * later call retries.
     */
    private void abandonAudioFocusIfHeld() {

        if (!hasAudioFocus) {
            return;
        }

        // Without a live activity there is no context to call AudioFocusHelper with, so the flag
        // stays as it is.
        if (!isActivityAlive()) {
            return;
        }

        if (AudioFocusHelper.abandonAudioFocus(getActivity(), audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false;
        }
    }

    /**
     * Set by requestAudioFocus and cleared by abandonAudioFocusIfHeld. It keeps repeated requests,
     * such as one per STATE_READY, from stacking up.
     */
    private boolean hasAudioFocus = false;

    /**
     * Maps the URI to a source factory through Util.inferContentType, which looks at the file
     * extension. All four factories share mediaDataSourceFactory, so initFragmentView must have
     * set it first.
     */
    private MediaSource createMediaSource(Uri uri, String extension) {
        String fileName;
        // An empty or null extension falls back to the URI's own last path segment.
        if (TextUtils.isEmpty(extension)) {
            fileName = uri.getLastPathSegment();
        } else {
            // preparePlayback passes the whole last path segment as the extension. For example,
            // "index.m3u8" becomes ".index.m3u8", whose final extension gives TYPE_HLS, and
            // "clip.mp4" gives TYPE_OTHER and a progressive source.
            fileName = "." + extension;
        }
        int type = Util.inferContentType(fileName);
        switch (type) {
            case C.TYPE_SS:
                MediaItem ssItem = new MediaItem.Builder().setUri(uri).build();
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory).setManifestParser(new FilteringManifestParser<>(new SsManifestParser(), null)).createMediaSource(ssItem);
            case C.TYPE_DASH:
                // DASH and HLS items also carry an explicit MIME type, while the SmoothStreaming
                // and progressive items carry only the URI.
                MediaItem dashItem = new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_MPD).build();
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mediaDataSourceFactory).setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), null)).createMediaSource(dashItem);
            case C.TYPE_HLS:
                MediaItem hlsItem = new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8).build();
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(hlsItem);
            case C.TYPE_OTHER:
                MediaItem otherItem = new MediaItem.Builder().setUri(uri).build();
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(otherItem);
            // Reached only if inferContentType returns a type other than the four handled above.
            // The exception propagates out of preparePlayback to its caller.
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Set from the "MV_URL" argument in initFragmentView and read by preparePlayback on every
     * preparation.
     */
    private Uri mediaUri = null;

    /**
     * C.INDEX_UNSET in resumeWindowIndex means there is no resume point. preparePlayback checks
     * only this field, not resumePosition.
     */
    private int resumeWindowIndex;
    private long resumePosition;

    /**
     * Clears the resume point so the next preparePlayback starts from the source's default
     * position. It runs once at view setup and after a behind-live-window error.
     */
    private void resetResumePosition() {
        resumeWindowIndex = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * The three kinds of focus loss (permanent, transient and duckable) all close the screen
     * instead of pausing or lowering volume. Gaining focus only logs.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_LOSS");
                    finishHostActivity();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    finishHostActivity();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    finishHostActivity();
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e(TAG, "AudioManager.AUDIOFOCUS_GAIN");
                    break;
            }
        }
    };

    /**
     * A back press lets the host activity handle leaving this screen. Without a live activity
     * nothing happens.
     */
    private void finishHostActivity() {
        if (!isActivityAlive()) {
            return;
        }
        getActivity().onBackPressed();
    }

    /**
     * Only source-type errors can qualify. The whole cause chain, starting from eException.getSourceException(), is
     * searched for a BehindLiveWindowException.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException eException) {
        if (eException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = eException.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Starts true so the first player plays as soon as it is ready. releasePlayer copies the
     * player's current value here, so a paused video stays paused when the player is rebuilt.
     */
    private boolean playWhenReady = true;

    private FrameLayout playerContainer = null;

    private StyledPlayerView playerView = null;
    private TextView debugTextView = null;
    private ExoPlayer player = null;

    /**
     * Provided by the application in initFragmentView. createMediaSource hands it to every media
     * source factory.
     */
    private DataSource.Factory mediaDataSourceFactory = null;

    private DefaultTrackSelector trackSelector = null;
    private DebugTextViewHelper debugViewHelper = null;
    /**
     * Tracks last handled by onTracksChanged, compared by reference. It is cleared whenever a new
     * player is built, so the first report from that player is always checked.
     */
    private Tracks lastSeenTracks = null;

    /**
     * Stretches the player container to fill the RelativeLayout and centres it. It runs at setup
     * and again on each configuration change, for example after a rotation.
     */
    private void updatePlayerLayout() {

        if (!isActivityAlive()) {
            return;
        }

        if (playerContainer != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            playerContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds a player only when none exists or isNew forces a rebuild. With isNew set, callers
     * release the old player first, as both branches of onPlayerError do. When a player already
     * exists and isNew is false, the method does nothing, so a lifecycle callback can call it
     * twice without harm.
     */
    private void initializePlayer(boolean isNew) {

        Log.e(TAG, "initializePlayer");

        if (!isActivityAlive()) {
            return;
        }

        if (player == null || isNew) {

            lastSeenTracks = null;

            DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(getActivity());

            // EXTENSION_RENDERER_MODE_OFF limits playback to the renderers built into the library
            // and ignores extension decoders.
            rendererFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

            trackSelector = new DefaultTrackSelector(getActivity());
            player = new ExoPlayer.Builder(getActivity(), rendererFactory).setTrackSelector(trackSelector).build();
            player.addListener(playerListener);
            // Restores the play/pause state that releasePlayer saved from the previous player.
            player.setPlayWhenReady(playWhenReady);
            player.addAnalyticsListener(new EventLogger(trackSelector));
            playerView.setPlayer(player);

            // The playback controls hide after 3000 ms without interaction.
            playerView.setControllerShowTimeoutMs(3000);

            playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_ALWAYS);

            // The helper writes player state into debugTextView, which initFragmentView hides.
            // releasePlayer stops it and sets it to null before the player is released.
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();
        }
    }

    /**
     * resumePosition is clamped to at least 0 when player.isCurrentMediaItemSeekable() is true, and set to TIME_UNSET
     * otherwise. resumeWindowIndex is always overwritten from player.getCurrentMediaItemIndex().
     */
    private void saveResumePosition() {

        // Nothing is saved without a player, so the previous resume point stays as it was.
        if (player == null) {
            return;
        }

        resumeWindowIndex = player.getCurrentMediaItemIndex();

        if (player.isCurrentMediaItemSeekable()) {
            // Math.max guards against a negative current position. For example, a position of -20
            // ms is stored as 0.
            resumePosition = Math.max(0, player.getCurrentPosition());
        } else {
            resumePosition = C.TIME_UNSET;
        }


        Log.e(TAG, "miResumeWindow: " + String.valueOf(resumeWindowIndex));
        Log.e(TAG, "mlResumePosition: " + String.valueOf(resumePosition));
    }

    /**
     * Only sets FLAG_FULLSCREEN on the window. releasePlayer clears it again.
     */
    private void enterFullScreen() {

        if (!isActivityAlive()) {
            return;
        }

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Asks for focus only when it is not already held and the activity is alive. A refused request
     * leaves hasAudioFocus false, so a later STATE_READY asks again.
     */
    private void requestAudioFocus() {

        if (hasAudioFocus) {
            return;
        }

        if (!isActivityAlive()) {
            return;
        }

        if (AudioFocusHelper.requestAudioFocus(getActivity(), audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
            Log.e(TAG, "Get requestAudioFocus");
        } else {
            Log.e(TAG, "No requestAudioFocus");
        }
    }

    /**
     * Must run after initializePlayer, because it returns early without a player. It checks
     * permissions, takes audio focus, builds the media source for mediaUri, applies any resume
     * point and prepares the player.
     */
    private void preparePlayback() {

        if (!isActivityAlive()) {
            return;
        }

        // Missing permissions close the screen before any media is loaded.
        if (!AppPermissionHelper.isGrantAllPermission(getActivity().getApplicationContext())) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            finishHostActivity();
            return;
        }

        if (player == null) {
            return;
        }

        requestAudioFocus();

        // Single-element arrays, so exactly one source is built and used as mediaSources[0].
        Uri[] uris = new Uri[]{mediaUri};
        String[] extensions = new String[]{mediaUri.getLastPathSegment()};

        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], extensions[i]);
        }

        MediaSource mediaSource = mediaSources[0];

        // A saved window index triggers the seek even when resumePosition is TIME_UNSET. The
        // second argument to setMediaSources is true only when no resume point exists.
        boolean haveResumePosition = resumeWindowIndex != C.INDEX_UNSET;
        if (haveResumePosition) {
            // The seek happens before setMediaSources. Because resetPosition is then false, the
            // player keeps this index and position rather than starting from the source's default.
            player.seekTo(resumeWindowIndex, resumePosition);
        }

        player.setMediaSources(Collections.singletonList(mediaSource), !haveResumePosition);
        player.prepare();

    }

    /**
     * The first two callbacks affect playback (audio focus and recovery from errors), and
     * onTracksChanged logs unsupported track types. The remaining callbacks only log.
     */
    private Player.Listener playerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            Log.e(TAG, "ExoPlayer onPlaybackStateChanged: " + playbackState);

            switch (playbackState) {
                // Each time the player reaches STATE_READY, focus is requested again. This does
                // nothing when hasAudioFocus is already true.
                case Player.STATE_READY:
                    requestAudioFocus();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException e) {
            Log.e(TAG, "onPlayerError: " + e.toString());

            // Errors that are not ExoPlaybackException are logged and nothing else happens, so the
            // player is not rebuilt.
            if (!(e instanceof ExoPlaybackException)) {
                return;
            }
            ExoPlaybackException eException = (ExoPlaybackException) e;

            // A message is chosen only for decoder initialization failures in a renderer, and here
            // it is only logged. The same rules feed the on-screen text in errorMessageProvider.
            String sError = null;
            if (eException.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = eException.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    MediaCodecInfo codecInfo = decoderInitializationException.codecInfo;
                    // With no codecInfo, no decoder could be chosen: the decoder query failed, a
                    // secure decoder was needed, or no decoder exists for the MIME type. With
                    // codecInfo, a decoder was chosen but could not be created, so its name is
                    // reported.
                    if (codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            sError = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            sError = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            sError = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        sError = getString(R.string.error_instantiating_decoder, codecInfo.name);
                    }
                }
            }

            if (sError != null) {
                logMessage(sError);
            }

            // Behind-live-window errors restart from the live edge with a freshly prepared player.
            // Every other ExoPlaybackException rebuilds the player after saving the position.
            if (isBehindLiveWindow(eException)) {
                Log.e(TAG, "isBehindLiveWindow(e)");
                // releasePlayer saves the position, so it is reset afterwards and the rebuilt
                // player starts at the live edge.
                releasePlayer();
                resetResumePosition();
                initializePlayer(true);
                preparePlayback();
            } else {
                Log.e(TAG, "!isBehindLiveWindow(e)");

                // Records the index and position reached before the error, so the next
                // preparePlayback seeks back to them.
                saveResumePosition();
                releasePlayer();
                initializePlayer(true);
            }
        }






















        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Log.e(TAG, "ExoPlayer onPositionDiscontinuity: " + reason);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Log.e(TAG, "ExoPlayer onIsLoadingChanged: " + isLoading);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.e(TAG, "ExoPlayer onTimelineChanged");
        }


        @Override
        public void onTracksChanged(Tracks tracks) {
            // See whether the selected tracks have changed.
            if (tracks == lastSeenTracks) {
                return;
            }
            // Passing true as the second argument counts tracks that exceed the device's
            // capabilities as supported, so only tracks the device cannot handle at all are
            // reported.
            if (!tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true)) {
                logMessage(getString(R.string.error_unsupported_video));
            }
            if (!tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true)) {
                logMessage(getString(R.string.error_unsupported_audio));
            }
            // Stored only after both checks, so the same Tracks object is not checked twice.
            lastSeenTracks = tracks;
        }





    };

    /**
     * Logs at error level under TAG. No message from this class is shown to the user from here.
     */
    private void logMessage(String message) {
        Log.e(TAG, message);
    }

    /**
     * Supplies the error text that StyledPlayerView shows on playback failure.
     * ExoPlaybackException always gets a Pair with code 0, and any other exception gets null.
     */
    private ErrorMessageProvider<PlaybackException> errorMessageProvider = new ErrorMessageProvider<PlaybackException>() {

        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException throwable) {

            Pair<Integer, String> vResult = null;

            if (throwable instanceof ExoPlaybackException) {

                ExoPlaybackException exoPlaybackException = (ExoPlaybackException) throwable;
                // Default text, kept for every ExoPlaybackException except a renderer decoder
                // initialization failure.
                String errorString = "Playback failed";

                if (exoPlaybackException.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = exoPlaybackException.getRendererException();
                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        // Special case for decoder initialization failures.
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                        MediaCodecInfo codecInfo = decoderInitializationException.codecInfo;
                        if (codecInfo == null) {
                            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                errorString = getString(R.string.error_querying_decoders);
                            } else if (decoderInitializationException.secureDecoderRequired) {
                                errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                            } else {
                                errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                            }
                        } else {
                            errorString = getString(R.string.error_instantiating_decoder, codecInfo.name);
                        }
                    }
                }

                vResult = Pair.create(0, errorString);
            }

            return vResult;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.frament_exo_player;
    }

    @Override
    protected void initFragmentView(ViewGroup v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root layout is looked up before the permission check, so it is set even when the
        // screen closes early.
        rootLayout = v.findViewById(R.id.activity_exo_player_layout_root);

        // Without all permissions the method returns before the player views, URI and data source
        // factory are set, so those fields stay null.
        if (!AppPermissionHelper.isGrantAllPermission(getActivity().getApplicationContext())) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            finishHostActivity();
            return;
        }

        // mediaUri stays null when the fragment has no arguments.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mediaUri = Uri.parse(arguments.getString("MV_URL"));
        }

        playerContainer = v.findViewById(R.id.player_container);

        debugTextView = v.findViewById(R.id.player_debug_text_view);
        debugTextView.setVisibility(View.GONE);

        playerView = v.findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                Log.e(TAG, "onVisibilityChanged");
            }
        });

        // The host activity's Application must be a MelnolinApplication, or the cast throws
        // ClassCastException.
        mediaDataSourceFactory = ((MelnolinApplication) getActivity().getApplication()).createDataSourceFactory();

        // Installs the shared manager only when it is not already the default, so repeated view
        // creation does not replace it.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // A newly created view starts with no resume point, so the first preparation plays from
        // the default position.
        resetResumePosition();

        playerView.setErrorMessageProvider(errorMessageProvider);
        playerView.requestFocus();

        updatePlayerLayout();
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {

    }

    /**
     * Frees the player view's drawing cache if the view exists. It does not touch the player.
     */
    public void clearPlayerDrawingCache() {
        if (playerView != null) {
            playerView.destroyDrawingCache();
        }
    }

    /**
     * Restores the normal window and system UI, saves the resume point, keeps the play/pause
     * state, releases the player and gives up audio focus. It does nothing to the player when none
     * exists, so it can be called more than once.
     */
    public void releasePlayer() {
        Log.e(TAG, "releasePlayer");

        try {

            // Window flags are changed only while the activity is alive. The player is still
            // released either way.
            if (isActivityAlive()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            if (player != null) {
                // Must come before player.release(), because it reads the index, position and
                // seekability from the live player.
                saveResumePosition();

                debugViewHelper.stop();
                debugViewHelper = null;

                playWhenReady = player.getPlayWhenReady();
                player.release();
                player = null;
                trackSelector = null;

                // Detaches the released player from the view so the view no longer refers to it.
                playerView.setPlayer(null);

                playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_NEVER);
            }

            // Runs even when no player existed, so any focus still held is returned.
            abandonAudioFocusIfHeld();
        } catch (Exception e) {
            // Any exception during release is printed and swallowed, so the lifecycle callback
            // that called this method still completes.
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        String sLog = "onConfigurationChanged: " + newConfig.orientation;
        Log.e(TAG, sLog);

        // Reapplies the fill-and-centre layout after a change such as a rotation.
        updatePlayerLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");

        enterFullScreen();

        // Reports the player screen to analytics each time the fragment becomes visible.
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.mvPlayer);

        // When Util.SDK_INT is above 23, the player lives from onStart to onStop. At 23 or below it
        // lives from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer(false);
            preparePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");

        // Also covers the case where no player exists at resume time, whatever Util.SDK_INT is. An
        // existing player is reused and given its media again.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer(false);
            preparePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

        // At Util.SDK_INT 23 or below the player is released on every pause, matching its creation
        // in onResume.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");

        // Above 23 the player is released in onStop, so it stays alive while the fragment is
        // paused but still visible.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        // Only delegates to the superclass. Releasing the player is left to onPause or onStop.
        super.onDestroy();
    }
}

/*
 * Plays several video URLs at once in a landscape, full-screen view: one player is shown large in
 * the main container, and every URL also gets a thumbnail in a side panel. initFragmentView builds
 * one thumbnail holder per URL from the arguments. startAllPlayers then creates one player per
 * holder and calls setMainPlayer, which moves the chosen player into the main view with sound; it
 * runs from onStart or onResume depending on API level. Tapping a thumbnail calls setMainPlayer
 * again, which mutes the old main player and returns it to its thumbnail. A 500 ms loop on
 * syncHandler changes every other player's speed so its position tracks the main player's, until
 * releaseAllPlayers cancels the loop and frees the players. videoUrls, viewHolders and players
 * share indices, and mainPlayerIndex points into all three.
 */
package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.util.Util;
import com.tordenia.utility.RandomUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.livestream.multiview.MultiViewHolder;
import com.melnolin.livestream.multiview.MelnolinExoPlayer;

import app.screens.TrackerLabels;

import java.util.ArrayList;

public class EXOPlayerMultiViewFragment extends MelnolinFragment {
    private static final String TAG = EXOPlayerMultiViewFragment.class.getSimpleName();
    private boolean isStarted = false;

    /**
     * Runs the position-sync loop. The no-argument Handler binds to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler syncHandler = new Handler();
    /**
     * Holds only the delayed track-quality change queued by setMainPlayer, so clearing it cancels
     * a pending upgrade.
     */
    private Handler switchHandler = new Handler();

    private FrameLayout playerContainer = null;
    private LinearLayout controlPanel = null;
    private FrameLayout mainContainer = null;
    private MultiViewHolder mainViewHolder = null;

    private ArrayList<String> videoUrls = new ArrayList<>(); // multi video url
    /**
     * One thumbnail holder per URL, in the same order; startAllPlayers pairs each holder with the
     * URL at its index.
     */
    private ArrayList<MultiViewHolder> viewHolders = new ArrayList<>();
    /**
     * Rebuilt by each startAllPlayers call; each entry's getId equals its index in this list.
     */
    private ArrayList<MelnolinExoPlayer> players = new ArrayList<>();
    /**
     * releaseAllPlayers does not reset this, so after a stop and start the same feed becomes the
     * main one again.
     */
    private int mainPlayerIndex = 0;
    /**
     * Wall-clock seconds at the last startAllPlayers call; releaseAllPlayers subtracts it to
     * report viewing time.
     */
    private long startTimeSeconds = 0;

    private Button toggleButton = null;

    private View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e(TAG, "onClick");
            if (ActionGate.isRapidClick())
                return;

            // The tag is the thumbnail's index, set in createThumbnailViewHolder; the cast unboxes
            // that Integer.
            int tag = (int) view.getTag(R.id.foreground_button);
            // isInit is false here, so tapping the thumbnail that is already main returns early
            // without any change.
            setMainPlayer(tag, false);
        }
    };

    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e(TAG, "onClick");
            // The panel's current visibility decides the direction. The icon shows ic_menu while
            // thumbnails are hidden and ic_thumbnails while they are shown.
            if (controlPanel.getVisibility() == View.VISIBLE) {
                setThumbnailsVisibility(View.GONE);
                toggleButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_menu));
            } else {
                setThumbnailsVisibility(View.VISIBLE);
                toggleButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thumbnails));
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exo_player_multiview;
    }

    @Override
    protected void initFragmentView(ViewGroup currentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Log.e(TAG, "initFragmentView");

        playerContainer = currentView.findViewById(R.id.playerContainer);
        controlPanel = currentView.findViewById(R.id.flyControlPanel);
        mainContainer = currentView.findViewById(R.id.fullPlayerContainer);

        toggleButton = currentView.findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(toggleClickListener);

        // Without arguments the URL list stays empty, so no thumbnails or players are created, and
        // setMainPlayer returns at its empty-list check.
        if (getArguments() != null) {
            videoUrls.addAll((ArrayList<String>) getArguments().getSerializable("Video_Url_Array_List"));
        }

        // The main holder is not added to viewHolders, so the per-thumbnail loops never touch it;
        // setMainPlayer moves players into its playerView.
        mainViewHolder = createMainViewHolder(mainContainer, 99);
        setHolderSelected(getActivity(), mainViewHolder, false);
        mainContainer.addView(mainViewHolder.rootView);
        for (int idx = 0; idx < videoUrls.size(); idx++) {
            MultiViewHolder viewHolder = createThumbnailViewHolder(controlPanel, idx, videoUrls.size());
            controlPanel.addView(viewHolder.rootView); //add holder view
            viewHolders.add(viewHolder);
        }
        // With zero or one URL there is nothing to switch to, so the panel and its toggle are
        // hidden.
        if (videoUrls.size() <= 1) {
            setThumbnailsVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
        }
        updatePlayerLayout();
    }

    @Override
    protected void updateFragmentView(Bundle currentView) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: " + newConfig.orientation);

        updatePlayerLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        // Up to API 23 players follow resume and pause. Later versions use onStart and onStop,
        // because from API 24 a visible window can be paused in multi-window mode.
        if (Util.SDK_INT <= 23) {
            releaseAllPlayers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        if (Util.SDK_INT <= 23) {
            startAllPlayers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");

        setFullscreenFlags();
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.livePlayer);


        if (Util.SDK_INT > 23) {
            startAllPlayers();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");

        if (Util.SDK_INT > 23) {
            releaseAllPlayers();
        }
    }

    private MultiViewHolder createMainViewHolder(final ViewGroup parentView, int index) {
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.multiview_view, parentView, false);
        // MATCH_PARENT on both axes makes the main player fill its FrameLayout.
        itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MultiViewHolder(itemView);
    }

    private MultiViewHolder createThumbnailViewHolder(final ViewGroup parentView, int index, int totalCount) {
        View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.multiview_view, parentView, false);
        // Height 0 with weight 1 lets a vertical LinearLayout give every thumbnail an equal share
        // of its height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        layoutParams.topMargin = 3;
        layoutParams.bottomMargin = 3;
        itemView.setLayoutParams(layoutParams);

        // A generated id makes the root unique, so the RelativeLayout rules below can align the
        // overlay button to it.
        itemView.setId(View.generateViewId());
        MultiViewHolder viewHolder = new MultiViewHolder(itemView);
        //show hint button
        viewHolder.foregroundButton.setVisibility(View.VISIBLE);
        viewHolder.foregroundButton.setOnClickListener(thumbnailClickListener);
        viewHolder.foregroundButton.setTag(R.id.foreground_button, index);

        setHolderSelected(getActivity(), viewHolder, false); // 後景設定
        int parentId = viewHolder.rootView.getId();

        // The overlay button's edges align to the root id, and its margins of 3 match the item's
        // own margins.
        RelativeLayout.LayoutParams copyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        copyLayoutParams.addRule(RelativeLayout.ALIGN_START, parentId);
        copyLayoutParams.addRule(RelativeLayout.ALIGN_TOP, parentId);
        copyLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, parentId);
        copyLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, parentId);
        copyLayoutParams.topMargin = 3;
        copyLayoutParams.bottomMargin = 3;

        viewHolder.foregroundButton.setLayoutParams(copyLayoutParams);

        Log.e(TAG, index + ".mParentView" + " id:" + parentId);
        return viewHolder;
    }

    private synchronized void startAllPlayers() {
        Log.e(TAG, "initAllPlayer");
        startTimeSeconds = System.currentTimeMillis() / 1000;
        //創立新Players
        if (players != null)
            players.clear();

        // Relies on viewHolders and videoUrls having equal sizes, which initFragmentView
        // guarantees by creating one holder per URL.
        for (int idx = 0; idx < viewHolders.size(); idx++) {
            MultiViewHolder holder = viewHolders.get(idx);
            String videoUrl = videoUrls.get(idx);

            StyledPlayerView playerView = holder.playerView;
            // idx becomes the player's id, which the delayed task in setMainPlayer compares with
            // mainPlayerIndex.
            MelnolinExoPlayer player = new MelnolinExoPlayer(
                    getActivity(),
                    idx,
                    ((MelnolinApplication) getActivity().getApplicationContext()).createDataSourceFactory());
            player.setupPlayer(videoUrl, playerView, 0, 0);
            // Every player starts playing, not only the main one, so the thumbnails stay live.
            player.getPlayer().setPlayWhenReady(true); // play

            players.add(player);
            attachDebugHelper(player, holder);
        }

        // isInit bypasses the same-index check. The player at mainPlayerIndex is first demoted to
        // its thumbnail and then promoted into the main view.
        setMainPlayer(mainPlayerIndex, true);

        Runnable syncPlayer = new Runnable() {
            @Override
            public void run() {
                try {
                    // With one player or none there is nothing to align, so the loop cancels
                    // itself.
                    if (players == null || players.size() <= 1) {
                        Log.e(TAG, "syncPlayer end: only mainPlayer");
                        syncHandler.removeCallbacksAndMessages(null);
                        return;
                    }
                    // mainPlayerIndex is read again on each tick, so a thumbnail switch takes
                    // effect on the next run.
                    int mainIdx = mainPlayerIndex;
                    if (mainIdx != -1) {
                        MelnolinExoPlayer mainOSEXOP = players.get(mainIdx);
                        ExoPlayer mainPlayer = mainOSEXOP.getPlayer();
                        for (int idx = 0; idx < players.size(); idx++) {
                            //player position - hunterPlayer
                            if (idx == mainIdx)
                                continue;

                            MelnolinExoPlayer hunterOSEXOP = players.get(idx);
                            ExoPlayer hunterPlayer = hunterOSEXOP.getPlayer();
                            // A missing ExoPlayer ends the whole loop, not just this player's
                            // adjustment.
                            if (mainPlayer == null) {
                                Log.e(TAG, "syncPlayer end: mainPlayer == null");
                                syncHandler.removeCallbacksAndMessages(null);
                                return;
                            }
                            if (hunterPlayer == null) {
                                Log.e(TAG, "syncPlayer end: hunterPlayer == null");
                                syncHandler.removeCallbacksAndMessages(null);
                                return;
                            }

                            syncPlayerPosition(mainPlayer, hunterPlayer, hunterOSEXOP.getId());
                        }//for loop
                    }

                    // The loop reposts itself every 500 ms. An exception skips this line, and then
                    // the loop stops.
                    syncHandler.postDelayed(this, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        int delayMilliseconds = 0;
        // A delay of 0 makes the first sync tick run on the next pass of the Looper.
        syncHandler.postDelayed(syncPlayer, delayMilliseconds);
    }

    private void updatePlayerLayout() {
        if (!isActivityAlive()) {
            return;
        }

        if (playerContainer != null) {
            // The container is reset to fill and center in its RelativeLayout parent;
            // onConfigurationChanged repeats this step.
            RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            playerContainer.setLayoutParams(relLayoutParams);
        }
    }

    private synchronized void releaseAllPlayers() {
        Log.e(TAG, "releaseAllPlayer");

        long endTime = System.currentTimeMillis() / 1000;
        // For example, a start at 1000 s and an end at 1125 s report 125 seconds.
        long duration = endTime - startTimeSeconds;
        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.liveViewTime, null, null,
                TrackEvents.create(String.valueOf(duration), "\u64ad\u653e\u6642\u9593\u9577\u5ea6(\u79d2\u6578)"), null);

        // Callbacks are cancelled before the players are released, so neither the sync loop nor
        // the quality task runs against a released player.
        syncHandler.removeCallbacksAndMessages(null);
        switchHandler.removeCallbacksAndMessages(null);

        try {
            //Release full screen mode when exit fragment
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Window flags are restored only while the activity is not finishing.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            //Release All DebugHelper
            for (int idx = 0; idx < viewHolders.size(); idx++) {
                MultiViewHolder holder = viewHolders.get(idx);
                if (holder.debugHelper != null) {
                    holder.debugHelper.stop();
                    holder.debugHelper = null;
                }
            }
            // The main holder's helper is separate from the thumbnail helpers and has to be
            // stopped on its own.
            if (mainViewHolder != null && mainViewHolder.debugHelper != null) {
                mainViewHolder.debugHelper.stop();
                mainViewHolder.debugHelper = null;
            }

            //Release All Players
            for (int idx = 0; idx < players.size(); idx++) {
                MelnolinExoPlayer player = players.get(idx);
                player.releasePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setFullscreenFlags() {
        if (!isActivityAlive()) {
            return;
        }

        // Passing FLAG_FULLSCREEN as both value and mask sets only that flag and leaves the other
        // window flags as they are.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    private synchronized void setMainPlayer(int idx, boolean isInit) {
        if (idx == mainPlayerIndex && !isInit) // Avoid duplicate calls from user clicks
            return;

        // Guards against an empty URL list, where the index lookups below would throw.
        if (viewHolders == null || viewHolders.size() <= 0)
            return;

        Log.e(TAG, "setMainPlayer:" + viewHolders.size());

        // previous to hunter
        MultiViewHolder preOSVH = viewHolders.get(mainPlayerIndex);
        setHolderSelected(getActivity(), preOSVH, false);

        // The outgoing player gets setTrackSelectorQuality(0) and volume 0. It keeps playing and
        // is rebound to its own thumbnail's playerView.
        MelnolinExoPlayer preOSEXOP = players.get(mainPlayerIndex);
        preOSEXOP.setTrackSelectorQuality(0);
        preOSEXOP.getPlayer().setVolume(0);
        preOSEXOP.getPlayer().setPlayWhenReady(true);
        preOSEXOP.setupPlayerView(preOSVH.playerView);
        attachDebugHelper(preOSEXOP, preOSVH);

        MultiViewHolder newOSVH = viewHolders.get(idx);// new main
        setHolderSelected(getActivity(), newOSVH, true);

        MelnolinExoPlayer newOSEXOP = players.get(idx);
        // The new main player is rendered in the main holder's view instead of its thumbnail.
        newOSEXOP.setupPlayerView(mainViewHolder.playerView);

        // The speed is reset to 1.0 because the sync loop may have changed it while this player
        // was a thumbnail; the loop skips the main player, so it then stays at 1.0.
        PlaybackParameters hunterParam = new PlaybackParameters(1.0f, 1.0f);
        newOSEXOP.getPlayer().setPlaybackParameters(hunterParam);
        newOSEXOP.getPlayer().setVolume(1);
        newOSEXOP.getPlayer().setPlayWhenReady(true);
        attachDebugHelper(newOSEXOP, mainViewHolder);

        // The index is updated only after both players are rebound; the sync loop and the delayed
        // task read this value.
        mainPlayerIndex = idx;

        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playLiveVideo, null, null,
                TrackEvents.create(String.valueOf(mainPlayerIndex), "\u983b\u9053ID"), null);

        // At init the quality is raised at once. On a user switch it is raised after 10 s, and
        // only if this player is still the main one. Clearing switchHandler first means rapid
        // switches leave just the latest pending change.
        if (isInit) {
            newOSEXOP.setTrackSelectorQuality(99);
        } else {
            switchHandler.removeCallbacksAndMessages(null);
            switchHandler.postDelayed(new Runnable() {
                public void run() {
                    if (newOSEXOP.getId() != mainPlayerIndex) {
                        return;
                    }
                    newOSEXOP.setTrackSelectorQuality(99);
                }
            }, 10000);
        }
    }

    private void setPlaybackSpeed(ExoPlayer player, float speed) {
        // The second argument is pitch, held at 1.0 while the speed changes.
        PlaybackParameters playbackSpeedParam = new PlaybackParameters(speed, 1.0f);
        player.setPlaybackParameters(playbackSpeedParam);
    }

    private void setHolderSelected(Context context, MultiViewHolder holder, boolean isSelected) {
        // Selected holders get the selected color and label; unselected ones get the thumbnail
        // background, white text and an empty label.
        if (isSelected) {
            holder.foregroundButton.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_holder));
            holder.foregroundButton.setText(getString(R.string.txt_selected));
        } else {
            holder.foregroundButton.setBackgroundColor(ContextCompat.getColor(context, R.color.thumbnail_background));
            holder.foregroundButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.foregroundButton.setText("");
        }
    }

    private void setThumbnailsVisibility(int visiable) {
        for (int idx = 0; idx < viewHolders.size(); idx++) {
            MultiViewHolder holder = viewHolders.get(idx);
            holder.rootView.setVisibility(visiable);//show thumbnails
            holder.playerView.setVisibility(visiable);
        }
        controlPanel.setVisibility(visiable);
    }

    /**
     * Adjusts only the thumbnail player's speed and never seeks, so the gap closes gradually. It
     * returns false when either player is null or either duration is unknown; startAllPlayers
     * ignores the result.
     */
    private boolean syncPlayerPosition(ExoPlayer mainPlayer, ExoPlayer hunterPlayer, int playerId) {
        if (mainPlayer == null || hunterPlayer == null) {
            Log.e(TAG, "syncPlayer end");
            return false;
        }
        long mainPosition = mainPlayer.getCurrentPosition();
        long mainDuration = mainPlayer.getDuration();
        long hunterPosition = hunterPlayer.getCurrentPosition();
        long hunterDuration = hunterPlayer.getDuration();
        // Both durations must be positive; otherwise no speed is changed.
        if (mainDuration > 0 && hunterDuration > 0) {
            Float syncThreshold = 500f;
            Float gap = Float.valueOf(mainPosition - hunterPosition);
            float currentSpeed = hunterPlayer.getPlaybackParameters().speed;
            float maxSpeed = 2.0f;
            // Gap 800 ms gives (800+1000)/1000 = 1.8x. Gap 1500 ms gives 2.5, capped at 2.0.
            // Exactly 500 falls in this branch.
            if (gap >= syncThreshold) { // catch up
                float capSpeed = (1.0f * gap + 1000) / 1000;
                float gapSpeed = capSpeed > maxSpeed ? maxSpeed : capSpeed; // set a speed limit
                // setPlaybackSpeed is skipped when the speed is already approximately the target,
                // so repeated ticks do not reset the parameters.
                if (!RandomUtility.isApproximatelyEqual(currentSpeed, gapSpeed)) {
                    setPlaybackSpeed(hunterPlayer, gapSpeed);
                }
            }

            // Within ±500 ms the player returns to normal speed.
            if (Math.abs(gap) < syncThreshold) { //back to default speed
                if (!RandomUtility.isApproximatelyEqual(currentSpeed, 1f)) {
                    setPlaybackSpeed(hunterPlayer, 1f);
                }
            }

            // Gap -800 ms gives 1/1.8 ≈ 0.556x. Gap -1500 ms gives 1/2.5 = 0.4, raised to the 0.5
            // floor. Exactly -500 falls in this branch.
            if (gap <= -syncThreshold) {//slow down
                float baseSpeed = 1.0f;
                float capSpeed = baseSpeed / ((Math.abs(baseSpeed * gap) + 1000) / 1000);
                float gapSpeed = capSpeed < 0.5f ? 0.5f : capSpeed; // set a speed limit
                if (!RandomUtility.isApproximatelyEqual(currentSpeed, gapSpeed)) {
                    setPlaybackSpeed(hunterPlayer, gapSpeed);
                }
            }
            return true;
        } else {
            Log.e(TAG, "syncPlayer error");
            return false;
        }
    }

    private Handler mainHandler = new Handler();
    private int viewMode = 1;

    /**
     * Stops any previous helper before replacing it. A new helper is created only when the
     * holder's debug text view is visible.
     */
    public void attachDebugHelper(MelnolinExoPlayer OSEXOP, MultiViewHolder msVH) {
        if (msVH.debugHelper != null) {
            msVH.debugHelper.stop();
        }

        if (msVH.debugTextView.getVisibility() != View.VISIBLE)
            return;
        msVH.debugHelper = new DebugTextViewHelper(OSEXOP.getPlayer(), msVH.debugTextView);
        msVH.debugHelper.start();
    }

    private final Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
}

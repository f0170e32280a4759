/*
 * Base activity that adds a collapsible full-player sheet and a compact bottom player bar to the
 * service-binding activity, and keeps both in step with local playback or a cast session.
 * initViews attaches a nested bottom-sheet behavior to the content root and places a
 * PlayerFragment in the player frame. The sheet peeks at action-bar height while the bar is shown
 * and at zero when it is hidden. Once the service binds, the activity subscribes to playback and
 * cast events, and each song, state or playlist event updates the current song, refreshes the
 * bar's controls and forces the bar visible. Window focus and system UI changes recompute the
 * height passed to the fragment's layout.
 */
package com.melnolin.gPhone.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.tordenia.ui.behavior.NestedBottomSheetBehavior;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.RandomUtility;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastPlaybackListener;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.fragment.PlayerFragment;
import com.melnolin.gPhone.view.BottomPlayerView;
import com.melnolin.model.Song;
import com.melnolin.service.MediaPlayerListener;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.melnolin.service.RepeatMode;

import java.util.ArrayList;

public abstract class BottomPlayerActivity extends BindPlayerServiceActivity implements MediaPlayerListener, ChromeCastPlaybackListener
{
	private static final String TAG = BottomPlayerActivity.class.getSimpleName();

	/**
	 * Peek height in pixels, taken from the theme's actionBarSize; setBottomPlayerVisibility
	 * restores it whenever the bar is shown.
	 */
	private int mPeekHeight = 0;
	/**
	 * Last song reported by the service or cast session. setCurrentSong ignores null, so only
	 * clearCurrentSong empties it. updatePlayerWithCast does nothing while it is null.
	 */
	private Song mCurrentSong = null;

	private CoordinatorLayout rootLayout = null;

	private PlayerFragment playerFragment = null;

	private BottomPlayerView bottomPlayerView = null;
	private ImageView fakeBottomPlayerImageView = null;
	private NestedBottomSheetBehavior bottomSheetBehavior = null;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		Log.e(TAG, "initOtherViews");

		mPeekHeight = DisplayUtils.getAttrDimensionPixelSize(this, R.attr.actionBarSize);
		// The bar gets the same listener that expands the sheet, so tapping the bar opens the full
		// player.
		setBottomPlayerView(new BottomPlayerView(this, getOpenFullPlayerListener()));

		fakeBottomPlayerImageView = findViewById(R.id.fake_player_bg_imageview);
		// A clickable view consumes touches, so taps on this background do not fall through to
		// views behind it.
		fakeBottomPlayerImageView.setClickable(true);

		rootLayout = findViewById(R.id.content_root_cl);
		bottomSheetBehavior = new NestedBottomSheetBehavior(this);
		// The sheet cannot be hidden, so it can only collapse to its peek height;
		// setBottomPlayerVisibility hides it by setting that height to zero.
		bottomSheetBehavior.setHideable(false);
		bottomSheetBehavior.setPeekHeight(mPeekHeight);
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState)
			{
				Log.e(TAG, "mNestedBottomSheetBehavior\u3000onStateChanged: " + newState);

				// Controls are disabled for every state and re-enabled only in STATE_COLLAPSED, so
				// the bar ignores taps while the sheet is dragging, settling or expanded.
				getBottomPlayerView().setControlsEnabled(false);
				if (newState == BottomSheetBehavior.STATE_COLLAPSED)
				{
					getBottomPlayerView().setControlsEnabled(true);
					AnalyticsTracker.sendPendingScreen(BottomPlayerActivity.this);
				}

				// The bar is visible in every state except EXPANDED. Collapsing sends the pending
				// analytics screen and expanding restores it.
				getBottomPlayerView().setBottomPlayerVisible(View.VISIBLE);
				if (newState == BottomSheetBehavior.STATE_EXPANDED)
				{
					getBottomPlayerView().setBottomPlayerVisible(View.GONE);
					AnalyticsTracker.restorePendingScreen();

					playerFragment.setScrollState(-1);
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset)
			{
				// With a non-hideable sheet, slideOffset runs from 0 when collapsed to 1 when
				// expanded, so the bar fades as the sheet rises; at 0.25 its alpha is 0.75.
				getBottomPlayerView().setBottomAlpha(1 - slideOffset);
			}
		});

		// The behavior is attached through new CoordinatorLayout params that fill the parent,
		// replacing whatever params the root had.
		CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
		params.setBehavior(bottomSheetBehavior);
		rootLayout.setLayoutParams(params);

		replacePlayerFragment();
	}

	@Override
	public void onServiceBound(MediaPlayerService mediaService)
	{
		Log.e(TAG, "onServiceConnectedOther");

		// The matching removals are in unregisterPlayerListeners.
		mediaService.addPlaybackListener(this);
		mediaService.getChromeCast().addProgressListener(this);

		getBottomPlayerView().setMediaService(mediaService);
		// getMediaService already returns this service, because it is stored before
		// onServiceBound is called.
		playerFragment.onServiceConnectedOther(getMediaService());

		Song song = mediaService.getCurrentSong();
		// With no current song the bar keeps its content and visibility, and neither the cast nor
		// the local player state is read.
		if (song == null)
		{
			Log.e(TAG, "onServiceConnectedOther song null");
			return;
		}

		setCurrentSong(song);
		getBottomPlayerView().updateSongInfo(song);

		// Cast availability chooses where the control state comes from: the cast session or the
		// local player.
		if (ChromeCast.isCastAvailable(this))
		{
			onServiceConnectedWithChromeCast(mediaService);
		}
		else
		{
			onServiceConnectedWithMediaPlayer(mediaService);
		}
	}

	@Override
	public void onServiceDestroyed()
	{
		Log.e(TAG, "onMediaPlayerServiceDestroy");

		showBottomPlayer(false);
		// A destroy also cancels any running countdown, while a reset only hides the bar.
		cancelCountDownTimer();
	}

	@Override
	public void onServiceReset()
	{
		Log.e(TAG, "onMediaPlayerServiceReset");
		showBottomPlayer(false);
	}

	public void unregisterPlayerListeners(MediaPlayerService mediaService)
	{
		// The current song is cleared even when no service is passed.
		clearCurrentSong();
		if (mediaService == null)
			return;

		mediaService.removePlaybackListener(this);
		mediaService.getChromeCast().removeProgressListener(this);
	}

	// Navigation bar height not yet covered by the content layout
	private float getNavigationBarHeight()
	{
		float fScreenHeightReal = DisplayUtils.getScreenHeight(this);
		float fStatusBarHeight = DisplayUtils.getStatusBarHeight(this);
		// Heights are in pixels; the status bar is subtracted first so the screen height is
		// compared with the root layout's height below it.
		float fScreenHeight = fScreenHeightReal - fStatusBarHeight;
		float fNavigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
		float fPeekHeight = bottomSheetBehavior.getPeekHeight();
		float FBPCLTop = rootLayout.getTop();
		float FBPCLBottom = rootLayout.getBottom();
		float fbpclHeight = FBPCLBottom - FBPCLTop;

		Log.e(TAG, "NavigationBar fScreenHeightReal:\t" + fScreenHeightReal);
		Log.e(TAG, "NavigationBar fStatusBarHeight:\t\t" + fStatusBarHeight);
		Log.e(TAG, "NavigationBar fNavigationBarHeight:\t" + fNavigationBarHeight);
		Log.e(TAG, "NavigationBar currentScreenHeight:\t" + fScreenHeight);
		Log.e(TAG, "NavigationBar fPeekHeight:\t\t\t" + fPeekHeight);
		Log.e(TAG, "NavigationBar FBPCL.getTop:\t\t\t" + FBPCLTop);
		Log.e(TAG, "NavigationBar FBPCL.getBottom:\t\t" + FBPCLBottom);
		Log.e(TAG, "NavigationBar fbpclHeight:\t\t\t" + fbpclHeight);

		Log.e(TAG, "NavigationBar mFakeBottomPlayerImageView: " + fakeBottomPlayerImageView.getBottom());

		// Example: screen 2000, status bar 80, navigation bar 120 gives 1920. A root of 1920
		// returns 120; a root of 1800 leaves a gap of 120, equal to the bar, and returns 0; a root
		// of 1850 leaves a gap of 70 and returns 120 - 70 = 50.
		if (RandomUtility.isApproximatelyEqual(fScreenHeight, fbpclHeight))
			return fNavigationBarHeight;

		float fVerifyNavigationBarHeight = fScreenHeight - fbpclHeight;
		Log.e(TAG, "NavigationBar fVerifyNavigationBarHeight: " + fVerifyNavigationBarHeight);

		if (RandomUtility.isApproximatelyEqual(fNavigationBarHeight, fVerifyNavigationBarHeight))
			return 0;

		float verifyNavigationBarHeight = fNavigationBarHeight - fVerifyNavigationBarHeight;
		return verifyNavigationBarHeight;
	}

	private View.OnSystemUiVisibilityChangeListener getSystemUiVisibilityChangeListener()
	{
		return new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				// Skipped while the activity is finishing or before the fragment exists.
				if (!isFinishing() && playerFragment != null)
				{
					float fHeightUsed = DisplayUtils.getUsableHeight(BottomPlayerActivity.this);
					float fNavigationBarHeight;

					// While the navigation bar shows, only its uncovered part is added. When the
					// flag reports it hidden, its full height is added.
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
					{
						fHeightUsed += getNavigationBarHeight();
						Log.e(TAG, "NavigationBar onSystemUiVisibilityChange: visible");
					}
					else
					{
						fNavigationBarHeight = DisplayUtils.getNavigationBarHeight(BottomPlayerActivity.this);
						fHeightUsed += fNavigationBarHeight;
						Log.e(TAG, "NavigationBar onSystemUiVisibilityChange: Overlay invisible");
					}

					playerFragment.initLayout(fHeightUsed);
				}
			}
		};
	}

	private void layoutPlayerFragment(boolean hasFocus)
	{
		Log.e(TAG, "onWindowFocusChanged_layoutPlayerFragment: " + hasFocus);
		// Losing focus detaches the listener, so system UI changes are ignored until focus
		// returns.
		if (!hasFocus)
		{
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
			return;
		}

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(getSystemUiVisibilityChangeListener());
		if (playerFragment == null)
			return;

		float fHeightUsed = DisplayUtils.getUsableHeight(this);
		fHeightUsed += getNavigationBarHeight();
		playerFragment.initLayout(fHeightUsed);
	}

	private void replacePlayerFragment()
	{
		Log.e(TAG, "replacePlayerFragment");

		playerFragment = new PlayerFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.player_frame, playerFragment);
		// commitAllowingStateLoss lets the transaction run even after state has been saved, and
		// the change is lost if the activity is later restored from that state.
		transaction.commitAllowingStateLoss();
	}

	public boolean collapseFullPlayer(boolean force)
	{
		if (playerFragment == null)
		{
			return false;
		}
		else
		{
			// Closing an open full lyric view counts as the whole action unless force is set.
			// Otherwise the sheet collapses if it is expanded or being dragged. The return value
			// is true when anything was collapsed.
			boolean layoutChanged = playerFragment.collapseFullLyric();
			if (layoutChanged && !force)
				return true;

			Log.e(TAG, "collapseFullPlayer: " + this.getSheetState());
			if (this.getSheetState() == BottomSheetBehavior.STATE_EXPANDED ||
					this.getSheetState() == BottomSheetBehavior.STATE_DRAGGING)
			{
				this.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	private void setBottomPlayerVisibility(int visibility)
	{
		getBottomPlayerView().setBottomPlayerVisible(visibility);

		// Showing restores the action-bar peek height and nested scrolling. Hiding sets the peek
		// height to 0 so no collapsed sheet shows. Each setter runs only when its value actually
		// changes.
		if (visibility == View.VISIBLE)
		{
			int currentPeek = bottomSheetBehavior.getPeekHeight();
			if (currentPeek != mPeekHeight)
				bottomSheetBehavior.setPeekHeight(mPeekHeight);
			bottomSheetBehavior.setNestedScrollingEnabled(true);
			if (fakeBottomPlayerImageView.getVisibility() != View.VISIBLE)
				fakeBottomPlayerImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			int currentPeek = bottomSheetBehavior.getPeekHeight();
			if (currentPeek != 0)
				bottomSheetBehavior.setPeekHeight(0);
			bottomSheetBehavior.setNestedScrollingEnabled(false);
			if (fakeBottomPlayerImageView.getVisibility() != View.GONE)
				fakeBottomPlayerImageView.setVisibility(View.GONE);
		}
	}

	public void showBottomPlayer(boolean force)
	{
		if (force)
		{
			Log.e(TAG, "showBottomPlayer VISIBLE boForce");

			// force shows the bar regardless of the playlist, but never while the sheet is
			// expanded, where the sheet callback keeps the bar GONE.
			if (getSheetState() == NestedBottomSheetBehavior.STATE_EXPANDED)
				return;
			setBottomPlayerVisibility(View.VISIBLE);
		}
		else
		{
			// Without force the playlist decides: songs in a held service show the bar, otherwise
			// the full player is force-collapsed and the bar hidden.
			if (hasSongInPlayList(this))
			{
				Log.e(TAG, "showBottomPlayer VISIBLE");

				if (getSheetState() == NestedBottomSheetBehavior.STATE_EXPANDED)
					return;
				setBottomPlayerVisibility(View.VISIBLE);
			}
			else
			{
				Log.e(TAG, "showBottomPlayer GONE");

				collapseFullPlayer(true);
				setBottomPlayerVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Log.e(TAG, "onWindowFocusChanged");

		layoutPlayerFragment(hasFocus);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(TAG, "onResume");

		// super.onResume starts the bind, but the connection callback comes later. So this call
		// uses whatever service state is held now, and onServiceBound updates the bar once
		// connected.
		showBottomPlayer(false);
	}

	/********************************
	 * Song State
	 ***************************************/

	private void clearCurrentSong()
	{
		mCurrentSong = null;
	}

	private final void setCurrentSong(Song song)
	{
		if (song == null)
			return;

		mCurrentSong = song;
	}

	public final Song getCurrentSong()
	{
		return mCurrentSong;
	}

	private BottomPlayerView getBottomPlayerView()
	{
		return bottomPlayerView;
	}

	private void setBottomPlayerView(BottomPlayerView bottomPlayerView)
	{
		this.bottomPlayerView = bottomPlayerView;
	}

	private void setSheetState(int state)
	{
		bottomSheetBehavior.setState(state);
	}

	public int getSheetState()
	{
		// Before initViews creates the behavior, the sheet reports COLLAPSED.
		if (bottomSheetBehavior == null)
			return BottomSheetBehavior.STATE_COLLAPSED;
		return bottomSheetBehavior.getState();
	}

	private View.OnClickListener openFullPlayerListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Log.e(TAG, "mOpenFullPlayerClickListener");
			setSheetState(BottomSheetBehavior.STATE_EXPANDED);
		}
	};

	public View.OnClickListener getOpenFullPlayerListener()
	{
		return openFullPlayerListener;
	}

	public final boolean isBottomPlayerReady()
	{
		return getBottomPlayerView().isBottomVisible();
	}

	/* UI Update */

	@Override
	public void onBufferingUpdate(MyMediaPlayer mp, int percent)
	{
		getBottomPlayerView().setProgress(percent);
	}

	@Override
	public void onStatusChanged(ChromeCast chromeCast, PlayerState state)
	{
		if (chromeCast == null)
			return;

		updatePlayerWithCast(chromeCast);
	}

	public void onServiceConnectedWithChromeCast(MediaPlayerService mediaService)
	{
		Log.e(TAG, "onServiceConnectedOtherWithChromeCast");
		ChromeCast chromeCast = mediaService.getChromeCast();
		if (ChromeCast.isCastAvailable(this) && chromeCast != null)
			updatePlayerWithCast(chromeCast);
	}

	public void onServiceConnectedWithMediaPlayer(MediaPlayerService mediaService)
	{
		Log.e(TAG, "onServiceConnectedOtherWithMediaPlayer");
		MyMediaPlayer mediaPlayer = mediaService.getCurrentMediaPlayer();
		if (mediaPlayer != null)
			updateWithPlayer(mediaPlayer);
	}

	@Override
	public void onSongChanged(MyMediaPlayer mp, Song song)
	{
		if (mp == null)
			return;

		setCurrentSong(song);
		getBottomPlayerView().updateSongInfo(song);

		updateWithPlayer(mp);
	}

	public void updateWithPlayer(MyMediaPlayer mp)
	{
		PlayerState state = mp.getState();
		int duration = 0;
		int position = 0;

		// Duration and position are read only in PAUSED, STARTED or PLAYBACK_COMPLETED; every
		// other state reports 0 for both.
		if (state == PlayerState.PAUSED || state == PlayerState.STARTED || state == PlayerState.PLAYBACK_COMPLETED)
		{
			duration = mp.getDuration();
			position = mp.getCurrentPosition();
		}

		// In END the player is never asked isPlaying, and playing is false.
		boolean isPlaying = (state != PlayerState.END) && mp.isPlaying();

		getBottomPlayerView().updateControlPanel(state, duration, position, isPlaying);

		// Every player update forces the bar visible unless the sheet is expanded.
		showBottomPlayer(true);
	}

	@Override
	public void onSongChanged(ChromeCast chromeCast, Song song)
	{
		if (chromeCast == null)
			return;

		setCurrentSong(song);
		getBottomPlayerView().updateSongInfo(song);

		updatePlayerWithCast(chromeCast);
	}

	@Override
	public void onProgressChanged(MyMediaPlayer mp, int position)
	{

	}

	@Override
	public void onStateChanged(MyMediaPlayer mp, PlayerState playState)
	{
		if (mp == null)
			return;

		updateWithPlayer(mp);
	}

	@Override
	public void onLoadingChanged(RepeatMode mode, boolean loading)
	{

	}

	@Override
	public void onConnectionChanged(RepeatMode mode, boolean loading)
	{
		Log.e(TAG, "Bottom Player onPlayModeChanged");
	}

	@Override
	public void onPlaylistChanged(MyMediaPlayer mp, ArrayList<Song> playlist, int index)
	{
		if (mp == null)
			return;

		// index must be a valid position in playlist, or get throws.
		Song song = playlist.get(index);
		setCurrentSong(song);
		getBottomPlayerView().updateSongInfo(song);

		updateWithPlayer(mp);
	}

	@Override
	public void onSessionEnded()
	{
	}

	@Override
	public void onPlaylistUpdated(ChromeCast chromeCast, ArrayList<Song> playlist, int index)
	{
		if (chromeCast == null)
			return;

		// Same precondition as the local playlist case: index must lie within playlist.
		Song song = playlist.get(index);
		setCurrentSong(song);
		getBottomPlayerView().updateSongInfo(song);

		updatePlayerWithCast(chromeCast);
	}

	@Override
	public void onVolumeChanged(ChromeCast chromeCast, int progress)
	{
		// Volume progress goes into the same bar progress setter that buffering percent uses.
		getBottomPlayerView().setProgress(progress);
	}

	private void updatePlayerWithCast(ChromeCast chromeCast)
	{
		// Cast updates are ignored until a current song is known. Stream duration and position are
		// long milliseconds narrowed to int.
		if (getCurrentSong() == null)
			return;

		PlayerState state = chromeCast.getPlayerState();
		int duration = (int) chromeCast.getRemoteMediaClient().getStreamDuration();
		int position = (int) chromeCast.getRemoteMediaClient().getApproximateStreamPosition();
		boolean isPlaying = chromeCast.getRemoteMediaClient().isPlaying();

		getBottomPlayerView().updateControlPanel(state, duration, position, isPlaying);

		showBottomPlayer(true);
	}

	@Override
	public void onStyleChanged(StyleInfo currentStyle, ArrayList<BandInfo> currentEQValues)
	{
	}

}

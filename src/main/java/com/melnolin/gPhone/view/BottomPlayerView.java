/*
 * Drives the mini player bar at the bottom of a BottomPlayerActivity: the constructor finds its
 * views, sizes them and wires click handlers, and the owner then pushes state in. setMediaService
 * must be called before prev, next and play do anything, because the click handler ignores taps
 * while no service is set. updateControlPanel maps a PlayerState onto the progress bar and
 * buttons, and updateSongInfo fills title, artist and cover. Button taps share ActionGate's
 * one-second debounce with the other gated actions.
 */
package com.melnolin.gPhone.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.ImageUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.BottomPlayerActivity;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.PlayerState;

import java.io.File;

/**
 * General Bottom Player View Object
 * */
public class BottomPlayerView {
	private static final String TAG = BottomPlayerView.class.getSimpleName();

	private MediaPlayerService playerService = null;
	private Activity activity = null;

	//Bottom Player
	private RelativeLayout bottomLayout = null;

	//Progress Bar
	private ProgressBar progressBar = null;

	//Layout
	private LinearLayout contentLayout = null;
	private RelativeLayout rootLayout = null;
	private LinearLayout infoLayout = null;

	//Info
	private RadiusImageView coverImage = null;
	private TextView artistText = null;
	private TextView titleText = null;

	//Control
	private LinearLayout controlLayout = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;
	private ImageButton playButton = null;
	private ProgressBar loadingBar = null;

	/**
	 * Views are looked up on the parent activity, so its content view must already be set and hold
	 * every id used here; a missing layout or button gives null, and the setup calls below then
	 * throw a NullPointerException.
	 */
	public BottomPlayerView(BottomPlayerActivity parant, View.OnClickListener openFullListener){
		Log.e(TAG, "BottomPlayerView()");
		this.activity = (Activity)parant;
		this.bottomLayout = (RelativeLayout)parant.findViewById(R.id.bottomLayout);
		this.progressBar = (ProgressBar)parant.findViewById(R.id.progressBar);

		this.contentLayout = (LinearLayout)parant.findViewById(R.id.bottomContextLayout);
		this.rootLayout = (RelativeLayout)parant.findViewById(R.id.bottomRlayout);
		this.infoLayout = (LinearLayout)parant.findViewById(R.id.infoLayout);
		this.coverImage = (RadiusImageView)parant.findViewById(R.id.coverImage);
		this.artistText = (TextView)parant.findViewById(R.id.artistText);
		this.titleText = (TextView)parant.findViewById(R.id.titleText);
		this.controlLayout = (LinearLayout)parant.findViewById(R.id.controlLayout);
		this.loadingBar = (ProgressBar)parant.findViewById(R.id.loadingBar);
		this.prevButton = (ImageButton)parant.findViewById(R.id.prevButton);
		this.nextButton = (ImageButton)parant.findViewById(R.id.nextButton);
		this.playButton = (ImageButton)parant.findViewById(R.id.playButton);

		rootLayout.setBackgroundColor(Color.TRANSPARENT);

		//Set Event
		setOpenFullPlayerClickListener(openFullListener);
		prevButton.setOnClickListener(controlClickListener);
		nextButton.setOnClickListener(controlClickListener);
		playButton.setOnClickListener(controlClickListener);

		int playerButtonColor	= parant.getResources().getColor(R.color.PlayerButton);
		prevButton.setBackgroundColor(playerButtonColor);
		nextButton.setBackgroundColor(playerButtonColor);
		playButton.setBackgroundColor(playerButtonColor);

		// 52 dp converted to pixels gives the play button and the loading spinner the same square,
		// so either can stand in for the other while preparing.
		int controlSize = ImageUtility.dpToPx(52, activity.getResources());
		loadingBar.setLayoutParams(new RelativeLayout.LayoutParams(controlSize, controlSize));
		playButton.setLayoutParams(new RelativeLayout.LayoutParams(controlSize, controlSize));

		//4.cover size
		Resources res = activity.getResources();
		int defCols = res.getInteger(R.integer.columnInGrid);
		double backgroundAlpha = 0.05;
		double borderRate = 0.33;
		RelativeLayout.LayoutParams layParams;

		// Only the margin of these column metrics is used; the cover size itself comes from the
		// dimension resource.
		layout.LayoutMetrics metrics = layout.ColumnLayoutHelper.calculate(activity, defCols, backgroundAlpha, borderRate);
		int coverSize = (int)res.getDimension(R.dimen.img_column_size_medium);
		layParams = new RelativeLayout.LayoutParams(coverSize, coverSize);  //RadiusImageView 是用 ＬayoutParams， 所以通通改這樣
		int marginSize =  (int)metrics.margin;
		// Margin on left, top and bottom; the right margin stays 0.
		layParams.setMargins(marginSize, marginSize, 0, marginSize);
		layParams.addRule(RelativeLayout.CENTER_VERTICAL);

		coverImage.setLayoutParams(layParams);
	}

	////////////////////////////////////////////////////////////////
	// Update UI components
	//
	/**
	 * Set EventListener
	 * */
	private View.OnClickListener controlClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            // A tap does nothing when it falls inside ActionGate's one-second window, when no
            // service is set or when no song is loaded; the song is read first so the analytics
            // event can be tagged with it.
            if (ActionGate.isRapidClick()) {
				return ;
			}
			if (getMediaService() == null) {
				return ;
			}
			Song nSong = getMediaService().getCurrentSong();
			if (nSong == null) {
				return ;
			}
			
			switch (v.getId()) {
			case R.id.prevButton:
				AnalyticsTracker.sendEvent(activity, TrackEvents.player, TrackEvents.previousTrack, TrackEvents.forPodcastChannel(nSong), TrackEvents.miniPlayer, TrackEvents.forSongItem(nSong));
				// When playPrevious returns false the service gets forceCircular(false); the next
				// button passes true in the same case.
				if (getMediaService().playPrevious() == false) {
					getMediaService().forceCircular(false);
				}
				break;
			case R.id.nextButton:
				AnalyticsTracker.sendEvent(activity, TrackEvents.player, TrackEvents.nextTrack, TrackEvents.forPodcastChannel(nSong), TrackEvents.miniPlayer, TrackEvents.forSongItem(nSong));
				if (getMediaService().playNext() == false) {
					getMediaService().forceCircular(true);
				}
				break;
			case R.id.playButton:
				// The return value of togglePlayPause picks the event: true logs play, false logs
				// pause.
				if (getMediaService().togglePlayPause()) {
					AnalyticsTracker.sendEvent(activity, TrackEvents.player, TrackEvents.play, TrackEvents.forPodcastChannel(nSong), TrackEvents.miniPlayer, TrackEvents.forSongItem(nSong));
				}else{
					AnalyticsTracker.sendEvent(activity, TrackEvents.player, TrackEvents.pause, TrackEvents.forPodcastChannel(nSong), TrackEvents.miniPlayer, TrackEvents.forSongItem(nSong));
				}
				break;
			}
			
		}
	};

	/**
	 * Update control buttons for the preparing state
	 * */
	private void updatePrepareButtons(boolean hasFocus, boolean isPreparing) {

		String TAG = BottomPlayerView.TAG;

		// Not preparing: spinner hidden, prev and next enabled with normal icons, play button
		// shown with the play icon, switched to the pause icon when hasFocus is true.
		if (isPreparing == false) {
			Log.e(TAG, "setPrepareMediaPlayButtonStatus not prepare" );
			loadingBar.setVisibility(View.GONE);
			prevButton.setEnabled(true);
			prevButton.setImageResource(R.drawable.ic_playctrl_last_s_normal);
			playButton.setVisibility(View.VISIBLE);
			playButton.setImageResource(R.drawable.ic_playctrl_play_s_normal);
			if (hasFocus) {
				playButton.setImageResource(R.drawable.ic_playctrl_pause_s_normal);
			}
			nextButton.setEnabled(true);
			nextButton.setImageResource(R.drawable.ic_playctrl_next_s_normal);
		}

		// Preparing: the spinner takes the play button's place and prev and next are disabled.
		if (isPreparing == true) {
			Log.e(TAG, "setPrepareMediaPlayButtonStatus prepare" );
			loadingBar.setVisibility(View.VISIBLE);
			prevButton.setEnabled(false);
			prevButton.setImageResource(R.drawable.ic_playctrl_last_s_disabled);
			playButton.setVisibility(View.GONE);
			nextButton.setEnabled(false);
			nextButton.setImageResource(R.drawable.ic_playctrl_next_s_disabled);
		}

		//6.show prev/next buttons
		prevButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		// Runs after both branches, so during station play the previous button stays disabled even
		// when not preparing; next is left as set above.
		if (MediaPlayerService.isStationPlay()) {
			prevButton.setEnabled(false);
			prevButton.setImageResource(R.drawable.ic_playctrl_last_s_disabled);
		}
	}

	private void setOpenFullPlayerClickListener(View.OnClickListener listener){
		this.bottomLayout.setOnClickListener(listener);
		this.rootLayout.setOnClickListener(listener);
	}

	/////////////////////////////////////////////////////////////////////
	// Public Method
	//
	/**
	 * Set Bottom Player Controller
	 * */
	public void setControlsEnabled(boolean newState) {
		// A disabled bar does not fire its click listener, so this also stops opening the full
		// player. A later updateControlPanel re-enables prev and next through
		// updatePrepareButtons.
		this.bottomLayout.setEnabled(newState);
		this.rootLayout.setEnabled(newState);
		this.controlLayout.setEnabled(newState);
		this.prevButton.setEnabled(newState);
		this.nextButton.setEnabled(newState);
		this.playButton.setEnabled(newState);
	}

	/**
	 * Set Bottom Layout Display
	 * */
	public void setBottomPlayerVisible(int setVisable) {
		Log.e(TAG, "setBottomPlayerVisable");
		// Takes a View visibility constant and returns early when it is unchanged; alpha is reset
		// to 1 only on becoming visible, undoing any earlier setBottomAlpha fade.
		if (getBottomVisibility() == setVisable) {
			return;
		}

		bottomLayout.setVisibility(setVisable);
		if (getBottomVisibility() == View.VISIBLE) {
			bottomLayout.setAlpha(1f);
		}
	}

	/**
	 * Set MediaPlayerService Class Object(Bottom_Player_Base)
	 * */
	public void setMediaService(MediaPlayerService service) {
		// Null is accepted and makes the control buttons ignore taps until a service is set again.
		this.playerService = service;
		if (service != null) {
			Log.e(TAG, "setMediaService OK" );
		}else{
			Log.e(TAG, "setMediaService null" );
		}
	}

	public void updateControlPanel(PlayerState playerState, int duration, int position, boolean hasFocus){
	        // The bar is disabled so it only shows progress and takes no input; playerState must
	        // be non-null since the next line calls toString on it.
	        progressBar.setEnabled(false);
			Log.e(TAG, "updateControlPanel mp.getState(): " + playerState.toString());
			Log.e(TAG, "updateControlPanel MediaPlayerService.getCategory(): " + MediaPlayerService.getPlaybackSourceType().toString());
		
			// Playing, paused or completed show the real position, e.g. duration 180000 and
			// position 45000 fill a quarter of the bar; IDLE shows an empty bar with max 0; any
			// other state hides the bar while keeping its space and shows the preparing controls.
			if (playerState == PlayerState.PAUSED
					|| playerState == PlayerState.STARTED
					|| playerState == PlayerState.PLAYBACK_COMPLETED) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(duration);
				progressBar.setProgress(position);
				updatePrepareButtons(hasFocus, false);
			} else if (playerState == PlayerState.IDLE) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(0);
				progressBar.setProgress(0);
				updatePrepareButtons(hasFocus, false);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				updatePrepareButtons(hasFocus, true);
			}
		
		controlLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Update Bottom Swipe Panel Song Info
	 * */
	public void updateSongInfo(Song song){
		// A null song leaves the previously shown info in place.
		if (song == null) {
			return;
		}

		titleText.setText(song.getTitle());
		titleText.setSelected(true);
		artistText.setText(song.getArtist());
		artistText.setSelected(true);
		// Any exception from the lookup or the image load is logged; title and artist are already
		// set and the cover keeps whatever it showed before.
		try {
			// A local song record wins: its cover file is loaded when a path is set, else the
			// default image is used; only with no local record is the song's remote cover URL
			// loaded.
			LocalSong lsong = MelnolinContentManager.getLocalSong(activity.getContentResolver(), song.getSongId());
			if(lsong != null){
				if (!TextUtils.isEmpty(lsong.getCoverPath())) {
					Log.e(TAG, "updateSongInfo localSong:" + lsong.getCoverPath());
					File coverFile = new File(lsong.getCoverPath());
					ImageUtility.loadFile(activity, coverFile,
							coverImage, R.drawable.default_manager_img_cover_disabled, R.drawable.default_manager_img_cover_disabled);
				}else{
					coverImage.setImageResource(R.drawable.default_manager_img_cover_disabled);
				}
			}else{
				ImageUtility.loadUrlCentered(activity, song.getCoverUrl(),
						coverImage, R.drawable.default_manager_img_cover_disabled, R.drawable.default_manager_img_cover_disabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "updateSongInfo get photo fail");
		}
	}

	/**
	 * Get Current Bottom Visibile
	 * */
	public int getBottomVisibility() {
		return (bottomLayout.getVisibility());
	}

	public final boolean isBottomVisible(){
		// The null check has to come first, since getBottomVisibility dereferences bottomLayout
		// without one.
		return bottomLayout != null && getBottomVisibility() == View.VISIBLE;
	}

	/**
	 * Set Bottom Layout Alpha Setting
	 * */
	public void setBottomAlpha(float alpha) {
		this.bottomLayout.setAlpha(alpha);
	}

	/**
	 * Update the song progress
	 * */
	public void setProgress(int position) {
		// Sets only the position; ProgressBar clamps it to the max set in updateControlPanel, so
		// after IDLE, with max 0, the bar stays empty.
		this.progressBar.setProgress(position);
	}


	///////Private Method ///
	private MediaPlayerService getMediaService() {
		return playerService;
	}

}

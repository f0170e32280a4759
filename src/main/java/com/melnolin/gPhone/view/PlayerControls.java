/*
 * Binds the player control bar's views from an already inflated root and sizes them from the
 * screen width. The constructor looks up every view first and only then calls initLayout, which
 * reads those fields and the stored context. After that, setPlayButtonStatus switches the
 * transport buttons between a preparing state and a ready state, and station mode from
 * MediaPlayerService overrides the play button last. setFavoriteState swaps the favorite icon, and
 * setOnClickListener sends clicks from nine buttons to one shared listener.
 */
package com.melnolin.gPhone.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.service.MediaPlayerService;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class PlayerControls {
	
	public RelativeLayout rootLayout = null;
	public ImageButton settingsButton = null;
	public ImageButton menuButton = null;
	public RelativeLayout centerLayout = null;
	public LinearLayout titleLayout = null;
	public ImageButton favoriteButton = null;
	
	/**
	 * Hidden while a track is preparing, when loadingProgress takes its place; its icon also shows
	 * whether playback is running.
	 */
	public ImageButton pauseButton = null;
	
	public ImageButton playButton = null;
	public ImageButton nextButton = null;
	public ImageButton repeatButton = null;
	public ImageButton shuffleButton = null;
	
	/**
	 * Shown only while preparing. It gets the same size and centering as the pause button so the
	 * two can be swapped.
	 */
	public ProgressBar loadingProgress = null;
	public RelativeLayout bottomLayout = null;
	public LinearLayout songInfoLayout = null;
	
	public DiscreteSeekBar seekBar = null;
	public TextView timeText = null;
	public RelativeLayout volumeLayout = null;
	public ImageButton playlistButton = null;
	public ImageView albumArt = null;
	
	/**
	 * Kept for initLayout's screen measurements and for resolving drawables in setFavoriteState.
	 */
	private Context context = null;
	
	/**
	 * Every id must be present in root's hierarchy, because initLayout dereferences these fields
	 * right after the lookups.
	 */
	public PlayerControls(View root, Context context) {
		this.context = context;
		rootLayout = (RelativeLayout) root.findViewById(R.id.mLyricPlayerRelativeLayout);
		settingsButton = (ImageButton) root.findViewById(R.id.mLyricPlayerOpenImageButton);
		menuButton = (ImageButton) root.findViewById(R.id.mLyricPlayerCloseImageButton);
		centerLayout = (RelativeLayout) root.findViewById(R.id.mLyricPlayerContentRelativeLayout);
		titleLayout = (LinearLayout) root.findViewById(R.id.mLyricPlayerControlBarLinearLayout);
		favoriteButton = (ImageButton) root.findViewById(R.id.mLyricPlayerDownloadImageButton);
		
		playButton = (ImageButton) root.findViewById(R.id.mLyricPlayerPreviousImageButton);
		pauseButton = (ImageButton) root.findViewById(R.id.mLyricPlayerPlayPauseImageButton);
		nextButton = (ImageButton) root.findViewById(R.id.mLyricPlayerNextImageButton);
		
		repeatButton = (ImageButton) root.findViewById(R.id.mLyricPlayerAddSongToPlayListImageButton);
		shuffleButton = (ImageButton) root.findViewById(R.id.mLyricPlayerTextSizeBarImageButton);
		
		loadingProgress = (ProgressBar) root.findViewById(R.id.mLyricPlayerPlayPausePreparingProgressBar);
		bottomLayout = (RelativeLayout) root.findViewById(R.id.mLyricPlayerTextSizeRelativeLayout);
		songInfoLayout = (LinearLayout) root.findViewById(R.id.mLyricPlayerTextSizeBarLinearLayout);
		
		seekBar = (DiscreteSeekBar) root.findViewById(R.id.mLyricPlayerDynamicLyricDiscreteSeekBar);
		timeText = (TextView) root.findViewById(R.id.mLyricPlayerBigWordSizeTextView);
		volumeLayout = (RelativeLayout) root.findViewById(R.id.mLyricPlayerTextSizeBarPressedRelativeLayout);
		playlistButton = (ImageButton) root.findViewById(R.id.mLyricPlayerTextSizeBarPressedImageButton);
		albumArt = (ImageView) root.findViewById(R.id.mLyricPlayerRightEdgeImageView);
        initLayout();
	}

    /**
     * Tag for the Log.e calls in setPlayButtonStatus.
     */
    private final static String logTag = "b";

    /**
     * Sizes come from the screen width alone: a parent item is one eighth of it and a center
     * control one fourteenth. For a 1080 px wide screen this gives parentItemSize 135,
     * playerButtonWidth 154, albumArtButtonWidth 82, centerWidth 1080 - 154 - 82 = 844 and
     * centerItemSize 77.
     */
    private void initLayout() {
        DisplayUtils.getIntegerPercent(context.getResources(),R.integer.player_controls_height_percent);
        float screenWidth = DisplayUtils.getScreenWidth(context);
        int parentItemSize = (int) (screenWidth/8);
        float parentItemSizeF = parentItemSize;
        int playerButtonWidth = (int) (parentItemSizeF*162/142);
        int albumArtButtonWidth = (int) (parentItemSizeF*87/142);
        // Because the center width is found by subtraction, the menu button, center area and album
        // art add up to the full screen width even after the other two widths were truncated.
        int centerWidth = (int) (screenWidth - playerButtonWidth - albumArtButtonWidth);
        int centerItemSize = (int) (screenWidth/14);
        RelativeLayout.LayoutParams settingsButtonParams = createParams(
                parentItemSize,
                parentItemSize
        );
        settingsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        settingsButtonParams.setMargins(0,0,(int) DisplayUtils.dpToPx(context,5),0);
        settingsButton.setLayoutParams(settingsButtonParams);
        RelativeLayout.LayoutParams menuButtonParams = createParams(
                playerButtonWidth,
                parentItemSize
        );
        menuButton.setLayoutParams(menuButtonParams);
        RelativeLayout.LayoutParams centerLayoutParams = createParams(
                centerWidth,
                parentItemSize
        );
        // Places the center area directly to the right of the menu button, and the album art is
        // later placed right of the center, giving the order menu, center, album art. RIGHT_OF
        // only works when these views are siblings in one RelativeLayout.
        centerLayoutParams.addRule(RelativeLayout.RIGHT_OF,menuButton.getId());
        centerLayout.setLayoutParams(centerLayoutParams);
        RelativeLayout.LayoutParams playButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
        // Play, pause, spinner, next, favorite, repeat, shuffle and playlist all get the same
        // centerItemSize square, centered in their own parent.
        playButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton.setLayoutParams(playButtonParams);

        RelativeLayout.LayoutParams pauseButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
        pauseButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pauseButton.setLayoutParams(pauseButtonParams);

        RelativeLayout.LayoutParams loadingProgressParams = createParams(
                centerItemSize,
                centerItemSize
        );
        loadingProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingProgress.setLayoutParams(loadingProgressParams);

        RelativeLayout.LayoutParams nextButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
        nextButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        nextButton.setLayoutParams(nextButtonParams);

        RelativeLayout.LayoutParams favoriteButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
        favoriteButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        favoriteButton.setLayoutParams(favoriteButtonParams);

        RelativeLayout.LayoutParams repeatButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
        repeatButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        repeatButton.setLayoutParams(repeatButtonParams);

        RelativeLayout.LayoutParams shuffleButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
        shuffleButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shuffleButton.setLayoutParams(shuffleButtonParams);

        RelativeLayout.LayoutParams albumArtParams = createParams(
                albumArtButtonWidth,
                parentItemSize
        );
        albumArtParams.addRule(RelativeLayout.RIGHT_OF,centerLayout.getId());
        albumArt.setLayoutParams(albumArtParams);

        // The bottom row splits the center width five to one with integer division. For
        // centerWidth 844, song info gets 703 and volume gets 140, so one pixel can be left over.
        RelativeLayout.LayoutParams songInfoLayoutParams = createParams(
                centerWidth*5/6,
                parentItemSize
        );
        songInfoLayout.setLayoutParams(songInfoLayoutParams);

        RelativeLayout.LayoutParams volumeLayoutParams = createParams(
                centerWidth/6,
                parentItemSize
        );
        volumeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        volumeLayout.setLayoutParams(volumeLayoutParams);

        RelativeLayout.LayoutParams playlistButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
        playlistButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playlistButton.setLayoutParams(playlistButtonParams);
    }

    /**
     * Returns a new instance on each call, so rules added for one view never reach another.
     */
    private RelativeLayout.LayoutParams createParams(int width,int height) {
        return new RelativeLayout.LayoutParams(
                width,
                height
        );
    }

    /**
     * isPreparing picks the state, and isPlaying is only checked when not preparing. The ready
     * branch re-enables every control and resets its normal icon, so a call after a preparing call
     * fully restores the bar.
     */
    public void setPlayButtonStatus(boolean isPlaying, boolean isPreparing) {
        if (!isPreparing) {
            Log.e(logTag,"setPlayButtonStatus not prepare");
            loadingProgress.setVisibility(View.GONE);
            playButton.setEnabled(true);
            playButton.setImageResource(R.drawable.btn_player_play);
            pauseButton.setVisibility(View.VISIBLE);
            // Resetting to the plain pause icon before the isPlaying check keeps the playing icon
            // from staying on after playback stops.
            pauseButton.setImageResource(R.drawable.btn_player_pause);
            if(isPlaying) {
                pauseButton.setImageResource(R.drawable.btn_player_pause_playing);
            }
            nextButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.btn_player_next);
        } else {
            Log.e(logTag,"setPlayButtonStatus prepare");
            loadingProgress.setVisibility(View.VISIBLE);
            playButton.setEnabled(false);
            playButton.setImageResource(R.drawable.btn_player_play_disabled);
            // GONE rather than INVISIBLE, so the pause button gives up its slot to the spinner.
            pauseButton.setVisibility(View.GONE);
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.btn_player_next_disabled);
        }
        // Checked after both branches, so station mode disables the play button even in the ready
        // state and overrides the enable set above.
        if (MediaPlayerService.isStationMode()) {
            playButton.setEnabled(false);
            playButton.setImageResource(R.drawable.btn_player_play_disabled);
        }
    }

    /**
     * Resolves the on or off drawable through the stored context on each call.
     */
    public void setFavoriteState(boolean isFavorite) {
        if (isFavorite){
            favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_player_favorite_on));
        } else {
            favoriteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_player_favorite_off));
        }
    }

    /**
     * All nine buttons share this listener, so it must tell them apart by the clicked view, for
     * example by its id. Album art, the seek bar and the layouts get no listener. Calling this
     * again replaces the earlier listener on each button.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        settingsButton.setOnClickListener(clickListener);
        menuButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        pauseButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        repeatButton.setOnClickListener(clickListener);
        shuffleButton.setOnClickListener(clickListener);
        playlistButton.setOnClickListener(clickListener);
    }
}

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

import com.tordenia.utility.DisplayUtils;
import com.melnolin.service.MediaPlayerService;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Holds the player bar's views and sizes them once, from the screen width, at construction.
 * Nothing here recomputes the sizes if the width changes.
 */
public final class PlayerControls {
	
	public RelativeLayout rootLayout = null;
	public ImageButton settingsButton = null;
	public ImageButton menuButton = null;
	public RelativeLayout centerLayout = null;
	public LinearLayout titleLayout = null;
	public ImageButton favoriteButton = null;
	
	public ImageButton pauseButton = null;
	
	public ImageButton playButton = null;
	public ImageButton nextButton = null;
	public ImageButton repeatButton = null;
	public ImageButton shuffleButton = null;
	
	public ProgressBar loadingProgress = null;
	public RelativeLayout bottomLayout = null;
	public LinearLayout songInfoLayout = null;
	
	public DiscreteSeekBar seekBar = null;
	public TextView timeText = null;
	public RelativeLayout volumeLayout = null;
	public ImageButton playlistButton = null;
	public ImageView albumArt = null;
	
	private Context context = null;
	
	/**
	 * Every id must resolve in root, since initLayout and the setters use each view without null
	 * checks.
	 */
	public PlayerControls(View root, Context context) {
		this.context = context;
		rootLayout = (RelativeLayout) root.findViewById(2131362624);
		settingsButton = (ImageButton) root.findViewById(2131362620);
		menuButton = (ImageButton) root.findViewById(2131362614);
		centerLayout = (RelativeLayout) root.findViewById(2131362615);
		titleLayout = (LinearLayout) root.findViewById(2131362616);
		favoriteButton = (ImageButton) root.findViewById(2131362617);
		
		playButton = (ImageButton) root.findViewById(2131362623);
		pauseButton = (ImageButton) root.findViewById(2131362621);
		nextButton = (ImageButton) root.findViewById(2131362619);
		
		repeatButton = (ImageButton) root.findViewById(2131362612);
		shuffleButton = (ImageButton) root.findViewById(2131362626);
		
		loadingProgress = (ProgressBar) root.findViewById(2131362622);
		bottomLayout = (RelativeLayout) root.findViewById(2131362630);
		songInfoLayout = (LinearLayout) root.findViewById(2131362627);
		
		seekBar = (DiscreteSeekBar) root.findViewById(2131362618);
		timeText = (TextView) root.findViewById(2131362613);
		volumeLayout = (RelativeLayout) root.findViewById(2131362629);
		playlistButton = (ImageButton) root.findViewById(2131362628);
		albumArt = (ImageView) root.findViewById(2131362625);
        initLayout();
	}

    private final static String logTag = "b";

    private void initLayout() {
        DisplayUtils.getIntegerPercent(context.getResources(),2131427411);
        float screenWidth = DisplayUtils.getScreenWidth(context);
        // Worked for a 1080px wide screen: parentItemSize 135, playerButtonWidth 154,
        // albumArtButtonWidth 82, centerWidth 844, centerItemSize 77. Menu, center and album art
        // widths add up to the full width.
        int parentItemSize = (int) (screenWidth/8);
        float parentItemSizeF = parentItemSize;
        int playerButtonWidth = (int) (parentItemSizeF*162/142);
        int albumArtButtonWidth = (int) (parentItemSizeF*87/142);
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
        // The RIGHT_OF rules chain menu, center and album art across the row. These rules only
        // work between siblings of the same RelativeLayout.
        centerLayoutParams.addRule(RelativeLayout.RIGHT_OF,menuButton.getId());
        centerLayout.setLayoutParams(centerLayoutParams);
        RelativeLayout.LayoutParams playButtonParams = createParams(
                centerItemSize,
                centerItemSize
        );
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

        // Integer division: 844 splits into 703 and 140, one pixel short of centerWidth.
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

    private RelativeLayout.LayoutParams createParams(int width,int height) {
        return new RelativeLayout.LayoutParams(
                width,
                height
        );
    }

    /**
     * Both branches set every affected view, so the result never depends on the previous state.
     */
    public void setPlayButtonStatus(boolean isPlaying, boolean isPreparing) {
        if (!isPreparing) {
            Log.e(logTag,"setPlayButtonStatus not prepare");
            loadingProgress.setVisibility(View.GONE);
            playButton.setEnabled(true);
            playButton.setImageResource(2131231526);
            pauseButton.setVisibility(View.VISIBLE);
            // The paused icon is set first and replaced only while playing.
            pauseButton.setImageResource(2131231522);
            if(isPlaying) {
                pauseButton.setImageResource(2131231519);
            }
            nextButton.setEnabled(true);
            nextButton.setImageResource(2131231516);
        } else {
            Log.e(logTag,"setPlayButtonStatus prepare");
            loadingProgress.setVisibility(View.VISIBLE);
            playButton.setEnabled(false);
            playButton.setImageResource(2131231523);
            pauseButton.setVisibility(View.GONE);
            nextButton.setEnabled(false);
            nextButton.setImageResource(2131231513);
        }
        // Checked last, so station mode overrides the play button in both branches.
        if (MediaPlayerService.isStationMode()) {
            playButton.setEnabled(false);
            playButton.setImageResource(2131231523);
        }
    }

    public void setFavoriteState(boolean isFavorite) {
        if (isFavorite){
            favoriteButton.setImageDrawable(context.getResources().getDrawable(2131230893));
        } else {
            favoriteButton.setImageDrawable(context.getResources().getDrawable(2131231511));
        }
    }

    /**
     * One listener serves all these buttons, so it must tell them apart by view. albumArt, seekBar
     * and the layouts get no listener here.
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

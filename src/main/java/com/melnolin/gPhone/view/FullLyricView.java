/*
 * Drives a full-screen lyric screen inside an already-inflated layout: the constructor looks up
 * the bars, cover, scroll view and lyric container, sizes them from the screen height, and wires a
 * seek bar that sets and saves the lyric text size. updateLyric empties the shared
 * time-key-to-TextView map and, through LyricUtility, fills the container with either timed lines
 * (which fill that map) or static lines. highlightLyric then uses the map to recolor the line for
 * a playback time and scroll it toward the middle, unless the user touched the lyrics within the
 * last two seconds. Tapping a timed line converts its tag to milliseconds and seeks the media
 * player service, which does nothing until setMediaPlayerService has been called. The player
 * control panel slides sideways with property animators and trades places with a loading
 * animation.
 */
package com.melnolin.gPhone.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.utility.LyricUtility;
import com.melnolin.model.Song;
import com.melnolin.service.MediaPlayerService;

import java.util.ArrayList;
import java.util.HashMap;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

// 显示全屏歌词的View
public class FullLyricView {
    public static final String logTag = "FullLyricView";
    private Context mContext = null;

    /**
     * Created with no arguments, so it posts to the looper of the thread that builds this object;
     * scrollResetTask is scheduled here after a touch ends.
     */
    private Handler handler = new Handler();				// Resets the touch state after the user stops touching

    /**
     * Stays null until setMediaPlayerService is called; while null, tapping a lyric line does not
     * seek.
     */
    private MediaPlayerService mediaPlayerService = null;

    // Views
    public RelativeLayout topBar = null;					// Top bar
    public Button backButton = null;                        // Back button
    public TextView titleText = null;                        // Title
    public TextView subtitleText = null;              // Subtitle
    public RelativeLayout coverContainer = null;
    public RadiusImageView coverImage = null;						// Cover image
    public Button actionButton = null;
    public RelativeLayout bottomBar = null; 			// 歌词控制面板
    public NestedScrollView lyricScrollView = null;			// Scroll view for the lyrics
    public LinearLayout lyricContainer = null;					// Layout for the lyrics

    // Attributes
    private int textSize = 17;	 // Lyric text size
    /**
     * An empty string means no lyric is shown, and trackLyricView then reports the "none" event;
     * updateLyric and clearLyricLayout keep it in step with the displayed content.
     */
    private String currentId = "";						// ID of song that is currently playing

    /**
     * Keys are the time strings produced by LyricUtility.parseLyric, and one key may map to
     * several TextViews. It is emptied at the start of every updateLyric and is only refilled on
     * the timed path, so after a static or missing lyric, highlightLyric returns at once.
     */
    private HashMap<String, ArrayList<TextView>> lyricLines = new HashMap<>(); 		// Map of lyric lines
    /**
     * The key whose views were colored last; on the next highlight they are recolored before the
     * new line is colored.
     */
    private String highlightedKey = null;									// Current highlighted line

    // Controls
    private boolean isTouching = false;								// True when the ui is being touched
    private PlayerControls controlPanel = null;

    /**
     * The given view must contain every id looked up below. The stored text size is read first, so
     * the seek bar's starting position and the final applyTextSize call both use it.
     */
    public FullLyricView(Context context, View view) {
        mContext = context;

        textSize = LyricUtility.getDynamicLyricTextSize(context);

        // Get views
        backButton = (Button) view.findViewById(R.id.mFullLyricCloseButton);
        topBar = (RelativeLayout) view.findViewById(R.id.mFullLyricTitleRelativeLayout);
        titleText = (TextView) view.findViewById(R.id.mFullLyricTitleTextView);
        subtitleText = (TextView) view.findViewById(R.id.mFullLyricSingerTextView);
        actionButton = (Button) view.findViewById(R.id.mFullLyricMoreButton);
        bottomBar = (RelativeLayout) view.findViewById(R.id.mFullLyricViewRelativeLayout);

        // 计算底部控制器的尺寸
        float screenHeight = DisplayUtils.getUsableHeight(mContext);
        float navigationBarHeight = DisplayUtils.getNavigationBarHeight(context);
        // The bottom bar is as tall as the usable height plus the navigation bar, with bottom
        // padding equal to the navigation bar. For example, 1920 px usable plus 126 px gives a
        // 2046 px bar whose content stops 126 px above its bottom.
        CoordinatorLayout.LayoutParams paramss = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight+navigationBarHeight));

        bottomBar.setLayoutParams(paramss);
        bottomBar.setPadding(0,0,0,(int) navigationBarHeight);

        // Selection is what lets a TextView set to marquee ellipsizing scroll its text.
        titleText.setSelected(true);
        subtitleText.setSelected(true);

        // 封面
        coverContainer = (RelativeLayout) view.findViewById(R.id.mFullLyricAlbumViewRelativeLayout);

        coverImage = new RadiusImageView(mContext);

        // 计算封面尺寸
        int coverSize = ImageUtility.dpToPx(40.0F, mContext.getResources());
        // The cover's container is centered vertically and sits to the right of the back button.
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        containerLayoutParams.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        coverContainer.setLayoutParams(containerLayoutParams);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(coverSize, coverSize);
        coverImage.setImageResource(R.drawable.placeholder_avatar);
        coverImage.setLayoutParams(params2);
        // The corner radius is a sixth of the 40 dp cover size; at a density of 3 that is 120 px
        // with 20 px corners.
        coverImage.setRadius(coverSize/6, coverSize/6);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.placeholder_cover_square);
        coverContainer.addView(coverImage);

        //添加一个空的点击监听事件用来拦截点击事件
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Get lyric views
        lyricScrollView = (NestedScrollView) view.findViewById(R.id.mLyricNestedScrollView);
        lyricContainer = (LinearLayout) view.findViewById(R.id.mLyricLinearLayout);
        // The scroll view fills the usable height minus the theme's action bar size and sits below
        // the title bar; for example, 1920 − 168 gives 1752 px.
        float lyricContainerHeight = screenHeight - DisplayUtils.getAttrDimensionPixelSize(mContext, R.attr.actionBarSize);
        RelativeLayout.LayoutParams lyricScrollViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (lyricContainerHeight));
        lyricScrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.mFullLyricTitleRelativeLayout);
        lyricScrollView.setLayoutParams(lyricScrollViewLayoutParams);

        // 控制面板
        controlPanel = new PlayerControls(view, mContext);
        // Set up the lyric text size seek bar
        controlPanel.seekBar.setProgress(textSize);
        controlPanel.seekBar.setScrubberColor(mContext.getResources().getColor(R.color.material_purple));
        controlPanel.seekBar.setThumbColor(mContext.getResources().getColor(R.color.material_purple), mContext.getResources().getColor(R.color.material_purple));
        controlPanel.seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {


            // The size is applied only when the drag ends, so the lines are resized and the value
            // is saved once per drag rather than on every tick.
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                int font = seekBar.getProgress();
                applyTextSize(font);
            }



            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Applies the stored size to whatever the container already holds and writes the value
        // back.
        applyTextSize(textSize);
    }

    /**
     * Updating the field matters because later parseLyric and parseStaticLyric calls build new
     * lines at this size; existing lines are resized in place and the value is saved for the next
     * construction.
     */
    private void applyTextSize(int textSize) {
        Log.e(logTag,"resetlyricTextSize textSize: "+textSize);
        this.textSize = textSize;
        LyricUtility.updateLyricTextSize(lyricContainer, textSize);
        LyricUtility.setDynamicLyricTextSize(mContext, this.textSize);
    }

    // 显示底部滑出面板
    public void animateBottomBar(boolean entering,
                                 Animation.AnimationListener animationListener) {
        // Clearing first drops any running panel animation, so an enter and an exit animation do
        // not overlap.
        bottomBar.clearAnimation();
        int animation = entering ? R.anim.lyric_panel_enter : R.anim.lyric_panel_exit;
        Animation anim = AnimationUtils.loadAnimation(mContext, animation);
        anim.setAnimationListener(animationListener);
        bottomBar.setAnimation(anim);
    }

    /**
     * Highlighted the current lyric at the given timeMs.
     * @param timeMs Current progress
     */
    public void highlightLyric(int timeMs) {
        if( lyricLines == null || lyricLines.isEmpty() ) { return; }

        // The time in ms is converted to the same key format the map uses, and LyricUtility
        // chooses which existing key belongs to that time.
        String highlightKey = LyricUtility.getPreviousLyricKey(LyricUtility.formatLyricTime(timeMs), lyricLines);
        final ArrayList<TextView> currentViews = lyricLines.get(highlightKey);
        // When no line matches the time, nothing changes and the previous highlight stays.
        if( currentViews == null ) return;
        if( currentViews.size() == 0 ) { return; }
        // Do not highlight if the account has no pay type
        if( AccountManager2.getInstance().hasNoPayTypeId() ) { return; }

        // Reset the previously highlighted line
        if( highlightedKey != null ) {
            // Restores the old line's color before the new one is colored; if the key has not
            // changed, the same views are reset and then colored again.
            ArrayList<TextView> views = lyricLines.get(highlightedKey);
            if( views != null && views.size() > 0 ) {
                for( TextView text : views ) {
                    text.setTextColor(mContext.getResources().getColor(R.color.highlight_color));
                }
            }
        }
        // scroll lyric
        final int lyricScrollViewShowPosition = lyricScrollView.getHeight() / 2;
        for( final TextView tv : currentViews ) {
            // Posted to the view's queue, so the line's top is read when the runnable runs rather
            // than now, and the touch flag is checked at that moment too.
            lyricScrollView.post(new Runnable() {
                @Override
                public void run() {
                    int top = tv.getTop();
                    if (!isTouching()) {
                        // Scroll the highlighted line toward the middle
                        lyricScrollView.smoothScrollTo(0,top>lyricScrollViewShowPosition ? top - lyricScrollViewShowPosition + tv.getHeight() : 0);
                    }
                }
            });

            // Lines that are empty or contain only spaces are not recolored.
            if( !TextUtils.isEmpty(String.valueOf(tv.getText()).replace(" ", "")) ) {
                tv.setTextColor(mContext.getResources().getColor(R.color.material_purple));
            }
            // Pause auto scrolling while the user touches the lyrics
            lyricScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Down or move cancels any pending reset and pauses auto-scroll; up or cancel
                    // schedules the reset for 2000 ms later, so scrolling resumes two seconds
                    // after the last touch.
                    if( event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ) {
                        handler.removeCallbacks(scrollResetTask);
                        setTouching(true);
                    }
                    else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                        handler.removeCallbacks(scrollResetTask);
                        handler.postDelayed(scrollResetTask, 1000*2);
                    }
                    return false;
                }
            });
        }
        // Stored only after a successful highlight, so an early return keeps the old key for the
        // next reset.
        highlightedKey = highlightKey;
    }

    // 设置标题和副标题
    public void setTitles(String title, String subtitle) {
        titleText.setText(title);
        // An empty or null subtitle hides the view with GONE, so it takes no space.
        if( TextUtils.isEmpty(subtitle) ) {
            subtitleText.setVisibility(View.GONE);
        }
        else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subtitle);
        }
    }

    // 更新歌词
    public boolean updateLyric(String title, String lyricText, String id, String trackName) {
        // Cleared first, so highlightLyric cannot reach views from the previous song.
        LyricUtility.clearLyricMap(lyricLines);
        if( titleText.getText() != title && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        setCurrentId(id);
        boolean result = false;
        if ( TextUtils.isEmpty(lyricText)) {
            lyricContainer.removeAllViews();
            lyricContainer.addView(LyricUtility.createCenteredTextView(mContext, mContext.getString(R.string.Lyric_None)));
            // Clearing the id makes a later trackLyricView report that no lyric is shown.
            setCurrentId("");
        }
        else if ( LyricUtility.isNumberAboveOne(id) && AccountManager2.getInstance().canUseTrialBelowLimit(mContext) ) {
            result = LyricUtility.parseLyric(mContext,lyricContainer,lyricText, lyricLines, textSize, lineClickListener);
            LyricUtility.scrollLyricTo(lyricScrollView, 0, 0);
        }
        else {
            LyricUtility.parseStaticLyric(mContext,lyricContainer,lyricText,textSize, lineClickListener);
            LyricUtility.scrollLyricTo(lyricScrollView, 0, 0);
        }
        // The screen view is reported only while the bottom bar is visible.
        if( getBottomBarVisibility() == View.VISIBLE ) {
            trackLyricView(trackName);
        }
        return result;
    }

    /**
     * Shows the no-lyric placeholder and clears the id without reporting anything; the title is
     * replaced only when a non-empty one is passed.
     */
    public void clearLyricLayout(String title){
        Log.e(logTag,"clearLyricLayout");
        if( titleText.getText() != title && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        lyricContainer.removeAllViews();
        lyricContainer.addView(LyricUtility.createCenteredTextView(mContext, mContext.getString(R.string.Lyric_None)));
        setCurrentId("");
    }
    // 隐藏播放控制面板
    public void hidePanel() {
        // INVISIBLE keeps the panel's space in the layout; dismissPanel makes it VISIBLE again
        // when its slide starts.
        controlPanel.rootLayout.setVisibility(View.INVISIBLE);
        setLoadingVisible(false);
    }

    // 发送歌词页面统计事件
    public void trackLyricView(String trackId) {
        TrackItem lyricTrack = TrackEvents.lyricsStaticKey;
        if( !LyricUtility.isNotEmpty(getCurrentId()) ) {
            lyricTrack = TrackEvents.lyricsNone;
        }
        else if( LyricUtility.isNumberAboveOne(getCurrentId()) ) {
            lyricTrack = TrackEvents.lyricsDynamicKey;
        }

        AnalyticsTracker.sendEvent(mContext, TrackEvents.screenView, lyricTrack, null, null, TrackEvents.forTrack(trackId));
    }

    /**
     * One listener serves the control panel, back and action buttons, so it must tell them apart
     * by the clicked view.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        controlPanel.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    /**
     * Line tags are "minutes:seconds" strings. For example, "02:15.50" gives 2 × 60000 = 120000
     * plus 15.5 × 1000 = 15500, so it seeks to 135500 ms. An empty tag does nothing, and a tag
     * without a colon or with non-numeric parts throws during the split or parse.
     */
    private View.OnClickListener lineClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String strTime = (String) v.getTag();
            Log.e(logTag, "lyric onclick strTime:" + strTime);
            if (!TextUtils.isEmpty(strTime)) {
                String[] timestap = strTime.split(":");
                int minute1 = Integer.valueOf(timestap[0]) * 60 * 1000;
                Log.e(logTag, "lyric onclick strTime minute1:" + timestap[1]);

                float seconds = Float.valueOf(timestap[1]) * 1000;
                int positionTo = (int) (minute1 + seconds);
                if (getMediaPlayerService() != null) {
                    mediaPlayerService.seekTo(positionTo);
                }
            }
        }
    };

    public void setLoadingVisible(boolean visible) {
        try {
            // The loading animation is the settings button's drawable. Any exception, such as that
            // drawable not being an AnimationDrawable, is caught and printed, so visibility may
            // stay unchanged.
            AnimationDrawable loadingAnimation = (AnimationDrawable) controlPanel.settingsButton.getDrawable();
            if (visible) {
                controlPanel.settingsButton.setVisibility(View.VISIBLE);
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
            } else {
                controlPanel.settingsButton.setVisibility(View.GONE);
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one of the two panel layouts is visible: the bottom layout for the empty state,
     * otherwise the title layout.
     */
    public void setEmptyViewVisible(boolean visible) {
        if (visible) {
            controlPanel.bottomLayout.setVisibility(View.VISIBLE);
            controlPanel.titleLayout.setVisibility(View.GONE);
        } else {
            controlPanel.bottomLayout.setVisibility(View.GONE);
            controlPanel.titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the flag lets the next highlightLyric call resume auto-scrolling.
     */
    private Runnable scrollResetTask = new Runnable() {
        @Override
        public void run() {
            setTouching(false);
        }
    };
    //-----------------------------------------------------------------------------
    // Utility methods
    //-----------------------------------------------------------------------------
    private String getCurrentId() { return currentId; }

    private boolean isTouching() { return isTouching; }

    private void setCurrentId(String id) {
        this.currentId = id;
    }

    private void setTouching(boolean isTouching) {
        this.isTouching = isTouching;
    }

    public void loadCover(Song currentSong) {
        // currentSong must not be null; the square placeholder is used both while loading and on
        // failure.
        ImageUtility.loadUrl(mContext,currentSong.getImageUrl(),coverImage,R.drawable.placeholder_cover_square,R.drawable.placeholder_cover_square,true);
    }

    public void setControlsEnabled(boolean isEnable) {
        // Enabling the controls is forwarded as the favorite state of the control panel.
        controlPanel.setFavoriteState(isEnable);
    }




    // =====================================
    //              Animations
    // =====================================
    // Animation for the control panel
    private boolean animatePanel(Activity activity, View view, boolean isShow, Animator.AnimatorListener animatorListener) {
        // 先将View放到起始位置，isShow时位于屏幕外
        float xXPosition = 0; float yXPosition = 0;
        if (isShow) {
            xXPosition = DisplayUtils.getScreenWidth(activity);
        }

        view.setPivotX(0);
        view.setPivotY(0);

        ObjectAnimator xifstart = ObjectAnimator.ofFloat(view, "pivotX", 1.0f);
        ObjectAnimator yifstart = ObjectAnimator.ofFloat(view, "pivotY", 1.0f);

        ObjectAnimator xstart = ObjectAnimator.ofFloat(view, "translationX", xXPosition );
        ObjectAnimator ystart = ObjectAnimator.ofFloat(view, "translationY", yXPosition);

        AnimatorSet ifset = new AnimatorSet();
        ifset.setDuration(0);
        ifset.play(yifstart);
        ifset.play(ystart);
        ifset.play(xifstart);
        ifset.play(xstart);
        ifset.start();

        // 再移动到终点位置，isShow时移入屏幕，否则移出屏幕
        float screenWidth = DisplayUtils.getScreenWidth(activity);
        float end = screenWidth;
        if (isShow) {
            end = 0;
        }
        ObjectAnimator xifend = ObjectAnimator.ofFloat(view, "pivotX", 1.0f);
        ObjectAnimator xend = ObjectAnimator.ofFloat(view, "translationX", end);

        ObjectAnimator yifend = ObjectAnimator.ofFloat(view, "pivotY", 1.0f);
        ObjectAnimator yend = ObjectAnimator.ofFloat(view, "translationY", 0);
        AnimatorSet ifset1 = new AnimatorSet();
        ifset1.setDuration(300);
        ifset1.play(yifend);
        ifset1.play(yend);
        ifset1.play(xifend);
        ifset1.play(xend);
        ifset1.setInterpolator(new LinearInterpolator());
        // Only the 300 ms slide reports to the listener, so callbacks mark the visible movement
        // and not the jump.
        ifset1.addListener(animatorListener);
        ifset1.start();

        return true;
    }

    // 将控制面板移出屏幕，结束后显示加载动画
    public void showPanel(Activity activity) {
        animatePanel(activity, controlPanel.rootLayout, false, new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The loading animation appears once the panel has slid off screen.
                setLoadingVisible(true);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
    }
    // 将控制面板移入屏幕并隐藏加载动画
    public void dismissPanel(Activity activity) {
        animatePanel(activity, controlPanel.rootLayout, true, new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                // Made visible when the slide starts, so a panel hidden by hidePanel can be seen
                // while it moves in.
                controlPanel.rootLayout.setVisibility(View.VISIBLE);
                setLoadingVisible(false);
            }
        });
    }

    public MediaPlayerService getMediaPlayerService() {
        return mediaPlayerService;
    }

    /**
     * updateLyric reads this to decide whether to report a screen view.
     */
    public int getBottomBarVisibility() {
       return bottomBar.getVisibility();
    }

    public void setMediaPlayerService(MediaPlayerService mediaPlayerService) {
        this.mediaPlayerService = mediaPlayerService;
    }

    public void updatePanel(boolean isPlay, boolean isTouchEnd) {
        // Forwards both flags unchanged to the control panel.
        controlPanel.setPlayButtonStatus(isPlay, isTouchEnd);
    }

    public void setBottomBarVisibility(int visibilty) {
        bottomBar.setVisibility(visibilty);
    }



}

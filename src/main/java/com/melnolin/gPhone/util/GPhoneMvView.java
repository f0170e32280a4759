/*
 * Plays a video from a URL passed in the launching intent on a full-screen SurfaceView, and acts
 * as its own MediaController back end. onCreate reads the extras and, through onPreSurfaceCreated,
 * registers for surface callbacks; surfaceCreated then builds and synchronously prepares the
 * MediaPlayer, and playback starts from onPrepared or onVideoSizeChanged via startVideoPlayback,
 * which fits the surface to the screen size captured at creation. A player that MediaPlayerService
 * reports as running is closed first through MediaPlayerHelper. The player is released when the
 * surface is destroyed, on failures and in onDestroy, so code touching mMediaPlayer has to allow
 * for null.
 */
package com.melnolin.gPhone.util;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.SingleFragmentActivity;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.widget.MelnolinAlert;

public class GPhoneMvView extends SingleFragmentActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,MediaController.MediaPlayerControl {
	private static final String TAG = GPhoneMvView.class.getName();
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	
	//Activity Variables
	String	requestURL, login_id = "";

	//SurfaceView Variables
	private String path;
	/**
	 * These two flags gate startVideoPlayback from onVideoSizeChanged; doCleanUp resets both to
	 * false.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	Point size;
	Display display;
	/**
	 * Playback position in milliseconds saved in onPause and restored in onResume; zero means
	 * nothing to restore.
	 */
	private int mvPosition;
	MediaController controller;

    // <summary>
    // Calls methods when the Activity is created
    // </summary>
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
		// The title bar is removed before setContentView because window features have to be
		// requested before content is added.
		setFullScreen();
        setContentView(R.layout.player);
        
		size = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		
		if(Build.VERSION.SDK_INT >= 13){
			// Screen size is read once here and reused for rotation layout and video scaling; it
			// is not refreshed after rotation.
			display.getSize(size);
		}else{
			@SuppressWarnings("deprecation")
			int width = display.getWidth();
			@SuppressWarnings("deprecation")
			int height = display.getHeight();
			size.x = width;
			size.y = height;
		}
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			requestURL = bundle.getString("requestURL");
			login_id = bundle.getString("login_id");
			path = bundle.getString("mvViewUrl");

			// Surface setup runs only when extras exist, so without them no player is ever
			// created.
			onPreSurfaceCreated(); 
		}
    }

	private void setFullScreen()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		int width = size.x;
		int height = size.y;
		
		// Landscape gives the surface the full stored screen size.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
			lp.height = height;
			lp.width = width;
			mPreview.setLayoutParams(lp);
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
			// Portrait keeps full width and a proportional height; e.g. a stored size of 1080 by
			// 1920 gives 1080 * 1080 / 1920 = 607.
			lp.height = (width*width)/height;
			lp.width = width;
			mPreview.setLayoutParams(lp);
		}
	}
    
    public void onPreSurfaceCreated()
    {
    	// Another player that MediaPlayerService reports running is closed first so two players do
    	// not play at once.
    	if(MediaPlayerService.isServiceRunning(this)){
	        MediaPlayerHelper.close(GPhoneMvView.this);
    	}

		//建立Preview Surface
		if (mPreview == null) 
		{
			mPreview = (SurfaceView) findViewById(R.id.surface);
			mPreview.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if (controller != null)
						controller.show();
				}
				
			});
	        holder = mPreview.getHolder();
			holder.addCallback(this);
	        // Push buffers are requested so the MediaPlayer can render directly into this surface.
	        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
		else
		{
			// When the surface already exists only the size and ready flags are reset.
			doCleanUp();
		}
	}
    
    @Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {		
	}

    @Override
	public void onCompletion(MediaPlayer arg0) {
		Log.d(TAG, "onCompletion called");
	}

    @Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    	Log.v(TAG, "onVideoSizeChanged called");

    	// Size reports mean video data has arrived, so the loading indicator is hidden.
    	dismissLoading();
    	
		if (width == 0 || height == 0) 
		{
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			// With a zero dimension playback still starts, but startVideoPlayback skips the
			// fixed-size step because the stored size stays at zero.
			startVideoPlayback();
			return;
		}
		
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) 
		{
			startVideoPlayback(); 
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared called");
		
		// The ready flag alone is enough to start here, unlike onVideoSizeChanged, which needs
		// both flags.
		mIsVideoReadyToBePlayed = true;
		
		if (mIsVideoReadyToBePlayed) 
		{
			startVideoPlayback();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "surfaceChanged called");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed called");
		// The player is released with the surface because it cannot render without it; a new one
		// is built when surfaceCreated runs again.
		releaseMediaPlayer();
	}
    
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceCreated called");

		try{
			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setDisplay(surfaceholder);


			// The data source is the path from the intent extras; a null path throws and lands in
			// the outer catch.
			mMediaPlayer.setDataSource(path);

			mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener(){
				@Override
				public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
					if(arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_START){
						// Buffering info shows and hides the loading circle; returning false
						// leaves the info unconsumed.
						showLoading();
					}else if(arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_END){
						dismissLoading();
					}
					return false;
				}
				
			});
			
			Log.d(TAG, "path:"+path);
			
			try {
				// prepare() blocks until the stream is ready; on failure the player is released
				// and the method returns before any listener or controller is set up.
				mMediaPlayer.prepare();
			} catch (Exception e1) {
				Log.d(TAG, "Error Exception");
				send9_5_13EventToGA();	
				MelnolinAlert alert = new MelnolinAlert();
				AlertDialog dialog = alert.create(this, 1, getString(R.string.m9_5_13));
				dialog.show();
				e1.printStackTrace();
				if (mMediaPlayer != null)
				{
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				return;
			}

			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					Log.e(TAG, "Error setOnErrorListener");
					// Returning true marks the error as handled, which stops MediaPlayer from
					// calling onCompletion; that only happens once onPrepared has run.
					return mIsVideoReadyToBePlayed;
				}
				
			});
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			controller = new MediaController(GPhoneMvView.this);
			// The controller drives playback through this activity's MediaPlayerControl methods
			// below, not through the player directly.
			controller.setMediaPlayer(this);
			controller.setAnchorView(mPreview);
			controller.setEnabled(true);
			if(!controller.isShowing() || !controller.isShown())
				controller.show();
		}catch(Exception e){
			if (mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			send9_5_13EventToGA();
			MelnolinAlert alert = new MelnolinAlert();
			AlertDialog dialog = alert.create(this, 1,getString(R.string.m9_5_13));
			dialog.show();
		}

	}

	// <summary>
	/// Calls method when the Activity is paused
	/// </summary>
    @Override
	public void onPause(){
		super.onPause();
    	Log.i(TAG, "GPhoneMvView onPause() Call !!");
    	try{
    		// getCurrentPosition throws when the player is null or released, and the catch stores
    		// 0 so onResume will not try to restore it.
    		mvPosition = mMediaPlayer.getCurrentPosition();
    	}catch(Exception e){
    		mvPosition = 0;
    	}
		Log.i(TAG, "GPhoneMvView onPause() mvPosition:"+mvPosition);
		if(mMediaPlayer!=null)
			mMediaPlayer.pause();
	}
    
	// <summary>
	/// Calls method when the Activity is resumed
	/// </summary>
    @Override
    protected void onResume()
    {
    	Log.i(TAG, "GPhoneMvView onResume() Call !!");
    	Log.i(TAG, "GPhoneMvView onResume() mvPosition:"+mvPosition);
		// Playback resumes and seeks only for a saved position above zero and an existing player.
		if(mMediaPlayer!=null && mvPosition>0 && path != null)
		{
			mMediaPlayer.start();
			mMediaPlayer.seekTo(mvPosition);
		}
    	
        super.onResume();
    }

	// <summary>
	/// Calls methods when the Activity is destroyed
	/// </summary>
	// <remarks> 
	// Reseting the Video Size to Zero.
	// </remarks>
    @Override
	public void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		// Clearing the flags after release leaves a later callback unable to start playback.
		doCleanUp();
	}

	private void releaseMediaPlayer()
	{
		if(controller != null){
			controller.setKeepScreenOn(false);
		}
		
		if (mMediaPlayer != null) 
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp()
	{
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback()
	{
		if (mVideoWidth > 0 && mVideoHeight > 0) 
		{
			// setFixScreen
			int width = size.x;
			int height = size.y;
			float radioWidth = (float)width/mVideoWidth;
			float radioHeight = (float)height/mVideoHeight;
			
			// The smaller of the two ratios is used for both axes so the video fits the screen
			// without distortion; e.g. a 1920 by 1080 screen and 640 by 480 video give ratios 3.0
			// and 2.25, so the surface becomes 1440 by 1080.
			if(radioWidth>radioHeight)
				radioWidth = radioHeight;
			else
				radioHeight = radioWidth;
			holder.setFixedSize((int)(mVideoWidth*radioWidth), (int)(mVideoHeight*radioHeight));
		}
		
		try{
			// A null or released player throws here, and the catch reports it with an alert and
			// drops the player.
			mMediaPlayer.start();
		}catch(Exception e){
			Log.d(TAG, "Error Exception");
			send9_5_13EventToGA();
			MelnolinAlert alert = new MelnolinAlert();
			AlertDialog dialog = alert.create(this, 1, getString(R.string.m9_5_13));
			dialog.show();
			e.printStackTrace();
			if (mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		try{
        	int position = mMediaPlayer.getDuration();
        	if(position>0){
        		// Returns play progress as a percentage of duration, e.g. 30000 ms of 120000 ms
        		// gives 25; a non-positive duration is returned unchanged, and a null player gives
        		// 0.
        		position = (mMediaPlayer.getCurrentPosition()*100)/position;
        	}
			return position;
		}catch(Exception e){
			return 0;
		}
	}

	@Override
	public int getCurrentPosition() {
		try{
			return mMediaPlayer.getCurrentPosition();
		}catch(Exception e){
			return 0;
		}
	}

	@Override
	public int getDuration() {
		if(mMediaPlayer!=null){
			int d = mMediaPlayer.getDuration();
			return d;
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		if(mMediaPlayer!=null)
			return mMediaPlayer.isPlaying();
		return false;
	}

	@Override
	public void pause() {
		if(mMediaPlayer!=null){
			mMediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(int pos) {
		if(mMediaPlayer!=null){
			mMediaPlayer.seekTo(pos);
		}
	}

	@Override
	public int getAudioSessionId() {
		if(mMediaPlayer!=null)
			return mMediaPlayer.getAudioSessionId();
		return 0;
	}

	@Override
	public void start() {
		try{
			mMediaPlayer.start();
		}catch(Exception e){
			Log.d(TAG, "Error Exception");		
			send9_5_13EventToGA();
			MelnolinAlert alert = new MelnolinAlert();
			AlertDialog dialog = alert.create(this, 1,getString(R.string.m9_5_13));
			dialog.show();
			e.printStackTrace();
			if (mMediaPlayer != null)
			{
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
	}
	private void send9_5_13EventToGA(){
	}

	private void showLoading(){
		findViewById(R.id.loadingCircle).setVisibility(View.VISIBLE);
	}

	private void dismissLoading(){
		findViewById(R.id.loadingCircle).setVisibility(View.GONE);
	}
}

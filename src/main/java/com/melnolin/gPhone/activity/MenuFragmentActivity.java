/*
 * Base activity for the menu screens. A subclass that calls setContentView with a layout id gets
 * initView and then initHandler run at once; these bind the shared header views and wire their
 * clicks, pin toggling and touch blocking. A lazily built image fetcher is resumed in onResume,
 * paused and flushed in onPause, and closed in onDestroy. On devices before Honeycomb, a local
 * broadcast receiver finishes the activity on a clear-task action. Back press asks for
 * confirmation, then stops the download, playback and status services and finishes. Subclasses
 * share the pin, progress dialog and empty-message helpers.
 */
package com.melnolin.gPhone.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.CheckUserStatusService;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.MainMenu;
import com.melnolin.gPhone.widget.Utils;

public class MenuFragmentActivity extends FragmentActivity{

	protected ImageFetcher mImageFetcher;	
	public static final String FLAG_ACTIVITY_CLEAR_TASK = "FLAG_ACTIVITY_CLEAR_TASK";
	/**
	 * Creates the fetcher on the first call and returns the same one after that; its memory cache
	 * gets a quarter of app memory and is attached through the support fragment manager. The
	 * lifecycle methods only touch the fetcher once this has created it.
	 */
	public ImageFetcher getImageFetcher() {	    
	    if(mImageFetcher == null){
	    	// 圖片快取處理Class
	    	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
	        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
	        // 圖片讀取處理Class
	        mImageFetcher = new ImageFetcher(this, 0);
	        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	    }
	    return mImageFetcher;
	}
	
	
 	/**
 	 * Finishes this activity when a local broadcast with the FLAG_ACTIVITY_CLEAR_TASK action
 	 * arrives; it is registered only on devices before Honeycomb.
 	 */
 	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (FLAG_ACTIVITY_CLEAR_TASK.equals(intent.getAction())) {
				MenuFragmentActivity.this.finish();
			}
		}

	};
	

    protected MainMenu menuDrawer;

    protected Button menuBtn;
	protected RelativeLayout loadingCircle;
	
	protected ProgressDialog progress;
	
	protected TextView titleText;
	protected PinItem pin;
	
	protected Button pinSelectBtn;
	

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Registration here and the unregister in onDestroy use the same hasHoneycomb check, so
    	// the two stay paired.
    	if (!Utils.hasHoneycomb()) {
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter(FLAG_ACTIVITY_CLEAR_TASK));
		}
    }
    
    protected void initActionBar(){
    	initView();
    	initHandler();
    }
    
	/**
	 * Runs initView and then initHandler right after inflation; the handlers use the views that
	 * initView found, so this order is required.
	 */
	@Override
	public void setContentView(int layoutResID) {    
		super.setContentView(layoutResID);
	    // Set up the drawer.
		initActionBar();
	}
	
   

	private LinearLayout rootLayout, navLayout;
	private Button playBtn;
	
	protected void initView(){
		rootLayout = (LinearLayout)findViewById(R.id.rootLayout);
	    // The drawer gets the first child of rootLayout as its root view, or null when the layout
	    // has no rootLayout.
	    menuDrawer = MainMenu.getInstance(this).setRootView(rootLayout != null ? (ViewGroup)(rootLayout.getChildAt(0)) : null);
	    menuBtn = (Button) findViewById(R.id.menuBtn);
	    loadingCircle = (RelativeLayout) findViewById(R.id.loadingCircle);
	    titleText = (TextView) findViewById(R.id.titleText);
		// This and playBtn below resolve the same R.id.playBtn, so the service check that follows
		// decides the button's final visibility.
		Button functionTwoBtn = (Button) findViewById(R.id.playBtn);
		functionTwoBtn.setVisibility(View.INVISIBLE);
	    navLayout = (LinearLayout) findViewById(R.id.navLayout);
	    playBtn = (Button) findViewById(R.id.playBtn);
	    // The play button shows only while MediaPlayerService runs; onResume repeats this check.
	    if(MediaPlayerService.isServiceRunning(this)){
	        playBtn.setVisibility(View.VISIBLE); 			
	    }else{
	        playBtn.setVisibility(View.INVISIBLE);			
	    }
	    // A title passed in the intent extras under TITLE_KEY replaces the header text; with no
	    // extras, no key or no titleText, the layout's own text stays.
	    Bundle bundle = getIntent().getExtras();
	    if(bundle != null){
	    	String title = bundle.getString(getString(R.string.TITLE_KEY));
	    	if(title != null && titleText != null){
	    		titleText.setText(title);
	    	}
	    }
	}
    

    @Override
    protected void onResume() {
    	super.onResume();
        // Any exception thrown here is ignored, so the image fetcher below is still resumed.
        try{
            if(MediaPlayerService.isServiceRunning(this)){
                playBtn.setVisibility(View.VISIBLE); 			
            }else{
                playBtn.setVisibility(View.INVISIBLE);	  			
            }    		
        }catch(java.lang.Exception ex){}

		// Turns image work back on after onPause told it to exit early.
		if (mImageFetcher != null) {			
			mImageFetcher.setExitTasksEarly(false);
		}     	        	
    }
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        Log.w(MenuFragmentActivity.class.getName(), "onRestoreInstanceState() invoke!");
	}
    
	@Override
	public void onPause() {
		super.onPause();
		// Order: unpause pending work, make running tasks exit early, then flush the cache.
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// menuDrawer is set in initView, so this call depends on setContentView having run.
    	menuDrawer.onDestroy();
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
	  	if (!Utils.hasHoneycomb()) {
	  		LocalBroadcastManager.getInstance(this)
	    			.unregisterReceiver(receiver);
	  	}
    }
    
    private void finishAlarm() {
        Intent mIntent=new Intent(this, CheckUserStatusService.class);
        stopService(mIntent);
    }
    
    @Override
    public  void  onStart() {
        super.onStart();
    }
    
    @Override
    public  void  onStop() {
        super.onStop();
    }
    
    protected void initHandler(){
    	
    	menuBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				menuDrawer.toggleLeftDrawer();
			}		
    	});
    	
		playBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				SingerPlayerActivity.switchUI(MenuFragmentActivity.this);
			}	    		
		});
			
		// Consume touches so they don't fall through to views underneath
		View.OnTouchListener ot = new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }		
		};
		// The null checks let layouts without rootLayout or navLayout skip the touch blocking.
		if(rootLayout != null) rootLayout.setOnTouchListener(ot);
    	if(navLayout != null)navLayout.setOnTouchListener(ot);
    	// Wired only when a subclass has set pinSelectBtn before this base initHandler runs.
    	if(pinSelectBtn != null){
    		pinSelectBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Toggles the pin. A selected pin is deleted by its seq. An unselected one is
					// added only while fewer than 10 pins are stored: with 9 stored, it is added
					// and takes the seq that addPin returns; with 10, the full-wall alert shows
					// instead. Either way the button background is refreshed.
					if(pin != null){
						if(pin.isSelected()){
							MelnolinContentManager.deletePin(getContentResolver(), pin.getSeq());
							pin.setSelected(false);
							GPhoneUtil.deletePinSuccessToast(MenuFragmentActivity.this);	
						}else{
							if(MelnolinContentManager.getPinCount(getContentResolver()) < 10){
								pin.setSeq(MelnolinContentManager.addPin(getContentResolver(), pin));
								pin.setSelected(true);	
								GPhoneUtil.addPinSuccessToast(MenuFragmentActivity.this);
							}else{
								alertPinFull();
							}						
						}
						refreshPinStatus();
					}				
				}	    			
    		});
    	}    	
    }
    
    @Override
    public void onBackPressed() {
        // Back press only opens this dialog; cancel does nothing, so the screen closes only
        // through the positive button.
        new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.MSG_CheckFInishApp))
        .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// On confirm: reset the lossless hint flag, stop downloads, playback and the
            	// status-check service, finish, and then ask the system to kill this package's
            	// background processes.
            	AccountSharedPreferences.putBoolean(MenuFragmentActivity.this, "LOSELESS_HINT_HASBEEN_CLOSED", false);
            	DownloadMusicHelper.getInstance().stopDownloadService();
                Intent mIntent = new Intent(MenuFragmentActivity.this, MediaPlayerService.class);
                stopService(mIntent);
                finishAlarm();
                MenuFragmentActivity.this.finish();
                killBackgroundProcess();
            }

            private void killBackgroundProcess() {
        		ActivityManager mActivityManager = (ActivityManager) MenuFragmentActivity.this
        				.getSystemService(Context.ACTIVITY_SERVICE);
        		mActivityManager.killBackgroundProcesses(MenuFragmentActivity.this.getPackageName());
        	}

        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }   
	
	
	/**
	 * Hides the list and inserts the empty-wording view at the list's index in rootLayout. If the
	 * list is not a direct child, indexOfChild returns -1 and the view is added at the end.
	 */
	protected void showEmptyMessage(ListView songListVw, String message){
    	songListVw.setVisibility(View.GONE);
    	int idx = rootLayout.indexOfChild(songListVw);
    	rootLayout.addView(GPhoneUtil.getEmptyWording(this, message), idx);
    }
    
	
	/**
	 * Shows the pressed background for a selected pin; pin must be non-null whenever pinSelectBtn
	 * is set.
	 */
	protected void refreshPinStatus(){
		if(pinSelectBtn != null){
			Log.d("pin status", "pin.isSelected(): " + pin.isSelected());
			if(pin.isSelected()){
				pinSelectBtn.setBackgroundResource(R.drawable.function_mark_btn_press);
			}else{
				pinSelectBtn.setBackgroundResource(R.drawable.function_mark_btn);
			}
		}								    		
    } 
	
    private void alertPinFull() {
        new AlertDialog.Builder(this)
        .setMessage(R.string.LABEL_MUSIC_WALL_FULL)
        .setPositiveButton(
            R.string.check,null).show();                           
    	}
    
    protected void showProgressDialog() {
    	Log.i("CustomSongListActivity", "do showProgressDialog");
        // Keeps at most one loading dialog until dismissProgressDialog clears the field.
        if(progress == null) progress = GPhoneUtil.showLoading(this);
    }    

    protected void dismissProgressDialog() {
        // The field is reset only after a showing dialog has been dismissed.
        if (progress!=null && progress.isShowing()) {
        	progress.dismiss();
            progress = null;
        }
    } 	
}

/*
 * Base for the app's single-screen activities. The overridden setContentView inflates the layout,
 * then runs initView to look up the shared header views and then initHandler to attach their
 * listeners. Because of that, subclasses that override initView must call super, and those fields
 * exist only after setContentView. The class also keeps a lazily built ImageFetcher whose work and
 * cache follow pause, resume and destroy, and a reusable progress dialog. It handles pin toggling
 * and, below Honeycomb, registers a local broadcast receiver that finishes the activity.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.service.MediaPlayerService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.Utils;

public abstract class SingleFragmentActivity extends FragmentActivity {
	
	private static final String TAG = SingleFragmentActivity.class.getName();
	
	/**
	 * Used as a local broadcast action name, not as an Intent flag value.
	 */
	public static final String FLAG_ACTIVITY_CLEAR_TASK = "FLAG_ACTIVITY_CLEAR_TASK";
	protected Button backBtn;
	protected TextView titleText;
	protected RelativeLayout loadingCircle;
	protected LinearLayout rootLayout;
	protected LinearLayout navLayout;
	protected Button playBtn;
	protected Button pinSelectBtn;
	protected PinItem pin;
	/**
	 * Read from the ISEDIT extra; true marks an edit page and keeps the play button hidden.
	 */
	private boolean isedit = false;
	
	protected ImageFetcher mImageFetcher;
	
    /**
     * Obtain a reference to the image worker and initialize params
     * for the image cache.
     */
    public ImageFetcher getImageFetcher(boolean reuseExistingImageCache) {
		// Only the first call builds the fetcher. Later calls return the same instance whatever
		// their arguments, so the first caller's size and cache choice stay in effect.
		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(this, 0);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
			// With the value 0.25, a 64 MB app memory allows a 16 MB memory cache.
			cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
			
			if (reuseExistingImageCache) {
				mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
			} else {
				mImageFetcher.addImageCache(cacheParams);
			}
		}
		return mImageFetcher;
	}
    
    public ImageFetcher getImageFetcher() {
		return getImageFetcher(true);
	}
    
    public ImageFetcher getImageFetcher(int DEFAULT_WIDTH, int DEFAULT_HEIGHT, boolean reuseExistingImageCache) {
		if (mImageFetcher == null) {
			mImageFetcher = new ImageFetcher(this, DEFAULT_WIDTH, DEFAULT_HEIGHT);
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, DEFAULT_WIDTH, DEFAULT_HEIGHT);
			cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
			
			if (reuseExistingImageCache) {
				mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
			} else {
				mImageFetcher.addImageCache(cacheParams);
			}
		}
		return mImageFetcher;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Lets paused work run, tells tasks to exit early, then flushes the cache. onResume clears
		// the exit flag so loading starts again.
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
		}
		// Unregisters only when onCreate registered, under the same Honeycomb check.
		if (!Utils.hasHoneycomb()) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utils.hasHoneycomb()) {
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	/**
	 * 初始化ActionBar
	 */
	protected void initActionBar() {
		// initView must run first because initHandler attaches listeners to the views it found.
		initView();
		initHandler();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView call runs initView and initHandler again.
		initActionBar();
	}
	
	protected void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		loadingCircle = (RelativeLayout) findViewById(R.id.loadingCircle);
		titleText = (TextView) findViewById(R.id.titleText);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		navLayout = (LinearLayout) findViewById(R.id.navLayout);
		playBtn = (Button) findViewById(R.id.playBtn);
		// With no extras the bundle is null, and getBoolean throws. The catch logs it, isedit
		// stays false, and setPlayBtnVisibility waits until onResume.
		Bundle bundle = getIntent().getExtras();
		
		try{
			isedit = bundle.getBoolean(getString(R.string.ISEDIT), false);//根據activity中是否有putExtra()來判斷，要不要產生播放鍵			
			Log.e(TAG, "isedit:"+isedit);
			setPlayBtnVisibility();
		}catch (Exception ex) {
			Log.e(TAG, "initview exception:"+ex.getMessage());
		}
		
		if (bundle != null) {
			String title = bundle.getString(getString(R.string.TITLE_KEY));
			if (title != null && titleText != null) {
				titleText.setText(title);
			}
		}
	}
	
	private void setPlayBtnVisibility() {
		// INVISIBLE rather than GONE keeps the button's space in the header.
		if(MediaPlayerService.isServiceRunning(this) && isedit == false){//刪除清單只有刪除功能，所以也要把播放鍵拿掉(isedit為true表示是編輯頁面)
			playBtn.setVisibility(View.VISIBLE);
		}else{
			playBtn.setVisibility(View.INVISIBLE);
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Both calls can throw, for example when the layout has no playBtn, so failures are
			// swallowed to let onResume go on.
			dismissProgressDialog();
			setPlayBtnVisibility();
		}catch(Exception ex) {
			
		}
		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}
	
	protected void initHandler() {
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		// Returning true consumes every touch on the root and nav layouts, so the touches do not
		// pass through.
		View.OnTouchListener ot = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		if (rootLayout != null) {
			rootLayout.setOnTouchListener(ot);
		}
		if (navLayout != null) {
			navLayout.setOnTouchListener(ot);
		}
		if (playBtn != null) {
			//播放音乐界面
			playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SingerPlayerActivity.switchUI(SingleFragmentActivity.this);
				}
			});
		}

		// Subclasses must assign pinSelectBtn and pin in their initView override, after super, for
		// this listener to attach.
		if (pinSelectBtn != null) {
			pinSelectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A selected pin is deleted. Otherwise a pin is added only while fewer than 10
					// exist, so at 10 the full alert shows. The button background is refreshed
					// either way.
					if (pin != null) {
						if (pin.isSelected()) {
							MelnolinContentManager.deletePin(getContentResolver(), pin.getSeq());
							pin.setSelected(false);
							GPhoneUtil.deletePinSuccessToast(SingleFragmentActivity.this);
						} else if (MelnolinContentManager.getPinCount(getContentResolver()) < 10) {
							// The sequence number returned by addPin is stored so a later deletion
							// can target it.
							pin.setSeq(MelnolinContentManager.addPin(getContentResolver(), pin));
							pin.setSelected(true);
							GPhoneUtil.addPinSuccessToast(SingleFragmentActivity.this);
						} else {
							alertPinFull();
						}	
						refreshPinStatus();
					}
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BaseService.switchUIBack(SingleFragmentActivity.this);
	}
	
	/**
	 * songListVw must be a direct child of rootLayout. The empty message is inserted at the list's
	 * index so it takes the list's place in the layout.
	 */
	protected void showEmptyMessage(ListView songListVw, String message) {
		//將list隱藏
		songListVw.setVisibility(View.GONE);
		int idx = rootLayout.indexOfChild(songListVw);
		//在idx的位址塞入emptyMessage
		rootLayout.addView(GPhoneUtil.getEmptyWording(SingleFragmentActivity.this, message), idx);
	}
	
	protected void refreshPinStatus() {
		if (pinSelectBtn != null) {
			// Requires pin to be non-null whenever pinSelectBtn exists.
			Log.d("pin status", "pin.isSelected(): " + pin.isSelected());
			if (pin.isSelected()) {
				pinSelectBtn.setBackgroundResource(R.drawable.function_mark_btn_press);
			} else {
				pinSelectBtn.setBackgroundResource(R.drawable.function_mark_btn);
			}
		}
	}
	
	private void alertPinFull() {
		new AlertDialog.Builder(this).
			setMessage(R.string.LABEL_MUSIC_WALL_FULL).
			setPositiveButton(R.string.check, null).
			show();
	}
	
	protected ProgressDialog progress;
	protected void showProgressDialog() {
		if (progress == null) {
			progress = GPhoneUtil.showLoading(SingleFragmentActivity.this);
		}
		if (!progress.isShowing())
		{
			progress.show();
		}
	}
	
	protected void dismissProgressDialog() {
		if (progress != null && progress.isShowing())
		{
			progress.dismiss();
			// Cleared so the next showProgressDialog builds a new dialog.
			progress = null;
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (FLAG_ACTIVITY_CLEAR_TASK.equals(intent.getAction())) {
				finish();
			}
		}
	};
	
}

/*
 * Shows a banner row that advances by itself every five seconds, above a drag-and-drop list of
 * pins the user can reorder, then returns the reordered pins to the caller. onCreate prepares a
 * screen-width ImageFetcher with a loading image. initView takes the banner and pin lists from the
 * intent or from saved state, builds the pager and list, and starts the timer, and initHandler
 * adds the page and finish-button listeners. Each drop moves the pin inside pinItemList, renumbers
 * every pin and writes each one to the content provider. The timer is stopped in onPause and
 * rebuilt in onResume, and onBackPressed sends back pinItemList and the current banner page.
 */
package com.melnolin.gPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.BannerPagerAdapter;
import com.melnolin.gPhone.adapter.MusicWallPinSortAdapter;
import com.melnolin.gPhone.model.Banner;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.DragAndDropListView;
import com.melnolin.gPhone.widget.ImageCache;
import com.melnolin.gPhone.widget.ImageFetcher;
import com.melnolin.gPhone.widget.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicWallSortActivity extends FragmentActivity {
    private static final String TAG = MusicWallSortActivity.class.getName();
    private ImageFetcher mImageFetcher;

    private ArrayList<Banner> bannerList = null;
    /**
     * Filled in initView with one empty ImageView per banner, in bannerList order, for the pager
     * adapter.
     */
    private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
    
    /**
     * Null while auto-advance is stopped; setupTimer builds new ones only when both are null.
     */
    private Timer timer;
    private TimerTask timeTask;
    
    private ViewPager imgViewpager;
    private ArrayList<PinItem> pinItemList;
    /**
     * onPageSelected writes the same position into both, and both start at 0.
     */
    private int currentIdx = 0;
    private int lastIdx;
    /**
     * isFinish is set by a scroll callback that stays on the selected page with no offset.
     * isRoundTrip is set when the following callback is still on the first or last page, and the
     * idle callback uses it to jump to the other end.
     */
    private boolean isFinish;
    private boolean isRoundTrip;
    /**
     * Banner count; imgCount - 1 is the last page index used when wrapping.
     */
    private int imgCount;
    
    private MusicWallPinSortAdapter wallAdapter;

    private RelativeLayout bannerLayout;
    private Button finishBtn;
    /**
     * Kept as a field so the drop listener and the empty-message path in initView can both use it.
     */
    DragAndDropListView pinListVw;
    /**
     * Save the pin list and the currently viewed banner.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSavedInstanceState outstate is null:" + (outState == null));
        // Stores the adapter's list when there is one, otherwise pinItemList; initView restores
        // this list in place of the intent's list.
        outState.putParcelableArrayList(getString(R.string.adapter),
                wallAdapter != null ? wallAdapter.getPinItemList() : pinItemList);
        // Applied in initView after the intent's page, so the restored page wins.
        outState.putInt(getString(R.string.getCurrentItem) , imgViewpager.getCurrentItem() );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_wall_sort);
        
        // Creating a ImageFetcher instance which allows to load the downloaded bitmap
        // into the ImageView
        int mImageThumbSize = Utils.getDeviceWidthPix(this);
        // Bitmaps are requested at width x width * 0.4453125: 1080 wide gives a height of 480. The
        // banner layout uses the same factor.
        mImageFetcher = new ImageFetcher(this, mImageThumbSize, ((int) (mImageThumbSize * 0.4453125F)));
        
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
       
        mImageFetcher.setLoadingImage(R.drawable.loading_banner);
        
        // background banner image
        initView(savedInstanceState);
       
        // Comes after initView because it attaches listeners to imgViewpager and finishBtn, which
        // initView looks up.
        initHandler();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Close ImageFetcher cache
        mImageFetcher.closeCache();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // A cancelled Timer cannot be reused, so the fields are set back to null and onResume's
        // setupTimer call can create new ones.
        if (timeTask != null && timer != null) {
            timer.cancel();
            timeTask.cancel();
            timer = null;
            timeTask = null;
        }
        
        mImageFetcher.setPauseWork(false);
        // Reversed in onResume, which sets exit-early back to false.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume, initView's timer already exists, so setupTimer returns without
        // starting another.
        if (bannerList != null) {
            setupTimer();
        }
        
        mImageFetcher.setExitTasksEarly(false);
    }
    
    @Override
    public void onBackPressed() { 
        Intent it = new Intent();
        // No result is set when there is no pin list. Otherwise the caller receives the list in
        // its current, reordered state.
        if (pinItemList != null) {
            it.putExtra("pinItemList", pinItemList);
            it.putExtra(getString(R.string.getCurrentItem), imgViewpager.getCurrentItem());
            setResult(RESULT_OK, it);
        }
        
        BaseService.switchUIBack(this);
        finish();
    }
    
    protected void initView(Bundle savedInstanceState) {
        // getting banner list and pin list from the intent
        Intent it = this.getIntent();
        // The intent must carry extras with "bannerList"; bd and bannerList are used directly
        // below.
        Bundle bd = it.getExtras();
        
        bannerList = bd.getParcelableArrayList("bannerList");
        pinItemList = bd.getParcelableArrayList("pinItemList");
       
        int curScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int imgHeight = (int) (curScreenWidth * 0.4453125F);

        // take advantage of using ViewPager to switch images
        imgViewpager = (ViewPager) findViewById(R.id.imgViewpager);
        bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
        // Height is the screen width times 0.4453125, cast to int, so 720 pixels wide gives 320.
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight));
        pinListVw = (DragAndDropListView) findViewById(R.id.pinListVw);
        finishBtn = (Button) findViewById(R.id.finishBtn);
        LinearLayout.LayoutParams viewGroupLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

        mImageFetcher.setExitTasksEarly(false);
        // Each banner gets one empty ImageView; the banner contents are handled by
        // BannerPagerAdapter from bannerList.
        for (Banner banner : bannerList) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(viewGroupLayoutParams);
            imageList.add(iv);
        }
        // adapter and set viewpager adapter
        BannerPagerAdapter adapter = new BannerPagerAdapter(mImageFetcher, imageList, bannerList);
        imgViewpager.setAdapter(adapter);
        // Set before the starting page is chosen and before setupTimer; the timer tick and the
        // page listener wrap at imgCount - 1.
        imgCount = bannerList.size();
        // Uses the caller's page, or 0 when the key is missing.
        imgViewpager.setCurrentItem(bd.getInt(getString(R.string.getCurrentItem)));
        
        if (savedInstanceState != null) {
            // Saved state replaces the intent's list, keeping the order the user had set before
            // recreation.
            pinItemList = savedInstanceState.getParcelableArrayList(getString(R.string.adapter));
            imgViewpager.setCurrentItem( savedInstanceState.getInt(getString(R.string.getCurrentItem)));
        }

        // set up timer function for viewpager position 
        setupTimer();
        
        // With no pins, wallAdapter stays null and the list is replaced by the empty-list text.
        if (pinItemList != null && pinItemList.size() > 0) {
            wallAdapter = new MusicWallPinSortAdapter(this, pinItemList) {
                @Override
                protected void rowSelected(PinItem pin, int index) {

                }
            };
            
            pinListVw.setAdapter(wallAdapter);
            // Made visible here, while the empty branch hides the list through showEmptyMessage.
            pinListVw.setVisibility(View.VISIBLE);
            pinListVw.setDropListener(new DragAndDropListView.DropListener() {
                public void drop(int fromPosition, int toPosition){
                    // Reads the moved pin from the adapter at fromPosition, removes it from
                    // pinItemList and reinserts it at toPosition. With [A, B, C] and a drop from 0
                    // to 2, the removal leaves [B, C] and the insertion gives [B, C, A].
                    PinItem pin = wallAdapter.getItem(fromPosition);
                    pinItemList.remove(pin);
                    pinItemList.add(toPosition, pin);
                    
                    // renumber all pins and persist the new order
                    int len = pinItemList.size();
                    // Every pin is renumbered to its list index and written back, not just the
                    // moved one. [B, C, A] becomes B=0, C=1, A=2, at the cost of one provider
                    // update per pin.
                    for (int i = 0; i < len; i++) {
                        pinItemList.get(i).setOrder(i);
                        MelnolinContentManager.updatePin(MusicWallSortActivity.this.getContentResolver(), pinItemList.get(i).getSeq(), 
                                pinItemList.get(i).getContentValues());
                    }
                    
                    // Redraws the rows once the list order and the stored order agree.
                    wallAdapter.notifyDataSetChanged(); 
                }
            });
        } else {
            String msg = this.getResources().getString(R.string.LABEL_MUSICWALL_NoSongList);
            showEmptyMessage(pinListVw, msg);
        }
    }
    
    protected void initHandler() {
        // setup OnPageChangeListener
        imgViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {   
                lastIdx = position;
                currentIdx = position;
            }
            
            public void onPageScrolled(int position, 
                    float offset, int offsetPixels) {
                               
                if (isFinish) {
                    // Runs on the callback after one that held still on the selected page. Staying
                    // on the last page sets isRoundTrip at any offset, but the first page also
                    // needs zero offset. isFinish is cleared either way.
                    if (lastIdx == position && currentIdx == imgCount - 1 && position == imgCount - 1) {
                        isRoundTrip = true;
                    } else if (lastIdx == position && currentIdx == 0 && position == 0 && 
                            offset == 0f && offsetPixels == 0) {
                        isRoundTrip = true;
                    }
                    isFinish = false;
                } else {
                   // Sets isFinish only when this callback is on the selected page with zero
                   // offset and zero pixels; anything else clears it.
                   if (lastIdx == position && offset == 0f && offsetPixels == 0) {
                        isFinish = true;
                    } else {
                        isFinish = false;
                    }
                }
            }
            
            public void onPageScrollStateChanged(int state) { 
                // After a round trip, settling on the last page jumps to 0 and any other page
                // jumps to imgCount - 1. With 5 banners that is 4 to 0, or 0 to 4.
                if (state == ViewPager.SCROLL_STATE_IDLE && isRoundTrip) {
                    int idx = imgViewpager.getCurrentItem();
                    if (idx == imgCount - 1) {
                        imgViewpager.setCurrentItem(0);
                    } else {
                        imgViewpager.setCurrentItem(imgCount - 1);
                    }
                    
                    isRoundTrip = false;
                }
            }      
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Call onBackPressed() to return the sorted pin list
                MusicWallSortActivity.this.onBackPressed();
            }
        }); 
    }
    
    private void setupTimer() {
        // Returns early when a timer exists, so the calls from initView and the first onResume
        // leave only one running.
        if (timeTask != null || timer != null) {
            return;
        }
        
        timeTask = new TimerTask() {
            @Override
            public void run() {
                // The tick arrives on the Timer thread and is moved to the UI thread before the
                // pager is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int idx = imgViewpager.getCurrentItem();
                        // Moves forward one page and wraps from the last page to page 0, so 4
                        // banners cycle 0, 1, 2, 3, 0.
                        if (idx == imgCount - 1) {
                            imgViewpager.setCurrentItem(0);
                        } else {
                            imgViewpager.setCurrentItem(++idx);    
                        }
                    }
                });
            }
        };
        
        timer = new Timer();
        // Waits 5000 ms before the first tick, then repeats every 5000 ms until onPause cancels
        // the timer.
        timer.schedule(timeTask, 5000L, 
                5000L);
    }
    
    /**
     * Hides the list and adds the message TextView to rootListLayout at the list's child index, so
     * the text occupies the list's slot. If the list is not a direct child, the index is -1 and
     * addView appends the text instead.
     */
    protected void showEmptyMessage(ListView songListVw, String message){
    	songListVw.setVisibility(View.GONE);
		RelativeLayout rootListLayout = (RelativeLayout) findViewById(R.id.rootListLayout);
		int idx = rootListLayout.indexOfChild(songListVw);
		TextView emptyTextTV = GPhoneUtil.getEmptyWording(this, message);
		emptyTextTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootListLayout.addView(emptyTextTV, idx);
	}
}

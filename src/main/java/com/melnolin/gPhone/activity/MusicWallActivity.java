/*
 * Runs the home screen: a banner pager that scrolls by itself above a list of pins read from the
 * local content provider. onCreate sizes the image fetcher, then initMusicWallView wires the
 * views, takes banners from the static bannerList cache or from HomeBannerApi, and loads pins
 * through refreshPinItem into a MusicWallAdapter. Tapping a pin or a banner starts another
 * activity chosen by its type. A Timer moves the banner forward every five seconds; touches,
 * onPause and pin taps stop it, and onResume or initBannerList restart it. The edit and sort
 * screens send an updated pin list back through onActivityResult.
 */
package com.melnolin.gPhone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.MelnolinSharedPreferences;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountHelper;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.BannerPagerAdapter;
import com.melnolin.gPhone.adapter.MusicWallAdapter;
import com.melnolin.gPhone.api.HomeBannerApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.model.Banner;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneIntroWebView;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HomeView - Home page
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MusicWallActivity extends MenuFragmentActivity implements AccountHelper.AccountStateChangedListener{

    /**
     * handleIntent compares the intent action to this with equals, so only this exact string
     * starts the auto login.
     */
    public static final String ACTION_DO_LOGIN = "ACTION_DO_LOGIN";

    /**
     * Static, so once filled it outlives this activity instance. When it is non-null, initMusicWallView
     * builds banners without calling HomeBannerApi, and onResume only starts the auto-scroll timer
     * when it is set.
     */
    public static ArrayList<Banner> bannerList = null;

    /**
     * The edit and sort screens both use this code, so onActivityResult reads their results the
     * same way.
     */
    private static final int EDIT_REQUEST_CODE = 1;                     //Request to MusicWallEditActivity
    /**
     * onActivityResult uses this code to tell a LoginActivity result apart from an edit or sort
     * result.
     */
    private static final int LOGIN_REQUEST = 300;

    private static final String TAG = MusicWallActivity.class.getName();

    private ViewPager imgViewpager = null;                              //ViewPager of the banner image view
    private ListView pinListVw = null;                                  //ListView of the pin item
    private RelativeLayout bannerLayout = null;                         //Layout of the banner
    /**
     * Opens the edit and sort menu. It is hidden whenever the pin list is empty and shown again
     * once pins exist.
     */
    private Button menuListBtn = null;

    // Gesture recognition
    private Timer timer = null;
    /**
     * Created and cleared together with timer. setupTimer schedules only when both are null, so a
     * running timer is never scheduled twice. onPause cancels only when both are set.
     */
    private TimerTask timeTask = null;
    /**
     * Holds one ImageView per banner, added by initBannerList and handed to BannerPagerAdapter.
     */
    private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
    /**
     * getPinData clears and refills this list. The adapter is given this list, and the edit and
     * sort results replace it.
     */
    private ArrayList<PinItem> pinItemList = new ArrayList<PinItem>();
    private MusicWallAdapter pinAdapter = null;
    /**
     * The page onPageSelected last reported. onPageScrolled compares it with the first and last
     * page to notice a drag past either end.
     */
    private int currentIdx = 0;
    /**
     * Set by a scroll callback that settles on the selected page with zero offset. The next
     * callback reads it, may request a wrap, and clears it, so the flag alternates between
     * callbacks.
     */
    private boolean isFinish = false;
    /**
     * A wrap request to the other end of the banners. onPageScrollStateChanged carries it out once
     * the pager is idle and then clears it.
     */
    private boolean isRoundTrip = false;
    /**
     * Set together with currentIdx in onPageSelected, and compared with the scrolled position to
     * see whether the pager stayed on the same page.
     */
    private int lastIdx = 0;
    /**
     * The banner count, set in initBannerList. The wrap logic and the timer treat imgCount - 1 as
     * the last page.
     */
    private int imgCount = 0;

    /* Set when a banner web page is opened, so the pins are not reloaded on return */
    private boolean isWebView = false;

    /** Record create or not; true is to create,otherwise no */
    private boolean isCreate = true;

    /**
     * Created in onCreate with this activity as its listener, so account changes arrive in
     * onAccountStateChanged. It is closed in onDestroy.
     */
    private AccountHelper ah;
    /**
     * getPinData appends the ids of pins of type 5 with commas between them while isCreate is
     * true. For ids "12" and "34" the result is "12,34".
     */
    private String singerIds = "";
    /**
     * The empty list message that showEmptyMessage inserts. It is kept so the old view can be
     * removed before a new one is added.
     */
    private TextView emptyTextTV;

    /**
     * Reports the start of this screen to EasyTracker. onStop reports the matching stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Saves the current banner position.
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSavedInstanceState outstate is null:"+(outState==null));
        // Saves the current banner page under the key from the getCurrentItem string resource.
        // initBannerList reads the same key to restore the page after recreation.
        outState.putInt(getString(R.string.getCurrentItem), imgViewpager.getCurrentItem());
    }

    /**
     * Initial View
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music_wall);
        // Passing this twice makes the activity both the context and the listener whose
        // onAccountStateChanged reloads the pins.
        ah = new AccountHelper(this,this);

        // The launching intent is checked here, so an ACTION_DO_LOGIN start opens the login screen
        // right away.
        handleIntent(getIntent());

        // Setting imageFetch for the music wall banner
        int deviceWidth = Utils.getDeviceWidthPix(this);
        // Banner height is 0.4453125 of the width. For example, 1080 px gives (int) 480.9375 = 480
        // px, and 720 px gives 320 px. initMusicWallView sizes bannerLayout with the same factor.
        getImageFetcher().setImageSize(deviceWidth, (int)((float)deviceWidth*0.4453125f));
        // This drawable is shown while a banner image is still loading.
        getImageFetcher().setLoadingImage(R.drawable.loading_banner);
        getImageFetcher().setExitTasksEarly(false);

        // Must run before initBannerPagerHandler, because this call assigns imgViewpager and the
        // next call sets a listener on it.
        initMusicWallView(savedInstanceState);
        initBannerPagerHandler();

        // Sets the shared preference APP_RELOAD_COUNT to 0 each time this activity is created.
        MelnolinSharedPreferences.putInt(getApplicationContext(), "APP_RELOAD_COUNT", 0);
    }


    @Override
    public void onNewIntent(Intent intent) {
        // An intent that reaches the running instance gets the same handling as the launching one.
        // Since setIntent is not called, getIntent still returns the first intent.
        handleIntent(intent);
    }


    /**
     * Only ACTION_DO_LOGIN is acted on. It opens LoginActivity for result with action
     * "ACTION_AUTO", and onActivityResult handles that under LOGIN_REQUEST.
     */
    private void handleIntent(Intent intent) {

        // A null or empty action is skipped by TextUtils.isEmpty, and any action other than
        // ACTION_DO_LOGIN is ignored.
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action))
            if (ACTION_DO_LOGIN.equals(action)) {

                // Execute the login behavior
                Intent login = new Intent(this, LoginActivity.class);
                // SINGLE_TOP reuses a LoginActivity that is already on top of the stack instead of
                // stacking a second one.
                login.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                login.setAction("ACTION_AUTO");

                startActivityForResult(login, LOGIN_REQUEST);

            }
    }

    @Override
    public void onAccountStateChanged(String email, MelnolinAccountManager.AccountState accountState, Bundle args) {
        Log.i("onAccountStateChanged", "MusicWallActivity onAccountStateChanged inCall");
        // A login, logout or offline change reloads the pins from the local store, so the list
        // follows the current account.
        refreshPinItem();
    }

    /**
     * Called when device turn home screen
     */
    @Override
    public void onPause() {
        super.onPause();
        // Sets the image fetcher flag to false, the same value onCreate uses.
        getImageFetcher().setExitTasksEarly(false);
        // Both fields are nulled after the cancel, so setupTimer, called from onResume when
        // banners are cached, builds a new Timer, because a cancelled Timer cannot be scheduled
        // again.
        if (timeTask != null && timer != null) {
            timer.cancel();
            timeTask.cancel();
            timer = null;
            timeTask = null;
        }
    }


    /**
     * When the music Wall is created will be invoked
     */
    @Override
    protected void onResume() {
        super.onResume();
        // isWebView is set only when a banner opens a web page. Coming back from that page skips
        // one pin reload and clears the flag, and every other resume reloads the pins.
        if(isWebView){
            //WebView track return
            isWebView = false;
        }else{
            refreshPinItem();
        }
        // bannerList stays null until a banner load succeeds, so the timer restarts only once
        // banners exist. On the first load initBannerList starts the timer itself.
        if( null != bannerList) {
            setupTimer();
        }

        // The first resume after onCreate only clears isCreate and leaves the progress dialog
        // alone. Each later resume dismisses it.
        if(isCreate == false) {
            dismissProgressDialog();
        } else {
            isCreate = false;
        }

    }
	
    @Override
     public boolean onCreateOptionsMenu(Menu menu) {
		// The same menu resource is inflated by the popup menu on menuListBtn.
		getMenuInflater().inflate(R.menu.menu_music_wall, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// This event is sent for every selection, including items that fall through to the default
    	// case.
    	sendEventToGA("2.1 編輯釘選");
        switch (item.getItemId()) {
            case R.id.deletePinItem:
                sendEventToGA("2.1.1 刪除釘選");
                //Intent to MusicWallEditActivity
                Intent it = new Intent(MusicWallActivity.this, MusicWallEditActivity.class);
                //The variable of passing into MusicWallEditActivity
                Bundle extras = new Bundle();
                //Passing variable
                extras.putParcelableArrayList("bannerList", bannerList);
                // The cached banners, the pins and the banner page go to the edit screen. It is
                // expected to return the new pin list and page under the same keys.
                extras.putParcelableArrayList("pinItemList", pinItemList);
                extras.putInt(getString(R.string.getCurrentItem), imgViewpager.getCurrentItem());
                it.putExtras(extras);

                // The result comes back to onActivityResult under EDIT_REQUEST_CODE.
                startActivityForResult(it, EDIT_REQUEST_CODE);

                BaseService.switchUI(MusicWallActivity.this);
                return true;
            case R.id.sortedPinItem:
                // The sort branch sends the same extras as the delete branch, to
                // MusicWallSortActivity with the same request code.
                sendEventToGA("2.1.2 排序釘選");
                //Intent to MusicWallSortActivity
                Intent it_sort = new Intent(MusicWallActivity.this, MusicWallSortActivity.class);
                //The variable of passing into MusicWallSortActivity
                Bundle extras_sort = new Bundle();
                //Passing variable
                extras_sort.putParcelableArrayList("bannerList", bannerList);
                extras_sort.putParcelableArrayList("pinItemList", pinItemList);
                extras_sort.putInt(getString(R.string.getCurrentItem), imgViewpager.getCurrentItem());
                it_sort.putExtras(extras_sort);

                startActivityForResult(it_sort, EDIT_REQUEST_CODE);

                BaseService.switchUI(MusicWallActivity.this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case EDIT_REQUEST_CODE:
                // Both edit and sort return under EDIT_REQUEST_CODE, each with the updated pin
                // list and banner position. Any failure reading the result leaves pinItemList
                // as a new empty list, which the check below treats as empty.
                try{
                    // A result without data, such as a cancelled screen, throws here and goes to
                    // the catch block.
                    pinItemList = data.getExtras().getParcelableArrayList("pinItemList");
                    pinAdapter.setPinItemList(pinItemList);
                    pinAdapter.notifyDataSetChanged();
                    // Restores the banner page that the edit or sort screen sent back.
                    imgViewpager.setCurrentItem(data.getExtras().getInt(
                        getString(R.string.getCurrentItem)));
                }
                catch(Exception e){
                    pinItemList = new ArrayList<PinItem>();
                }
                break;
            case LOGIN_REQUEST:
                // Only a successful login is acted on. A cancelled login leaves this screen as it
                // is.
                if(resultCode == RESULT_OK) {
                	/** Handle offline state should return to DownloadedTabActivity */
                	if (ah.getAccountState() == MelnolinAccountManager.AccountState.OFFLINE){
                		Intent intent = new Intent(this, DownloadedTabActivity.class);
                        startActivity(intent);
                        finish();
                	}
                }
                break;
            default:
                break;
        }

        // Runs after every result, including a login result, and shows the empty message when no
        // pins remain.
        if(pinItemList == null || pinItemList.size() == 0){
            String msg = getResources().getString(R.string.LABEL_MUSICWALL_NoSongList);

            // This finds the same list view as the pinListVw field, looked up again by id.
            ListView pinListVw = (ListView) findViewById(R.id.pinListVw);
            // A list that is already hidden already has its empty message, so it is not added a
            // second time.
            if(pinListVw.getVisibility() != View.GONE){
                showEmptyMessage(pinListVw, msg);
            }

            // The button is hidden only on SDK 11 and above, the same levels where it opens the
            // popup menu.
            if (android.os.Build.VERSION.SDK_INT >= 11 && menuListBtn != null) {
                menuListBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the AccountHelper created in onCreate.
        ah.close();
    }

    /**
     * The method of initial view
     * @param savedInstanceState saved index
     */
    protected void initMusicWallView(final Bundle savedInstanceState) {
        // Uses the same 0.4453125 factor as onCreate, so the banner area and the fetched images
        // share one height.
        int imgWidth = getResources().getDisplayMetrics().widthPixels;
        final int imgHeight = (int)((float)imgWidth*0.4453125f);

        imgViewpager = (ViewPager)findViewById(R.id.imgViewpager);
        pinListVw = (ListView)findViewById(R.id.pinListVw);
        //Layout
        bannerLayout  = (RelativeLayout) findViewById(R.id.bannerLayout);
        // Fixes the banner area at the derived height and the full width.
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight));

        //For banner list
        final ListView view = (ListView) findViewById(R.id.pinListVw);
        // Every banner ImageView gets these params: full width and its own height.
        final LinearLayout.LayoutParams imgParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);

        menuListBtn = (Button) findViewById(R.id.menuListBtn);
        // Shown by default. The pin loading at the end of this method hides it again when the list
        // is empty.
        menuListBtn.setVisibility(View.VISIBLE);

        // PopupMenu requires API 11, so older devices take the other branch.
        if(android.os.Build.VERSION.SDK_INT >= 11){
            menuListBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    // The popup is anchored to the tapped button and repeats the options menu's
                    // handling. Here an unknown item returns false instead of going to the
                    // superclass.
                    PopupMenu popup = new PopupMenu(MusicWallActivity.this, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_music_wall, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                        	sendEventToGA("2.1 編輯釘選");
                            switch (item.getItemId()) {
                                case R.id.deletePinItem:
                                    sendEventToGA("2.1.1 刪除釘選");
                                    //Intent to MusicWallEditActivity
                                    Intent it = new Intent(MusicWallActivity.this, MusicWallEditActivity.class);
                                    //The variable of passing into MusicWallEditActivity
                                    Bundle extras = new Bundle();
                                    //Passing variable
                                    extras.putParcelableArrayList("bannerList", bannerList);
                                    extras.putParcelableArrayList("pinItemList", pinItemList);
                                    extras.putInt(getString(R.string.getCurrentItem), imgViewpager.getCurrentItem());
                                    it.putExtras(extras);

                                    startActivityForResult(it, EDIT_REQUEST_CODE);

                                    BaseService.switchUI(MusicWallActivity.this);
                                    return true;
                                case R.id.sortedPinItem:
                                    sendEventToGA("2.1.2 排序釘選");
                                    //Intent to MusicWallSortActivity
                                    Intent it_sort = new Intent(MusicWallActivity.this, MusicWallSortActivity.class);
                                    //The variable of passing into MusicWallSortActivity
                                    Bundle extras_sort = new Bundle();
                                    //Passing variable
                                    extras_sort.putParcelableArrayList("bannerList", bannerList);
                                    extras_sort.putParcelableArrayList("pinItemList", pinItemList);
                                    extras_sort.putInt(getString(R.string.getCurrentItem), imgViewpager.getCurrentItem());
                                    it_sort.putExtras(extras_sort);

                                    startActivityForResult(it_sort, EDIT_REQUEST_CODE);

                                    BaseService.switchUI(MusicWallActivity.this);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });

                    popup.show();
                }
            });
        }else{
            menuListBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(final View v){
                        try {
                            // On older devices a tap runs the shell command "input keyevent 82".
                            // An IOException from exec is only printed.
                            String keyCommand = "input keyevent 82";
                            Runtime runtime = Runtime.getRuntime();
                            runtime.exec(keyCommand);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
        }

        //Analyze banner
        if(null != bannerList){
            initBannerList(bannerList, imgParams, savedInstanceState);
        }else{
            // The auth id string is the one argument given to the banner request.
            final String authIdStr = MelnolinAccountManager.getInstance().getAuthIdString();
            final HomeBannerApi api = new HomeBannerApi(this);
            api.setApiCallback(new HomeBannerApi.Callback(){
                @Override
                public void onCompleted(HomeBannerApi.Result result, MelnolinRESTTask.Response response){
                    // On error no banners are built and bannerList stays null. The loading
                    // indicators are cleared, and the next time this method runs the request is
                    // made again.
                    if ((response.getError() != null))
                    {
                        ImageView iv = new ImageView(MusicWallActivity.this);
                        iv.setLayoutParams(imgParams);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);

                        loadingCircle.setVisibility(View.GONE);
                        dismissProgressDialog();
                    }else{
                        // On success the banners are built, cached in bannerList, and the timer
                        // starts.
                        initBannerList(result.getBannerResult(), imgParams, savedInstanceState);
                    }
                }
            });
            api.execute(authIdStr);
        }

        //Analyze pin
        refreshPinItem(true);
    }

    /**
     * The method of initial Handler
     */
    protected void initBannerPagerHandler() {

        //To support gestures
        imgViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both fields take the selected page. onPageScrolled then compares them with the
                // position being scrolled.
                lastIdx = position;
                currentIdx = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A wrap needs two scroll callbacks in a row on the same page. With 3 banners,
                // dragging past page 2 reports position 2 with zero offset, which sets isFinish.
                // The next callback at position 2 sets isRoundTrip. At page 0 both offsets must
                // also be zero.
                if(isFinish) {
                    if(lastIdx == position && currentIdx == imgCount - 1 && position == imgCount - 1) {
                        isRoundTrip = true;
                    } else if(lastIdx == position && currentIdx == 0 && position == 0 && positionOffset == 0 && positionOffsetPixels == 0) {
                        isRoundTrip = true;
                    }
                    isFinish = false;
                } else if(!isFinish) {
                    // The first of the two callbacks: the pager reports the selected page with
                    // zero offset. Any other callback clears the flag.
                    if(lastIdx == position && positionOffset == 0 && positionOffsetPixels == 0) {
                        isFinish = true;
                    } else {
                        isFinish = false;
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the idle state, so the jump happens only after the drag has settled.
                if (state == 0 && isRoundTrip){
                    int idx  = imgViewpager.getCurrentItem();
                    // Jumps from the last page to the first, or from the first page to the last.
                    // With 3 banners, page 2 goes to 0 and page 0 goes to 2.
                    if(idx == imgCount - 1) {
                        imgViewpager.setCurrentItem(0);
                    } else {
                        imgViewpager.setCurrentItem(imgCount - 1);
                    }
                    isRoundTrip = false;
                }
            }
        });
    }

    /**
     * Initial Timer
     */
    private void setupTimer(){
        // Skips scheduling while a timer already exists, so repeated touch-up or resume events
        // cannot start a second one.
        if(timeTask == null && timer == null) {
            timeTask = new TimerTask(){
                public void run(){
                    // TimerTask runs on the Timer's own thread, so the pager change is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            // Advances one page and wraps after the last. With 3 banners the
                            // sequence is 0, 1, 2, 0.
                            int idx  = imgViewpager.getCurrentItem();
                            if(idx == imgCount - 1) {
                                imgViewpager.setCurrentItem(0);
                            } else {
                                imgViewpager.setCurrentItem(idx + 1);
                            }
                        }
                    });
                }
            };

            timer = new Timer();
            // The first move comes 5000 ms after scheduling, then one every 5000 ms.
            timer.schedule(timeTask, 5000, 5000);
        }
    }

    /** Turn off the timer*/
    private void stopTimer()
    {
        // Cancelling the Timer also drops its scheduled task. Both fields are cleared so
        // setupTimer can build a new pair.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
            timeTask = null;
        }
    }

    /**
     * Get the PinItems, and initialize singerIds
     */
    private void getPinData(){
        // Clearing in place keeps the same list object the adapter was given.
        pinItemList.clear();
        // listPins returns a cursor over the stored pins in the provider's order.
        Cursor cursor = MelnolinContentManager.listPins(getContentResolver());
        Log.i("MelnolinContentManager", "listPins:"+cursor.getCount());
        // An empty cursor fails moveToFirst and leaves the list empty. The caller then shows the
        // empty message.
        if(cursor!=null&&cursor.moveToFirst())
        {
            do
            {
                // Each PinItem is read from the current cursor row.
                PinItem item=new PinItem(cursor);              
                pinItemList.add(item);
              //取得歌手id
                if(isCreate && item.getType() == 5){
                	// A comma is added only when ids are already present. The first id "12" gives
                	// "12", and a second id "34" gives "12,34".
                	if(singerIds.trim().length() != 0 )
                		singerIds += ",";
                	singerIds += item.getId();
                }
            }
            while(cursor.moveToNext());
        }
        if(cursor!=null){
            // The cursor is closed once every row has been copied into PinItems.
            cursor.close();
        }
    }

    @Override
    protected void showEmptyMessage(final ListView songListVw, String msg){
        // Hides the list, and puts a message view in its place in rootListLayout.
        songListVw.setVisibility(View.GONE);

        RelativeLayout rootListLayout = (RelativeLayout) findViewById(R.id.rootListLayout);
        // Removes the earlier message so that only one message view is ever in the layout.
        if(emptyTextTV != null){
            rootListLayout.removeView(emptyTextTV);
        }
        int idx = rootListLayout.indexOfChild(songListVw);

        emptyTextTV = GPhoneUtil.getEmptyWording(this, msg);
        emptyTextTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        // Inserting at the list's old index puts the message where the list was, and the list
        // moves one place later.
        rootListLayout.addView(emptyTextTV, idx);
    }

    /**
     * Reloads the pins without making row taps stop the timer. It is called from onResume, from
     * account changes and after a pin is deleted. Once the adapter exists the flag has no effect.
     */
    public void refreshPinItem(){
        refreshPinItem(false);
    }


    private void refreshPinItem(final boolean stopTimer){
        getPinData();
        if(pinAdapter == null){
            // The adapter is built only once. The stopTimer flag it captures comes from this first
            // call, which initMusicWallView makes with true, so row taps stop the banner timer. Later
            // calls only swap the data.
            pinAdapter = new MusicWallAdapter(this, pinItemList,false){
                
                @Override
                protected void rowSelected(final PinItem pin, int index){

                    // A tap stops the banner timer before this screen is left. The timer restarts
                    // in onResume.
                    if (stopTimer){
                        stopTimer();
                    }

                    //A playlist pin whose playlist is no longer in the local DB: prompt to delete the pin
                    if(6 == pin.getType() || 9 == pin.getType() ) {
                        Cursor corsur = getContentResolver().query(
                            PlaylistContract.CONTENT_URI,
                            null,
                            "id=?",
                            new String[] {pin.getId()},
                            null);
                        // No row means the playlist is gone. The dialog's button deletes the pin
                        // by its seq value and reloads the list, and the return skips the
                        // redirect.
                        if(corsur.getCount()<=0){
                            corsur.close();
                            new AlertDialog.Builder(MusicWallActivity.this)
                                .setMessage(R.string.LABEL_SongMenuDeleted)
                                .setPositiveButton(R.string.BUTTON_CancelPin, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Remove the pin in the local DB
                                        MelnolinContentManager.deletePin(getContentResolver(), pin.getSeq());
                                        refreshPinItem();
                                    }
                                })
                                .show();
                            
                            return;
                        }else{
                            // The playlist exists, so the cursor is closed and the normal redirect
                            // follows.
                            corsur.close();
                        }
                    }

                    // The redirect type decides where the tap goes. For type 1 the pin's own type
                    // then picks the screen.
                    int type=pin.getRedirectType();
                    MelnolinAccountManager.getInstance().getAuthIdString();
                    switch(type){
                        case 1:
                            // A pin of type 8 opens DownloadedTabActivity with its subtitle, id
                            // and type, and this screen closes.
                            if(8 == pin.getType()){
                                Bundle extras_downloaded = new Bundle();
                                extras_downloaded.putString(getString(R.string.TITLE_KEY), pin.getSubTitle());
                                extras_downloaded.putString(getString(R.string.ID_KEY), pin.getId());
                                extras_downloaded.putString(getString(R.string.TYPE_KEY), pin.getType() + "");
                                BaseService.switchUI(MusicWallActivity.this, DownloadedTabActivity.class, extras_downloaded);
                                finish();

                            }else if(6 == pin.getType()){
                                // Offline, a playlist whose content is not marked updated shows
                                // the m9_2_9 alert. The break leaves the switch, so the user stays
                                // here.
                                if (MelnolinAccountManager.getInstance().isOffline()) {
                                    final boolean playlistContentUpdated = MelnolinContentManager.playlistContentUpdated(getContentResolver(),
                                            pin.getId());
                                    if (!playlistContentUpdated) {
                                        MelnolinAlert alert = new MelnolinAlert();
                                        AlertDialog dialog = alert.create(MusicWallActivity.this, 1,
                                                getString(R.string.m9_2_9));
                                        dialog.show();
                                        break;
                                    }
                                }
                                // The pin id is passed both as the first and the third argument,
                                // and this screen then closes.
                                CustomSongListActivity.switchUi(MusicWallActivity.this, pin.getId(), pin.getSubTitle(), pin.getId());
                                finish();
                            }else if(9 == pin.getType()){
                                if (MelnolinAccountManager.getInstance().isOffline()) {
                                    final boolean playlistContentUpdated = MelnolinContentManager.playlistContentUpdated(getContentResolver(),
                                            pin.getId());
                                    if (!playlistContentUpdated) {
                                        MelnolinAlert alert = new MelnolinAlert();
                                        AlertDialog dialog = alert.create(MusicWallActivity.this, 1,
                                                getString(R.string.m9_2_9));
                                        dialog.show();
                                        break;
                                    }
                                }
                                // A pin of type 9 follows the same offline check but opens
                                // TracingSongListActivity.
                                TracingSongListActivity.switchUi(MusicWallActivity.this, pin.getId(), pin.getSubTitle(), pin.getId());
                                finish();
                            }else if (!MelnolinAccountManager.getInstance().isOffline()
                                    && Utils.networkIsConnected(context)) {
                        			
                                // Any other type-1 pin needs an online account and a network. It
                                // opens SongListActivity with the pin's request tag and parameter,
                                // parsed as "song". This screen stays open.
                                Bundle extras = new Bundle();
                                extras.putString("REQUEST_TAG", pin.getTag());
                                extras.putString("REQUEST_PARAM", pin.getParam());
                                extras.putString("PARSER_TAG", "song");
                                extras.putString(getString(R.string.TITLE_KEY), pin.getSubTitle());
                                extras.putString(getString(R.string.ID_KEY), pin.getId());
                                extras.putInt(getString(R.string.TYPE_KEY), pin.getType());
                            
                                BaseService.switchUI(MusicWallActivity.this, SongListActivity.class, extras);
                            }
                            else{
                                // Without a connection the progress indicators are cleared before
                                // the network error alert is shown.
                                dismissProgressDialog();
                                loadingCircle.setVisibility(View.GONE);
                                showNetworkErrorAlert();
                            }
                            break;
                        case 2:
                            // Redirect type 2 opens AlbumListActivity with the pin's tag and
                            // parameter, parsed as "album", with no network check here.
                            Bundle extras = new Bundle();
                            extras.putString("REQUEST_TAG", pin.getTag());
                            extras.putString("REQUEST_PARAM", pin.getParam());
                            extras.putString("PARSER_TAG", "album");
                            extras.putString(getString(R.string.TITLE_KEY), pin.getSubTitle());
                            extras.putString(getString(R.string.ID_KEY), pin.getId());
                            extras.putInt(getString(R.string.TYPE_KEY), pin.getType());

                            BaseService.switchUI(MusicWallActivity.this, AlbumListActivity.class, extras);
                            break;
                        case 3:
                            //Redirect tracing star
                            Intent it = new Intent(MusicWallActivity.this, TracingStarListActivity.class);
                            startActivity(it);
                            BaseService.switchUI(MusicWallActivity.this);
                            // This screen closes after opening the list, as it also does for types
                            // 5 and 6.
                            finish();
                            break;
                        case 4:
                            //Redirect singer info
                            if(!MelnolinAccountManager.getInstance().isOffline() &&
                                    Utils.networkIsConnected(MusicWallActivity.this)) {
                                String singerid = pin.getId();
                                SingerInfoActivity.switchUI(MusicWallActivity.this, singerid);
                            } else {
                                dismissProgressDialog();
                                loadingCircle.setVisibility(View.GONE);
                                showNetworkErrorAlert();
                            }
                            break;
                        case 5:
                            //Redirect top album
                            Intent it_a = new Intent(MusicWallActivity.this, BrowseByAlbumListActivity.class);
                            startActivity(it_a);
                            BaseService.switchUI(MusicWallActivity.this);
                            finish();
                            break;
                        case 6:
                            //Redirect singer
                            Intent it_s = new Intent(MusicWallActivity.this, BrowseBySingerListActivity.class);
                            startActivity(it_s);
                            BaseService.switchUI(MusicWallActivity.this);
                            finish();
                            break;
                        default:
                            break;
                    }
                }

            };
            // The adapter is attached only once. Later reloads reach it through setDataList.
            pinListVw.setAdapter(pinAdapter);
            // A new adapter also shows the menu button again on SDK 11 and above.
            if (android.os.Build.VERSION.SDK_INT >= 11 && menuListBtn != null) {
                menuListBtn.setVisibility(View.VISIBLE);
            }
        }else{
            // Later reloads hand the refreshed list to the existing adapter and redraw it.
            pinAdapter.setDataList(pinItemList);
            pinAdapter.notifyDataSetChanged();
        }

        // With pins, the list and menu button are shown and any earlier empty message is hidden.
        if(pinItemList != null && pinItemList.size() > 0){
            dismissProgressDialog();
            pinListVw.setVisibility(View.VISIBLE);
            menuListBtn.setVisibility(View.VISIBLE);
            if(emptyTextTV != null){
                emptyTextTV.setVisibility(View.GONE);
            }
        }else{
            String msg = getResources().getString(R.string.LABEL_MUSICWALL_NoSongList);
            // With no pins, the empty message replaces the list and the menu button is hidden.
            showEmptyMessage(pinListVw, msg);
            
            if(Build.VERSION.SDK_INT >= 11 && menuListBtn != null){
            	menuListBtn.setVisibility(View.GONE);
            }
        }

    }

    private void initBannerList(ArrayList<Banner> resultList, LinearLayout.LayoutParams imgParams,
        Bundle savedInstanceState){

        // Sets the page count used by the wrap logic and the timer before any page can scroll.
        imgCount = resultList.size();

        MelnolinAccountManager.getInstance().getAuthIdString();
        // Each banner gets its own full-width ImageView, stretched with FIT_XY to the banner
        // height.
        for(final Banner banner : resultList){

            ImageView iv = new ImageView(this);
            iv.setLayoutParams(imgParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            // A press stops the timer, and a release restarts it and counts as a click. When the
            // pager takes over a swipe the view gets ACTION_CANCEL, which restarts the timer
            // without a click.
            iv.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    boolean bannerClick = false;
                    // If the user touches the screen, stop the timer
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        stopTimer();
                    }

                    else if(event.getAction() == MotionEvent.ACTION_UP) {
                    //the user has stopped touching the screen
                        //setup the timer and the banners will be shown again
                        bannerClick = true;
                        setupTimer();

                    }else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                        setupTimer();
                    }

                    if (bannerClick){
                        // Each banner click is reported to analytics with the banner title as its
                        // label.
                        MelnolinTracker.getInstance(MusicWallActivity.this).sendEventToGA("首頁banner",
                            "點擊", banner.getBannerTitle(), 1);
                        switch( banner.getClickType() )
                        {
                            // Click type 1 opens the album by id, and type 2 opens the singer by
                            // id. Both need an online account and a network.
                            case 1:
                                //AlbumDetail
                                if (!MelnolinAccountManager.getInstance().isOffline() &&
                                        Utils.networkIsConnected(MusicWallActivity.this)) {
                                    String albumId = banner.getAlbumId();
                                    AlbumActivity.switchUI(MusicWallActivity.this, albumId);
                                } else {
                                    showNetworkErrorAlert();
                                }
                                break;
                            case 2:
                                //SingerInfo
                                if (!MelnolinAccountManager.getInstance().isOffline() &&
                                        Utils.networkIsConnected(MusicWallActivity.this)) {
                                    String singerid = banner.getsingerId();
                                    SingerInfoActivity.switchUI(MusicWallActivity.this, singerid);
                                } else {
                                    showNetworkErrorAlert();
                                }
                                break;
                            case 3:
                                //SongList
                                Bundle extras = new Bundle();
                                extras.putString("REQUEST_TAG", "playlist_info");
                                extras.putString("REQUEST_PARAM", "playlistid=" +
                                    banner.getPlayListId());
                                extras.putString("PARSER_TAG", "song");
                                extras.putString(getString(R.string.TITLE_KEY),
                                        banner.getBannerTitle());
                                extras.putString(getString(R.string.ID_KEY),
                                        banner.getPlayListId());
                                extras.putInt(getString(R.string.TYPE_KEY), 3);

                                BaseService.switchUI(MusicWallActivity.this,
                                    SongListActivity.class, extras);
                                break;
                            case 4:
                                Log.i("BannerURL",banner.getUrl());
                                // The flag is set before the web page opens, so the next onResume
                                // skips its pin reload.
                                isWebView = true;
                                Intent webView = new Intent(MusicWallActivity.this, GPhoneIntroWebView.class);
                                webView.putExtra("webViewTitle",banner.getBannerTitle());
                                webView.putExtra("webViewUrl",banner.getUrl());
                                MusicWallActivity.this.startActivity(webView);
                                break;
                            default:
                                break;
                        }
                    }

                    // Returning true consumes every touch on the banner image.
                    return true;
                }
            });

            imageList.add(iv);
        }

        // Banner pager adapter
        BannerPagerAdapter adapter = new BannerPagerAdapter(getImageFetcher(),
            imageList, resultList);
        imgViewpager.setAdapter(adapter);

        if(savedInstanceState != null) {
            // After recreation the saved page from onSaveInstanceState is restored.
            imgViewpager.setCurrentItem(savedInstanceState.getInt(getString(R.string.getCurrentItem)));
        }

        // Caching the list in the static field lets later instances skip the banner request.
        bannerList = resultList;

        loadingCircle.setVisibility(View.GONE);

        // Auto-scrolling starts as soon as the pages exist. The guard in setupTimer stops a second
        // timer from starting.
        setupTimer();
    }

    private void showNetworkErrorAlert(){
        // MelnolinAlert builds the dialog from code 9109 and this activity.
        MelnolinAlert alert = new MelnolinAlert();
        AlertDialog dialog = alert.create(this, 9109);
        dialog.show();
    }

    private void sendEventToGA(final String action) {
        // Every UI event uses the same category and action strings with the value 1, and only the
        // label changes.
        MelnolinTracker.getInstance(MusicWallActivity.this).sendEventToGA("UI操作", "點擊", action, 1);
    }
}

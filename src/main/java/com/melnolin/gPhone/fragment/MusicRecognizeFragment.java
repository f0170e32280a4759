/*
 * Hosts a music-recognition screen that starts and binds a local recognition service, receives its
 * callbacks as the registered listener, and swaps between idle, listening, no-result and
 * result-list layouts. A tap runs one recognition and a long press runs repeated recognition with
 * a 30-second period; either one pauses media playback once the service accepts the start. Results
 * are kept in a shared parser field that the list adapter and the item click handler both read by
 * position. The service is started and bound in onResume, unbound in onPause and stopped in
 * onDestroyView, so callbacks only arrive while the screen is resumed and connected.
 */
package com.melnolin.gPhone.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.ACRCloud.RecognizedSong;
import com.melnolin.ACRCloud.ResultParser;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.ACRCloudRVLAdapter;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.service.MusicRecognizeService;
import com.melnolin.gPhone.service.RecognizeListener;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.SilderView.TextSliderView;
import com.melnolin.model.Song;

import java.util.ArrayList;
import java.util.List;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import app.checks.DownloadChecks;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import tasks.SongActionTask;

/**
 * Acts as the service's listener: the recognition service calls the listener methods below, and
 * each one maps an event onto a layout state via setLayoutState.
 */
public class MusicRecognizeFragment extends com.melnolin.gPhone.fragment.MelnolinFragment implements RecognizeListener
{
    private static String TAG = MusicRecognizeFragment.class.getSimpleName();

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; isActive uses it to delay a stop.
     */
    private android.os.Handler uiHandler = new android.os.Handler();

    /**
     * Starts empty and is replaced only by a result that has at least one song, so the list keeps
     * showing the last non-empty result.
     */
    private ResultParser recognizeResult = new ResultParser();
    /**
     * These ratios are read from dimension resources in initFragmentView and then multiplied by
     * the screen height or width to size the views.
     */
    private float itemWidthRatio = 0;
    private float bannerWidthRatio = 0;
    private float buttonSizeRatio = 0;
    /**
     * Derived in initFragmentView from the usable height; the three margins that follow are
     * fractions of horizontalMargin.
     */
    private float itemWidth = 0;
    private float horizontalMargin = 0;
    private float verticalMargin = 0;
    private float listMargin = 0;

    private RelativeLayout mainContainer = null;
    private RelativeLayout circleContainer = null;
    private LottieAnimationView listeningAnimation = null;
    private TextView listeningText = null;

    private LottieAnimationView idleAnimation = null;
    private SliderLayout sliderLayout = null;

    private ImageView recognizeButton = null;

    private ImageView resultIcon = null;
    private TextView resultText = null;
    private ImageView ringImage = null;
    private ImageButton stopButton = null;

    private RelativeLayout listContainer = null;
    private RecyclerView resultList = null;

    private RelativeLayout autoResultPanel = null;
    private TextView titleText = null;
    private TextView subtitleText = null;

    /**
     * Set only in onServiceConnected and cleared on disconnect; every recognition call checks it
     * for null first, because binding is asynchronous.
     */
    private MusicRecognizeService boundService = null;
    /**
     * Guards bind and unbind so neither runs twice; it is set from the bindService return value
     * and again when the connection arrives.
     */
    private boolean bound = false;


    private MarginDecoration itemDecoration = null;
    private ACRCloudRVLAdapter resultAdapter = null;

    /**
     * One shared instance serves every row; the row position travels in the tapped view's tag, not
     * in the listener.
     */
    private ACRCloudRVLAdapterClickListener clickListener = new ACRCloudRVLAdapterClickListener();

    /**
     * Handles taps on the three row controls, each of which carries its adapter position as an
     * Integer tag; the position is checked against the current result count before use.
     */
    class ACRCloudRVLAdapterClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // A tap can arrive after the view has been torn down, and the work below needs a live
            // activity.
            if (!isFragmentAlive())
                return;
            if (getResultCount() == 0)
                return;
            int id = view.getId();

            switch (id)
            {
                // Add-to-playlist control: it needs network and login, then an account with a pay
                // type, before the song picker opens.
                case R.id.ring_song_container2:
                    if(!DownloadChecks.checkNetworkAndLogin(getActivity()))
                        return;
                    if (AccountManager2.getInstance().hasNoPayTypeId())
                    {
                        // Shows an alert for account state and stops; the numeric code selects the
                        // dialog text inside the alert class.
                        new MelnolinAlert().createDialogForCode(getActivity(), 9112).show();
                        return;
                    }
                    else
                    {
                        int index = (Integer)view.getTag();
                        // The tag can be stale if the result list changed after the row was bound,
                        // so positions outside 0..count-1 are ignored.
                        if (index >= getResultCount() || index < 0)
                            return;
                        RecognizedSong item = getResultItem(index);
                        if (item.getSong() == null)
                            return;

                        Song song = item.getSong();

                        // The analytics event is sent only when the item records how it was
                        // recognized, because that mode is a parameter of the event.
                        if (!TextUtils.isEmpty(item.getRecognizeType()))
                        {
                            String songGuid = song.getGuid();
                            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.musicRecognitionTapAddPlaylist,
                                    TrackEvents.forMode(item.getRecognizeType()), TrackEvents.playIcon, null,
                                    TrackEvents.forTrack(songGuid));
                        }

                        AddSongToPlaylistFragment.startWithSong(getActivity(), song);
                    }
                    break;
                // Extra-actions control: it hands the whole recognized item, not just the song, to
                // a background task.
                case R.id.ring_song_container3:
                {
                    int index = (Integer)view.getTag();
                    if (index >= getResultCount() || index < 0)
                        return;

                    RecognizedSong item = getResultItem(index);

                    new SongActionTask(getActivity(), item).execute();
                }
                break;
                // Play control: it builds a one-song list and starts it at index 0, replacing
                // whatever the player had queued.
                case R.id.ring_song_container:
                {
                    int index = (Integer)view.getTag();
                    if (index >= getResultCount() || index < 0)
                        return;
                    RecognizedSong item = getResultItem(index);
                    if (item.getSong() == null)
                        return;
                    Song song = item.getSong();

                    ArrayList<Song> Songs = new ArrayList<Song>();
                    Songs.add(song);
                    MediaPlayerHelper.playSongs(getActivity(), Songs, 0);

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.singleSong, TrackEvents.playIcon, null,
                            TrackEvents.forTrack(song.getGuid()));
                    break;
                }
            }
        }
    }

    /**
     * Registers this fragment as the service listener as soon as the binder arrives; until then
     * boundService is null and the start methods return early.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Log.e(TAG, "onServiceConnected");
            bound = true;
            // The cast holds only for a service in the same process that returns its LocalBinder.
            boundService = ((MusicRecognizeService.LocalBinder) service).getService();
            boundService.setListener(MusicRecognizeFragment.this);

        }

        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "onServiceDisconnected");
            bound = false;
            boundService = null;
        }
    };

    /**
     * Flags 0 leaves out BIND_AUTO_CREATE, so this binds only to a service that is already
     * running; onResume therefore calls startRecognizeService first.
     */
    private void bindRecognizeService() {
        if (!bound)
        {
            Log.e(TAG, "doBindService");
            // bindService returns false when the bind fails; bound then stays false, so the next
            // onResume tries again.
            bound = getActivity().bindService(new Intent(getActivity(), MusicRecognizeService.class), serviceConnection, 0);
        }
    }

    private void startRecognizeService()
    {
        Log.e(TAG, "doStartService");
        Intent intent = new Intent(getActivity(), MusicRecognizeService.class);
        getActivity().startService(intent);
    }

    /**
     * Called from onDestroyView; the service stops only once nothing is bound to it, and onPause
     * has already unbound this fragment.
     */
    private void stopRecognizeService() {
        Log.e(TAG, "doStopService");
        Intent intent = new Intent(getActivity(), MusicRecognizeService.class);


        getActivity().stopService(intent);
    }

    /**
     * bound is cleared before unbindService, so a second call such as another onPause returns
     * early instead of unbinding twice.
     */
    private void unbindRecognizeService()
    {
        if (bound)
        {
            Log.e(TAG, "doUnbindService");

            bound = false;
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.acr_main_custom;
    }

    /**
     * Returns null when there are no results; otherwise the index must already be in range, which
     * is why the click handler checks it first.
     */
    private RecognizedSong getResultItem(int index)
    {
        if (getResultCount() == 0)
            return null;
        return recognizeResult.getSongs().get(index);
    }

    /**
     * Treats a null parser, a null song list and an empty list all as zero, so callers need only
     * one check.
     */
    private int getResultCount()
    {
        if(recognizeResult == null ||  recognizeResult.getSongs() == null || recognizeResult.getSongs().size() == 0)
            return 0;
        return recognizeResult.getSongs().size() ;
    }

    /**
     * Accounts without a pay type get an alert; others are sent to the result listener as a
     * navigation request, with source and target ids in the bundle.
     */
    private void openAccountPage() {
        if (AccountManager2.getInstance().hasNoPayTypeId())
        {
            new MelnolinAlert().createDialogForCode(getActivity(), 9302).show();
        }
        else
        {
            Bundle args = new Bundle();
            args.putInt("FROM_FRAGMENT_ID", 7001);
            args.putInt("TO_FRAGMENT_ID", 7002);
            resultListener.onResult(args);
        }
    }

    /**
     * Needs ringImage to have its generated id already, because the banner is placed above it;
     * initFragmentView assigns that id before calling this.
     */
    private void initBannerView(View view)
    {
        float bannerSize = DisplayUtils.getScreenWidth(getActivity()) * bannerWidthRatio;
        autoResultPanel = (RelativeLayout)view.findViewById(R.id.ACRCloudAutoResultCtl);

        // A fresh id is generated so the stop button can be laid out ABOVE this panel using its
        // runtime id.
        autoResultPanel.setId(View.generateViewId());
        // The banner is a square whose side is a fraction of screen width, e.g. 1080 px at 0.5
        // gives 540 by 540.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)bannerSize, (int)bannerSize);
        params.addRule(RelativeLayout.ABOVE, ringImage.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        autoResultPanel.setLayoutParams(params);

        titleText = (TextView)view.findViewById(R.id.ACRCloudAutoResultTVTitle);
        subtitleText = (TextView)view.findViewById(R.id.ACRCloudAutoResultTVArtist);
    }

    /**
     * Builds a caption slider from two text items, sizes it from the caption text height, and sets
     * its fade transition, bottom-centre indicator and 5-second cycle.
     */
    private void initSlider(ViewGroup inflatedView) {
        sliderLayout = inflatedView.findViewById(R.id.slider);

        ArrayList<String> imgList = new ArrayList<>();

        imgList.add("點擊辨識");
        imgList.add("長按啟動\n連續辨識");


        int sliderHeight = 0;
        for(String item : imgList)
        {
            TextSliderView sliderView = new TextSliderView(getActivity());
            // Overwritten on each pass, so the final height comes from the last slider view; every
            // slide uses the same layout, so all give the same value.
            sliderHeight = DisplayUtils.toPixelSize(((TextView) sliderView.getView().findViewById(R.id.mTextView)).getTextSize());
            sliderView.description(item).bundle(new Bundle());
            sliderView.getBundle().putString("extra",item);

            sliderLayout.addSlider(sliderView);
        }

         // Height is 2.5 times the text size, e.g. 40 px text gives a 100 px slider, leaving room
         // for the caption plus the indicator.
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(sliderHeight * 2.5f));
         params.addRule(RelativeLayout.CENTER_IN_PARENT);
         sliderLayout.setLayoutParams(params);
         sliderLayout.setPadding(5,5, 5, 5);
         (((InfinitePagerAdapter)((ViewPagerEx) sliderLayout.findViewById(R.id.daimajia_slider_viewpager)).getAdapter()).getRealAdapter()).notifyDataSetChanged();
         sliderLayout.setPresetTransformer(SliderLayout.Transformer.Fade);


        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.setDuration(5000);

        // set event listener
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {  }
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    /**
     * Rebuilds the item decoration and creates a new adapter for the given result, but does not
     * attach it; showResultList and initFragmentView call setAdapter afterward.
     */
    private void updateResultList(ResultParser result)
    {
        int columns = 2;
        // Two columns, with 0.05 and 0.33 passed as the layout helper's sizing fractions; the
        // returned metrics supply item width, spacing and side margin.
        LayoutMetrics layoutMetrics = ColumnLayoutHelper.calculate(getContext(), columns, 0.05, 0.33);
        double spanMargin = layoutMetrics.spacing;

        ArrayList<RecognizedSong> items = null;
        if(result != null)
            items = result.getSongs();


        // The old decoration is removed before the new one is added; otherwise offsets would pile
        // up on every new result.
        resultList.removeItemDecoration(itemDecoration);

        // With no list or a single song, the spacing is widened to centre the lone item. E.g.
        // spacing 10, item width 100, margin 20: contentWidth = 10*2 + 100 = 120, and spacing
        // becomes 10 + (120 + 10 + 20) / 2 = 85.
        if(items == null  || items.size() == 1)
        {
            double contentWidth = spanMargin * 2 + layoutMetrics.itemWidth;
            spanMargin += (1 * contentWidth + spanMargin + layoutMetrics.margin) / 2;
            layoutMetrics.margin = 0;        // hide side margin
        }

        itemDecoration = new MarginDecoration(getActivity(), spanMargin, verticalMargin, listMargin);
        RecyclerViewUtility.setupLinearLayout(getActivity(), resultList, 0, itemDecoration, false);

        // Passes two widths: the column width from the helper and the height-based itemWidth from
        // initFragmentView.
        resultAdapter = new ACRCloudRVLAdapter(getActivity(), items, clickListener, (int)layoutMetrics.itemWidth, (int)itemWidth );
    }

    /**
     * Single-shot recognition: auto mode is switched off before the start, and playback pauses
     * only if the service reports that recognition really began.
     */
    private void startRecognize(){
        if (boundService == null) {
            Log.e(TAG, "mBoundService == null");
            return;
        }
        Log.e(TAG, "onACRCloudStart()");

        boundService.setAutoMode(false);

        if (boundService.startRecognizer())
        {
            if(getMediaPlayerService() != null)
                getMediaPlayerService().pausePlayback();
        }
    }

    /**
     * Repeated recognition for the given period in seconds (30 from a long press); once it starts,
     * the result list is cleared and the countdown banner is shown.
     */
    private void startAutoRecognize(int period) {
        if (boundService == null) {
            Log.e(TAG, "mBoundService == null");
            return;
        }
        Log.e(TAG, "onACRCloudStartAuto: " + String.valueOf(period));


        boundService.setAutoMode(true);

        if(boundService.startRecognition(period))
        {
            if(getMediaPlayerService() != null)
                getMediaPlayerService().pausePlayback();

            refreshAutoLayout();
        }
    }

    /**
     * A period of 0 means a single recognition, and any other value means auto mode with that
     * period.
     */
    private void onRecognizeClick(int longClickSec)
    {
        if (boundService == null) {
            Log.e(TAG, "mBoundService == null");
            return;
        }
        Log.e(TAG, "onACRCloudStartClick");

        // Stops any recognition that is still running and resets to the idle layout before the
        // listening layout is shown, so a new start never overlaps an old one.
        stopRecognize(false);
        setLayoutState(1);

        if(longClickSec == 0)
            startRecognize();
        else
            startAutoRecognize(longClickSec);
    }

    /**
     * Passing true leaves the service running and resets only the UI; the countdown-finished
     * callback uses this because the service ends that run itself.
     */
    private void stopRecognize(boolean isAutoMode) {
        Log.e(TAG, "onStopMusicRecognize");

        if (boundService != null && !isAutoMode) {
            boundService.stopAll();
        }
        setLayoutState(0);
    }

    /**
     * Used during view teardown: it hides the countdown banner and resets to idle only if the main
     * container is still showing.
     */
    private void stopAutoRecognizeUi(boolean isAutoMode) {
        Log.e(TAG, "onStopMusicRecognize");

        if (boundService != null && !isAutoMode) {
            boundService.stopAll();
        }
        if (autoResultPanel.getVisibility() == View.VISIBLE)
            autoResultPanel.setVisibility(View.INVISIBLE);

        if (mainContainer.getVisibility() == View.VISIBLE)
            setLayoutState(0);
    }

    private void refreshAutoLayout() {
        Log.e(TAG, "refreshACRCloudAutoLayout");
        // Detaching the adapter empties the visible list before the auto-mode banner is shown.
        resultList.setAdapter(null);
        setLayoutState(3);
        autoResultPanel.setVisibility(View.VISIBLE);
    }

    private void showResultList(ResultParser result)
    {
        if (!isFragmentAlive())
            return;
        if (result  == null || result.getSongs() == null || result.getSongs().size() == 0)
            return;

        recognizeResult = result;
        updateResultList(result);

        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Layout states: 0 idle, 1 listening, 2 no result, 3 result list. The main container is made
     * visible first, so only state 3 ends with it hidden.
     */
    private void setLayoutState( int state ) {
        mainContainer.setVisibility(View.VISIBLE);
        if(state == 0)          // recognize button
        {
            listeningAnimation.setVisibility(View.GONE);
            listeningText.setVisibility(View.GONE);

            idleAnimation.setVisibility(View.VISIBLE);
            sliderLayout.setVisibility(View.VISIBLE);

            resultIcon.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
            recognizeButton.setEnabled(true);
            stopButton.setVisibility(View.GONE);
            autoResultPanel.setVisibility(View.INVISIBLE);
        }
        else if(state == 1)     // indicator
        {
            listeningAnimation.setVisibility(View.VISIBLE);
            listeningText.setVisibility(View.VISIBLE);

            idleAnimation.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);

            resultIcon.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
            // The start button is disabled while listening or showing no result, so the only way
            // back to idle is the stop button or a stop callback.
            recognizeButton.setEnabled(false);
            stopButton.setVisibility(View.VISIBLE);

        }
        else if(state == 2)     // no result
        {
            listeningAnimation.setVisibility(View.GONE);
            listeningText.setVisibility(View.GONE);

            idleAnimation.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);

            resultIcon.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.VISIBLE);
            recognizeButton.setEnabled(false);
            stopButton.setVisibility(View.VISIBLE);
        }
        else if(state == 3)     // result list
        {
            // State 3 leaves the listening views as they were, because the whole main container
            // that holds them is hidden.
            resultList.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initFragmentView(ViewGroup inflatedView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.e(TAG, "initFragmentView");

        setHasOptionsMenu(true);

        // Height left below the action bar; it drives the item width and all margins. E.g. 1000 px
        // at ratio 0.4 gives itemWidth 400, horizontalMargin 500 - 200 = 300, verticalMargin 120,
        // listMargin 480.
        float tabHeight = DisplayUtils.getScreenHeight(getActivity()) - AppBarUtility.getActionBarHeight(getActivity());
        float screenWidth = DisplayUtils.getScreenWidth(getActivity());

        itemWidthRatio = DisplayUtils.getFloat(getResources(), R.dimen.musicRecognizeItemSize);
        bannerWidthRatio = DisplayUtils.getFloat(getResources(), R.dimen.musicRecognizeBannerSize);
        buttonSizeRatio = DisplayUtils.getFloat(getResources(), R.dimen.musicRecognizeButtonSize);

        int padding_small = (int) DisplayUtils.dpToPx(getActivity(), 10.f);  // fit the padding_small
        int padding_large = (int) DisplayUtils.dpToPx(getActivity(), 20.f);  // fit the padding

        itemWidth = tabHeight * itemWidthRatio;
        horizontalMargin = (tabHeight / 2.f) - itemWidth / 2.f;
        verticalMargin = horizontalMargin * 0.4f;
        listMargin = horizontalMargin * 1.6f;

        // Unlike itemWidth, the listening circle's width scales with screen width, while its
        // height is the height-based itemWidth.
        float listeningCircleSize = itemWidthRatio * screenWidth;
        float listeningImageSize = listeningCircleSize * 0.4f;
        float stopButtonSize = buttonSizeRatio * screenWidth;

        resultList  = (RecyclerView)inflatedView.findViewById(R.id.ACRResultListView);

        listContainer  = (RelativeLayout)inflatedView.findViewById(R.id.ACR_Custom_List);
        // Called with null so the list gets its centred single-item spacing and an empty adapter
        // before any result arrives.
        updateResultList(null);

        resultList.setAdapter(resultAdapter);

        mainContainer  = (RelativeLayout)inflatedView.findViewById(R.id.ACR_Custom_Main);
        circleContainer  = (RelativeLayout)inflatedView.findViewById(R.id.ACR_Custom_MainLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)listeningCircleSize, (int)itemWidth);
        params.setMargins(0, (int)verticalMargin, 0, (int)verticalMargin);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        circleContainer.setLayoutParams(params);

        recognizeButton  = (ImageView)inflatedView.findViewById(R.id.ACRCustom_StartImg);
        recognizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onRecognizeClick(0);
            }
        });
        recognizeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                // A long press starts auto mode with a 30-second period; returning true consumes
                // the press so the tap handler does not run as well.
                onRecognizeClick(30);
                return true;
            }
        });

        listeningAnimation  = (LottieAnimationView)inflatedView.findViewById(R.id.ACRListeningAnimation);
        listeningText  = (TextView)inflatedView.findViewById(R.id.ACRListeningTextView);

        idleAnimation  = (LottieAnimationView)inflatedView.findViewById(R.id.ACRIdleAnimation);
        initSlider(inflatedView);

        resultIcon  = (ImageView)inflatedView.findViewById(R.id.ACRCloudCustomResultIcon);
        params = new RelativeLayout.LayoutParams((int)listeningImageSize, (int)listeningImageSize);
        params.setMargins(padding_small, padding_small, padding_small, padding_large);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        resultIcon.setLayoutParams(params);

        resultText  = (TextView)inflatedView.findViewById(R.id.ACRCustomCallShow);

        ringImage  = (ImageView)inflatedView.findViewById(R.id.ACRCustom_MicCtl);
        // The id must be generated before initBannerView, which places the banner ABOVE this view
        // by its id.
        ringImage.setId(View.generateViewId());

        initBannerView(inflatedView);
        stopButton = (ImageButton)inflatedView.findViewById(R.id.ACR_Custom_StopBtn);

        params = new RelativeLayout.LayoutParams((int)stopButtonSize, (int)stopButtonSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Depends on initBannerView having run just before, since the banner's generated id is
        // read here.
        params.addRule(RelativeLayout.ABOVE, autoResultPanel.getId());
        stopButton.setLayoutParams(params);

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecognize(false);
            }
        });

        // Starts in the idle layout; every view that setLayoutState touches is assigned by this
        // point.
        setLayoutState(0);
    }

    @Override
    protected void updateFragmentView(Bundle args)
    {
        Log.e(TAG, "updateFragmentView");

        setTitleById(-1);
        setActionBarState(true, false);
    }

    /**
     * Posted with a delay by isActive; it checks the fragment again because it runs later, when
     * the view may be gone.
     */
    private Runnable delayedStopTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (!isFragmentAlive())
                return;

            stopRecognize(false);
        }
    };

    /**
     * Debounced: repeated calls drop the pending stop and post a new one, so the stop runs once,
     * 500 ms after the last call; it returns false only when the fragment is gone.
     */
    @Override
    public boolean isActive() {
        Log.e(TAG, "onError_DuplicateLogin");
        if (!isFragmentAlive())
            return false;

        uiHandler.removeCallbacks(delayedStopTask);
        uiHandler.postDelayed(delayedStopTask, 500);
        return true;
    }

    @Override
    public void onIncomingCall()
    {
        Log.e(TAG, "onCallStateOffHook");
        if (!isFragmentAlive())
            return;
        stopRecognize(false);
    }

    /**
     * The result is stored only when it holds songs; an empty or null result shows the no-result
     * state and leaves the previous list in place.
     */
    @Override
    public void onManualResult(ResultParser result)
    {
        Log.e(TAG, "onShowACRCloudResult");
        showResultList(result);

        if(result  == null || result.getSongs() == null || result.getSongs().size() == 0)
            setLayoutState(2);
        else
            setLayoutState(3);
    }

    /**
     * Always switches to the result layout, even when the result is empty and the list keeps its
     * previous contents.
     */
    @Override
    public void onAutoResult(ResultParser result)
    {
        Log.e(TAG, "onShowACRCloudResultAuto");
        showResultList(result);
        setLayoutState(3);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.e(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_music_recognize, menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");

        // Stops the started service when the view goes away; it was already unbound in onPause.
        stopRecognizeService();

        stopAutoRecognizeUi(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected");

        int id = item.getItemId();

        if (id == R.id.action_myAccount) {
            if (!isActivityAlive())
                return true;

            // Rapid repeated taps are swallowed but still reported as handled, so the account page
            // is not opened twice.
            if(ActionGate.isRapidClick())
                return true;

            openAccountPage();
            return true;
        }

        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.e(TAG, "onPause");
        // Unbinds on every pause, so the service listener gets no more callbacks until onResume
        // binds again.
        unbindRecognizeService();

        try{
            // Stopping the slider's auto-cycle is wrapped in a try so that a failure in the slider
            // cannot break the pause.
            if(sliderLayout != null)
                sliderLayout.stopAutoCycle();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        AppBarUtility.setMenuItemVisible(menu, R.id.toolbar_right_button, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.e(TAG, "onResume");

        // The start must come before the bind, because bindRecognizeService does not ask the
        // system to create the service.
        startRecognizeService();
        bindRecognizeService();
        try{

            // Only the animations currently visible are restarted, which matches the layout state
            // left from before the pause.
            if(idleAnimation.getVisibility() == View.VISIBLE)
                idleAnimation.playAnimation();
            if(listeningAnimation.getVisibility() == View.VISIBLE)
                listeningAnimation.playAnimation();
            if(sliderLayout != null)
                sliderLayout.startAutoCycle();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Auto-mode countdown updates go straight into the banner's title and subtitle views.
     */
    @Override
    public void onCountdownTick(String title, String subtitle)
    {
        titleText.setText(title);
        subtitleText.setText(subtitle);
    }

    @Override
    public void onCountdownFinished()
    {
        Log.e(TAG, "onShowACRCloudAutoFinished");
        // Passes true so the UI returns to idle without calling stopAll on the service.
        stopRecognize(true);
    }
}

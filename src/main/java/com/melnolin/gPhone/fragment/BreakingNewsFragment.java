/*
 * Builds a scrolling page from a banner slider, a live stream banner and a stack of sections taken
 * from a MelnolinInfoApi result. updateFragmentView runs three loaders: banners, info sections and
 * live stream. Each loader first reads a cache entry through
 * ApiCacheContract.getModelWithOverdueCheck and parses the stored text; otherwise it calls the
 * network and, on a usable response, saves the raw body under the same class name and key.
 * refreshContent empties the content layout and rebuilds every section from breakingNewsResult,
 * keeping the new adapters and views in fields that later calls update. Click listeners read the
 * model each adapter tags on its views, then push a fragment, start playback, or hand jump
 * arguments to resultListener, while background tasks query content providers and their fields
 * stop a second run while one is in progress.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.ItemDecorationLeftRightSpace;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.PrefsStore;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.MelnolinApi.FVLiveStreamApi;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.BreakingNewsUiListSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.NewAlbumRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.AlbumToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.JFYRecRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PlaylistToasterRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.JumpArgs;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.BannerUtility;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.livestream.FVLiveStream;
import com.melnolin.livestream.LiveStreamParser;
import com.melnolin.model.Album;
import com.melnolin.model.ApiCacheModel;
import com.melnolin.model.ArtistMV;
import com.melnolin.model.Banner;
import com.melnolin.model.HotArtistMV;
import com.melnolin.model.HotInMonth;
import com.melnolin.model.HotPlayList;
import com.melnolin.model.HotRecommendation;
import com.melnolin.model.JFYRec;
import com.melnolin.model.JustForYou;
import com.melnolin.model.NewAlbum;
import com.melnolin.model.OMInfoPlaylist;
import com.melnolin.model.PodcastRecommendation;
import com.melnolin.model.Rank;
import com.melnolin.model.Song;
import com.melnolin.model.SongAlbumMenuItem;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.HomeBannerApi;
import com.melnolin.restapi.MelnolinInfoApi;
import com.melnolin.service.MediaPlayerService;

import app.checks.DownloadChecks;
import app.ui.holder.AlbumRowHolder;
import app.ui.holder.CoverRowHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

import menu.MenuItemTag;

/**
 * Builds the breaking news page: a banner slider, a live stream banner and the sections from
 * MelnolinInfoApi. Each is taken from a fresh cache entry when one exists, otherwise from the
 * network, and that response is then cached.
 */
public class BreakingNewsFragment
        extends MelnolinFragment
        implements View.OnClickListener {

    /**
     * Used as the log tag and also as the name given to the FirstLoadGate below.
     */
    private static final String TAG = BreakingNewsFragment.class.getSimpleName();

    /**
     * Shared by songClickListener and artistMVAttrClickListener. Each stores the time returned by
     * ActionGate.checkClickInterval, so a quick click on the rank list can suppress a following
     * click on the MV "more" row, and the reverse.
     */
    private long lastClickTime;
    /**
     * Found in initFragmentView. Auto cycling starts in onResume and stops in onPause and at the
     * start of updateFragmentView, so it must not be used before initFragmentView has run.
     */
    private SliderLayout bannerSlider;
    /**
     * Root container for every section. refreshContent calls removeAllViews on it before each
     * rebuild, so any view added here outside refreshContent is lost on the next refresh.
     */
    private LinearLayout contentLayout3;
    /**
     * Column count read from resources, used only to compute sizeInfo.
     */
    private int gridColumns;
    /**
     * Stays null until initFragmentView. Its spacing and itemWidth drive every margin, width and
     * height built in this class, so no builder may run before initFragmentView.
     */
    private LayoutMetrics sizeInfo = null;

    /** LiveStream Begin */
    private LinearLayout liveStreamBannerLayout = null;
    /**
     * Both live stream images are recreated by every buildLiveStreamBanner call.
     * setLiveStreamBanner always loads the photo into whichever instance is current.
     */
    private RadiusImageView liveStreamBackgroundImage = null;
    private RadiusImageView liveStreamPhotoImage = null;
    /**
     * Holds the last parsed live stream, from cache or from the API callback. It is replaced even
     * when parsing failed, so readers check getResult() and data for null before using it.
     */
    private LiveStreamParser liveStream = null;

    /**
     * Parsed info result that refreshContent renders. Most click listeners return early while it
     * is null.
     */
    private MelnolinInfoApi.Result breakingNewsResult = null;

    /**
     * Replaced as a whole by the cached or downloaded banner list before it is passed to
     * BannerUtility.setupBanners.
     */
    private ArrayList<Banner> banners = new ArrayList<>();

    /**
     * jfyRecTitleView and jfyRecRecyclerView are recreated by each refreshContent, and
     * refreshJfyRecSection toggles both together.
     */
    private View jfyRecTitleView = null;
    private RecyclerView jfyRecRecyclerView = null;
    /**
     * Entries built by JFYRecRSAndLSPhotoAsyncTask. They are kept across rebuilds and appended to
     * the JFY adapter whenever refreshJfyRecSection finds that adapter non-empty.
     */
    private ArrayList<JFYRec> jfyRecList = null;

    /** ToasterUI Begin */
    private JFYRecRVLAdapter jfyRecAdapter = null;
    /**
     * Assigned as a side effect inside createAlbumToasterView, not where the view is added.
     */
    private AlbumToasterRVLAdapter AlbumToasterAdapter = null;
    private PlaylistToasterRVLAdapter playlistToasterAdapter = null;
    /**
     * Rank list adapter, replaced whenever createRankView runs.
     */
    private BreakingNewsUiListSongRVLAdapter songListAdapter = null;
    private NewAlbumRVLAdapter newAlbumAdapter = null;
    private PlaylistToasterRVLAdapter secondPlaylistToasterAdapter = null;
    /**
     * localSongTask, recentlySongTask and jfyRecPhotoTask are non-null only while their task runs.
     * The code that starts each task checks the field first, so repeated taps do not start
     * parallel queries.
     */
    private QueryLocalSongAsyncTask localSongTask = null;
    private QueryRecentlySongAsyncTask recentlySongTask = null;
    private JFYRecRSAndLSPhotoAsyncTask jfyRecPhotoTask = null;
    /**
     * Created on the first popup request and reused afterwards, with only its items replaced, by
     * showSongPopupMenu.
     */
    private PopupListHolder songPopupWindow = null;

    /**
     * Marked inside refreshContent. Once marked, updateFragmentView returns before any loader
     * runs, so loading repeats on each update until the info sections have been drawn once.
     */
    private FirstLoadGate loadingHelper = new FirstLoadGate(TAG);


    /**
     * Builds a horizontal list with item spacing from a MarginDecoration. The caller chooses the
     * click listener, and the adapter is kept in AlbumToasterAdapter through the assignment inside
     * setAdapter.
     */
    private RecyclerView createAlbumToasterView(Context context, ArrayList<Parcelable> list, View.OnClickListener clickListener, int width, int spacing) {

        RecyclerView TrackTasterView = new RecyclerView(context);
        setRecyclerMargins(TrackTasterView, 0, 0, 0, 0);
        RecyclerViewUtility.setupLinearLayout(getActivity(), TrackTasterView, RecyclerView.HORIZONTAL, new MarginDecoration(context, spacing), false);
        TrackTasterView.setAdapter(AlbumToasterAdapter = new AlbumToasterRVLAdapter(context, list, clickListener, width));
        return TrackTasterView;
    }


    /**
     * Differs from createSecondPlaylistToasterView only in hiding the adapter's action view and
     * showing its subtitle. Both route clicks to hotPlaylistClickListener, which tells play from
     * open by view id.
     */
    private RecyclerView createPlaylistToasterView(Context context, ArrayList<Parcelable> list, int width, int spacing) {

        // Create the view
        RecyclerView TrackTasterView = new RecyclerView(context);
        setRecyclerMargins(TrackTasterView, 0, 0, 0, 0);
        RecyclerViewUtility.setupLinearLayout(getActivity(), TrackTasterView, RecyclerView.HORIZONTAL, new MarginDecoration(context, spacing), false);
        playlistToasterAdapter = new PlaylistToasterRVLAdapter(context, list, hotPlaylistClickListener, width);
        playlistToasterAdapter.setActionVisibility(View.GONE);
        playlistToasterAdapter.setSubtitleVisibility(View.VISIBLE);
        TrackTasterView.setAdapter(playlistToasterAdapter);
        return TrackTasterView;
    }


    /**
     * Leaves the adapter's default action and subtitle visibility in place. Used for the hot
     * playlist section, while the first variant serves the hot-in-month section.
     */
    private RecyclerView createSecondPlaylistToasterView(Context context, ArrayList<Parcelable> list, int width, int spacing) {

        // Create the view
        RecyclerView TrackTasterView = new RecyclerView(context);
        setRecyclerMargins(TrackTasterView, 0, 0, 0, 0);
        RecyclerViewUtility.setupLinearLayout(getActivity(), TrackTasterView, RecyclerView.HORIZONTAL, new MarginDecoration(context, spacing), false);
        secondPlaylistToasterAdapter = new PlaylistToasterRVLAdapter(context, list, hotPlaylistClickListener, width);
        TrackTasterView.setAdapter(secondPlaylistToasterAdapter);
        return TrackTasterView;
    }


    /**
     * adapterContent is null when the info result has no usable JustForYou section.
     * refreshJfyRecSection then decides visibility from the adapter's getDataCount.
     */
    private RecyclerView createJfyRecView(Context context, ArrayList<Parcelable> adapterContent, int width, int spacing) {

        RecyclerView view = new RecyclerView(context);
        setRecyclerMargins(view, 0, 0, 0, 0);
        RecyclerViewUtility.setupLinearLayout(getActivity(), view, RecyclerView.HORIZONTAL, new MarginDecoration(context, spacing), false);
        jfyRecAdapter = new JFYRecRVLAdapter(context, adapterContent, jfyRecClickListener, width);
        view.setAdapter(jfyRecAdapter);
        return view;
    }


    /**
     * 新歌首發
     */

    private RecyclerView createNewAlbumView(Context context, NewAlbum data, int width, int spacing) {

        // Unlike the horizontal builders, this one lays items out in a grid. The adapter goes to
        // setupGridLayoutWithSpanLookup before setAdapter, so the span lookup can consult it.
        RecyclerView view = new RecyclerView(context);
        setRecyclerMargins(view, 0, 0, 0, 0);
        newAlbumAdapter = new NewAlbumRVLAdapter(getContext(), data.getSongs(), newAlbumClickListener, width);
        RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(), view, 0, new MarginDecoration(context, spacing), 2, newAlbumAdapter);
        view.setAdapter(newAlbumAdapter);

        return view;
    }


    /**
     * Vertical song list with left and right margins of horizontalSpacing and a bottom margin from
     * a dimension. The left item spacing comes from an integer resource through addItemSpacing.
     */
    private RecyclerView createRankView(Context context, Rank data, int horizontalSpacing) {

        int spaceBetweenList = getResources().getInteger(R.integer.space_between_list);
        RecyclerView rankView = new RecyclerView(context);
        setRecyclerMargins(rankView, horizontalSpacing, 0, horizontalSpacing, (int) getResources().getDimension(R.dimen.rank_list_margin_bottom));
        addItemSpacing(rankView, spaceBetweenList, 0);
        RecyclerViewUtility.setupLinearLayout(getActivity(), rankView, RecyclerView.VERTICAL, null, false);
        // The adapter receives the songs of the same Rank that songClickListener later reads
        // through breakingNewsResult.getRank(), so the position tag on a row indexes that list.
        songListAdapter = new BreakingNewsUiListSongRVLAdapter(getContext(), data.getSongs(), songClickListener);
        songListAdapter.setLimitPosition(4);
        rankView.setAdapter(songListAdapter);
        return rankView;
    }


    /**
     * 設定線上直播元件
     * Set the onlineVideo component
     */

    private void buildLiveStreamBanner() {

        // The live stream banner keeps the same height-to-width factor as the home banner. Example
        // with a 1080 px screen, spacing 40 and a width ratio of 1.0: size is 1000 and height3 is
        // (int)(1000 * 0.44583333) = 445.
        float bannerWidthRatio = DisplayUtils.getIntegerRatio(getResources(), R.integer.banner_ratio_width, R.integer.banner_ratio_base);
        float bannerHeightRatio = 0.44583333F;
        float screenWidth = DisplayUtils.getScreenWidth(getActivity());
        int margin = (int) sizeInfo.spacing;
        int size = (int) screenWidth - margin * 2;
        int height3 = (int) (size * bannerHeightRatio * bannerWidthRatio);

        // 產生布景
        liveStreamBannerLayout = new LinearLayout(getContext());
        // Outer vertical container holding the title row and the image frame. It is built hidden
        // and appended to contentLayout3 at the end.
        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        liveStreamBannerLayout.setOrientation(LinearLayout.VERTICAL);
        liveStreamBannerLayout.setLayoutParams(linearLayoutParams2);
        liveStreamBannerLayout.setBackgroundColor(getResources().getColor(R.color.white));

        // 產生標題
        String title = getResources().getString(R.string.Live_Stream_Title);
        // Both the listener and the trailing text are null here, while every other section row
        // passes a "more" text and, in most cases, a listener.
        View titledRow = UIRowFactory.createTitledRow(getActivity(), liveStreamBannerLayout, title, null, null, (int) sizeInfo.spacing);

        RelativeLayout layout1 = new RelativeLayout(getContext());
        layout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout1.setBackgroundColor(getResources().getColor(R.color.white));
        // liveStreamClickListener acts only on a view with this id, so the whole frame, not the
        // images, is the tap target.
        layout1.setId(R.id.ID_FVLiveStreamView);
        layout1.setOnClickListener(liveStreamClickListener);

        float radius = DisplayUtils.dpToPx(getActivity(), 5);
        // Player - 放在大Layout後面的圖
        liveStreamBackgroundImage = new RadiusImageView(getContext());
        // The background fills the parent width minus margin on each side at height3, centred in
        // the frame.
        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height3);
        layoutParams8.setMargins(margin, margin, margin, margin);
        layoutParams8.addRule(RelativeLayout.CENTER_IN_PARENT);
        liveStreamBackgroundImage.setLayoutParams(layoutParams8);
        liveStreamBackgroundImage.setRadius(radius, radius);
        liveStreamBackgroundImage.setNoBorder(true);
        ImageUtility.loadResource(getActivity(), R.drawable.live_stream_background, liveStreamBackgroundImage);

        // The photo is inset by twice the spacing on every side. Its height is derived from its
        // own reduced width so it keeps the same proportion. Continuing the example: margin2 = 80,
        // size2 = 840, height4 = (int)(840 * 0.44583333) = 374.
        int margin2 = (int) (sizeInfo.spacing * 2);
        int size2 = size - margin2 * 2;
        int height4 = (int) (size2 * bannerHeightRatio * bannerWidthRatio);

        // Player - 直播照片, 置於背景圖之上
        liveStreamPhotoImage = new RadiusImageView(getContext());
        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height4);
        layoutParams10.setMargins(margin2, margin2, margin2, margin2);
        layoutParams10.addRule(RelativeLayout.CENTER_IN_PARENT);
        liveStreamPhotoImage.setLayoutParams(layoutParams10);
        liveStreamPhotoImage.setRadius(radius, radius);
        liveStreamPhotoImage.setNoBorder(true);
        liveStreamPhotoImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_live_stream_photo));

        // 放入
        layout1.addView(liveStreamBackgroundImage);
        layout1.addView(liveStreamPhotoImage);
        liveStreamBannerLayout.addView(titledRow);
        liveStreamBannerLayout.addView(layout1);

        // Starts hidden. In this class only updateLiveStreamBannerVisibility makes it visible, and
        // only while the stream window is open on a supported device.
        liveStreamBannerLayout.setVisibility(View.GONE);

        // refreshContent calls this right after removeAllViews, so the live stream block is always
        // the first child of the content layout.
        contentLayout3.addView(liveStreamBannerLayout);
    }

    /**
     * A tap first passes the liveness, network and login gates, then confirms that a parsed stream
     * exists. If the time window has closed since the banner was shown, the banner is hidden and a
     * notice dialog opens. Otherwise current audio is handled first, and the player starts only
     * when the stream data has a non-empty streamingListScene. Every exception is caught and
     * printed.
     */
    private final View.OnClickListener liveStreamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;
            // The second argument is false here. ActionGate decides what that flag changes.
            if (!ActionGate.checkNetworkAndLogin(getActivity(), false)) return;
            Log.e(TAG, "onclick");
            try {

                if (v.getId() == R.id.ID_FVLiveStreamView) {

                    if (liveStream == null) return;
                    if (liveStream.getResult() == null) return;
                    // Visibility is only re-evaluated in onResume and setLiveStreamBanner, so the
                    // banner can still be showing after the end time. This check at tap time
                    // closes that gap.
                    if (!canShowLiveStreamBanner()) {
                        liveStreamBannerLayout.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        String warningMessage = getString(R.string.streaming_finished);
                        // The button listener is empty; pressing it only dismisses the dialog.
                        builder.setMessage(warningMessage).setNegativeButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        AlertDialog warningDialog = builder.create();
                        warningDialog.show();
                        return;
                    }

                    // When the player service is running it is closed through the helper;
                    // otherwise a connected cast session is stopped. These branches are
                    // exclusive.
                    if (MediaPlayerService.isServiceRunning(getActivity())) {
                        MediaPlayerHelper.startPlayerService(getActivity());
                    } else if (ChromeCast.isCastAvailable(getActivity())) {
                        ChromeCast.stopCasting(getActivity());
                    }

                    // The analytics event is sent only on the path that opens the player, after
                    // data and the scene list are confirmed present and non-empty.
                    if (liveStream.getResult().data != null && liveStream.getResult().data.streamingListScene != null && liveStream.getResult().data.streamingListScene.size() > 0) {
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.startLiveBroadcast, null, null, null, null);
                        EXOPlayerActivity.startWithStream(getActivity(), liveStream.getResult());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Reads the response that setLiveStreamContent saved under FVLiveStreamApi's simple name and
     * the shared key, and parses it again. Returns null when the entry is absent or overdue, when
     * parsing fails or when an exception occurs; every null leads the caller to the network.
     */
    private LiveStreamParser loadLiveStreamFromCache(Context context) {
        try {
            // The overdue limit here, 1800000, is half the 3600000 used for the banner and info
            // entries, so live stream data goes stale sooner.
            ApiCacheModel model = ApiCacheContract.getModelWithOverdueCheck(context, FVLiveStreamApi.class.getSimpleName(), "音樂情報_音樂速報", 1800000);
            if (model != null) {
                Log.e(TAG, "1.getFVLiveStreamFromApiCache cache");

                LiveStreamParser parser = new LiveStreamParser();
                if (parser.parse(model.getImageUrl())) {
                    return parser;
                }
            } else {
                Log.e(TAG, "2.getFVLiveStreamFromApiCache Overdue");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the cached banner body with a HomeBannerApi instance that is never executed, which is
     * why its callbacks are empty. A result with no banners is still returned; setHomeBanner then
     * falls back to the network.
     */
    private HomeBannerApi.Result loadHomeBannerFromCache(Context context) {
        try {
            HomeBannerApi.Result result = null;
            ApiCacheModel model = ApiCacheContract.getModelWithOverdueCheck(context, HomeBannerApi.class.getSimpleName(), "音樂情報_音樂速報", 3600000);
            if (model != null) {
                HomeBannerApi parser = new HomeBannerApi(context, "home_banner") {
                    @Override
                    public void onResult(Result response, ApiResponse fullResponse) {

                    }


                    @Override
                    public void onDuplicateLogin(Context context) {

                    }
                };
                // The saved string is read back through getImageUrl and handed to parseXml, the
                // same body text that setHomeBanner stored through saveString.
                result = parser.parseXml(model.getImageUrl());

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same pattern as the banner cache. The stored string is the raw body saved by
     * setBreakingNewsContent, and null covers absent, overdue and failing entries alike.
     */
    private MelnolinInfoApi.Result loadMelnolinInfoFromCache(Context context) {
        try {
            MelnolinInfoApi.Result result = null;
            ApiCacheModel model = ApiCacheContract.getModelWithOverdueCheck(context, MelnolinInfoApi.class.getSimpleName(), "音樂情報_音樂速報", 3600000);
            if (model != null) {
                Log.e(TAG, "1.getMelnolinInfoApiFromApiCache cache");
                // This instance serves only as a parser for the cached text, so neither callback
                // is ever expected to fire.
                MelnolinInfoApi parser = new MelnolinInfoApi(context) {

                    @Override
                    public void onResult(Result response, ApiResponse fullResponse) {

                    }


                    @Override
                    public void onDuplicateLogin(Context context) {

                    }
                };
                result = parser.parseXml(model.getImageUrl());

                return result;
            } else {
                Log.e(TAG, "2.getMelnolinInfoApiFromApiCache Overdue");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_breaking_news;
    }

    /**
     * Must run before updateFragmentView and refreshContent, which read bannerSlider,
     * contentLayout3 and sizeInfo without a null check.
     */
    @Override
    protected void initFragmentView(final ViewGroup rootView, final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        Log.e(TAG, "initFragmentView");

        bannerSlider = (SliderLayout) rootView.findViewById(R.id.slider);
        contentLayout3 = (LinearLayout) rootView.findViewById(R.id.mBreakingNewsLinearLayout);
        gridColumns = getResources().getInteger(R.integer.default_grid_columns);
        // The column count and the two fractional arguments go to ColumnLayoutHelper.calculate,
        // whose spacing and itemWidth size every section.
        sizeInfo = ColumnLayoutHelper.calculate(getActivity(), gridColumns, 0.05, 0.33);
    }

    /**
     * Called after each successful content refresh, from both the cache and the network path. A
     * run already in progress makes it return without starting another, and onPostExecute clears
     * the field.
     */
    private void queryJfyRecPhotos() {

        Log.e(TAG, "[3]. queryJFYRecRSAndLSPhoto");
        if (jfyRecPhotoTask != null) return;
        jfyRecPhotoTask = new JFYRecRSAndLSPhotoAsyncTask(getActivity());
        jfyRecPhotoTask.execute();
    }

    /**
     * Returns the pic_url column of at most the rows allowed by the "limit 4" carried in the sort
     * order, for sortIndex 151 (rows of SongContract for one playlist id) or 152 (rows of
     * LocalSongContract). Any other index returns an empty list at once. On an exception the URLs
     * read so far are returned, and the cursor is always closed in finally.
     */
    private ArrayList<String> queryPhotoUrls(Context context, int sortIndex) {

        ArrayList<String> photoUrlList = new ArrayList<>();

        Uri contentUri;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;


        if (sortIndex == 152) {
            contentUri = LocalSongContract.CONTENT_URI;
            projection = new String[]{"pic_url", "album_id"};
            selection = "1) GROUP BY (2";
            selectionArgs = null;
            sortOrder = "sort_index DESC limit 4";

        } else if (sortIndex == 151) {
            contentUri = SongContract.CONTENT_URI;
            projection = new String[]{"pic_url", "album_id"};
            selection = "playlist_id=?) GROUP BY (2";
            // The same playlist id is used by QueryRecentlySongAsyncTask, so the thumbnails shown
            // and the songs played come from one list.
            selectionArgs = new String[]{"ABC-123"};
            sortOrder = "_id DESC limit 4";

        } else {
            return photoUrlList;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
            if (cursor == null) return photoUrlList;
            // The count is checked after moveToFirst because the do-while reads the current row
            // before advancing; an empty cursor would otherwise be read at an invalid position.
            cursor.moveToFirst();
            if (cursor.getCount() == 0) return photoUrlList;

            do {
                String photoUrl = cursor.getString(cursor.getColumnIndexOrThrow("pic_url"));
                photoUrlList.add(photoUrl);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return photoUrlList;
    }

    /**
     * Builds at most one JFYRec, for sortIndex 151, and only when queryPhotoUrls finds at least
     * one URL, so the list may come back empty.
     */
    class JFYRecRSAndLSPhotoAsyncTask extends SimulateAsyncTask<String, Integer, ArrayList<JFYRec>> {
        @Override
        public String getTaskName() {
            return JFYRecRSAndLSPhotoAsyncTask.class.getSimpleName();
        }

        /**
         * Resources are taken from the context at construction so doInBackground can read strings
         * without going back to the fragment.
         */
        Resources mResources = null;
        Context mContext;


        JFYRecRSAndLSPhotoAsyncTask(Context context) {
            this.mContext = context;
            mResources = mContext.getResources();
        }

        @Override
        protected ArrayList<JFYRec> doInBackground(String... strings) {

            ArrayList<JFYRec> jfyRecList = new ArrayList<>();

            try {

                // song from recently played
                ArrayList<String> recentPlaySongPhotoURL = queryPhotoUrls(mContext, 151);

                if (recentPlaySongPhotoURL.size() > 0) {
                    Log.e(TAG, "JustForYou, add recently song data");
                    JFYRec jfyRec = new JFYRec();
                    jfyRec.setImage(mResources.getString(R.string.Recent_Played_Songs));
                    jfyRec.setUrl(mResources.getString(R.string.JFY_Recent_Description));
                    jfyRec.setSortIndex(151);
                    // The photo URLs from queryPhotoUrls are carried in the item's tags list.
                    jfyRec.setTags(recentPlaySongPhotoURL);
                    jfyRecList.add(jfyRec);
                }

            } catch (Exception e) {
                Log.e(TAG, "JFYRecRSAndLSPhotoAsyncTask");
                e.printStackTrace();
            }

            return jfyRecList;
        }

        @Override
        protected void onPostExecute(ArrayList<JFYRec> jfyRecList) {
            // The field is cleared and the list stored before the liveness check, so a later
            // queryJfyRecPhotos can start again even when this result is never drawn.
            jfyRecPhotoTask = null;
            BreakingNewsFragment.this.jfyRecList = jfyRecList;

            if (!isFragmentAlive()) return;

            // Runs only while the fragment is alive; it appends the new entries to the current JFY
            // adapter and updates section visibility.
            refreshJfyRecSection();
        }
    }

    /**
     * Returns null when the cursor is null, when it has no rows or when the failure happens before
     * the first row is read; otherwise the songs ordered by sort_index from high to low. Only rows
     * with a non-null song_data_path are included.
     */
    private ArrayList<Song> queryLocalSongs() {

        Cursor cursor = null;
        ArrayList<Song> list = null;

        try {

            Uri contentUri = LocalSongContract.CONTENT_URI;
            String selection = "song_data_path is not null";
            String orderBy = "sort_index DESC";
            // getActivity() is called from the background task; if it is null, the resulting
            // exception is caught and the method returns null.
            cursor = getActivity().getContentResolver().query(contentUri, null, selection, null, orderBy);
            if (cursor == null) return null;
            cursor.moveToFirst();
            if (cursor.getCount() == 0) return null;

            list = new ArrayList<>();
            do {
                Song song = LocalSongContract.toSong(cursor);
                list.add(song);
            } while (cursor.moveToNext());
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // songs read before a failure are still returned
        return list;
    }

    /**
     * Loads local songs off the main thread, then on completion starts playback from the first
     * song and sends a play-queue event for that same song.
     */
    class QueryLocalSongAsyncTask extends SimulateAsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        public String getTaskName() {
            return QueryLocalSongAsyncTask.class.getSimpleName();
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... args) {
            return queryLocalSongs();
        }

        @Override
        protected void onPreExecute() {
            showDefaultLoading();
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            showNonCancelableLoading();

            // The task reference is cleared before empty or null results return.
            BreakingNewsFragment.this.localSongTask = null;
            if (songs == null) return;
            if (songs.size() <= 0) return;

            // Index 0 is the row with the highest sort_index, given the descending order used by
            // queryLocalSongs.
            MediaPlayerHelper.playSongs(getActivity(), songs, 0);
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.playOfflineSongs, TrackEvents.playIcon, null, TrackEvents.forTrack(songs.get(0).getGuid()));

            BreakingNewsFragment.this.localSongTask = null;
        }
    }

    /**
     * Loads the songs of the fixed special playlist also used for the 151 thumbnails, and plays
     * them from the first one.
     */
    class QueryRecentlySongAsyncTask extends SimulateAsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        public String getTaskName() {
            return QueryRecentlySongAsyncTask.class.getSimpleName();
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... voids) {

            // A dead fragment makes doInBackground return null, which onPostExecute treats like an
            // empty result after clearing the task field.
            if (!isFragmentAlive()) return null;
            return MelnolinContentManager.listSpecialPlaylistSongs(getActivity().getContentResolver(), "ABC-123");
        }

        @Override
        protected void onPreExecute() {
            showDefaultLoading();
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            showNonCancelableLoading();
            BreakingNewsFragment.this.recentlySongTask = null;
            if (songs == null) return;
            if (songs.size() <= 0) return;

            // Unlike the local song task, this event carries no track value.
            MediaPlayerHelper.playSongs(getActivity(), songs, 0);
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.recentPlay, TrackEvents.playIcon, null, null);

            BreakingNewsFragment.this.recentlySongTask = null;
        }
    }


    /**
     * A fresh cache entry is drawn at once and no request is made until it goes overdue. Otherwise
     * an API object is created whose onResult draws and caches the response; setAccountParams is
     * the only call made on it here.
     */
    private void setBreakingNewsContent() {

        // 已經有cache的先display出來
        if ((this.breakingNewsResult = loadMelnolinInfoFromCache(getActivity())) != null) {
            Log.e(TAG, "[2]. setBreakingNews from DB");

            this.refreshContent();
            queryJfyRecPhotos();

        } else {
            Log.e(TAG, "[2]. setBreakingNews from API");

            MelnolinInfoApi api = new MelnolinInfoApi(getActivity()) {

                @Override
                public void onResult(Result result, ApiResponse fullResponse) {
                    // The result is accepted only when it has status "0", a non-null body and no
                    // error. On any rejection nothing is drawn or cached and loadingHelper stays
                    // unmarked, so the next updateFragmentView tries again.
                    if (!isFragmentAlive()) return;
                    if (result == null) return;
                    if (result.getStatus() == null) return;
                    if (!result.getStatus().equals("0")) return;
                    if (fullResponse == null) return;
                    if (fullResponse.getBody() == null) return;
                    if (fullResponse.getError() != null) return;
                    breakingNewsResult = result;
                    refreshContent();

                    queryJfyRecPhotos();
                    // The raw body is stored, so loadMelnolinInfoFromCache can parse it again
                    // through parseXml. Caching happens after the page is drawn.
                    ApiCacheContract.saveString(getActivity(), MelnolinInfoApi.class.getSimpleName(), "音樂情報_音樂速報", fullResponse.getBody());
                }


                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            };
            // onDuplicateLogin in this instance switches the UI through
            // DuplicateLoginExceptionHandlerActivity, unlike the banner request whose handler is
            // empty.
            api.setAccountParams();
        }
    }

    /**
     * Mirrors setBreakingNewsContent for the live stream. Because updateFragmentView calls this
     * after setBreakingNewsContent, a cached info result has already built the banner views;
     * otherwise refreshContent later calls setLiveStreamBanner again on the views it builds.
     */
    private void setLiveStreamContent() {

        // cache先display出來
        if ((this.liveStream = loadLiveStreamFromCache(getActivity())) != null) {
            Log.e(TAG, "[4]. setFVLiveStream from DB");

            setLiveStreamBanner();

        } else {
            Log.e(TAG, "[4]. setFVLiveStream from API");
            // The boolean passed to the constructor is interpreted by FVLiveStreamApi.
            FVLiveStreamApi liveStreamApi = new FVLiveStreamApi(getActivity(), false);
            liveStreamApi.setCallback(new FVLiveStreamApi.ApiCallback() {

                @Override
                public void onResult(final String response) {
                    try {

                        if (!isFragmentAlive()) return;
                        // An empty response leaves liveStream as it was and the banner untouched.
                        if (TextUtils.isEmpty(response)) return;
                        LiveStreamParser parser = new LiveStreamParser();

                        // Only a response that parses is cached, but the parser is kept and the
                        // banner refreshed either way. A failed parse makes setLiveStreamBanner
                        // stop at its null checks.
                        if (parser.parse(response)) {
                            ApiCacheContract.saveString(getActivity(), FVLiveStreamApi.class.getSimpleName(), "音樂情報_音樂速報", response);
                        }
                        liveStream = parser;
                        setLiveStreamBanner();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            liveStreamApi.execute();
        }
    }

    /**
     * Requires a parsed result with data and a non-null start time. It loads the stream photo,
     * using the same placeholder for loading and failure, into the current photo view, then
     * recomputes visibility. Exceptions are caught, so a call made before the banner views exist
     * does nothing visible.
     */
    private void setLiveStreamBanner() {
        try {
            Log.e(TAG, "setFVLiveStreamBanner");
            if (liveStream == null) return;
            if (liveStream.getResult() == null) return;
            if (liveStream.getResult().data == null) return;
            if (liveStream.getResult().data.liveStreamStartTime == null) return;

            String nowTimeStamp = TimeUtils.getCompactTimestamp();
            String startTimeStamp = liveStream.getResult().data.liveStreamStartTime;
            String url = liveStream.getResult().data.liveStreamPhoto;

            int smallImageSize = R.drawable.placeholder_live_stream_photo;
            int defaultImageSize = R.drawable.placeholder_live_stream_photo;
            ImageUtility.loadUrlCentered(getActivity(), url, liveStreamPhotoImage,
                    smallImageSize, defaultImageSize);

            // Visibility is rechecked on every load because the time window is read fresh each
            // time, not kept from the previous call.
            updateLiveStreamBannerVisibility();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The tag on the tapped view is the JFYRec and its sortIndex picks the branch. In 151 and 152
     * the row layout id opens a list fragment and the icon id starts a playback task unless one is
     * already running. 153 acts only on the row layout, and unknown indexes or ids do nothing.
     */
    private View.OnClickListener jfyRecClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.e(TAG, "mJFYRecClickListener");
            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;
            JFYRec menuItem = (JFYRec) v.getTag();
            if (menuItem == null) {
                Log.e(TAG, "jfyRec == null");
                return;
            }

            switch (menuItem.getSortIndex()) {

                case 151:
                    if (v.getId() == R.id.ui_layout_artistss_ll) {
                        RecentlySongFragment recentlySongFragment = new RecentlySongFragment();
                        pushFragment(recentlySongFragment, getResources().getString(R.string.Recent_Played_Songs));

                    } else if (v.getId() == R.id.jfy_icon) {

                        if (recentlySongTask != null) return;
                        recentlySongTask = new QueryRecentlySongAsyncTask();
                        recentlySongTask.execute();
                    }
                    break;

                case 152:
                    if (v.getId() == R.id.ui_layout_artistss_ll) {

                        DownloadTabFragment fragment = new DownloadTabFragment();
                        pushFragment(fragment, getResources().getString(R.string.Local_Downloaded_Title));

                    } else if (v.getId() == R.id.jfy_icon) {
                        if (localSongTask != null) return;
                        localSongTask = new QueryLocalSongAsyncTask();
                        localSongTask.execute();
                    }
                    break;

                case 153:
                    if (v.getId() == R.id.ui_layout_artistss_ll) {

                        Fragment fragment = new JFYRecFragment();
                        Bundle args = new Bundle();
                        // The item's subtitle is handed to JFYRecFragment under the "SECTION"
                        // argument key.
                        args.putString("SECTION", menuItem.getSubtitle());
                        fragment.setArguments(args);
                        pushFragment(fragment, getResources().getString(R.string.JFY_Title));
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * The tag is the Album set by AlbumToasterRVLAdapter. The tile opens album info and the play
     * icon queues the album, both keyed by the same getTitle() value.
     */
    private View.OnClickListener hotRecommendationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Hot Recommendation
            Log.e(TAG, "mHotRecommendationClickListener");
            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;
            if (breakingNewsResult == null) return;

            Album hotRec = (Album) v.getTag();
            if (hotRec == null) return;
            // 圖
            if (v.getId() == R.id.ui_album_tile_ll_1) {
                AlbumInfoFragment.openAlbumInfo(getActivity(), hotRec.getTitle());
            }
            // 播放按鈕
            else if (v.getId() == R.id.album_icon) {
                MediaPlayerHelper.playAlbum(getActivity(), hotRec.getTitle(), false);
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.albumKey, TrackEvents.playIcon, TrackEvents.forAlbum(hotRec.getTitle()), null);
            }
        }
    };


    private View.OnClickListener songClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Rank
            final FragmentActivity activity = getActivity();

            // The returned pair holds a "too fast" flag first and the time to keep second. The
            // time is stored before the flag is tested, so a rejected click still updates
            // lastClickTime.
            final Pair pair = ActionGate.checkClickInterval(lastClickTime);
            lastClickTime = (Long) pair.second;

            if ((Boolean) pair.first) {
                Log.e(TAG, "Click Fast");
                return;
            }

            // Row taps play the rank list from the tapped position; taps on the overflow icon open
            // the song menu instead.
            if (v.getId() == R.id.mBreakingNewsUiListSongLinearLayout) {

                int pos = 0;

                // The tag is the row's position. With a one-song list any tag is forced to 0; a
                // tag at or past the end, such as 5 on a list of 3, returns without playing.
                pos = (Integer) v.getTag();
                ArrayList<Song> songList = breakingNewsResult.getRank().getSongs();
                if (songList == null) return;
                if (songList.size() == 1) {
                    pos = 0;
                }
                if (pos >= songList.size()) return;

                // The whole rank list is queued and playback starts at pos, so the songs after the
                // tapped one follow in list order.
                MediaPlayerHelper.playSongs(activity, songList, pos);
                Song song = songList.get(pos);
                AnalyticsTracker.sendEvent(activity, TrackEvents.addToPlayQueue, TrackEvents.ranking, TrackEvents.listPlay, TrackEvents.create("99", "新歌"), TrackEvents.forTrack(song.getGuid()));


            } else if (v.getId() == R.id.mPopMenuImageView) {
                showSongPopupMenu(v);
            }
        }
    };

    /**
     * Sends the same jump codes as newAlbumMoreClickListener, plus a "kind" string from the tapped
     * item's getImageUrl().
     */
    private View.OnClickListener newAlbumClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // New Album
            Log.e(TAG, "mNewAlbumClickListener");
            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;
            if (breakingNewsResult == null) return;

            SongAlbumMenuItem newAlbum = (SongAlbumMenuItem) v.getTag();
            if (newAlbum == null) return;
            Bundle args;
            args = JumpArgs.buildArgs(1000, 1005);
            args.putString("kind", newAlbum.getImageUrl());
            resultListener.onResult(args);
        }
    };

    /**
     * The tag is the OMInfoPlaylist set by the playlist adapters. The play icon queues the
     * playlist keyed by getCoverUrl(), and the card layout opens PlaylistInfoFragment with a query
     * object built from the playlist.
     */
    private View.OnClickListener hotPlaylistClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Hot Playlist
            Log.e(TAG, "mHotPlaylistClickListener");

            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;
            if (breakingNewsResult == null) return;

            OMInfoPlaylist hotPlaylist = (OMInfoPlaylist) v.getTag();
            if (hotPlaylist == null) return;

            // Filled from the tag list when that is non-empty, otherwise from the song id list, as
            // a JSON array string. If both lists are empty it stays "".
            String favSongString = "";
            Type favSongPic2 = new TypeToken<ArrayList<String>>() {
            }.getType();

            if (hotPlaylist.getTagList().size() > 0) {
                favSongString = PrefsStore.toJson(hotPlaylist.getTagList(), favSongPic2);

            } else if (hotPlaylist.getSongIds().size() > 0) {
                favSongString = PrefsStore.toJson(hotPlaylist.getSongIds(), favSongPic2);
            }


            if (v.getId() == R.id.playlist_icon) {

                MediaPlayerHelper.playPlaylist(getActivity(), hotPlaylist.getCoverUrl(), true);

                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.playlistKey, TrackEvents.playIcon, TrackEvents.forPlaylist(hotPlaylist.getCoverUrl()), null);

            } else if (v.getId() == R.id.weekly_albums_layout_id) {

                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.screenView, TrackEvents.playlistKey, null, TrackEvents.forPlaylist(hotPlaylist.getCoverUrl()), null);

                QueryInfoPlaylist searchPlaylist = new QueryInfoPlaylist();
                searchPlaylist.setName(hotPlaylist.getCoverUrl());
                searchPlaylist.setArtist(hotPlaylist.getCreator());
                searchPlaylist.setAlbum(hotPlaylist.getTitle());
                searchPlaylist.setOwner(favSongString);
                if (favSongString.indexOf("http://") == 0) {
                    searchPlaylist.setLabel("PIC_TYPE_STRING");
                } else {
                    searchPlaylist.setLabel("PIC_TYPE_JSON");
                }

                Bundle bundle = PlaylistInfoFragment.createArguments(getActivity(), searchPlaylist, false);
                Fragment playlistInfo = new PlaylistInfoFragment();

                playlistInfo.setArguments(bundle);
                pushFragment(playlistInfo, "歌單");
            }
        }
    };

    /**
     * Opens ArtistMVAttrFragment after the same shared click throttle as the rank list, and needs
     * no tag.
     */
    private View.OnClickListener artistMVAttrClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Pair pair = ActionGate.checkClickInterval(lastClickTime);
            lastClickTime = (Long) pair.second;
            if ((Boolean) pair.first) {
                Log.e(TAG, "Click Fast");
                return;
            }
            Fragment fragment = new ArtistMVAttrFragment();

            pushFragment(fragment, getResources().getString(R.string.Artist_MV));
        }
    };

    private View.OnClickListener artistMVClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;

            // The tag is the ArtistMV set on the hot MV cover in refreshContent. Its getCover and
            // getResolution values go to the player, and the category values go to analytics.
            ArtistMV artistMV = (ArtistMV) v.getTag();
            if (artistMV == null) return;
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playVideo, TrackEvents.artistVideo, null, TrackEvents.forArtistVideoCategory(artistMV.getUrl(), artistMV.getThumbnail()), TrackEvents.forVideo(artistMV.getCover()));
            Log.e(TAG, "MVPlayUrl:" + artistMV.getResolution());
            EXOPlayerActivity.startWithMv(getActivity(), artistMV.getCover(), artistMV.getResolution());
        }
    };

    /**
     * Jump codes sent to resultListener for the podcast section's "more" row.
     */
    private View.OnClickListener podcastMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;

            Bundle args = JumpArgs.buildArgs(1000, 10000);
            resultListener.onResult(args);
        }
    };

    /**
     * The tag is the first podcast Banner set in refreshContent. Its getLinkType() value is handed
     * to handleSchemeUrl, which needs the host activity to be a MenuDrawerActivity or the cast
     * fails.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;

            Banner podcast = (Banner) v.getTag();
            if (podcast == null) return;

            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.rangeTapEvent, TrackEvents.musicSpeedReport, null, TrackEvents.create("Podcast 推薦", "屬於哪一個區塊"), TrackEvents.forPodcast(podcast.getEndTime()));
            Log.e(TAG, "RSS feel:" + podcast.getLinkType());
            MelnolinFragmentController.handleSchemeUrl((MenuDrawerActivity) getActivity(), podcast.getLinkType());
        }
    };
    /**
     * Every path through this listener dismisses the popup: the early returns do it themselves and
     * the rest reach the final dismiss. Only the menu row id with a MenuItemTag whose data is a
     * Song gets past the checks, and menuItemTag.id then picks the action.
     */
    private View.OnClickListener songPopupMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() != R.id.mOPWLinearLayout) {
                songPopupWindow.getPopupWindow().dismiss();
                return;
            }

            MenuItemTag menuItemTag = (MenuItemTag) v.getTag();
            if (menuItemTag == null) {
                songPopupWindow.getPopupWindow().dismiss();
                return;
            }

            Object object = menuItemTag.data;
            if (object == null) {
                songPopupWindow.getPopupWindow().dismiss();
                return;
            }

            if (!(object instanceof Song)) {
                songPopupWindow.getPopupWindow().dismiss();
                return;
            }

            long id = menuItemTag.id;
            Song song = (Song) object;


            FragmentActivity activity = getActivity();
            // Shows the bottom player if it is not ready, then appends the song unless it is the
            // song already playing. A current song with the same guid appends nothing and sends no
            // event.
            if (id == R.id.ID_menuAddPlayingSongList) {
                MenuDrawerActivity mainActivity = (MenuDrawerActivity) activity;
                if (!mainActivity.isBottomPlayerReady()) {
                    mainActivity.showBottomPlayer(false);
                }

                String songTrackName = "";
                if (song != null) {
                    songTrackName = song.getGuid();
                }
                if (mainActivity.getCurrentSong() == null) {
                    MediaPlayerHelper.appendSong(mainActivity, song);
                    AnalyticsTracker.sendEvent(mainActivity, TrackEvents.addToPlayQueue, TrackEvents.singleSong, null, null, TrackEvents.forTrack(songTrackName));
                } else if (!mainActivity.getCurrentSong().getGuid().equals(song.getGuid())) {
                    MediaPlayerHelper.appendSong(mainActivity, song);
                    AnalyticsTracker.sendEvent(mainActivity, TrackEvents.addToPlayQueue, TrackEvents.singleSong, null, null, TrackEvents.forTrack(songTrackName));
                }

            } else if (id == R.id.ID_menuAddSongToPlaylist) {

                AnalyticsTracker.sendEvent(activity, TrackEvents.tapAddPlaylist, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getGuid()));
                // Analytics for the tap is sent before the network and login check, so it is
                // recorded even when that check fails.
                if (!DownloadChecks.checkNetworkAndLogin(activity)) {
                    songPopupWindow.getPopupWindow().dismiss();
                    return;
                }

                // Accounts reported as having no pay type get the alert built for code 9112
                // instead of the add-to-playlist screen.
                boolean hasNoPayAccount = AccountManager2.getInstance().hasNoPayTypeId();
                if (hasNoPayAccount) {
                    MelnolinAlert alert = new MelnolinAlert();
                    alert.createDialogForCode(activity, 9112).show();
                    songPopupWindow.getPopupWindow().dismiss();
                    return;
                }

                AddSongToPlaylistFragment.startWithSong(activity, song);

            } else if (id == R.id.ID_menuDownloadSong) {

                AnalyticsTracker.sendEvent(activity, TrackEvents.addOfflineSong, TrackEvents.singleSong, null, null, TrackEvents.forTrack(song.getGuid()));
                ArrayList<Song> list2 = new ArrayList<>();
                list2.add(song);

                // Short-circuit order: playability, the download limit for one song, and not
                // already downloaded. Only then are song.isDownloadable() and network and login
                // checked, and downloadSongs runs only when all of them pass.
                if (ActionGate.checkCanPlay(activity) && DownloadChecks.checkDownloadLimit(activity, list2.size()) && !DownloadChecks.checkSongDownloaded(activity, song)) {
                    if (song.isDownloadable() && DownloadChecks.checkNetworkAndLogin(activity)) {

                        Log.e(TAG, "song_size:" + list2.get(0).getDuration());
                        DownloadMusicHelper.downloadSongs(activity, list2);
                    }
                }

            } else if (id == R.id.ID_menuShare) {

                if (DownloadChecks.checkNetworkAndLogin(activity)) {
                    ShareUtility.showShareDialog(activity, song.getGuid(), ShareUtility.SHARE_EVENT_TYPE_2);
                }

            } else if (id == R.id.ID_menuAlbum) {

                if (DownloadChecks.checkNetworkAndLogin(activity)) {

                    // The value passed to album info comes from getPodcastId() on the song.
                    String album = song.getPodcastId();
                    AlbumInfoFragment.openAlbumInfo(getActivity(), album);
                }
            } else if (id == R.id.ID_menuSinger) {

                if (DownloadChecks.checkNetworkAndLogin(activity)) {

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapSingleListArtistPage, null, null, TrackEvents.forSongwriter(song.getDescription()), null);
                    // The artist screen receives the song's getDescription() value, the same value
                    // sent to analytics just above.
                    SingerInfoFragment.show(getActivity(), song.getDescription());
                }
            }


            songPopupWindow.getPopupWindow().dismiss();
        }
    };

    /**
     * Jump codes for the rank section's "more" row.
     */
    private View.OnClickListener rankMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;

            Bundle args = JumpArgs.buildArgs(1000, 1001);
            resultListener.onResult(args);
        }
    };

    /**
     * Jump codes for the new album "more" row; newAlbumClickListener sends the same pair with an
     * extra "kind" argument.
     */
    private View.OnClickListener newAlbumMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;

            Bundle args = JumpArgs.buildArgs(1000, 1005);
            resultListener.onResult(args);
        }
    };

    /**
     * Shared by the hot-in-month and hot playlist titles, so both "more" rows lead to the same
     * jump.
     */
    private View.OnClickListener playlistMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;

            Bundle args = JumpArgs.buildArgs(1000, 1003);
            resultListener.onResult(args);
        }
    };

    /**
     * The fragment's own View.OnClickListener does nothing beyond the liveness and network gates
     * and a log line; every action is handled by the field listeners.
     */
    @Override
    public void onClick(View v) {

        if (!isFragmentAlive()) return;
        if (!ActionGate.checkNetwork(getActivity())) return;

        Log.e(TAG, "onclick");

    }

    /**
     * Visibility follows the adapter's existing count, not jfyRecList. Example: three server items
     * plus one task entry give four items shown. With no server items the count is 0 and the
     * section stays hidden however many task entries exist.
     */
    private void refreshJfyRecSection() {

        if (jfyRecAdapter.getDataCount() > 0) {

            // refreshContent calls this right after creating a new adapter, so a jfyRecList kept
            // from an earlier task run is appended to the new adapter as well.
            if (jfyRecList != null && jfyRecList.size() > 0) {
                jfyRecAdapter.addItems(jfyRecList);

                jfyRecAdapter.notifyDataSetChanged();

            }

            jfyRecTitleView.setVisibility(View.VISIBLE);
            jfyRecRecyclerView.setVisibility(View.VISIBLE);

        } else {
            // The title row and the list are hidden together so an empty title is never left on
            // the page.
            jfyRecTitleView.setVisibility(View.GONE);
            jfyRecRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a vertical item decoration that sets left and right spacing on each row of the rank
     * list.
     */
    private void addItemSpacing(RecyclerView rankView, int leftSpacing, int rightSpacing) {

        ItemDecorationLeftRightSpace spacing = new ItemDecorationLeftRightSpace(getContext(), RecyclerView.VERTICAL);
        spacing.setLeftSpace(leftSpacing);
        spacing.setRightSpace(rightSpacing);
        rankView.addItemDecoration(spacing);
    }

    /**
     * Every list here is added to a LinearLayout, hence LinearLayout.LayoutParams. Nested
     * scrolling is turned off so the list does not scroll on its own inside the page.
     */
    private void setRecyclerMargins(RecyclerView view, int left, int top, int right, int bottom) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
        view.setNestedScrollingEnabled(false);
        view.setFocusableInTouchMode(false);
    }

    /**
     * Rebuilds the page in fixed order: live stream, JFY, hot recommendation, hot in month,
     * podcast, rank, new album, hot playlist, hot MV. Optional sections appear only with items and
     * a non-empty title. The JFY row and list are always added and refreshJfyRecSection decides
     * whether they show.
     */
    public void refreshContent() {

        if (!isFragmentAlive()) return;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (breakingNewsResult == null) return;

        // The gate is marked before any view is built, so an exception during the rebuild still
        // stops updateFragmentView from reloading later.
        loadingHelper.markFirstLoaded();

        if (contentLayout3 != null) {
            contentLayout3.removeAllViews();
        }

        // Rebuilding recreates the live stream views with the default photo and visibility GONE. A
        // stream already loaded is filled in again by setLiveStreamBanner right after.
        buildLiveStreamBanner();
        setLiveStreamBanner();


        // When the JustForYou section is missing or incomplete, the subtitle comes from a string
        // resource and the adapter gets null content.
        JustForYou justForYou = breakingNewsResult.getJustForYou();
        String jfySubTitle = getResources().getString(R.string.JFY_Subtitle);
        ArrayList<Parcelable> jfyRecAdapterContent = null;

        if (justForYou != null && justForYou.getItems() != null && justForYou.getItems().size() > 0 && !TextUtils.isEmpty(justForYou.getTitle())) {

            jfySubTitle = justForYou.getTitle();
            jfyRecAdapterContent = justForYou.getItems();

        }

        // The list is created before its title row, but the title is added to the layout first, so
        // it still appears above the list.
        jfyRecRecyclerView = createJfyRecView(getActivity(), jfyRecAdapterContent, (int) sizeInfo.itemWidth, (int) sizeInfo.spacing);

        jfyRecTitleView = UIRowFactory.createTitledRow(activity, contentLayout3, jfySubTitle, null, getString(R.string.List_More), (int) sizeInfo.spacing);
        contentLayout3.addView(jfyRecTitleView);
        contentLayout3.addView(jfyRecRecyclerView); // JFY rec
        refreshJfyRecSection();


        // hotrec view
        HotRecommendation hotRec = breakingNewsResult.getHotRecommendation();
        // Albums from this section are tagged for hotRecommendationClickListener, and its title
        // row has no listener.
        if (hotRec != null && hotRec.getItems() != null && hotRec.getItems().size() > 0 && !TextUtils.isEmpty(hotRec.getTitle())) {

            View titledRow = UIRowFactory.createTitledRow(activity, contentLayout3, hotRec.getTitle(), null, getString(R.string.List_More), (int) sizeInfo.spacing);
            contentLayout3.addView(titledRow);
            RecyclerView hotRecommendationToasterView = createAlbumToasterView(getActivity(), hotRec.getItems(), hotRecommendationClickListener, (int) sizeInfo.itemWidth, (int) sizeInfo.spacing);
            contentLayout3.addView(hotRecommendationToasterView);
        }


        // hotInMonth view
        HotInMonth hotInMonth = breakingNewsResult.getHotInMonth();
        // Although the local view name says new album, this block shows the hot-in-month playlists
        // through the first playlist toaster.
        if (hotInMonth != null && hotInMonth.getItems() != null && hotInMonth.getItems().size() > 0 && !TextUtils.isEmpty(hotInMonth.getTitle())) {

            View titledRow = UIRowFactory.createTitledRow(activity, contentLayout3, hotInMonth.getTitle(), playlistMoreClickListener, getString(R.string.List_More), (int) sizeInfo.spacing);
            contentLayout3.addView(titledRow);
            RecyclerView newAlbumToasterView = createPlaylistToasterView(getActivity(), hotInMonth.getItems(), (int) sizeInfo.itemWidth, (int) sizeInfo.spacing);
            contentLayout3.addView(newAlbumToasterView); // hotInMonth recylcerview
        }


        // podcastRecommendation view
        PodcastRecommendation podcastRecommendation = breakingNewsResult.getPodcastRecommendation();

        if (podcastRecommendation != null && podcastRecommendation.getItems() != null && podcastRecommendation.getItems().size() > 0 && !TextUtils.isEmpty(podcastRecommendation.getTitle())) {

            // Only the first podcast item is shown, as a single wide cover; the rest of the list
            // is not rendered.
            Banner item = (Banner) podcastRecommendation.getItems().get(0);
            View titledRow = UIRowFactory.createTitledRow(activity, contentLayout3, podcastRecommendation.getTitle(), podcastMoreClickListener, getString(R.string.List_More), (int) sizeInfo.spacing);
            contentLayout3.addView(titledRow); // PodcastRecommend 標題
            LayoutInflater inflater = LayoutInflater.from(activity);
            View coverImageLayout = inflater.inflate(R.layout.item_breaking_news_podcast_cover, contentLayout3, false);

            CoverRowHolder holder = new CoverRowHolder(coverImageLayout);

            // Example with a 1080 px screen and spacing 40: width2 is 1000 and height2 is
            // (int)(1000 * 0.44583333) = 445, with a bottom margin of 80, twice the spacing.
            int MarginH = (int) sizeInfo.spacing;
            float width = DisplayUtils.getScreenWidth(getActivity());

            int margin = MarginH * 2;
            int width2 = (int) (width - margin);
            int height2 = (int) (width2 * 0.44583333F);

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width2, height2);
            layoutParams2.leftMargin = (MarginH);
            layoutParams2.rightMargin = (MarginH);
            layoutParams2.topMargin = (MarginH);
            layoutParams2.bottomMargin = (margin);
            holder.coverImage.setLayoutParams(layoutParams2);
            holder.coverImage.setTag(item);

            int smallImageSize = R.drawable.placeholder_live_stream_photo;
            int defaultImageSize = R.drawable.placeholder_live_stream_photo;

            // The cover image URL comes from the item's getSubtitle(), and the same placeholder
            // covers loading and failure.
            ImageUtility.loadUrl(activity, item.getSubtitle(), holder.coverImage, smallImageSize, defaultImageSize, false);
            holder.coverImage.setOnClickListener(bannerClickListener);
            holder.titleView.setVisibility(View.GONE);
            contentLayout3.addView(coverImageLayout);
        }


        Rank rank = breakingNewsResult.getRank();
        // The section needs a non-empty song list and a non-empty getName(), which is used as the
        // title here instead of getTitle().
        if (rank != null && rank.getSongs() != null && rank.getSongs().size() > 0 && !TextUtils.isEmpty(rank.getName())) {

            View titledRow = UIRowFactory.createTitledRow(activity, contentLayout3, rank.getName(), rankMoreClickListener, getString(R.string.List_More), (int) sizeInfo.spacing);
            contentLayout3.addView(titledRow); // 排行榜 標題
            RecyclerView rankView = createRankView(getContext(), rank, (int) sizeInfo.spacing);
            contentLayout3.addView(rankView);
        }

        LayoutMetrics newAlbumToasterViewSize;
        int newAlbumToasterViewColumnCount = getResources().getInteger(R.integer.new_album_column_count);
        double newAlbumToasterIconRatio = 0.25;
        // New album items get their own width and spacing from the configured column count and a
        // 0.25 ratio, measured against sizeInfo.
        newAlbumToasterViewSize = ColumnLayoutHelper.computeItemMetrics(getActivity(), sizeInfo, newAlbumToasterViewColumnCount, newAlbumToasterIconRatio);
        Log.e(TAG, "mToasterViewSize :" + sizeInfo.spacing + ", " + sizeInfo.itemWidth);
        Log.e(TAG, "newAlbumToasterViewSize :" + newAlbumToasterViewSize.spacing + ", " + newAlbumToasterViewSize.itemWidth);

        // newAlbum view
        NewAlbum newAlbum = breakingNewsResult.getNewAlbum();
        // At least five songs are required here, unlike the other sections, which accept any
        // non-empty list.
        if (newAlbum != null && newAlbum.getSongs() != null && newAlbum.getSongs().size() >= 5 && !TextUtils.isEmpty(newAlbum.getName())) {

            // The new album title and grid live in their own wrapper, which has a top margin of
            // one spacing and bottom padding of two spacings.
            int V_MARGIN = (int) sizeInfo.spacing;
            LinearLayout newAlbumWrapperLayout = new LinearLayout(activity);
            LinearLayout.LayoutParams layout2LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout2LayoutParams.setMargins(0, V_MARGIN, 0, 0);
            newAlbumWrapperLayout.setLayoutParams(layout2LayoutParams);
            int innerPadding = (int) sizeInfo.spacing;
            newAlbumWrapperLayout.setPadding(0, 0, 0, innerPadding * 2);
            newAlbumWrapperLayout.setOrientation(LinearLayout.VERTICAL);

            // The title row is built against the wrapper, not contentLayout3, since the wrapper is
            // its parent.
            View titledRow = UIRowFactory.createTitledRow(activity, newAlbumWrapperLayout, newAlbum.getName(), newAlbumMoreClickListener, getString(R.string.List_More), (int) sizeInfo.spacing);
            newAlbumWrapperLayout.addView(titledRow); // 新歌 標題
            RecyclerView newAlbumView = createNewAlbumView(getContext(), newAlbum, (int) newAlbumToasterViewSize.itemWidth, (int) newAlbumToasterViewSize.spacing);
            newAlbumWrapperLayout.addView(newAlbumView); // 新歌 列表

            contentLayout3.addView(newAlbumWrapperLayout);
        }


        // hotPlaylist view
        HotPlayList hotPlaylist = breakingNewsResult.getHotPlaylist();
        if (hotPlaylist != null && hotPlaylist.getItems() != null && hotPlaylist.getItems().size() > 0 && !TextUtils.isEmpty(hotPlaylist.getTitle())) {

            View titledRow = UIRowFactory.createTitledRow(activity, contentLayout3, hotPlaylist.getTitle(), playlistMoreClickListener, getString(R.string.List_More), (int) sizeInfo.spacing);
            contentLayout3.addView(titledRow);
            // The second playlist builder keeps the adapter's default action and subtitle
            // visibility for this section.
            RecyclerView newAlbumToasterView = createSecondPlaylistToasterView(getActivity(), hotPlaylist.getItems(), (int) sizeInfo.itemWidth, (int) sizeInfo.spacing);
            contentLayout3.addView(newAlbumToasterView); // hotPlaylist recylcerview
        }


        // HotArtistMV view
        HotArtistMV hotArtistMV = breakingNewsResult.getHotArtistMV();
        // Only the first MV is shown, as a cover image with its name beneath it.
        if (hotArtistMV != null && hotArtistMV.getItems() != null && hotArtistMV.getItems().size() > 0 && !TextUtils.isEmpty(hotArtistMV.getTitle())) {

            ArtistMV artistMV = (ArtistMV) hotArtistMV.getItems().get(0);
            View titledRow = UIRowFactory.createTitledRow(activity, contentLayout3, hotArtistMV.getTitle(), artistMVAttrClickListener, getString(R.string.List_More), (int) sizeInfo.spacing);
            contentLayout3.addView(titledRow); // 最火 MV 標題

            LayoutInflater inflater = LayoutInflater.from(activity);
            View coverImageLayout = inflater.inflate(R.layout.item_breaking_news_hot_mv, contentLayout3, false);

            AlbumRowHolder holder = new AlbumRowHolder(coverImageLayout);
            int MarginH = (int) sizeInfo.spacing;
            // Example with a 1080 px screen and spacing 40: width 1000 gives height (int)(1000 *
            // 0.5833) = 583, a taller ratio than the podcast cover.
            int width = (int) (DisplayUtils.getScreenWidth(getActivity()) - MarginH * 2);
            int height = (int) (width * 0.5833F);

            int margin = (int) sizeInfo.spacing;
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, height);
            layoutParams2.leftMargin = (MarginH);
            layoutParams2.rightMargin = (MarginH);
            layoutParams2.topMargin = (margin);
            layoutParams2.bottomMargin = (margin);
            holder.coverImage.setLayoutParams(layoutParams2);
            holder.coverImage.setTag(artistMV); // 最火 MV 圖片
            int smallImageSize = R.drawable.placeholder_cover_white;
            int defaultWhiteBackGroundSize = R.drawable.placeholder_cover_white;

            // The cover URL comes from the MV's getQuality(), with a white placeholder for loading
            // and failure.
            ImageUtility.loadUrl(activity, artistMV.getQuality(), holder.coverImage, smallImageSize, defaultWhiteBackGroundSize, false);
            holder.coverImage.setOnClickListener(artistMVClickListener);

            // The name text gets the same side margins as the cover so both line up.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.leftMargin = (MarginH);
            layoutParams1.rightMargin = (MarginH);
            holder.titleView.setLayoutParams(layoutParams1);
            holder.titleView.setText(artistMV.getName()); // 最火 MV 內容
            contentLayout3.addView(coverImageLayout);
        }
    }

    /**
     * Returns true only when now is strictly after the start and strictly before the end, so now
     * equal to either bound gives false. The comparison is on strings, so it follows time order
     * only when both stored values share the fixed-width digit format of getCompactTimestamp.
     * Empty bounds, missing data and exceptions all give false.
     */
    private boolean canShowLiveStreamBanner() {
        try {
            boolean result = false;
            if (liveStream == null) return result;
            FVLiveStream vl = liveStream.getResult();
            if (vl == null) return result;
            if (vl.data == null) return result;

            String nowTimeStamp = TimeUtils.getCompactTimestamp();
            String startTimeStamp = vl.data.liveStreamStartTime;
            String endTimeStamp = vl.data.liveStreamEndTime;

            if (TextUtils.isEmpty(startTimeStamp)) return result;
            if (TextUtils.isEmpty(endTimeStamp)) return result;

            Log.e(TAG, "setFVLiveStreamBanner");
            Log.e(TAG, "nowTimeStamp: " + nowTimeStamp);
            Log.e(TAG, "startTimeStamp: " + startTimeStamp);
            Log.e(TAG, "endTimeStamp: " + endTimeStamp);


            if (nowTimeStamp.compareTo(startTimeStamp) > 0 && nowTimeStamp.compareTo(endTimeStamp) < 0) {
                Log.e(TAG, "canShowFVLiveStreamBanner == true");
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void showSongPopupMenu(View anchor) {
        Song song = (Song) anchor.getTag();
        if (song == null) {
            return;
        }

        // The flag passed to buildDetailMenu comes from song.isDownloadable().
        boolean hasDownloaded = song.isDownloadable();
        ArrayList<MenuItemTag> tagList = MelnolinPopupWindowUtility.buildDetailMenu(getActivity(), song, hasDownloaded);
        // The popup is created once with songPopupMenuClickListener; later calls only replace its
        // items, so the listener stays the same.
        if (songPopupWindow == null) {
            songPopupWindow = MelnolinPopupWindowUtility.createPopup(getActivity(), tagList, songPopupMenuClickListener);
        } else {
            MelnolinPopupWindowUtility.refreshPopup(songPopupWindow, tagList);
        }

        // Shown centered relative to the anchor with zero offsets.
        MelnolinPopupWindowUtility.showPopupSafely(getActivity(), anchor, songPopupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
    }


    @Override
    public void onResume() {

        super.onResume();
        Log.e(TAG, "onResume");
        try {
            if (bannerSlider != null) {
                bannerSlider.startAutoCycle();
            }

            // Rechecks the time window on every resume, so returning to the page shows or hides
            // the banner without reloading the stream.
            updateLiveStreamBannerVisibility();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the banner is built. Unsupported devices always hide it; otherwise it
     * follows canShowLiveStreamBanner and calls setVisibility only when the state actually
     * changes.
     */
    private void updateLiveStreamBannerVisibility() {

        if (liveStreamBannerLayout == null) return;
        if (!DeviceUtility.isSupported()) {
            liveStreamBannerLayout.setVisibility(View.GONE);
            return;
        }

        if (canShowLiveStreamBanner()) {
            if (liveStreamBannerLayout.getVisibility() != View.VISIBLE) {
                liveStreamBannerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (liveStreamBannerLayout.getVisibility() != View.GONE) {
                liveStreamBannerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the slider so it does not cycle while the page is paused; onResume starts it again.
     */
    @Override
    public void onPause() {

        super.onPause();
        Log.e(TAG, "onPause");
        try {
            if (bannerSlider != null) {
                bannerSlider.stopAutoCycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    /**
     * Auto cycling is stopped before the gate check, so it stops even when no loader runs;
     * onResume starts it again. The loaders run in a fixed order so the info content, when cached,
     * builds the live stream views before setLiveStreamContent fills them.
     */
    @Override
    protected void updateFragmentView(final Bundle params) {

        Log.e(TAG, "updateFragmentView");
        try {

            if (bannerSlider != null) {
                bannerSlider.stopAutoCycle();
            }

            // content is already shown, no need to load it again
            if (loadingHelper.isFirstLoaded()) return;

            setHomeBanner();
            setBreakingNewsContent();
            setLiveStreamContent();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sizes the slider first, then fills it from a cached banner list with at least one entry;
     * otherwise it requests banners and caches the body once the response passes its checks.
     */
    private void setHomeBanner() {

        float bannerWidthRatio = DisplayUtils.getIntegerRatio(getResources(), R.integer.banner_ratio_width, R.integer.banner_ratio_base);
        float bannerHeightRatio = 0.44583333F;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float width = DisplayUtils.getScreenWidth(getActivity());
        // Example with a 1080 px screen and a width ratio of 1.0: height is (int)(1080 *
        // 0.44583333) = 481, and the width stays MATCH_PARENT.
        int height = (int) (width * bannerHeightRatio * bannerWidthRatio);
        layoutParams.height = (height);
        bannerSlider.setLayoutParams(layoutParams);


        HomeBannerApi.Result result = loadHomeBannerFromCache(getActivity());

        // A cache entry that parses to an empty banner list counts as missing, so the network is
        // used.
        if (result != null && result.getBanners() != null && result.getBanners().size() > 0) {

            Log.e(TAG, "[1]. setHomeBannerApi from DB");
            banners = result.getBanners();
            BannerUtility.setupBanners(this, bannerSlider, banners, R.integer.banner_ratio_width, sizeInfo, TrackEvents.musicSpeedReport);


        } else {
            Log.e(TAG, "[1]. setHomeBannerApi from API");
            HomeBannerApi api = new HomeBannerApi(getActivity(), "home_banner") {
                @Override
                public void onResult(Result result, ApiResponse fullResponse) {

                    try {

                        // The body and error are checked before the banner list; either failure
                        // leaves the slider as it was and writes nothing to the cache.
                        if (!isFragmentAlive()) return;
                        if (fullResponse == null) return;
                        if (fullResponse.getBody() == null) return;
                        if (fullResponse.getError() != null) return;

                        if (result == null) return;
                        if (result.getBanners() == null) return;
                        if (result.getBanners().size() <= 0) return;

                        banners = result.getBanners();
                        BannerUtility.setupBanners(BreakingNewsFragment.this, bannerSlider, banners, R.integer.banner_ratio_width, sizeInfo, TrackEvents.musicSpeedReport);
                        // The body is saved only after the banners are set up, under the same key
                        // that loadHomeBannerFromCache reads.
                        ApiCacheContract.saveString(getActivity(), HomeBannerApi.class.getSimpleName(), "音樂情報_音樂速報", fullResponse.getBody());

                    } catch (Exception e) {
                        Log.e(TAG, "homeBannerApi Exception");
                        e.printStackTrace();
                    }
                }


                @Override
                public void onDuplicateLogin(Context context) {

                }
            };
            // Unlike the info API, this request is started by execute with the account's auth
            // query.
            api.execute(AccountManager2.getInstance().buildAuthQuery());

        }
    }
}

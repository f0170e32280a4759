/*
 * Shows the songs found by one recognition, which is identified by the timestamp and result type
 * passed in the arguments. The screen has a cover header, a play-shuffle action and an
 * add-to-playlist action. initFragmentView builds the toolbar, the action row, the header and the
 * footer once. Each updateFragmentView restarts two cursor loaders. The header loader reads the
 * matching history record and draws one cover or four covers over a blurred background. The song
 * loader reads the recognized rows into recognizeResults and the adapter. requestSongInfo then
 * fetches full song data for those ids and fills songList. Both buttons depend on songList, which
 * stays empty until that request has matched at least one song.
 */
package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ACRCloud.MusicRecognizeRecord;
import com.melnolin.ACRCloud.RecognizedSong;
import com.melnolin.ACRCloud.ResultParser;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.MusicRecognizeSongListRVCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.listener.MusicRecognizeSongListRowClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.MusicRecognizeContract;
import com.melnolin.provider.MusicRecognizeHistoryContract;
import com.melnolin.restapi.SongInfoApi;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;

import app.screens.TrackerLabels;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;

/*
 * 音樂辨識結果歌曲清單
 */
public class MusicRecognizeSongListFragment extends RecyclerViewFragment implements View.OnClickListener {
    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = MusicRecognizeSongListFragment.class.getSimpleName();
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;

    /**
     * Holds the factory that places the cast button in the toolbar menu.
     */
    private ChromeCastMenuItemFactory chromeCastMenuFactory;

    private View actionView = null;
    private RelativeLayout playButton = null;
    private RelativeLayout addToListButton = null;
    private RelativeLayout extraButton = null;
    private MusicRecognizeSongListRowClickListener rowClickListener = null;
    /**
     * Created in initFragmentView with a null cursor. songLoaderCallbacks swaps the loaded cursor
     * into it and onLoaderReset swaps it back to null.
     */
    private MusicRecognizeSongListRVCAdapter adapter = null;

    //播放清單 ListView Header
    private View headerView;
    private RelativeLayout contentContainer;
    //音樂辨識結果
    private ArrayList<RecognizedSong> recognizeResults = null;
    //歌曲清單
    private ArrayList<Song> songList = null;

    /**
     * Read from the MusicRecognizeTimeStamp argument. It is the selection value for both loaders
     * and is also formatted into the header info text.
     */
    private String timestamp = "";
    /**
     * Read from the MusicRecognizeResultType argument and compared with the strings "1" to "4". It
     * chooses the song query column and the tracking event. It must be non-null, because equals is
     * called on it.
     */
    private String resultType = "";
    //辨識結果 ListView Header
    private ImageView backgroundImage;
    private ImageView backgroundImageOverlay;
    private LinearLayout coverLayout;
    private RadiusImageView coverImage;
    private LinearLayout coverGridLayout;

    private TextView infoText;

    /**
     * Footer row that shows the song total. It is attached to the adapter once, and showSongCount
     * rewrites its text on each song load.
     */
    private UiListSongFooterViewHolder footerHolder;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drawer_layout_with_appbar;
    }

    @Override
    protected void initFragmentView(ViewGroup portalView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initFragmentView(portalView, inflater, container, savedInstanceState);
        // RV
        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        setListMargins(getRecyclerView());
        // Listener
        rowClickListener = new MusicRecognizeSongListRowClickListener(getActivity());
        // Adapter
        adapter = new MusicRecognizeSongListRVCAdapter(getActivity(), null);
        adapter.setRowClickListener(rowClickListener);
        // Both lists are created once here and cleared at the start of every song load, so a
        // reload replaces the old contents instead of appending to them.
        recognizeResults = new ArrayList<RecognizedSong>();
        songList = new ArrayList<Song>();
        // getArguments() must be non-null here. The history list supplies both keys when it pushes
        // this fragment.
        timestamp = getArguments().getString("MusicRecognizeTimeStamp");
        resultType = getArguments().getString("MusicRecognizeResultType");
        //**** Toolbar
        appBarLayout = (AppBarLayout) portalView.findViewById(R.id.layout_app_bar_layout);
        toolbar = (Toolbar) portalView.findViewById(R.id.layout_toolbar);
        String title = getResources().getString(R.string.title_page_music_recognize);
        AppBarUtility.setupToolbar(getActivity(), title, title, toolbar, appBarLayout, -1, R.menu.menu_music_recognize_song_list, null);

        // CC Menu
        chromeCastMenuFactory = new ChromeCastMenuItemFactory();
        // Builds the cast menu item inside the toolbar menu that setupToolbar just inflated, so it
        // has to come after the toolbar setup.
        chromeCastMenuFactory.createChromeCastMenuItem(getActivity(), toolbar.getMenu(), R.id.option_menu_cc, false);

        //****** 動作列 ListView Header
        LinearLayout containerLayout = (LinearLayout) portalView.findViewById(R.id.layout_list_header);
        // Inflated without attaching and then added explicitly, so the row gets layout params
        // generated for containerLayout.
        actionView = inflater.inflate(R.layout.layout_song_list_header_action_play_shuffle2_append, containerLayout, false);
        containerLayout.addView(actionView);
        playButton = (RelativeLayout) actionView.findViewById(R.id.layout_play_shuffle);
        addToListButton = (RelativeLayout) actionView.findViewById(R.id.layout_button_playlist);
        extraButton = (RelativeLayout) actionView.findViewById(R.id.layout_append_button);
        playButton.setOnClickListener(this);
        addToListButton.setOnClickListener(this);
        // The third action slot is hidden. Only shuffle play and add to playlist are wired to this
        // fragment's onClick.
        extraButton.setVisibility(View.GONE);
        // ListView Header
        headerView = inflater.inflate(R.layout.fragment_music_recognize_song_list_header, portalView, false);
        // 初始化 ListView Header 元件
        initHeaderViews();
        // The header view goes into the content container, not into the RecyclerView, so it is not
        // part of the adapter's rows.
        contentContainer = (RelativeLayout) portalView.findViewById(R.id.layout_content_container);
        contentContainer.addView(headerView);

        //****分頁頁尾 ListView Footer
        View footerView = inflater.inflate(R.layout.fragment_grid_recyclerview_footer_item_songlist, getRecyclerView(), false);
        // The footer view is built once and handed to the adapter. Later loads only change its
        // text.
        footerHolder = new UiListSongFooterViewHolder(footerView);
        adapter.setFooter(footerHolder);
    }

    // 更新 Fragment View
    @Override
    public void updateFragmentView(Bundle arguments) {
        Log.e(TAG, "updateFragmentView");
        // Each update hides the content, resets the adapter and restarts both loaders. Coming back
        // to this screen therefore queries the provider again and repeats the song info request.
        setActionBarState(false, false);
        toolbar.setTitle(getActionBarTitle());

        // 隱藏 Content Layout
        showContent(false);
        // 設定 Adapter
        setAdapter(adapter);
        // 重新載入
        restartLoaders();
        // send to GA tracker
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.recognitionHistoryResult);
    }

    @Override
    public void onClick(View view) {
        if (ActionGate.isRapidClick()) {
            return;
        }

        int id = view.getId();
        switch (id) {
            //隨機播放
            case R.id.layout_play_shuffle:
                // When casting is reported as available, shuffle play is refused and a warning
                // dialog is shown instead of playing.
                if (ChromeCast.isCastAvailable(getContext())) {
                    new MelnolinAlert().createDialog(getContext(), 12,
                            MelnolinAlert.createMessageBundle(getActivity().getString(R.string.cc_function_not_supported_warning))).show();
                } else {
                    if (adapter == null) return;
                    // songList stays empty until requestSongInfo matches at least one song. A tap
                    // before the response arrives, or after a request that matched nothing, shows
                    // this warning.
                    if (songList == null || songList.size() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.music_recognize_song_list_empty_warning), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    playShuffle();
                }
                break;
            //加入歌單
            case R.id.layout_button_playlist:
                // The tracking event is sent before the empty check, so it fires even when the
                // warning is shown.
                trackResultType(resultType);
                if (songList == null || songList.size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.music_recognize_add_song_list_empty_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                //建立歌單類型選單的Bundle
                Bundle arguments = new Bundle();
                EnumSelectListType type = EnumSelectListType.MUSIC_RECOGNIZE_SONG;
                arguments.putSerializable("ARG_ENUM_MULTIPLE_SELECT", type);
                arguments.putString("ARG_TIMESTAMP", timestamp);
                arguments.putString("ARG_RESULTTYPE", resultType);
                // The matched songs go to the selection screen as a parcelable list, together with
                // the timestamp and result type. Song must therefore be Parcelable.
                arguments.putParcelableArrayList("ARG_SONGLIST", songList);
                Fragment fragment = new EnumSelectListTypeFragment();
                fragment.setArguments(arguments);
                String title = getString(R.string.melnolin_recognize_add_to_playlist);
                pushFragment(fragment, title);

                break;
        }
    }

    /**
     * The lifecycle overrides below only log after they call the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    /**
     * init List View Header elements
     */
    private void initHeaderViews() {
        coverLayout = (LinearLayout) headerView.findViewById(R.id.layout_header);

        backgroundImage = (ImageView) headerView.findViewById(R.id.image_header_background);
        backgroundImageOverlay = (ImageView) headerView.findViewById(R.id.image_header_background_overlay);
        coverImage = (RadiusImageView) headerView.findViewById(R.id.image_cover);
        coverGridLayout = (LinearLayout) headerView.findViewById(R.id.layout_cover_grid);
        // All header views are looked up in headerView, so initHeaderViews must run after
        // headerView has been inflated.
        infoText = (TextView) headerView.findViewById(R.id.text_info);
        // 取得螢幕寬度
        float screenWidth = DisplayUtils.getScreenWidth(getActivity());
        // 調整 Header 背景高度
        float ratio = DisplayUtils.getIntegerPercent(getResources(), R.integer.playlist_header_background_ratio);
        // The header region's height scales with the screen width. For example, a 1080 px width
        // with a ratio of 0.5 gives a region 540 px high.
        float regionSize = ratio * screenWidth;
        int regionHeight = (int) regionSize;

        // The background and its overlay also extend behind the toolbar, so their height is the
        // region height plus the action bar height. Each view gets its own LayoutParams object.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)screenWidth, regionHeight + AppBarUtility.getActionBarHeight(getActivity()));

        backgroundImage.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams((int)screenWidth, regionHeight + AppBarUtility.getActionBarHeight(getActivity()));

        backgroundImageOverlay.setLayoutParams(params);

        // 調整 Layout 高度
        params = new RelativeLayout.LayoutParams((int) screenWidth, regionHeight);
        // 預留 ActionBar 高度
        params.setMargins(0, AppBarUtility.getActionBarHeight(getActivity()), 0, 0);
        // The cover layout keeps only the region height and gets a top margin equal to the action
        // bar height, which places it just below the toolbar.
        coverLayout.setLayoutParams(params);
        // 調整圖片大小
        ratio = DisplayUtils.getIntegerRatio(getResources(), R.integer.playlist_header_content_margin_ratio, R.integer.playlist_header_content_ratio);
        // 圖片大小
        int imageSize = (int) (regionSize * (1 - ratio));
        // 圖片空間 Margin
        int imageMarginSize = (int) (regionSize * ratio);
        // Layout
        params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        // Margin
        params.setMargins(imageMarginSize, 0, 0, 0);
        // Center
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The single cover and the four-image grid get the same square size and left margin. For
        // example, a 540 px region with a ratio of 0.2 gives a 432 px image and a 108 px margin.
        // bindHeaderFromRecord shows only one of the two.
        coverImage.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        // Margin
        params.setMargins(imageMarginSize, 0, 0, 0);
        // Center
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverGridLayout.setLayoutParams(params);
    }

    private void bindHeaderFromRecord(MusicRecognizeRecord record) {
        Log.e(TAG, "initPlaylistHeaderViewFromDB");
        // The four-cover grid is used only when both the first and the fourth photo URLs are
        // non-empty. URLs two and three are passed to the loader as they are, whether empty or
        // not, together with the default image resources.
        if (!TextUtils.isEmpty(record.getPhotoUrl1()) && !TextUtils.isEmpty(record.getPhotoUrl4())) {
            // 1+4 場景
            // 隱藏單張圖片 Cover
            coverImage.setVisibility(View.GONE);
            // 顯示四格圖片 Cover
            coverGridLayout.setVisibility(View.VISIBLE);
            // 設定 Cover
            ImageView coverView = (ImageView) headerView.findViewById(R.id.image_cover_1);
            ImageUtility.loadUrlCentered(getActivity(), record.getPhotoUrl1(), coverView, R.drawable.default_image_square_full, R.drawable.default_image_square_full);
            // 設定 Cover
            coverView = (ImageView) headerView.findViewById(R.id.image_cover_2);
            ImageUtility.loadUrlCentered(getActivity(), record.getPhotoUrl2(), coverView, R.drawable.default_image_square_full, R.drawable.default_image_square_full);
            // 設定 Cover
            coverView = (ImageView) headerView.findViewById(R.id.image_cover_3);
            ImageUtility.loadUrlCentered(getActivity(), record.getPhotoUrl3(), coverView, R.drawable.default_image_square_full, R.drawable.default_image_square_full);
            // 設定 Cover
            coverView = (ImageView) headerView.findViewById(R.id.image_cover_4);
            ImageUtility.loadUrlCentered(getActivity(), record.getPhotoUrl4(), coverView, R.drawable.default_image_square_full, R.drawable.default_image_square_full);
            // In both branches the blurred background comes from the first photo.
            ImageUtility.loadBlurred(getActivity(), record.getPhotoUrl1(), backgroundImage, R.drawable.default_image_header_background, R.drawable.default_image_header_background);


        } else if (!TextUtils.isEmpty(record.getPhotoUrl1())){


            // 1 場景

            // 顯示單張圖片 Cover
            coverImage.setVisibility(View.VISIBLE);
            // 隱藏四格圖片 Cover
            coverGridLayout.setVisibility(View.GONE);
            // 設定 Cover
            ImageUtility.loadUrl(getActivity(), record.getPhotoUrl1(), coverImage, R.drawable.default_image_square_full, R.drawable.default_image_square_full, false);
            ImageUtility.loadBlurred(getActivity(), record.getPhotoUrl1(), backgroundImage, R.drawable.default_image_header_background, R.drawable.default_image_header_background);
        }


        Log.e(TAG, "initPlaylistHeaderViewFromDB getSongPhotoUrl1" + record.getPhotoUrl1());
        Log.e(TAG, "initPlaylistHeaderViewFromDB getSongPhotoUrl2" + record.getPhotoUrl2());
        Log.e(TAG, "initPlaylistHeaderViewFromDB getSongPhotoUrl3" + record.getPhotoUrl3());
        Log.e(TAG, "initPlaylistHeaderViewFromDB getSongPhotoUrl4" + record.getPhotoUrl4());

        // The info text joins the formatted result type with this fragment's timestamp rather than
        // the record's. The two are equal, because the header loader selects on that timestamp.
        infoText.setText(ResultParser.formatResultType(record.getType(), true) + TimeUtils.formatDateTimeString(this.timestamp));

    }

    // 重新載入
    private void restartLoaders() {
        Log.e(TAG, "restartLoader restartLoader");
        // restartLoader discards any earlier loader with the same id, so every update queries
        // again. The two ids keep the header query and the song query apart.
        LoaderManager.getInstance(this).restartLoader(201, null, headerLoaderCallbacks);
        LoaderManager.getInstance(this).restartLoader(202, null, songLoaderCallbacks);


    }

    private LoaderManager.LoaderCallbacks<Cursor> headerLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
            Log.e(TAG, "Header onCreateLoader");
            // Selects the history row whose music_recognize_timestamp equals this fragment's
            // timestamp.
            return new CursorLoader(
                    getActivity(),
                    MusicRecognizeHistoryContract.contentUri,
                    null,
                    "music_recognize_timestamp=? ",
                    new String[]{timestamp},
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.e(TAG, "Header onLoadFinished");

            if (cursor == null) return;

            try {

                // Only the first matching row is used. If reading or binding throws, for example
                // on an empty cursor, the stack trace is printed and the header keeps its layout
                // defaults.
                cursor.moveToFirst();
                MusicRecognizeRecord record = MusicRecognizeRecord.fromCursor(cursor);

                bindHeaderFromRecord(record);

            }
            catch (Exception exception) {
                exception.printStackTrace();
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.e(TAG, "Header onLoaderReset");
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> songLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
            Log.e(TAG, "SongList onCreateLoader");

            // Result types "3" and "4" are matched on music_recognize_auto_timestamp. Every other
            // type is matched on music_recognize_timestamp.
            if (resultType.equals("3") || resultType.equals("4")) {

                return new CursorLoader(
                        getActivity(),
                        MusicRecognizeContract.contentUri,
                        null,
                        "music_recognize_auto_timestamp=? ",
                        new String[]{timestamp},
                        null);
            }

            return new CursorLoader(
                    getActivity(),
                    MusicRecognizeContract.contentUri,
                    null,
                    "music_recognize_timestamp=? ",
                    new String[]{timestamp},
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.e(TAG, "SongList onLoadFinished");
            if (!isFragmentAlive()) {

                return;
            }
            if (cursor == null) {

                return;
            }

            try {

                // Both lists are cleared before the rows are read, so a restarted load replaces
                // the earlier results.
                recognizeResults.clear();
                songList.clear();
                cursor.moveToFirst();
                // The do-while reads the first row before it checks moveToNext. A null
                // RecognizedSong is skipped. An exception ends the loop but keeps the rows already
                // read.
                do {

                    RecognizedSong result = RecognizedSong.fromCursor(cursor);

                    if (result != null) {

                        recognizeResults.add(result);
                    }

                } while (cursor.moveToNext());
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }

            // 載入資料
            adapter.swapCursor(cursor);

            // The footer count comes from the adapter after the swap, not from recognizeResults.
            showSongCount(adapter.getDataCount());

            // When there are results, the content stays hidden until the song info request
            // finishes. When there are none, the content is shown at once.
            if (recognizeResults.size() > 0) {
                // 取得歌曲資訊
                requestSongInfo();
            }
            else {

                showContent(true);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.e(TAG, "SongList onLoaderReset");
            adapter.swapCursor(null);
        }
    };


    private void requestSongInfo() {
        Log.e(TAG, "runSongInfoAsync");
        // Empty ids are left out of the string. For example, ids A and B give "A,B,", and
        // buildQuery appends songid=A,B, to the auth query.
        String songId = buildSongIdString(recognizeResults);
        new SongInfoApi(getActivity()) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                Log.i(MusicRecognizeSongListFragment.TAG, "song_info onCompleted");
                // The response can arrive after the screen has gone away. In that case the result
                // is ignored.
                if (!isFragmentAlive()) {
                    return;
                }

                //no result
                if (response.getError() != null || result.getList() == null || result.getList().size() == 0) {
                    Log.i(MusicRecognizeSongListFragment.TAG, "song_info onCompleted error");
                    showContent(true);
                    hideDefaultLoading();
                    return;
                }

                try {

                    // Each recognized song is compared with each returned Song by id and guid, so
                    // n recognized and m returned songs take n×m comparisons. songList follows the
                    // order of recognizeResults. An id that appears twice adds the matching Song
                    // object twice.
                    for (RecognizedSong recognizedSong : recognizeResults) {
                        for (Song song : result.getList()) {
                            if (recognizedSong.getSongId().equals(song.getGuid())) {
                                // The recognized entry's row id is copied onto the Song, and the
                                // Song is attached to its RecognizedSong.
                                song.setRowId(Long.valueOf(recognizedSong.getRowId()));
                                recognizedSong.setSong(song);

                                songList.add(song);
                            }
                        }
                    }
                    // The row click listener receives the matched list and the result type only
                    // after every match has been made.
                    rowClickListener.setSongList(songList, resultType);
                }
                catch (NullPointerException nullPointerException) {
                    nullPointerException.printStackTrace();
                }

                showContent(true);
                hideDefaultLoading();
            }

            @Override
            public void onDuplicateLogin(Context context) {
                // A duplicate-login response hands control to
                // DuplicateLoginExceptionHandlerActivity.switchUi with the given context.
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }
        }.execute(new String[]{buildQuery(songId)});
    }

    private void showSongCount(int songCount) {
        TextView playButtonText = (TextView) actionView.findViewById(R.id.text_play_shuffle);
        // The play label is fixed text. The footer shows the total in the existing format, so 12
        // songs gives 共12首. The footer's icon and count views are hidden.
        playButtonText.setText("隨機播放");
        footerHolder.titleTextView.setText("共" + songCount + "首");
        footerHolder.iconImage.setVisibility(View.GONE);
        footerHolder.countTextView.setVisibility(View.GONE);
    }

    private String buildSongIdString(ArrayList<RecognizedSong> songList) {
        // Each kept id gets a trailing comma, so the string ends with a comma unless no id was
        // kept, in which case it is empty.
        String songId = "";
        for (RecognizedSong song: songList) {
            //check empty
            if (!TextUtils.isEmpty(song.getSongId())) {
                songId += song.getSongId();
                songId += ",";
            }
        }
        Log.e(TAG, "getQuerySongIdString " + songId);
        return songId;
    }

    private String buildQuery(String songId) {
        // The songid pair is appended directly after whatever buildAuthQuery returns. No separator
        // or encoding is added here.
        String result = AccountManager2.getInstance().buildAuthQuery();
        // Query: songid
        result += "songid";
        result += "=";
        result += songId;

        return result;
    }

    private void playShuffle() {
        // Shuffle is toggled first. The start position comes from RandomUtility.nextIndex over
        // songList's size, and onClick has already made sure the list is not empty.
        MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
        int position = RandomUtility.nextIndex(songList.size());
        // 播放全部
        MediaPlayerHelper.playSongs(getActivity(), songList, position);
        //single Track event
        Song track = songList.get(position);

        // The event carries the mode for the result type and the guid of the song that playback
        // starts from.
        TrackItem screenEvent = TrackEvents.forMode(resultType);

        AnalyticsTracker.sendEvent(
                getActivity(),
                TrackEvents.player,
                screenEvent,
                TrackEvents.randomPlayList,
                null,
                TrackEvents.forTrack(track.getGuid()));
    }

    /**
     * Types "1" and "2" each have their own event, while "3" and "4" share one. Any other value
     * sends nothing.
     */
    private void trackResultType(String resultType) {

        // 依辨識類型送出事件
        if (resultType.equals("1")) {
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.musicRecognition, TrackEvents.preciseRecognition, null, null, null);
        }
        else if (resultType.equals("2")) {
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.musicRecognition, TrackEvents.humming, null, null, null);
        }
        else if (resultType.equals("3") || resultType.equals("4")) {
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.musicRecognition, TrackEvents.continuousRecognitionCode, null, null, null);
        }
    }

    private void setListMargins(RecyclerView listView) {
        int columnCount = getResources().getInteger(R.integer.grid_list_no_margin_max_column_count);
        int marginSize = (int) ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33).margin;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Uses the same margin calculation as the history list, but applies the margin on both the
        // left and the right.
        params.setMargins(marginSize, 0, marginSize, 0);
        listView.setLayoutParams(params);
    }
}

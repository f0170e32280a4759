/*
 * Shows one album from the user's song library: a static launcher passes the album id as an
 * argument, and the view setup reads it, builds the header, cover and footer, and starts a cursor
 * loader on the provider's album URI. When the cursor arrives, its first row fills the album
 * title, artist, cover and blurred background, and all rows feed the song adapter and the footer's
 * count and duration. The header rows, the toolbar "more" popup and the footer all lead to shuffle
 * playback, the multi-select song list, the album page or the singer page. Each click handler
 * first checks that the fragment is still alive, because these callbacks can arrive after it is
 * gone.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.AllMySongUiListRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.AllMySongAlbumInfoFooterViewHolder;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.AllMySongQuery;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;

import app.screens.TrackerLabels;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;

/**
 * Handles its own header, footer and toolbar clicks. View fields stay null until initFragmentView
 * runs, so no handler here may fire before that setup.
 */
public class AllMySongAlbumInfoFragment extends RecyclerViewFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    private static final String TAG = AllMySongAlbumInfoFragment.class.getSimpleName();
    private AppBarLayout appBarLayout = null;
    private Toolbar toolbar = null;
    private ImageView blurBackground = null;
    private ImageView decorImageLeft = null;
    private ImageView decorImageRight = null;
    private RadiusImageView albumCover = null;
    private TextView albumTitle = null;
    private TextView artistName = null;
    private TextView albumSubtitle = null;
    private AllMySongUiListRVLAdapter songAdapter;
    private UiListSongClickListener songClickListener;
    /**
     * Fixed id used with restartLoader, so each restart replaces this fragment's previous album
     * query instead of adding a second loader.
     */
    private int loaderId = 1;
    private View headerView = null;
    private ChromeCastMenuItemFactory castMenuFactory = null;
    /**
     * Built lazily on the first "more" tap and then reused, so the popup's items are computed only
     * once per fragment instance.
     */
    private PopupListHolder moreMenuPopup = null;

    /**
     * Stays empty until initFragmentView copies the "ALBUM_ID" argument into it. The loader, the
     * album page link and every analytics event read it.
     */
    private String albumId = "";

    /**
     * Filled from the description column of the album cursor's first row. Until a load finishes it
     * stays empty, and the singer menu item passes whatever value it holds at that moment.
     */
    private String artistId = "";

    /**
     * The header's fifth row and both the add-to-playlist and download popup items use this. It
     * hands the adapter's current song list to the multi-select fragment, so songs not yet loaded
     * are not included.
     */
    private void openAlbumSongSelect() {
        Bundle args = new Bundle();
        args.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);
        args.putParcelableArrayList("SONG_LIST", songAdapter.getItems());
        Fragment fragment = new EnumSelectListTypeFragment();
        fragment.setArguments(args);
        pushFragment(fragment, getString(R.string.title_add_play_list));
    }


    /**
     * Entry point for other screens. An empty or null id returns without creating anything. The
     * argument key must match the one read in initFragmentView.
     */
    public static void launch(final FragmentActivity fragmentActivity, String albumId) {
        if (TextUtils.isEmpty(albumId) == true) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("ALBUM_ID", albumId);

        Fragment fragment = new AllMySongAlbumInfoFragment();
        fragment.setArguments(args);

        // The fragment is shown only inside a MenuDrawerActivity. In any other activity the call
        // builds the fragment and then drops it silently.
        if (fragmentActivity instanceof MenuDrawerActivity) {
            ((MenuDrawerActivity) fragmentActivity).showFragment(fragment, true, "專輯");
        }
    }

    /**
     * Reads only the first row for album-level data. The count and duration, however, come from
     * the whole cursor. A null or empty cursor leaves the header text and footer as they were.
     */
    private void bindAlbumInfo(Cursor cursor) {
        if (isFragmentAlive() == false) {
            return;
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            final Song song = SongContract.fromCursor(cursor);

            // The singer menu later uses this value as the artist id.
            artistId = song.getDescription();

            albumTitle.setText(song.getAlbum());
            artistName.setText(song.getAuthor());
            albumSubtitle.setText(song.getSubtitle());

            // With no image URL, neither image view is given a load request, so both keep their
            // layout defaults.
            if (song.getImageUrl() != null) {
                ImageUtility.loadUrl(getActivity(), song.getImageUrl(), albumCover, R.drawable.bg_gradient_purple, R.drawable.bg_gradient_purple, true);
                ImageUtility.loadBlurred(getActivity(), song.getImageUrl(), blurBackground, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
            }

            ((TextView) headerView.findViewById(R.id.header_hero_text)).setText("" + getString(R.string.hero_music));

            // This cast holds only because initFragmentView installs an
            // AllMySongAlbumInfoFooterViewHolder as the footer.
            AllMySongAlbumInfoFooterViewHolder footer = (AllMySongAlbumInfoFooterViewHolder) songAdapter.getFooter();
            footer.titleView.setText("共" + cursor.getCount() + "首");
            // The summed value over all cursor rows is handed to formatMinutes. For example, a
            // 12-row cursor yields a count label containing 12 next to that formatted total.
            footer.subtitleView.setText(TimeUtils.formatMinutes(MelnolinContentManager.sumSongSizes(cursor)));
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.e(TAG, "onLoadFinished");
            if (isFragmentAlive() == false) {
                return;
            }
            if (data == null) {
                return;
            } else {
                bindAlbumInfo(data);
                songAdapter.prepareDataArrayList(data);
                songAdapter.commitPendingItems();
                showContent(true);
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Log.e(TAG, "onCreateLoader: ");

            if (TextUtils.isEmpty(albumId) == true) {
                return null;
            } else {
                Uri.Builder uri = AllMySongQuery.specificAlbumUri.buildUpon();
                uri.appendPath(albumId);
                Uri target = uri.build();
                return new CursorLoader(getActivity(), target, null, null, null, null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.e(TAG, "onLoaderReset");
            if (isFragmentAlive() == false) {
                return;
            }
            songAdapter.clearItems();
            songAdapter.notifyDataSetChanged();
        }
    };

    /**
     * restartLoader rather than initLoader, so a call always runs a fresh query instead of reusing
     * results cached for the same id.
     */
    private void restartSongLoader() {
        Log.e(TAG, "restartLoader: ");
        LoaderManager.getInstance(this).restartLoader(loaderId, null, loaderCallbacks);
    }

    /**
     * The column count from resources and the two ratio arguments go into ColumnLayoutHelper, and
     * only its margin value is used, applied equally on the left and right. The list's width is
     * kept as match_parent minus those margins.
     */
    private void applyListMargins(RecyclerView listView) {
        int columnNum = getResources().getInteger(R.integer.social_column_num);
        LayoutMetrics marginSpec = ColumnLayoutHelper.calculate(getContext(), columnNum, 0.05, 0.33);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins((int) marginSpec.margin, 0, (int) marginSpec.margin, 0);
        listView.setLayoutParams(lp);
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");
        super.initFragmentView(rootView, inflater, container, savedInstanceState);
        // This must run before the loader starts at the end of this method, because onCreateLoader
        // reads albumId.
        albumId = getArguments().getString("ALBUM_ID");


        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        applyListMargins(getRecyclerView());

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        String title = getResources().getString(R.string.title_activity_all_my_song_album_info);
        AppBarUtility.setupToolbar(getActivity(), title, "", toolbar, appBarLayout, -1, R.menu.menu_song_info, this);

        castMenuFactory = new ChromeCastMenuItemFactory();
        // Adds the cast action to the toolbar menu that setupToolbar just inflated, so the order
        // of these two calls matters.
        castMenuFactory.createChromeCastMenuItem(getActivity(), toolbar.getMenu(), R.id.action_castTo, false);

        albumCover = (RadiusImageView) rootView.findViewById(R.id.album_cover);
        albumTitle = (TextView) rootView.findViewById(R.id.album_title);
        artistName = (TextView) rootView.findViewById(R.id.singer_name);
        albumSubtitle = (TextView) rootView.findViewById(R.id.album_subtitle);

        float screenWidth = DisplayUtils.getScreenWidth(getActivity());

        // The cover is a square sized from screen width. For example, if getIntegerPercent
        // returned 0.5 on a 1080-pixel-wide screen, the cover would be 540 by 540 pixels.
        float coverWidth = DisplayUtils.getIntegerPercent(getResources(), R.integer.album_cover_ratio) * screenWidth;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) coverWidth, (int) coverWidth);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin equals the action bar height, which keeps the cover below the toolbar
        // that overlays this layout.
        lp.setMargins(10, AppBarUtility.getActionBarHeight(getActivity()), 10, 20);
        albumCover.setLayoutParams(lp);
        albumCover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        blurBackground = (ImageView) rootView.findViewById(R.id.blur_background);
        decorImageRight = (ImageView) rootView.findViewById(R.id.decor_image_right);
        decorImageLeft = (ImageView) rootView.findViewById(R.id.decor_image_left);
        // The blurred background and both decor images share one full-width size, with height
        // taken as a resource ratio of screen width. Each view gets its own LayoutParams object.
        float bgDecorHeight = DisplayUtils.getIntegerPercent(getResources(), R.integer.album_cover_background_ratio) * screenWidth;
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) screenWidth, (int) bgDecorHeight);
        blurBackground.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int) screenWidth, (int) bgDecorHeight);
        decorImageRight.setLayoutParams(lp3);

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams((int) screenWidth, (int) bgDecorHeight);
        decorImageLeft.setLayoutParams(lp4);

        LinearLayout header = (LinearLayout) rootView.findViewById(R.id.recycler_view_header_container);
        headerView = inflater.inflate(R.layout.header_all_my_song_album_info, header, false);
        header.addView(headerView);

        RelativeLayout headerRow1Stroke = (RelativeLayout) headerView.findViewById(R.id.header_row_1_stroke);
        RelativeLayout headerRow2Stroke = (RelativeLayout) headerView.findViewById(R.id.header_row_2_stroke);
        RelativeLayout headerRow3Stroke = (RelativeLayout) headerView.findViewById(R.id.header_row_3_stroke);
        RelativeLayout headerRow4Stroke = (RelativeLayout) headerView.findViewById(R.id.header_row_4_stroke);
        RelativeLayout headerRow5Stroke = (RelativeLayout) headerView.findViewById(R.id.header_row_5_stroke);
        // Only rows 1 and 5 stay visible and clickable. Both route into onClick below by their
        // view id.
        headerRow2Stroke.setVisibility(View.GONE);
        headerRow3Stroke.setVisibility(View.GONE);
        headerRow4Stroke.setVisibility(View.GONE);
        headerRow1Stroke.setOnClickListener(this);
        headerRow5Stroke.setOnClickListener(this);

        // The adapter starts without a cursor. Rows arrive in onLoadFinished.
        songAdapter = new AllMySongUiListRVLAdapter(getContext(), null, 222);
        songClickListener = new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.ALL_MY_SONG_ALBUM);
        songAdapter.setOnClickListener(songClickListener);

        View shadowView = inflater.inflate(R.layout.list_item_music_card_footer, getRecyclerView(), false);
        AllMySongAlbumInfoFooterViewHolder footer = new AllMySongAlbumInfoFooterViewHolder(shadowView);
        songAdapter.setFooter(footer);
        // The footer's count view also goes to onClick, which acts only on the ids listed in its
        // switch.
        footer.countView.setOnClickListener(this);

        setAdapter(songAdapter);
        setTitle(getString(R.string.header_my_song_result));
        // The list stays hidden until the first non-null cursor is delivered.
        showContent(false);
        restartSongLoader();
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // Runs after view setup, so toolbar is already bound here. Its title comes from the title
        // set in initFragmentView.
        setActionBarState(false, false);
        toolbar.setTitle(getActionBarTitle());
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.allAlbumsFilterResult);
    }

    @Override
    public void onClick(View view) {
        // Two guards: ignore clicks after the fragment is gone, and drop taps that ActionGate
        // reports as too close to a previous one.
        if (isFragmentAlive() == false) {
            return;
        }

        if (ActionGate.isRapidClick() == true) {
            return;
        }

        int id = view.getId();
        switch (id) {
            case R.id.header_row_1_stroke:
                // When a cast device is available, shuffle play is refused with an alert and local
                // playback is not touched.
                if (ChromeCast.isCastAvailable(getContext()) == true) {
                    new MelnolinAlert().createDialog(getContext(), 12, MelnolinAlert.createMessageBundle(getActivity().getString(R.string.chromecast_error_connected))).show();
                    return;
                } else {
                    if (songAdapter == null || songAdapter.getDataCount() <= 0) {
                        return;
                    }
                    MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
                    // One random index serves both the playback start and the analytics event, so
                    // the reported track is the one that starts playing.
                    int index = RandomUtility.nextIndex(songAdapter.getDataCount());
                    MediaPlayerHelper.playSongs(getActivity(), songAdapter.getItems(), index);
                    Song pickedSong = (Song) songAdapter.getItems().get(index);
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.allSongsFilterAlbumResult, TrackEvents.randomPlayList, TrackEvents.forAlbum(albumId), TrackEvents.forTrack(pickedSong.getGuid()));
                }
                break;
            case R.id.header_row_5_stroke:
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.allSongsFilterAlbumResult, null, TrackEvents.forAlbum(albumId), null);
                openAlbumSongSelect();
                break;
            case R.id.AlbumTitle: // album info
                AlbumInfoFragment.openAlbumInfo(getActivity(), albumId);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the "more" button is handled. Returning false for every item means the click is
        // never reported as consumed.
        switch (item.getItemId()) {
            case R.id.menuAlbumInfoMoreButton: // album info toolbar more menu
                Log.e(TAG, "menuAlbumInfoMoreButton");
                if (moreMenuPopup == null) {
                    ArrayList<MenuItemTag> tags = MelnolinPopupWindowUtility.buildQuickMenu(getActivity());
                    moreMenuPopup = MelnolinPopupWindowUtility.createPopup(getActivity(), tags, popupClickListener);
                }
                // The same popup instance is shown each time, anchored to the toolbar and
                // centered.
                MelnolinPopupWindowUtility.showPopupSafely(getActivity(), toolbar, moreMenuPopup.getPopupWindow(), Gravity.CENTER, 0, 0);
                break;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_my_song_album_info;
    }


    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isFragmentAlive() == false) {
                return;
            }
            int id = view.getId();
            // Only views with this id carry a MenuItemTag, so the cast on getTag is limited to
            // them. Any other view skips straight to dismissal.
            if (id == R.id.mOPWLinearLayout) {
                MenuItemTag tag = (MenuItemTag) view.getTag();
                long menuId = tag.id;
                // The add-to-playlist check is a separate if. The download chain below still runs
                // afterwards and matches none of its branches for this id.
                if (menuId == R.id.ID_menuAddSongToPlaylist) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressAddPlaylist, TrackEvents.allSongsFilterAlbumResult, null, TrackEvents.forAlbum(albumId), null);
                    openAlbumSongSelect();
                }
                if (menuId == R.id.ID_menuDownloadSong) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressDownload, TrackEvents.allSongsFilterAlbumResult, null, TrackEvents.forAlbum(albumId), null);
                    openAlbumSongSelect();
                } else if (menuId == R.id.ID_menuAlbum) {
                    AlbumInfoFragment.openAlbumInfo(getActivity(), albumId);
                } else if (menuId == R.id.ID_menuSinger) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressTopRightArtistPage, null, null, TrackEvents.forSongwriter(artistId), null);
                    SingerInfoFragment.show(getActivity(), artistId);
                }
            }
            // The popup is dismissed after every click, whether or not an action ran. It is never
            // null here, because this listener is attached only to the popup once it has been
            // created.
            moreMenuPopup.getPopupWindow().dismiss();
        }
    };

}

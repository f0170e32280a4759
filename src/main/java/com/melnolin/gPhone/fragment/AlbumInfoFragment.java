/*
 * Shows one album page: header art, title texts, option buttons, a song list whose footer holds a
 * horizontal row of related albums, and a toolbar overflow popup. Static launchers put the album
 * id, a CD-quality flag and an optional auto-play flag into the fragment arguments and hand the
 * fragment to MenuDrawerActivity. initFragmentView builds the fixed views, and updateFragmentView
 * depends on them when it fills the page from a cached AlbumInfoApi.Result or from a network
 * request. Once result is set, bindAlbumData builds the song adapter and the collect listener, and
 * loadRelatedAlbums fills the footer row. Click handlers read the shared result field and return
 * early while it is null.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.AlbumToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.AlbumInfoFooterViewHolder;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.listener.CollectAlbumListener;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.parcelable.CollectAlbumParcelData;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Album;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.restapi.AlbumInfoApi;
import com.melnolin.restapi.MelnolinParseTagApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;
import app.screens.TrackerLabels;

/**
 * Combines the album page fragment with three listener roles, so onClick, onMenuItemClick and the
 * empty scroll callbacks all run on this one instance. Views, adapters and the loaded result are
 * kept in fields because several callbacks share them.
 */
public class AlbumInfoFragment extends RecyclerViewFragment
        implements RecyclerViewFragment.EndlessScrollListener, View.OnClickListener, Toolbar.OnMenuItemClickListener {

    private static final String TAG = AlbumInfoFragment.class.getSimpleName();
    /**
     * Argument keys. Launchers write them and initFragmentView and bindAlbumData read them, so a
     * key changed in one place must change in both.
     */
    private static final String CD_QUALITY = "CD_QUALITY";
    private static final String ALBUM_ID = "ALBUM_ID";
    private static final String AUTO_PLAY = "AUTO_PLAY";

    private Toolbar toolbar;

    /**
     * Inflated option strip that sits in the body container. bindAlbumData later searches it for
     * the random-play label, and the collect listener is given it so it can wire up its own views.
     */
    private View contentView = null;
    private CollectAlbumListener collectListener = null;
    /**
     * The loaded album data, shared by every handler. It stays null until the cache lookup or the
     * API callback sets it, and each click path checks it before it dereferences album.
     */
    private AlbumInfoApi.Result result = null;

    /**
     * Replaced by the ALBUM_ID argument in initFragmentView. It is used as the cache key, the
     * related-album query value and the collect lookup key.
     */
    private String albumId = "";
    private boolean cdQuality = false;
    /**
     * Read from the arguments in initFragmentView and cleared after one auto-play, so playback
     * starts at most once for each argument set.
     */
    private boolean autoPlay = false;

    private ChromeCastMenuItemFactory chromeCastMenuItemFactory = null;

    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView centerImage;

    private RadiusImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView infoText;
    private UiListSongRVLAdapter songAdapter;
    private AlbumInfoFooterViewHolder footerViewHolder;
    private UiListSongClickListener songClickListener;
    private AlbumToasterRVLAdapter toasterAdapter;
    private LayoutMetrics layoutMetrics;

    /**
     * Column count taken from R.integer.numtrackcolumns. It sizes the related-album tiles through
     * layoutMetrics.
     */
    private int columnCount;

    /**
     * Opens the album page without auto-play. The toaster tile click uses it to move from one
     * album to another.
     */
    public static void openAlbumInfo(FragmentActivity fa, String albumId) {
        AlbumInfoFragment.startAlbumInfo(fa, albumId, false);
    }

    /**
     * Does nothing for an empty or null id. When fa is not a MenuDrawerActivity, the bundle and
     * the fragment are built but never shown and no event is tracked.
     */
    public static void startAlbumInfo(FragmentActivity fa, String albumId, boolean autoPlay) {

        if (TextUtils.isEmpty(albumId)) return;

        Bundle bundle = new Bundle();
        bundle.putString(ALBUM_ID, albumId);
        bundle.putBoolean(CD_QUALITY, false);
        // AUTO_PLAY is only written when true. Readers fall back to false, so leaving it out means
        // no auto-play.
        if (autoPlay == true) {
            bundle.putBoolean(AUTO_PLAY, autoPlay);
        }

        Fragment fragment = new AlbumInfoFragment();
        fragment.setArguments(bundle);

        // Sends the screen-view event before it pushes the fragment, and only when the host can
        // show fragments.
        if (fa instanceof MenuDrawerActivity) {
            AnalyticsTracker.sendEvent(fa, TrackEvents.screenView, TrackEvents.albumKey,
                    null, TrackEvents.forAlbum(albumId), null);
            ((MenuDrawerActivity) fa).showFragment(fragment, true, "專輯");
        }
    }

    /**
     * Same as startAlbumInfo, except CD_QUALITY is set to true and auto-play is never requested.
     * The flag later makes bindAlbumData mark every song with source type 2.
     */
    public static void startCdQualityAlbumInfo(FragmentActivity fa, String albumId) {
        if (TextUtils.isEmpty(albumId)) return;

        Bundle bundle = new Bundle();
        bundle.putString(ALBUM_ID, albumId);
        bundle.putBoolean(CD_QUALITY, true);

        Fragment fragment = new AlbumInfoFragment();
        fragment.setArguments(bundle);

        if (fa instanceof MenuDrawerActivity) {
            AnalyticsTracker.sendEvent(fa, TrackEvents.screenView, TrackEvents.albumKey,
                    null, TrackEvents.forAlbum(albumId), null);
            ((MenuDrawerActivity) fa).showFragment(fragment, true, "專輯");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_info;
    }

    private AppBarLayout appBarLayout;

    /**
     * Builds every view that does not depend on album data: toolbar and cast button, the square
     * cover, three background images, the option strip, and the footer holding the related-album
     * row. It also reads the id, CD-quality and auto-play arguments, so getArguments() must be
     * non-null, which the static launchers ensure.
     */
    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "initFragmentView");
        super.initFragmentView(rootView, inflater, container, savedInstanceState);
        // The list setup helper runs first, then setRecyclerLayout replaces the list's layout
        // params to add side margins.
        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());
        setRecyclerLayout(getRecyclerView());

        this.albumId = getArguments().getString(ALBUM_ID);
        this.cdQuality = getArguments().getBoolean(CD_QUALITY);

        appBarLayout = rootView.findViewById(R.id.album_info_appbar);
        toolbar = (Toolbar) rootView.findViewById(R.id.album_info_toolbar);
        String actionBarTitle = getResources().getString(R.string.more_actions);
        AppBarUtility.setupToolbar(getActivity(), actionBarTitle, "", toolbar, appBarLayout, -1, R.menu.menu_main, this);
        chromeCastMenuItemFactory = new ChromeCastMenuItemFactory();
        // Adds a cast route item to the menu that setupToolbar has just inflated, so it must come
        // after that call.
        chromeCastMenuItemFactory.createChromeCastMenuItem(getActivity(), toolbar.getMenu(), R.id.chromeCastRouteButton_albumInfoFragment, false);
        coverImage = (RadiusImageView) rootView.findViewById(R.id.album_info_foreground_image);
        titleText = (TextView) rootView.findViewById(R.id.album_info_title_text);
        subtitleText = (TextView) rootView.findViewById(R.id.album_info_subtitle_text);
        infoText = (TextView) rootView.findViewById(R.id.album_info_info_text);

        // The cover side is the screen width times a percentage resource, truncated to int. For
        // example, a 1080 px width with a 0.6 ratio gives a 648 × 648 px square.
        float width = DisplayUtils.getScreenWidth(getActivity());
        float ratio = DisplayUtils.getIntegerPercent(getResources(), R.integer.album_info_foreground_width_percent);
        float foreground = (width * ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) foreground, (int) foreground);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin equals the action bar height, so the cover starts below the toolbar that
        // overlays it.
        layoutParams.setMargins(10, AppBarUtility.getActionBarHeight(getActivity()), 10, 20);
        coverImage.setLayoutParams(layoutParams);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        leftImage = rootView.findViewById(R.id.album_info_left_background_image);
        centerImage = rootView.findViewById(R.id.album_info_center_background_image);
        rightImage = rootView.findViewById(R.id.album_info_right_background_image);

        // All three background images are full screen width, and their height is the width times a
        // second percentage resource. Each view gets its own LayoutParams object.
        float ratio2 = DisplayUtils.getIntegerPercent(getResources(), R.integer.album_info_background_height_percent);
        float backgroundHeight = width * ratio2;
        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams((int) width, (int) backgroundHeight);
        leftImage.setLayoutParams(backgroundLayoutParams);

        RelativeLayout.LayoutParams backgroundLayoutParams2 = new RelativeLayout.LayoutParams((int) width, (int) backgroundHeight);
        centerImage.setLayoutParams(backgroundLayoutParams2);

        RelativeLayout.LayoutParams backgroundLayoutParams3 = new RelativeLayout.LayoutParams((int) width, (int) backgroundHeight);
        rightImage.setLayoutParams(backgroundLayoutParams3);

        LinearLayout bodyContainer = (LinearLayout) rootView.findViewById(R.id.album_info_body_container);
        // Passing bodyContainer with attachToRoot false gives the inflated view LinearLayout
        // params, and the next line adds it by hand.
        contentView = inflater.inflate(R.layout.album_music_option_layout, bodyContainer, false);
        bodyContainer.addView(contentView);

        RelativeLayout playAllRL = contentView.findViewById(R.id.album_music_option_random_play);
        RelativeLayout shareRL = contentView.findViewById(R.id.album_music_option_share);
        RelativeLayout favoriteRL = contentView.findViewById(R.id.album_music_option_favorite);
        RelativeLayout downloadAllRL = contentView.findViewById(R.id.album_music_option_download_all);
        RelativeLayout selectRL = contentView.findViewById(R.id.album_music_option_select);

        shareRL.setVisibility(View.VISIBLE);
        favoriteRL.setVisibility(View.VISIBLE);
        // Share and favorite are shown and download-all is hidden. Favorite gets no click listener
        // here, because its clicks are left to CollectAlbumListener once bindAlbumData runs.
        downloadAllRL.setVisibility(View.GONE);

        playAllRL.setOnClickListener(this);
        shareRL.setOnClickListener(this);
        selectRL.setOnClickListener(this);

        setEndlessScrollListener(this);
        coverImage.setOnClickListener(this);

        autoPlay = getArguments().getBoolean(AUTO_PLAY, false);

        // margin and itemWidth from ColumnLayoutHelper are used below both as the related-row
        // title indent and as the tile width and spacing.
        columnCount = getResources().getInteger(R.integer.numtrackcolumns);
        layoutMetrics = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

        View footerView = inflater.inflate(R.layout.trouser_footer_layout, getRecyclerView(), false);
        footerViewHolder = new AlbumInfoFooterViewHolder(footerView);
        // Builds the footer section once: a titled row and an empty horizontal tile list. The
        // section stays GONE until loadRelatedAlbums gets at least one item.
        View title = UIRowFactory.createTitledRow(getContext(), footerViewHolder.actionLayout, "你也可以聽聽看", null, "", (int) layoutMetrics.margin);
        footerViewHolder.actionLayout.addView(title);
        RecyclerView recyclerView = createToasterRecyclerView(getContext(), new ArrayList<Album>(), (int) layoutMetrics.itemWidth, (int) layoutMetrics.margin);
        footerViewHolder.actionLayout.addView(recyclerView);
        footerViewHolder.actionLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the horizontal related-album list and stores its adapter in toasterAdapter, which is
     * how loadRelatedAlbums reaches it later. historyToasterClickListener is a field initializer,
     * so it is already set when this runs from initFragmentView.
     */
    private RecyclerView createToasterRecyclerView(Context ctx, ArrayList<Album> list, int itemWidth, int margins) {
        RecyclerView recyclerView = new RecyclerView(ctx);
        // The bottom margin is the header-height dimension. The helper also sets MATCH_PARENT
        // width and WRAP_CONTENT height for the list.
        setViewMargins(recyclerView, 0, 0, 0, (int) getResources().getDimension(R.dimen.album_info_rv_account_set_header_height));
        RecyclerViewUtility.setupLinearLayout(getActivity(), recyclerView, RecyclerView.HORIZONTAL, new MarginDecoration(ctx, margins), false);
        AlbumToasterRVLAdapter adapter = new AlbumToasterRVLAdapter(ctx, list, historyToasterClickListener, itemWidth);
        recyclerView.setAdapter(toasterAdapter = adapter);
        return recyclerView;
    }

    /**
     * Hides the content, then fills the page. If loadCachedAlbumInfo returns a result, the page
     * binds at once with no request. If not, AlbumInfoApi is called, and a good reply with a
     * non-null album is cached before it is bound. An error shows a toast, and a reply with a null
     * album leaves the content hidden.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {

        Log.e(TAG, "updateFragmentView");
        setTitle(getString(R.string.research_single));
        setActionBarState(false, false);
        toolbar.setTitle(getActionBarTitle());
        showContent(false);

        if ((result = loadCachedAlbumInfo(albumId)) != null) {
            bindAlbumData();
            loadRelatedAlbums();
        } else {
            AlbumInfoApi sampleApi = new AlbumInfoApi(getActivity()) {

                @Override
                public void onResult(AlbumInfoApi.Result object, ApiResponse apiResponse) {
                    // The reply can arrive after the fragment has gone, so nothing touches views
                    // unless it is still alive.
                    if (!AlbumInfoFragment.this.isFragmentAlive()) {
                        return;
                    }

                    if (apiResponse.getError() != null) {
                        Toast.makeText(AlbumInfoFragment.this.getActivity(), apiResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (object.album != null) {
                            // The result is stored under albumId before it is bound, so the next
                            // visit to the same album is served by the cached branch.
                            cacheAlbumInfo(AlbumInfoFragment.this.albumId, object);
                            AlbumInfoFragment.this.result = object;
                            bindAlbumData();
                            loadRelatedAlbums();
                        }
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            };

            sampleApi.request(albumId);
        }

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.albumPage);
    }

    /**
     * Fills the header texts and images from result, builds the song adapter with the footer, and
     * builds the collect listener. It is only called once result is non-null, and it returns early
     * if the fragment has gone.
     */
    private void bindAlbumData() {

        if (!isFragmentAlive()) return;

        Album album = result.album;

        titleText.setText(album.getAlbumId());
        infoText.setText(album.getCoverUrl());
        subtitleText.setText(album.getLanguage());

        if (album.getReleaseDate() != null) {
            ImageUtility.loadUrl(getActivity(), album.getReleaseDate(), coverImage, R.drawable.default_album_placeholder_v, R.drawable.default_album_placeholder_v, true);
            ImageUtility.loadBlurred(getActivity(), album.getReleaseDate(), leftImage, R.drawable.default_blurred_v, R.drawable.default_blurred_v);
        }

        TextView musicOptionRandomPlay = contentView.findViewById(R.id.music_option_random_play_text);
        musicOptionRandomPlay.setText("隨機" + "播放");

        // When the CD-quality flag is set, every song is given source type 2 before the adapter is
        // built, so the list and the click listener see the changed songs.
        ArrayList<Song> songs = result.album.getSongs();
        for (Song s : songs) {
            if (cdQuality) {
                s.setSourceType(2);
            }
        }

        songAdapter = new UiListSongRVLAdapter(getActivity(), songs, 222);
        songClickListener = new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.ALBUM);
        songAdapter.setOnClickListener(songClickListener);

        // The footer shows the song count from result.songList and the total formatted as minutes
        // by TimeUtils. It is set before setFooter attaches the holder to the adapter.
        footerViewHolder.titleView.setText("共" + result.songList.size() + "首");
        footerViewHolder.subtitleView.setText(TimeUtils.formatMinutes(result.total_song_size));

        songAdapter.setFooter(footerViewHolder);

        setAdapter(songAdapter);
        showContent(true);

        // The collect listener gets a parcel with the album, its title and a count of 0. It is
        // rebuilt on every bind.
        CollectAlbumParcelData cp = new CollectAlbumParcelData();
        cp.setAlbum(result.album);
        cp.setName(result.album.getTitle());
        cp.setCount(0);

        Bundle bundle = new Bundle();
        bundle.putParcelable(CollectAlbumParcelData.TAG, cp);
        collectListener = new CollectAlbumListener(this, contentView, bundle);
        collectListener.initView();

        // Auto-play runs in order, not shuffled, after the list is bound. The flag is then cleared
        // both in the field and in the arguments, so a later bind of the same fragment does not
        // play again.
        if (autoPlay) {
            playAlbum(null, false);
            autoPlay = false;
            getArguments().putBoolean(AUTO_PLAY, false);
        }
    }

    @Override
    public void onScrolledUp() {

    }

    @Override
    public void onScrolledDown() {

    }

    @Override
    public void onScrolledToBottom() {

    }

    @Override
    public void onScrolledToTop() {

    }

    /**
     * Handles the option strip and the cover. Nothing happens until result and its album exist, so
     * taps made before loading are ignored.
     */
    @Override
    public void onClick(View v) {

        if (!isFragmentAlive()) return;
        if (result == null) return;
        if (result.album == null) return;

        switch (v.getId()) {
            case R.id.album_info_foreground_image:
                DetailIntroduceAlbumFragment.showAlbumIntroduce(getActivity(), result.album.getTitle());
                break;
            case R.id.album_music_option_random_play:
                // While a cast session is available, the random-play button shows an alert and
                // does not play the album.
                if (ChromeCast.isCastAvailable(getContext()) == true) {
                    MelnolinAlert alert = new MelnolinAlert();
                    alert.createDialog(getContext(), 12, MelnolinAlert.createMessageBundle(getActivity().getString(R.string.not_support_playlist))).show();
                    return;
                } else {
                    playAlbum(v, true);
                }
                break;
            case R.id.album_music_option_share:
                ShareUtility.showShareDialog(getActivity(), result.album.getTitle(), ShareUtility.SHARE_EVENT_TYPE_3);
                break;
            case R.id.album_music_option_select:
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.albumKey, null, TrackEvents.forAlbum(albumId), null);
                openSelectSongs();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the multi-select list for this album, passing the enum type and the song list. Select,
     * add-to-playlist and download in the popup all use this screen.
     */
    private void openSelectSongs() {

        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);
        arguments.putParcelableArrayList("SONG_LIST", result.album.getSongs());

        EnumSelectListTypeFragment fragment = new EnumSelectListTypeFragment();
        fragment.setArguments(arguments);
        pushFragment(fragment, getString(R.string.dialog_title_download_song));
    }

    /**
     * Stops when the network check fails, and when isVip() returns false it shows an alert instead
     * of playing. Shuffle turns on the player's shuffle and picks a random start index. The index
     * is 0 otherwise, and it is used both for playback and for the tracked song.
     */
    private void playAlbum(View v, boolean shuffle) {

        if (!ActionGate.checkNetwork(getActivity())) return;

        if (!result.album.isVip()) {
            String message = getString(R.string.play_vip_song);
            new MelnolinAlert().createDialog(getActivity(), 1, MelnolinAlert.createMessageBundle(message)).show();
            return;
        }

        int startSongIndex = 0;
        if (shuffle) {
            MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
            startSongIndex = RandomUtility.nextIndex(result.album.getSongs().size());
        }

        MediaPlayerHelper.playSongs(getActivity(), result.album.getSongs(), startSongIndex);

        // Tracking only reads a song when the list is non-empty and the start index is in range.
        if (result.album.getSongs() != null && result.album.getSongs().size() != 0 && result.album.getSongs().size() > startSongIndex) {
            Song s = result.album.getSongs().get(startSongIndex);
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playAllSongs, TrackEvents.albumKey, TrackEvents.listPlay,
                    TrackEvents.forAlbum(result.album.getTitle()), TrackEvents.forTrack(s.getGuid()));
        }
    }

    /**
     * The popup is built on the first overflow tap and refreshed after that. popupClickListener
     * runs every menu entry and closes the popup after each tap.
     */
    private PopupListHolder popupWindow = null;
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // If the page is no longer alive, it returns without closing the popup. If result is
            // still null, it only closes the popup.
            if (!isFragmentAlive()) return;

            if (result == null) {
                popupWindow.getPopupWindow().dismiss();
                return;
            }

            if (v.getId() == R.id.mOPWLinearLayout) {

                // Each row's tag holds a MenuItemTag, and its id is compared with the menu
                // resource ids to pick the action.
                MenuItemTag i = (MenuItemTag) v.getTag();
                long itemId = i.id;
                if (itemId == R.id.ID_menuShare) {
                    ShareUtility.showShareDialog(getActivity(), result.album.getTitle(), ShareUtility.SHARE_EVENT_TYPE_3);
                } else if (itemId == R.id.ID_menuIntroductionAlbum) {
                    DetailIntroduceAlbumFragment.showAlbumIntroduce(getActivity(), result.album.getTitle());
                } else if (itemId == R.id.ID_menuRemoveFavorite || itemId == R.id.ID_menuAddFavorite) {
                    // Both collect items toggle the collection state; only the tracked label differs
                    TrackItem trackItem = itemId == R.id.ID_menuRemoveFavorite ? TrackEvents.cancelLabel : TrackEvents.confirm;
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToFavorite, TrackEvents.albumKey, null, trackItem, TrackEvents.forAlbum(albumId));
                    collectListener.triggerClick();
                } else if (itemId == R.id.ID_menuAddSongToPlaylist) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapAddPlaylist, TrackEvents.albumKey, null, TrackEvents.forAlbum(albumId), null);
                    openSelectSongs();
                } else if (itemId == R.id.ID_menuDownloadSong) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addOfflineSong, TrackEvents.albumKey, null, TrackEvents.forAlbum(albumId), null);
                    openSelectSongs();
                } else if (itemId == R.id.ID_menuSinger) {
                    String artistName = result.album.getArtistName();
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressTopRightArtistPage, null, null, TrackEvents.forSongwriter(artistName), null);
                    SingerInfoFragment.show(getActivity(), artistName);
                }
            }
            popupWindow.getPopupWindow().dismiss();
        }
    };

    /**
     * Rebuilds the overflow items on every tap, because the paid-account state and the collect
     * state can change between taps. Returns false for every item, so the event is not marked as
     * consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menuAlbumInfoMoreButton) {
            Log.e(TAG, "menuAlbumInfoMoreButton");
            ArrayList<MenuItemTag> buildPopupItemsList = MelnolinPopupWindowUtility.buildPlaylistMenu(getActivity(), AccountManager2.getInstance().hasPayTypeId(), isAlbumCollected());
            if (popupWindow == null) {
                popupWindow = MelnolinPopupWindowUtility.createPopup(getActivity(), buildPopupItemsList, popupClickListener);
            } else {
                MelnolinPopupWindowUtility.refreshPopup(popupWindow, buildPopupItemsList);
            }
            MelnolinPopupWindowUtility.showPopupSafely(getActivity(), toolbar, popupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
        }
        return false;
    }

    /**
     * Queries the collect provider for rows whose album_id matches albumId. It is true only when a
     * row exists. Any exception is printed and gives false.
     */
    boolean isAlbumCollected() {

        boolean isCollected = false;
        try {
            Cursor cursor = getActivity().getContentResolver().query(CollectAlbumContract.CONTENT_URI, null, "album_id=?", new String[]{String.valueOf(albumId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                isCollected = cursor.getCount() > 0;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCollected;
    }

    /**
     * Asks for albums related to albumId and, when at least one comes back, loads them into
     * toasterAdapter and shows the footer section. An error, an empty list or a missing adapter
     * leaves the section hidden.
     */
    private void loadRelatedAlbums() {
        String[] tags = {"album"};
        final MelnolinParseTagApi api = new MelnolinParseTagApi(getContext(), "get_related", EnumMelnolinTagParser.ALBUM, tags) {
            @Override
            public void onDuplicateLogin(Context ctx) {
            }

            @Override
            public void onParsed(MelnolinParseTagApi.Result<? extends Parcelable> result, ApiResponse apiResponse) {

                // The reply can arrive after the fragment has gone, so the views are left alone in
                // that case.
                if (!AlbumInfoFragment.this.isFragmentAlive()) return;

                if (apiResponse.getError() == null && result != null) {
                    if ((result.xmlTagObjectClassList != null) && (result.xmlTagObjectClassList.size() > 0)) {

                        if (toasterAdapter == null) return;

                        toasterAdapter.setItems(result.xmlTagObjectClassList);
                        toasterAdapter.notifyDataSetChanged();

                        footerViewHolder.actionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public String getTaskName() {
                return "getRecommendAlbum";
            }
        };

        // Builds the query as the account's auth query followed by
        // "&album_id=<id>&kind=1&current_page=1&". For id 42 the tail is
        // "&album_id=42&kind=1&current_page=1&".
        StringBuilder s = new StringBuilder();
        s.append(AccountManager2.getInstance().buildAuthQuery())
                .append("&album_id=")
                .append(albumId)
                .append("&kind")
                .append("=")
                .append("1")
                .append("&current_page=1")
                .append("&");
        Log.e(TAG, "params album_id:" + albumId);
        api.requestUrl(s.toString());
    }

    /**
     * Handles related-album tile taps. It needs a live fragment, network access and an Album in
     * the view tag. The tile body opens that album's page, the icon plays it, and both are keyed
     * by album.getTitle().
     */
    private View.OnClickListener historyToasterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.e(TAG, "mHistoryAlbumToasterClickListener");
            if (!isFragmentAlive()) {
                return;
            }

            if (!ActionGate.checkNetwork(getActivity())) {
                return;
            }

            Album album = (Album) v.getTag();
            if (album == null) {
                return;
            }

            if (v.getId() == R.id.ui_album_tile_ll_1) {
                AlbumInfoFragment.openAlbumInfo(getActivity(), album.getTitle());
            } else if (v.getId() == R.id.album_icon) {
                MediaPlayerHelper.playAlbum(getActivity(), album.getTitle(), false);
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playAllSongs, TrackEvents.albumKey,
                        TrackEvents.listPlay, TrackEvents.forAlbum(album.getTitle()), null);
            }
        }
    };

    /**
     * Reads a cached result stored under the "album_info" group and albumId. The TypeToken gives
     * the cache the generic type so it can deserialize the stored data. A null return sends
     * updateFragmentView to the network path.
     */
    private AlbumInfoApi.Result loadCachedAlbumInfo(String albumId) {
        Type type = new TypeToken<AlbumInfoApi.Result>() {
        }.getType();
        return (AlbumInfoApi.Result) ApiCacheContract.getResponseData(getActivity(), "album_info", albumId, type);
    }

    /**
     * Writes the result under the same "album_info" group, key and type that loadCachedAlbumInfo
     * reads, so the two must stay in step.
     */
    private void cacheAlbumInfo(String albumId, AlbumInfoApi.Result object) {
        Type type = new TypeToken<AlbumInfoApi.Result>() {
        }.getType();
        ApiCacheContract.saveObject(getActivity(), "album_info", albumId, object, type);
    }

    /**
     * Gives the list LinearLayout params with full width and wrapped height. Turning off nested
     * scrolling keeps the horizontal list from taking part in the outer list's nested scrolling.
     */
    private void setViewMargins(RecyclerView recyclerView, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, right, bottom);
        recyclerView.setLayoutParams(params);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
    }

    /**
     * Sets equal left and right margins on the main list, taken from a grid of
     * R.integer.default_grid_columns columns. The local columnCount hides the field of the same
     * name, which this method does not use.
     */
    private void setRecyclerLayout(RecyclerView recyclerViewFragment) {
        int columnCount = getResources().getInteger(R.integer.default_grid_columns);
        LayoutMetrics metrics = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);
        double sidePadding = metrics.margin;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((int) sidePadding, 0, (int) sidePadding, 0);
        recyclerViewFragment.setLayoutParams(layoutParams);
    }

}

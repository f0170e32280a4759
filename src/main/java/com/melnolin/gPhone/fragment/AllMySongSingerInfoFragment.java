/*
 * Shows one singer's songs and albums under a pair of tabs, read from a content provider through
 * two cursor loaders. The singer comes from the "SONG" Song argument that show() sets.
 * initFragmentView reads that argument, builds both lists, selects the song tab and starts the
 * song loader. A tab click calls updateTabs and then restartLoader, which reuses an adapter's rows
 * if it already has some and otherwise queries the provider. loaderCallbacks then fills the
 * matching adapter and reveals its list, while one onClick handles the tabs, play-all, the header
 * area and album tiles.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.ui.View.CircularImageView;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.AllMySongUiListRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.AllMySongAlbumToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.AllMySongQuery;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.service.SongPlayScopeUtility;

import layout.ColumnLayoutHelper;
import app.screens.TrackerLabels;

public class AllMySongSingerInfoFragment extends MelnolinFragment implements View.OnClickListener {
    private static final String TAG = AllMySongSingerInfoFragment.class.getSimpleName();

    private RelativeLayout songEmptyView;
    private RecyclerView songRecyclerView;
    private AllMySongUiListRVLAdapter songAdapter;
    private RelativeLayout playAllArea;
    private RelativeLayout headerSongArea;
    private RelativeLayout albumArea;
    private RelativeLayout albumListArea;

    private RelativeLayout albumEmptyView;
    private RecyclerView albumRecyclerView;
    private AllMySongAlbumToasterRVLAdapter albumAdapter;
    private LinearLayout headerLayout;

    private Button songTabButton;
    private Button albumTabButton;

    private CircularImageView coverImage;
    private TextView titleView;

    /**
     * Used both as the LoaderManager id of the song query and as the tab value passed to
     * updateTabs and restartLoader; albumLoaderId plays the same two roles, so the two must stay
     * distinct.
     */
    private final int songLoaderId = 1;
    private final int albumLoaderId = 2;

    /**
     * Set from the Song argument's getDescription() in initFragmentView and appended as the last
     * path segment of the query URI; while it is empty no loader is started.
     */
    private String singerId = "";

    /**
     * A null item does nothing; the fragment is shown only when the host is a MenuDrawerActivity,
     * otherwise it is created and never shown.
     */
    public static void show(FragmentActivity activity, Song item) {
        if (item == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putParcelable("SONG", item);

        Fragment fragment = new AllMySongSingerInfoFragment();
        fragment.setArguments(args);

        if (activity instanceof MenuDrawerActivity) {
            ((MenuDrawerActivity) activity).showFragment(fragment, true, "歌手頁");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_mysong_singer;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu is called, which makes the search item visible.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Reads the "SONG" argument written by show(); getArguments() and the parcelable are used
        // without null checks, so the fragment must be created through show() or with an
        // equivalent Bundle.
        Song song = bundle.getParcelable("SONG");
        singerId = song.getDescription();

        titleView = rootView.findViewById(R.id.first_artist);
        coverImage = rootView.findViewById(R.id.cover_image);
        songTabButton = rootView.findViewById(R.id.song_tab_button);
        albumTabButton = rootView.findViewById(R.id.album_tab_button);

        titleView.setText(song.getAuthor());
        // The image source is whatever song.getPubDate() returns, and the same circular
        // placeholder drawable is passed for both drawable arguments.
        ImageUtility.loadUrlCentered(getContext(), song.getPubDate(), coverImage,
                R.drawable.placeholder_circle,
                R.drawable.placeholder_circle);

        songTabButton.setOnClickListener(this);
        albumTabButton.setOnClickListener(this);

        // Both lists must be built before updateTabs, because updateTabs and the visibility
        // helpers use albumArea, albumListArea and the recycler and empty views that these two
        // methods look up.
        initSongList(rootView, inflater);
        initAlbumList(rootView, inflater);
        updateTabs(songLoaderId);

        // Only the song query starts here; the album query waits until the album tab is first
        // clicked.
        restartLoader(songLoaderId);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");

        setTitleById(-1);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.allSongsFilterResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switches which panel shows and which tab button looks pressed, and hides the chosen list
     * behind its empty view; each caller then calls restartLoader, which shows the list once it
     * has rows. An id other than the two loader ids changes nothing.
     */
    private void updateTabs(int id) {
        if (id == songLoaderId) {
            albumArea.setVisibility(View.VISIBLE);
            songTabButton.setBackground(getResources().getDrawable(R.drawable.btn_edittab_pressed));
            setSongListVisible(false);

            albumListArea.setVisibility(View.GONE);
            albumTabButton.setBackground(getResources().getDrawable(R.drawable.btn_edittab));

        } else if (id == albumLoaderId) {
            albumArea.setVisibility(View.GONE);
            songTabButton.setBackground(getResources().getDrawable(R.drawable.btn_edittab));

            albumListArea.setVisibility(View.VISIBLE);
            albumTabButton.setBackground(getResources().getDrawable(R.drawable.btn_edittab_pressed));
            setAlbumListVisible(false);
        }
    }

    private void restartLoader(int id) {
        Log.e(TAG, "restartLoader: id = " + id);
        // An adapter that already holds rows is reused instead of requerying, so switching back to
        // a filled tab costs no query; an adapter left with zero rows is queried again on the next
        // switch.
        if (id == songLoaderId && songAdapter != null && songAdapter.getDataCount() > 0) {
            setSongListVisible(true);
            return;
        }

        if (id == albumLoaderId && albumAdapter != null && albumAdapter.getDataCount() > 0) {
            setAlbumListVisible(true);
            return;
        }

        // Without a singer id no query can be built, so the empty view stays shown.
        if (TextUtils.isEmpty(singerId)) {
            return;
        }

        // restartLoader drops any earlier loader with this id and runs a new query, whose result
        // arrives in loaderCallbacks.
        LoaderManager.getInstance(this).restartLoader(id, null, loaderCallbacks);
    }

    private void setSongListVisible(boolean visible) {
        if (visible) {
            songRecyclerView.setVisibility(View.VISIBLE);
            songEmptyView.setVisibility(View.GONE);
        } else {
            songRecyclerView.setVisibility(View.GONE);
            songEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setAlbumListVisible(boolean visible) {
        if (visible) {
            albumRecyclerView.setVisibility(View.VISIBLE);
            albumEmptyView.setVisibility(View.GONE);
        } else {
            albumRecyclerView.setVisibility(View.GONE);
            albumEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves both loaders; each callback branches on the loader id to pick the URI or the adapter.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Log.e(TAG, "onCreateLoader: ");
            if (TextUtils.isEmpty(singerId)) {
                return null;
            }

            // Starts from the song URI and switches to the album URI only for albumLoaderId, so
            // any other id queries songs; for example, id 2 gives specificSingerAlbumUri followed
            // by a "/singerId" segment.
            Uri.Builder uriBuilder = AllMySongQuery.specificSingerSongUri.buildUpon();

            if (id == albumLoaderId ) {
                uriBuilder = AllMySongQuery.specificSingerAlbumUri.buildUpon();
            }

            uriBuilder.appendPath(singerId);

            Uri uri = uriBuilder.build();
            // No projection, selection or sort order is passed, so the columns and row order are
            // whatever the provider returns for that URI.
            CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, null, null, null, null);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.e(TAG, "onLoadFinished");

            // Results that arrive after the fragment is no longer alive are dropped, so no views
            // are touched.
            if (!isFragmentAlive()) {
                return;
            }

            // With a null cursor the list stays hidden behind the empty view that updateTabs
            // showed.
            if (data == null) {
                return;
            }

            Log.e(TAG, "onLoadFinished: " + String.valueOf(data.getPosition()));

            if (loader.getId() == songLoaderId) {
                // The rows are staged and then committed to the adapter, and the header is updated
                // from the same cursor; the list is shown even when the cursor has zero rows, and
                // the footer then reads a count of 0.
                songAdapter.prepareDataArrayList(data);
                songAdapter.commitPendingItems();
                updateSongHeader(data);
                setSongListVisible(true);
            } else if (loader.getId() == albumLoaderId) {
                albumAdapter.prepareDataArrayList(data);
                albumAdapter.commitPendingItems();
                setAlbumListVisible(true);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            Log.e(TAG, "onLoaderReset, loader id = " + loader.getId());
            if (!isFragmentAlive()) {
                return;
            }

            // Rows built from the cursor being reset are cleared, and the list is redrawn.
            if (loader.getId() == songLoaderId) {
                songAdapter.clearItems();
                songAdapter.notifyDataSetChanged();
            } else if (loader.getId() == albumLoaderId) {
                albumAdapter.clearItems();
                albumAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Wires the song tab: the header click targets, a vertical list inset left and right by a
     * column margin and placed below headerLayout, and the song adapter with its footer and row
     * click listener.
     */
    private void initSongList(ViewGroup rootView, LayoutInflater inflater) {
        headerLayout = rootView.findViewById(R.id.header_layout);
        playAllArea = rootView.findViewById(R.id.play_all_area);
        headerSongArea = rootView.findViewById(R.id.header_song_area);
        playAllArea.setOnClickListener(this);
        headerSongArea.setOnClickListener(this);

        albumArea = rootView.findViewById(R.id.album_area);
        songEmptyView = rootView.findViewById(R.id.song_empty_view);
        songRecyclerView = rootView.findViewById(R.id.song_recycler_view);

        RecyclerViewUtility.setupLinearLayout(getActivity(), songRecyclerView);

        int columnCount = getResources().getInteger(R.integer.grid_columns_count);
        // The margin comes from the same column calculation as the album grid, using the grid
        // column count from resources, and is cut to whole pixels when it is applied below.
        double margin = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33).margin;

        // New MATCH_PARENT params replace those from the layout file, so any margin or rule set
        // there for this list no longer applies; the BELOW rule keeps the list under the header.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins((int) margin, 0, (int) margin, 0);
        lp.addRule(RelativeLayout.BELOW, headerLayout.getId());
        songRecyclerView.setLayoutParams(lp);

        songAdapter = new AllMySongUiListRVLAdapter(getActivity(), null, 111);

        // Inflated with the recycler as its parent but not attached, so the adapter owns the view;
        // updateSongHeader later fills its text and icon.
        View footerView = inflater.inflate(R.layout.layout_item_ui_list_song_footer, songRecyclerView, false);
        UiListSongFooterViewHolder footerVH = new UiListSongFooterViewHolder(footerView);
        songAdapter.setFooter(footerVH);

        // Row taps go to this listener, tagged with the play source ALL_MY_SONG_SINGER, not to
        // this fragment's onClick.
        UiListSongClickListener clickListener = new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.ALL_MY_SONG_SINGER);
        songAdapter.setOnClickListener(clickListener);
        songRecyclerView.setAdapter(songAdapter);
    }

    /**
     * Sets the play-all label and the footer from the cursor's row count; a null cursor counts as
     * 0.
     */
    public void updateSongHeader(Cursor cursor) {
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }

        UiListSongFooterViewHolder footerVH = (UiListSongFooterViewHolder) songAdapter.getFooter();
        TextView tv = playAllArea.findViewById(R.id.play_all_text_view);

        // Beyond the play limit only the count is shown, without the total length
        if (count > SongPlayScopeUtility.maxPlayCount) {
            tv.setText(getString(R.string.play_all) + "(" + SongPlayScopeUtility.maxPlayCount + "首)");
            footerVH.titleTextView.setText("共" + count + "首");
            footerVH.iconImage.setVisibility(View.GONE);
            footerVH.countTextView.setVisibility(View.GONE);
        } else {
            tv.setText(getString(R.string.play_all));

            int sum = MelnolinContentManager.sumSongSizes(cursor);
            footerVH.titleTextView.setText("共" + count + "首");
            footerVH.countTextView.setText(TimeUtils.formatMinutes(sum));
            footerVH.iconImage.setVisibility(View.VISIBLE);
            footerVH.countTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks after the fragment is gone are ignored, because the branches use the activity,
        // the context or the adapters.
        if (!isFragmentAlive()) {
            return;
        }

        switch (view.getId()) {
            case R.id.song_tab_button:{
                // updateTabs hides the list first, then restartLoader either shows it again from
                // cached rows or starts a query.
                updateTabs(songLoaderId);
                restartLoader(songLoaderId);
                break;
            }
            case R.id.album_tab_button:{
                updateTabs(albumLoaderId);
                restartLoader(albumLoaderId);
                break;
            }
            case R.id.play_all_area:{
                // While a cast device is available, play-all shows a message dialog instead of
                // playing.
                if (ChromeCast.isCastAvailable(getContext())) {
                    new MelnolinAlert().createDialog(getContext(), 12,
                            MelnolinAlert.createMessageBundle(getActivity().getString(R.string.chromecast_cantdo))).show();
                    return;
                }

                if (songAdapter == null || songAdapter.getDataCount() <= 0) {
                    return;
                }

                // Shuffle is toggled before playback; a random start index is drawn from the
                // adapter's row count and the whole list plays from it, and the same index picks
                // the song sent to analytics.
                MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());

                int index = RandomUtility.nextIndex(songAdapter.getDataCount());
                MediaPlayerHelper.playSongs(getActivity(), songAdapter.getItems(), index);

                Song song = (Song) songAdapter.getItems().get(index);
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playAllSongs, TrackEvents.artistKey, TrackEvents.randomPlayList,
                        TrackEvents.forSongwriter(singerId),
                        TrackEvents.forTrack(song.getGuid()));
                break;
            }

            // Album tiles reach this case because initAlbumList makes this fragment the album
            // adapter's click listener; the tile's tag must hold a Song, and its getPodcastId()
            // picks the album to open.
            case R.id.ui_album_tile_ll_1: {
                Song item = (Song) view.getTag();
                AllMySongAlbumInfoFragment.launch(getMenuDrawerActivity(), item.getPodcastId());
                break;
            }

            case R.id.header_song_area: {
                // With no songs loaded, tapping the header does nothing.
                if (songAdapter == null || songAdapter.getDataCount() <= 0) {
                    return;
                }

                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.artistKey, null,
                        TrackEvents.forSongwriter(singerId), null);

                // Opens the multi-select screen with the whole loaded song list, the ALBUM_SONG
                // list type and an empty playlist title.
                Bundle bundle = new Bundle();
                bundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);
                bundle.putParcelableArrayList("SONG_LIST", songAdapter.getItems());
                bundle.putString("ARGS_PLAYLIST_TITLE", "");

                Fragment fragment = new EnumSelectListTypeFragment();
                fragment.setArguments(bundle);
                pushFragment(fragment, getString(R.string.addto_list));
                break;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");

        AppBarUtility.setMenuItemVisible(menu, R.id.menu_search, true);
    }

    /**
     * Builds the album grid with the column count from resources, spaces items by a margin from
     * the same column calculation as the song list, and sends album clicks to onClick.
     */
    private void initAlbumList(ViewGroup rootView, LayoutInflater inflater) {
        albumListArea = rootView.findViewById(R.id.album_list_area);
        albumEmptyView = rootView.findViewById(R.id.album_empty_view);
        albumRecyclerView = rootView.findViewById(R.id.album_recycler_view);

        int columnCount = getResources().getInteger(R.integer.grid_columns_count);
        int itemSpacing = ColumnLayoutHelper.getMargin(
                ColumnLayoutHelper.calculate(getActivity(), columnCount, 0.05, 0.33), columnCount);
        RecyclerViewUtility.setupGridLayout(getActivity(),
                albumRecyclerView,
                1,
                new MarginDecoration(getActivity(), itemSpacing),
                columnCount);

        albumAdapter = new AllMySongAlbumToasterRVLAdapter(getContext(), null);
        albumAdapter.setOnClickListener(this);
        albumRecyclerView.setAdapter(albumAdapter);
    }
}

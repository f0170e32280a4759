/*
 * Lists the podcast episodes saved for later listening, with a live text search, a header offering
 * shuffle, multi-select and sort, and a footer with the item count and total duration.
 * initFragmentView wires the views and adapter, then starts a cursor loader (id 1). The loader's
 * background step fills the adapter's pending items, builds the Song list that the row listener
 * and the shuffle button share, and sums durations into totalDuration. onLoadFinished then commits
 * the items on the main thread and fills the footer. Each search change restarts the loader, which
 * reads the current search text again.
 */
package com.melnolin.gPhone.fragment;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PodcastWaitingToListenRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.listener.PodcastWaitingToListenRowClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.utility.SearchUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.PodcastWaitingToListenContract;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import app.screens.TrackerLabels;

public class PodcastWaitToListenFragment extends RecyclerViewFragment implements View.OnClickListener{

    private static final String TAG = PodcastWaitToListenFragment.class.getSimpleName();

    /**
     * Header view holding the shuffle, select and sort buttons; it is inflated into the empty-view
     * container, not into the list.
     */
    private View emptyOrHeaderView = null;
    private PodcastWaitingToListenRVLAdapter adapter;
    private EditText searchEditText;
    private SearchUtility searchUtility;

    /**
     * Written by the loader on its background thread and read in onLoadFinished to fill the
     * footer's duration text.
     */
    private int totalDuration = 0;

    private UiListSongFooterViewHolder songFooterHolder;
    /**
     * Holds the Song list built on each load; the shuffle button plays from this list, so it
     * reflects the most recent query.
     */
    private PodcastWaitingToListenRowClickListener rowClickListener;

    /**
     * Returns 0 and adds nothing when the cursor is null, closed or empty, or when songs is null.
     * Otherwise it turns every row into a Song, appends it to songs and adds its duration. For
     * three rows with durations 120, 300 and 60, songs gains three entries and the result is 480.
     * The cursor is left on its first row.
     */
    public static int sumSongDurations(Cursor cursor, ArrayList<Song> songs) {
        int totalDuration = 0;
        if (cursor == null || cursor.isClosed()) return totalDuration;
        if (cursor.getCount() == 0) return totalDuration;
        if (songs == null) return totalDuration;

        cursor.moveToFirst();
        do {
            Song rawSong = Song.fromRssItem(PodcastWaitingToListenContract.fromCursor(cursor).getRssItem(), 0);
            songs.add(rawSong);
            totalDuration += rawSong.getDuration();
        } while (cursor.moveToNext());
        // Rewinds the cursor so that later readers of the same cursor start from row 0 instead of
        // past the last row.
        cursor.moveToFirst();

        return totalDuration;
    }

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup view, Bundle args) {
        super.initFragmentView(container, inflater, view, args);
        setHasOptionsMenu(true);

        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView());
        applyRecyclerMargins(getRecyclerView());

        searchEditText = (EditText) container.findViewById(R.id.search_edittext);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // shouldSearch puts the view into its not-ready state and always allows the search.
        // onSearch restarts the loader, and the loader takes the query text from searchUtility
        // rather than from the callback argument.
        searchUtility = new SearchUtility(new SearchUtility.OnSearchListener() {
            @Override
            public boolean shouldSearch() {
                showContent(false);
                return true;
            }

            @Override
            public void onSearchSubmit() {
            }

            @Override
            public void onSearch(String str) {
                restartSearchLoader(null);
            }

        });
        searchEditText.addTextChangedListener(searchUtility.getTextWatcher());

        LinearLayout emptyListLinearLayout = (LinearLayout) container.findViewById(R.id.empty_view_linear_layout);
        // Inflated with attach set to false and then added by hand, so the layout params come from
        // emptyListLinearLayout while the view is added only once.
        emptyOrHeaderView = inflater.inflate(R.layout.template_ui_list_podcast_waiting_to_listen_header, emptyListLinearLayout, false);
        emptyListLinearLayout.addView(emptyOrHeaderView);
        RelativeLayout shufflePlayRelativeLayout = (RelativeLayout) emptyOrHeaderView.findViewById(R.id.shuffle_play_relative_layout);
        shufflePlayRelativeLayout.setOnClickListener(this);
        RelativeLayout selectPlayRelativeLayout = (RelativeLayout) emptyOrHeaderView.findViewById(R.id.select_play_relative_layout);
        selectPlayRelativeLayout.setOnClickListener(this);
        RelativeLayout sortPlayRelativeLayout = (RelativeLayout) emptyOrHeaderView.findViewById(R.id.sort_play_relative_layout);
        sortPlayRelativeLayout.setOnClickListener(this);

        View footerView = inflater.inflate(R.layout.layout_item_ui_list_song_footer, getRecyclerView(), false);
        // The footer is handed to the adapter; onLoadFinished later writes the count and duration
        // into this same holder.
        songFooterHolder = new UiListSongFooterViewHolder(footerView);

        setTitle(getResources().getString(R.string.podcast_wait_to_listen));

        rowClickListener = new PodcastWaitingToListenRowClickListener(getActivity());

        // Starts with a null cursor; items reach it only through prepareDataArrayList and
        // commitPendingItems during loads.
        adapter = new PodcastWaitingToListenRVLAdapter(getActivity(), null, rowClickListener);
        adapter.setFooter(songFooterHolder);
        setAdapter(adapter);

        restartSearchLoader(null);
    }

    @Override
    public void updateFragmentView(Bundle b) {
        Log.e(TAG, "updateFragmentView");
        // The content stays in its not-ready state until onLoadFinished calls showContent(true).
        showContent(false);

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastWaitList);
    }

    /**
     * Gives the list left and right margins taken from the shared column layout calculation: the
     * default column span, 5% side margin and 0.33 column margin. The computed margin is cast to
     * int, and the top and bottom margins are 0. The list's layout params are replaced with new
     * MATCH_PARENT RelativeLayout params.
     */
    private void applyRecyclerMargins(RecyclerView recyclerView) {
        Resources res = getResources();
        int numOfColumn = res.getInteger(R.integer.default_column_span);
        double sideMarginPercent = 0.05;
        double columnMarginPercent = 0.33;
        LayoutMetrics columnLayoutHelper = ColumnLayoutHelper.calculate(this.getContext(), numOfColumn, sideMarginPercent, columnMarginPercent);

        double sideMarginDp = columnLayoutHelper.margin;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins((int) sideMarginDp, 0, (int) sideMarginDp, 0);

        recyclerView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_podcast_wait_to_listen;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // Each of the three header buttons is routed here by its view id.
        switch (v.getId()) {
            case R.id.select_play_relative_layout:
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapMenuCheck, TrackEvents.pendingList, null, null, null);
                Bundle args = new Bundle();
                // The target fragment reads the list type under this key; the sort case uses its
                // own key in the same way.
                args.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.PODCAST_WAITING_TO_LISTEN);
                Fragment f = new EnumSelectListTypeFragment();
                f.setArguments(args);
                pushFragment(f, getString(R.string.multiple_select));
                break;
            case R.id.sort_play_relative_layout:
                Bundle bundle = new Bundle();
                bundle.putSerializable("ARG_ENUM_SORT_TYPE", EnumSortListType.PODCAST_WAITING_TO_LISTEN);
                Fragment fragment = new EnumSortListTypeFragment();
                fragment.setArguments(bundle);
                pushFragment(fragment, getString(R.string.public_song_list_sort));
                break;
            case R.id.shuffle_play_relative_layout:
                // While casting is available, only a busy dialog is shown and nothing is played.
                if (ChromeCast.isCastAvailable(this.getContext())) {
                    new MelnolinAlert().createDialog(getContext(), 12, MelnolinAlert.createMessageBundle(getActivity().getString(R.string.chrome_cast_busy))).show();
                    break;
                }
                if (rowClickListener.getDataList().size() <= 0) {
                    break;
                }

                ArrayList<Song> songs = rowClickListener.getDataList();

                if (songs == null || songs.size() <= 0) break;

                // Toggles shuffle first, then starts playback of the whole list at an index from
                // RandomUtility over the list size. The same index is used to report that song's
                // guid to analytics.
                MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
                int rand = RandomUtility.nextIndex(songs.size());
                MediaPlayerHelper.playSongs(getActivity(), songs, rand);

                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.podcastItem,
                        TrackEvents.randomPlayList, null, TrackEvents.forItem(songs.get(rand).getGuid()));
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        AppBarUtility.setMenuItemVisible(menu, R.id.action_menu_item_add, true);
    }

    /**
     * restartLoader discards any running load with id 1 and calls onCreateLoader again, so each
     * call picks up the current search text. The args bundle is not read by onCreateLoader.
     */
    private void restartSearchLoader(Bundle args) {
        LoaderManager.getInstance(this).restartLoader(1, args, loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String selection;
            String[] selectionArgs = null;

            // With no search text, every row with a non-null item_id is loaded.
            if (TextUtils.isEmpty(searchUtility.getSearchText())) {
                Log.e(TAG, "onCreateLoader 1");
                selection = "item_id is not null";
            } else {
                Log.e(TAG, "onCreateLoader 2");
                final String str = searchUtility.getEscapedSearchText();
                Log.e(TAG, "str: " + str);
                selection = "item_title LIKE ? OR channel_title LIKE ?";
                // The escaped text is wrapped in % on both sides and matched against both titles.
                // For example, "news" becomes "%news%" for each placeholder.
                selectionArgs = new String[] {"%" + str + "%", "%" + str + "%"};
                // The parentheses keep the OR inside the item_id condition. Without them, a title
                // match would bypass the non-null check.
                selection = "item_id is not null AND ( " + selection + " )";
            }
            // Rows come back with the highest sort_index first.
            String sortOrder = "sort_index DESC";

            CursorLoader cursorLoader = new CursorLoader(getActivity(), PodcastWaitingToListenContract.contentUri, null, selection, selectionArgs, sortOrder) {
                @Override
                public Cursor loadInBackground() {
                    Log.e(TAG, "mSongCursorCallBack loadInBackground");
                    // Runs on the loader's worker thread. The adapter is marked stopped before the
                    // query, and the pending items are prepared there so that onLoadFinished only
                    // has to commit them.
                    if (adapter != null) adapter.setStopped(true);
                    Cursor cursor = super.loadInBackground();
                    if (adapter != null) {
                        adapter.prepareDataArrayList(cursor);
                        ArrayList<Song> songs = new ArrayList<Song>();
                        // The Song list and total are computed only when an adapter exists, so
                        // rowClickListener keeps its previous list otherwise.
                        totalDuration = sumSongDurations(cursor, songs);
                        rowClickListener.setDataList(songs);
                    }
                    return cursor;
                }
            };

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.e(TAG, "onLoadFinished");
            // Results that arrive after the fragment is gone are dropped before any views are
            // touched.
            if (!isFragmentAlive()) return;

            adapter.commitPendingItems();
            showContent(true);

            int songCount;
            // The footer count comes from the committed adapter items, not from the cursor row
            // count.
            songCount = adapter.getItems().size();
            Log.e(TAG, "songCount: " + songCount);
            songFooterHolder.titleTextView.setText("共" + songCount + "首");
            songFooterHolder.countTextView.setText(TimeUtils.formatMinutes(totalDuration));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clears the adapter when the loader's cursor is reset.
            adapter.clearItems();
        }
    };

}

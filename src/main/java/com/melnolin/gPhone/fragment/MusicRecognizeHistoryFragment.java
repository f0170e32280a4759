/*
 * Shows the saved recognition history as a list with the newest entry first, and opens the song
 * list for an entry when it is tapped. initFragmentView builds the RecyclerView, its margin and an
 * adapter that starts with a null cursor, and it keeps the content hidden. updateFragmentView then
 * starts the cursor loader. The loader callbacks swap the query result into the adapter and reveal
 * the content. The click listener reads the MusicRecognizeRecord stored as each row's tag and
 * pushes MusicRecognizeSongListFragment with that record's timestamp and type. The options menu
 * opens EnumSelectListTypeFragment in the history selection mode instead.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.ACRCloud.MusicRecognizeRecord;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.MusicRecognizeHistoryRVCAdapter;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.provider.MusicRecognizeHistoryContract;

import app.screens.TrackerLabels;

import layout.ColumnLayoutHelper;

/**
 * 檢視 MelnolinACRCloudHistory 紀錄
 */
public class MusicRecognizeHistoryFragment extends RecyclerViewFragment {
    private static final String TAG = MusicRecognizeHistoryFragment.class.getSimpleName();
    /**
     * Loader id under this fragment's LoaderManager. A second initLoader call with the same id
     * reuses the loader that already exists instead of building a new one, so loadHistory can run
     * on every update.
     */
    private final int loaderId = 999;   //Omusic歌單辨識歷史記錄 loader id
    /**
     * Created in initFragmentView with no cursor. The loader callbacks swap cursors in and out of
     * it, so it must exist before loadHistory runs.
     */
    private MusicRecognizeHistoryRVCAdapter adapter = null;
    private MusicRecognizeHistoryRVCAdapterListener clickListener = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_favorite_playlist;
    }

    @Override
    protected void initFragmentView(ViewGroup portalView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");
        super.initFragmentView(portalView, inflater, container, savedInstanceState);
        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), 1, null, true);
        setListMargin(getRecyclerView());

        setHasOptionsMenu(true);
        // 預設隱藏 Content Layout
        showDefaultLoading();
        // Click Listener
        clickListener = new MusicRecognizeHistoryRVCAdapterListener();
        // Adapter
        adapter = new MusicRecognizeHistoryRVCAdapter(getActivity(), null, clickListener);
        // The adapter has no data yet, so rows appear only after onLoadFinished swaps in a cursor.
        setAdapter(adapter);
        // 隱藏 Content Layout
        showContent(false);
    }


    @Override
    protected void updateFragmentView(Bundle arguments) {
        Log.e(TAG, "updateFragmentView");
        // Runs before the load starts. onLoadFinished may replace the title with the empty-history
        // message.
        setTitleById(-1);
        loadHistory();
        //send to GA tracker
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.recognitionHistoryList);

    }

    /**
     * Every selected options item opens the multiple-selection screen for history entries, because
     * the item id is never checked, and the handler always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected");
        // The cast needs the fragment to be hosted by a MenuDrawerActivity, since showFragment is
        // only reached through that type. Any other host throws ClassCastException.
        MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();
        Bundle arguments = new Bundle();
        EnumSelectListType type = EnumSelectListType.MUSIC_RECOGNIZE_HISTORY;
        arguments.putSerializable("ARG_ENUM_MULTIPLE_SELECT", type);
        Fragment fragment = new EnumSelectListTypeFragment();
        fragment.setArguments(arguments);
        String title = getString(R.string.event_selection_hint);
        activity.showFragment(fragment, true, title);
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        MenuItem searchItem = AppBarUtility.setMenuItemVisible(menu, R.id.menu_search, true);
        // The search slot is reused and shows the playlist menu icon. The null check covers a null
        // return from setMenuItemVisible.
        if (searchItem != null) searchItem.setIcon(R.drawable.action_playlist_menu_playlist);

        // option_menu_playlist
        AppBarUtility.setMenuItemVisible(menu, R.id.option_menu_playlist, true);


    }

    private void openRecognizeResult(MusicRecognizeRecord record) {

        Log.e(TAG, "MelnolinACRCloudHistoryResult");
        Log.e(TAG, record.getTimestamp());
        Log.e(TAG, record.getSongNumber());
        Log.e(TAG, record.getType());
        Log.e(TAG, record.getPhotoUrl1());
        Log.e(TAG, record.getPhotoUrl2());
        Log.e(TAG, record.getPhotoUrl3());
        Log.e(TAG, record.getPhotoUrl4());

        // Only the timestamp and type are passed on. The song list fragment reloads this record
        // and its photo URLs from the provider by timestamp.
        Bundle arguments = new Bundle();
        arguments.putString("MusicRecognizeTimeStamp", record.getTimestamp());
        arguments.putString("MusicRecognizeResultType", record.getType());

        MusicRecognizeSongListFragment listFragment = new MusicRecognizeSongListFragment();
        listFragment.setArguments(arguments);

        String title = getString(R.string.title_page_music_recognize);
        pushFragment(listFragment, title);

    }


    private void loadHistory() {
        // Returns early when isFragmentAlive() is false, so no loader is started in that state.
        if (!isFragmentAlive()) return;
        Bundle arguments = getArguments();
        // The fragment arguments are handed to the loader, but onCreateLoader ignores them and
        // queries the whole history table.
        LoaderManager.getInstance(this).initLoader(loaderId, arguments, loaderCallbacks);
    }

    private void setListMargin(RecyclerView listView) {
        int columnCount = getResources().getInteger(R.integer.grid_list_no_margin_max_column_count);
        // The margin is computed from the maximum column count and the factors 0.05 and 0.33. Only
        // the left margin is set here, while the song list screen sets both sides.
        int marginSize = (int) ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33).margin;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(marginSize, 0, 0, 0);
        listView.setLayoutParams(params);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
            // There is no projection or selection, so the query returns every column of every
            // history row. Rows are sorted newest first on music_recognize_timestamp, the same key
            // the song list uses to find an entry.
            return new CursorLoader(
                    getActivity(),
                    MusicRecognizeHistoryContract.contentUri,
                    null,
                    null,
                    null,
                    "music_recognize_timestamp DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.e(TAG, "onLoadFinished");

            if (!isFragmentAlive()) {
                return;
            }

            // A null or empty result only changes the title to the empty message. The adapter swap
            // and the end of the loading state below still run in every case.
            if (cursor == null || cursor.getCount() == 0) {
                // 更換標題
                setTitle(getString(R.string.recognize_history_empty_message));
            }
            adapter.swapCursor(cursor);
            // 載入結束
            showContent(true);
            hideDefaultLoading();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Removes the cursor from the adapter so the adapter no longer holds the cursor the
            // loader is releasing.
            adapter.swapCursor(null);
        }
    };



    /**
     * One instance serves every row. Each row view must carry its MusicRecognizeRecord as its tag
     * for a tap to do anything.
     */
    class MusicRecognizeHistoryRVCAdapterListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!isFragmentAlive()) return;
            // ActionGate drops rapid repeated taps, so a burst of taps does not push several
            // result fragments.
            if (ActionGate.isRapidClick()) {
                return;
            }
            Object tag = view.getTag();
            // Views whose tag is null or not a record are ignored.
            if (tag instanceof MusicRecognizeRecord) {

                MusicRecognizeRecord record = (MusicRecognizeRecord) tag;
                openRecognizeResult(record);
            }

        }
    }
}

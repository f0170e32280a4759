/*
 * Shows the podcast ranking list and marks which ranked podcasts the user has collected. A ranking
 * comes from the API cache or, failing that, from RankPodcastApi. showResult stores it in
 * podcastResult and, the first time, starts a CursorLoader that queries the collect provider for
 * only the ranked ids. The loader's worker thread gathers those ids into loadedPodcastIds, and
 * onLoadFinished copies them into favoritedPodcastIds before the list is drawn or refreshed. The
 * adapter is built once, so later refreshes rely on notifyDataSetChanged. Badge taps add or remove
 * a collect entry, and adding is first checked against the account's limit.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.RankPodcastRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.listener.CollectPodcastListener;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.Podcast;
import com.melnolin.model.PodcastCategory;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.restapi.RankPodcastApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class RankPodcastFragment extends RecyclerViewFragment {
    private static final String TAG = RankPodcastFragment.class.getSimpleName();
    private RankPodcastApi.Result podcastResult = null;
    private int spanCount;
    /**
     * Set in initFragmentView. showRecyclerView reads its spacing when it builds the adapter, so
     * the view must be initialised before any result is shown.
     */
    private LayoutMetrics gridSpec;
    private RankPodcastRVLAdapter adapter;
    /**
     * Holds the ids of ranked podcasts that are collected, each id being both key and value. The
     * map is cleared and refilled in place and never reassigned, so the instance passed to the
     * adapter through setFavoriteMap is the one that changes.
     */
    private HashMap<String, String> favoritedPodcastIds = new HashMap<>();

    /**
     * Ids found by the latest background load, copied into favoritedPodcastIds on the main thread.
     */
    private volatile HashMap<String, String> loadedPodcastIds = new HashMap<>();

    /**
     * Records whether a ranking has been shown, and updateFragmentView uses it to choose between
     * fetching and re-showing podcastResult. It is marked only after a cached or successful
     * network result, so an error leaves it unmarked and the next update fetches again.
     */
    private FirstLoadGate loadGuard = new FirstLoadGate(TAG);

    /**
     * load Cursor for the collected Podcast flag
     */
    private Loader<Cursor> loader;
    /**
     * Callbacks for loader id 2. The query is built from podcastResult when the loader is created,
     * so podcastResult must be set before restartLoader runs, as showResult does.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            Pair<String, ArrayList<String>> result = buildCursorQuery(podcastResult);

            return new CursorLoader(getContext(), CollectPodcastContract.CONTENT_URI, null,
                    result.first, result.second.toArray(new String[0]), null) {
                @Override
                public Cursor loadInBackground() {
                    // Runs on the loader's worker thread. The ids are read here rather than in
                    // onLoadFinished, so the main thread only copies a finished map.
                    Cursor modelCursor = super.loadInBackground();

                    HashMap<String, String> loadedIds = new HashMap<>();

                    if (modelCursor != null && modelCursor.moveToFirst()) {
                        // The position is saved after moveToFirst, so the cursor is handed on
                        // pointing at its first row.
                        int oldPosition = modelCursor.getPosition();

                        do {
                            String podcast_id = modelCursor.getString(modelCursor.getColumnIndex("podcast_id"));
                            Log.e(TAG, "onLoadFinished2: " + podcast_id);
                            loadedIds.put(podcast_id, podcast_id);
                        } while (modelCursor.moveToNext());

                        modelCursor.moveToPosition(oldPosition);
                    }

                    // A new map is published with one write to the volatile field instead of
                    // filling a shared one, so the main thread never reads a half-filled set. A
                    // null or empty cursor publishes an empty map.
                    loadedPodcastIds = loadedIds;
                    return modelCursor;
                }
            };
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            // The cursor itself is not kept; only the ids found in loadInBackground reach the
            // list.
            favoritedPodcastIds.clear();
            // With an empty map from a null or empty cursor, isCollected returns false for every
            // podcast.
            favoritedPodcastIds.putAll(loadedPodcastIds);
            showRecyclerView(podcastResult, favoritedPodcastIds);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            Log.e(TAG, "onLoaderReset");
        }
    };

    /**
     * cache
     */
    private RankPodcastApi.Result getCachedResult() {
        // Both keys are the API class's simple name, so this reads the single ranking entry that
        // cacheResult writes. 3600000 is passed as the overdue limit, and a null return sends
        // loadResult to the network.
        final String modelKey = RankPodcastApi.class.getSimpleName();
        final String requestKey = RankPodcastApi.class.getSimpleName();
        Type type = new TypeToken<RankPodcastApi.Result>() {
        }.getType();
        return (RankPodcastApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(), modelKey, requestKey, type, 3600000);
    }

    private void cacheResult(RankPodcastApi.Result result) {
        final String modelKey = RankPodcastApi.class.getSimpleName();
        final String requestKey = RankPodcastApi.class.getSimpleName();
        Type type = new TypeToken<RankPodcastApi.Result>() {
        }.getType();
        ApiCacheContract.saveObject(getActivity(), modelKey, requestKey, result, type);
    }

    /**
     * handleResult runs on every call, including the re-show from updateFragmentView. Once loader
     * is set, later calls only replace podcastResult, and the list is then refreshed by the
     * loader's own deliveries, not here.
     */
    private void showResult(RankPodcastApi.Result result) {
        RankPodcastApi.handleResult(result);
        podcastResult = result;

        // load cursor for favorited
        if (loader == null) {
            // With no usable podcast list there is nothing to query, so the list is shown at once
            // with the current favourites map.
            if (buildCursorQuery(result) == null) {
                showRecyclerView(result, favoritedPodcastIds);
            } else {
                loader = LoaderManager.getInstance(this).restartLoader(2, null, loaderCallbacks);
            }
        }
    }

    /**
     * A cache hit is shown synchronously and marks the guard. On a miss the callback does the same
     * work, but drops the result if the fragment is gone, and on an API error it shows a toast and
     * stops.
     */
    private void loadResult() {
        final RankPodcastApi.Result tmpData = getCachedResult();
        if (tmpData != null) {
            Log.e(TAG, "resultCache getRankPodcastApiCache");
            showResult(tmpData);
            loadGuard.markFirstLoaded();
        } else {
            new RankPodcastApi(getActivity()) {
                @Override
                public void onResult(final RankPodcastApi.Result result, ApiResponse response) {
                    if (!isFragmentAlive()) {
                        return;
                    }

                    if (response.getError() != null) {
                        Toast.makeText(RankPodcastFragment.this.getActivity(), "Podcast 頻道排行有錯誤產生", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A result without a category is still shown, which builds the adapter with
                    // null items. It is not cached, so the next load asks the network again.
                    if (result.podcastCategory != null) {
                        cacheResult(result);
                    }

                    showResult(result);
                    loadGuard.markFirstLoaded();
                }

                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            }.execute("99");
        }
    }

    private boolean isCollected(final String podcastId) {
        // Returns false for an empty map before any lookup. The map holds only the ids from the
        // last loader delivery.
        return !(favoritedPodcastIds == null || favoritedPodcastIds.size() == 0) &&
                favoritedPodcastIds.containsKey(podcastId);
    }

    /**
     * Returns null when there is no result, category or podcast list. Otherwise it returns the
     * selection string and one argument per podcast, in list order.
     */
    private static Pair<String, ArrayList<String>> buildCursorQuery(RankPodcastApi.Result result) {
        if (result == null || result.podcastCategory == null ||
                result.podcastCategory.getPodcasts() == null ||
                result.podcastCategory.getPodcasts().size() < 0) {
            return null;
        }

        ArrayList<Podcast> podcastList = result.podcastCategory.getPodcasts();

        ArrayList<String> podcastIds = new ArrayList<>();

        String querySelect = "podcast_id IN(";

        // Example: three ranked podcasts give "podcast_id IN(?,?,?)" with their three ids as
        // arguments, so only collect rows for this ranking come back.
        for (int i = 0; i < podcastList.size(); i++) {
            podcastIds.add(podcastList.get(i).getPodcastId());

            querySelect += "?";
            if (i != podcastList.size() - 1) {
                querySelect += ",";
            }
        }

        querySelect += ")";

        Log.e(TAG, "querySelect: " + querySelect + ", querySelectionArgs: " + podcastIds);

        return new Pair<>(querySelect, podcastIds);
    }

    /**
     * RecyclerView
     */

    // data
    private void showRecyclerView(RankPodcastApi.Result result, HashMap<String, String> favoritedPodcastId) {
        // The adapter is built only once. Later calls reattach it to the current list if needed
        // and notify it, so new rankings or favourites reach the list only through the objects
        // the adapter already holds.
        if (adapter == null) {
            // items stays null unless the ranking has at least one podcast.
            ArrayList<Podcast> items = null;
            if (result != null && result.podcastCategory != null &&
                    result.podcastCategory.getPodcasts() != null &&
                    result.podcastCategory.getPodcasts().size() > 0) {
                items = result.podcastCategory.getPodcasts();
            }

            Log.e(TAG, "showRecyclerView: new Adapter");
            adapter = new RankPodcastRVLAdapter(
                    getContext(),
                    items,
                    itemClickListener,
                    (int) gridSpec.spacing);

            adapter.setFavoriteMap(favoritedPodcastId);

            setAdapter(adapter);
        } else {
            Log.e(TAG, "showRecyclerView: no need to new Adapter");
            // The RecyclerView may no longer have this adapter attached, so it is set again before
            // notifying.
            if (getRecyclerView().getAdapter() != adapter) {
                setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }

        // Reveals the content that initFragmentView hid.
        showContent(true);
    }

    // adapter item click
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a tap that comes too soon after the previous one.
            if (ActionGate.isRapidClick()) {
                return;
            }
            // Each view carries its Podcast in the tag, and a view without one is ignored.
            final Podcast item = (Podcast) v.getTag();
            if (item == null) return;

            if (v.getId() == R.id.podcast_item_layout) {
                PodcastInfoFragment.launch(getActivity(), item.getPodcastId(), item.getFeedUrl());

            } else if (v.getId() == R.id.podcast_rank_badge_image) {
                // The badge toggles collection. favoritedPodcastIds is not changed here; it
                // changes only when the loader delivers new ids.
                if (isCollected(item.getPodcastId())) {
                    CollectPodcastListener.removeFromCollect(RankPodcastFragment.this, item, null);

                } else {
                    // Adding is allowed only if the account permits one more podcast at the
                    // current collected count. Otherwise a dialog explains the limit and nothing
                    // is added.
                    int collectedCount = CollectPodcastListener.countCollected(getContext().getContentResolver());
                    if (!AccountManager2.getInstance().allowAddNewPodcast(getContext(), collectedCount)) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(
                                        "可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。")
                                .setPositiveButton(R.string.dialog_ok, null)
                                .show();
                        return;
                    }

                    CollectPodcastListener.addToCollect(RankPodcastFragment.this, item, null);
                }
            }
        }
    };

    @Override
    protected void initFragmentView(ViewGroup root, LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView: ");
        super.initFragmentView(root, inflater, container, savedInstanceState);

        spanCount = getResources().getInteger(R.integer.grid_column_count);
        gridSpec = ColumnLayoutHelper.calculate(
                getContext(), spanCount, 0.05d, 0.33d);

        // The same spacing feeds this margin decoration and the adapter built in showRecyclerView.
        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL,
                new MarginDecoration(getContext(), gridSpec.spacing), false);

        // Content stays hidden until showRecyclerView calls showContent(true).
        showContent(false);

        // 頻道排行
        setTitle(getString(R.string.title_menu_rank_type_podcast));
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // Before the first successful load this fetches. Afterwards it redraws from the stored
        // podcastResult without a network call.
        if (!loadGuard.isFirstLoaded()) {
            loadResult();
        } else {
            showResult(podcastResult);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

        // Cleared so that a later showResult on this instance would start the favourites query
        // again instead of skipping it.
        loader = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank_podcast;
    }
}

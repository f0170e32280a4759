/*
 * Shows the podcast episode ranking as a list. The ranking is taken from the API cache or, if the
 * entry is absent or has no songs, fetched with RankPodcastItemApi, which caches a usable result.
 * showList builds the adapter only on its first call, guarded by loadGuard. The click listener
 * resolves each tap through the adapter position stored in the view's tag, then opens the
 * podcast's info page or queues the list for playback from that episode.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.RankPodcastItemRVLAdapter;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.RankPodcastItemApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class RankPodcastItemFragment extends RecyclerViewFragment {
    private static final String TAG = RankPodcastItemFragment.class.getSimpleName();
    /**
     * Marked in showList, so once a list has been shown neither updateFragmentView nor a second
     * result builds another adapter.
     */
    private FirstLoadGate loadGuard = new FirstLoadGate(TAG);

    private RankPodcastItemRVLAdapter adapter = null;
    private int spanCount;
    private LayoutMetrics gridSpec;

    /**
     * Cache
     */
    private RankPodcastItemApi.Result getCachedResult() {
        final String modelKey = RankPodcastItemApi.class.getSimpleName();
        final String requestKey = RankPodcastItemApi.class.getSimpleName();
        Type type = new TypeToken<RankPodcastItemApi.Result>() {
        }.getType();
        // Uses the same single-entry key for model and request, with 3600000 passed as the overdue
        // limit.
        return (RankPodcastItemApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(), modelKey, requestKey, type, 3600000);
    }

    // load result data
    private void loadResult() {
        ArrayList<Song> data = null;
        RankPodcastItemApi.Result tmpData = getCachedResult();
        if (tmpData != null) {
            // A cached result whose song list is null counts as a miss and falls through to the
            // network.
            data = tmpData.mRankPodcastItem.getSongs();
        }

        if (data != null) {
            showList(data);

        } else {
            Log.e(TAG, "No Cache");
            new RankPodcastItemApi(getContext()) {
                @Override
                public void onResult(RankPodcastItemApi.Result result, ApiResponse response) {
                    showNonCancelableLoading();

                    // On an error the guard stays unmarked, so the next updateFragmentView asks
                    // again.
                    if (response.getError() != null) {
                        if (!isFragmentAlive()) {
                            return;
                        }
                        Toast.makeText(RankPodcastItemFragment.this.getActivity(), "Podcast 單元排行有錯誤產生", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A null result or ranking is dropped without a message and without caching.
                    if (result == null || result.mRankPodcastItem == null) {
                        return;
                    }
                    if (!isFragmentAlive()) {
                        return;
                    }

                    // handleResult runs before the result is cached, so the cache stores the
                    // handled object.
                    RankPodcastItemApi.handleResult(result);
                    cacheResult(result);
                    showList(result.mRankPodcastItem.getSongs());
                }

                @Override
                public void onDuplicateLogin(Context context) {
                }
            }.execute("99");
        }

    }

    /**
     * RecyclerView
     */
    private void showList(final ArrayList<Song> data) {
        if (loadGuard.isFirstLoaded()) {
            return;
        }
        loadGuard.markFirstLoaded();

        // gridSpec must already be set by initFragmentView, and its spacing is cast to int, which
        // drops any fraction.
        adapter = new RankPodcastItemRVLAdapter(
                getContext(),
                data,
                itemClickListener,
                (int) gridSpec.spacing);

        setAdapter(adapter);
        showContent(true);
    }

    // adapter item click
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        // Any exception from a missing or non-Integer tag, or from the calls below, is caught and
        // printed, so a bad tap does not escape this listener.
        public void onClick(final View v) {
            try {
                if (!isFragmentAlive()) {
                    return;
                }

                if (ActionGate.isRapidClick()) {
                    return;
                }

                // The tag holds the item's adapter position, and a null tag fails unboxing and
                // lands in the catch.
                final int position = (int) v.getTag();

                // An empty adapter and any position at or beyond the data count are ignored. For
                // example, with 10 songs position 10 is rejected and 9 is accepted.
                if (adapter == null || adapter.getDataCount() <= 0 || position >= adapter.getDataCount()) {
                    return;
                }

                final Song item = adapter.getItem(position);

                // The row opens the podcast's info page. The avatar queues adapter.getItems() for
                // playback starting at the tapped position and sends an add-to-queue event keyed
                // by the episode's guid.
                if (v.getId() == R.id.rankpodcast_item_layout) {
                    PodcastInfoFragment.launch(getActivity(), item.getPodcastId(), item.getFeedUrl());

                } else if (v.getId() == R.id.profile_avatar_image) {
                    // 加入待播佇列
                    MediaPlayerHelper.playSongs(
                            getActivity(),
                            adapter.getItems(),
                            position);

                    // send Ga event
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.podcastItem,
                            TrackEvents.listPlay, null, TrackEvents.forItem(item.getGuid()));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void initFragmentView(ViewGroup root, LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        super.initFragmentView(root, inflater, container, savedInstanceState);

        spanCount = getResources().getInteger(R.integer.grid_column_count);
        gridSpec = ColumnLayoutHelper.calculate(
                getContext(), spanCount, 0.05d, 0.33d);

        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL,
                new MarginDecoration(getContext(), gridSpec.spacing), false);

        showContent(false);

        //　單元排行
        setTitle(getString(R.string.title_menu_rank_type_item));
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // After the first list is shown, later updates return at once, so no reload happens.
        if (loadGuard.isFirstLoaded()) {
            return;
        }

        loadResult();
    }

    private void cacheResult(RankPodcastItemApi.Result result) {
        final String modelKey = RankPodcastItemApi.class.getSimpleName();
        final String requestKey = RankPodcastItemApi.class.getSimpleName();
        Type type = new TypeToken<RankPodcastItemApi.Result>() {
        }.getType();
        ApiCacheContract.saveObject(getActivity(), modelKey, requestKey, result, type);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank_podcast_item;
    }
}

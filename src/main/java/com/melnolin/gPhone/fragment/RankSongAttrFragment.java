/*
 * Shows the categories of the song ranking and opens or plays one on tap. The category list comes
 * from a cache entry or from RankSongAttributeApi, and loadGuard lets it be shown only once. A tap
 * first looks in the cache for that category's song list, keyed by its name, and otherwise
 * requests it with RankSongListApi. Either way the songs are set on the tapped item, and the view
 * that was tapped decides whether RankSongFragment is pushed or the songs are played from the
 * start. onDestroy asks the cache to delete the model that holds these per-category song lists.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.RankSongAttributeRVLAdapter;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.RankSongAttribute;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.RankSongAttributeApi;
import com.melnolin.restapi.RankSongListApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class RankSongAttrFragment extends RecyclerViewFragment {
    private static final String TAG = RankSongAttrFragment.class.getSimpleName();
    private RankSongAttributeRVLAdapter adapter = null;
    private int spanCount;
    private LayoutMetrics gridSpec;

    /**
     * Marked in showAttributes, so the category list is shown once. A failed request leaves it
     * unmarked, and the next update retries.
     */
    private FirstLoadGate loadGuard = new FirstLoadGate(TAG);


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ActionGate.isRapidClick()) {
                return;
            }

            // The view id and item are kept as finals so the asynchronous callback below acts on
            // the view that was tapped.
            final int viewId = v.getId();
            final RankSongAttribute item = (RankSongAttribute) v.getTag();
            // A category without an id or a name is ignored. The name is the cache key and request
            // argument, and the id forms the pushed title.
            if (item == null || TextUtils.isEmpty(item.getId()) || TextUtils.isEmpty(item.getName())) {
                return;
            }

            showDefaultLoading();

            // check Cache data
            ArrayList<Song> rankSongs = null;
            Type type = new TypeToken<RankSongListApi.Result>() {
            }.getType();
            // Song lists share one model key and are told apart by the category name as the
            // request key.
            final RankSongListApi.Result apiData = (RankSongListApi.Result) ApiCacheContract.getResponseData(getActivity(), "online_playlist&type=playlist_rank", item.getName(), type);
            if (apiData != null) {
                rankSongs = apiData.rankSongArrayList;
            }

            // A cached entry with a null song list is treated as a miss.
            if (rankSongs != null) {
                showNonCancelableLoading();
                Log.e(TAG, "have Cache, Title:" + item.getId());
                // The songs are set on the item before dispatch in both paths, since openSongList
                // passes the item on and playAttribute plays item.getSongs() from index 0.
                item.setSongs(rankSongs);

                // 打開歌曲排行列表
                if (viewId == R.id.v_midify_cardview) {
                    openSongList(item);
                    // 播放歌單裡的所有歌
                } else if (viewId == R.id.v_midify_ranksong_more_linearlayout) {
                    playAttribute(item);
                }
            } else {
                Log.e(TAG, "No Cache, Title:" + item.getId());

                new RankSongListApi(getContext()) {
                    @Override
                    public void onResult(RankSongListApi.Result result, ApiResponse response) {
                        showNonCancelableLoading();
                        // Only a response with a body, no error and at least one song opens or
                        // plays anything. In any other case nothing follows the loading call.
                        if (response != null && response.getBody() != null && response.getError() == null && result != null &&
                                result.rankSongArrayList != null && result.rankSongArrayList.size() > 0) {
                            if (!isFragmentAlive()) {
                                return;
                            }

                            // The list is cached under the category name before use, so the next
                            // tap on the same category skips the request.
                            Type type = new TypeToken<RankSongListApi.Result>() {
                            }.getType();

                            // Cache result data
                            ApiCacheContract.saveObject(RankSongAttrFragment.this.getActivity(), "online_playlist&type=playlist_rank", item.getName(), result, type);

                            item.setSongs(result.rankSongArrayList);
                            // 打開歌曲排行列表
                            if (viewId == R.id.v_midify_cardview) {
                                openSongList(item);
                                // 播放歌單裡的所有歌
                            } else if (viewId == R.id.v_midify_ranksong_more_linearlayout) {
                                playAttribute(item);
                            }
                        }
                    }

                    @Override
                    public void onDuplicateLogin(Context context) {

                    }
                }.request(item.getName());
            }
        }
    };

    // 打開歌曲排行列表
    private void openSongList(RankSongAttribute item) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_RANK_SONG_ATTRIBUTE_TYPE_SELECT", item);
        String title;
        // The title is the category id followed by the text_song_ranks string. The item itself,
        // with its songs already set, goes to RankSongFragment as a parcelable argument.
        title = item.getId() + getResources().getString(R.string.text_song_ranks);

        RankSongFragment fragment = new RankSongFragment();
        fragment.setArguments(bundle);
        pushFragment(fragment, title);
    }

    /**
     * RecyclerView
     */

    // data
    private void showAttributes(ArrayList<RankSongAttribute> results) {
        if (loadGuard.isFirstLoaded()) {
            return;
        }
        loadGuard.markFirstLoaded();

        showRecyclerView(results);
        showContent(true);
    }

    // adapter play song
    private void playAttribute(final RankSongAttribute item) {

        // 播放歌單裡的所有歌
        MediaPlayerHelper.playSongs(getActivity(), item.getSongs(), 0);

        // send Ga event
        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.ranking, TrackEvents.playIcon,
                TrackEvents.create(item.getName(), item.getId()), null);
    }

    /**
     * The first call builds the adapter, which takes the whole gridSpec; later calls swap its
     * items. Both paths end with notifyDataSetChanged.
     */
    private void showRecyclerView(ArrayList<RankSongAttribute> items) {
        if (adapter == null) {
            adapter = new RankSongAttributeRVLAdapter(
                    getContext(),
                    items,
                    itemClickListener,
                    gridSpec);

            setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Network
     */
    // 歌曲排行種類
    private void loadAttributes() {
        Type type = new TypeToken<RankSongAttributeApi.Result>() {
        }.getType();

        // One string serves as both model and request key. Only a successful, non-empty category
        // list is cached and shown, so a failure leaves the content hidden and loadGuard unmarked.
        RankSongAttributeApi.Result result = (RankSongAttributeApi.Result) ApiCacheContract.getResponseData(
                getActivity(), "online_playlist_menu&type=1", "online_playlist_menu&type=1", type);

        if (result != null) {
            showAttributes(result.rankSongAttributesArrayList);
        } else {
            new RankSongAttributeApi(getContext()) {
                @Override
                public void onResult(RankSongAttributeApi.Result result, ApiResponse response) {
                    Log.e(TAG, "RankSongAttributeApi onCompleted");
                    if (!isFragmentAlive()) {
                        Log.e(TAG, "RankSongAttributeApi !isLiveFragment()");
                        return;
                    }

                    if (response != null && response.getBody() != null && response.getError() == null && result != null &&
                            result.rankSongAttributesArrayList != null && result.rankSongAttributesArrayList.size() > 0) {

                        Type type = new TypeToken<RankSongAttributeApi.Result>() {
                        }.getType();

                        // Cache data
                        ApiCacheContract.saveObject(RankSongAttrFragment.this.getActivity(), "online_playlist_menu&type=1", "online_playlist_menu&type=1", result, type);
                        showAttributes(result.rankSongAttributesArrayList);
                    }
                }

                @Override
                public void onDuplicateLogin(Context context) {
                }
            }.request();
        }
    }

    @Override
    protected void initFragmentView(ViewGroup root, LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        super.initFragmentView(root, inflater, container, savedInstanceState);
        Log.e(TAG, "initFragmentView");
        spanCount = getResources().getInteger(R.integer.grid_column_count);
        gridSpec = ColumnLayoutHelper.calculate(
                getContext(), spanCount, 0.05d, 0.33d);

        // No item decoration is passed here. gridSpec is still computed because the adapter takes
        // it.
        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL,
                null, false);

        showContent(false);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // Categories are loaded only until one list has been shown.
        if (loadGuard.isFirstLoaded()) {
            return;
        }

        loadAttributes();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // Runs after super.onDestroy and passes a null request key for the per-category song-list
        // model.
        ApiCacheContract.deleteModel(getActivity(), "online_playlist&type=playlist_rank", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank_attr_song;
    }
}

/*
 * Builds a podcast home screen from three stacked sections: a banner slider, a horizontal row of
 * recently played podcast songs, and one horizontal row per podcast category. updateFragmentView
 * starts a background query of the recent playlist. Until the FirstLoadGate is marked, it also
 * calls loadNews, which takes the news payload from a one-hour cache or from the API, fills the
 * banners and categories, and hides the content layout. showBanners marks that gate, so later
 * updates refresh only the recent row. onPause and onResume stop and restart the slider's
 * auto-cycling.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.DisplayUtils;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PodcastItemToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PodcastToasterRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.listener.PodcastClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.BannerUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.Podcast;
import com.melnolin.model.PodcastBanners;
import com.melnolin.model.PodcastCategory;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.PodcastNewsApi;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import permission.AppPermissionHelper;

public class PodcastNewsFragment extends MelnolinFragment {
    private final static String TAG = PodcastNewsFragment.class.getSimpleName();

    /**
     * Non-null while a recent-playlist query is running; onPostExecute clears it when the fragment
     * is still alive.
     */
    private QueryRecentlyPodcastItemAsyncTask recentTask = null;
    private LinearLayout bannerContainer,recentContainer,categoryContainer;
    private SliderLayout bannerSlider;
    private ArrayList<PodcastToasterRVLAdapter> categoryAdapters = null;
    private PodcastItemToasterRVLAdapter recentAdapter = null;
    private LayoutMetrics layoutSizes;
    private int spanCount;
    /**
     * Marked by showBanners on the first payload it receives; updateFragmentView checks it to skip
     * loadNews from then on.
     */
    private FirstLoadGate requestGuard = new FirstLoadGate(TAG);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_podcast_news;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bannerContainer = rootView.findViewById(R.id.podcast_news_banner_holder);
        recentContainer = rootView.findViewById(R.id.podcast_news_recently);
        categoryContainer = rootView.findViewById(R.id.podcast_news_category_holder);
        // The slider is built in code rather than inflated, and showBanners adds it to
        // bannerContainer only when there are banners to show.
        bannerSlider = new SliderLayout(getActivity());

        spanCount = getResources().getInteger(R.integer.column_count);
        // The column count and the two fractions give the margin and itemWidth that size every row
        // item and the banner setup.
        layoutSizes = ColumnLayoutHelper.calculate(getContext(), spanCount, 0.05, 0.33);

        // Without every permission, setup ends after measuring, so the offline alert below is not
        // shown.
        if(!AppPermissionHelper.isGrantAllPermission(getContext())) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            return;
        }

        // The alert appears only when the account is offline or no network is available.
        if(!AccountManager2.getInstance().isOffline() && DeviceUtility2.isNetworkAvailable(getActivity())) return;
        new MelnolinAlert().createDialogForCode(getActivity(), 9109).show();

    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // Auto-cycling is stopped on each update; onResume starts it again.
        if(bannerSlider != null) bannerSlider.stopAutoCycle();
        // While a recent query is still running this returns early, so loadNews is skipped for
        // this call too.
        if(recentTask != null) return;
        recentTask = new QueryRecentlyPodcastItemAsyncTask();
        recentTask.execute();
        if(requestGuard.isFirstLoaded()) return;
        loadNews();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        try {
            if(bannerSlider != null) bannerSlider.stopAutoCycle();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        try {
            if(bannerSlider != null) bannerSlider.startAutoCycle();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the recent podcast playlist through SimulateAsyncTask and hands it to showRecentSongs
     * on completion.
     */
    class QueryRecentlyPodcastItemAsyncTask extends SimulateAsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        public String getTaskName() {
            return QueryRecentlyPodcastItemAsyncTask.class.getSimpleName();
        }

        @Override
        protected void onPreExecute() { }
        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            // Returns null when the fragment is gone, before getActivity is touched.
            if(!isFragmentAlive()) return null;
            return MelnolinContentManager.listSpecialPlaylistSongs(getActivity().getContentResolver(), "Recent_Playlist_ID_Podcast");
        }
        @Override
        protected void onPostExecute(ArrayList<Song> resultList) {
            if (!isFragmentAlive()) return;
            // Clearing the field lets the next updateFragmentView start a fresh query.
            recentTask = null;
            // A null or empty result leaves the recent row as it already was.
            if(resultList != null && resultList.size() > 0) showRecentSongs(resultList);
        }
    }

    /**
     * The first non-empty list builds the row and keeps its adapter; later lists replace that
     * adapter's items and redraw it.
     */
    private void showRecentSongs(ArrayList<Song> recentSongs){
        if(recentSongs != null && recentSongs.size() > 0){
            // itemClickListener reads songs from this adapter at click time, so it always plays
            // the list currently shown.
            if(recentAdapter == null) recentAdapter = createSongSection(recentContainer,getString(R.string.home_recently_title), recentSongs, itemClickListener);
            else {
                recentAdapter.setItems(recentSongs);
                recentAdapter.notifyDataSetChanged();
            }
            recentContainer.setVisibility(View.VISIBLE);
        }else{
            recentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts a new categoryAdapters list and appends new rows to categoryContainer
     * without removing earlier ones. All rows share one PodcastClickListener.
     */
    private void showCategories(ArrayList<PodcastCategory> categories){
        if(categories != null && categories.size() > 0){
            categoryAdapters = new ArrayList<>();
            PodcastClickListener clickListener = new PodcastClickListener(this);
            for(int i=0;i<categories.size();i++){
                PodcastCategory category = categories.get(i);
                // Categories that are null or lack an id or name are skipped. So are categories
                // with no podcasts. The row title is the category name.
                if(category != null && !TextUtils.isEmpty(category.getId()) && !TextUtils.isEmpty(category.getName())){
                    // Rows are only built for categories with at least one podcast. For example,
                    // three valid categories, one of them empty, give two rows and two adapters.
                    if(category.getPodcasts().size() > 0) {
                        PodcastToasterRVLAdapter adapter = createPodcastSection(categoryContainer, category.getName(), category.getPodcasts() ,clickListener);
                        categoryAdapters.add(adapter);
                    }
                }
            }
        }
    }

    private void showBanners(PodcastBanners podcastBanners){
        if(requestGuard.isFirstLoaded()) return;
        // The gate is marked before the banner list is checked, so a payload with no banners still
        // counts as the first load.
        requestGuard.markFirstLoaded();
        if(podcastBanners != null && podcastBanners.getBanners() != null && podcastBanners.getBanners().size() > 0){
            bannerContainer.addView(bannerSlider);
            float heightRatio = DisplayUtils.getIntegerRatio(getResources(), R.integer.podcast_news_banner_height_ratio_col, R.integer.podcast_news_banner_height_ratio_row);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Height scales with screen width. For example, a width of 1080 px and a heightRatio
            // of 1.0 give 1080 × 0.44583333 = 481.5, truncated to 481 px.
            int totalHeight = (int) (DisplayUtils.getScreenWidth(getActivity()) * 0.44583333F * heightRatio);
            bannerParams.height = totalHeight;
            bannerSlider.setLayoutParams(bannerParams);
            // BannerUtility fills the slider from the banner list, using the column ratio
            // resource, layoutSizes and the podcastNews tracking event.
            BannerUtility.setupBanners(this, bannerSlider, podcastBanners.getBanners(), R.integer.podcast_news_banner_height_ratio_col, layoutSizes, TrackEvents.podcastNews);
            bannerSlider.setVisibility(View.VISIBLE);
            bannerSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        }
    }

    /**
     * Uses the cached result when one is returned; otherwise it calls the API and caches the
     * result. An API error or a null payload returns before hideContentLayout.
     */
    private void loadNews(){
        PodcastNewsApi.Result result = getCachedNews();
        if(result != null){
            Log.e(TAG, "resultCache getPodcastNewsCache");
            // ignoreResult is applied to the payload before display on both the cache path and the
            // API path.
            PodcastNewsApi.ignoreResult(result);
            showBanners(result.mPodcastNews.getBanners());
            showCategories(result.mPodcastNews.getCategories());
            hideContentLayout();
        }else{
            PodcastNewsApi podcastNewsApi = new PodcastNewsApi(getActivity()) {
                @Override
                public void onResult(PodcastNewsApi.Result resultData, ApiResponse melnolinApiResponse) {
                    // Results that arrive after the fragment is gone are dropped.
                    if(!isFragmentAlive()) return;
                    // On error, only a toast is shown. Nothing is cached and hideContentLayout is not
                    // called.
                    if (melnolinApiResponse.getError() != null){
                        Toast.makeText(PodcastNewsFragment.this.getActivity(), "Podcast 資訊有錯誤產生", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null payload also skips caching and hideContentLayout.
                    if(resultData.mPodcastNews == null) return;
                    PodcastNewsApi.ignoreResult(resultData);
                    showBanners(resultData.mPodcastNews.getBanners());
                    showCategories(resultData.mPodcastNews.getCategories());
                    // The payload is cached only after it has been displayed, so a loadNews within
                    // the next hour takes the cache branch.
                    cacheNews(resultData);
                    PodcastNewsFragment.this.hideContentLayout();
                }
                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }
            };
            // The request is asynchronous, and its outcome arrives in onResult above.
            podcastNewsApi.requestUrl();
        }
    }

    private PodcastItemToasterRVLAdapter createSongSection(LinearLayout containerLink, String title, ArrayList<Song> songs, View.OnClickListener listener){
        // Appends a titled header and then a horizontal RecyclerView of songs to the container. It
        // returns the adapter so showRecentSongs can update it later.
        View sectionView = UIRowFactory.createTitledRow(getContext(), containerLink, title, null, null ,(int) layoutSizes.margin);
        containerLink.addView(sectionView);
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        RecyclerViewUtility.setupLinearLayout(getActivity(), recyclerView, 0, new MarginDecoration(getContext(), layoutSizes.margin),false);

        // Each item is as wide as layoutSizes.itemWidth, truncated to whole pixels.
        PodcastItemToasterRVLAdapter targetAdapter = new PodcastItemToasterRVLAdapter(getContext(), songs, listener, (int) layoutSizes.itemWidth);
        recyclerView.setAdapter(targetAdapter);
        containerLink.addView(recyclerView);
        return targetAdapter;
    }

    private PodcastToasterRVLAdapter createPodcastSection(LinearLayout containerLink, String title, ArrayList<Podcast> podcasts, View.OnClickListener listener){
        // Same structure as createSongSection, but for a category's Podcast items.
        View sectionView = UIRowFactory.createTitledRow(getContext(), containerLink, title, null, null ,(int) layoutSizes.margin);
        containerLink.addView(sectionView);
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        RecyclerViewUtility.setupLinearLayout(getActivity(), recyclerView, 0, new MarginDecoration(getContext(), layoutSizes.margin),false);

        PodcastToasterRVLAdapter targetAdapter = new PodcastToasterRVLAdapter(getContext(), podcasts, listener, (int) layoutSizes.itemWidth);
        recyclerView.setAdapter(targetAdapter);
        containerLink.addView(recyclerView);
        return targetAdapter;
    }

    /**
     * Plays the recent list starting at the clicked item. The view's tag carries the item's
     * position.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFragmentAlive()) return;
            // ActionGate drops clicks that come too close together.
            if(ActionGate.isRapidClick()) return;
            if(recentAdapter != null && recentAdapter.getDataCount() > 0){
                ArrayList<Song> songsList = recentAdapter.getItems();
                if(v.getTag() == null) return;
                int position = (int) v.getTag();
                // A missing tag or a position past the end is ignored. For example, tag 5 with
                // five songs does nothing.
                if(position >= songsList.size()) return;
                MediaPlayerHelper.playSongs(getActivity(), songsList, position);
            }
        }
    };

    private void cacheNews(PodcastNewsApi.Result resultData) {
        String apiTag = PodcastNewsApi.class.getSimpleName();
        // apiTag and channel are both the API class's simple name, so cacheNews and getCachedNews
        // read and write the same entry.
        String channel = PodcastNewsApi.class.getSimpleName();
        Type type = new TypeToken<PodcastNewsApi.Result>(){}.getType();
        ApiCacheContract.saveObject(getActivity(), apiTag, channel, resultData, type);
    }

    private PodcastNewsApi.Result getCachedNews() {
        String apiTag = PodcastNewsApi.class.getSimpleName();
        String channel = PodcastNewsApi.class.getSimpleName();
        Type type = new TypeToken<PodcastNewsApi.Result>(){}.getType();
        // cache entries older than one hour are ignored
        PodcastNewsApi.Result result = (PodcastNewsApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(), apiTag, channel, type, 3600000);
        return result;
    }
}

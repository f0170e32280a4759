/*
 * Shows a paged grid of podcasts for one podcast kind and channel taken from the fragment
 * arguments. initFragmentView checks those arguments, then either replays a cached response less
 * than an hour old or starts a loader for page 1. Both paths end in handleResponse, which appends
 * podcasts to one PodcastToasterRVLAdapter and caches the whole list gathered so far. Scrolling to
 * the bottom asks for the next page while the adapter's page offsets say more remain, and the
 * footer spinner shows while that page loads.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PodcastToasterRVLAdapter;
import com.melnolin.gPhone.listener.PodcastClickListener;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.restloader.PodcastRecommendLoader;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.Podcast;
import com.melnolin.model.PodcastCategory;
import com.melnolin.model.PodcastKind;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.screens.TrackerLabels;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class PodcastRecommendFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener{
    private final static String TAG = PodcastRecommendFragment.class.getSimpleName();

    /**
     * Progress spinner used as the adapter's footer; visible only while a further page is loading.
     */
    private View footerView = null;
    /**
     * Set when a next-page request starts and cleared by hideFooter, so repeated bottom scrolls
     * don't start duplicate loads.
     */
    private boolean loadingMore = false;
    private PodcastKind podcastKind = null;
    private PodcastToasterRVLAdapter adapter = null;
    private String channel;
    private LayoutMetrics layoutSizes;
    private int spanCount;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_podcast_recommend;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initFragmentView(rootView, inflater,container, savedInstanceState);
        setHasOptionsMenu(true);

        spanCount = getResources().getInteger(R.integer.column_count);
        layoutSizes = ColumnLayoutHelper.calculate(getContext(), spanCount, 0.05, 0.33);
        footerView = inflater.inflate(R.layout.endless_progress_bar_main, null);
        footerView.setVisibility(View.INVISIBLE);
        // Reset so that the first response after setup builds a new adapter and grid.
        adapter = null;
        if(getArguments() == null) return;
        podcastKind = getArguments().getParcelable("Podcast_Kind");
        channel = getArguments().getString("Podcast_Which_Channel ");
        // If any of kind id, kind name or channel is missing, content is shown and nothing is
        // loaded.
        if (podcastKind == null || TextUtils.isEmpty(podcastKind.getId()) || TextUtils.isEmpty(podcastKind.getName()) || TextUtils.isEmpty(channel)) {
            showContent(true);
            return;
        }
        logState("initFragmentView");
        if (getRecyclerView() != null) getRecyclerView().scrollToPosition(0);
        showContent(false);

        Type type = new TypeToken<MelnolinRESTLoaderResponse<PodcastCategory>>(){}.getType();
        // cache entries older than one hour are ignored
        MelnolinRESTLoaderResponse melnolinRESTLoaderResponse = (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(), podcastKind.getId(), channel, type, 3600000);
        if (melnolinRESTLoaderResponse != null) {
            logState("getCache");
            handleResponse(melnolinRESTLoaderResponse);
        }else {
            logState("start loading");
            startLoader(buildRequestArgs("1", podcastKind, channel));
        }
    }


    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        logState("updateFragmentView");
        // Channel "0" and channel "1" report different screen names; other values report none.
        if ("0".equals(channel)) AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastMoreNew);
        else if ("1".equals(channel)) AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.podcastMoreHot);
    }

    private Bundle buildRequestArgs(String page, PodcastKind podcastKind, String channel) {
        Bundle args = new Bundle();
        args.putString("ARG_API_TAG",
                "podcast_recommend");
        // Builds a query string such as "kind=News&which_channel=1&page=2&" for kind name "News",
        // channel "1" and page "2".
        args.putString("ARG_API_PARAM", "kind=" +podcastKind.getName()+ "&" +"which_channel=" + channel + "&" + "page=" + page + "&");
        args.putString("ARG_PARSE_TAG_Object_Class", "category");
        return args;
    }


    /**
     * The start offset holds the current page and the end offset the total page count. Page 2 of 5
     * gives 3 <= 5, so more can load; page 5 of 5 does not, and neither does an end offset of 0 or
     * 1000 or more items.
     */
    private boolean canLoadMore(RecyclerViewBaseAdapter adapter) {
        return adapter.getItemCount() < 1000 && adapter.getEndOffset() > 0 &&
                adapter.getStartOffset() + 1 <= adapter.getEndOffset();
    }

    @Override
    public void onScrolledToBottom() {
        logState("onScrolledToBottom");
        if (loadingMore) {
            logState("onEndlessScroll still loading");
            return;
        }
        if (this.canLoadMore(adapter)) {
            loadingMore = true;
            footerView.setVisibility(View.VISIBLE);
            // Requests the page after the current one; for example, current page 2 sends page "3".
            startLoader(buildRequestArgs(Integer.toString(adapter.getStartOffset()+1), podcastKind, channel));
            logState("onEndlessScroll has more data");
            return;
        }
        hideFooter();
        logState("onEndlessScroll no more data");
    }

    @Override
    public void onScrolledUp() {
    }
    @Override
    public void onScrolledDown() {
    }
    @Override
    public void onScrolledToTop() {

    }


    /**
     * Only acts while a page load is in progress.
     */
    private void hideFooter() {
        logState("onLoadMoreDataFinished");
        if (loadingMore) {
            loadingMore = false;
            if (footerView != null) footerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The first call creates the adapter, footer, grid layout and endless-scroll listener; later
     * calls append to the existing items. Each call records the current and total pages as the
     * adapter's offsets.
     */
    private void appendPage(ArrayList<Podcast> podcasts, int iCurrentPage, int iTotalPage) {
        if (!isFragmentAlive()) return;
        if(adapter == null){
            adapter = new PodcastToasterRVLAdapter(getActivity(), podcasts, new PodcastClickListener(this),
                    (int) layoutSizes.itemWidth);
            FooterRecyclerViewHolder footer = new FooterRecyclerViewHolder(footerView);
            adapter.setFooter(footer);
            int margin = ColumnLayoutHelper.getMargin(layoutSizes, spanCount);
            // The grid uses spanCount columns, with item spacing taken from
            // ColumnLayoutHelper.getMargin.
            RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(), getRecyclerView(), 1, new MarginDecoration(getActivity(),margin),spanCount, adapter);
            setEndlessScrollListener(this);
            setAdapter(adapter);
        }else{
            adapter.addItems(podcasts);
        }
        adapter.setStartOffset(iCurrentPage);
        adapter.setEndOffset(iTotalPage);
        logState(" iCurrentPage/iTotalPage:" + iCurrentPage + "/" + iTotalPage);
        adapter.notifyDataSetChanged();
    }



    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> arg0) {
        }

        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse result) {
            // The finished loader is destroyed before handling, so its result is not delivered
            // again.
            LoaderManager.getInstance(PodcastRecommendFragment.this).destroyLoader(loader.getId());
            handleResponse(result);
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int arg0, final Bundle args) {
            return new PodcastRecommendLoader(getActivity(), args);
        }
    };

    public Loader<MelnolinRESTLoaderResponse> startLoader(Bundle args) {
        // Always uses loader id 1, so a new request replaces any load already running.
        return LoaderManager.getInstance(this).restartLoader(1, args, loaderCallbacks);
    }


    public void handleResponse(MelnolinRESTLoaderResponse result) {
        logState("onLoadFinished...");
        if (!isFragmentAlive()){
            logState("onLoadFinished !isLiveFragment");
            return;
        }
        // Only a 200 response with a list is used; any other response just shows the content and
        // hides the footer.
        if(result.getCode() == 200 && result.getObjectClassArrayList() != null){
            logState("onLoadFinished success");
            ArrayList object = result.getObjectClassArrayList();
            int iStartOffset = result.getCurrentPage();
            int iEndOffset = result.getCurrentPage();
            ArrayList<Podcast> podcasts = (object !=null && object.size() >0
                    && ((PodcastCategory)object.get(0)).getPodcasts() != null && ((PodcastCategory)object.get(0)).getPodcasts().size()>0)
                    ? ((PodcastCategory)object.get(0)).getPodcasts() :  null;
            // With podcasts, page 3 of 7 gives offsets 3 and 7. A page with no podcasts sets both
            // offsets to 3, so canLoadMore fails and paging stops.
            iEndOffset = podcasts != null && podcasts.size() > 0 ? result.getTotalPage() : iEndOffset;
            appendPage(podcasts, iStartOffset, iEndOffset);

            if (object.size()>0) {
                ((PodcastCategory)object.get(0)).setPodcasts(adapter.getItems());
                result.setObjectClassArrayList(object);
                Type type = new TypeToken<MelnolinRESTLoaderResponse<PodcastCategory>>(){}.getType();
                ApiCacheContract.saveObject(getActivity(), podcastKind.getId(), channel, result, type);
            }
        }
        // Runs whether or not the response succeeded.
        showContent(true);
        hideFooter();
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        logState("onPrepareOptionsMenu");
        AppBarUtility.setMenuItemVisible(menu, R.id.menu_refresh, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        logState("onResume");
    }

    // Logging is disabled.
    private void logState(String stateName) {
    }
}

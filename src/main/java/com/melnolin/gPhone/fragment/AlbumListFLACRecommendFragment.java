/*
 * Shows a paged grid of albums for one fixed menu item, fetching pages through AlbumListLoader and
 * caching them with ApiCacheContract. initFragmentView prepares the column metrics, a hidden
 * load-more footer, the fixed item and a titled header row. updateFragmentView then replays a
 * cached response if one is returned, or else requests page 1. Cached and loaded responses both go
 * through onResponseLoaded, which builds the adapter on the first data, appends later pages, and
 * saves the whole accumulated list back. Scrolling to the bottom asks for the page after the
 * adapter's start offset, with isLoadingMore blocking overlapping requests, and clicking a tile
 * either plays the album or opens its info page.
 */
package com.melnolin.gPhone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.AlbumToasterRVLAdapter;
import com.melnolin.gPhone.restloader.AlbumListLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.Album;
import com.melnolin.model.SongAlbumMenuItem;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

import app.ui.holder.ButtonHolder;

/**
 * Serves as the click listener handed to the adapter and as the endless-scroll listener, which is
 * registered only after the adapter exists.
 */
public class AlbumListFLACRecommendFragment extends RecyclerViewFragment implements
        View.OnClickListener,
        RecyclerViewFragment.EndlessScrollListener{
    private static final String TAG = AlbumListFLACRecommendFragment.class.getSimpleName();
    /**
     * Fixed item built in initFragmentView; its image URL and id feed the request query, and its
     * title is part of the cache key.
     */
    private SongAlbumMenuItem attribute = null;

    /**
     * Column metrics from ColumnLayoutHelper: itemWidth sizes the adapter tiles and margin spaces
     * the header row.
     */
    private LayoutMetrics sizeConfig;
    /**
     * The same view becomes the adapter's footer holder; it is visible only while a next page is
     * being requested.
     */
    private View footerView = null;
    /**
     * Null until the first successful response; it also holds the page offsets that canLoadMore
     * and onScrolledToBottom read.
     */
    private AlbumToasterRVLAdapter adapter = null;
    private int columnCount;

    /**
     * Set when a next-page request starts and cleared only by hideFooter, so repeated
     * bottom-scroll events during one request start no second load.
     */
    private boolean isLoadingMore = false;
    private ButtonHolder headerRow = null;
    /**
     * Once onResponseLoaded marks it, updateFragmentView returns at once, so the fragment keeps
     * the list it already shows instead of reloading.
     */
    private FirstLoadGate loadingGuard = new FirstLoadGate(TAG);

    // ===========================================================
    // Fragment life cycle
    // ===========================================================
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_list_flac_recommend;
    }

    @Override
    protected void initFragmentView(@NonNull ViewGroup rootView, @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle args) {
        super.initFragmentView(rootView, inflater, container, args);
        setHasOptionsMenu(true);
        // One column count drives both the size calculation here and the grid span count in
        // showAlbums.
        columnCount = getResources().getInteger(R.integer.home_latest_columncount);
        sizeConfig = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

        // Inflated without a parent because it is attached later through FooterRecyclerViewHolder;
        // it starts invisible.
        footerView = inflater.inflate(R.layout.item_loadmore, null);
        footerView.setVisibility(View.INVISIBLE);

        // fixed menu item for the recommended section
        attribute = new SongAlbumMenuItem();
        // With these values buildLoaderArgs produces "kind=100&type=0&page=1&" for the first page.
        attribute.setImageUrl("100");
        attribute.setTitle("熱門推薦");
        attribute.setId("0");

        // A blank title, image URL or id ends setup with content shown and headerRow left null.
        if (attribute != null && !TextUtils.isEmpty(attribute.getTitle())
                && !TextUtils.isEmpty(attribute.getImageUrl())
                && !TextUtils.isEmpty(attribute.getId())) {
        } else {
            showContent(true);
            return;
        }

        logEvent("initFragmentView");
        // The row's action button pushes AlbumListAttrFLACFragment under the flac_category title;
        // the computed margin is truncated to int.
        headerRow = UIRowFactory.bindTitledRow(getActivity(), rootView, "熱門推薦", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumListAttrFLACFragment fragment = new AlbumListAttrFLACFragment();
                pushFragment(fragment, getResources().getString(R.string.flac_category));
            }
        }, getString(R.string.general_more),
                (int) sizeConfig.margin);

        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(0);
        }
        // Content stays hidden until onResponseLoaded calls showContent(true).
        showContent(false);
    }

    @Override
    protected void updateFragmentView(Bundle args) {
        logEvent("updateFragmentView");
        // Any exception from the cache lookup or the loader start is printed and swallowed, so the
        // view stays as it is.
        try {
            if (loadingGuard.isFirstLoaded()) {
                return;
            }

            Type tt = new TypeToken<MelnolinRESTLoaderResponse<Album>>() {}.getType();
            // Reads with the same section string and item title that saveObject writes under; a
            // null result means no usable cache, so page 1 is requested.
            MelnolinRESTLoaderResponse responseData
                    = (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(),
                    "無損音質推薦", attribute.getTitle(),
                    tt, 3600000);
            if (responseData != null) {
                logEvent("getCache");
                onResponseLoaded(responseData);
            } else {
                logEvent("start loading");
                startLoading(buildLoaderArgs("1", attribute));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrolledToBottom() {
        logEvent("onScrolledToBottom");
        if (isLoadingMore) {
            logEvent("onEndlessScroll still loading");
            return;
        }
        if (canLoadMore(adapter)) {
            isLoadingMore = true;

            footerView.setVisibility(View.VISIBLE);
            // The adapter's start offset holds the last page received, so the request is for that
            // page plus one, sent as a string.
            startLoading(buildLoaderArgs(Integer.toString(adapter.getStartOffset()+1), attribute));
            logEvent("onEndlessScroll has more data");
        } else {
            // Here hideFooter acts only if the flag is still set, so normally nothing changes.
            hideFooter();
            logEvent("onEndlessScroll no more data");
        }
    }

    @Override
    public void onScrolledDown() {
    }

    @Override
    public void onScrolledToTop() {
    }

    @Override
    public void onScrolledUp() {
    }
    // ===========================================================
    // Method
    // ===========================================================
    private void hideFooter() {
        logEvent("onLoadMoreDataFinished");
        // The footer is hidden only while a load-more is pending; otherwise the call does nothing.
        if (isLoadingMore) {
            isLoadingMore = false;
            if (footerView != null) {
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public Loader<MelnolinRESTLoaderResponse> startLoading(final Bundle args) {
        // Restarting with the fixed id 1 replaces any loader still running under that id, so only
        // the newest request delivers its result.
        return LoaderManager.getInstance(this).restartLoader(1, args, loaderCallbacks);
    }
    // ===========================================================
    // Asynchronous Load data
    // ===========================================================
    // Inner and Anonymous class
    // ===========================================================
    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
            return new AlbumListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse data) {
            // The loader is destroyed once it has delivered, so the result is not delivered again
            // and the next request builds a fresh loader.
            LoaderManager.getInstance(AlbumListFLACRecommendFragment.this).destroyLoader(loader.getId());
            onResponseLoaded(data);
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
        }
    };

    private Bundle buildLoaderArgs(final String page, final SongAlbumMenuItem attribute) {
        // The image URL is the kind and the id is the type; the query keeps its trailing '&'.
        String param = "kind=" + attribute.getImageUrl() + "&type=" + attribute.getId() + "&page=" + page + "&";
        HashMap<String, String> mapHashMap = new HashMap<>();
        // Sent under ARG_PARSE_TAG_Text; onResponseLoaded later looks up "kind_title" in the
        // response's text map to retitle the header.
        mapHashMap.put("kind_title", "kind_title");

        Bundle args = new Bundle();
        args.putString("ARG_API_TAG", "hq_type_album");
        args.putString("ARG_API_PARAM", param);
        args.putString("ARG_PARSE_TAG_Object_Class", "album");
        args.putSerializable("ARG_PARSE_TAG_Text", mapHashMap);

        return args;
    }

    public void onResponseLoaded(MelnolinRESTLoaderResponse data) {
        logEvent("onLoadFinished...");
        // A response that arrives after the fragment is no longer alive is dropped before it
        // touches views or the guard.
        if (!isFragmentAlive()) {
            logEvent("onLoadFinished !isLiveFragment()");
            return;
        }
        // This is marked before the status check, so even a failed response stops later
        // updateFragmentView calls from loading.
        loadingGuard.markFirstLoaded();
        if (data.getCode() == 200 && data.getObjectClassArrayList() != null) {
            logEvent("onLoadFinished success");
            ArrayList<Album> albums = data.getObjectClassArrayList();
            int startOffset = data.getCurrentPage();
            // An empty page sets endOffset to the current page, which ends paging: an empty page 4
            // gives 4 and 4, and 5 <= 4 is false.
            int endOffset = albums.size() > 0 ? data.getTotalPage() : data.getCurrentPage();
            showAlbums(albums, startOffset, endOffset);

            //cache data
            data.setObjectClassArrayList(adapter.getItems());
            // The response's list was swapped for adapter.getItems(), so the cache holds every
            // album loaded so far plus the last page number. A cache hit therefore rebuilds the
            // full grid and paging resumes after that page.
            Type tt = new TypeToken<MelnolinRESTLoaderResponse<Album>>() {}.getType();
            ApiCacheContract.saveObject(getActivity(),
                    "無損音質推薦",
                    attribute.getTitle(), data, tt);

            // The title changes only when a text map is present; a map without "kind_title" falls
            // back to the fixed title.
            if ( data.getTextHashMap() != null) {
                String titleName;
                if ( data.getTextHashMap().containsKey("kind_title") ) {
                    titleName = (String) data.getTextHashMap().get("kind_title");
                } else {
                    titleName = "熱門推薦";
                }
                headerRow.titleView.setText(titleName);
            }

            showContent(true);
            hideFooter();
        } else {
            // Both branches show content and clear the load-more state, so a failed page can be
            // retried by scrolling again.
            showContent(true);
            hideFooter();
        }
    }

    private boolean canLoadMore(RecyclerViewBaseAdapter adapter) {
        // Paging needs fewer than 1000 items, a total above zero and a next page within it. For
        // example, page 2 of 5 gives 3 <= 5, true; a total of 0 gives false.
        return (adapter.getItemCount() < 1000
                && adapter.getEndOffset() > 0
                && (adapter.getStartOffset() + 1) <= adapter.getEndOffset());
    }

    private void showAlbums(final ArrayList<Album> albums, final int iCurrentPage, final int iTotalPage) {
        if (!isFragmentAlive()) {
            return;
        }
        // Only the first call creates the adapter, footer, grid and scroll listener; later pages
        // are appended to the existing adapter.
        if (adapter == null) {
            adapter = new AlbumToasterRVLAdapter
                    (getActivity(), albums, this, (int) sizeConfig.itemWidth);

            FooterRecyclerViewHolder footerRecyclerViewHolder=new FooterRecyclerViewHolder(footerView);
            adapter.setFooter(footerRecyclerViewHolder);

            int margin = ColumnLayoutHelper.getMargin(sizeConfig, this.columnCount);
            RecyclerViewUtility.setupGridLayoutWithSpanLookup(
                    getActivity(), getRecyclerView(),
                    RecyclerView.VERTICAL,
                    new MarginDecoration(getActivity(), margin),
                    this.columnCount,
                    adapter);
            setEndlessScrollListener(this);
            setAdapter(adapter);

            } else {
            adapter.addItems(albums);
        }

        // The offsets are overwritten with the latest page and total each time.
        adapter.setStartOffset(iCurrentPage);
        adapter.setEndOffset(iTotalPage);
        logEvent(" iCurrentPage/iTotalPage:" + iCurrentPage + "/" + iTotalPage);
        adapter.notifyDataSetChanged();

    }
    // ===========================================================
    // Click Event
    // ===========================================================
    @Override
    public void onClick(View v) {
        if (!isFragmentAlive()) {
            return;
        }
        // Clicks do nothing when ActionGate.checkNetwork fails.
        if (!ActionGate.checkNetwork(getActivity())) {
            return;
        }
        // Tiles carry their Album as the view tag; an untagged view is ignored.
        Object tag= v.getTag();
        if(tag==null){
            return;
        }
        Album album = (Album)tag;
        logEvent("onClick");
        // The icon plays the album and the tile body opens its info page; any other id is ignored.
        switch (v.getId()) {
            case R.id.album_icon: {
                handleAlbumClick(album, true);
                break;
            }
            case R.id.ui_album_tile_ll_1: {
                handleAlbumClick(album, false);
                break;
            }
        }
    }

    /**
     * Play mode queues the album by title and sends an add-to-play-queue analytics event; the
     * other mode opens the album info page.
     */
    private void handleAlbumClick(Album album, boolean bPlayNow) {

        if (bPlayNow) {
            MediaPlayerHelper.playAlbum(getActivity(), album.getTitle(), true);
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.albumKey, TrackEvents.playIcon, TrackEvents.forAlbum(album.getTitle()), null);

        } else {
            AlbumInfoFragment.startCdQualityAlbumInfo(getActivity(),album.getTitle());
            // Destroying loader 1 drops any page request still running, so its result never
            // reaches onResponseLoaded.
            LoaderManager.getInstance(AlbumListFLACRecommendFragment.this).destroyLoader(1);
        }
    }

    private void logEvent(String msg) {
        // intentionally a no-op
    }

    //===========================================================
    //Fragment lifecycle

    @Override
    public void onResume() {
        super.onResume();
        logEvent("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        logEvent("onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logEvent("onDestroyView");
        // Clears a pending load-more flag when the view is torn down, so a later bottom scroll can
        // request a page again.
        hideFooter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logEvent("onDestory");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        logEvent("onPrepareOptionsMenu");
        // The menu_more item is shown each time the menu is prepared; setHasOptionsMenu in
        // initFragmentView enables this callback.
        AppBarUtility.setMenuItemVisible(menu, R.id.menu_more, true);
    }

}

/*
 * Shows a paged album grid for the menu item passed in the fragment arguments, loading pages
 * through AlbumListLoader and caching the accumulated list with ApiCacheContract. initFragmentView
 * prepares the layout metrics and a hidden load-more footer. Until the first response has been
 * handled, updateFragmentView either replays a cached response or requests page 1.
 * onResponseLoaded handles both sources: it creates or extends the adapter, stores the page
 * offsets on it, and saves the merged list. A bottom scroll requests the next page, guarded by
 * isLoadingMore, and clicking a tile plays an album or opens its info page.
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
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.Album;
import com.melnolin.model.SongAlbumMenuItem;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

/**
 * The adapter receives this as its click listener, and it becomes the endless-scroll listener once
 * the adapter exists.
 */
public class AlbumListFragment extends RecyclerViewFragment implements View.OnClickListener,
        RecyclerViewFragment.EndlessScrollListener {
    private static final String TAG = AlbumListFragment.class.getSimpleName();
    /**
     * Read from the arguments: its title is part of the cache key and its image URL becomes the
     * query's kind.
     */
    private SongAlbumMenuItem attribute = null;

    private LayoutMetrics sizeConfig;
    private View footerView = null;
    /**
     * Created on the first successful response; between calls its start and end offsets hold the
     * last loaded page and the total pages.
     */
    private AlbumToasterRVLAdapter adapter = null;
    private int columnCount;

    /**
     * After onResponseLoaded marks it, updateFragmentView returns at once, so later updates keep
     * the list already shown.
     */
    private FirstLoadGate loadingGuard = new FirstLoadGate(TAG);
    /**
     * Blocks a second next-page request until hideFooter clears it.
     */
    private boolean isLoadingMore = false;
    // ===========================================================
    // Fragment life cycle
    // ===========================================================
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_albumlist;
    }

    @Override
    protected void initFragmentView(@NonNull final ViewGroup rootView, @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle args) {
        super.initFragmentView(rootView, inflater, container, args);
        setHasOptionsMenu(true);
        columnCount = getResources().getInteger(R.integer.home_latest_columncount);
        sizeConfig = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

        // Inflated without a parent; it becomes the adapter's footer in showAlbums and stays
        // invisible except during a load-more.
        footerView = inflater.inflate(R.layout.item_loadmore, null);
        footerView.setVisibility(View.INVISIBLE);

        // getArguments() is dereferenced directly, so the fragment must be created with arguments.
        attribute = getArguments().getParcelable("ARG_ALBUM_LIST_ATTRIBUTE_TYPE_SELECT");

        // A missing title or image URL ends setup with content shown; no id is needed because
        // buildLoaderArgs uses only the image URL.
        if (attribute != null && !TextUtils.isEmpty(attribute.getTitle())
                && !TextUtils.isEmpty(attribute.getImageUrl())) {
        } else {
            showContent(true);
            return;
        }

        logEvent("initFragmentView");

        if (getRecyclerView() != null) {
            getRecyclerView().scrollToPosition(0);
        }
        // Content stays hidden until the first response reaches onResponseLoaded.
        showContent(false);
    }

    @Override
    protected void updateFragmentView(final Bundle args) {
        logEvent("updateFragmentView");
        try {
            if (loadingGuard.isFirstLoaded()) {
                return;
            }
            Type tt = new TypeToken<MelnolinRESTLoaderResponse<Album>>() {}.getType();
            // Looks up the same section string and title that saveObject uses; a hit replays the
            // accumulated list instead of making a network request.
            MelnolinRESTLoaderResponse responseData
                    = (MelnolinRESTLoaderResponse)ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(),
                    "最新專輯", attribute.getTitle(),
                    tt, 3600000);
            if (responseData != null) {
                logEvent("getCache");
                onResponseLoaded(responseData);
            } else {
                logEvent("start loading");
                startLoading(buildLoaderArgs("1", attribute));
            }
        } catch (Exception e) {
            // Exceptions from the cache lookup or the loader start are printed and swallowed.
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
        // The adapter is non-null here, because this listener is registered only in showAlbums.
        if (canLoadMore(adapter)) {
            isLoadingMore = true;

            footerView.setVisibility(View.VISIBLE);
            // The next page is the stored current page plus one, sent as a string.
            startLoading(buildLoaderArgs(Integer.toString(adapter.getStartOffset()+1), attribute));
            logEvent("onEndlessScroll has more data");
        } else {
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
        // Acts only while a load-more is pending.
        if (isLoadingMore) {
            isLoadingMore = false;
            if (footerView != null) {
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public Loader<MelnolinRESTLoaderResponse> startLoading(final Bundle args) {
        // The first load and each next page share loader id 1, so restarting replaces any
        // unfinished request.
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
            // Destroyed after delivery so the result is not delivered twice and the next request
            // starts a fresh loader.
            LoaderManager.getInstance(AlbumListFragment.this).destroyLoader(loader.getId());
            onResponseLoaded(data);
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
        }
    };

    private Bundle buildLoaderArgs(final String page, final SongAlbumMenuItem attribute) {
        // For a kind K and page 2 this gives "type=playlist_album&kind=K&page=2&".
        String param = "type=playlist_album&kind=" + attribute.getImageUrl() + "&page=" + page + "&";

        Bundle args = new Bundle();
        args.putString("ARG_API_TAG", "online_playlist");
        args.putString("ARG_API_PARAM", param);
        args.putString("ARG_PARSE_TAG_Object_Class", "album");

        return args;
    }

    public void onResponseLoaded(MelnolinRESTLoaderResponse data) {
        logEvent("onLoadFinished...");
        if (!isFragmentAlive()) {
            logEvent("onLoadFinished !isLiveFragment");
            return;
        }
        // Marked before the status check, so an error response also stops updateFragmentView from
        // trying again.
        loadingGuard.markFirstLoaded();
        if (data.getCode() == 200 && data.getObjectClassArrayList() != null) {
            logEvent("onLoadFinished success");
            ArrayList<Album> albums = data.getObjectClassArrayList();
            int startOffset = data.getCurrentPage();
            // Page 3 of 7 with albums gives offsets 3 and 7; an empty page 3 gives 3 and 3, which
            // makes canLoadMore false.
            int endOffset = albums.size() > 0 ? data.getTotalPage() : data.getCurrentPage();

            showAlbums(albums, startOffset, endOffset);

            //cache data
            data.setObjectClassArrayList(adapter.getItems());
            // The cache stores adapter.getItems(), meaning every page so far, with this response's
            // page fields, so a later cache hit rebuilds the whole grid and paging resumes after
            // the last page.
            Type tt = new TypeToken<MelnolinRESTLoaderResponse<Album>>() {}.getType();
            ApiCacheContract.saveObject(getActivity(),
                    "最新專輯",
                    attribute.getTitle(), data, tt);
            showContent(true);
            hideFooter();
        } else {
            // The failure path still shows content and clears the load-more state, so a later
            // bottom scroll retries.
            showContent(true);
            hideFooter();
        }
    }

    private boolean canLoadMore(RecyclerViewBaseAdapter adapter) {
        // Paging stops at 1000 items, when no total has been set (endOffset 0), or when the next
        // page would pass the total; for example, start 7 and end 7 give 8 <= 7, false.
        return (adapter.getItemCount() < 1000
                && adapter.getEndOffset() > 0
                && (adapter.getStartOffset() + 1) <= adapter.getEndOffset());
    }

    private void showAlbums(final ArrayList<Album> albums, final int iCurrentPage, final int iTotalPage) {
        if (!isFragmentAlive()) {
            return;
        }

        // Only the first call wires the grid, footer, decoration and scroll listener; later pages
        // are appended.
        if( adapter == null ) {
            adapter = new AlbumToasterRVLAdapter
                    (getActivity(), albums, this, (int)sizeConfig.itemWidth);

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

        // Replaced by this response's values each time, for canLoadMore to read.
        adapter.setStartOffset(iCurrentPage);
        adapter.setEndOffset(iTotalPage);
        logEvent("iCurrentPage/iTotalPage:" + iCurrentPage+"/"+iTotalPage);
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
        // Clicks do nothing when the network check fails.
        if (!ActionGate.checkNetwork(getActivity())) {
            return;
        }
        Object tag= v.getTag();
        if(tag==null){
            return;
        }
        // The clicked view's tag must be an Album.
        Album album = (Album)tag;
        logEvent("onClick");
        // album_icon plays the album, ui_album_tile_ll_1 opens its details, and any other id does
        // nothing.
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
     * Plays the album by title and logs an analytics event, or opens the album's info page.
     */
    private void handleAlbumClick(Album album, boolean bPlayNow) {

        if (bPlayNow) {
            MediaPlayerHelper.playAlbum(getActivity(), album.getTitle(), false);
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.albumKey, TrackEvents.playIcon, TrackEvents.forAlbum(album.getTitle()), null);
        } else {
            AlbumInfoFragment.openAlbumInfo(getActivity(),album.getTitle());
            // Destroying loader 1 discards an unfinished page request; hideFooter then resets
            // isLoadingMore so paging can resume afterwards.
            LoaderManager.getInstance(AlbumListFragment.this).destroyLoader(1);
            hideFooter();
        }
    }

    // ===========================================================
    // Fragment life cycle
    // ===========================================================
    private void logEvent(String msg) {
        // intentionally a no-op
    }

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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logEvent("onDestory");
        // Clears any pending load-more flag and hides the footer when the fragment is destroyed.
        hideFooter();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        logEvent("onPrepareOptionsMenu");
        // Keeps menu_more visible whenever the menu is prepared; this callback runs because
        // setHasOptionsMenu was called in initFragmentView.
        AppBarUtility.setMenuItemVisible(menu, R.id.menu_more, true);
    }

}

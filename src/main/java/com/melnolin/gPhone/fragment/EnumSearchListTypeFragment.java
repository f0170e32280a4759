/*
 * Shows one kind of search result in a RecyclerView and pages through it as the user scrolls.
 * loadData starts a search: it reads the list type from the bundle, then creates or empties the
 * adapter, and asks loadPage for page 1. onScrolledToBottom asks for the page after the adapter's
 * start offset. loadPage serves a page from the list type's cache, keyed by keyword and page, or
 * else restarts the loader. The loader's result goes to handleResponse, which updates the adapter
 * offsets, appends the items and caches the page. The loading flag and footer spinner allow one
 * page request at a time, and initFragmentView must build the footer before any adapter exists.
 */
package com.melnolin.gPhone.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchMVRVLAdapter;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;

import layout.ColumnLayoutHelper;

public class EnumSearchListTypeFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener {
    private final static String TAG = EnumSearchListTypeFragment.class.getSimpleName();
    /**
     * True from the moment onScrolledToBottom asks for a page until hideLoadingFooter runs; while
     * it is set, further bottom-scroll events are ignored.
     */
    private boolean loading = false;
    /**
     * Bundle of the most recent request, from loadData or a load-more; updatePagination reads its
     * ARG_CURRENT_PAGE to set the adapter offsets.
     */
    private Bundle lastBundle;
    /**
     * Keyword of the search the adapter currently shows; it forms the first part of every cache
     * key and lets loadData skip a repeat of the same search.
     */
    private String searchKeyword = "";

    /**
     * Set from the arguments by updateFragmentView or loadData; it supplies the loader, the
     * adapter, the cache and the load-more bundles.
     */
    private EnumSearchListType listType;
    private RecyclerViewListAdapter adapter;
    private RelativeLayout loadingFooter;

    private String getSearchKeyword() {
        return searchKeyword;
    }

    private void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse data) {
            Log.e(TAG, "onLoadFinished: " + listType.toString());
            // A result that arrives after the fragment is gone is dropped. The keyword is cleared
            // so that the next loadData with the same keyword is not taken as already shown, and
            // it loads again.
            if (!isFragmentAlive()) {
                setSearchKeyword("");
                return;
            }
            handleResponse(data, true);
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle bundle) {
            // No loader is built unless the bundle carries all three request keys the list type
            // needs.
            if (bundle == null || !bundle.containsKey("ARG_API_PARAM") || !bundle.containsKey("ARG_API_TAG") || !bundle.containsKey("ARG_PARSE_TAG_Object_Class")) {
                return null;
            }
            return listType.createLoader(getActivity(), id, bundle);
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
            Log.e(TAG, "onLoaderReset" + listType.toString());
        }
    };


    /**
     * Another page may be fetched only while fewer than 1000 items are shown and the offsets leave
     * room, with end above zero and start below end. For example, start 3 and end 4 allow it,
     * while start 3 and end 3, as set after an empty page, stop paging.
     */
    private boolean canLoadMore(RecyclerViewListAdapter adapter) {
        return adapter.getItemCount() < 1000 && adapter.getEndOffset() > 0 &&
                adapter.getStartOffset() < adapter.getEndOffset();
    }

    private void loadPage(Bundle bundle, int currentPage) {
        // The cache key is the keyword, a '#' and the page number, e.g. "abc" and page 2 give
        // "abc#2". handleResponse saves under the same form of key.
        String cache = getSearchKeyword() + "#" + currentPage;
        MelnolinRESTLoaderResponse response = listType.loadFromCache(getActivity(), cache);
        if (response != null) {
            Log.e(TAG, "getFromCache:" + cache);
            handleResponse(response, false);
        } else {
            // On a cache miss, restartLoader replaces any earlier load with the same id, so only
            // the latest request's result reaches onLoadFinished.
            LoaderManager.getInstance(this).restartLoader(listType.getTypeId(), bundle, loaderCallbacks);
        }
    }

    /**
     * isNeedToCache is false when the data came from the cache, so a cached page is not written
     * back.
     */
    private void handleResponse(MelnolinRESTLoaderResponse data, boolean isNeedToCache)
    {
        if (data.getCode() == 200 && data.getObjectClassArrayList() != null) {
            Log.e(TAG, "onGetResponse: " + listType.toString());
            try {
                // A page whose number equals the adapter's current start offset is taken as
                // already shown and is not appended again, except for the LYRIC type. For example,
                // with page 2 shown, a second response for page 2 is dropped.
                if (adapter.getStartOffset() == data.getCurrentPage() &&
                        !listType.equals(EnumSearchListType.LYRIC)) {
                    showContent(true);
                    hideLoadingFooter();
                    return;
                }
                // Offsets are updated before the items are added and before the cache key is
                // built, so the key below uses the page just received.
                updatePagination(adapter, data, lastBundle);
                adapter.addItems(data.getObjectClassArrayList());
                // The change notice is posted to the RecyclerView's queue, so it runs only after
                // this method and the remaining steps below have finished.
                getRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                if (isNeedToCache) {
                    // The key has the same keyword#page form that loadPage reads, with the page
                    // taken from the start offset just set.
                    String cache = getSearchKeyword() + "#" + adapter.getStartOffset();
                    Log.e(TAG, "setToCache:" + cache);
                    listType.saveToCache(getActivity(), data, cache);
                }
            } catch (Exception e) {
                // Any failure while applying the page is only logged; the content and footer are
                // still reset below.
                e.printStackTrace();
            }
        } else {
            // A non-200 code or a missing item list shows a short error toast, and nothing is
            // added to the list.
            Toast.makeText(getActivity(), getString(R.string.m9_1_6), Toast.LENGTH_SHORT).show();
        }
        // Reached on success and on failure, but not after the duplicate-page return. It hides the
        // spinner and clears the loading flag, so the next scroll to the bottom can try again.
        showContent(true);
        hideLoadingFooter();
    }

    private void hideLoadingFooter()
    {
        if (loading) {
            loading = false;
        }
        loadingFooter.setVisibility(View.GONE);
    }

    /**
     * When the request carries ARG_CURRENT_PAGE, a non-empty result sets start to that page and
     * end one past it so paging can go on; for example, page 3 gives 3 and 4. A total of 0 sets
     * both to the page, which stops canLoadMore, and a negative total leaves the offsets as they
     * are. Without the key, the response's own current page and page count are used when the count
     * is not negative.
     */
    private void updatePagination(RecyclerViewListAdapter adapter, MelnolinRESTLoaderResponse responseData, Bundle bundle) {
        Log.e(TAG, "getTotal:" + responseData.getTotal());
        if (bundle != null && bundle.containsKey("ARG_CURRENT_PAGE")) {
            int currentPage = bundle.getInt("ARG_CURRENT_PAGE");
            if (responseData.getTotal() > 0) {
                adapter.setStartOffset(currentPage);
                adapter.setEndOffset(currentPage + 1);
            } else if (responseData.getTotal() == 0) {
                adapter.setStartOffset(currentPage);
                adapter.setEndOffset(currentPage);
            }
        } else {
            if (responseData.getTotalPage() >= 0) {
                adapter.setStartOffset(responseData.getCurrentPage());
                adapter.setEndOffset(responseData.getTotalPage());
            }
        }
    }

    /**
     * Side margins come from ColumnLayoutHelper for the configured column count; the MV type spans
     * the full width with no margin.
     */
    private void applyLayoutMargins(RecyclerView recyclerView, EnumSearchListType listType) {
        int columnCount = getResources().getInteger(R.integer.default_grid_columns);
        double margin = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33).margin;
        if (listType == EnumSearchListType.MV) { margin = 0; }
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_params.setMargins((int)margin, 0, (int)margin, 0);
        recyclerView.setLayoutParams(layout_params);
    }

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, group, savedInstanceState);
        Log.e(TAG, "initFragmentView");
        // The footer is a wrapper that holds the inflated progress bar, centred. Adapters show it
        // below the items, and its visibility is toggled while a page loads.
        loadingFooter = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams footerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        View innerFooter = inflater.inflate(R.layout.endless_progress_bar_main, null);
        innerFooter.setLayoutParams(footerParam);
        loadingFooter.addView(innerFooter);
        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), this.getRecyclerView());
        // Registers this fragment for the scroll callbacks, of which only the bottom one acts.
        setEndlessScrollListener(this);
    }

    @Override
    protected void updateFragmentView(Bundle extras) {
        Log.e(TAG, "updateFragmentView");
        setTitleById(-1);
        // Nothing is built without a RecyclerView or without a list type in the arguments.
        if (getRecyclerView() == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.containsKey("ENUM_ALBUM_PIC_LIST_TYPE")) {
            Log.e(TAG, "updateFragmentView no extras");
            return;
        }

        // When the view is recreated with an adapter that already holds items, those items are
        // shown as they are and no new adapter is made.
        if (getRecyclerView().getAdapter() != null && getRecyclerView().getAdapter().getItemCount() > 0) {
            showContent(true);
            Log.e(TAG, "updateFragmentView have data");
            return;
        }

        listType = (EnumSearchListType)bundle.getSerializable("ENUM_ALBUM_PIC_LIST_TYPE");
        Log.e(TAG, "updateFragmentView: " + listType.toString());
        setTitle(listType.getTitle(getResources()));
        applyLayoutMargins(this.getRecyclerView(), listType);

        // Only the adapter is built here; items arrive when loadData or a scroll requests a page.
        adapter = listType.createAdapter(getActivity(), bundle);
        adapter.setFooter(new FooterRecyclerViewHolder(loadingFooter));
        setAdapter(adapter);
        Log.e(TAG, "updateFragmentView End");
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

    @Override
    public void onScrolledToBottom() {
        Log.e(TAG, "onScrolledToBottom");
        if (loading) {
            // Only load data if we are not already loading data.
            Log.e(TAG, "onScrolledToBottom 1");
            return;
        }
        if (!canLoadMore(adapter)) {
            // refresh has checked, will not reload it.
            Log.e(TAG, "onScrolledToBottom 2");
            hideLoadingFooter();
            return;
        }
        Log.e(TAG, "onScrolledToBottom 3");
        loading = true;
        loadingFooter.setVisibility(View.VISIBLE);
        // Search, load more
        int start = adapter.getStartOffset() + 1;
            // Requests the page after the last one received; for example, start offset 2 gives
            // page 3. The new bundle becomes lastBundle so that updatePagination can read its
            // page.
            lastBundle = listType.createLoadMoreBundle(start, getSearchKeyword());
            loadPage(lastBundle, start);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_list_type;
    }

    /**
     * Clears the list type's cached pages, and only while the activity is present and not
     * finishing.
     */
    public void clearListData(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            EnumSearchListType.clearCache(activity, listType);
            Log.e(TAG, "clearData");
        }
    }

    /**
     * Starts a new search from a bundle that holds the list type and, optionally,
     * ARG_SEARCH_KEYWORD; it does nothing unless the fragment is alive.
     */
    public synchronized void loadData(Bundle bundle) {
        if (isFragmentAlive() && bundle != null && bundle.containsKey("ENUM_ALBUM_PIC_LIST_TYPE")) {
            showContent(false);
            String searchKeyword = "";
            lastBundle = bundle;
            try {
                listType = (EnumSearchListType)bundle.getSerializable("ENUM_ALBUM_PIC_LIST_TYPE");
                Log.e(TAG, "restartLoader: " + listType.toString());
                searchKeyword = lastBundle.getString("ARG_SEARCH_KEYWORD", "");
                // A repeat of a non-empty keyword whose items are already in the adapter shows the
                // existing list instead of reloading.
                if (!TextUtils.isEmpty(searchKeyword) && searchKeyword.equals(getSearchKeyword()) &&
                        adapter != null && adapter.getDataCount() > 0) {
                    showContent(true);
                    hideLoadingFooter();
                    return;
                }
            } catch (Exception e) {
                // A failure while reading the bundle is only logged, and the method goes on with
                // whatever keyword was read.
                e.printStackTrace();
            }

            // The first search creates the adapter with the loading footer; later searches reuse
            // that adapter and empty it.
            if (adapter == null) {
                adapter = listType.createAdapter(getActivity(), bundle);
                adapter.setFooter(new FooterRecyclerViewHolder(loadingFooter));
            } else {
                adapter.clearItems();
            }
            setSearchKeyword(searchKeyword);
            if (adapter instanceof SearchMVRVLAdapter) {
                ((SearchMVRVLAdapter)adapter).setKeyword(searchKeyword);
            }
            setAdapter(adapter);
            // Every new search starts at page 1, served from the cache when the page is there.
            loadPage(lastBundle, 1);
            Log.e(TAG, "restartLoader: end" + listType.toString());
        } else {
            Log.e(TAG, "restartLoader fail");
        }
    }
}

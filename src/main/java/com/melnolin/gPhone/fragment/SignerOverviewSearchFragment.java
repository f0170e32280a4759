/*
 * Runs a paged singer search, shows the results in an endless-scrolling list and keeps a
 * per-keyword cache. applySearchArguments is the entry point. For a new upper-cased keyword it
 * first tries ApiCacheContract, and otherwise it starts loader id 100 from offset 0. The loader
 * callbacks append each page, then save the whole adapter list back to the cache under the
 * keyword. onScrolledToBottom asks for the next page while totalCount exceeds the loaded count,
 * guarded by the loading flag and shown through the footer spinner. initFragmentView must run
 * first, because it creates the adapter and the footer.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SignerOverviewSearchRVLAdapter;
import com.melnolin.gPhone.restloader.LibrarySingerListLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.model.LibrarySinger;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SignerOverviewSearchFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener {

    private final static String logTag = SignerOverviewSearchFragment.class.getSimpleName();
    /**
     * Upper-cased keyword of the rows currently shown; a new search with an equal keyword makes
     * applySearchArguments return early.
     */
    private String keyword = "";
    /**
     * Arguments of the last accepted search. loadMoreData copies them for the next page, and
     * onLoadFinished reads the keyword and the cache key from them.
     */
    private Bundle lastArguments = null;
    /**
     * totalCount is the total that the response reports for the search. requestPage is the page
     * number the pending load will become, and it is compared with the adapter's start offset so
     * that a page is not added twice.
     */
    private int totalCount = 0, requestPage = 1;
    private SignerOverviewSearchRVLAdapter adapter = null;
    private View footerView;
    /**
     * True from a bottom-scroll request until onLoadMoreDataFinished, which blocks overlapping
     * page loads.
     */
    private boolean loading = false;


    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle mArgs) {
            Log.e(logTag, "onCreateLoader");

            // All four filter keys are needed; without them no loader is created.
            if (mArgs != null && mArgs.containsKey("ARGS_CAT_ID") && mArgs.containsKey("ARGS_PHONEIC_ID") && mArgs.containsKey("ARGS_ALPHABET_ID") && mArgs.containsKey("ARGS_SINGER_TYPE_ID")) {
                int itemCount = 0;

                // ARGS_LOAD_FROM is the item offset handed to buildParams, and it defaults to 0
                // when missing.
                if (mArgs.containsKey("ARGS_LOAD_FROM")) {
                    itemCount = mArgs.getInt("ARGS_LOAD_FROM");
                }

                String mParam = LibrarySingerListLoader.buildParams(mArgs.getString("ARGS_CAT_ID"), mArgs.getString("ARGS_SINGER_TYPE_ID"), mArgs.getString("ARGS_PHONEIC_ID"), mArgs.getString("ARGS_ALPHABET_ID"), itemCount);
                // The loader gets its own bundle with a fixed API tag, the built parameter string
                // and the parse class tag, not the search arguments themselves.
                Bundle mTrainLoaderBundle = new Bundle();
                mTrainLoaderBundle.putString("ARG_API_TAG", "index_list");
                mTrainLoaderBundle.putString("ARG_API_PARAM", mParam);
                mTrainLoaderBundle.putString("ARG_PARSE_TAG_Object_Class", "singer_idx");
                return new LibrarySingerListLoader(getActivity(), mTrainLoaderBundle);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse response) {
            if (!isFragmentAlive()) return;


            if (response.getCode() == 200 && response.getObjectClassArrayList() != null) {
                Log.e(logTag, "onLoadFinished");
                totalCount = response.getTotal();

                Log.e(logTag, "CurrentPage: " + adapter.getStartOffset());
                Log.e(logTag, "RequestPage: " + requestPage);

                // Rows are appended only when requestPage differs from the adapter's start offset,
                // and the offset then moves to requestPage. A second result for the same page
                // therefore adds nothing.
                if (requestPage != adapter.getStartOffset()) {
                    adapter.addItems(response.getObjectClassArrayList());
                    adapter.setStartOffset(requestPage);
                }

                adapter.notifyDataSetChanged();
                // The keyword is taken from lastArguments only after a successful load, so after a
                // failed load applySearchArguments does not skip that keyword.
                keyword = lastArguments.getString("ARGS_KEYWORD").toUpperCase();

                try {
                    // Saves a clone that carries every loaded row, not just this page, under the
                    // keyword and shared-preference key, so a later search for the same keyword
                    // restores all pages at once. A failure in the clone or the save is only
                    // printed.
                    @SuppressWarnings("unchecked")
                    MelnolinRESTLoaderResponse<LibrarySinger> mCloneTheresponse = (MelnolinRESTLoaderResponse<LibrarySinger>) response.clone();
                    mCloneTheresponse.setObjectClassArrayList((ArrayList) adapter.getItems());
                    Type type = new TypeToken<MelnolinRESTLoaderResponse<LibrarySinger>>() {
                    }.getType();
                    ApiCacheContract.saveObject(getActivity(), keyword, lastArguments.getString("ARGS_SHARED_PREF_KEY"), mCloneTheresponse, type);
                    Log.e(logTag, "clone success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.message_something_go_wrong), Toast.LENGTH_SHORT).show();
            }

            // Runs on both success and failure: the content is shown, the loading flag is reset
            // and the footer is hidden.
            showContent(true);
            onLoadMoreDataFinished();
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
            Log.e(logTag, "onLoaderReset");
        }
    };


    @SuppressWarnings("unchecked")
    private MelnolinRESTLoaderResponse<LibrarySinger> getCachedResponse(String keyword, String mSharedPreferencesKey) {
        MelnolinRESTLoaderResponse<LibrarySinger> ResponseClass = null;
        try {
            Log.e(logTag, "getcache keyword:" + keyword + ",key:" + mSharedPreferencesKey);
            Type type = new TypeToken<MelnolinRESTLoaderResponse<LibrarySinger>>() {
            }.getType();
            ResponseClass = (MelnolinRESTLoaderResponse<LibrarySinger>) ApiCacheContract.getResponseData(getActivity(), keyword, mSharedPreferencesKey, type);
        } catch (NullPointerException e) {

        }
        return ResponseClass;

    }

    /**
     * 當API return 的資料 比 已載入的資料更多
     */
    private boolean hasMoreDataToLoad() {
        Log.e(logTag, "hasMoreDataToLoad:");
        // For example, a total of 45 with 20 loaded rows gives true, and with 45 loaded rows gives
        // false.
        return totalCount > adapter.getDataCount();
    }

    private void loadMoreData(int itemCount) {
        Log.e(logTag, "loadMoreData");
        Log.e(logTag, "loadMoreData totalItemCount : " + itemCount);
        // Copies the last search arguments so the stored bundle is left unchanged; the expected
        // page is the adapter's start offset plus one.
        Bundle args = new Bundle(lastArguments);
        requestPage = adapter.getStartOffset() + 1;

        // With itemCount 21 the next request starts from offset 20. It reuses loader id 100, so
        // the restart replaces any search load still running.
        args.putInt("ARGS_LOAD_FROM", itemCount - 1);
        LoaderManager.getInstance(this).restartLoader(100, args, loaderCallbacks);

    }

    private void onLoadMoreDataFinished() {
        Log.e(logTag, "onLoadMoreDataFinished");

        if (loading) {
            loading = false;
        }
        // INVISIBLE rather than GONE keeps the footer's space in the list.
        footerView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onScrolledToTop() {
    }

    @Override
    public void onScrolledToBottom() {
        Log.e(logTag, "onEndlessScroll");
        // A bottom scroll during a running load is dropped; when nothing is left to load, the flag
        // and footer are reset instead.
        if (loading) {
            Log.e(logTag, "onEndlessScroll still loading");
            return;
        }

        if (hasMoreDataToLoad()) {
            loading = true;
            footerView.setVisibility(View.VISIBLE);
            loadMoreData(adapter.getItemCount());
            Log.e(logTag, "onEndlessScroll has more data");
            return;
        }
        onLoadMoreDataFinished();
        Log.e(logTag, "onEndlessScroll no more data");
    }

    @Override
    public void onScrolledUp() {
    }

    @Override
    public void onScrolledDown() {
    }

    @Override
    protected void initFragmentView(ViewGroup root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(logTag, "initFragmentView");
        super.initFragmentView(root, inflater, container, savedInstanceState);
        setTitle(getString(R.string.label_search_result));

        adapter = new SignerOverviewSearchRVLAdapter(getActivity(), new ArrayList<>(), viewHolderClickListener);
        setAdapter(adapter);
        RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), this.getRecyclerView());
        // The footer spinner is inflated against the list without being attached and starts out
        // GONE; it is shown only while a page loads.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.endless_progress_bar_main, getRecyclerView(), false);
        footerView.setVisibility(View.GONE);
        adapter.setFooter(new FooterRecyclerViewHolder(footerView));
        // Registers this fragment for the scroll callbacks that drive the paging.
        setEndlessScrollListener(this);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(logTag, "updateFragmentView");
        setTitleById(-1);
        applySearchArguments(getArguments());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listview_main;
    }

    SignerOverviewSearchViewHolderClickListener viewHolderClickListener = new SignerOverviewSearchViewHolderClickListener();

    class SignerOverviewSearchViewHolderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The row's tag holds its adapter position, and that singer's name opens the singer
            // info screen.
            int corpos = (Integer) view.getTag();
            LibrarySinger mLibrarySinger = (LibrarySinger) adapter.getItem(corpos);
            SingerInfoFragment.show(getActivity(), mLibrarySinger.getName());
        }
    }

    /**
     * Called from updateFragmentView with the fragment arguments, and it can be called again with
     * new ones. ARGS_KEYWORD must be present along with the four filter keys, since its value is
     * upper-cased directly.
     */
    public void applySearchArguments(Bundle args) {

        if (args != null && args.containsKey("ARGS_CAT_ID") && args.containsKey("ARGS_PHONEIC_ID") && args.containsKey("ARGS_ALPHABET_ID") && args.containsKey("ARGS_SINGER_TYPE_ID")) {
            String filter = args.getString("ARGS_KEYWORD").toUpperCase();
            String pref_key = args.getString("ARGS_SHARED_PREF_KEY");
            // The NOKEYWORD value or a detached fragment stops the search here and leaves the list
            // unchanged.
            if (getActivity() == null || filter.equals("NOKEYWORD"))
                return;

            if (keyword.equals(filter)) return;

            Log.e(logTag, "restartLoader");

            setTitle(getResources().getString(R.string.label_search));  // 標題
            showContent(false);

            // The rows and the total are reset before either branch below fills them again.
            adapter.getItems().clear();
            totalCount = 0;
            if (keyword != filter) {
                adapter.clearItems();
            }

            // A cached response restores all saved rows and the total at once and records the
            // keyword. Otherwise a load starts from offset 0, and the keyword is recorded only if
            // that load succeeds.
            MelnolinRESTLoaderResponse<LibrarySinger> cacheData = getCachedResponse(filter, pref_key);
            if (cacheData != null) {
                ArrayList<LibrarySinger> mLibrarySingerList = cacheData.getObjectClassArrayList();
                adapter.addItems((ArrayList) mLibrarySingerList);
                totalCount = cacheData.getTotal();
                Log.e(logTag, "cache totaldatasize:" + totalCount);
                adapter.notifyDataSetChanged();
                showContent(true);
                keyword = filter;
            } else {
                Log.e(logTag, "cacheData = null");
                adapter.getItems().clear();
                args.putInt("ARGS_LOAD_FROM", 0);
                LoaderManager.getInstance(this).restartLoader(100, args, loaderCallbacks);
            }
            // Stored on both branches, so later page loads and the cache save reuse these
            // arguments.
            lastArguments = args;
        } else {
            // Without the filter keys nothing is loaded, and the current content is simply shown.
            showContent(true);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(logTag, "onDestroyView");
        // Resets the loading flag and hides the footer, so a load cut off by the view teardown
        // does not leave paging blocked.
        onLoadMoreDataFinished();
    }

}

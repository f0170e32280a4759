/*
 * Shows a podcast search screen with two modes: with no query it shows a two-column grid of
 * podcast kinds, and with a query it shows paged search results. Kinds come from a cache entry no
 * older than one hour, or else from PodcastKindApi. Results come from a PodcastSearchLoader
 * started through restartSearchLoader. The SearchUtility listener decides whether a query is
 * served from the per-keyword cache or from the network, and loaded pages flow through
 * handleLoadResponse into showSearchResults. Paging state lives in the result adapter's paddings
 * and the loadingMore flag, which onScrolledToBottom and hideFooter share.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.PodcastKindRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PodcastToasterRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.listener.PodcastClickListener;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.restloader.PodcastSearchLoader;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.SearchUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.Podcast;
import com.melnolin.model.PodcastCategory;
import com.melnolin.model.PodcastKind;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.PodcastKindApi;

import java.util.ArrayList;
import java.util.HashMap;

import permission.AppPermissionHelper;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class PodcastSearchFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener{
    private static final String TAG = PodcastSearchFragment.class.getSimpleName();

    /**
     * updateViewState compares only against resultState, so any other value, including emptyState,
     * shows the kind layout.
     */
    private int resultState = 1;
    private int emptyState = 2;

    private LinearLayout searchContainer;
    private EditText searchEditText;
    private SearchUtility searchUtility;
    private Button resetButton;

    private RelativeLayout emptyLayout;
    private LinearLayout kindContainer;

    /**
     * Progress footer attached to the result adapter and made visible only while a next page is
     * being fetched.
     */
    private View footerView = null;
    private PodcastToasterRVLAdapter resultAdapter = null;
    private int spanCount;
    private LayoutMetrics layoutMetrics;
    /**
     * Set to true when onScrolledToBottom starts a page request, and cleared only in hideFooter,
     * so at most one next-page request runs at a time.
     */
    private boolean loadingMore = false;

    /**
     * Records whether the kind rows have been built, so that updateFragmentView and showKindRows
     * add them to kindContainer only once.
     */
    private FirstLoadGate loadGuard = new FirstLoadGate(TAG);

    @Override
    protected int getLayoutId() {
        return R.layout.recycleview_frag;
    }

    @Override
    protected void initFragmentView(final ViewGroup container,LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, rootView, savedInstanceState);

        spanCount =getResources().getInteger(R.integer.podcast_column_count);
        // These metrics are computed once and reused for the result item width, the result grid
        // gutter and the kind grid item size.
        layoutMetrics = ColumnLayoutHelper.calculate(getContext(), spanCount, 0.05, 0.33);

        footerView = inflater.inflate(R.layout.endless_progress_bar_main, null);
        // INVISIBLE rather than GONE, so the footer row keeps its height when it is shown.
        footerView.setVisibility(View.INVISIBLE);

        // Returning here leaves searchContainer and the other views unset, so updateFragmentView
        // sees a null searchContainer and never loads the kinds.
        if (!AppPermissionHelper.isGrantAllPermission(getContext())) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            return;
        }
        // With no account connection or no network, only the alert for code 9109 is shown, and the
        // views stay unset just as in the permission case.
        if(AccountManager2.getInstance().isOffline() || !DeviceUtility2.isNetworkAvailable(getActivity()) ) {
            MelnolinAlert alert = new MelnolinAlert();
            Dialog dialog = alert.createDialogForCode(getActivity(), 9109);
            dialog.show();
            return;
        }

        setTitle(getResources().getString(R.string.tab_pocast));
        showContent(false);
        {
            searchContainer = (LinearLayout) container.findViewById(R.id.searchContainer);

            searchEditText = (EditText) container.findViewById(R.id.searchEditText);
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // shouldSearch returns true only when the text is non-empty and no cached response
            // exists for it; an empty query switches back to the kind view, and a cache hit is
            // rendered straight away.
            searchUtility = new SearchUtility(new SearchUtility.OnSearchListener() {
                @Override
                public boolean shouldSearch() {
                    showContent(false);
                    if (TextUtils.isEmpty(searchUtility.getSearchText())) {
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search,TrackEvents.returnExplore,null, null, null);
                        updateViewState(emptyState);
                        return false;
                    } else {
                        updateViewState(resultState);
                        // The old keyword's results are cleared first, so the new results, whether
                        // from the cache or the loader, are not appended to them.
                        if(resultAdapter!=null)
                            resultAdapter.clearItems();

                        // The cached response holds every page loaded earlier for this keyword,
                        // because handleLoadResponse saves the adapter's full item list. A hit
                        // therefore restores all of those pages in one call.
                        MelnolinRESTLoaderResponse loaderResponse = loadSearchCache(getActivity(), searchUtility.getSearchText());

                        if(loaderResponse != null) {
                            Log.e(TAG, "getPodcastSearchCache...");
                            handleLoadResponse(loaderResponse);
                            return false;
                        }
                    }

                    return true;
                }

                @Override
                public void onSearchSubmit() {
                    if(TextUtils.isEmpty(searchUtility.getSearchText()))
                        updateViewState(emptyState);
                    else
                        updateViewState(resultState);
                }

                @Override
                public void onSearch(String searchString) {
                    // A null search string is ignored with no tracking and no request.
                    if (searchString == null)
                        return;
                    TrackItem trackItem = TrackEvents.forKeywordText(searchString);
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search,TrackEvents.generalKeywordSearch,null, trackItem, null);

                    // A new keyword always starts at offset "0". Later pages come from
                    // onScrolledToBottom.
                    restartSearchLoader(buildSearchBundle("0", searchString));
                }
            });

            searchEditText.addTextChangedListener(searchUtility.getTextWatcher());
            searchEditText.setOnEditorActionListener(searchUtility.getEditorActionListener());

            resetButton = (Button) container.findViewById(R.id.reset_button);
            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search,TrackEvents.returnExplore,null, null, null);
                    updateViewState(emptyState);
                }
            });

            emptyLayout = (RelativeLayout) container.findViewById(R.id.emptyLayout2);
            kindContainer = (LinearLayout) container.findViewById(R.id.kindContainer);
        }

    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
        // Skips the load when the kind rows already exist, or when initFragmentView returned early
        // and left searchContainer null.
        if(loadGuard.isFirstLoaded() || searchContainer == null)
            return;
        loadPodcastKinds();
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
        if(loadingMore) {
            Log.e(TAG, "onEndlessScroll still loading");
            return;
        }

        // resultAdapter is non-null here, because this fragment registers itself as the endless
        // scroll listener only in showSearchResults, right after creating the adapter.
        if(hasMoreData(resultAdapter)) {
            loadingMore = true;
            footerView.setVisibility(View.VISIBLE);
            // The next offset is the server's next_offset from the last page, which
            // showSearchResults stored as the adapter's bottom padding.
            restartSearchLoader(buildSearchBundle(Integer.toString(resultAdapter.getBottomPadding()), searchUtility.getSearchText()));

            Log.e(TAG, "onEndlessScroll has more data");
        } else {
            hideFooter();

            Log.e(TAG, "onEndlessScroll no more data");
        }
    }

    public Loader<MelnolinRESTLoaderResponse> restartSearchLoader(Bundle args)
    {
        LoaderManager loaderManager = LoaderManager.getInstance(this);

        // Loader id 1 is shared by first-page and next-page requests, so restartLoader replaces
        // any request still running for an earlier keyword or page.
        return loaderManager.restartLoader(1, args, loaderCallbacks);
    }

    private Bundle buildSearchBundle(String nextOffset, String searchText) {
        HashMap<String, String> hashMap= new HashMap<>();
        // The keys of this map name the text fields that handleLoadResponse later reads back from
        // getTextHashMap: "count" and "next_offset".
        hashMap.put("count", "count");
        hashMap.put("next_offset", "next_offset");

        Bundle apiArgs= new Bundle();
        apiArgs.putString("ARG_API_TAG", "search_podcast");
        // Example: the text "jazz news" with offset "20" gives
        // "keyword=jazz%20news&next_offset=20&".
        apiArgs.putString("ARG_API_PARAM", "keyword=" + Uri.encode(searchText) + "&next_offset=" + nextOffset + "&");
        // The parsed objects come back as the PodcastCategory list that handleLoadResponse reads
        // through getObjectClassArrayList.
        apiArgs.putString("ARG_PARSE_TAG_Object_Class", "category");
        apiArgs.putSerializable("ARG_PARSE_TAG_Text", hashMap);
        return apiArgs;
    }

    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks =
        new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {

            @NonNull
            @Override
            public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args)
            {
                Loader<MelnolinRESTLoaderResponse> loader = null;
                PodcastSearchLoader searchLoader = new PodcastSearchLoader(getActivity(), args);
                loader = searchLoader;
                return loader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<MelnolinRESTLoaderResponse> loader,
                MelnolinRESTLoaderResponse data)
            {
                LoaderManager lm = LoaderManager.getInstance(PodcastSearchFragment.this);
                // The loader is destroyed once its result is delivered, so the LoaderManager does
                // not hand the same response to this callback again. The next request creates a
                // fresh loader through restartLoader.
                lm.destroyLoader(loader.getId());
                handleLoadResponse(data);
            }


            @Override
            public void onLoaderReset(@NonNull Loader<MelnolinRESTLoaderResponse> loader)
            {

            }
        };

    public void handleLoadResponse(MelnolinRESTLoaderResponse loaderResponse ) {
        try {
            // Drop the result if the fragment is no longer alive
            if (!isFragmentAlive()) {
                return;
            }

            // A non-200 code or a missing list leaves the adapter unchanged. Only the content and
            // footer state are restored.
            if(loaderResponse.getCode() == 200 && loaderResponse.getObjectClassArrayList() != null) {
                Log.e(TAG, "onLoadFinished...");
                ArrayList<PodcastCategory> objectClassArrayList = loaderResponse.getObjectClassArrayList();

                int iCount = 0;
                int iNextOffset = 0;
                if(loaderResponse.getTextHashMap() != null) {
                    if(loaderResponse.getTextHashMap().containsKey("count"))
                        iCount = Integer.valueOf((String) loaderResponse.getTextHashMap().get("count"));
                    if(loaderResponse.getTextHashMap().containsKey("next_offset"))
                        iNextOffset = Integer.valueOf((String) loaderResponse.getTextHashMap().get("next_offset"));
                }
                Log.e(TAG, "iCount/iNextOffset: "+ iCount + "/" + iNextOffset);

                ArrayList<Podcast> arrayList = null;
                // Only the first category's podcasts are used, and arrayList stays null when that
                // category is absent or empty.
                if(objectClassArrayList!=null && objectClassArrayList.size()>0
                        && objectClassArrayList.get(0).getPodcasts()!=null && objectClassArrayList.get(0).getPodcasts().size()>0)
                    arrayList = objectClassArrayList.get(0).getPodcasts();

                showSearchResults(arrayList, iCount, iNextOffset);

                if(objectClassArrayList!=null && objectClassArrayList.size()>0){
                    // The first category's podcasts are replaced with every item now in the
                    // adapter, so the saved cache entry covers all pages loaded so far, together
                    // with this page's count and next_offset.
                    objectClassArrayList.get(0).setPodcasts(resultAdapter.getItems());
                }

                loaderResponse.setObjectClassArrayList(objectClassArrayList);
                // The cache key is the search text at the time the response arrives.
                saveSearchCache(getActivity(), searchUtility.getSearchText(), loaderResponse);

                showContent(true);
                hideFooter();
            } else {
                showContent(true);
                hideFooter();
            }

        } catch (Exception ex) {
            // Any failure, including a null response, is logged and the footer and content are
            // restored, so the loading state does not get stuck.
            ex.printStackTrace();
            hideFooter();
            showContent(true);
        }
    }

    private boolean hasMoreData(PodcastToasterRVLAdapter adapter) {
        // The top padding holds the last page's count, and the bottom padding holds its
        // next_offset. Example: count 20, next_offset 40 and 40 items gives true, while a short
        // last page with count 7 gives false. Loading also stops once the list reaches 1000 items.
        return ( adapter.getItemCount() < 1000
                && adapter.getTopPadding()==20
                && adapter.getBottomPadding()%20==0 );
    }

    private void loadPodcastKinds() {
        // The kind view is shown before either the cache or the network result is available.
        updateViewState(emptyState);

        PodcastKindApi.Result resultCache = loadKindCache(getActivity());

        if (resultCache != null) {
            //use cache first
            Log.e(TAG, "resultCache getPodcastKindCache");
            PodcastKindApi.ignoreResult(resultCache);

            showKindRows(getContext(), kindContainer, resultCache.mPodcastKindArrayList, kindClickListener, layoutMetrics);
            hideContentLayout();
        } else {
            new PodcastKindApi(getActivity()) {
                @Override
                public void onResult(@Nullable PodcastKindApi.Result result, ApiResponse response) {
                    if(!isFragmentAlive())
                        return;

                    // On an error the loadGuard is not marked, so a later updateFragmentView tries
                    // the request again.
                    if(response.getError() != null) {
                        Toast.makeText(getActivity(), "Podcast分類資訊有錯誤產生", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(result != null && result.mPodcastKindArrayList != null) {
                        PodcastKindApi.ignoreResult(result);
                        showKindRows(getContext(), kindContainer, result.mPodcastKindArrayList, kindClickListener, layoutMetrics);
                        // The result is saved only after it is shown. loadKindCache discards the
                        // saved entry after 3600000 ms, which is one hour.
                        saveKindCache(getActivity(), result);
                        hideContentLayout();
                    }

                }

                @Override
                public void onDuplicateLogin(android.content.Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                }

            }.requestUrl();
        }
    }

    private static PodcastKindApi.Result loadKindCache(Context context) {
        String apiTag = PodcastKindApi.class.getSimpleName();
        // The kind list is a single cache entry that uses the API class's simple name as both the
        // tag and the key.
        PodcastKindApi.Result response = (PodcastKindApi.Result) ApiCacheContract.getResponseDataWithOverdueCheck(context,apiTag,apiTag,new TypeToken<PodcastKindApi.Result>() {}.getType(),3600000);
        return response;
    }

    private static MelnolinRESTLoaderResponse loadSearchCache(Context context, String keyword) {
        String apiTag =  PodcastSearchLoader.class.getSimpleName();
        // Search responses are stored one per keyword under the loader class's name, with the same
        // one-hour limit as the kinds.
        MelnolinRESTLoaderResponse response = (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseDataWithOverdueCheck(context,apiTag, keyword,new TypeToken<MelnolinRESTLoaderResponse<PodcastCategory>>() {}.getType(),3600000);
        return response;
    }

    private void showKindRows(Context context, LinearLayout kindContainer2, ArrayList<PodcastKind> categories, View.OnClickListener
            kindClickListener, LayoutMetrics layoutMetrics) {

        // Without this guard, a second call would add a duplicate title and grid to kindContainer.
        if(loadGuard.isFirstLoaded())
            return;
        loadGuard.markFirstLoaded();

        final int titleHeight = (int) layoutMetrics.margin;

        View titleView = UIRowFactory.createTitledRow(context, kindContainer2, getString(R.string.search_tagline), null, null, titleHeight);
        kindContainer2.addView(titleView);

        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(llp);

        // This local value shadows the spanCount field, so the kinds are always laid out in two
        // columns whatever podcast_column_count is.
        int spanCount = 2;
        LayoutMetrics itemLayoutMetrics = ColumnLayoutHelper.computeItemMetrics(getActivity(), this.layoutMetrics, spanCount, 0.0);

        final PodcastKindRVLAdapter adapter = new PodcastKindRVLAdapter(getContext(), categories, kindClickListener, (int) itemLayoutMetrics.itemWidth, (int) itemLayoutMetrics.margin);

        int orientation = RecyclerView.VERTICAL;
        RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(), recyclerView, orientation, null, spanCount, adapter);
        recyclerView.setAdapter(adapter);
        kindContainer2.addView(recyclerView);
    }

    private void showSearchResults(ArrayList<Podcast> arrayList, int iCount, int iNextOffset) {
        if(!isFragmentAlive())
            return;

        // The first successful page creates the adapter, footer, grid layout and scroll listener.
        // Later pages only append.
        if(resultAdapter == null) {
            resultAdapter = new PodcastToasterRVLAdapter(getActivity(), arrayList, new PodcastClickListener(PodcastSearchFragment.this), (int) layoutMetrics.itemWidth);
            FooterRecyclerViewHolder footer = new FooterRecyclerViewHolder(footerView);
            resultAdapter.setFooter(footer);

            {
                int gutter = ColumnLayoutHelper.getMargin(layoutMetrics, spanCount);
                MarginDecoration marginDecoration = new MarginDecoration(getActivity(), gutter);
                RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(), getRecyclerView(), RecyclerView.VERTICAL, marginDecoration, spanCount, resultAdapter);
            }

            setEndlessScrollListener(PodcastSearchFragment.this);
            setAdapter(resultAdapter);
        }
        else {
            // After a new keyword, shouldSearch has already cleared the items, so this append
            // starts from an empty list.
            resultAdapter.addItems(arrayList);
        }

        // These paddings hold the page's count and next_offset, which hasMoreData and
        // onScrolledToBottom read back.
        resultAdapter.setTopPadding(iCount);
        resultAdapter.setBottomPadding(iNextOffset);
        int incompletePage = 0;
        if(iNextOffset%20>0)
            incompletePage++;
        // This rounds the page number up. For example, next_offset 40 gives page 2, and
        // next_offset 45 gives 2 + 1 = 3.
        int iPage = iNextOffset/20 + incompletePage;
        Log.e(TAG, "iNextOffset/iPage/incompletePage: "+ iNextOffset + "/" + iPage + "/" + incompletePage);
        resultAdapter.setStartOffset(iPage);
        resultAdapter.notifyDataSetChanged();

    }

    private void hideFooter() {
        Log.e(TAG, "onLoadMoreDataFinished");

        // The footer is hidden only when a page request set loadingMore, and clearing the flag
        // lets the next bottom scroll start another request.
        if(loadingMore) {
            loadingMore = false;
            if (footerView != null) {
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The result state shows the search results and the reset button. Any other state hides both
     * and shows the empty layout that holds the kinds.
     */
    private void updateViewState(int viewState) {
        if (viewState==resultState) {
            searchContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
        }
    }

    private static void saveKindCache(Context context, PodcastKindApi.Result Response) {
        String apiTag = PodcastKindApi.class.getSimpleName();
        ApiCacheContract.saveObject(context,apiTag, apiTag, Response, new TypeToken<PodcastKindApi.Result>() {}.getType());

    }

    private static void saveSearchCache(Context context, String keyword, MelnolinRESTLoaderResponse Response) {
        String apiTag = PodcastSearchLoader.class.getSimpleName();
        // This uses the same tag, key scheme and type token as loadSearchCache, so a saved
        // response can be read back.
        ApiCacheContract.saveObject(context,apiTag, keyword, Response, new TypeToken<MelnolinRESTLoaderResponse<PodcastCategory>>() {}.getType());
    }

    private View.OnClickListener kindClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps that ActionGate reports as rapid are dropped, so duplicate channel
            // pages are not pushed.
            if(ActionGate.isRapidClick())
                return;
            // Expects each kind view's tag to hold its PodcastKind.
            PodcastKind podcastKind = (PodcastKind) v.getTag();

            Bundle bundle = new Bundle();
            bundle.putParcelable("ARG_SELECT_PODCAST_KIND", podcastKind);
            PodcastExploreChannelFragment podcastExploreChannelFragment = new PodcastExploreChannelFragment();
            podcastExploreChannelFragment.setArguments(bundle);

            // The channel fragment receives the selected kind in its arguments and is pushed with
            // the kind's id.
            pushFragment(podcastExploreChannelFragment, podcastKind.getId());
        }
    };

}

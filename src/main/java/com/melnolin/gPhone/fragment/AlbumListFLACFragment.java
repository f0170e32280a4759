/*
 * Shows a paged grid of lossless albums for one attribute passed in as a SongAlbumMenuItem
 * argument. Until a first result arrives, updateFragmentView either replays a cached response
 * stored under the attribute title or starts loader 1 for page 1. Every result, cached or fresh,
 * goes through handleLoadResult: showAlbums builds or extends the adapter and stores the current
 * and total pages on it, then the whole accumulated list is saved back to the cache. Reaching the
 * bottom requests the next page while a footer is shown, and isLoadingMore blocks overlapping
 * requests. Tapping an album icon queues it for playback; tapping the tile opens its info screen.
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

public class AlbumListFLACFragment extends RecyclerViewFragment  implements View.OnClickListener, RecyclerViewFragment.EndlessScrollListener
{

    private static final String TAG = AlbumListFLACFragment.class.getSimpleName();

    private LayoutMetrics gridSpec;
    private int columnCount;

    /**
     * The attribute carries the request kind in its image-URL slot and the type in its id slot;
     * its title is the cache key.
     */
    private SongAlbumMenuItem attribute = null;

    private View footerView = null;
    private AlbumToasterRVLAdapter adapter = null;

    // once the first result has arrived, updates no longer start a load
    private FirstLoadGate loadingState = new FirstLoadGate(TAG);
    /**
     * This is true from a next-page request until its result; it blocks duplicate requests and
     * keeps the footer visible.
     */
    private boolean isLoadingMore = false;


    /**
     * For example, an attribute with image URL "a" and id "b" on page "2" gives
     * "kind=a&type=b&page=2&".
     */
    private Bundle buildRequestArgs(String strPage, SongAlbumMenuItem attribute)
    {
        Map<String, String> parseTag = new HashMap<String, String>();
        parseTag.put("kind_title", "kind_title");

        Bundle bundleArg = new Bundle();
        bundleArg.putString("ARG_API_TAG", "hq_type_album");

        StringBuilder sbParameters = new StringBuilder();
        sbParameters.append("kind=").append(attribute.getImageUrl());
        sbParameters.append("&type=").append(attribute.getId());
        sbParameters.append("&page=").append(strPage);
        sbParameters.append("&");
        bundleArg.putString("ARG_API_PARAM", sbParameters.toString());

        bundleArg.putString("ARG_PARSE_TAG_Object_Class", "album");
        bundleArg.putSerializable("ARG_PARSE_TAG_Text", (Serializable) parseTag);

        return bundleArg;
    }

    /**
     * Offsets hold the current page and the total pages. For example, start 2 and end 5 means more
     * pages remain, while start 5 and end 5 does not. An end of 0 or below, or 1000 or more items,
     * also ends paging.
     */
    private boolean hasMoreData(RecyclerViewBaseAdapter adapter)
    {
        if(adapter.getItemCount() >= 1000)
            return false;

        if(adapter.getEndOffset() <= 0)
            return false;

        if((adapter.getStartOffset()+1)> adapter.getEndOffset())
            return false;

        return true;
    }

    private void logState(String strMsg)  {
    }


    private void hideFooter()
    {
        logState("onLoadMoreDataFinished");

        // The check makes repeated calls harmless: the footer is only touched when a next-page
        // load was in flight.
        if(isLoadingMore == false)
            return;

        isLoadingMore = false;
        if(null != footerView)
            footerView.setVisibility(View.INVISIBLE);
    }

    private void showAlbums(ArrayList<Album> albumList, int iCurrentPage, int iTotalPage)
    {
        if(isFragmentAlive()==false)
            return;

        // The first result builds the adapter, footer, grid decoration and layout, and registers
        // the endless-scroll callbacks; later pages are appended to the same adapter.
        if(adapter == null) {
            adapter = new AlbumToasterRVLAdapter(getActivity(), albumList, this, (int) gridSpec.itemWidth);
            FooterRecyclerViewHolder footer = new FooterRecyclerViewHolder(footerView);
            adapter.setFooter(footer);

            MarginDecoration itemDecoration = new MarginDecoration(getActivity(), ColumnLayoutHelper.getMargin(gridSpec, columnCount));
            RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(), getRecyclerView(), 1, itemDecoration, columnCount, adapter);

            setEndlessScrollListener(this);
            setAdapter(adapter);
        } else {
            adapter.addItems(albumList);
        }

        // These offsets are what hasMoreData and onScrolledToBottom read to choose the next page.
        adapter.setStartOffset(iCurrentPage);
        adapter.setEndOffset(iTotalPage);

        logState(" iCurrentPage/iTotalPage:"+iCurrentPage+"/"+iTotalPage);

        // announce changes
        adapter.notifyDataSetChanged();
    }

    private void handleAlbumClick(Album album, boolean boolPlay)
    {
        if (boolPlay)
        {
            MediaPlayerHelper.playAlbum(getActivity(), album.getTitle(), true);

            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.albumKey, TrackEvents.playIcon, TrackEvents.forAlbum(album.getTitle()), null);
        }
        else
        {
            AlbumInfoFragment.startCdQualityAlbumInfo(getActivity(), album.getTitle());
            // The loader is destroyed when leaving for the info screen, which drops any pending
            // page request.
            LoaderManager.getInstance(this).destroyLoader(1);
        }
    }

    @Override
    protected void initFragmentView(ViewGroup wrapper, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.initFragmentView(wrapper, inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        columnCount = getResources().getInteger(R.integer.album_columns);
        // gridSpec is derived from the context and the column count; its itemWidth sizes each tile
        // and feeds the grid margins.
        gridSpec = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);


        // The footer starts invisible; only onScrolledToBottom makes it visible.
        footerView = inflater.inflate(R.layout.layout_endlessrv_footer,null);
        footerView.setVisibility(View.INVISIBLE);

        // set the selection type parameter
        attribute = getArguments().getParcelable("ARG_FLAC_ATTRIBUTE_TYPE_SELECT");

        // If any of the three fields is empty, the content is shown right away and the scroll
        // reset is skipped.
        if(attribute == null || TextUtils.isEmpty(attribute.getTitle()) || TextUtils.isEmpty(attribute.getImageUrl()) || TextUtils.isEmpty(attribute.getId()))
        {
            showContent(true);
            return;
        }


        logState("initFragmentView");
        if(getRecyclerView()!=null)
            getRecyclerView().scrollToPosition(0);
        // The content stays hidden until handleLoadResult calls showContent(true).
        showContent(false);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState)
    {
        logState("updateFragmentView");

        // check if possible to load from cache
        try
        {
            // Once any result has been handled, later updates neither read the cache nor reload;
            // the adapter keeps its data.
            if(loadingState.isFirstLoaded() == true) {
                return;
            }

            Type responseType =new TypeToken<MelnolinRESTLoaderResponse<Album>>(){}.getType();

            // The cache entry is keyed by a fixed category string plus the attribute title, and is
            // only returned if it has not passed the given overdue limit.
            MelnolinRESTLoaderResponse cachedLoadResponse = (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseDataWithOverdueCheck(getActivity(),
                                                                                                        "\u7121\u640d\u97f3\u8cea", attribute.getTitle(), responseType, 3600000);

            // use the cached response when one is available
            if(cachedLoadResponse!= null) {
                logState("getCache");
                // A cached response takes the same path as a network one, so the adapter is built
                // and the entry is saved again.
                handleLoadResult(cachedLoadResponse);
                return;
            }

            logState("start loading");
            // Only page 1 starts here; later pages are requested from onScrolledToBottom.
            startLoader(buildRequestArgs("1", attribute));
        }
        catch (Exception e)
        {
            // A failure is only printed; the view stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    public void onScrolledToTop() {
        //nothing to do
    }

    @Override
    public void onScrolledToBottom() {

        logState("onScrolledToBottom");
        // still waiting on the previous load
        if (isLoadingMore) {
            logState("onEndlessScroll still loading");
            return;
        }
        if (hasMoreData(adapter)) {
            // Show the footer view. The footer view will stay visible until the new data is loaded to the list
            isLoadingMore = true;
            footerView.setVisibility(View.VISIBLE);
            // The next page is the stored current page plus one; for example, after page 2 of 5
            // this requests "3".
            startLoader(buildRequestArgs(Integer.toString(adapter.getStartOffset() + 1), attribute));
            logState("onEndlessScroll has more data");
        } else {

            hideFooter();
            logState("onEndlessScroll no more data");
        }
    }

    @Override
    public void onScrolledUp() {
        //nothing to do.
    }

    @Override
    public void onScrolledDown() {
        //nothing to do.
    }


    public void handleLoadResult(MelnolinRESTLoaderResponse response)
    {
        logState("onLoadFinished...");
        if (isFragmentAlive() == false) {
            logState("onLoadFinished !isLiveFragment");
            return;
        }
        // The gate is marked even when the result fails, so updateFragmentView will not retry a
        // failed first load.
        loadingState.markFirstLoaded();

        // connection succeeded
        if (response.getCode() == 200 && response.getObjectClassArrayList()!= null)
        {
            logState("onLoadFinished success");

            ArrayList<Album> albumList = response.getObjectClassArrayList();

            int iCurrentPage = response.getCurrentPage();
            int iTotalPage=0;
            // An empty page sets the total to the current page. For example, an empty page 3
            // stores 3/3, and hasMoreData then returns false.
            if(albumList.size()>0)
                iTotalPage = response.getTotalPage();
            else
                iTotalPage= response.getCurrentPage();  // an empty page ends paging

            // show the albums
            showAlbums(albumList, iCurrentPage, iTotalPage);

            // cache the full album list for this response
            response.setObjectClassArrayList(adapter.getItems());
            Type responseType =new TypeToken<MelnolinRESTLoaderResponse<Album>>(){}.getType();
            ApiCacheContract.saveObject(getActivity(), "\u7121\u640d\u97f3\u8cea", attribute.getTitle(), response,responseType);

            showContent(true); // show before hiding footer
            hideFooter();

        } else // connection failed
        {
            // A failure leaves the offsets unchanged and clears isLoadingMore, so the next scroll
            // to the bottom asks for the same page again.
            showContent(true);
            hideFooter();
        }
    }

    @Override
    public void onClick(View v)
    {
        if(isFragmentAlive() == false)
            return;

        // Without a network, taps are ignored.
        if(ActionGate.checkNetwork(getActivity())==false)
        {
                return;
        }

        Object object = v.getTag();
        if(object == null)
            return;

        // Clickable views in the adapter are expected to carry their Album as the view tag.
        Album albumClicked=(Album)object;

        logState("onClick");
        switch (v.getId())
        {

            // The album icon queues the album for playback; the tile opens its info screen.
            case R.id.album_icon:
                handleAlbumClick(albumClicked,true);
                break;
            case R.id.ui_album_tile_ll_1:
                handleAlbumClick(albumClicked, false);
                break;
            default:
                //Get click for other views of adapter
                break;
        }
    }


    public Loader<MelnolinRESTLoaderResponse> startLoader(Bundle args) {
        // restartLoader with the fixed id 1 replaces any pending request, so only the newest page
        // request delivers a result.
        return LoaderManager.getInstance(this).restartLoader(1, args, loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse response) {

            // Each loader is destroyed after delivering, so LoaderManager does not hand the same
            // response to handleLoadResult again and append a page twice.
            LoaderManager.getInstance(AlbumListFLACFragment.this).destroyLoader(loader.getId());

            handleLoadResult(response);
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int arg0, Bundle arg1) {
            // The loader receives the Bundle built by buildRequestArgs.
            return new AlbumListLoader(getActivity(), arg1);
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> arg0) {
        }
    };


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        logState("onDestory");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        logState("onDestroyView");
        hideFooter(); //clears isLoading state as well as hide footer
    }

    @Override
    public void onPause()
    {
        super.onPause();
        logState("onPause");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        logState("onPrepareOptionsMenu");
        // The search item is made visible while this list is shown.
        AppBarUtility.setMenuItemVisible(menu, R.id.menuSearch, true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        logState("onResume");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }
}

/*
 * Shows a paged, endlessly scrolling list of artist music videos for the menu entry passed in the
 * fragment arguments. On the first view update it tries the cached response, and otherwise starts
 * a loader for page 1. Each result, cached or loaded, goes through handleMVResponse. That method
 * appends the items to the adapter, stores the adapter's whole list back into the cache and
 * records the current and total page on the adapter. Scrolling to the bottom reads those offsets
 * to request the next page, and the loadingMore flag blocks a second request while one is in
 * flight. Tapping an item plays it after a short delay, and tapping its image opens a
 * share/album/singer popup.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ArtistMVRVLAdapter;
import com.melnolin.gPhone.restloader.ArtistMVLoader;
import com.melnolin.gPhone.restloader.ArtistMVLoaderResponse;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.gPhone.widget.FirstLoadGate;
import com.melnolin.model.ArtistMV;
import com.melnolin.model.ArtistMVMenu;
import com.melnolin.provider.ApiCacheContract;

import java.lang.reflect.Type;
import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;

public class ArtistMVFragment extends RecyclerViewFragment implements RecyclerViewFragment.EndlessScrollListener {

    private static final String TAG = ArtistMVFragment.class.getSimpleName();

    /**
     * Menu entry read from the fragment arguments; its URL is the request kind and its name is the
     * cache key and analytics label.
     */
    private ArtistMVMenu artistMVMenu = null;

    /**
     * Created on the first popup request and then reused, with only its rows replaced.
     */
    private PopupListHolder popupWindow = null;

    /**
     * Load-more row shown while a next page is being fetched; it gets its layout params and holder
     * when the adapter is first built.
     */
    private View footerView;
    /**
     * Null until the first result arrives, so any code that reads it must run after showResults.
     */
    private ArtistMVRVLAdapter adapter = null;
    private ArtistMVRVLAdapterClickListener itemClickListener = new ArtistMVRVLAdapterClickListener();
    private int columnCount;
    private LayoutMetrics layoutConfig;
    /**
     * True from a next-page request until hideFooter runs, so repeated bottom-scroll events send
     * only one request at a time.
     */
    private boolean loadingMore = false;
    /**
     * Set by handleMVResponse so that updateFragmentView reads the cache or starts a loader only
     * until the first result is shown.
     */
    private FirstLoadGate loadGuard = new FirstLoadGate(TAG);

    /**
     * Handles both tap targets of an item; nothing happens unless the fragment is alive and the
     * network check passes, and this also holds for opening the popup.
     */
    class ArtistMVRVLAdapterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            final int id = v.getId();
            if (!isFragmentAlive()) return;
            if (!ActionGate.checkNetwork(getActivity())) return;

            switch (id) {

                case R.id.singer_mv_item_layout: {
                    // The item layout carries its adapter position as an Integer tag, which
                    // indexes the adapter's combined list of all loaded pages.
                    int position = (int) v.getTag();
                    ArtistMV mv = (ArtistMV) adapter.getItems().get(position);

                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playVideo,
                            TrackEvents.artistVideo, null,
                            TrackEvents.forArtistVideoCategory(artistMVMenu.getUrl(), artistMVMenu.getName()),
                            TrackEvents.forVideo(mv.getMvId()));

                    playMv(mv);
                }
                break;

                case R.id.NormalListitem_BGimgview: {
                    // The background image carries the ArtistMV object itself as its tag, not a
                    // position.
                    ArtistMV mv = (ArtistMV) v.getTag();
                    showMvPopup(mv);
                }
                break;

            }

        }
    }

    private LoaderManager.LoaderCallbacks<ArtistMVLoaderResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArtistMVLoaderResponse>() {
        @Override
        public Loader<ArtistMVLoaderResponse> onCreateLoader(int id, Bundle args) {
            logDebug("onCreateLoader");
            if (args != null && args.containsKey("ARG_REQUEST_KIND")
                    && args.containsKey("ARG_REQUEST_PAGE")) {
                return new ArtistMVLoader(getActivity(), args);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<ArtistMVLoaderResponse> loader, ArtistMVLoaderResponse data) {
            // The loader is destroyed before its data is handled, so the LoaderManager does not
            // redeliver the same page later and each restartLoader with id 101 starts a fresh
            // request.
            LoaderManager.getInstance(ArtistMVFragment.this).destroyLoader(loader.getId());
            handleMVResponse(data);
        }

        @Override
        public void onLoaderReset(Loader<ArtistMVLoaderResponse> loader) {
            logDebug("onLoaderReset");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.main_media;
    }

    @Override
    protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initFragmentView(rootView, inflater, container, savedInstanceState);

        columnCount = getResources().getInteger(R.integer.mv_gallery_num_columns);
        // The computed item width is later passed to the adapter in showResults.
        layoutConfig = ColumnLayoutHelper.calculate(this.getContext(), columnCount, 0.05, 0.33);

        // Inflated without a parent, so showResults sets its layout params before wrapping it in a
        // footer holder.
        footerView = inflater.inflate(R.layout.load_more_item, null);
        footerView.setVisibility(View.INVISIBLE);

        setTitle(getString(R.string.label_singer_mv));

        if (getArguments() != null) {
            artistMVMenu = getArguments().getParcelable("ARG_ARTIST_MV_ATTRIBUTE_TYPE_SELECT");
        }

        // Without a menu entry there is nothing to request, so the content is shown at once and
        // the list is not reset.
        if (null == artistMVMenu) {
            showContent(true);
            return;
        }

        logDebug("initFragmentView");
        if (null != getRecyclerView()) {
            getRecyclerView().scrollToPosition(0);
        }
        showContent(false);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        logDebug("updateFragmentView");
        try {
            // Once handleMVResponse has marked the gate, later view updates do not read the cache
            // or reload.
            if (loadGuard.isFirstLoaded()) return;
            final Type responseType = new TypeToken<ArtistMVLoaderResponse>() {
            }.getType();
            // The cache key pairs a fixed section string with the menu name, matching the key used
            // by saveObject in handleMVResponse; the last argument is 3600 * 1000 = 3,600,000.
            ArtistMVLoaderResponse response = (ArtistMVLoaderResponse) ApiCacheContract.getResponseDataWithOverdueCheck(
                    getActivity(), "\u85dd\u4eba\u5f71\u97f3", artistMVMenu.getName(), responseType, 3600 * 1000);
            if (null != response) {
                logDebug("getCache");
                handleMVResponse(response);
            } else {
                logDebug("start loading");
                // No usable cache, so page 1 is requested; later pages come from
                // onScrolledToBottom.
                restartLoader(createRequestBundle("1", artistMVMenu));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two arguments onCreateLoader requires; the page is passed as a string, for
     * example "3" for the third page.
     */
    private Bundle createRequestBundle(String page, ArtistMVMenu artistMVMenu) {
        Bundle args = new Bundle();

        args.putString("ARG_REQUEST_KIND", artistMVMenu.getUrl());
        args.putString("ARG_REQUEST_PAGE", page);
        return args;
    }

    private void restartLoader(Bundle args) {
        logDebug("restartLoader");
        // Uses the fixed loader id 101 for every page, so a new request replaces any loader still
        // registered under that id.
        LoaderManager.getInstance(this).restartLoader(101, args, loaderCallbacks);
    }

    /**
     * Reads the offsets set in showResults, where the start offset is the current page and the end
     * offset is the total page count. At page 2 of 5, 2 + 1 <= 5 allows another request; at page 5
     * of 5, 6 <= 5 stops it. Loading also stops once the adapter holds 1000 items or the total is
     * 0.
     */
    private boolean hasMoreDataToLoad(ArtistMVRVLAdapter adapter) {
        logDebug("hasMoreDataToLoad:");
        return
                (adapter.getItemCount() < 1000)
                        && (adapter.getEndOffset() > 0)
                        && ((adapter.getStartOffset() + 1) <= adapter.getEndOffset());
    }

    @Override
    public void onScrolledDown() {
    }

    @Override
    public void onScrolledUp() {
    }

    @Override
    public void onScrolledToTop() {
    }

    @Override
    public void onScrolledToBottom() {
        logDebug("onScrolledToBottom");
        // A request is already pending, so this event is ignored and the footer stays visible.
        if (loadingMore) {
            logDebug("onEndlessScroll still loading");
        } else if (hasMoreDataToLoad(adapter)) {
            loadingMore = true;
            footerView.setVisibility(View.VISIBLE);
            // The next page number is the current page plus one, for example "3" after page 2.
            restartLoader(createRequestBundle(String.valueOf(adapter.getStartOffset() + 1), artistMVMenu));
            logDebug("onEndlessScroll has more data");
        } else {
            hideFooter();
            logDebug("onEndlessScroll no more data");
        }
    }
    /**
     * True only when the account is not offline and a network is available; otherwise the alert
     * for code 9107 is shown and false is returned.
     */
    private boolean isLoggedInAndConnected(Context context) {
        boolean isLive = !AccountManager2.getInstance().isOffline() && DeviceUtility2.isNetworkAvailable(context);
        MelnolinAlert melnolinAlert;
        if (!isLive) {
            melnolinAlert = new MelnolinAlert();
            melnolinAlert.createDialogForCode(context, 9107).show();
        }
        return isLive;
    }
    public void handleMVResponse(ArtistMVLoaderResponse response) {
        logDebug("onLoadFinished...");
        if (!isFragmentAlive()) {
            logDebug("onLoadFinished !isLiveFragment");
            return;
        }

        // The gate is marked before the items are processed, so a failure below still stops
        // updateFragmentView from reloading.
        this.loadGuard.markFirstLoaded();

        try {
            if (null != response.getMvItems()) {
                ArrayList<ArtistMV> mvItems = response.getMvItems();
                logDebug("onLoadFinished: " + mvItems.size());
                // Shows the new page, either as the first list or appended to the existing one.
                showResults(mvItems, response.getCurrentPage(), response.getTotalPages());
                //To update items for cache
                response.setMvItems(adapter.getItems());
                // Rewrites the cached response with every item loaded so far and the latest page
                // numbers, so restoring from cache brings back all fetched pages.
                Type responseType = new TypeToken<ArtistMVLoaderResponse>() {
                }.getType();
                ApiCacheContract.saveObject(getActivity(), "\u85dd\u4eba\u5f71\u97f3", artistMVMenu.getName(), response, responseType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            showContent(true);
            hideFooter();
        }
    }

    /**
     * Acts only while a next-page request is pending, and clears the flag so the next bottom
     * scroll can request again.
     */
    private void hideFooter() {
        logDebug("onLoadMoreDataFinished");
        if (loadingMore) {
            loadingMore = false;
            if (null != footerView) {
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isFragmentAlive()) return;

            // Any view other than a menu row only closes the popup.
            if (v.getId() != R.id.mOPWLinearLayout) {
                popupWindow.getPopupWindow().dismiss();
                return;
            }

            MenuItemTag menuItemTag = (MenuItemTag) v.getTag();

            // Each row carries a MenuItemTag whose id chooses the action and whose data must be
            // the ArtistMV the popup was built for.
            if (null != menuItemTag && null != menuItemTag.data && menuItemTag.data instanceof ArtistMV) {
                long menuId = menuItemTag.id;
                ArtistMV songObj = (ArtistMV) menuItemTag.data;

                if (menuId == R.id.ID_menuShare) {
                    // Each action first checks login and network, and the check itself shows the
                    // alert when they fail.
                    if (isLoggedInAndConnected(getActivity())) {
                        ShareUtility.showShareDialog(getActivity(), songObj.getMvId(), ShareUtility.SHARE_EVENT_TYPE_6);
                    }
                } else if (menuId == R.id.ID_menuAlbum) {
                    if (isLoggedInAndConnected(getActivity())) {
                        AlbumInfoFragment.openAlbumInfo(getActivity(), songObj.getAlbumId());
                    }
                } else if (menuId == R.id.ID_menuSinger) {
                    // about
                    if (isLoggedInAndConnected(getActivity())) {
                        SingerInfoFragment.show(getActivity(), songObj.getSingerId());
                    }
                }
            }

            // The popup closes after any row tap, whether or not an action ran.
            popupWindow.getPopupWindow().dismiss();
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logDebug("onDestroyView");
        // Clears the pending-load flag with the view, so a recreated view does not stay blocked on
        // a request that was dropped.
        hideFooter();
    }

    @Override
    public void onPause() {
        super.onPause();
        logDebug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume");
    }

    private void logDebug(String message) {
    }
    /**
     * The first call builds the adapter, footer, vertical layout and endless-scroll listener.
     * Later calls only append rows, and every call updates the page offsets that hasMoreDataToLoad
     * reads.
     */
    private void showResults(ArrayList<ArtistMV> albumRows, int iCurrentPage, int iTotalPage) {
        if (!isFragmentAlive()) return;

        if (null == adapter) {
            adapter = new ArtistMVRVLAdapter(getActivity(), albumRows, itemClickListener, (int) layoutConfig.itemWidth);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            footerView.setLayoutParams(layoutParams);
            adapter.setFooter(new FooterRecyclerViewHolder(footerView));

            RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(),
                    LinearLayoutManager.VERTICAL, null, false);

            setEndlessScrollListener(this);
            setAdapter(adapter);
        } else {
            adapter.addItems(albumRows);
        }

        adapter.setStartOffset(iCurrentPage);
        adapter.setEndOffset(iTotalPage);
        logDebug("iCurrentPage/iTotalPage:" + iCurrentPage + "/" + iTotalPage);

        // Refreshes the whole list, since the rows and the footer may both have changed.
        adapter.notifyDataSetChanged();
    }

    private void showMvPopup(ArtistMV artistMv) {
        if (null == artistMv) return;
        ArrayList<MenuItemTag> popupMenuItems = MelnolinPopupWindowUtility.buildTextMenu(
                getActivity(),
                artistMv.getTitle(),
                artistMv.getSubtitle(),
                artistMv);
        // One popup instance is shared; later requests refresh its rows with the new video's menu.
        if (null == popupWindow) {
            popupWindow = MelnolinPopupWindowUtility.createPopup(
                    getActivity(), popupMenuItems, popupClickListener);
        } else {
            MelnolinPopupWindowUtility.refreshPopup(popupWindow, popupMenuItems);
        }
        MelnolinPopupWindowUtility.showPopupSafely(
                getActivity(), getRecyclerView(),
                popupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
    }

    private void playMv(final ArtistMV artistMV) {

        // A Handler on the calling UI thread runs the launch 100 ms later, and the aliveness check
        // is repeated because the fragment may be gone by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isFragmentAlive()) return;
                logDebug("MVPlayUrl:" + artistMV.getPlayUrl());
                EXOPlayerActivity.startWithMv(getActivity(), artistMV.getMvId(), artistMV.getPlayUrl());
            }
        }, 100);
    }

}

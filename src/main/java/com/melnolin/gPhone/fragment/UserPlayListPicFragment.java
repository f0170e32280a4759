/*
 * Shows a paged grid of playlists for one playlist kind, fetched from the melnolin_info_playlist
 * REST call and cached in the MultiColumnList provider. initFragmentView reads the Attribute
 * argument, clears that kind's cached rows and asks for page 1 through restartPlaylistLoader. Each
 * REST result is written to the provider in a batch, queried back as a cursor and swapped into the
 * adapter, which is created on the first result. The adapter's start and end offsets hold the
 * current and total page. onScrolledToBottom uses them, together with the loadingMore flag and
 * footer, to ask for the next page. Clicks on an item either open its PlaylistInfoFragment or
 * start playback.
 */
package com.melnolin.gPhone.fragment;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.FooterRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.MusicInfoPlaylistRVCAdapter;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.restloader.MelnolinParseTagLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.model.Attribute;
import com.melnolin.model.MultiColumnListModel;
import com.melnolin.provider.MultiColumnListContract;
import com.melnolin.provider.MelnolinContentManager;

import java.util.ArrayList;
import java.util.HashMap;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import app.screens.TrackerLabels;

public class UserPlayListPicFragment extends RecyclerViewFragment implements View.OnClickListener,
RecyclerViewFragment.EndlessScrollListener
{
    private static final String TAG = UserPlayListPicFragment
            .class.getSimpleName();
    /**
     * Inflated in initFragmentView and handed to the adapter as its footer. It is visible only
     * while a next page is loading.
     */
    private View footerView = null;

    /**
     * Stays null when no usable Attribute was passed. getAttributeId and getAttributeName then
     * fall back to fixed values.
     */
    private Attribute attribute = null;
    private MusicInfoPlaylistRVCAdapter adapter = null;

    /**
     * Set when a next-page request starts and cleared by hideFooter. It stops a second request
     * while one is running.
     */
    private boolean loadingMore = false;



    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_playlist;
    }

    @Override
    protected void initFragmentView(ViewGroup container,
                                    LayoutInflater inflater,
                                    ViewGroup containerFrameLayout,
                                    Bundle savedInstanceState)
    {
        Log.e(TAG, "initFragmentView");
        super.initFragmentView(container, inflater, containerFrameLayout, savedInstanceState);
        setHasOptionsMenu(true);


        footerView = inflater.inflate(R.layout.recyclerview_footer_view, null);
        footerView.setVisibility(View.INVISIBLE);

        // Only an Attribute with a non-empty id is copied into the field. Otherwise nothing is
        // loaded, and the content is shown as it is.
        Attribute attribute = null;
        if (getArguments() != null) {
            attribute = getArguments().getParcelable("ARG_PLAYLIST_TYPE_SELECT");

        }

        if (attribute == null || TextUtils.isEmpty(attribute.getAttribute_id()))
        {
            showContent(true);
        }
        else
        {
            this.attribute = attribute;
            Log.e(TAG, "Attribute: " + attribute.getAttribute_name());

            if (getRecyclerView() != null) {
                getRecyclerView().scrollToPosition(0);
            }

            // Clears the cached rows for this kind, by the attribute's name, before the first page
            // is requested.
            deleteDbData("音樂情報_音樂速報_歌單", attribute.getAttribute_name());

            showContent(false);

            Bundle bundle = buildPlaylistRequest("1", attribute.getAttribute_id());
            restartPlaylistLoader(bundle);
        }
    }
    @Override
    protected void updateFragmentView(Bundle savedInstanceState)
    {
        Log.e(TAG, "updateFragmentView");
        TrackItem item = TrackerLabels.songListLabel(getAttributeId(), getAttributeName());
        AnalyticsTracker.sendScreenName(getActivity(), item);
    }

    @Override
    public void onScrolledUp()
    {

    }

    @Override
    public void onScrolledDown()
    {

    }

    @Override
    public void onScrolledToTop()
    {

    }

    @Override
    public void onScrolledToBottom()
    {
        Log.e(TAG, "onScrolledToBottom");

        // Bottom-scroll events can repeat while a page is in flight. The flag stops them from
        // restarting the loader and losing the pending request.
        if (loadingMore)
        {
            // we are loading more data
            // do not call RESTful service
            Log.e(TAG, "onEndlessScroll still loading");
            return;
        }

        // This listener is registered only in setupToasterAdapter after the adapter is created, so
        // adapter is set by the time this runs.
        if (canLoadMore(adapter))
        {
            loadingMore = true;
            footerView.setVisibility(View.VISIBLE);

            // The start offset holds the last page received. For example, after page 2 this asks
            // for page 3.
            int page = adapter.getStartOffset() + 1;

            Bundle bundle = buildPlaylistRequest(Integer.toString(page), getAttributeId());
            restartPlaylistLoader(bundle);

            Log.e(TAG, "onEndlessScroll has more data");
        }
        else
        {
            // we have no more data
            hideFooter();

            Log.e(TAG, "onEndlessScroll no more data");
        }
    }

    /**
     * Maps each REST row onto the cached-list columns and inserts them all in one batch of
     * provider operations. An exception anywhere is only printed, so a bad row or a failed batch
     * leaves the cache without this page.
     */
    private void addPlaylistsToDb(ArrayList<HashMap<String, String>> listMap, String functionName, String kindTitle)
    {
        try
        {
            // Every row in this batch records the page after the adapter's start offset as
            // listposition, or "1" before the adapter exists.
            String page = adapter == null ? "1" : Integer.toString(adapter.getStartOffset() + 1);
            Log.e(TAG, "addPlayListToDB page: " + page);
            Log.e(TAG, "addPlayListToDB listMap.size(): " + listMap.size());
            // One map is reused for each row. It is cleared at the end of each pass so that a key
            // set only sometimes, such as issinger, does not carry over to the next row.
            HashMap<String, String> map2 = new HashMap<String, String>();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (HashMap<String, String> item : listMap)
            {
                map2.put("functionname", functionName);
                map2.put("kindtitle", kindTitle);

                map2.put("name", item.get("playlist_name"));
                map2.put("subname", "");
                map2.put("listposition", page);
                // The album picture is the default image. A non-empty playlist picture replaces
                // it.
                map2.put("imageurl", item.get("album_pic_url"));
                if (!TextUtils.isEmpty(item.get("playlist_pic_url")))
                {
                    map2.put("imageurl", item.get("playlist_pic_url"));
                }

                // The id and uid are joined with a comma. onClick and openPlaylistInfo split
                // playid on that comma to get them back.
                map2.put("playid", item.get("playlist_id") + "," + item.get("playlist_uid"));
                map2.put("username", item.get("user_name"));
                if (item.get("is_singer") != null)
                {
                    map2.put("issinger", item.get("is_singer"));
                }

                map2.put("album_pic_url_1", item.get("album_pic_url"));
                map2.put("album_pic_url_2", item.get("album_pic_url2"));
                map2.put("album_pic_url_3", item.get("album_pic_url3"));
                map2.put("album_pic_url_4", item.get("album_pic_url4"));
                // uitype 1 matches the filter that deleteDbData and queryDbCursor use, so these
                // rows are the ones later read back and deleted.
                ContentValues contentValues = buildContentValues(1, map2);
                ops.add(ContentProviderOperation.newInsert(MultiColumnListContract.contentUri)
                                .withValues(contentValues).build());
                map2.clear();
            }
            MelnolinContentManager.applyBatch(getActivity().getContentResolver(),
                    "com.melnolin.gPhone.provider", ops);
            ops.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void deleteDbData(String functionname, String kindTitle)
    {
        Log.e(TAG, "deleteDBData");
        // This deletes only this fragment's rows: those matching both the function name and the
        // kind title, with uitype 1.
        getActivity().getContentResolver().delete(MultiColumnListContract.contentUri,
                "functionname=? AND kindtitle=? AND uitype=?",
                new String[] {functionname, kindTitle, String.valueOf(1)});
    }

    /**
     * Returns all matching rows, with no sort order, moved to the first row when the provider
     * returns a cursor. A null result is passed on as null.
     */
    private Cursor queryDbCursor(String functionname, String kindTitle)
    {
        Cursor cu = getActivity().getContentResolver().query(MultiColumnListContract.contentUri, null,
                "functionname=? AND kindtitle=? AND uitype=? ",
                new String[] {functionname, kindTitle, String.valueOf(1)}, null);

        if (cu != null)
            cu.moveToFirst();
        return cu;
    }

    /**
     * Packs the API name, query string and parse keys into the Bundle that onCreateLoader passes
     * to MelnolinParseTagLoader. For page "2" and kind "15" the query string is
     * from=android&userid=<current uid>&page=2&kind=15.
     */
    private Bundle buildPlaylistRequest(String page, String kind)
    {
        Bundle bundle = new Bundle();
        HashMap<String, String> parseText = new HashMap<String, String>();
        HashMap<String, String> parseArray = new HashMap<String, String>();
        // The kind_title text value parsed from the response later becomes the kindtitle key for
        // the cached rows.
        parseText.put("kind_title", "kind_title");

        Log.e(TAG, "Make melnolin_info_playlist request");
        String api = "melnolin_info_playlist";
        // Asks the parser to return the response's playlist array as the list of key/value maps
        // read in onLoadFinished.
        parseArray.put("playlist", "playlist");

        String params = "from=android&userid=" + AccountManager2
                .getInstance().getUid() + "&page=" +
                page + "&kind=" + kind;

        bundle.putString("ARG_API_TAG", api);
        bundle.putString("ARG_API_PARAM", params);

        bundle.putString("ARG_PARSE_TAG_Object_Class", "null");
        bundle.putSerializable("ARG_PARSE_TAG_Text", parseText);
        bundle.putSerializable("ARG_PARSE_TAG_Object_keyValue", parseArray);

        return bundle;
    }

    /**
     * Copies the row map into column values and fills defaults for missing keys. username and
     * playid become a single space, issinger becomes "0", and the four album picture columns
     * become empty strings.
     */
    private ContentValues buildContentValues(int uitype, HashMap<String, String> objetData)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("functionname", objetData.get("functionname"));
        contentValues.put("kindtitle", objetData.get("kindtitle"));
        contentValues.put("name", objetData.get("name"));
        contentValues.put("subname", objetData.get("subname"));

        contentValues.put("uitype", uitype);
        contentValues.put("imageurl", objetData.get("imageurl"));
        contentValues.put("listposition", objetData.get("listposition"));
        contentValues.put("username", " ");
        if (objetData.get("username") != null)
        {
            contentValues.put("username", objetData.get("username"));
        }
        contentValues.put("issinger", "0");
        if (objetData.get("issinger") != null)
        {
            contentValues.put("issinger", objetData.get("issinger"));
        }
        if (objetData.get("playid") != null)
        {
            contentValues.put("playid", objetData.get("playid"));
        }
        else
        {
            contentValues.put("playid", " ");
        }

        if (objetData.get("album_pic_url_1") != null)
        {
            contentValues.put("album_pic_url_1", objetData.get("album_pic_url_1"));
        }
        else
        {
            contentValues.put("album_pic_url_1", "");
        }
        if (objetData.get("album_pic_url_2") != null)
        {
            contentValues.put("album_pic_url_2", objetData.get("album_pic_url_2"));
        }
        else
        {
            contentValues.put("album_pic_url_2", "");
        }
        if (objetData.get("album_pic_url_3") != null)
        {
            contentValues.put("album_pic_url_3", objetData.get("album_pic_url_3"));
        }
        else
        {
            contentValues.put("album_pic_url_3", "");
        }
        if (objetData.get("album_pic_url_4") != null)
        {
            contentValues.put("album_pic_url_4", objetData.get("album_pic_url_4"));
        }
        else
        {
            contentValues.put("album_pic_url_4", "");
        }
        return contentValues;
    }

    /**
     * More pages are available only under 1000 items, with a positive end offset, and when the
     * next page does not pass the total. For example, start 2 and end 5 allow page 3, but start 5
     * and end 5 stop, since 6 is more than 5.
     */
    private boolean canLoadMore(RecyclerViewBaseAdapter adapter)
    {
        return adapter.getItemCount() < 1000
                && adapter.getEndOffset() > 0
                && adapter.getStartOffset() + 1 <= adapter.getEndOffset();
    }

    /**
     * This does something only while a load is marked as running. It is called after every REST
     * result, so the flag and the footer are always reset together.
     */
    private void hideFooter()
    {
        Log.e(TAG, "onLoadMoreDataFinished");
        if (loadingMore)
        {
            loadingMore = false;

            footerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On the first result this creates the adapter with the footer, sets up a grid whose margins
     * come from the column count, and only then registers the endless-scroll listener. Each call
     * afterwards stores the current and total page as the adapter's start and end offsets.
     */
    private void setupToasterAdapter(Cursor cu, int iCurrentPage, int iTotalPage)
    {
        if (adapter == null)
        {
            adapter = new MusicInfoPlaylistRVCAdapter(
                    UserPlayListPicFragment.this.getActivity(), null, this);

            FooterRecyclerViewHolder footerVH = new FooterRecyclerViewHolder(footerView);
            adapter.setFooter(footerVH);

            Resources resources = getResources();
            int maxColumnCount = resources.getInteger(R.integer.column_count_list_phone);
            LayoutMetrics columnLayoutHelper = ColumnLayoutHelper.calculate(getActivity(), maxColumnCount, 0.05, 0.33);

            RecyclerViewUtility.setupGridLayoutWithSpanLookup(getActivity(),
                    getRecyclerView(), 1, new MarginDecoration(getActivity(),
                            ColumnLayoutHelper
                                    .getMargin(
                                            columnLayoutHelper,
                                            maxColumnCount)),
                    maxColumnCount, adapter);

            setEndlessScrollListener(this);
            setAdapter(adapter);
        }

        adapter.setStartOffset(iCurrentPage);
        adapter.setEndOffset(iTotalPage);

        Log.e(TAG, "iCurrentPage/iTotalPage:" + iCurrentPage + "/" + iTotalPage);

        if (cu != null)
        {
            Log.e(TAG, "setupToasterAdapter: " + cu.getCount());
        }

        // swapCursor hands back the previous cursor. It is closed here unless it is the same
        // object, or is already closed.
        Cursor cursor = adapter.swapCursor(cu);

        if (cursor != null && cursor != cu)
        {
            if (!cursor.isClosed())
            {
                cursor.close();
            }
        }
    }

    /**
     * Falls back to "0" when no attribute was set. Both getters are used for the analytics screen
     * label.
     */
    public String getAttributeId()
    {
        if (attribute == null)
            return "0";
        else
            return attribute.getAttribute_id();
    }

    public String getAttributeName()
    {
        if (attribute == null)
            return "全部";
        else
            return attribute.getAttribute_name();
    }

    private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> restLoaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>()
    {
        @Override
        public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse aData)
        {
            if (!isFragmentAlive())
            {
                return;
            }

            // The loader is destroyed once its result arrives, so each response is handled once.
            // The next page starts a new loader through restartPlaylistLoader.
            LoaderManager.getInstance(UserPlayListPicFragment.this).destroyLoader(loader.getId());
            if (aData != null && aData.getCode() == 200)
            {
                ArrayList<HashMap<String, String>> listMap = aData.getObjectKeyValueArrayList();

                int currentPage = aData.getCurrentPage();

                // Total pages starts as the current page. On an empty page it stays that way, so
                // canLoadMore sees the next page past the total and stops. For example, current 4
                // with no rows gives start 4, end 4, and 5 is more than 4.
                int totalPage = aData.getCurrentPage();
                if (listMap.size() > 0)
                {
                    totalPage = aData.getTotalPage();
                }
                String functionName = "音樂情報_音樂速報_歌單";
                String tagText = (String) aData.getTextHashMap().get("kind_title");
                // Page 1 replaces whatever is cached under this kind_title.
                if (currentPage == 1)
                {
                    deleteDbData(functionName, tagText);
                }
                addPlaylistsToDb(listMap, functionName, tagText);

                // The adapter is fed from the provider, not from the response, so it shows every
                // cached page for this kind_title and not just the newest one.
                Cursor cu = queryDbCursor(functionName, tagText);
                setupToasterAdapter(cu, currentPage, totalPage);
            }
            // Runs even when the response is null or its code is not 200, so the content is shown
            // and the footer hidden after a failed page as well.
            UserPlayListPicFragment.this.showContent(true);
            hideFooter();
        }

        @Override
        public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader)
        {
            Log.e(TAG, "onLoaderReset");
        }

        @Override
        public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int aId, Bundle aArg)
        {
            Log.e(TAG, "onCreateLoader");
            return new MelnolinParseTagLoader(UserPlayListPicFragment.this.getActivity(), aArg);
        }
    };

    @Override
    public void onClick(View view)
    {
        if (!isFragmentAlive())
        {
            return;
        }
        // A click does nothing when ActionGate.checkNetwork reports false.
        if (!ActionGate.checkNetwork(getActivity()))
        {
            Log.e(TAG, "!CheckUi.isRedayOnClick");
            return;
        }

        Log.e(TAG, "onClick Start");

        int id = view.getId();
        Object tag = view.getTag();

        // Only views tagged with a MultiColumnListModel are handled. Anything else returns before
        // the view id is checked.
        MultiColumnListModel item = null;
        if (tag instanceof MultiColumnListModel)
        {
            Log.e(TAG, "onClick MultiColumnListModel");

            item = (MultiColumnListModel) tag;
        }

        if (item == null)
        {
            return;
        }

        switch (id)
        {
            case R.id.weekly_albums_layout_id:
                openPlaylistInfo(getActivity(), item);
                break;
            case R.id.playlist_icon:
            {
                // The part of playid before the first comma is the playlist id. It is used both
                // for playback and for the analytics event.
                MediaPlayerHelper.playPlaylist(getActivity(), item.getPlayId().split(",")[0], true);
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.playlistKey, TrackEvents.playIcon, TrackEvents.forPlaylist(item.getPlayId().split(",")[0]), null);
                break;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        Log.e(TAG, "onPrepareOptionsMenu");

        AppBarUtility.setMenuItemVisible(menu, R.id.menu_refresh, true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    public void openPlaylistInfo(FragmentActivity fragmentActivity, MultiColumnListModel rModel) {
        // Splitting the stored id,uid value gives the playlist id, used as the query name, and the
        // uid, used as the artist only when exactly two parts come back. The item's display name
        // becomes the album.
        String[] playlistSplit = rModel.getPlayId().split(",");

        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.screenView, TrackEvents.playlistKey,
                null, TrackEvents.forPlaylist(playlistSplit[0]), null);

        QueryInfoPlaylist rQueryInfoPlaylist = new QueryInfoPlaylist();
        rQueryInfoPlaylist.setName(playlistSplit[0]);
        if (playlistSplit.length == 2) {
            rQueryInfoPlaylist.setArtist(playlistSplit[1]);
        }
        rQueryInfoPlaylist.setAlbum(rModel.getName());

        Bundle args = PlaylistInfoFragment.createArguments(getActivity(),
                rQueryInfoPlaylist, false);

        Fragment rFragment = new PlaylistInfoFragment();
        rFragment.setArguments(args);
        UserPlayListPicFragment.this.pushFragment(rFragment, "歌單");

    }

    /**
     * restartLoader with id 10 drops any load still running under that id and starts a new one
     * with this bundle. This is how both page 1 and each next page are requested.
     */
    private void restartPlaylistLoader(Bundle bundle)
    {
        LoaderManager.getInstance(UserPlayListPicFragment.this).restartLoader(10, bundle, restLoaderCallbacks);
    }
}

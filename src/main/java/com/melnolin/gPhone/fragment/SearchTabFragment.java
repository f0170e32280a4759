/*
 * Runs a tabbed search screen. Typed, voice, history, hot-keyword and auto-fill keywords all reach
 * performSearch, which puts the keyword at the front of a persisted history list and passes it to
 * the page whose tab is selected. The screen switches between four views by visibility: a
 * hot-keyword list, a search-history list, an auto-fill suggestion panel and the result pager. Tab
 * titles loaded from a string array are matched by position against the pages built in
 * initFragments, so the array order and the page order must agree. initFragmentView assigns the
 * views that every listener and updateFragmentView use, so it has to run first.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordenia.ui.RecyclerViewAdapter.HeaderRecyclerViewHolder;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.PagerAdapter.ViewPagerAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchHistoryRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SearchHotKeywordRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.view.SearchViewHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.HotKeywordApi;
import app.screens.TrackerLabels;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the screen's views and state in fields assigned in initFragmentView. The anonymous
 * listeners and tab callbacks read those fields, so they assume the view has already been set up.
 */
public class SearchTabFragment extends MelnolinFragment implements SearchAutoFillFragment.AutoFillItemSelectedListener, View.OnClickListener{
    private static final String logTag = SearchTabFragment.class.getSimpleName();

    /**
     * Titles from R.array.SEARCH_TAB_TITLES. Entry i is compared with the selected tab's text to
     * pick page i in searchInTab and the event type in getEventType.
     */
    private String[] tabTitles = null;
    private LinearLayout autoFillLayout;
    private SearchAutoFillFragment autoFillFragment;
    private TabLayout tabLayout = null;
    private ViewPagerAdapter pagerAdapter = null;
    /**
     * Page fragments in tab order, filled by initFragments and handed to the pager adapter.
     * searchInTab casts entries by position and resetFragments by type.
     */
    private ArrayList<Fragment> fragments;
    private ViewPager viewPager;
    //search history
    private RecyclerView historyList;
    /**
     * Created on the first showSearchHistory call and reused after that; later calls only replace
     * its items.
     */
    private SearchHistoryRVLAdapter historyAdapter;
    private View historyHeader;
    //hot keyword
    private RecyclerView hotKeywordList;
    private View hotKeywordHeader;
    //search bar
    private SearchViewHolder searchBar;
    /**
     * Trimmed keyword of the last search performed. afterTextChanged skips auto-complete while the
     * trimmed input equals it. Because it starts empty, the first non-empty input always opens
     * suggestions.
     */
    private String lastKeyword = "";

    /**
     * Searches a tapped hot keyword. The row's tag holds its adapter position, and the hot-keyword
     * adapter holds plain strings.
     */
    View.OnClickListener hotKeywordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strHotKeyword;
            int pos;

            pos = (int) v.getTag();

            if (hotKeywordList.getAdapter() == null) {
                return;
            }

            RecyclerViewListAdapter adapter = (RecyclerViewListAdapter) hotKeywordList.getAdapter();
            if (adapter == null) {
                return;
            }

            if (adapter.getItem(pos) == null) {
                return;
            }

            strHotKeyword = (String) adapter.getItem(pos);
            if(!TextUtils.isEmpty(strHotKeyword)){
                // Clearing and then appending fires the text watcher twice. The first call sees
                // empty text and shows history; the second sees the keyword and may open
                // auto-complete. performSearch then records the keyword, and searchInTab hides
                // both lists and the suggestion panel in favour of the pager.
                searchBar.getSearchInput().setText("");
                searchBar.getSearchInput().append(strHotKeyword);
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search, TrackEvents.hotSearch, null, TrackEvents.create(strHotKeyword, "關鍵字"), null);
                performSearch(strHotKeyword);
                Log.e(logTag, "Search HotKeyword strHotKeyword: "+strHotKeyword);
            }
        }
    };

    /**
     * Same flow as the hot-keyword listener, except that history rows hold Song objects built by
     * showSearchHistory, and the title of each carries the stored keyword.
     */
    View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strHistory;
            int pos;

            pos = (int) v.getTag();

            if (historyList.getAdapter() == null) {
                return;
            }

            RecyclerViewListAdapter adapter = (RecyclerViewListAdapter) historyList.getAdapter();
            if (adapter == null) {
                return;
            }

            if (adapter.getItem(pos) == null) {
                return;
            }

            strHistory = ((Song)adapter.getItem(pos)).getTitle();
            if(!TextUtils.isEmpty(strHistory)){
                searchBar.getSearchInput().setText("");
                searchBar.getSearchInput().append(strHistory);
                // History taps are reported as general keyword searches, not as hot searches.
                AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search, TrackEvents.generalKeywordSearch, null, TrackEvents.create(strHistory, "關鍵字"), null);
                performSearch(strHistory);
                Log.e(logTag, "Search History strHistory: "+strHistory);
            }
        }
    };

    /**
     * Maps the selected tab to the event_type sent with auto-complete requests by comparing its
     * title with the first four tab titles: all gives "3", song "0", singer "2" and album "1". Any
     * later tab, or no selected tab (empty title), gives an empty string, and showAutoComplete
     * then asks the auto-fill fragment for suggestions instead of starting the API loader.
     */
    private String getEventType(){
        if (getCurrentTabTitle().equals(tabTitles[0])){ //All
            return "3";
        }else if (getCurrentTabTitle().equals(tabTitles[1])){ //Song
            return "0";
        }else if (getCurrentTabTitle().equals(tabTitles[2])){ //Singer
            return "2";
        }else if (getCurrentTabTitle().equals(tabTitles[3])){ //Album
            return "1";
        }else{
            return "";
        }
    }

    /**
     * Clears result state in the pages. With isDestroy false (clean button), the all-search page
     * has its stored data cleared and its content reset, and the list pages are left alone. With
     * isDestroy true (onDestroy), the all-search page's stored data and each list page's data are
     * cleared, and no views are reset.
     */
    private void resetFragments(boolean isDestroy){

        // Nothing is cleared while the activity is finishing. On the destroy path, data is
        // therefore cleared only when this fragment is destroyed while its activity carries on.
        if (getActivity().isFinishing())
            return;

        for(Fragment f : fragments){
            if (f instanceof SearchAllFragment) {
                SearchAllFragment.clearSearchData(getActivity());
                if(!isDestroy){
                    ((SearchAllFragment) f).resetContent();
                }
            }

            if (f instanceof EnumSearchListTypeFragment) {
                if (isDestroy) {
                    ((EnumSearchListTypeFragment) f).clearListData(getActivity());
                }
            }
        }
    }

    /**
     * 搜尋keyword
     * @param keyword
     */
    private synchronized void performSearch(String keyword){
        // Every search source ends here. Leading and trailing spaces are trimmed before the
        // keyword is stored, so "  abc " is saved and searched as "abc". The method is
        // synchronized on the fragment, as searchInTab is.
        String searchKey = keyword.trim();
        lastKeyword = searchKey;
        // keep search history 記住keyword
        saveSearchHistory(searchKey);
        // The page used is the one whose tab is selected at this moment, which may differ from the
        // one shown when the keyword was typed.
        searchInTab(getCurrentTabTitle(), searchKey);
    }

    /**
     * Reads the persisted history from AccountPrefs under R.string.pref_search_history. The
     * TypeToken supplies the generic ArrayList<String> type for deserialization.
     */
    private ArrayList<String> getSearchHistory() {
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        ArrayList result = (ArrayList<String>) AccountPrefs.getInstance().getObject(getActivity(), getString(R.string.pref_search_history), type);
        // A missing entry becomes an empty list, so callers can iterate over it and add to it
        // without null checks.
        if (result == null) {
            Log.e(logTag, "getSearchHistory is null");
            result = new ArrayList();
        }
        return result;
    }

    /**
     * Returns the selected tab's text. It returns an empty string when no tab is selected
     * (position -1) or when any exception is thrown, such as a null tab or text. An empty title
     * matches no entry in tabTitles, so searchInTab queries no page and getEventType returns "".
     */
    private String getCurrentTabTitle(){
        String title = "";
        try{
            int tabPos = tabLayout.getSelectedTabPosition();
            title = tabPos != -1 ? tabLayout.getTabAt(tabPos).getText().toString() : "";
        }catch (Exception e){
            e.printStackTrace();
        }

        title = title == null ? "" : title;

        return title;
    }

    /**
     * Builds seven result pages in tab order: the all-search page, then list pages for song,
     * singer, album, playlist, lyric and MV. Each list page is told its type through the
     * ENUM_ALBUM_PIC_LIST_TYPE argument. An existing list is kept, so a second call appends seven
     * more pages.
     */
    private void initFragments(){
        if (fragments == null)
            fragments = new ArrayList<Fragment>();

        fragments.add(new SearchAllFragment());

        Bundle songArgs = new Bundle();
        songArgs.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", EnumSearchListType.SONG);
        Fragment songFragment = new EnumSearchListTypeFragment();
        songFragment.setArguments(songArgs);
        fragments.add(songFragment);

        Bundle singerArgs = new Bundle();
        singerArgs.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", EnumSearchListType.SINGER);
        Fragment singerFragment = new EnumSearchListTypeFragment();
        singerFragment.setArguments(singerArgs);
        fragments.add(singerFragment);

        Bundle albumArgs = new Bundle();
        albumArgs.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", EnumSearchListType.ALBUM);
        Fragment albumFragment = new EnumSearchListTypeFragment();
        albumFragment.setArguments(albumArgs);
        fragments.add(albumFragment);

        Bundle playlistArgs = new Bundle();
        playlistArgs.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", EnumSearchListType.PLAYLIST);
        Fragment playlistFragment = new EnumSearchListTypeFragment();
        playlistFragment.setArguments(playlistArgs);
        fragments.add(playlistFragment);

        Bundle lyricArgs = new Bundle();
        lyricArgs.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", EnumSearchListType.LYRIC);
        Fragment lyricFragment = new EnumSearchListTypeFragment();
        lyricFragment.setArguments(lyricArgs);
        fragments.add(lyricFragment);

        Bundle mvArgs = new Bundle();
        mvArgs.putSerializable("ENUM_ALBUM_PIC_LIST_TYPE", EnumSearchListType.MV);
        Fragment mvFragment = new EnumSearchListTypeFragment();
        mvFragment.setArguments(mvArgs);
        fragments.add(mvFragment);
    }

    /**
     * Builds a fresh hot-keyword adapter on every call over the given strings, and its rows call
     * hotKeywordClickListener. The header is inflated with the list as parent but not attached,
     * and is then handed to the adapter as its header row.
     */
    private void showHotKeywords(ArrayList<String> hotKeywordArrayList){
        RecyclerViewUtility.setupLinearLayout(getActivity(), hotKeywordList, LinearLayoutManager.VERTICAL, null, false);
        RecyclerViewBaseAdapter hotKeywordAdapter = new SearchHotKeywordRVLAdapter(getActivity(), hotKeywordArrayList, hotKeywordClickListener);
        //hot keyword list header
        hotKeywordHeader = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_hot_keywords_header, hotKeywordList, false);
        hotKeywordAdapter.setHeader(new HeaderRecyclerViewHolder(hotKeywordHeader));
        hotKeywordList.setAdapter(hotKeywordAdapter);
    }

    /**
     * Moves searchWord to the front of the stored history. Every equal entry is removed, the word
     * is inserted at index 0, and the whole list is written back. Example: [b, a, c] with "a"
     * becomes [a, b, c], and with "d" it becomes [d, b, a, c]. The stored list is not capped here;
     * only showSearchHistory limits what is shown.
     */
    private void saveSearchHistory(String searchWord) {
        Iterator<String> y4Iter;
        // Get Original History List
        ArrayList<String> history = getSearchHistory();

        // Remove the same keyword if it already exists
        y4Iter = history.iterator();
        // Removing through the iterator lets entries be deleted while walking the list without a
        // ConcurrentModificationException.
        while (y4Iter.hasNext()) {
            String y4FromHistory = y4Iter.next();
            if (searchWord.equals(y4FromHistory)) {
                y4Iter.remove();
            }
        }

        // Add keyword to the top of history
        history.add(0, searchWord);
        Log.e(logTag, "save history keyword:"+searchWord);

        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        AccountPrefs.getInstance().putObject(getActivity(), getString(R.string.pref_search_history), history, type);
    }

    /**
     * Sends the screen name for page indexes 0 to 7; any other index sends nothing.
     */
    private void trackTabPage(int index){
        if (index == 0){
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.allSearch);
        }else if (index == 1){
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.songSearch);
        }else if (index == 2){
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.singerSearch);
        }else if (index == 3){
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.albumSearch);
        }else if (index == 4){
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.songListSearch);
        }else if (index == 5){
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.lyricsSearch);
        }else if (index == 6) {
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.mvSearch);
        }else if (index == 7){
            AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.userSearch);
        }
    }
    /** 輸入keyboard取出關聯字 */
    private void showAutoComplete(String strKeyword){
        // Switches to the suggestion view. Both lists are removed from the layout, while the pager
        // is only made invisible, so it keeps its layout space while the panel shows.
        historyList.setVisibility(View.GONE);
        hotKeywordList.setVisibility(View.GONE);
        viewPager.setVisibility(View.INVISIBLE);
        autoFillLayout.setVisibility(View.VISIBLE);
        searchBar.getSearchLabel().setVisibility(View.VISIBLE);
        Log.e(logTag, "auto complete keyword: "+strKeyword+",title: "+getCurrentTabTitle());
        // Tabs after the fourth have no event type, so their suggestions come from the auto-fill
        // fragment's showSearchSuggestion with the tab title. The first four tabs go through the
        // auto-complete API loader instead.
        if (TextUtils.isEmpty(getEventType())){
            autoFillFragment.showSearchSuggestion(strKeyword, getCurrentTabTitle());
        }else{
            Bundle autoCompleteApiParamBundle = new Bundle();
            autoCompleteApiParamBundle.putString("ARG_API_TAG", "autoComplete");
            // Example: keyword "abc" on the song tab gives "keyword=abc&event_type=0&". The
            // keyword is percent-encoded so reserved characters stay inside its value.
            autoCompleteApiParamBundle.putString("ARG_API_PARAM", "keyword="+Uri.encode(strKeyword)+"&event_type="+getEventType()+"&");
            autoCompleteApiParamBundle.putString("ARG_PARSE_TAG_Object_Class", "title");
            autoFillFragment.restartLoader(autoCompleteApiParamBundle);
            searchBar.getIconView().setVisibility(View.VISIBLE);
        }
    }
    /** 秀出search history list */
    private void showSearchHistory(){
        // Makes history the only visible list. Each keyword is wrapped in a Song whose title holds
        // it, because the history adapter and historyClickListener work with Song items. Only the
        // first 11 entries are listed: an add is allowed while the list holds 0 to 10 items, and
        // later entries are read but dropped.
        Log.i(logTag, "showHistory");
        historyList.setVisibility(View.VISIBLE);
        hotKeywordList.setVisibility(View.GONE);
        autoFillLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.INVISIBLE);
        searchBar.getIconView().setVisibility(View.INVISIBLE);
        searchBar.getSearchLabel().setVisibility(View.VISIBLE);
        ArrayList<String> historyArrayList = getSearchHistory();
        Iterator<String> y4Iter = historyArrayList.iterator();
        ArrayList showList = new ArrayList();
        while (y4Iter.hasNext()) {
            Song showSong =new Song();
            showSong.setTitle(y4Iter.next());
            if(showList.size()<11){
                showList.add(showSong);
            }
        }
        // The adapter, header and layout manager are set up once. Later calls only swap the items,
        // and then the same adapter is set on the list again.
        if(historyAdapter == null){
            historyAdapter = new SearchHistoryRVLAdapter(getActivity(), new ArrayList(),  historyClickListener);
            historyHeader = View.inflate(getActivity(), R.layout.item_search_history_header, null);
            historyAdapter.setHeader(new HeaderRecyclerViewHolder(historyHeader));
            RecyclerViewUtility.setupLinearLayout(getActivity(), historyList, LinearLayoutManager.VERTICAL, null, true);
        }
        historyAdapter.setItems(showList);
        historyAdapter.notifyDataSetChanged();
        historyList.setAdapter(historyAdapter);
        historyList.setVisibility(View.VISIBLE);
    }

    /**
     * 載入hot keywords
     */
    private void loadHotKeywords(){
        // Shows the hot-keyword list. It uses the cached response stored under
        // R.string.uri_api_hot_keyword when that holds at least one keyword, and calls the
        // hot-keyword API otherwise. A non-empty cache always wins, so the refresh button also
        // reads the cache and reaches the API only while the cache is missing or empty.
        historyList.setVisibility(View.GONE);
        hotKeywordList.setVisibility(View.VISIBLE);
        autoFillLayout.setVisibility(View.GONE);
        searchBar.getSearchLabel().setVisibility(View.GONE);
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> cacheHotKeywordList =
                (ArrayList<String>) ApiCacheContract.getResponseData(getActivity(), getString(R.string.uri_api_hot_keyword),
                        getString(R.string.uri_api_hot_keyword), type);
        if(cacheHotKeywordList != null && cacheHotKeywordList.size()>0){
            showHotKeywords(cacheHotKeywordList);
        } else {
            // Prepare Params
            Map argMap = new HashMap();
            argMap.put("keyword", "keyword");

            // Exe API
            HotKeywordApi api = new HotKeywordApi(getActivity()) {

                @Override
                public void onResult(Result result, ApiResponse response) {
                    // The callback can arrive after the fragment is gone, so views are touched
                    // only while it is still alive.
                    if(!isFragmentAlive()) {
                        return;
                    }
                    showNonCancelableLoading();
                    if(result == null) {
                        return;
                    }

                    if (result.status == null) {
                        return;
                    }

                    // Only a status of "0" counts as success. A null result, a null status or any
                    // other status leaves the list unchanged, and nothing is cached.
                    if (!result.status.equals("0")) {
                        return;
                    }

                    Log.e(logTag, "result.hotKeywordArrayList size:"+result.hotKeywordArrayList.size());
                    Type type = new TypeToken<ArrayList<String>>(){}.getType();
                    //save HotKeywordList to database as cache
                    ApiCacheContract.saveObject(getActivity(), getString(R.string.uri_api_hot_keyword), getString(R.string.uri_api_hot_keyword), result.hotKeywordArrayList, type);
                    showHotKeywords(result.hotKeywordArrayList);
                }


                // A duplicate-login response passes the context to the duplicate-login handler
                // instead of showing data.
                @Override
                public void onDuplicateLogin(Context c) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(c);
                }
            };

            // Execute API
            api.requestHotKeywords();
            // Show Loading
            showDefaultLoading();
        }
    }

    /**
     * search key in tab page
     * @param title
     * @param keyword
     */
    private synchronized void searchInTab(String title, String keyword){
        // Sends keyword to the page whose title matches title, starting from result page 1 through
        // each list type's createLoadMoreBundle. A page is looked up by the same index as its
        // matching title, so fragments and tabTitles must stay in the same order. Any exception,
        // including a failed cast or an index past the end of either list, is caught and logged,
        // and the visibility changes below are then skipped. When no title matches, no page is
        // queried, but the pager is still shown.
        try{
            if (title.equals(tabTitles[0])) {
                Log.i(logTag, "Search All for: " + keyword);
                ((SearchAllFragment)fragments.get(0)).querySearchAllData(keyword);
            } else if (title.equals(tabTitles[1])) {
                Log.i(logTag, "Search Song for: " + keyword);
                Bundle bundle = EnumSearchListType.SONG.createLoadMoreBundle(1, keyword);
                ((EnumSearchListTypeFragment)fragments.get(1)).loadData(bundle);
            } else if (title.equals(tabTitles[2])) {
                Log.i(logTag, "Search Singer for: " + keyword);
                Bundle bundle = EnumSearchListType.SINGER.createLoadMoreBundle(1, keyword);
                ((EnumSearchListTypeFragment)fragments.get(2)).loadData(bundle);
            } else if (title.equals(tabTitles[3])) {
                Log.i(logTag, "Search Album for: " + keyword);
                Bundle bundle = EnumSearchListType.ALBUM.createLoadMoreBundle(1, keyword);
                ((EnumSearchListTypeFragment)fragments.get(3)).loadData(bundle);
            } else if (title.equals(tabTitles[4])) {
                Log.i(logTag, "Search Playlist for: " + keyword);
                Bundle bundle = EnumSearchListType.PLAYLIST.createLoadMoreBundle(1, keyword);
                ((EnumSearchListTypeFragment)fragments.get(4)).loadData(bundle);
            } else if (title.equals(tabTitles[5])) {
                Log.i(logTag, "Search lyric for: " + keyword);
                Bundle bundle = EnumSearchListType.LYRIC.createLoadMoreBundle(1, keyword);
                ((EnumSearchListTypeFragment)fragments.get(5)).loadData(bundle);
            }  else if (title.equals(tabTitles[6])) {
                Log.e(logTag, "Search MV for: " + keyword);
                Bundle bundle = EnumSearchListType.MV.createLoadMoreBundle(1, keyword);
                ((EnumSearchListTypeFragment)fragments.get(6)).loadData(bundle);
            }else if (title.equals(tabTitles[7])) {
                Log.e(logTag, "Search User for: " + keyword);
                Bundle bundle = EnumSearchListType.USER.createLoadMoreBundle(1, keyword);
                ((EnumSearchListTypeFragment)fragments.get(7)).loadData(bundle);
            }
            //隱藏其他
            historyList.setVisibility(View.GONE);
            hotKeywordList.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            autoFillLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen each time the view is set up. It loads the tab titles, attaches the
     * auto-fill child, creates the pages and the pager, and wires the search bar's text, focus and
     * editor listeners. It then loads the hot-keyword list and registers the voice launcher. The
     * fields that every other method uses are assigned here.
     */
    @Override
    protected void initFragmentView(ViewGroup view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(logTag, "initFragmentView");
        tabTitles = getActivity().getResources().getStringArray(R.array.SEARCH_TAB_TITLES);
        autoFillLayout = (LinearLayout) view.findViewById(R.id.autoFillLayout);
        autoFillFragment = new SearchAutoFillFragment();
        // commit() is asynchronous, so the auto-fill child may not be attached when this method
        // returns. updateFragmentView therefore posts the searchKey argument's search to the view.
        getChildFragmentManager().beginTransaction().replace(R.id.autoFillLayout, autoFillFragment).commit();
        // The listener is set on the child object right after the commit, so it is in place
        // whether or not the child has been attached yet.
        autoFillFragment.setItemSelectedListener(this);
        // init fragments
        initFragments();
        // init view pager
        viewPager = (ViewPager) view.findViewById(R.id.pagetAdapter);
        // The tab strip is looked up through getRootView() rather than the view passed in.
        tabLayout = (TabLayout) getRootView().findViewById(R.id.tabLayout_search);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Every tab selection is passed to onTabChanged with the tab's text and position.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e(logTag,"onTabSelected: "+tab.getPosition());
                onTabChanged(tab.getText().toString(), tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With autoRefresh false, the tabs are built from the adapter when it is set below, and
        // are not rebuilt when that adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, false);
        pagerAdapter= new ViewPagerAdapter(getChildFragmentManager(), tabTitles).setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        Bundle args = getArguments();
        // Opens the pager on the page passed under R.string.key_tab_select, if present.
        if(args!=null && args.containsKey(getString(R.string.key_tab_select))){
            // Changing the page here also selects its tab, but onTabChanged returns early because
            // searchBar has not been assigned yet.
            viewPager.setCurrentItem(getArguments().getInt(getString(R.string.key_tab_select)));
        }
        // Search History list
        historyList = (RecyclerView) view.findViewById(R.id.historyList);
        // History starts hidden and hot keywords start visible, so the screen opens on the
        // hot-keyword view.
        historyList.setVisibility(View.GONE);
        //Hot Keyword List
        hotKeywordList = (RecyclerView) view.findViewById(R.id.hotKeywordList);
        hotKeywordList.setVisibility(View.VISIBLE);
        // Search Bar
        searchBar = new SearchViewHolder(view, this);
        searchBar.getSearchInput().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e(logTag, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(logTag, "onTextChanged");
                // A change that inserts nothing at position 0 happens when the text is cleared, as
                // setText("") and the clean button do, or when leading characters are deleted.
                // History is shown then, and afterTextChanged may replace it with suggestions if
                // text remains.
                if (start == 0 && count == 0) {
                    showSearchHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e(logTag, "afterTextChanged");
                try{
                    if (!isFragmentAlive()) {
                        return;
                    }

                    if (s == null) {
                        showSearchHistory();
                        return;
                    }

                    // Input that is empty after trimming, such as "   ", counts as empty and shows
                    // history.
                    String keyword = s.toString().trim();
                    if(TextUtils.isEmpty(keyword)){
                        showSearchHistory();
                        return;
                    }

                    Log.e(logTag, "afterTextChanged");
                    searchBar.getIconView().setVisibility(View.VISIBLE);

                    if ( lastKeyword == null )
                        return;

                    // check if some text is modified
                    if (!lastKeyword.equals(keyword)) {
                        showAutoComplete(keyword);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        searchBar.getSearchInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e(logTag, "onFocusChange");
                // History opens on focus only when the input gains focus, history is not already
                // showing and the field is empty; losing focus changes nothing.
                if (v != searchBar.getSearchInput() || !hasFocus) {
                    return;
                } else {
                    Log.e(logTag, "onFocusChange hasFocus commonSearchBarlayout.getSearchText()");
                    if (historyList.getVisibility() == View.VISIBLE)
                        return;

                    if (searchBar.getSearchInput().getText().length() > 0)
                        return;

                    showSearchHistory();
                }
            }
        });

        searchBar.getSearchInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e(logTag, "onEditorAction"+String.valueOf(actionId));
                // IME_NULL covers the enter key from a hardware keyboard, alongside the search
                // action. Both are consumed by returning true, even when only the empty-keyword
                // toast is shown.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    String keyword = searchBar.getSearchInput().getText().toString().trim();
                    if( TextUtils.isEmpty(keyword) ) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.search_empty), Toast.LENGTH_LONG).show();
                    } else {
                        DeviceUtility2.hideKeyboard(getActivity());
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search, TrackEvents.generalKeywordSearch, null, TrackEvents.create(keyword, "關鍵字"), null);
                        performSearch(keyword);
                    }
                    return true;
                }
                return false;
            }
        });

        // get hot keyword list
        loadHotKeywords();
        //register voice search launcher
        registerVoiceSearch();
    }

    @Override
    protected void updateFragmentView(Bundle args) {
        // Sends screen tracking and runs the optional first search. The args parameter is
        // overwritten with getArguments(), so searchKey always comes from the fragment's own
        // arguments. The current page is tracked only once the pager exists.
        setTitleById(-1);
        //send event
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.onlineSearch);
        if(viewPager!=null){
            trackTabPage(viewPager.getCurrentItem());
        }
        args = getArguments();
        if (args == null) {
            return;
        }

        if (args.containsKey("searchKey")) {
            final String searchKey = args.getString("searchKey", null);
            if (searchKey != null && searchKey.length() != 0) {
                // At view creation neither the auto-fill child committed in initFragmentView nor the
                // pager's pages are attached yet, so the searchKey argument is searched once, after
                // the view's pending work has run.
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted run can happen after the view is gone, so it stops unless the
                        // fragment is still alive.
                        if (!isFragmentAlive()) return;
                        Log.e(logTag, "updateFragmentView: doSearch");
                        // Set keyword in searchbar
                        searchBar.getSearchInput().setText(searchKey);
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search, TrackEvents.generalKeywordSearch, null, TrackEvents.create(searchKey, "關鍵字"), null);
                        performSearch(searchKey);
                    }
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_tab;
    }

    //implements AutoFillItemSelectedListener
    @Override
    public void onAutoFillItemSelected(String strKeyword) {
        // Puts the chosen suggestion in the search bar and searches it. Setting the text fires the
        // watcher first, which may show suggestions, but searchInTab then hides the panel and
        // shows the pager. An empty or null suggestion shows only the empty-search toast.
        Log.i(logTag,"onAutoFillItemSelected String:"+strKeyword);
        searchBar.getSearchInput().setText(strKeyword);
        if( TextUtils.isEmpty(strKeyword) ) {
            Toast.makeText(getActivity(), getResources().getString(R.string.search_empty), Toast.LENGTH_LONG).show();
        } else {
            DeviceUtility2.hideKeyboard(getActivity());
            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search, TrackEvents.generalKeywordSearch, null, TrackEvents.create(strKeyword, "關鍵字"), null);
            performSearch(strKeyword);
        }
    }

    /**
     * item selected listener for the tabs in SearchTabFragment
     */
    public void onTabChanged(String title, int position) {
        // Keeps results or suggestions in step with the tab. With an empty field, only the new
        // page is tracked. Otherwise, a visible suggestion panel is refilled, because the event
        // type depends on the tab; if the panel is hidden, the trimmed text is searched in the tab
        // read from the tab strip rather than from title. This path adds nothing to history.
        Log.e(logTag, "onTabSelected Title: "+title+" position: "+position);
        // Still null while initFragmentView is running, for example when a starting page set from
        // the arguments selects a tab before the search bar exists.
        if (searchBar == null)
        {
            return;
        }
        final AutoCompleteTextView keyword = searchBar.getSearchInput();

        if (TextUtils.isEmpty(keyword.getText())) {
            trackTabPage(position);
            return;
        }

        // Get new keyword in EditText
        String keywordStr = keyword.getText().toString().trim();
        // Search based on keywordStr
        if (autoFillLayout.getVisibility() == View.VISIBLE) {
            showAutoComplete(keywordStr);
        } else {
            searchInTab(getCurrentTabTitle(), keywordStr);
        }

        trackTabPage(position);
    }

    /**
     * Maps codes 5002 to 5008 onto pages 1 to 7, for example 5002 to page 1 and 5005 to page 4.
     * Any other code, or a null pager, leaves the page unchanged.
     */
    public void selectTabByCode(int code) {
        if (viewPager != null) {
            if (code == 5002) {
                viewPager.setCurrentItem(1);
            } else if (code == 5003) {
                viewPager.setCurrentItem(2);
            } else if (code == 5004) {
                viewPager.setCurrentItem(3);
            } else if (code == 5005) {
                viewPager.setCurrentItem(4);
            }else if (code == 5006) {
                viewPager.setCurrentItem(5);
            } else if (code == 5007) {
                viewPager.setCurrentItem(6);
            } else if (code == 5008) {
                viewPager.setCurrentItem(7);
            }
        }
    }

    //implements View.OnClickListener
    @Override
    public void onClick(View v) {
        // Dispatches the search bar's buttons by id; any other id is ignored.
        switch (v.getId()) {
            case R.id.cleanBtn:
                // Clearing the text fires the watcher, which already shows history. The explicit
                // showSearchHistory call below runs again after the page data has been reset.
                searchBar.getSearchInput().setText("");
                resetFragments(false);
                //切回search history list
                showSearchHistory();
                break;
            case R.id.voiceBtn:
                try {
                    // A null intent, or any exception while creating or launching it, ends in the
                    // same unsupported-voice toast.
                    Intent intent = searchBar.createVoiceRecognitionIntent( getString( R.string.voice_recognition_prompt ) );
                    if (intent == null) {
                        Toast.makeText(getActivity(),  "此裝置不支援語音識別功能" , Toast.LENGTH_LONG).show();
                        return;
                    }
                    // voiceLauncher is assigned by registerVoiceSearch at the end of
                    // initFragmentView, so this path needs the view to have been set up.
                    voiceLauncher.launch(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),  "此裝置不支援語音識別功能" , Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            case R.id.refreshHotKeyword:
                loadHotKeywords();
                break;
        }
    }
    /**
     * Null until registerVoiceSearch runs, and replaced each time the view is set up.
     */
    private ActivityResultLauncher<Intent> voiceLauncher = null;
    /**
     * Registers the recognizer result handler with the fragment. The Activity Result API rejects a
     * registration once the fragment is past the created state, so this call belongs with view
     * setup rather than in a click handler.
     */
    private void registerVoiceSearch() {
        voiceLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                // Nothing happens unless the result carries data, reports
                                // RESULT_OK and holds at least one recognized string.
                                try{
                                    if (result == null)
                                        return;

                                    if(result.getData() == null)
                                        return;

                                    Log.e(logTag, "mARLVoiceSearch onActivityResult:"+result.getResultCode());
                                    if( result.getResultCode() != -1 ) { // -1 represents RESULT_OK
                                        return;
                                    }
                                    AutoCompleteTextView searchText = searchBar.getSearchInput();

                                    ArrayList<String> voiceResult = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                                    if (voiceResult == null || voiceResult.size() <= 0) {
                                        return;
                                    }

                                    // replace text
                                    searchText.setText(voiceResult.get(0));
                                    // search
                                    String voiceStr = searchText.getText().toString();
                                    // The first entry of EXTRA_RESULTS is used. The text is read
                                    // back from the field after setText, so the search uses
                                    // exactly what the field now holds.
                                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.search, TrackEvents.generalKeywordSearch, null, TrackEvents.create(voiceStr, "關鍵字"), null);
                                    performSearch(voiceStr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }
    @Override
    public void onDestroy() {
        // Clears the pages' stored search data after the base class teardown; resetFragments skips
        // this when the activity is finishing.
        super.onDestroy();
        Log.e(logTag, "onDestroy");
        resetFragments(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(logTag, "onDestroyView");
    }
}

/*
 * Runs the music search screen: the text box drives four suggestion tabs, and submitting a keyword
 * switches to four result tabs that load matching songs, singers, albums or lyrics. A search can
 * be submitted from the search button, the voice recognizer, a picked suggestion or a history row,
 * and each of these ends in doSearch. doSearch saves the keyword to a stored history, and
 * updateListFragment hands the current result tab's fragment a request bundle. Shared state
 * decides what is shown: isSearchResult picks which half of the eight tabs is visible, and
 * lastSearch with lastSearchMap records which result tabs already hold the current keyword. Any
 * edit to the text box returns the screen to suggestion mode. Setup runs initView, initHandler and
 * initTabHost in that order, because each one uses views found by the one before.
 */
package com.melnolin.gPhone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import androidx.fragment.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.reflect.TypeToken;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.adapter.SearchAutoFillListAdapter;
import com.melnolin.model.Song;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneUtil;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.view.AlbumListFragment;
import com.melnolin.gPhone.view.SearchAutoFillListFragment;
import com.melnolin.gPhone.view.SearchLyricListFragment;
import com.melnolin.gPhone.view.SearchSongListFragment;
import com.melnolin.gPhone.view.SingerListFragment;
import androidx.fragment.app.FragmentTabHost;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements the suggestion-picked callback so each autofill fragment can hand a chosen suggestion
 * back here; updateAutoFillListFragment registers the activity on that fragment each time it
 * reloads.
 */
@SuppressLint("NewApi")
public class SearchResultActivity extends FragmentActivity implements SearchAutoFillListFragment.autoFillItemSelectedListener{
	private static final String TAG = SearchResultActivity.class.getName();
	private AutoCompleteTextView searchText;
	private ImageView cleanBtn;
	private Button voiceBtn, searchBtn;
	private FragmentTabHost mTabHost;
	
	/**
	 * Keyword of the latest submitted search; onTabChanged uses it to load a result tab the user
	 * switches to after searching.
	 */
	private String lastSearch;
	/**
	 * Maps a result tab tag to the keyword that tab last loaded. doSearch clears it, so after a
	 * new search each result tab counts as stale until it is shown and loaded once.
	 */
	private Map<String, String> lastSearchMap = new HashMap<String, String>();
	private RelativeLayout historyLayout;

	private ListView historyListView;
	private SearchAutoFillListAdapter adapter;
	/**
	 * The autofill tags name tabs 0 to 3 and the result tags name tabs 4 to 7; those indices come
	 * from the order of the addTab calls in initTabHost, not from these strings.
	 */
	private static final String AUTOFILL_SONG_TAB_TAG = "af3_song";
	private static final String AUTOFILL_ALBUM_TAB_TAG = "af1_album";
	private static final String AUTOFILL_LYRIC_TAB_TAG = "af4_lyric";
	private static final String AUTOFILL_SINGER_TAB_TAG = "af2_singer";
	private static final String  SONG_TAB_TAG = "song";
	private static final String SINGER_TAB_TAG = "singer";
	private static final String ALBUM_TAB_TAG = "album";
	private static final String LYRIC_TAB_TAG = "lyric";
	
	/**
	 * False shows the four suggestion tabs, true shows the four result tabs; the text watcher sets
	 * it false on every edit, and doSearch sets it true.
	 */
	private boolean isSearchResult = false;
	/**
	 * Request code matched in onActivityResult to pick out the speech recognizer's reply.
	 */
	private static final int VOICE_SEARCH_CODE = 1;
	
	@Override
	public void onBackPressed(){
		// Calls BaseService.switchUIBack and then finishes, in place of the default back handling.
		BaseService.switchUIBack(this);
		finish();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Reports the activity's start and stop to the Google Analytics EasyTracker so screen
		// sessions are recorded.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState outstate is null:" + (outState==null));
		// The cast holds because the field is created as a HashMap. Together with the current box
		// text, this bundle becomes the extras of the restarted activity in onCreate.
		outState.putSerializable("lastSearchMap", (HashMap<String,String>)lastSearchMap);
		outState.putString("lastSearch", searchText.getText().toString());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		try{
			// On restore, a fresh instance is started with the saved bundle as its extras and this
			// one finishes, so setup runs only in an instance created without saved fragment
			// state; the new instance reads "lastSearch" back in initTabHost.
			if(savedInstanceState != null){
				Intent i = new Intent(SearchResultActivity.this, SearchResultActivity.class);
				i.putExtras(savedInstanceState);
				startActivity(i);
				finish();
			}else{
				initView();
				initHandler();
				initTabHost();
			}
		}catch(Exception e){
			// A failure during setup is passed to GPhoneUtil.setErrorMsg instead of escaping
			// onCreate.
			GPhoneUtil.setErrorMsg(this, e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a successful reply to the voice request is handled here; everything still reaches
	    // the superclass afterwards.
	    if (requestCode == VOICE_SEARCH_CODE && resultCode == RESULT_OK) {
	    	try{
		        // Search for the first string the recognition engine thought it heard
		        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		        if(matches != null && matches.size()>0){
		        	// Setting the text first fires the text watcher, which switches to suggestion
		        	// mode; doSearch then switches to result mode with the recognized words.
		        	searchText.setText(matches.get(0));
		        	String keyWord = searchText.getText().toString();
		        	doSearch(keyWord);
		        }
	    	}catch(Exception e){
	    		GPhoneUtil.setErrorMsg(this, e);
	    	}
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	private void initView(){
		searchText = (AutoCompleteTextView)findViewById(R.id.searchText);
		voiceBtn = (Button)findViewById(R.id.voiceBtn);
		searchBtn = (Button)findViewById(R.id.searchBtn);
		cleanBtn = (ImageView)findViewById(R.id.cleanBtn);
		historyLayout = (RelativeLayout)findViewById(R.id.historyLayout);
		historyListView = (ListView)findViewById(R.id.historyListView);
		
		//setup views
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// The tab host must be set up with the fragment manager and the realtabcontent container
		// before initTabHost adds any tab.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        // setDividerPadding exists only from API 14, so older devices keep the default padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	mTabHost.getTabWidget().setDividerPadding(0);
        }
	}
	private void initTabHost(){
		// The same args bundle goes to all eight tabs and carries the empty-list text and theme 0.
		Bundle args = new Bundle();
		args.putString("ARG_EMPTY_TEXT", getResources().getString(R.string.LABEL_SEARCH_NoKeyword));
		args.putInt("ARG_THEME", 0);
		
		
		// Tab indices follow the order of the addTab calls: suggestions are song 0, singer 1,
		// album 2, lyric 3, and results are song 4, singer 5, album 6, lyric 7. switchTabTag and
		// switchTabHostView depend on this order, so a new tab must keep the two halves aligned.
		View afTabItemView2 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView afTabName2 = (TextView)afTabItemView2.findViewById(R.id.tabNameText);
		afTabName2.setText(R.string.song);
		mTabHost.addTab(mTabHost.newTabSpec(AUTOFILL_SONG_TAB_TAG).setIndicator(afTabItemView2), SearchAutoFillListFragment.class, args);
		
		
		View afTabItemView = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView afTabName = (TextView)afTabItemView.findViewById(R.id.tabNameText);
		afTabName.setText(R.string.singer);
		mTabHost.addTab(mTabHost.newTabSpec(AUTOFILL_SINGER_TAB_TAG).setIndicator(afTabItemView), SearchAutoFillListFragment.class, args);
		
		
		View afTabItemView3 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView afTabName3 = (TextView)afTabItemView3.findViewById(R.id.tabNameText);
		afTabName3.setText(R.string.album);
		mTabHost.addTab(mTabHost.newTabSpec(AUTOFILL_ALBUM_TAB_TAG).setIndicator(afTabItemView3), SearchAutoFillListFragment.class, args);
		
		
		View afTabItemView4 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView afTabName4 = (TextView)afTabItemView4.findViewById(R.id.tabNameText);
		afTabName4.setText(R.string.lyric);
		mTabHost.addTab(mTabHost.newTabSpec(AUTOFILL_LYRIC_TAB_TAG).setIndicator(afTabItemView4), SearchAutoFillListFragment.class, args);
		
		
		
		View tabItemView2 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView tabName2 = (TextView)tabItemView2.findViewById(R.id.tabNameText);
		tabName2.setText(R.string.song);
		mTabHost.addTab(mTabHost.newTabSpec(SONG_TAB_TAG).setIndicator(tabItemView2), SearchSongListFragment.class, args);
		
		View tabItemView = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView tabName = (TextView)tabItemView.findViewById(R.id.tabNameText);
		tabName.setText(R.string.singer);
		mTabHost.addTab(mTabHost.newTabSpec(SINGER_TAB_TAG).setIndicator(tabItemView), SingerListFragment.class, args);
		
		
		View tabItemView3 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView tabName3 = (TextView)tabItemView3.findViewById(R.id.tabNameText);
		tabName3.setText(R.string.album);
		mTabHost.addTab(mTabHost.newTabSpec(ALBUM_TAB_TAG).setIndicator(tabItemView3), AlbumListFragment.class, args);
		
		
		View tabItemView4 = LayoutInflater.from(this).inflate(R.layout.tabview, null);
		TextView tabName4 = (TextView)tabItemView4.findViewById(R.id.tabNameText);
		tabName4.setText(R.string.lyric);
		mTabHost.addTab(mTabHost.newTabSpec(LYRIC_TAB_TAG).setIndicator(tabItemView4), SearchLyricListFragment.class, args);
		
		
		// The starting tab is the singer autofill tab. It is chosen before the listener is set: the
		// tab host attaches its fragment only once it is on the window, after onCreate.
		mTabHost.setCurrentTabByTag(AUTOFILL_SINGER_TAB_TAG);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			public void onTabChanged(String tabId) {
				Log.i(TAG, "onTabChanged tabId:" + tabId +"\nonTabChanged lastSearchMap.get(tabId):" + lastSearchMap.get(tabId));
				
				// Runs pending fragment transactions so the newly shown tab's fragment is attached
				// and findFragmentByTag in the update methods can find it.
				getSupportFragmentManager().executePendingTransactions();
				// In suggestion mode the tab reloads suggestions for the current text. In result
				// mode a tab reloads only if a search was made and the tab has not loaded that
				// keyword yet. For example, after searching "rock" on songs the map holds
				// song→"rock", so going back to songs does nothing, while the first visit to
				// albums loads "rock".
				if(!isSearchResult){
					updateAutoFillListFragment(tabId, searchText.getText().toString());
				}else if(!TextUtils.isEmpty(lastSearch) && !(!TextUtils.isEmpty(lastSearchMap.get(tabId)) && lastSearchMap.get(tabId).equals(lastSearch))){
					updateListFragment(tabId, lastSearch);
				}
			}});
		// Starts in suggestion mode, with tabs 4 to 7 hidden.
		switchTabHostView(isSearchResult);
		
		// This runs after the listener and the starting tab are set, and once the tab host is on
		// the window and has attached the tab's fragment, so the restored text fires the text
		// watcher and loads autofill for the current tab.
		if(getIntent().getExtras()!=null){
			mTabHost.post(new Runnable(){
				public void run() {
					searchText.setText(getIntent().getExtras().getString("lastSearch"));
				}});
		}
	}
	private void initHandler(){
		voiceBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Launches the platform speech recognizer; its reply arrives in onActivityResult
				// under VOICE_SEARCH_CODE.
				Intent it = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);  
		        // 設定開啟辨識器的指令參數
		        it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
		                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		        // 告訴使用者作說話
		        it.putExtra(RecognizerIntent.EXTRA_PROMPT,
		        		getResources().getString(R.string.LABEL_VoiceSearchWording));
		        startActivityForResult(it, VOICE_SEARCH_CODE);
			}});
		
		searchBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Whitespace is trimmed, so a box that holds only spaces shows the no-keyword
				// toast instead of searching.
				String keyWord = searchText.getText().toString().trim();
				if(TextUtils.isEmpty(keyWord)){
					Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.LABEL_SEARCH_NoKeyword), Toast.LENGTH_LONG).show();
				}else{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before the search runs.
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					
					doSearch(keyWord);
				}
			}});
		cleanBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which shows the history list and hides this
				// button.
				searchText.setText("");
			}});
		searchText.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			// Runs on every change, including the setText calls made by voice, history, restore
			// and suggestion picks. It returns to suggestion mode, maps a result tab to its
			// suggestion twin (tab 6 becomes 2) and reloads suggestions for the new text.
			public void afterTextChanged(Editable s) {
				Log.w(TAG, "afterTextChanged mTabHost.getCurrentTab():" + mTabHost.getCurrentTab());
				isSearchResult = false;
				switchTabHostView(isSearchResult);
				// Empty text rebuilds the history list, so searches saved since it was last built
				// appear.
				if(s.toString().length() == 0){
					historyLayout.setVisibility(View.VISIBLE);
					historyListView.setVisibility(View.VISIBLE);
					
					initHistoryList();
					
					cleanBtn.setVisibility(View.GONE);
				}else if(s.toString().length() > 0){
					historyLayout.setVisibility(View.GONE);
					historyListView.setVisibility(View.GONE);
					cleanBtn.setVisibility(View.VISIBLE);
				}
				// Changing the tab can itself fire onTabChanged, and because isSearchResult is
				// already false that call loads suggestions too.
				mTabHost.setCurrentTab(switchTabTag(mTabHost.getCurrentTab()));
				updateAutoFillListFragment(mTabHost.getCurrentTabTag(), s.toString());
			}});
		
		// The header is added before initHistoryList sets an adapter, which older platform
		// versions require.
		View header = View.inflate(this, R.layout.list_search_header, null);
		historyListView.addHeaderView(header);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The header row takes position 0, and the header-wrapping adapter returns null
				// for it, so taps on the header do nothing. A tap on a history row puts its title
				// in the box and searches it.
				if((Song)arg0.getAdapter().getItem(arg2) != null){
					String s = ((Song) arg0.getAdapter().getItem(arg2)).getTitle();
					searchText.setText(s);
					doSearch(s);
				}
			}});
		initHistoryList();
	}
	private void initHistoryList(){
		// History strings are wrapped in Song objects because the list adapter takes Songs. At
		// most 11 entries are shown, though the loop reads the whole stored list.
		Iterator<String>it = getSearchHistory().iterator();
		Song s;
		ArrayList<Song>li = new ArrayList<Song>();
		while(it.hasNext()){
			s = new Song();
			s.setTitle(it.next());
			if(li.size()<11){
				li.add(s);
			}
		}
		// A new adapter is built on every call and replaces the list view's previous one.
		adapter = new SearchAutoFillListAdapter(this, new ArrayList<Song>());
		adapter.setDataList(li);
		adapter.notifyDataSetChanged();
		historyListView.setAdapter(adapter);
	}
	private void updateListFragment(String tabId, String keyWord){
		// Shows the result tabs, then builds a request bundle for the given result tab and
		// restarts that fragment's loader. REQUEST_PARAM is a query fragment: "a b" becomes
		// "keyword=a%20b&". A tag other than the four result tags loads nothing but is still
		// recorded in lastSearchMap.
		try{
			switchTabHostView(isSearchResult);
			/* update List Fragment content */
			
			if(tabId.equals(ALBUM_TAB_TAG)){
				Log.i(TAG, "Search ALBUM for: " + keyWord);
	    		AlbumListFragment albumFragment = (AlbumListFragment)getSupportFragmentManager().findFragmentByTag(ALBUM_TAB_TAG);
	    		Bundle a = new Bundle();
	    		a.putString("REQUEST_TAG", "search_album_array");
	    		a.putString("REQUEST_PARAM", "keyword=" + Uri.encode(keyWord) + "&");
	    		a.putString("PARSER_TAG", "album_item");
	    		albumFragment.setEmptyText(getResources().getString(R.string.LABEL_SEARCH_NoSongList));
	    		albumFragment.restartLoader(a);
			}else if(tabId.equals(SINGER_TAB_TAG)){
				Log.i(TAG, "Search SINGER for: " + keyWord);
	    		SingerListFragment fragment = (SingerListFragment)getSupportFragmentManager().findFragmentByTag(SINGER_TAB_TAG);
	    		Bundle a = new Bundle();
	    		a.putString("REQUEST_TAG", "search_singer_array");
	    		a.putString("REQUEST_PARAM", "keyword=" + Uri.encode(keyWord) + "&");
	    		a.putString("PARSER_TAG", "singer_item");
	    		fragment.setEmptyText(getResources().getString(R.string.LABEL_SEARCH_NoSongList));
	    		fragment.restartLoader(a);
			}else if(tabId.equals(SONG_TAB_TAG)){
				Log.i(TAG, "Search SONG for: " + keyWord);
	    		SearchSongListFragment songFragment = (SearchSongListFragment)getSupportFragmentManager().findFragmentByTag(SONG_TAB_TAG);
	    		Bundle a = new Bundle();
	    		a.putString("REQUEST_TAG", "search_song");
	    		a.putString("REQUEST_PARAM", "keyword=" + Uri.encode(keyWord) + "&");
	    		a.putString("PARSER_TAG", "song");
	    		songFragment.setEmptyText(getResources().getString(R.string.LABEL_SEARCH_NoSongList));
	    		songFragment.restartLoader(a);
			}else if(tabId.equals(LYRIC_TAB_TAG)){
				Log.i(TAG, "Search LYRIC for: " + keyWord);
				SearchLyricListFragment lyricFragment = (SearchLyricListFragment)getSupportFragmentManager().findFragmentByTag(LYRIC_TAB_TAG);
	    		Bundle a = new Bundle();
	    		a.putString("REQUEST_TAG", "search_lyrics");
	    		a.putString("REQUEST_PARAM", "keyword=" + Uri.encode(keyWord) + "&");
	    		a.putString("PARSER_TAG","song");
	    		lyricFragment.setEmptyText(getResources().getString(R.string.LABEL_SEARCH_NoSongList));
	    		lyricFragment.restartLoader(a);
			}
			// Records that this tab now holds the keyword, so onTabChanged skips reloading it.
			lastSearchMap.put(tabId, keyWord);
		}catch(Exception e){
			GPhoneUtil.setErrorMsg(this, e);
		}
	}
	private void updateAutoFillListFragment(String tabId, String keyWord){
		Log.i(TAG, "updateAutoFillListFragment keyWord: " + keyWord);
		try{
			switchTabHostView(isSearchResult);
			// Only autofill tags match here. Song, album and singer suggestions differ only in
			// event_type (0, 1 and 2), while the lyric tab is handed the text directly instead of
			// restarting a loader.
			if(tabId.equals(AUTOFILL_SONG_TAB_TAG)){
				Log.i(TAG, "Search AUTOFILL_SONG for: " + keyWord);
	    		SearchAutoFillListFragment fragment = (SearchAutoFillListFragment)getSupportFragmentManager().findFragmentByTag(AUTOFILL_SONG_TAB_TAG);
	    		Bundle a = new Bundle();
	    		a.putString("REQUEST_TAG", "autoComplete");
	    		a.putString("REQUEST_PARAM", "keyword=" + Uri.encode(keyWord) + "&event_type=0&");
	    		a.putString("PARSER_TAG","title");
	    		fragment.setOnAutoFillItemSelectedListener(this);
	    		fragment.restartLoader(a);
			}else if(tabId.equals(AUTOFILL_ALBUM_TAB_TAG)){
				Log.i(TAG, "Search AUTOFILL_ALBUM for: " + keyWord);
	    		SearchAutoFillListFragment fragment = (SearchAutoFillListFragment)getSupportFragmentManager().findFragmentByTag(AUTOFILL_ALBUM_TAB_TAG);
	    		Bundle a = new Bundle();
	    		a.putString("REQUEST_TAG", "autoComplete");
	    		a.putString("REQUEST_PARAM", "keyword=" + Uri.encode(keyWord) + "&event_type=1&");
	    		a.putString("PARSER_TAG","title");
	    		fragment.setOnAutoFillItemSelectedListener(this);
	    		fragment.restartLoader(a);
			}else if(tabId.equals(AUTOFILL_SINGER_TAB_TAG)){
				Log.i(TAG, "Search AUTOFILL_SINGER for: " + keyWord);
				SearchAutoFillListFragment fragment = (SearchAutoFillListFragment)getSupportFragmentManager().findFragmentByTag(AUTOFILL_SINGER_TAB_TAG);
	    		Bundle a = new Bundle();
	    		a.putString("REQUEST_TAG", "autoComplete");
	    		a.putString("REQUEST_PARAM", "keyword=" + Uri.encode(keyWord) + "&event_type=2&");
	    		a.putString("PARSER_TAG","title");
	    		fragment.setOnAutoFillItemSelectedListener(this);
	    		fragment.restartLoader(a);
			}else if(tabId.equals(AUTOFILL_LYRIC_TAB_TAG)){
				Log.i(TAG, "Search AUTOFILL_LYRIC for: " + keyWord);
				SearchAutoFillListFragment fragment = (SearchAutoFillListFragment)getSupportFragmentManager().findFragmentByTag(AUTOFILL_LYRIC_TAB_TAG);
	    		fragment.onLyricTabTextChanged(keyWord);
	    		fragment.setOnAutoFillItemSelectedListener(this);
			}
		}catch(Exception e){
			GPhoneUtil.setErrorMsg(this, e);
		}
	}
	private void doSearch(String keyWord){
		// lastSearch is set and lastSearchMap cleared before the tab moves, so the tab-change
		// listener treats the new tab as not yet loaded; after that the current result tab loads
		// the keyword.
		isSearchResult = true;
		lastSearch = keyWord;
		lastSearchMap.clear();
		
		// History is saved before the load starts, whether or not the load succeeds.
		saveSearchHistory(keyWord);
		
		// From suggestion tab 1 (singer) this moves to result tab 5 (singer).
		mTabHost.setCurrentTab(switchTabTag(mTabHost.getCurrentTab()));
		updateListFragment(mTabHost.getCurrentTabTag(), keyWord);
	}
	
	
	/**
	 * Maps between a suggestion tab and its result twin, which are 4 apart. In result mode,
	 * indices 0 to 3 gain 4 (2 becomes 6); in suggestion mode, 4 to 7 wrap to 0 to 3 (7 becomes
	 * 3). An index already in the right half is returned unchanged.
	 */
	private int switchTabTag(int currentTab){
		int switchSize = 4;
		if(isSearchResult && currentTab < switchSize){
			currentTab +=  switchSize;
		}else if(!isSearchResult && currentTab >= switchSize){
			currentTab %= switchSize;
		}
		return currentTab;
	}
	
	private void switchTabHostView(boolean isResultView){
		// Relies on exactly eight tab views, and shows either the first four or the last four.
		if(isResultView){
			mTabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(4).setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(5).setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(7).setVisibility(View.VISIBLE);
		}else{
			mTabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.VISIBLE);
			mTabHost.getTabWidget().getChildTabViewAt(4).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(6).setVisibility(View.GONE);
			mTabHost.getTabWidget().getChildTabViewAt(7).setVisibility(View.GONE);
		}
	}
	private void saveSearchHistory(String keyWord){
		// Moves the keyword to the front of the stored history: each equal entry is removed, then
		// the keyword is inserted at index 0. Searching "b" with history [a, b, c] stores [b, a,
		// c]. Matching is exact and case-sensitive.
		ArrayList<String>li = getSearchHistory();
		
		Iterator<String>it = li.iterator();
		while(it.hasNext()){
			String history = it.next();
			if(keyWord.equals(history) ){
				it.remove();
			}
		}
		
		li.add(0, keyWord);
		
		// The TypeToken carries the full ArrayList<String> type to the stored-object helper under
		// the SEARCH_HISTORY_GSON key.
		Type t = new TypeToken<ArrayList<String>>() {}.getType();
		AccountSharedPreferences.putObject(this, "SEARCH_HISTORY_GSON", li, t);
	}
	private ArrayList<String> getSearchHistory(){
		Type t = new TypeToken<ArrayList<String>>() {}.getType();
		ArrayList<String>li = (ArrayList<String>)AccountSharedPreferences.getObject(this, "SEARCH_HISTORY_GSON", t);
		// Nothing stored yields an empty list, so callers can iterate without a null check.
		if(li==null){
			li = new ArrayList<String>();
		}
		return li;
	}
	@Override
	public void onAutoFillItemSelected(String s) {
		// Called by a suggestion fragment when a suggestion is picked. setText fires the watcher
		// first, and then a non-empty pick hides the keyboard and searches the same way the search
		// button does.
		Log.i(TAG, "onAutoFillItemSelected String:" + s);
		searchText.setText(s);
		if(TextUtils.isEmpty(s)){
			Toast.makeText(this, getResources().getString(R.string.LABEL_SEARCH_NoKeyword), Toast.LENGTH_LONG).show();
		}else{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			
			doSearch(s);
		}
	}
}

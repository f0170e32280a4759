/*
 * Shows one playlist's header, control buttons and song list, reading the songs either from the
 * local content provider or from a REST call, depending on how the playlist is stored locally.
 * getPlaylistType asks the content provider on every call and maps the answer to MY_EDIT,
 * OTHER_USER or NO. initFragmentView uses that scope to pick an adapter and start either the
 * cursor loader (id 202) or the REST loader (id 201). The loader callbacks then fill the header,
 * the footer counts and the button states. The arguments built by createArguments carry the query
 * for both loaders, so they must be set before the view is created. Tracing or untracing a
 * playlist goes through tellServerTracePlayList, which on success swaps the adapter and restarts
 * the other loader.
 */
package com.melnolin.gPhone.fragment;

import com.melnolin.gPhone.R;
import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.ui.View.ShowMoreTextUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.tordenia.utility.PrefsStore;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.restloader.SongItemListLoader;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.DuplicateSongSplitter;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.SetPlayListApi;

import app.screens.TrackerLabels;
import app.sync.SyncHelper;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;
import animation.AnimatedClickHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Serves as the click listener for the header and control buttons and as the toolbar menu
 * listener; the root layout and recycler view come from the base class through getLayoutId and
 * initFragmentView.
 */
public class PlaylistInfoFragment extends RecyclerViewFragment implements View.OnClickListener,
		Toolbar.OnMenuItemClickListener {
	private static final String TAG = PlaylistInfoFragment.class.getSimpleName();

	private AppBarLayout appBarLayout;
	private Toolbar toolbar;

	private RelativeLayout headerContainer;
	
	private View headerView;
	private RelativeLayout coverLayout;
	private LinearLayout coverImageGroup;
	/**
	 * Shown in both cover modes with the first cover blurred; coverImageThird and coverImageFourth
	 * are only sized in initHeaderViews.
	 */
	private ImageView coverImageFirst; //blur
	private ImageView coverImageThird;
	private ImageView coverImageFourth;
	private RelativeLayout singleCoverLayout;
	private RadiusImageView singleCoverImage;
	private LinearLayout fourCoverLayout;
	private TextView titleText;
	private LinearLayout ownerLayout;
	private RadiusImageView ownerAvatar;
	private TextView ownerNameText;
	private TextView descriptionText;
	private ChromeCastMenuItemFactory chromeCastMenuItemFactory;

	private View controlsView = null;
	private RelativeLayout playLayout = null;
	private RelativeLayout shareLayout = null;
	private RelativeLayout traceLayout = null;
	private RelativeLayout sortLayout = null;
	private RelativeLayout addSongsLayout = null;
	/** trace icon */
	private ImageView traceIcon = null;

	/**
	 * Backs the REST path (scope NO); tellServerTracePlayList nulls it when it switches to the
	 * local path.
	 */
	private UiListSongRVLAdapter songAdapter = null;
	/**
	 * Backs the cursor path (MY_EDIT and OTHER_USER); starts with a null list that the cursor
	 * loader fills, and is nulled when an untrace switches back to REST.
	 */
	private UiListSongRVLAdapter dbSongAdapter = null;
    /** the bottom view show total number of songs and playlist play duration time */
	private UiListSongFooterViewHolder footerViewHolder = null;

	/**
	 * Holds the playlist id in getName, used for every content-provider query, loader query and
	 * analytics event; untracing replaces it with a new instance.
	 */
	private QueryInfoPlaylist queryInfo = null;

	/**
	 * Taken from the AUTO_PLAY argument and consumed by the first successful REST result, then
	 * cleared so later reloads do not start playback again; the cursor path never reads it.
	 */
	private boolean autoPlay = false;

	/**
	 * Created on the first press of the more button and then reused, with its items refreshed each
	 * time.
	 */
	private PopupListHolder popupWindow = null;

	/**
	 * Non-null while a trace request is pending; tellServerTracePlayList refuses a second request
	 * until onResult clears it.
	 */
	private SetPlayListApi setPlaylistApi = null;

	/**
	 * Builds a fresh argument Bundle for this fragment; see fillPlaylistArguments for what it
	 * holds.
	 */
	public static Bundle createArguments(Context context, QueryInfoPlaylist playlistQuery, boolean isSearch) {
		Bundle bundle = new Bundle();
		return fillPlaylistArguments(context, bundle, playlistQuery, isSearch);
	}

	/**
	 * Writes the cursor query into playlistQuery and, unless isSearch, the REST loader arguments
	 * into bundle. If either bundle or playlistQuery is null, the bundle comes back unchanged. It
	 * also rewrites the fragment's own arguments in place after an untrace.
	 */
	private static Bundle fillPlaylistArguments(Context context, Bundle bundle,
			QueryInfoPlaylist playlistQuery, boolean isSearch) {

		if (bundle != null && playlistQuery != null) {
			// These four setters become the CursorLoader's uri, selection, selectionArgs and sort
			// order in onCreateLoader. For example, playlist id 55 gives songs with
			// playlist_id=55, ordered by sort_index ascending.
			playlistQuery.setUri(SongContract.CONTENT_URI);
			playlistQuery.setType("playlist_id=?");
			playlistQuery.setTags(new String[] { playlistQuery.getName() });
			playlistQuery.setVersion("sort_index ASC");
			playlistQuery.setRemark(context.getString(R.string.JFY_Playlist_Remark));

			// Search arguments get no ARG_API_TAG, so isSongPlaylistArgs is false for them and
			// initFragmentView starts no REST loader; such a playlist only loads if it is stored
			// locally.
			if (!isSearch) {
				String apiArgsParams = "playlistid=" + playlistQuery.getName();
				bundle.putString("ARG_API_TAG", "song_playlist");
				bundle.putString("ARG_API_PARAM", apiArgsParams);
				bundle.putString("ARG_PARSE_TAG_Object_Class", "song_item");

				// Maps each entry of playlist_tag_list to itself, so the REST parser keeps those
				// text fields under their own names; onClick later reads entries 2 and 3 of the
				// same array back from the cached response.
				HashMap<String, String> map = new HashMap<>();
				String[] tagList = context.getResources().getStringArray(R.array.playlist_tag_list);
				for(String tag: tagList) {
					map.put(tag, tag);
				}
				bundle.putSerializable("ARG_PARSE_TAG_Text", map);
			}

			bundle.putParcelable(QueryInfoPlaylist.SIMPLE_NAME, playlistQuery);
		}
		return bundle;
	}
	
	/**
	 * The REST path is chosen only when ARG_API_TAG equals song_playlist; a missing key yields the
	 * default "null" string, which avoids a null dereference and returns false.
	 */
	private boolean isSongPlaylistArgs(Bundle args){
		if( args == null ) {
			return false;
		}
		String apiTag = args.getString("ARG_API_TAG", "null");
		if (apiTag.equals("song_playlist")) {
			return true;
		}
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_playlist_info;
	}

	@Override
	protected void initFragmentView(ViewGroup rootViewGroup, LayoutInflater fragmentInflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initFragmentView(rootViewGroup, fragmentInflater, container, savedInstanceState);
		// The divider setup and margins go on the base class's recycler view before any adapter is
		// attached.
		RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), getRecyclerView());

		setRecyclerMargins(getRecyclerView());

		// Must be read before initControlPlaySortButton, because that method calls
		// getPlaylistType, which dereferences queryInfo.
		queryInfo = getArguments().getParcelable(QueryInfoPlaylist.SIMPLE_NAME);

		LinearLayout viewContainer = rootViewGroup.findViewById(R.id.controlbar);
		// Inflated without attaching so the layout parameters come from the control bar, then
		// added explicitly.
		controlsView = fragmentInflater.inflate(R.layout.playlist_control_buttons, viewContainer, false);
		viewContainer.addView(controlsView);

		playLayout = controlsView.findViewById(R.id.playOwnBtnContainer);
		shareLayout = controlsView.findViewById(R.id.shareBtnContainer);
		traceLayout = controlsView.findViewById(R.id.collectSelectBtnContainer);
		sortLayout = controlsView.findViewById(R.id.sortBtnContainer);
		addSongsLayout = controlsView.findViewById(R.id.plusBtnContainer);
		traceIcon = controlsView.findViewById(R.id.mCollectImageView);

		playLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		traceLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		addSongsLayout.setOnClickListener(this);

		// Needs the control layouts found above to exist; it sets share, trace and sort visibility
		// for the current scope.
		initControlPlaySortButton();

		appBarLayout = rootViewGroup.findViewById(R.id.mPlaylistAppBarLayout);
		toolbar = rootViewGroup.findViewById(R.id.mPlaylistToolbar);
		headerContainer = rootViewGroup.findViewById(R.id.mPlaylistBackgroundContainerRelativeLayout);
		// Inflated unattached and added to headerContainer only after the toolbar and Chromecast
		// item are set up.
		headerView = fragmentInflater.inflate(R.layout.playlist_info_header, rootViewGroup, false);

		initHeaderViews();

		String playlistTitle = getResources().getString(R.string.Playlist_Info_Title);
		// Inflates menu_playlist_info into the toolbar with this fragment as listener;
		// initPlaylistMenuItem later addresses the first item of that menu by index.
		AppBarUtility.setupToolbar(getActivity(), playlistTitle, "", toolbar, appBarLayout, -1, R.menu.menu_playlist_info, this);

		chromeCastMenuItemFactory = new ChromeCastMenuItemFactory();
		chromeCastMenuItemFactory.createChromeCastMenuItem(
				this.getActivity(), this.toolbar.getMenu(), R.id.chromeCastRouteButton_PlaylistInfoFragment, false);
		headerContainer.addView(headerView);
		initPlaylistMenuItem();

		autoPlay = getArguments().getBoolean("AUTO_PLAY", false);

		// A single footer is built here and shared by every adapter this fragment creates,
		// including those made later in tellServerTracePlayList.
		View footerItem = fragmentInflater.inflate(R.layout.listsong_view_footer, getRecyclerView(), false);
		footerViewHolder = new UiListSongFooterViewHolder(footerItem);

		// Content stays hidden until a loader callback calls showContent(true).
		showContent(false);

		toolbar.setTitle(getActionBarTitle());

		queryInfo = getArguments().getParcelable(QueryInfoPlaylist.SIMPLE_NAME);
		Log.e(TAG, "queryInfoPlaylist.getPlaylistId:" + queryInfo.getName());

		// Without a remark, the default playlist title is used.
		if (!TextUtils.isEmpty(queryInfo.getRemark())) {
			setTitle(getArguments().getString(queryInfo.getRemark()));
		} else {
			setTitle(getString(R.string.Default_Playlist_Title));
		}

		Bundle restLoaderArgs = getArguments();

		// Chooses the data source: a local playlist (scope MY_EDIT or OTHER_USER) loads through
		// the cursor loader, and otherwise REST arguments start the REST loader. When neither
		// applies, no adapter is set and no loader starts.
		if (getPlaylistType() == PlaylistScope.MY_EDIT) {
			Log.e(TAG, "initFragmentView 4 : My db playlist MY_EDIT");
			setActionBarState(false, false);
			// The list starts null; loadInBackground fills the adapter from the cursor before
			// initPlaylistFromDB commits it.
			dbSongAdapter = new UiListSongRVLAdapter(getActivity(), null, 111);
			// Only the MY_EDIT listener receives the scope, unlike the OTHER_USER and REST
			// listeners below.
			UiListSongClickListener songClickListener = new UiListSongClickListener(getActivity(),
					dbSongAdapter, PlaySourceType.PLAYLIST, PlaylistScope.MY_EDIT);
			songClickListener.setPlaylistId(queryInfo.getName());
			dbSongAdapter.setOnClickListener(songClickListener);
			dbSongAdapter.setFooter(footerViewHolder);
			setAdapter(dbSongAdapter);

			restartSongLoader();
		} else if (getPlaylistType() == PlaylistScope.OTHER_USER) {
			Log.e(TAG, "initFragmentView 5 : My db playlist OTHER_USER");
			setActionBarState(false, false);
			dbSongAdapter = new UiListSongRVLAdapter(getActivity(), null, 111);
			UiListSongClickListener songClickListener = new UiListSongClickListener(getActivity(),
					dbSongAdapter, PlaySourceType.PLAYLIST);
			songClickListener.setPlaylistId(queryInfo.getName());
			dbSongAdapter.setOnClickListener(songClickListener);
			dbSongAdapter.setFooter(footerViewHolder);
			setAdapter(dbSongAdapter);

			restartSongLoader();
		} else if (isSongPlaylistArgs(restLoaderArgs)) {
			Log.e(TAG, "initFragmentView 6 : we have playlist (song_playlist)");
			setActionBarState(false, false);
			// Starts with an empty list that the REST callback replaces with the first partition
			// of the result.
			songAdapter = new UiListSongRVLAdapter(getActivity(), new ArrayList<Song>(), 111);
			UiListSongClickListener songClickListener = new UiListSongClickListener(getActivity(),
					songAdapter, PlaySourceType.PLAYLIST);
			songClickListener.setPlaylistId(queryInfo.getName());
			songAdapter.setOnClickListener(songClickListener);
			songAdapter.setFooter(footerViewHolder);
			setAdapter(songAdapter);
			restartRestLoader();
		}
		headerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void updateFragmentView(Bundle args) {
		Log.e(TAG, "updateFragmentView");

		setTitleById(-1);
		setActionBarState(false, false);

		AnalyticsTracker.sendScreenName(this.getActivity(), TrackerLabels.songListPage);
	}
	
	/**
	 * Queries the content provider on each call and maps its code to a scope. For example, 1, 2 or
	 * 3 give MY_EDIT, 4 gives OTHER_USER, and 0 or 5 give NO. A null playlist id or any exception
	 * also gives NO, so the result is only ever one of these three.
	 */
	private PlaylistScope getPlaylistType() {
		Log.e(TAG, "getPlaylistType");
		if(queryInfo.getName() == null) {
			Log.e(TAG, "getPlaylistType 02");
			return PlaylistScope.NO;
		}

	    int queryTypeResult = 0;
	    try {
	    	queryTypeResult = MelnolinContentManager.queryPlaylistType(getActivity().getContentResolver(),
	    			queryInfo.getName());

	        if (queryTypeResult > 0 && queryTypeResult < 4) {
	        	Log.e(TAG, "getPlaylistType 04");
	            return PlaylistScope.MY_EDIT;
	        }

	        if (queryTypeResult  == 4) {
	        	Log.e(TAG, "getPlaylistType 05");
	            return PlaylistScope.OTHER_USER;
	        }
	        Log.e(TAG, "getPlaylistType 06: " + queryTypeResult);

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	
	    Log.e(TAG, "getPlaylistType 07: " + PlaylistScope.NO);
	    return PlaylistScope.NO;
	}
	
	private void setTraceIcon(int trackIcon) {
		traceIcon.setImageResource(trackIcon);
	}
	
	/**
	 * Picks the popup menu entries for the scope: a profile menu for MY_EDIT, a link menu for
	 * OTHER_USER and a play menu for NO.
	 */
	private ArrayList<MenuItemTag> getMenuItemPopupList() {
		Log.e(TAG, "getMenuItemPopupList");
		PlaylistScope playlistScope = getPlaylistType();
		ArrayList<MenuItemTag> itemList = null;
		if (playlistScope == PlaylistScope.MY_EDIT) {
			itemList = MelnolinPopupWindowUtility.buildProfileMenu(this.getActivity());
		} else if (playlistScope == PlaylistScope.OTHER_USER) {
			itemList = MelnolinPopupWindowUtility.buildManageLinkMenu(this.getActivity());
		} else if (playlistScope == PlaylistScope.NO) {
			itemList = MelnolinPopupWindowUtility.buildManagePlayMenu(this.getActivity());
		}
		return itemList;
	}
	
	/**
	 * Sort is hidden first and shown only for MY_EDIT. The trace icon shows "on" for OTHER_USER,
	 * which is already traced, and "off" for NO; this runs again after each load so the buttons
	 * follow scope changes.
	 */
	private void initControlPlaySortButton() {
		PlaylistScope playlistScope = getPlaylistType();
		sortLayout.setVisibility(View.GONE);
		
		if (playlistScope == PlaylistScope.MY_EDIT) {
			Log.e(TAG, "pinitControlPlaySortButton 01");
			shareLayout.setVisibility(View.VISIBLE);
			sortLayout.setVisibility(View.VISIBLE);
		} else if (playlistScope == PlaylistScope.OTHER_USER) {
			Log.e(TAG, "pinitControlPlaySortButton 02");
			setTraceIcon(R.drawable.ic_playlist_trace_on);
			shareLayout.setVisibility(View.VISIBLE);
			traceLayout.setVisibility(View.VISIBLE);
		} else if (playlistScope == PlaylistScope.NO) {
			Log.e(TAG, "initControlPlaySortButton 03");
			setTraceIcon(R.drawable.ic_playlist_trace_off);
			shareLayout.setVisibility(View.VISIBLE);
			traceLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes fixed text on the play button and fills the footer with the song count and a duration
	 * formatted by TimeUtils.formatMinutes.
	 */
	private void setSongCountAndDuration(int resultSize, int totalDuration) {
		TextView randomPlayText = controlsView.findViewById(R.id.controlPlayTextView);
		randomPlayText.setText("隨機播放");

		// The count is wrapped in fixed Chinese text; for 12 songs the footer title reads 共12首.
		footerViewHolder.titleTextView.setText("共" + resultSize +"首");
		String playlistDuration = TimeUtils.formatMinutes(totalDuration);
		footerViewHolder.countTextView.setText(playlistDuration);
	}

	/**
	 * Finds the header views and sizes them from the screen width, so the cover is a square whose
	 * side is a fixed share of that width.
	 */
	private void initHeaderViews() {
		singleCoverLayout = headerView.findViewById(R.id.mPlaylistImageRelativeLayout);
		singleCoverImage = headerView.findViewById(R.id.mPlaylistRadiusImageView);
		fourCoverLayout = headerView.findViewById(R.id.fourImageView);
		titleText = headerView.findViewById(R.id.mPlaylistTitleTextView);
		titleText.setSelected(true);

		float playlistCoverParentWidth = DisplayUtils.getScreenWidth(getActivity());
		float playlistCoverParentRatio = DisplayUtils.getIntegerPercent(getResources(), R.integer.playlist_cover_parent_percent);
		// The cover side is the screen width times the configured ratio; for a 1080-pixel screen
		// and a ratio of 0.6, the single and four-image covers are each 648 by 648 pixels.
		float playlistCoverParentLps = playlistCoverParentWidth * playlistCoverParentRatio;
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int)playlistCoverParentLps, (int) playlistCoverParentLps);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The top margin equals the action bar height, so the cover starts below the toolbar that
		// overlays the header.
		lp1.setMargins(10, AppBarUtility.getActionBarHeight(getActivity()), 10, 20);
		singleCoverLayout.setLayoutParams(lp1);
		RelativeLayout.LayoutParams lpSC = new RelativeLayout.LayoutParams((int)playlistCoverParentLps, (int)playlistCoverParentLps);
		lpSC.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		singleCoverImage.setLayoutParams(lpSC);
		singleCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams lpFC = new RelativeLayout.LayoutParams((int)playlistCoverParentLps, (int) playlistCoverParentLps);
		lpFC.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		fourCoverLayout.setLayoutParams(lpFC);


		coverLayout = headerView.findViewById(R.id.mPlaylistBackgroundImageViewRelativeLayout);
		coverImageGroup = headerView.findViewById(R.id.mPlaylistBackgroundFourImageViewLinearLayout);
		coverImageFirst = headerView.findViewById(R.id.mPlaylistBackgroundImageView);
		coverImageThird = headerView.findViewById(R.id.mPlaylistBackgroundCoverImageView);
		coverImageFourth = headerView.findViewById(R.id.mPlaylistBackgroundMaskImageView);
		float coverLayoutHeight = DisplayUtils.getIntegerPercent(getResources(), R.integer.playlist_cover_layout_height_percent);
		// The background band spans the full screen width, with a height equal to that width times
		// its own ratio; all five background layers get this same size.
		coverLayoutHeight = coverLayoutHeight * playlistCoverParentWidth;
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int)playlistCoverParentWidth, (int)coverLayoutHeight);
		coverLayout.setLayoutParams(llp);
		RelativeLayout.LayoutParams llp1 = new RelativeLayout.LayoutParams((int)playlistCoverParentWidth, (int)coverLayoutHeight);
		coverImageGroup.setLayoutParams(llp1);
		RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams((int)playlistCoverParentWidth, (int)coverLayoutHeight);
		coverImageFirst.setLayoutParams(llp2);
		RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams((int)playlistCoverParentWidth, (int)coverLayoutHeight);
		coverImageThird.setLayoutParams(llp3);
		RelativeLayout.LayoutParams llp4 = new RelativeLayout.LayoutParams((int)playlistCoverParentWidth, (int)coverLayoutHeight);
		coverImageFourth.setLayoutParams(llp4);

		ownerLayout = headerView.findViewById(R.id.mPlaylistUserLinearLayout);
		ownerAvatar = headerView.findViewById(R.id.mPlaylistUserRadiusImageView);
		ownerNameText = headerView.findViewById(R.id.mPlaylistUserTextView);
		descriptionText = headerView.findViewById(R.id.mPlaylistDescTextView);


		// These clicks go to onClick: the cover and description open the playlist detail, and the
		// owner row opens a profile.
		singleCoverLayout.setOnClickListener(this);
		ownerLayout.setOnClickListener(this);
		descriptionText.setOnClickListener(this);

	}

	/**
	 * Fills the header from a REST result. The cover list comes from queryInfo when it carries
	 * one, and otherwise from the response. Four or more covers show a 2x2 grid; fewer show one
	 * cover. The title, owner and description are set only when at least one cover exists.
	 */
	private void bindPlaylistHeader(MelnolinRESTLoaderResponse<Song> restResponse) {
		String ownerName = "";
		String description = "";
		ArrayList<String> coverPic = new ArrayList<>();

		// Owner name and description default to empty strings when the text map or its keys are
		// missing.
		if (restResponse.getTextHashMap() != null) {
			ownerName = restResponse.getTextHashMap().get("user_nickname") != null
					? restResponse.getTextHashMap().get("user_nickname") : "";
			description = restResponse.getTextHashMap().get("playlist_desc") != null
					? restResponse.getTextHashMap().get("playlist_desc") : "";
		}
		Log.e(TAG, "Get user_nickname = " + ownerName);
		Log.e(TAG, "1 mQueryInfoPlaylist.getPlaylistId() = " + queryInfo.getName());
		Log.e(TAG, "2 mQueryInfoPlaylist.getPlaylistTitle() = " + queryInfo.getAlbum());
		Log.e(TAG, "3 mQueryInfoPlaylist.getPlaylistHeaderPic() = " + queryInfo.getOwner());
		Log.e(TAG, "4 mQueryInfoPlaylist.getPlaylistHeaderType() = " + queryInfo.getLabel());
		if (queryInfo.getOwner() != null) {
			if (queryInfo.getOwner().indexOf("http://") == 0) {
				coverPic.add(queryInfo.getOwner());
			} else {
				if (queryInfo.getLabel().equals("PIC_TYPE_JSON")) {
					Type type = new TypeToken<ArrayList<String>>() {}.getType();
					coverPic = (ArrayList<String>) PrefsStore.fromJson(queryInfo.getOwner(), type);
				} else {
					coverPic.add(queryInfo.getOwner());
				}
			}
		} else {
			// Without a cover in queryInfo, the response picks the cover. An explicit
			// playlist_pic_url wins; with 4 or more songs, every song image is collected and the
			// grid uses the first four; with 1 to 3 songs, only the first song's image is used.
			if (!TextUtils.isEmpty(restResponse.getTextHashMap().get("playlist_pic_url"))) {
				coverPic.add(restResponse.getTextHashMap().get("playlist_pic_url"));
			} else if (restResponse.getLinkedMap().size() >= 4) {
				for (Song s: restResponse.getLinkedMap().values()) {
					coverPic.add(s.getImageUrl());
				}
			} else if (restResponse.getLinkedMap().size() > 0 &&
					restResponse.getLinkedMap().size() < 4) {
				coverPic.add(new ArrayList<>(restResponse.getLinkedMap().values()).get(0).getImageUrl());
			}
		}
		// With no cover, the method returns here, so the title, owner name and description are not
		// updated either.
		if (coverPic == null || coverPic.size() == 0) {
			return;
		}
		// For example, 6 covers fill the grid with covers 0 to 3 and blur cover 0 behind it, while
		// 2 covers show cover 0 alone over the same blurred background.
		if (coverPic.size() >= 4) {
			coverImageFirst.setVisibility(View.VISIBLE);
			coverImageGroup.setVisibility(View.GONE);
			ImageUtility.loadBlurred(this.getActivity(), coverPic.get(0),
					coverImageFirst, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);

			singleCoverImage.setVisibility(View.GONE);
			fourCoverLayout.setVisibility(View.VISIBLE);
			RadiusImageView cover1 = headerView.findViewById(R.id.album_pic_url_1);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(0),
					cover1, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
			RadiusImageView cover2 = headerView.findViewById(R.id.album_pic_url_2);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(1),
					cover2, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
			RadiusImageView cover3 = headerView.findViewById(R.id.album_pic_url_3);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(2),
					cover3, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
			RadiusImageView cover4 = headerView.findViewById(R.id.album_pic_url_4);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(3),
					cover4, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
		} else {
			coverImageFirst.setVisibility(View.VISIBLE);
			coverImageGroup.setVisibility(View.GONE);
			ImageUtility.loadBlurred(this.getActivity(), coverPic.get(0),
					coverImageFirst, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
			singleCoverImage.setVisibility(View.VISIBLE);
			fourCoverLayout.setVisibility(View.GONE);
			ImageUtility.loadUrl(this.getActivity(), coverPic.get(0),
					singleCoverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, true);
		}
		
		
		// The owner row is hidden for the user's own editable playlist and shown for every other
		// scope.
		ownerLayout.setVisibility(View.VISIBLE);
		if (getPlaylistType() == PlaylistScope.MY_EDIT) {
			ownerLayout.setVisibility(View.GONE);
		}
		// The title passed in the arguments wins; the response's playlist_name is used only when
		// that title is empty.
		String headerTitle = queryInfo.getAlbum();
		if (TextUtils.isEmpty(headerTitle)) {
			headerTitle = restResponse.getTextHashMap().get("playlist_name");
		}
		titleText.setText(headerTitle);
		ownerNameText.setText(ownerName);
		setDescription(description);
	}

	/**
	 * Runs when the cursor loader finishes. It publishes the rows prepared in the background, then
	 * fills the header, footer and buttons for a local playlist. It does nothing once the fragment
	 * is gone, when no local adapter exists, or when the scope is now NO.
	 */
	private void initPlaylistFromDB() {
		if (!isFragmentAlive()) return;

		if (dbSongAdapter == null) {
			Log.e(TAG, "initPlaylistFromDB mUiListSongRVLAdapterDB == null");
			return;
		}

		// Applies the items that loadInBackground prepared from the cursor, so getDataCount below
		// sees the new rows.
		dbSongAdapter.commitPendingItems();

		Log.e(TAG, "initPlaylistFromDB 1");
		PlaylistScope playlistScope = getPlaylistType();

		if (playlistScope == PlaylistScope.NO)
			return;

		int resultSize = 0;
		int totalDuration = 0;
		Log.e(TAG, "initPlaylistFromDB 2");
		sortLayout.setVisibility(View.GONE);
		if (playlistScope == PlaylistScope.MY_EDIT) {
			sortLayout.setVisibility(View.VISIBLE);
		}
		
		// Both local scopes take the total duration from the provider with the same arguments.
		if (playlistScope == PlaylistScope.MY_EDIT) {
			totalDuration = MelnolinContentManager.getTotalDuration(getActivity().getContentResolver(),
					queryInfo.getName(), false);
		}
		if (playlistScope == PlaylistScope.OTHER_USER) {
			totalDuration = MelnolinContentManager.getTotalDuration(getActivity().getContentResolver(),
					queryInfo.getName(), false);
		}

		Log.e(TAG, "totalSongDuration: " + totalDuration + ", playlistid: " + queryInfo.getName());
		if (dbSongAdapter != null) {
			// The footer count is the number of rows the adapter now holds.
			resultSize = dbSongAdapter.getDataCount();
		}
    	initPlaylistHeaderViewFromDB();
        setSongCountAndDuration(resultSize, totalDuration);
        initControlPlaySortButton();

		showContent(true);
		showNonCancelableLoading();
	}

	/**
	 * Fills the header from local tables, with the same grid or single-cover rule as
	 * bindPlaylistHeader. It returns before touching the title or owner text when no cover URLs
	 * are stored.
	 */
	private void initPlaylistHeaderViewFromDB() {
		Log.e(TAG, "initPlaylistHeaderViewFromDB");
		ArrayList<String> coverPic = MelnolinContentManager.getCoverPicList(getActivity().getContentResolver(),
				queryInfo.getName());
		UserPlaylist playlist = MelnolinContentManager.getUserPlaylist(getActivity().getContentResolver(),
				queryInfo.getName());
		if (coverPic.size() == 0) {
			return;
		}
		
		if (coverPic.size() >= 4) {
			coverImageFirst.setVisibility(View.VISIBLE);
			coverImageGroup.setVisibility(View.GONE);
			ImageUtility.loadBlurred(this.getActivity(), coverPic.get(0),
					coverImageFirst, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);

			singleCoverImage.setVisibility(View.GONE);
			fourCoverLayout.setVisibility(View.VISIBLE);
			RadiusImageView cover1 = headerView.findViewById(R.id.album_pic_url_1);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(0),
					cover1, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
			RadiusImageView cover2 = headerView.findViewById(R.id.album_pic_url_2);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(1),
					cover2, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
			RadiusImageView cover3 = headerView.findViewById(R.id.album_pic_url_3);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(2),
					cover3, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
			RadiusImageView cover4 = headerView.findViewById(R.id.album_pic_url_4);
			ImageUtility.loadUrlCentered(this.getActivity(), coverPic.get(3),
					cover4, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square);
		} else {
			coverImageFirst.setVisibility(View.VISIBLE);
			coverImageGroup.setVisibility(View.GONE);
			ImageUtility.loadBlurred(this.getActivity(), coverPic.get(0),
					coverImageFirst, R.drawable.placeholder_cover_white, R.drawable.placeholder_cover_white);
			singleCoverImage.setVisibility(View.VISIBLE);
			fourCoverLayout.setVisibility(View.GONE);
			ImageUtility.loadUrl(this.getActivity(), coverPic.get(0),
					singleCoverImage, R.drawable.placeholder_cover_square, R.drawable.placeholder_cover_square, true);
		}


		ownerLayout.setVisibility(View.VISIBLE);
		if (getPlaylistType() == PlaylistScope.MY_EDIT) {
			ownerLayout.setVisibility(View.GONE);
		}
		// The local row fills the owner-name text from getDescription and the description area
		// from getOwnerId; each text is cleared first, so an empty field does not leave stale
		// text.
		if (playlist != null) {
			titleText.setText("");
			if (!TextUtils.isEmpty(playlist.getTitle())) {
				titleText.setText(playlist.getTitle());
			}
			ownerNameText.setText("");
			if (!TextUtils.isEmpty(playlist.getDescription())) {
				ownerNameText.setText(playlist.getDescription());
			}
			setDescription(playlist.getOwnerId());
		}
	}

	/**
	 * Hides the first toolbar menu item, then shows it again for the MY_EDIT, OTHER_USER and NO
	 * scopes.
	 */
	private void initPlaylistMenuItem() {
		Log.e(TAG, "initPlaylistMenuItem");
		toolbar.getMenu().getItem(0).setVisible(false);
		PlaylistScope playlistScope = getPlaylistType();
		
		if (playlistScope == PlaylistScope.MY_EDIT) {
			toolbar.getMenu().getItem(0).setVisible(true);
		} else if (playlistScope == PlaylistScope.OTHER_USER) {
			toolbar.getMenu().getItem(0).setVisible(true);
		} else if (playlistScope == PlaylistScope.NO) {
			toolbar.getMenu().getItem(0).setVisible(true);
		}
	}

	/**
	 * Replaces the toolbar menu with a fresh inflation of menu_playlist_info after an untrace.
	 */
	private void resetToolbarMenu() {
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.menu_playlist_info);
	}
	
	/**
	 * Takes the songs from the adapter that matches the current scope and hands them to the
	 * player. For a local scope with an empty or missing adapter it returns without playing; for
	 * NO it returns only when songAdapter is null.
	 */
	private void playSongs(View source, boolean randomMode) {
		// In random mode shuffle is toggled and a random start index is picked.

		PlaylistScope playlistScope = getPlaylistType();
		ArrayList songList = new ArrayList<>();
		if (playlistScope == PlaylistScope.MY_EDIT || playlistScope == PlaylistScope.OTHER_USER) {
			if (dbSongAdapter != null && dbSongAdapter.getDataCount() > 0) {
				songList.addAll(dbSongAdapter.getItems());
			} else {
				return;
			}
		} else if (playlistScope == PlaylistScope.NO) {
			if (songAdapter == null) return;
			songList.addAll(songAdapter.getItems());
		}

		// The non-random path always starts at index 0; random mode uses
		// RandomUtility.nextIndex(size) as the start, and the song at that same index is reported
		// to analytics.
		if (songList.size() > 0) {
			int playIndexPos = 0;
			if (randomMode) {
				MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
				playIndexPos = RandomUtility.nextIndex(songList.size());
			}

			MediaPlayerHelper.playSongs(getActivity(), songList, playIndexPos);

			if (this.queryInfo != null) {
				Song song = (Song) songList.get(playIndexPos);
				String songId = song.getSongId();
				song.getArtistId();
				// The three scopes checked here are the only ones getPlaylistType returns, so the
				// event is sent whenever queryInfo is set.
				if (playlistScope == PlaylistScope.MY_EDIT ||
						playlistScope == PlaylistScope.OTHER_USER ||
						playlistScope == PlaylistScope.NO) {
					AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue,
							TrackEvents.playlistKey, TrackEvents.randomPlayList,
							TrackEvents.forPlaylist(queryInfo.getName()),
							TrackEvents.forTrack(songId));
				}
			}
		}
	}

	/**
	 * Callbacks for the local song cursor; only loader id 202 is created or handled here.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> songCursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Ignores results from any other loader id.
			if (loader.getId() != 202) {
				return;
			}

			initPlaylistFromDB();
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Log.e(TAG, "mSongCursorCallBack onCreateLoader" + queryInfo.getUri());
			if (id == 202) {
				// The query pieces come from fillPlaylistArguments: the content uri, the
				// playlist_id selection, the playlist id as argument, and the sort_index order.
				return new CursorLoader(getActivity(), queryInfo.getUri(), null, queryInfo.getType(),
						queryInfo.getTags(), queryInfo.getVersion()) {
					@Override
					public Cursor loadInBackground() {
						Log.e(TAG, "mSongCursorCallBack loadInBackground");
						// Runs on the loader's worker thread. It marks the adapter as stopped,
						// runs the query, and lets the adapter copy the cursor into pending items
						// that initPlaylistFromDB commits on the main thread.
						if (dbSongAdapter != null) {
							dbSongAdapter.setStopped(true);
						}
						Cursor c = super.loadInBackground();

						if (dbSongAdapter != null) {
							dbSongAdapter.prepareDataArrayList(c);
						}
						return c;
					}

					@Override
					public void onCanceled(Cursor cursor) {
						super.onCanceled(cursor);
						Log.e(TAG, "mSongCursorCallBack onCanceled");
					}
				};
			} else {
				// Any id other than 202 is rejected.
				throw new UnsupportedOperationException("Loader ID: " + id + " not supported.");
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			Log.e(TAG, "mSongCursorCallBack onLoaderReset");
			// Clears the local list when the cursor loader is reset or destroyed, as happens
			// before an untrace switches to REST.
			dbSongAdapter.clearItems();
		}
	};

	/**
	 * Callbacks for the REST song list, loader id 201.
	 */
	private LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse> restLoaderCallbacks = new LoaderManager.LoaderCallbacks<MelnolinRESTLoaderResponse>() {
		@Override
		public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse restResponse) {
			Log.e(TAG, "RESTResponse onLoadFinished");
            if (!isFragmentAlive()) return;

			// A result counts as valid only with a non-null object list and code 200; anything
			// else shows the m9_1_6 toast and leaves the list as it was.
			if (restResponse.getObjectClassArrayList() != null &&
					restResponse.getCode() == 200) {
				ArrayList<Object> songObjectArray = restResponse.getObjectClassArrayList();

				Log.e(TAG, "SONG SIZE1 = " + songObjectArray.size());
				// Splits the returned songs into partitions; only partition 0 is shown in the
				// list.
				DuplicateSongSplitter songListHelper = new DuplicateSongSplitter((ArrayList) songObjectArray);

				// Caches the whole response under its API tag and parameters; onClick reads it
				// back to find the owner's uid when the owner row is tapped.
				if (isSongPlaylistArgs(getArguments())) {
					Type type = new TypeToken<MelnolinRESTLoaderResponse<Song>>(){}.getType();
					ApiCacheContract.saveObject(PlaylistInfoFragment.this.getActivity(),
							getArguments().getString("ARG_API_TAG"),
							getArguments().getString("ARG_API_PARAM"), restResponse, type);
				}

				Log.e(TAG, "SONG SIZE = " + ((ArrayList) songListHelper.getPartitions().get(0)).size());
				if (songAdapter != null) {
					// The loader is destroyed once its result has been consumed, so the same
					// result is not delivered to these callbacks again. Its reset clears the
					// adapter, so it comes before the songs are set.
					LoaderManager.getInstance(PlaylistInfoFragment.this).destroyLoader(201);

					songAdapter.setItems((ArrayList) songListHelper.getPartitions().get(0));
                    songAdapter.notifyDataSetChanged();

					bindPlaylistHeader(restResponse);

					// The footer count uses the size of the whole returned list, not only the
					// first partition shown.
					setSongCountAndDuration(restResponse.getObjectClassArrayList().size(),
							restResponse.getTotalSongSize());

					initControlPlaySortButton();

					showContent(true);
				} else {
					// With no REST adapter (the fragment has switched to the local path), the
					// result is discarded and the loader destroyed.
					LoaderManager.getInstance(PlaylistInfoFragment.this).destroyLoader(201);
				}

				// Auto play starts from the first song in order, not in random mode, and only
				// once.
				if (autoPlay) {
					if (playLayout != null) {
						playSongs(playLayout, false);
					}
					autoPlay = false;
				}
				showNonCancelableLoading();
			} else {
				showNonCancelableLoading();
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.m9_1_6),
						Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
			Log.e(TAG, "webservice api onCreateLoader");
			// Returns null unless the arguments carry the song_playlist tag. Both places that
			// restart this loader guarantee the tag: initFragmentView checks it, and the untrace
			// path rebuilds the arguments with isSearch false.
			if (isSongPlaylistArgs(args)) {
				return new SongItemListLoader(getActivity(), args);
			}
			return null;
		}
		
		@Override
		public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
			Log.e(TAG, "api onLoaderReset");
			// Runs when the loader is destroyed in onLoadFinished, which is why the songs are set
			// only after that call.
			if (songAdapter != null) {
				songAdapter.clearItems();
			}
		}
	};

	/**
	 * Uses the fragment's current arguments, which fillPlaylistArguments may have rewritten in
	 * place.
	 */
	private void restartSongLoader() {
		Log.e(TAG, "restartLoader");
		LoaderManager.getInstance(this).restartLoader(202, getArguments(), songCursorCallbacks);
	}

	private void restartRestLoader() {
		Log.e(TAG, "restartMelnolinRestLoader");
		LoaderManager.getInstance(this).restartLoader(201, getArguments(), restLoaderCallbacks);
	}

	/**
	 * Handles a tap in the more-button popup. A view other than the item row only dismisses the
	 * popup; an item row runs its action and then dismisses. The share, favorite and sort items
	 * forward to the control buttons through performClick, so they go through onClick and its
	 * rapid-click gate.
	 */
	private View.OnClickListener popupItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (!isFragmentAlive()) return;

			if (v.getId() != R.id.mOPWLinearLayout) {
				popupWindow.getPopupWindow().dismiss();
				return;
			}

			MenuItemTag menuItemTag = (MenuItemTag)v.getTag();
			if (menuItemTag.id == R.id.ID_menuIntroductionPlaylist) {
				MelnolinFragmentController.gotoPlaylistDetail(getMenuDrawerActivity(), queryInfo.getName());
            } else if (menuItemTag.id == R.id.ID_menuShare) {
                shareLayout.performClick();
            } else if (menuItemTag.id == R.id.ID_menuAddFavorite || menuItemTag.id == R.id.ID_menuRemoveFavorite) {
				TrackItem trackItem = TrackEvents.confirm;
				if (menuItemTag.id == R.id.ID_menuRemoveFavorite) {
					trackItem = TrackEvents.cancelLabel;
				}
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressTopRightAddFavorite,
						TrackEvents.playlistKey, null, trackItem,
						TrackEvents.forPlaylist(queryInfo.getName()));
				// Adding and removing a favorite both toggle through the trace button; only the
				// analytics label differs.
				traceLayout.performClick();
			} else if (menuItemTag.id == R.id.ID_menuAddSongToPlaylist ||
					menuItemTag.id == R.id.ID_menuDownloadSong ||
					menuItemTag.id == R.id.ID_menuDeleteSong) {
				if (menuItemTag.id == R.id.ID_menuAddSongToPlaylist) {
					AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressDownload,
							TrackEvents.playlistKey, null,
							TrackEvents.forPlaylist(queryInfo.getName()), null);
				} else if (menuItemTag.id == R.id.ID_menuDownloadSong) {
					AnalyticsTracker.sendEvent(getActivity(), TrackEvents.longPressAddPlaylist,
							TrackEvents.playlistKey, null,
							TrackEvents.forPlaylist(queryInfo.getName()), null);
				}
				// The add, download and delete items all open the multi-select list; only the add
				// and download items send an analytics event.
				openSelectListFragment();
			} else if (menuItemTag.id == R.id.ID_menuEditPlaylist) {
				// Opens the edit screen, keyed by the playlist id.
				Fragment editPlaylistFragment = new EditPlayListFragment();
				Bundle args = new Bundle();
				args.putString("ARG_PLAYLIST_ID", queryInfo.getName());
				editPlaylistFragment.setArguments(args);
				Fragment fragment = editPlaylistFragment;
				pushFragment(fragment, getString(R.string.edit_playlist_title));
			} else if (menuItemTag.id == R.id.ID_menuSortSong) {
				sortLayout.performClick();
			}
			popupWindow.getPopupWindow().dismiss();
		}
	};

	/**
	 * Sends a play-page event for the playlist, but only when queryInfo is set and its id is not
	 * empty; the scope check passes for every scope getPlaylistType returns.
	 */
	private void reportPlaylistView() {
		if (queryInfo == null) {
			return;
		}

		PlaylistScope playlistScope = getPlaylistType();
		if (playlistScope == PlaylistScope.MY_EDIT ||
				playlistScope == PlaylistScope.OTHER_USER ||
				playlistScope == PlaylistScope.NO) {
			String playlistId = queryInfo.getName();
			if (TextUtils.isEmpty(playlistId)) {
				return;
			}

			AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playPage,
					TrackEvents.playlistKey, null, TrackEvents.forPlaylist(playlistId), null);
		}
	}

	/**
	 * An empty description clears the text and hides the view; otherwise it is shown collapsed to
	 * two lines, with a highlighted link for the rest.
	 */
	private void setDescription(String description) {
		if (TextUtils.isEmpty(description)) {
			descriptionText.setText("");
			descriptionText.setVisibility(View.GONE);
			return;
		}
		descriptionText.setVisibility(View.VISIBLE);
		descriptionText.setText(description);
		// collapse to two lines with a "more" link
		ShowMoreTextUtility.showMore(descriptionText, 2, "更多", getResources().getColor(R.color.highlight_color));
	}

	@Override
	public void onClick(View v) {
		// Presses that ActionGate reports as too close together are dropped, including those
		// forwarded from the popup.
		if (ActionGate.isRapidClick()) return;

		switch(v.getId()) {
			// The cover and the description fall through to the same action, opening the playlist
			// detail.
			case R.id.mPlaylistImageRelativeLayout:
			case R.id.mPlaylistDescTextView: {
				MelnolinFragmentController.gotoPlaylistDetail(getMenuDrawerActivity(), queryInfo.getName());
			}
			break;
			case R.id.mPlaylistUserLinearLayout:{
				String owner_id="";
				String owner_name= "";
				PlaylistScope playlistScope = getPlaylistType();
				// A local playlist takes the profile name from the stored description and the
				// profile id from the share URL, falling back to empty strings when the row or a
				// field is missing.
				if( playlistScope == PlaylistScope.MY_EDIT || playlistScope == PlaylistScope.OTHER_USER ) {
					UserPlaylist playlist = MelnolinContentManager.getUserPlaylist(getActivity().getContentResolver(),
									queryInfo.getName());

					if (playlist != null && !TextUtils.isEmpty(playlist.getDescription())) {
						owner_name = playlist.getDescription();
					}
					if (playlist != null && !TextUtils.isEmpty(playlist.getShareUrl())) {
						owner_id = playlist.getShareUrl();
					}
					PersonalProfileFragment.openProfile(getActivity(),owner_id,owner_name);
				} else if( playlistScope == PlaylistScope.NO ) {
					// For a REST playlist, the owner comes from the cached response. Entry 3 of
					// playlist_tag_list is the nickname key and entry 2 the uid key. The profile
					// opens only when the displayed owner name equals the cached nickname, and
					// nothing happens when no cache exists.
					Type type = new TypeToken<MelnolinRESTLoaderResponse<Song>>() {}.getType();
					MelnolinRESTLoaderResponse restResponse = (MelnolinRESTLoaderResponse) ApiCacheContract.getResponseData(PlaylistInfoFragment.this.getActivity()
							, getArguments().getString("ARG_API_TAG")
							, getArguments().getString("ARG_API_PARAM"), type);
					if( restResponse != null ) {
						Log.e(TAG, "restResponse is not null");
						String[] itemProjection = getResources().getStringArray(R.array.playlist_tag_list);
						String nickname = (String) restResponse.getTextHashMap().get(itemProjection[3]);
						if (ownerNameText.getText().toString().equals(nickname)) {
							String uid = (String) restResponse.getTextHashMap().get(itemProjection[2]);
							Log.e(TAG, "restResponse is uid:" + uid);
							PersonalProfileFragment.openProfile(getActivity(), uid, nickname);
						}
					}
				}
			}
			break;
			case R.id.playOwnBtnContainer: {
				// While a cast session is available, an alert is shown and nothing is played.
				if (ChromeCast.isCastAvailable(getContext())) {
					Bundle msgBundle = MelnolinAlert.createMessageBundle(getActivity().getString(R.string.chromecast_error_connected));
					MelnolinAlert chromecastDialog = new MelnolinAlert();
					chromecastDialog.createDialog(getContext(), 12, msgBundle).show();
					break;
				}
				// The play button always plays in random mode.
				playSongs(v, true);
				break;
			}
			case R.id.plusBtnContainer:
				reportPlaylistView();
				openSelectListFragment();
				break;
			case R.id.collectSelectBtnContainer: {
				// For a playlist that is not traced, the trace animation plays first. When it
				// ends, an add request (code 1) is sent. If a request is already pending, the icon
				// goes back to off.
				if (this.getPlaylistType() == PlaylistScope.NO) {
					setTraceIcon(R.drawable.anim_trace_on);
					AnimationDrawable traceAnim = (AnimationDrawable) traceIcon.getDrawable();
					AnimatedClickHelper.play(traceIcon, new AnimatedClickHelper(traceAnim, traceIcon) {
						@Override
						public void onAnimationEnd() {
							UserPlaylist userPlaylist = new UserPlaylist();
							Log.e(TAG, "Trace " + queryInfo.getName());
							userPlaylist.setPlaylistId(queryInfo.getName());
							userPlaylist.setTitle(queryInfo.getAlbum());
							if (!tellServerTracePlayList(userPlaylist, 1)) {
								setTraceIcon(R.drawable.ic_playlist_trace_off);
							}
						}
					});
				}
				// For an already traced playlist, the untrace animation plays and then a remove
				// request (code 4) is sent. A refused request restores the "on" icon.
				if (this.getPlaylistType() == PlaylistScope.OTHER_USER) {
					setTraceIcon(R.drawable.anim_trace_off);
					AnimationDrawable untraceAnim = (AnimationDrawable) traceIcon.getDrawable();
					AnimatedClickHelper.play(traceIcon, new AnimatedClickHelper(untraceAnim, traceIcon) {
						@Override
						public void onAnimationEnd() {
							UserPlaylist userPlaylist = new UserPlaylist();
							Log.e(TAG, "Cancel trace" + queryInfo.getName());
							userPlaylist.setPlaylistId(queryInfo.getName());
							userPlaylist.setTitle(queryInfo.getAlbum());
							if (!tellServerTracePlayList(userPlaylist, 4)) {
								setTraceIcon(R.drawable.ic_playlist_trace_on);
							}
						}
					});
				}
				break;
			}
			case R.id.sortBtnContainer: {
				// Opens the sort screen for this playlist's songs, using the playlist title as the
				// screen title.
				EnumSortListTypeFragment editPlaylistFragment = new EnumSortListTypeFragment();
				Bundle args = new Bundle();
				args.putSerializable("ARG_ENUM_SORT_TYPE", EnumSortListType.PLAYLIST_SONG);
				args.putString("playlist_id", queryInfo.getName());
				editPlaylistFragment.setArguments(args);
                Fragment fragment = editPlaylistFragment;
				pushFragment(fragment, queryInfo.getAlbum());
                break;
			}
			case R.id.shareBtnContainer:
                // Opens the share dialog for this playlist id.
                ShareUtility.showShareDialog(getActivity(),
                        queryInfo.getName(), ShareUtility.SHARE_EVENT_TYPE_5);
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "onDestroyView");
	}

	/**
	 * the function of OnMenuItemClickListener
	 * @param item the menu item
	 * @return as item click listener return value
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Log.e(TAG, "onMenuItemClick");
		switch (item.getItemId()) {
			case R.id.menuPlaylistMoreButton: {
				Log.e(TAG, "menuPlaylistMoreButton");
				// The entries are rebuilt on each press because tracing can change the scope
				// between presses.
				ArrayList<MenuItemTag> itemList = getMenuItemPopupList();
				if (itemList != null && itemList.size() > 0) {
					if (popupWindow == null) {
						// The popup is built once, and later presses only swap in the new entries.
						popupWindow = MelnolinPopupWindowUtility.createPopup(getActivity(), itemList, popupItemClickListener);
					} else {
						MelnolinPopupWindowUtility.refreshPopup(popupWindow, itemList);
					}

					MelnolinPopupWindowUtility.showPopupSafely(getActivity(), toolbar,
							popupWindow.getPopupWindow(), Gravity.CENTER, 0, 0);
				}
			}
			break;
			default:
				break;
		}
		// Returns false even after showing the popup.
		return false;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.e(TAG, "onPrepareOptionsMenu");
		// Makes sure the Chromecast route button is visible in the options menu.
		AppBarUtility.setMenuItemVisible(menu, R.id.chromeCastRouteButton, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

    /**
     * Requests two syncs through SyncHelper by id and returns no result; it is started after a
     * successful trace so the traced playlist can be stored locally.
     */
    class SyncAdapterTask extends SimulateAsyncTask<Integer, Integer, String> {
        @Override
        public String getTaskName() {
            return SyncAdapterTask.class.getSimpleName();
        }

        @Override
        protected String doInBackground(Integer... params) {
            SyncHelper.requestSync(2);
            SyncHelper.requestSync(5);
            return null;
        }
 
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

	/**
	 * Sends one trace change for one playlist: code 1 adds it and code 4 removes it, and the code
	 * also picks the success and failure messages. Returns false without sending when a request is
	 * already pending; otherwise it starts the request, shows a loading state and returns true.
	 */
	private boolean tellServerTracePlayList(UserPlaylist userPlaylist, int trace) {
		if (setPlaylistApi != null) {
			Log.e(TAG, "protect tellServerTracePlayList");
			return false;
		}
		showDefaultLoading();
		final ArrayList<UserPlaylist> idPlayList = new ArrayList<>();
		idPlayList.add(userPlaylist);
		setPlaylistApi = new SetPlayListApi(getActivity(), "SetTrackListCollection") {
			@Override
			public void onResult(Result result, ApiResponse originalResponse) {
                // If the fragment is gone, the result is ignored, and setPlaylistApi stays set.
                if (!isFragmentAlive()) return;

				// Clearing the guard first lets the user trace again after this response, whatever
				// its outcome.
				setPlaylistApi = null;
				String successHintStr = getActivity().getString(R.string.Add_Playlist_Success);
				String faildHintStr = getActivity().getString(R.string.Add_Playlist_Failed);
				if (trace == 4) {
					successHintStr = getActivity().getString(R.string.Remove_Playlist_Success);
					faildHintStr = getActivity().getString(R.string.Remove_Playlist_Failed);
				}
				// Success needs both no transport error and a successful result; anything else
				// goes to the failure branch.
				if (originalResponse.getError() == null && result.isSuccess) {
					Toast.makeText(getActivity(), successHintStr, Toast.LENGTH_SHORT).show();
					// After an add, the fragment switches to the local path: it starts syncing,
					// replaces the REST adapter with an empty local adapter and restarts the
					// cursor loader, with content hidden until it loads.
					if (trace == 1) {
						new SyncAdapterTask().execute();

                        Log.e(TAG, "Start Add");
                        songAdapter = null;
                        dbSongAdapter = new UiListSongRVLAdapter(getActivity(), null, 111);
                        UiListSongClickListener songClickListener = new UiListSongClickListener(getActivity(), dbSongAdapter,
                                PlaySourceType.PLAYLIST);
                        songClickListener.setPlaylistId(queryInfo.getName());
                        dbSongAdapter.setOnClickListener(songClickListener);
                        dbSongAdapter.setFooter(footerViewHolder);
                        setAdapter(dbSongAdapter);

						restartSongLoader();
						showContent(false);

						AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToFavorite,
								TrackEvents.playlistKey, null, TrackEvents.confirm,
								TrackEvents.forPlaylist(queryInfo.getName()));
					}
					if (trace == 4) {
						// The scope is checked before the local rows are deleted below, so the
						// playlist is still seen as OTHER_USER at this point.
						if( getPlaylistType() == PlaylistScope.OTHER_USER) {
							LoaderManager.getInstance(PlaylistInfoFragment.this).destroyLoader(202);
							final Bundle arguments = getArguments();
							// The new query keeps only the id and title. fillPlaylistArguments
							// then adds the cursor query and, because isSearch is false, the REST
							// tag, which the REST loader needs before it restarts.
							queryInfo = new QueryInfoPlaylist();
							queryInfo.setName(userPlaylist.getPlaylistId());
							queryInfo.setAlbum(userPlaylist.getTitle());
							fillPlaylistArguments(getActivity(), arguments, queryInfo, false);
							dbSongAdapter = null;
							songAdapter = new UiListSongRVLAdapter(getActivity(), new ArrayList<Song>(), 111);
							songAdapter.setOnClickListener(new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.PLAYLIST));
							songAdapter.setFooter(footerViewHolder);
							setAdapter(songAdapter);

							restartRestLoader();
							showContent(false);
						}
						// Removes the local playlist row and its song rows, so later scope checks
						// no longer see it as stored locally.
						getActivity().getContentResolver().delete(PlaylistContract.CONTENT_URI,
								"id=?", new String[]{userPlaylist.getPlaylistId()});
						getActivity().getContentResolver().delete(SongContract.CONTENT_URI,
								"playlist_id=?", new String[]{userPlaylist.getPlaylistId()});

						AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToFavorite,
								TrackEvents.playlistKey, null, TrackEvents.cancelLabel,
								TrackEvents.forPlaylist(userPlaylist.getPlaylistId()));
						resetToolbarMenu();
					}
				} else {
					// On failure, the icon goes back to its state before the press: off after a
					// failed add, on after a failed remove.
					showNonCancelableLoading();
					Toast.makeText(getActivity(), faildHintStr, Toast.LENGTH_SHORT).show();
					Log.e(TAG, "SetPlayListApi failed...");
					if (trace == 1) {
						setTraceIcon(R.drawable.ic_playlist_trace_off);
					} else {
						setTraceIcon(R.drawable.ic_playlist_trace_on);
					}
				}
			}

			@Override
			public void onDuplicateLogin(Context context){
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
		};
		// A one-element array holding the trace code, matching the one playlist in idPlayList.
		int[] intarray = new int[1];
		Arrays.fill(intarray, trace);
		setPlaylistApi.setPlaylists(idPlayList, intarray);
		return true;
	}
	/**
	 * set recyclerView margin
	 * @param recyclerView to set margin
	 */
	private void setRecyclerMargins(RecyclerView recyclerView) {
		// The left and right margins come from the margin computed for the default grid column
		// count; the recycler view fills its parent apart from these.
		int displayColumns = getResources().getInteger(R.integer.default_grid_columns);
		LayoutMetrics columnLayoutHelper = ColumnLayoutHelper.calculate(getContext(),
				displayColumns, 0.05, 0.33);
		int horizontalMarginPixels = (int)columnLayoutHelper.margin;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(horizontalMarginPixels, 0, horizontalMarginPixels, 0);
		recyclerView.setLayoutParams(params);
	}

	/** Opens the multiple-select song list for this playlist. */
	private void openSelectListFragment() {
        // Opens the multi-select list. A local playlist passes its id, title, scope and query so
        // the list can read from local tables. A REST playlist passes the songs currently loaded
        // in songAdapter.
        PlaylistScope playlistType = getPlaylistType();

        Fragment fragment;
        Bundle args = new Bundle();
        if (playlistType == PlaylistScope.MY_EDIT || playlistType == PlaylistScope.OTHER_USER) {
        	args.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.PLAYLIST_SONG);

        	args.putString("ARGS_PLAYLIST_ID", queryInfo.getName());
        	args.putString("ARGS_PLAYLIST_TITLE", queryInfo.getAlbum());
        	args.putSerializable("ARGS_PLAYLIST_TYPE", getPlaylistType());

        	args.putParcelable(QueryInfoPlaylist.SIMPLE_NAME, queryInfo);

            fragment = new EnumSelectListTypeFragment();
			fragment.setArguments(args);
            pushFragment(fragment, getString(R.string.Select_Songs));
        } else if (playlistType == PlaylistScope.NO) {
			args.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);

        	if (this.queryInfo != null && !TextUtils.isEmpty(this.queryInfo.getAlbum())) {
        		args.putString("ARGS_PLAYLIST_TITLE", this.queryInfo.getAlbum());
        	}

			// Without a REST adapter there is no list to pass, so no screen opens.
			if (songAdapter == null) return;
			args.putParcelableArrayList("SONG_LIST", songAdapter.getItems());

            fragment = new EnumSelectListTypeFragment();
			fragment.setArguments(args);
			pushFragment(fragment, getString(R.string.Select_Songs));
		}
	}

}

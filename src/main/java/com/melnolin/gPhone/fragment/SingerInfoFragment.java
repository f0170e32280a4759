/*
 * Builds a singer page from singer data that is read from a local API cache by singer id, or
 * fetched with SingerInfoApi and then cached. initFragmentView finds the views, sets up the
 * toolbar and column metrics, then binds the cached result at once or waits for the network
 * callback. Either path ends in showSingerInfo, which binds the header, appends the sections to
 * contentLayout6 and then requests related singers, which fill the hidden similar-singers section
 * and reveal it. The fields singerId, singerInfo, the metrics and the adapters are written during
 * setup and read later by the click listeners. Other screens open the page through show.
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.EXOPlayerActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.HistoryAlbumRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.RecommendSingerToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.RelateMVToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.listener.CollectSingerListener;
import com.melnolin.gPhone.listener.PlaySourceType;
import com.melnolin.gPhone.listener.UiListSongClickListener;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.utility.ShareUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Album;
import com.melnolin.model.MV;
import com.melnolin.model.MemberItem;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.restapi.MelnolinParseTagApi;
import com.melnolin.restapi.SingerInfoApi;
import com.melnolin.restapi.SingerPlaylistRandApi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;
import app.screens.TrackerLabels;

/**
 * Shows one singer's page: a header, then sections for the newest album, hot songs, all albums and
 * related MVs, each added only when the singer data has items for it. The similar-singers section
 * is always built but starts hidden. The singer id comes from the "SINGER_ID" argument, which
 * show sets.
 */
public class SingerInfoFragment extends MelnolinFragment implements Toolbar.OnMenuItemClickListener
{
	private final static String TAG = SingerInfoFragment.class.getSimpleName();
	
	// Base layout
	private LinearLayout contentLayout6;
	
	// Header
	private LinearLayout headerLayout;
	
	// Section
	private LinearLayout similarSingersLayout;
	
	// Adapters
	private UiListSongRVLAdapter songAdapter = null;
	/**
	 * These adapters are created by the create*RecyclerView helpers during buildSections, so each
	 * stays null when its section is never built.
	 */
	private HistoryAlbumRVLAdapter historyAlbumAdapter = null;
	private RelateMVToasterRVLAdapter relateMvAdapter = null;
	private RecommendSingerToasterRVLAdapter recommendSingerAdapter = null;
	
	// Widgets
	private Toolbar toolbar;
	private TextView singerNameView;
	private ImageView coverImage;
	private ImageButton memberButton;
	private ImageButton shareButton;
	private ImageButton collectButton;
	
	// Data
	private SingerInfoApi.Result singerInfo;
	/**
	 * Built on the first tap of the more button, then reused with refreshed items so that its
	 * favorite entry follows the current collected state.
	 */
	private PopupListHolder moreMenuPopup = null;
	
	// Toolbar
	private RelativeLayout avatarLayout;
	private AppBarLayout appBarLayout;
	private ChromeCastMenuItemFactory chromeCastFactory;
	
	// Arguments
	private String singerId;
	
	// Layout metrics
	private LayoutMetrics layoutMetrics;
	/**
	 * Item size and spacing for the similar-singers row, derived from layoutMetrics but laid out
	 * with the recommend_singers_cols column count.
	 */
	private LayoutMetrics similarMetrics;
	private int columnCount;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_singer_info;
	}
	
	/**
	 * The order of steps matters here: singerId must be read before the cache lookup and the
	 * request, and layoutMetrics must be set before showSingerInfo runs, because buildSections and
	 * addAlbumItem read its margin and itemWidth. showContentLayout is called first, and
	 * hideContentLayout is called on every path that ends the load: a cache hit, a failed request
	 * or a successful one.
	 */
	@Override
	protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup savedInstanceState, Bundle savedInstanceStateBundle)
	{
		Log.e(TAG, "initFragmentView");
		showContentLayout();
		
		// Screen width in pixels, used below as both the width and the height of the cover, so the
		// avatar is a square as wide as the screen (a 1080 px screen gives 1080 x 1080).
		float imgW = DisplayUtils.getScreenWidth(getActivity());
		
		// 1. Get id
		singerId = getArguments().getString("SINGER_ID");
		
		// 2. Get View items
		appBarLayout = (AppBarLayout) container.findViewById(R.id.singerInfoAppBar);
		toolbar = (Toolbar) container.findViewById(R.id.singerInfoToolbar);
		contentLayout6 = (LinearLayout) container.findViewById(R.id.infoContentLayout);
		headerLayout = (LinearLayout) container.findViewById(R.id.headerLayout);
		singerNameView = (TextView) container.findViewById(R.id.artistNameText);
		avatarLayout = (RelativeLayout) container.findViewById(R.id.avatarLayout);
		memberButton = (ImageButton) container.findViewById(R.id.memberButton);
		shareButton = (ImageButton) container.findViewById(R.id.shareButton);
		collectButton = (ImageButton) container.findViewById(R.id.collectSingerButton);
		
		// 3. AppBar
		String appBarTitle = getResources().getString(R.string.tab_tag_singer_info);
		
		// Passing this, which implements Toolbar.OnMenuItemClickListener, is how onMenuItemClick
		// receives taps on the items of menu_singer_info.
		AppBarUtility.setupToolbar(getActivity(), appBarTitle, "", toolbar, appBarLayout, -1, R.menu.menu_singer_info, this);
		
		chromeCastFactory = new ChromeCastMenuItemFactory();
		// Works on the toolbar's menu, so it has to come after setupToolbar has been given the
		// menu resource.
		chromeCastFactory.createChromeCastMenuItem(getActivity(), toolbar.getMenu(), R.id.chromeCastMenuItem, false);
		
		// 4. Layout Metrics
		columnCount = getResources().getInteger(R.integer.album_cols);
		// layoutMetrics supplies the margin and itemWidth used by the header and by every section
		// except the similar singers.
		layoutMetrics = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);
		
		final int similarCols = getResources().getInteger(R.integer.recommend_singers_cols);
		// The similar-singers metrics are computed from layoutMetrics, so this line has to follow
		// the one above.
		similarMetrics = ColumnLayoutHelper.computeItemMetrics(getContext(), layoutMetrics, similarCols, 0.5);
		
		// 5. Layout
		LinearLayout.LayoutParams vParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The header's left margin matches the column margin used by the section title rows, and
		// its top margin comes from the header-height dimension.
		vParam2.setMargins((int) layoutMetrics.margin, (int) getResources().getDimension(R.dimen.singer_info_header_height), 0, 0);
		headerLayout.setLayoutParams(vParam2);
		
		RelativeLayout.LayoutParams vParam = new RelativeLayout.LayoutParams((int) imgW, (int) imgW);
		vParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coverImage = (ImageView) container.findViewById(R.id.avatarImage);
		coverImage.setLayoutParams(vParam);
		
		// INVISIBLE keeps the button's space in the layout; bindSingerHeader shows it only when
		// the singer has member attributes.
		memberButton.setVisibility(View.INVISIBLE);
		// A tap on the avatar area starts a random playlist of this singer through
		// playClickListener.
		avatarLayout.setOnClickListener(playClickListener);
		shareButton.setOnClickListener(shareClickListener);
		
		// 7. Get data
		singerInfo = getCachedSingerInfo(singerId);
		// A cache hit is shown straight away and no request is made in this method, so a cached
		// singer is not refreshed here.
		if(singerInfo != null)
		{
			showSingerInfo(singerInfo);
			hideContentLayout();
		}
		else
		{
			SingerInfoApi singerInfoApi = new SingerInfoApi(getActivity())
			{
				@Override
				public void onResult(SingerInfoApi.Result result, ApiResponse apiResponse)
				{
					// The reply can come back after the fragment has gone; without this guard,
					// getActivity and getResources below could fail.
					if(!isFragmentAlive())
						return;
					
					// A reply with an error or with no singer counts as a failure and is not
					// cached, so the next time the page opens it asks again.
					if(apiResponse.getError() != null || result.singer == null)
					{
						hideContentLayout();
						Toast.makeText(getActivity(), getResources().getString(R.string.error_unknown_1), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The result is cached before it is bound, so a later open of the same singer
					// takes the cache-hit branch above.
					cacheSingerInfo(singerId, result);
					
					// The field has to be set because the member, hot song, album, MV and
					// more-menu listeners read singerInfo when they are clicked.
					singerInfo = result;
					
					showSingerInfo(singerInfo);
					
					hideContentLayout();
				}
				
				@Override
				public void onDuplicateLogin(Context context)
				{
					DuplicateLoginExceptionHandlerActivity.switchUi(context);
				}
			};
			
			singerInfoApi.fetchSingerInfo(singerId);
		}
	}
	
	@Override
	protected void updateFragmentView(Bundle savedInstanceStateBundle)
	{
		Log.e(TAG, "updateFragmentView");
		
		// Runs on each view update, so the action bar state, the toolbar title and the tracked
		// screen name are set again every time, not only on the first build.
		setActionBarState(false, false);
		
		toolbar.setTitle(getActionBarTitle());
		
		AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.singerPage);
	}
	
	/**
	 * Only the more button is handled. The popup is built from the offline flag and from
	 * isCollected, so it offers add or remove favorite to match the provider's current row. The
	 * method returns false in every case.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem menuItem)
	{
		int menuItemId = menuItem.getItemId();
		
		if(menuItemId == R.id.menuSingerInfoMoreButton)
		{
			Log.e(TAG, "menuSingerInfoMoreButton");
			ArrayList<MenuItemTag> menuTagList = MelnolinPopupWindowUtility.buildToggleMenu(getActivity(),
					AccountManager2.getInstance().isOffline(),
					isCollected());
			
			// The popup is created once; later taps only replace its items, so one PopupListHolder
			// is shared with moreMenuListener, which dismisses it.
			if(moreMenuPopup == null)
				moreMenuPopup = MelnolinPopupWindowUtility.createPopup(getActivity(), menuTagList, moreMenuListener);
			else
				MelnolinPopupWindowUtility.refreshPopup(moreMenuPopup, menuTagList);
			
			// The popup is anchored to the toolbar and centered, with no offset.
			MelnolinPopupWindowUtility.showPopupSafely(getActivity(), toolbar, moreMenuPopup.getPopupWindow(), Gravity.CENTER, 0, 0);
		}
		
		return false;
	}
	
	/**
	 * The list gets no margins of its own; the spacing between items comes from the
	 * MarginDecoration built with the given margin. The adapter is kept in historyAlbumAdapter and
	 * reports taps to mHistoryAlbumToasterClickListener.
	 */
	private RecyclerView createHistoryAlbumRecyclerView(Context context, ArrayList<Album> albumList, int itemWidth, int margin)
	{
		RecyclerView recyclerView = new RecyclerView(context);
		
		configureRecyclerView(recyclerView, 0, 0, 0, 0);
		
		RecyclerViewUtility.setupLinearLayout(getActivity(), recyclerView, 0, new MarginDecoration(context, margin), false);
		
		historyAlbumAdapter = new HistoryAlbumRVLAdapter(context, albumList, mHistoryAlbumToasterClickListener, itemWidth);
		recyclerView.setAdapter(historyAlbumAdapter);
		
		return recyclerView;
	}
	
	/**
	 * Unlike the other lists, this one takes the column margin on its left and right and uses no
	 * item decoration. The click listener is also kept in songClickListener, and
	 * setLimitPosition(2) is applied to the adapter before it is attached.
	 */
	private RecyclerView createSongRecyclerView(Context context, ArrayList<Song> songList, int itemWidth, int margin)
	{
		RecyclerView recyclerView = new RecyclerView(context);
		
		configureRecyclerView(recyclerView, margin, 0, margin, 0);
		
		RecyclerViewUtility.setupLinearLayoutNoFooterDivider(getActivity(), recyclerView);
		
		// 111: hot song row style of the singer page
		songAdapter = new UiListSongRVLAdapter(getActivity(), songList, 111);
		
		UiListSongClickListener listener = new UiListSongClickListener(getActivity(), songAdapter, PlaySourceType.SINGER_HOT_SONG);
		songClickListener = listener;
		songAdapter.setOnClickListener(listener);
		songAdapter.setLimitPosition(2);
		recyclerView.setAdapter(songAdapter);
		return recyclerView;
	}
	
	/**
	 * Built the same way as the history album list; MV taps go to mvClickListener, which reads the
	 * MV from the tapped view's tag.
	 */
	private RecyclerView createRelateMvRecyclerView(Context context, ArrayList<MV> mvList, int itemWidth, int margin)
	{
		RecyclerView recyclerView = new RecyclerView(context);
		
		configureRecyclerView(recyclerView, 0, 0, 0, 0);
		
		RecyclerViewUtility.setupLinearLayout(getActivity(), recyclerView, 0, new MarginDecoration(context, margin), false);
		
		relateMvAdapter = new RelateMVToasterRVLAdapter(context, mvList, mvClickListener, itemWidth);
		recyclerView.setAdapter(relateMvAdapter);
		
		return recyclerView;
	}
	
	/**
	 * Appends a title row and one inflated album row straight into contentLayout6, so rows appear
	 * in the order this is called. The same Album is set as the tag on the box, the play button
	 * and the intro text, and the one listener reads it back with getTag and acts on the view id.
	 */
	private void addAlbumItem(Context context, Album album,
	                          String titleString, int margin, int itemWidth,
	                          View.OnClickListener clickListener)
	{
		View sectionTitle = UIRowFactory.createTitledRow(context, contentLayout6, titleString, null, "", (int) layoutMetrics.margin);
		contentLayout6.addView(sectionTitle);
		
		// Inflated with attachToRoot false so the row is added only by the addView at the end,
		// after its title row.
		View box = LayoutInflater.from(context).inflate(R.layout.album_item_row, contentLayout6, false);
		
		LinearLayout albumBox = (LinearLayout) box.findViewById(R.id.albumClickBox);
		ImageView albumPlayButton = (ImageView) box.findViewById(R.id.playImageButton);
		
		RadiusImageView albumCover = (RadiusImageView) box.findViewById(R.id.albumCoverImage);
		
		TextView albumName = (TextView) box.findViewById(R.id.albumNameText);
		TextView artistName = (TextView) box.findViewById(R.id.artistNameText);
		
		TextView introText = (TextView) box.findViewById(R.id.singerAlbumItemIntro);
		
		// Item params
		LinearLayout.LayoutParams vParam2 = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The box is itemWidth wide with the margin on all four sides, for example 300 px wide
		// with 16 px on each side when itemWidth is 300 and margin is 16.
		vParam2.setMargins(margin, margin, margin, margin);
		albumBox.setLayoutParams(vParam2);
		
		// The intro text fills the remaining width and is given a height equal to itemWidth, the
		// same as the box width.
		LinearLayout.LayoutParams vParam3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
		vParam3.setMargins(0, margin, margin, margin);
		introText.setLayoutParams(vParam3);
		
		// Set tags for clicks
		albumBox.setTag(album);
		albumPlayButton.setTag(album);
		introText.setTag(album);
		
		// Set clicks
		albumBox.setOnClickListener(clickListener);
		albumPlayButton.setOnClickListener(clickListener);
		introText.setOnClickListener(clickListener);
		
		// Set text
		albumName.setText(album.getAlbumId());
		artistName.setText(album.getLanguage());
		ImageUtility.loadUrlCentered(context, album.getReleaseDate(), albumCover, R.drawable.default_cover_midium, R.drawable.default_cover_midium);
		
		// The intro text is hidden, but it keeps its tag and listener, so the singerAlbumItemIntro
		// branch in newestSalesAlbumClickListener only runs if the view is shown again.
		introText.setVisibility(View.GONE);
		
		contentLayout6.addView(box);
	}
	
	/**
	 * The list starts with an empty singer list; loadRecommendSingers replaces its items once
	 * related singers arrive. The bottom margin comes from the
	 * recommend_singer_item_padding_bottom dimension, and setLimitPosition(5) is applied to the
	 * adapter.
	 */
	private RecyclerView createRecommendSingerRecyclerView(Context context, ArrayList<Singer> singerList, int itemWidth, int margin)
	{
		Log.e(TAG, "createRecommendSingerToasterRecyclerView");
		
		RecyclerView recyclerView = new RecyclerView(context);
		
		configureRecyclerView(recyclerView, 0, 0, 0, (int) getResources().getDimension(R.dimen.recommend_singer_item_padding_bottom));
		
		RecyclerViewUtility.setupLinearLayout(getActivity(), recyclerView, 0, new MarginDecoration(context, margin), false);
		
		recommendSingerAdapter = new RecommendSingerToasterRVLAdapter(context, singerList, recommendSingerClickListener, itemWidth);
		recyclerView.setAdapter(recommendSingerAdapter);
		
		recommendSingerAdapter.setLimitPosition(5);
		
		return recyclerView;
	}
	
	/**
	 * Asks the collect-singer content provider for rows whose singer_id equals singerId, and
	 * returns true when at least one row comes back. A null cursor, an empty result or any
	 * exception during the query gives false.
	 */
	private boolean isCollected()
	{
		boolean result = false;
		
		try
		{
			Uri uri = CollectSingerContract.CONTENT_URI;
			String[] args = {String.valueOf(singerId)};
			
			Cursor cursor = getActivity().getContentResolver().query(uri, null, "singer_id=?", args, null);
			if(cursor != null && cursor.moveToFirst())
			{
				if(cursor.getCount() > 0)
					result = true;
			}
			
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Requests singers related to singerId. Only a reply with no error and at least one singer
	 * fills the adapter and makes the section visible; an error, an empty result or a null adapter
	 * leaves the section hidden. It is called from showSingerInfo after buildSections, so the
	 * adapter is normally set by the time the reply comes back.
	 */
	private void loadRecommendSingers()
	{
		Log.e(TAG, "getRecommendSinger");
		final String[] tags = {"singer"};
		
		MelnolinParseTagApi tagApi = new MelnolinParseTagApi(getContext(), "get_related", EnumMelnolinTagParser.SINGER, tags)
		{
			@Override
			public void onParsed(Result<? extends Parcelable> result, ApiResponse apiResponse)
			{
				Log.e(TAG, "onCompletedAndCloseDialog");
				if(!isFragmentAlive())
					return;
				
				if(apiResponse.getError() != null)
					return;
				
				
				if(result != null && result.xmlTagObjectClassList != null && result.xmlTagObjectClassList.size() > 0)
				{
					if(recommendSingerAdapter == null)
						return;
					
					// setItems followed by notifyDataSetChanged redraws the whole list with the
					// new singers in place of the empty list it was built with.
					recommendSingerAdapter.setItems(result.xmlTagObjectClassList);
					recommendSingerAdapter.notifyDataSetChanged();
					similarSingersLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public String getTaskName()
			{
				return "getRecommendSinger";
			}
			
			@Override
			public void onDuplicateLogin(Context context)
			{
			
			}
		};
		
		// Example: singer id "123" appends "&singer_id=123&kind=0&current_page=1&" to the auth
		// query.
		String params = AccountManager2.getInstance().buildAuthQuery() + "&singer_id=" + singerId + "&kind=0&current_page=1&";
		Log.e(TAG, "params :" + params);
		
		tagApi.requestUrl(params);
	}
	
	/**
	 * Starts a random playlist of this singer. While a cast session is possible it only shows an
	 * alert and stops; with no network it stops as well; otherwise it shows a loading toast and
	 * requests song ids.
	 */
	private View.OnClickListener playClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if(ChromeCast.isCastAvailable(getContext()))
			{
				MelnolinAlert alert = new MelnolinAlert();
				alert.createDialog(getContext(),
						12,
						MelnolinAlert.createMessageBundle(getActivity().getString(R.string.player_msg_movemusic_while_cast)))
						.show();
				return;
			}
			
			if(!ActionGate.checkNetwork(getActivity()))
				return;
			
			Toast.makeText(getActivity(), getResources().getString(R.string.loading_playlist), Toast.LENGTH_SHORT).show();
			
			new SingerPlaylistRandApi(getActivity())
			{
				@Override
				public void onResult(Result result, ApiResponse apiResponse)
				{
					if(!isFragmentAlive())
						return;
					
					// There are three outcomes: an error shows a toast, a non-empty song_ids
					// string is played, and an empty one shows the empty-playlist toast.
					if(apiResponse.getError() != null)
						Toast.makeText(getActivity(), getResources().getString(R.string.error_favorite_share), Toast.LENGTH_SHORT).show();
					else if(!TextUtils.isEmpty(result.song_ids))
					{
						Log.e(TAG, result.song_ids);
						// toggleShuffle is called before the ids are handed to the player.
						MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
						MediaPlayerHelper.playSongById(getActivity(), result.song_ids);
						
						// Only the first id is tracked: "12,34,56" has its comma at 2, giving
						// "12"; "12" has no comma (-1) and is kept whole; a string that begins
						// with a comma (index 0) is also kept whole.
						int commaHit = result.song_ids.indexOf(",");
						String firstSongId = result.song_ids;
						if(commaHit > 0)
							firstSongId = result.song_ids.substring(0, commaHit);
						
						AnalyticsTracker.sendEvent(getActivity(),
								TrackEvents.addToPlayQueue,
								TrackEvents.artistKey,
								TrackEvents.randomPlayList,
								TrackEvents.forSongwriter(singerId),
								TrackEvents.forTrack(firstSongId));
					}
					else
						Toast.makeText(getActivity(), getResources().getString(R.string.empty_playlist), Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onDuplicateLogin(Context context)
				{
					DuplicateLoginExceptionHandlerActivity.switchUi(context);
				}
			}.execute(new String[]{"from=android&singerid=" + singerId + "&"});
		}
	};
	
	/**
	 * Each attribute map holds one member under singer_member_uid and singer_member_name. A single
	 * member opens that profile directly, several open a chooser dialog, and an empty list does
	 * nothing.
	 */
	private View.OnClickListener memberClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View view)
		{
			if(!isFragmentAlive())
				return;
			
			if(singerInfo == null)
				return;
			
			if(singerInfo.singer == null || singerInfo.singer.getAttributes() == null)
				return;
			
			ArrayList<HashMap<String, String>> infoList = singerInfo.singer.getAttributes();
			if(infoList.size() == 1)
			{
				HashMap<String, String> map = infoList.get(0);
				String memberId = map.get("singer_member_uid");
				String memberName = map.get("singer_member_name");
				
				PersonalProfileFragment.openProfile(getActivity(), memberId, memberName);
			}
			else if(infoList.size() > 1)
				showMemberDialog(getActivity(), infoList);
		}
	};
	
	/**
	 * Shares the singer by id; this is the same call as the Share entry in the more menu.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(!isFragmentAlive())
				return;
			
			ShareUtility.showShareDialog(getActivity(), singerId, ShareUtility.SHARE_EVENT_TYPE_4);
		}
	};
	
	/**
	 * Called for views in the more popup. Any view other than the item layout just dismisses the
	 * popup. For an item, the MenuItemTag id picks the action, and the popup is dismissed after
	 * every branch.
	 */
	private View.OnClickListener moreMenuListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(!isFragmentAlive())
				return;
			
			// Exit quickly if we do not match our target View id
			if(v.getId() != R.id.mOPWLinearLayout)
			{
				moreMenuPopup.getPopupWindow().dismiss();
				return;
			}
			
			// Get called view's tag for resolution
			long tagId = ((MenuItemTag) v.getTag()).id;
			
			if(tagId == R.id.ID_menuShare)
				ShareUtility.showShareDialog(getActivity(), singerId, ShareUtility.SHARE_EVENT_TYPE_4);
			else if(tagId == R.id.ID_menuIntroductionSinger)
			{
				// With no singer data loaded yet there is no id to open, so the popup is only
				// dismissed.
				if(singerInfo == null)
				{
					moreMenuPopup.getPopupWindow().dismiss();
					return;
				}
				
				DetailIntroduceSingerFragment.openSinger(getActivity(), singerInfo.singer.getId());
			}
			else if(tagId == R.id.ID_menuRemoveFavorite || tagId == R.id.ID_menuAddFavorite)
			{
				// The event label is confirm when adding and cancelLabel when removing; both then
				// send one tap to collectButton, so the favorite change runs through whatever
				// handles that button, which is set up by bindSingerHeader.
				TrackItem actionItem = TrackEvents.confirm;
				if(tagId == R.id.ID_menuRemoveFavorite)
					actionItem = TrackEvents.cancelLabel;
				
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.tapPopup, TrackEvents.artistKey, null, actionItem, TrackEvents.forSongwriter(singerId));
				
				collectButton.performClick();
			}
			
			moreMenuPopup.getPopupWindow().dismiss();
		}
	};
	
	/**
	 * Binds the header, then builds the sections, then requests related singers. That last step
	 * needs the recommend-singer adapter that buildSections creates.
	 */
	private void showSingerInfo(SingerInfoApi.Result s)
	{
		if(!isFragmentAlive())
			return;
		
		bindSingerHeader(s);
		buildSections(s);
		loadRecommendSingers();
	}
	
	/**
	 * The TypeToken supplies the Result type for decoding the cached data, looked up under the
	 * "singer_info" category and the singer id. The caller treats a null return as a cache miss.
	 */
	private SingerInfoApi.Result getCachedSingerInfo(String singerId)
	{
		Type type = new TypeToken<SingerInfoApi.Result>()
		{
		}.getType();
		
		return (SingerInfoApi.Result) ApiCacheContract.getResponseData(getActivity(), "singer_info", singerId, type);
	}
	
	/**
	 * Uses the same category, key and type as getCachedSingerInfo, so the saved result is what a
	 * later lookup of this singer returns.
	 */
	private void cacheSingerInfo(String singerId, SingerInfoApi.Result result)
	{
		Type type = new TypeToken<SingerInfoApi.Result>()
		{
		}.getType();
		
		ApiCacheContract.saveObject(getActivity(), "singer_info", singerId, result, type);
	}
	
	/**
	 * Sets the given margins and a full-width, wrap-content size. Nested scrolling is turned off
	 * so the list does not take part in nested scrolling with its parent, and the list does not
	 * take focus on touch.
	 */
	private void configureRecyclerView(RecyclerView recyclerView, int left, int top, int right, int bottom)
	{
		LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		vParam.setMargins(left, top, right, bottom);
		recyclerView.setLayoutParams(vParam);
		
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setFocusableInTouchMode(false);
	}
	
	/**
	 * Returns at once when the fragment is gone or there is no singer; otherwise it fills in the
	 * cover and name only when their fields are non-empty, shows the member button when there are
	 * attributes, and hands collectButton and the singer to a new CollectSingerListener.
	 */
	private void bindSingerHeader(SingerInfoApi.Result s)
	{
		if(!isFragmentAlive())
			return;
		
		if(s.singer == null)
			return;
		
		Singer singerValue = s.singer;
		
		if(!TextUtils.isEmpty(singerValue.getName()))
			ImageUtility.loadUrl(getActivity(), singerValue.getName(), coverImage, R.drawable.singer_avatar_midium, R.drawable.singer_avatar_midium, false);
		
		if(!TextUtils.isEmpty(singerValue.getAlias()))
			singerNameView.setText(singerValue.getAlias());
		
		if(singerValue.getAttributes() != null && singerValue.getAttributes().size() > 0)
			memberButton.setVisibility(View.VISIBLE);
		
		memberButton.setOnClickListener(memberClickListener);
		
		new CollectSingerListener(this, collectButton, singerValue);
	}
	
	/**
	 * Appends sections to contentLayout6 in a fixed order: newest album, hot songs, all albums,
	 * related MVs, then similar singers. Each of the first four is added only when its data is
	 * present and non-empty. The similar-singers block is always added last and starts hidden
	 * until loadRecommendSingers reveals it. This runs once per load, so calling it again would
	 * append a second set of sections.
	 */
	private void buildSections(SingerInfoApi.Result s)
	{
		FragmentActivity activity = getActivity();
		if(activity == null)
			return;
		
	    /*
        [newest sales album] Start
        */
		if(s.singer.getLatestAlbum() != null && !TextUtils.isEmpty(s.singer.getLatestAlbum().getId()) &&
				!TextUtils.isEmpty(s.singer.getLatestAlbum().getReleaseDate()) &&
				!TextUtils.isEmpty(s.singer.getLatestAlbum().getAlbumId()) &&
				!TextUtils.isEmpty(s.singer.getLatestAlbum().getLanguage()))
			addAlbumItem(activity, s.singer.getLatestAlbum(),
					getString(R.string.singer_info_newest_sales_album_title),
					(int) layoutMetrics.margin, (int) layoutMetrics.itemWidth, newestSalesAlbumClickListener);
		
			/*
  		[newest sales album] End
  		*/
		
		/*
        [hot song] Start
        */
		if(s.singer.getSongs() != null && s.singer.getSongs().size() > 0)
		{
			// The "more" link on this title opens the full hot-song list through
			// hotSongClickListener.
			View title = UIRowFactory.createTitledRow(activity, contentLayout6, getString(R.string.singer_info_hot_song_title), hotSongClickListener, getString(R.string.singer_info_more), (int) layoutMetrics.margin);
			contentLayout6.addView(title);
			
			RecyclerView songRV = createSongRecyclerView(getContext(), s.singer.getSongs(), (int) layoutMetrics.itemWidth, (int) layoutMetrics.margin);
			contentLayout6.addView(songRV);
		}
		/*
        [hot song] End
        */
		
		
		/*
        [all album] Start
        */
		if(s.singer.getAlbums() != null && s.singer.getAlbums().size() > 0)
		{
			View title = UIRowFactory.createTitledRow(activity, contentLayout6, getString(R.string.singer_info_history_album_title), historyAlbumMoreListener, getString(R.string.singer_info_more), (int) layoutMetrics.margin);
			contentLayout6.addView(title);
			
			RecyclerView albumRV = createHistoryAlbumRecyclerView(getContext(), s.singer.getAlbums(), (int) layoutMetrics.itemWidth, (int) layoutMetrics.margin);
			contentLayout6.addView(albumRV);
		}
		/*
        [all album] End
        */
		
		/*
        [related MV] Start
        */
		if(s.singer.getMvs() != null && s.singer.getMvs().size() > 0)
		{
			View title = UIRowFactory.createTitledRow(activity, contentLayout6, getString(R.string.singer_info_related_mv_title), relateMvMoreListener, getString(R.string.singer_info_more), (int) layoutMetrics.margin);
			contentLayout6.addView(title);
			
			RecyclerView mvRV = createRelateMvRecyclerView(getContext(), s.singer.getMvs(), (int) layoutMetrics.itemWidth, (int) layoutMetrics.margin);
			contentLayout6.addView(mvRV);
		}
	    /*
        [related MV] End
        */
		
		similarSingersLayout = new LinearLayout(getContext());
		similarSingersLayout.setOrientation(LinearLayout.VERTICAL);
		
		View title = UIRowFactory.createTitledRow(activity, contentLayout6, getString(R.string.singer_info_similar_singers_title), null, "", (int) layoutMetrics.margin);
		similarSingersLayout.addView(title);
		
		RecyclerView similarRV = createRecommendSingerRecyclerView(getContext(), new ArrayList<Singer>(), (int) similarMetrics.itemWidth, (int) similarMetrics.margin);
		similarSingersLayout.addView(similarRV);
		similarSingersLayout.setVisibility(View.GONE);
		
		contentLayout6.addView(similarSingersLayout);
	}
	
	/**
	 * Turns each attribute map into a MemberItem and shows them in a list dialog. ArrayAdapter
	 * shows each item through its toString; the item array is final so the tapped index which
	 * leads to the same member when the profile is opened.
	 */
	private void showMemberDialog(FragmentActivity activity, ArrayList<HashMap<String, String>> infoList)
	{
		ArrayList<MemberItem> memberList = new ArrayList<MemberItem>();
		
		for(HashMap<String, String> map : infoList)
		{
			String memberId = map.get("singer_member_uid");
			String memberName = map.get("singer_member_name");
			MemberItem item = new MemberItem(memberId, memberName);
			memberList.add(item);
		}
		
		final MemberItem[] items = memberList.toArray(new MemberItem[memberList.size()]);
		ArrayAdapter<MemberItem> adapter = new ArrayAdapter<MemberItem>(activity, android.R.layout.select_dialog_item,
				android.R.id.text1, items)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				return super.getView(position, convertView, parent);
			}
		};
		
		new AlertDialog.Builder(activity)
				.setTitle(getResources().getString(R.string.singer_info_member_dialog_title))
				.setAdapter(adapter, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						PersonalProfileFragment.openProfile(getActivity(), items[which].memberUid, items[which].memberName);
					}
				})
				.create().show();
	}
	
	/**
	 * Opens a new page for singerId on top of the back stack. A blank id is ignored, and nothing
	 * opens unless the activity is a MenuDrawerActivity; the screen-view event is sent only in
	 * that case.
	 */
	public static void show(Activity activity, String singerId)
	{
		if(TextUtils.isEmpty(singerId))
			return;
		
		Bundle args = new Bundle();
		args.putString("SINGER_ID", singerId);
		
		Fragment singerInfoFragment = new SingerInfoFragment();
		singerInfoFragment.setArguments(args);
		
		if(activity instanceof MenuDrawerActivity)
		{
			AnalyticsTracker.sendEvent(activity, TrackEvents.screenView, TrackEvents.artistKey, null, TrackEvents.forSongwriter(singerId), null);
			
			boolean addToStack = true;
			// The back stack tag is the same string resource as the toolbar title set in
			// initFragmentView.
			String tag = activity.getResources().getString(R.string.tab_tag_singer_info);
			
			((MenuDrawerActivity) activity).showFragment(singerInfoFragment, addToStack, tag);
		}
	}
	
	// Newest sales album item
	private View.OnClickListener newestSalesAlbumClickListener = new View.OnClickListener()
	{
		// Acts on the view id: the album box opens the album page, the play button plays the album
		// and logs an add-to-queue event, and the intro text opens the album introduction. The
		// Album comes from the tag set in addAlbumItem.
		@Override
		public void onClick(View view)
		{
			Log.e(TAG, "mNewestSalesAlbumToasterClickListener");
			
			if(!isFragmentAlive())
				return;
			
			if(!ActionGate.checkNetwork(getActivity()))
				return;
			
			Album album = (Album) view.getTag();
			if(album == null)
				return;
			
			if(view.getId() == R.id.albumClickBox)
				AlbumInfoFragment.openAlbumInfo(getActivity(), album.getId());
			else if(view.getId() == R.id.playImageButton)
			{
				MediaPlayerHelper.playAlbum(getActivity(), album.getId(), false);
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.albumKey, TrackEvents.playIcon, TrackEvents.forAlbum(album.getId()), null);
			}
			else if(view.getId() == R.id.singerAlbumItemIntro)
				DetailIntroduceAlbumFragment.showAlbumIntroduce(getActivity(), album.getId());
		}
	};
	
	/**
	 * Set by createSongRecyclerView to the listener it attaches to the hot song adapter; it stays
	 * null while no hot song section has been built.
	 */
	private UiListSongClickListener songClickListener = null;
	/**
	 * Passes the singer's whole song list, not only the rows shown here, to SingerHotSongFragment
	 * under SONG_LIST. Nothing happens when the list is missing or empty.
	 */
	private View.OnClickListener hotSongClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(!isFragmentAlive())
				return;
			
			if(singerInfo == null)
				return;
			
			if(singerInfo.singer == null || singerInfo.singer.getSongs() == null || singerInfo.singer.getSongs().size() <= 0)
				return;
			
			Bundle args = new Bundle();
			args.putSerializable("SONG_LIST", singerInfo.singer.getSongs());
			
			Fragment fragment = new SingerHotSongFragment();
			fragment.setArguments(args);
			
			pushFragment(fragment, getString(R.string.singer_info_hot_song_title));
		}
	};
	/**
	 * Uses the ids from the history album tile: the tile opens the album page, and the album icon
	 * plays the album and logs an add-to-queue event.
	 */
	private View.OnClickListener mHistoryAlbumToasterClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Log.e(TAG, "mHistoryAlbumToasterClickListener");
			
			if(!isFragmentAlive())
				return;
			
			if(!ActionGate.checkNetwork(getActivity()))
				return;
			
			Album album = (Album) view.getTag();
			if(album == null)
				return;
			
			if(view.getId() == R.id.ui_album_tile_ll_1)
				AlbumInfoFragment.openAlbumInfo(getActivity(), album.getId());
			else if(view.getId() == R.id.album_icon)
			{
				MediaPlayerHelper.playAlbum(getActivity(), album.getId(), false);
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.addToPlayQueue, TrackEvents.albumKey, TrackEvents.playIcon, TrackEvents.forAlbum(album.getId()), null);
			}
		}
	};
	/**
	 * Opens the full album list for this singer, passing the id and the singer's alias as the
	 * name.
	 */
	private View.OnClickListener historyAlbumMoreListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(!isFragmentAlive())
				return;
			
			if(singerInfo == null)
				return;
			
			if(singerInfo.singer == null)
				return;
			
			Fragment fragment = new HistoryAlbumFragment();
			
			Bundle args = new Bundle();
			args.putString("ARG_SINGERID", singerId);
			args.putString("ARG_SINGERNAME", singerInfo.singer.getAlias());
			fragment.setArguments(args);
			
			pushFragment(fragment, getString(R.string.singer_info_history_album_title));
		}
	};
	/**
	 * A tap on either the MV row or its icon logs a play-video event and starts playback with the
	 * MV's id and play URL.
	 */
	private View.OnClickListener mvClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Log.e(TAG, "mHistoryAlbumToasterClickListener");
			
			if(!isFragmentAlive())
				return;
			
			if(!ActionGate.checkNetwork(getActivity()))
				return;
			
			MV mv = (MV) view.getTag();
			if(mv == null)
				return;
			
			if(view.getId() == R.id.audio_ring_ll_2 || view.getId() == R.id.mv_icon)
			{
				AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playVideo, TrackEvents.artistPageRelatedVideo, null, TrackEvents.forSongwriter(mv.getSingerId()), TrackEvents.forVideo(mv.getMvId()));
				EXOPlayerActivity.startWithMv(getActivity(), mv.getMvId(), mv.getPlayUrl());
			}
		}
	};
	/**
	 * Passes the singer's MV list, as a parcelable list, to RelateMVFragment; nothing happens when
	 * the list is missing or empty.
	 */
	private View.OnClickListener relateMvMoreListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(!isFragmentAlive())
				return;
			
			if(singerInfo == null)
				return;
			
			if(singerInfo.singer == null || singerInfo.singer.getMvs() == null || singerInfo.singer.getMvs().size() <= 0)
				return;
			
			Fragment fragment = new RelateMVFragment();
			
			Bundle args = new Bundle();
			args.putParcelableArrayList("ARG_RELATE_MV", singerInfo.singer.getMvs());
			fragment.setArguments(args);
			
			pushFragment(fragment, getString(R.string.singer_info_related_mv_title));
		}
	};
	/**
	 * A tap on a related singer opens that singer's own page through show, stacked on top of this
	 * one.
	 */
	private View.OnClickListener recommendSingerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Log.e(TAG, "mRecommendSingerToasterClickListener");
			
			if(!isFragmentAlive())
				return;
			
			if(!ActionGate.checkNetwork(getActivity()))
				return;
			
			Singer singer = (Singer) view.getTag();
			if(singer == null)
				return;
			
			if(view.getId() == R.id.ui_layout_recommended_sg_ll_id)
				SingerInfoFragment.show(getActivity(), singer.getId());
		}
	};
	/**
	 * Opens RecommendSingerFragment for this singer, passing the id under the same SINGER_ID key
	 * that this fragment reads; a blank id does nothing.
	 */
	private View.OnClickListener recommendSingerMoreListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if(!isFragmentAlive())
				return;
			
			if(TextUtils.isEmpty(singerId))
				return;
			
			Fragment fragment = new RecommendSingerFragment();
			
			Bundle args = new Bundle();
			args.putString("SINGER_ID", singerId);
			fragment.setArguments(args);
			
			pushFragment(fragment, getString(R.string.singer_info_similar_singers_title));
		}
	};
}

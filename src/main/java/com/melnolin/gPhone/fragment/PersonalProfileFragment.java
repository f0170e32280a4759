/*
 * Shows a user's profile screen: a square avatar header with name, follow and fan counts, then
 * three horizontal lists for public playlists, followed users and fans. initFragmentView must run
 * first, because it reads USER_UID, decides whether the profile belongs to the signed-in account,
 * and builds every view that later loader results write into. updateFragmentView then restarts
 * four loaders (ids 19 to 22), and loaderCallbacks routes each result by id to one handler per
 * section. Follow toggles send a set_attention request and change the selected state only when the
 * response status is "0".
 */
package com.melnolin.gPhone.fragment;

import com.google.gson.reflect.TypeToken;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.FollowFansToasterRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PublicSongToasterRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.restloader.MelnolinParseTagLoader;
import com.melnolin.gPhone.restloader.MelnolinRESTLoaderResponse;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.gPhone.view.UIRowFactory;
import com.melnolin.model.Album;
import com.melnolin.restapi.MelnolinParseTagApi;

import app.screens.TrackerLabels;

import java.util.ArrayList;
import java.util.HashMap;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;

import menu.MenuItemTag;

import app.ui.holder.ButtonHolder;

import animation.AnimatedClickHelper;

/**
 * Profile screen for any user; it also handles the toolbar menu, where only the own-profile "more"
 * item does anything.
 */
public class PersonalProfileFragment extends MelnolinFragment implements Toolbar.OnMenuItemClickListener{
	private static final String TAG = PersonalProfileFragment.class.getSimpleName();
	private Toolbar toolbar;
	/**
	 * True only when the fragment was created through openProfile, which sets
	 * ARG_BOOLEAN_HAPPEN_RECURSION; updateFragmentView uses it to choose whether to send the
	 * screen-name event.
	 */
	private boolean isRecursion = false;

	//layout
	private LayoutMetrics layoutMetrics;
	/**
	 * Column count from the page_column resource; it feeds ColumnLayoutHelper.calculate to produce
	 * layoutMetrics, whose margin and itemWidth size every section.
	 */
	private int layoutColumns;
	private RelativeLayout headerLayout;
	private RelativeLayout profileHeader;
	private LinearLayout contentContainer;
	private ImageView avatarImage;
	private ImageView singerBadge;
	private TextView nameText;
	private TextView followCountText;
	private TextView fansCountText;
	private ImageButton editButton;
	private ImageButton followButton;
	private ImageButton singerButton;
	private AppBarLayout appBarLayout;

	//info
	private String userUid;
	/**
	 * Computed once in initFragmentView by comparing USER_UID with the signed-in uid; it picks
	 * edit versus follow button, the empty-list wording, and whether the more menu responds.
	 */
	private boolean isOwnProfile;
	private String userName;
	private String userDescription;
	private String userPicUrl;
	/**
	 * Counts as shown in the header, left-padded to four characters by onProfileLoaded.
	 */
	private String followCountLabel;
	private String fansCountLabel;

	//sub sections
	private View publicSongRow = null;
	/**
	 * Each section keeps four pieces: a titled row with a "view all" action, an empty-state text,
	 * a horizontal RecyclerView and its adapter. All are null until the matching add*Section call
	 * in initFragmentView, so loader handlers must not run before it.
	 */
	private TextView publicSongEmptyText = null;
	private RecyclerView publicSongList = null;
	private PublicSongToasterRVLAdapter publicSongAdapter = null;

	/**
	 * Follow section, filled by loader 21 through onFollowLoaded.
	 */
	private View followRow = null;
	private TextView followEmptyText = null;
	private RecyclerView followList = null;
	private FollowFansToasterRVLAdapter followAdapter = null;

	/**
	 * Fans section, filled by loader 22 through onFansLoaded; its adapter is also passed to
	 * updateFollow when a fan's follow button is tapped.
	 */
	private View fansRow = null;
	private TextView fansEmptyText = null;
	private RecyclerView fansList = null;
	private FollowFansToasterRVLAdapter fansAdapter = null;

	/**
	 * Built lazily on the first more-menu tap and reused on later taps.
	 */
	private PopupListHolder moreMenuPopup = null;

    private ChromeCastMenuItemFactory chromeCastMenuItemFactory;

	/**
	 * Single callback object for all four loaders; the loader id decides both which loader is
	 * built and which handler receives the result.
	 */
	private LoaderCallbacks<MelnolinRESTLoaderResponse> loaderCallbacks = new LoaderCallbacks<MelnolinRESTLoaderResponse>() {

		@Override
		public void onLoadFinished(Loader<MelnolinRESTLoaderResponse> loader, MelnolinRESTLoaderResponse result) {
			// Results that arrive after the fragment is gone, are null, or carry a code other than
			// 200 are dropped, so the affected section simply stays hidden.
			if(!isFragmentAlive()){
				return;
			}
			if(result==null){
				return;
			}
			if(result.getCode()!=200){
				return;
			}
			// 19 profile header, 20 public songs, 21 follow, 22 fans; these ids must match those
			// used in updateFragmentView, onProfileLoaded and onDestroy.
			if (loader.getId() == 19) {
				onProfileLoaded(result);
			} else if (loader.getId() == 20) {
				onPublicSongLoaded(result);
			} else if (loader.getId() == 21) {
				onFollowLoaded(result);
			} else if (loader.getId() == 22) {
				onFansLoaded(result);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public Loader<MelnolinRESTLoaderResponse> onCreateLoader(int id, Bundle args) {
			// Every id builds the same loader type; the Bundle from the build*Args methods decides
			// which API is called and how its response is parsed. An unknown id returns null.
			if (id == 19) {
				Log.e(TAG, "onCreateLoader LOADER_ID_PERSONAL_PROFILE");
				return new MelnolinParseTagLoader(getActivity(), args);
			} else if (id == 20) {
				Log.e(TAG, "onCreateLoader LOADER_ID_PUBLIC_SONG");
				return new MelnolinParseTagLoader(getActivity(), args);
			} else if (id == 21) {
				Log.e(TAG, "onCreateLoader LOADER_ID_FOLLOW");
				return new MelnolinParseTagLoader(getActivity(), args);
			} else if (id == 22) {
				Log.e(TAG, "onCreateLoader LOADER_ID_FANS");
				return new MelnolinParseTagLoader(getActivity(), args);
			}
			return null;
		}

		@Override
		public void onLoaderReset(Loader<MelnolinRESTLoaderResponse> loader) {
			Log.e(TAG, "onLoaderReset");
		}

	};
	/**
	 * Handles taps inside the more-menu popup. Taps on any view other than the menu row layout
	 * only close the popup.
	 */
	private OnClickListener moreMenuClickListener = new OnClickListener () {

		public void onClick(View v) {
			if(!isFragmentAlive()){
				return;
			}
			if(v.getId() != R.id.mOPWLinearLayout){
				moreMenuPopup.getPopupWindow().dismiss();
				return;
			}
			// Menu rows carry a MenuItemTag; only the edit-profile entry has an action, and the
			// popup is closed afterwards in every case.
			MenuItemTag tag = (MenuItemTag) v.getTag();
			if (tag.id == R.id.ID_menuEditProfile) {
				openEditProfile();
			}
			moreMenuPopup.getPopupWindow().dismiss();
		}

	};

	/**
	 * The section title's "view all" action opens the full public playlist list for the same user.
	 */
	private OnClickListener publicSongClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Fragment fragment = new PublicSongListFragment();
			Bundle args = new Bundle();
			args.putString("USER_UID", userUid);
			fragment.setArguments(args);
			pushFragment(fragment, getString(R.string.public_song));
		}
	};

	/**
	 * Each public song item's view carries its playlist map as the tag. The icon starts playback
	 * at once, while a tap on the item layout opens the playlist details; other view ids are
	 * ignored.
	 */
	private OnClickListener publicSongItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			HashMap<String, String> playlist = (HashMap<String, String>) view.getTag();
			if (playlist == null) {
				return;
			}
			switch (view.getId()) {
			case R.id.playlist_icon:
				playPlaylist(playlist, true);
				break;
			case R.id.weekly_albums_layout_id:
				playPlaylist(playlist, false);
				break;
			}
		}
	};

	/**
	 * Opens the full followed-users list for the viewed user.
	 */
	private OnClickListener followClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Fragment fragment = new FollowListFragment();
			Bundle args = new Bundle();
			args.putString("USER_UID", userUid);
			fragment.setArguments(args);
			pushFragment(fragment, getString(R.string.follow));
		}
	};

	/**
	 * The view tag holds the adapter position as an Integer, used to fetch that row's map. Only
	 * the header area reacts, by asking the host through resultListener to open that user's
	 * profile.
	 */
	private OnClickListener followItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) followAdapter.getItem(position);
			if (view.getId() == R.id.layout_follow_fans_header_add) {
				Bundle bundle = FollowListFragment.buildProfileArgs(item.get("user_uid"), item.get("user_name"));
				resultListener.onResult(bundle);
			}
		}
	};

	/**
	 * Opens the full fans list for the viewed user.
	 */
	private OnClickListener fansClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Fragment fragment = new FansListFragment();
			Bundle args = new Bundle();
			args.putString("USER_UID", userUid);
			fragment.setArguments(args);
			pushFragment(fragment, getString(R.string.fans));
		}
	};

	/**
	 * Same tag convention as the follow list. The action button toggles following that fan, with
	 * the button's selected state as the current follow state; the header area opens the fan's
	 * profile.
	 */
	private OnClickListener fansItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) fansAdapter.getItem(position);
			switch (view.getId()) {
			case R.id.btn_follow_fans_action:
				updateFollow(position, view.isSelected(), item.get("user_uid"), fansAdapter);
				break;
			case R.id.layout_follow_fans_header_add:
				Bundle bundle = FollowListFragment.buildProfileArgs(item.get("user_uid"), item.get("user_name"));
				resultListener.onResult(bundle);
			}
		}

	};

	/**
	 * Splits the list into parallel name and id arrays so a dialog index maps straight to an id.
	 * With one singer, its info page opens without a dialog. onProfileLoaded calls this only when
	 * the list is non-empty.
	 */
	public void showSingerPicker(View view,final ArrayList<HashMap<String, String>> singerList) {
		final String[] singerNames = new String[singerList.size()];
		final String[] singerIds = new String[singerList.size()];
		for (int i = 0; i < singerList.size(); i++) {
			HashMap<String, String> item = singerList.get(i);
			singerNames[i]=item.get("singer_name");
			singerIds[i]=item.get("singer_id");
		}
		if (singerList.size() == 1) {
			SingerInfoFragment.show(getActivity(), singerIds[0]);
		} else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(singerNames, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row index in singerNames, so singerIds[which] is the
					// same singer's id.
					SingerInfoFragment.show(getActivity(), singerIds[which]);
				}
			});
			builder.show();
		}
	}

	/**
	 * Appends the fans title row, empty text and list to contentContainer in that order, all
	 * hidden until onFansLoaded runs. The empty text is as tall as one item width, so an empty
	 * section keeps roughly the height of a filled one.
	 */
	private void addFansSection(Context context) {
		fansRow = UIRowFactory.createTitledRow(context, contentContainer, getString(R.string.fans), fansClickListener, getString(R.string.view_all), (int) layoutMetrics.margin);
		fansRow.setVisibility(View.GONE);

		fansEmptyText = new TextView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) layoutMetrics.itemWidth);
		params1.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_empty_padding_bottom));
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		fansEmptyText.setLayoutParams(params1);
		fansEmptyText.setVisibility(View.GONE);
		fansEmptyText.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_empty_padding_bottom));
		fansList = new RecyclerView(context);
		fansList.setLayoutParams(params2);
		fansList.setNestedScrollingEnabled(false);
		fansList.setFocusableInTouchMode(false);

		// Horizontal linear layout with a margin decoration of layoutMetrics.margin between items;
		// nested scrolling is off so the list does not take vertical scroll from its scrolling
		// parent.
		RecyclerViewUtility.setupLinearLayout(context, fansList, RecyclerView.HORIZONTAL, new MarginDecoration(getActivity(),layoutMetrics.margin), false);

		// Follow and fans items are sized from metrics scaled by 0.5, while public song items use
		// layoutMetrics.itemWidth unchanged.
		LayoutMetrics followMetrics = ColumnLayoutHelper.computeItemMetrics(context, layoutMetrics, getResources().getInteger(R.integer.page_padding_ratio),
				0.5);

		// The second argument is 1 here and 0 in the follow section; it is the only difference
		// between the two adapters' setup.
		fansAdapter = new FollowFansToasterRVLAdapter(context, 1, null, fansItemClickListener, (int) followMetrics.itemWidth);
		fansList.setAdapter(fansAdapter);
		fansList.setVisibility(View.GONE);

		contentContainer.addView(fansRow);
		contentContainer.addView(fansEmptyText);
		contentContainer.addView(fansList);
	}

	/**
	 * Same structure as addFansSection, but wired to the follow listeners and list; it runs before
	 * addFansSection, so the follow section sits above fans.
	 */
	private void addFollowSection(Context context) {
		followRow = UIRowFactory.createTitledRow(context, contentContainer, getString(R.string.follow), followClickListener, getString(R.string.view_all), (int) layoutMetrics.margin);
		followRow.setVisibility(View.GONE);

		followEmptyText = new TextView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) layoutMetrics.itemWidth);
		params1.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_empty_padding_bottom));
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		followEmptyText.setLayoutParams(params1);
		followEmptyText.setVisibility(View.GONE);
		followEmptyText.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_empty_padding_bottom));
		followList = new RecyclerView(context);
		followList.setLayoutParams(params2);
		followList.setNestedScrollingEnabled(false);
		followList.setFocusableInTouchMode(false);

		RecyclerViewUtility.setupLinearLayout(context, followList, RecyclerView.HORIZONTAL, new MarginDecoration(getActivity(),layoutMetrics.margin), false);

		// Follow items use the same 0.5-scaled metrics as the fans section.
		LayoutMetrics followMetrics = ColumnLayoutHelper.computeItemMetrics(context, layoutMetrics, getResources().getInteger(R.integer.page_padding_ratio),
				0.5);

		followAdapter = new FollowFansToasterRVLAdapter(context, 0, null, followItemClickListener, (int) followMetrics.itemWidth);
		followList.setAdapter(followAdapter);
		followList.setVisibility(View.GONE);

		contentContainer.addView(followRow);
		contentContainer.addView(followEmptyText);
		contentContainer.addView(followList);
	}

	/**
	 * Appended first, so public songs sit directly under the profile header. Item width is
	 * layoutMetrics.itemWidth unscaled, so playlist tiles are larger than follow or fans tiles.
	 */
	private void addPublicSongSection(Context context) {
		publicSongRow = UIRowFactory.createTitledRow(context, contentContainer, getString(R.string.public_song), publicSongClickListener, getString(R.string.view_all), (int) layoutMetrics.margin);
		publicSongRow.setVisibility(View.GONE);
		publicSongEmptyText = new TextView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) layoutMetrics.itemWidth);
		params1.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_empty_padding_bottom));
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		publicSongEmptyText.setLayoutParams(params1);
		publicSongEmptyText.setVisibility(View.GONE);
		publicSongEmptyText.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.list_empty_padding_bottom));
		publicSongList = new RecyclerView(context);
		publicSongList.setLayoutParams(params2);
		publicSongList.setNestedScrollingEnabled(false);
		publicSongList.setFocusableInTouchMode(false);

		RecyclerViewUtility.setupLinearLayout(context, publicSongList, RecyclerView.HORIZONTAL, new MarginDecoration(getActivity(),layoutMetrics.margin), false);

		publicSongAdapter = new PublicSongToasterRVLAdapter(context, null, publicSongItemClickListener, (int) layoutMetrics.itemWidth);
		publicSongList.setAdapter(publicSongAdapter);
		publicSongList.setVisibility(View.GONE);


		contentContainer.addView(publicSongRow);
		contentContainer.addView(publicSongEmptyText);
		contentContainer.addView(publicSongList);
	}

	/**
	 * Destroys a loader only if the manager still holds one with that id.
	 */
	private void destroyLoaderById(int id) {
		if(LoaderManager.getInstance(this).getLoader(id) !=null){
			LoaderManager.getInstance(this).destroyLoader(id);
		}
	}

	/**
	 * Arguments for the user_info request on loader 19. textMap lists the plain text fields to
	 * pull from the response into getTextHashMap, and the "singer" entry selects the key-value
	 * list read back through getObjectKeyValueArrayList as the singer list.
	 */
	private Bundle buildUserInfoArgs() {
		HashMap<String, String> textMap = new HashMap<String, String>();
		textMap.put("follow_count", "follow_count");
		textMap.put("fans_count", "fans_count");
		textMap.put("user_name", "user_name");
		textMap.put("user_description", "user_description");
		textMap.put("user_uid", "user_uid");
		textMap.put("user_pic_url", "user_pic_url");
		textMap.put("is_follow", "is_follow");

		HashMap<String, String> keyValueMap = new HashMap<String, String>();
		keyValueMap.put("singer", "singer");

		// For userUid "abc" this gives the parameter "viewuserid=abc".
		String apiParam = "viewuserid=" + userUid;
		Log.e(TAG, apiParam);

		Bundle args = new Bundle();
		args.putString("ARG_API_TAG", "user_info");
		args.putString("ARG_API_PARAM", apiParam);
		args.putString("ARG_PARSE_TAG_Object_Class", "null");
		args.putSerializable("ARG_PARSE_TAG_Object_keyValue", keyValueMap);
		args.putSerializable("ARG_PARSE_TAG_Text", textMap);
		return args;
	}

	/**
	 * Passes the current name, description and picture URL to the host through resultListener with
	 * from and to fragment ids, so the edit screen can open with the loaded values.
	 */
	private void openEditProfile() {
		Bundle bundle = new Bundle();
		bundle.putInt("FROM_FRAGMENT_ID",2003);
		bundle.putInt("TO_FRAGMENT_ID",2006);
		bundle.putString("USER_NAME", userName);
		bundle.putString("ARG_USER_DESC", userDescription);
		bundle.putString("ARG_USER_PIC_URL", userPicUrl);
		resultListener.onResult(bundle);
	}

	/**
	 * Fills the fans section. The title row is always made visible once a valid result arrives;
	 * the empty text or the list is shown depending on the item count, and the row's play button
	 * appears only when there are items.
	 */
	private void onFansLoaded(MelnolinRESTLoaderResponse result) {
		Log.e(TAG, "onLoadFinished_Fans");
		new TypeToken<MelnolinRESTLoaderResponse<Album>>() {
		}.getType();
		ArrayList<HashMap<String, String>> fansItems = result.getObjectKeyValueArrayList();
		// Default wording first, replaced by the own-profile wording when the user is viewing
		// their own fans.
		fansEmptyText.setText(getString(R.string.fans_empty));
		if (isOwnProfile) {
			fansEmptyText.setText(getString(R.string.own_fans_empty));
		}
		// createTitledRow stores a ButtonHolder in the row's tag; its playButton is the "view all"
		// control.
		ButtonHolder holder = (ButtonHolder) fansRow.getTag();
		if (fansItems == null || fansItems.size() == 0) {
			fansRow.setVisibility(View.VISIBLE);
			fansEmptyText.setVisibility(View.VISIBLE);
			fansList.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
		} else {
			fansRow.setVisibility(View.VISIBLE);
			fansEmptyText.setVisibility(View.GONE);
			fansList.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			// At most 13 items are shown. For 20 items, the first 13 are copied into a new list
			// and the list from the response is cleared before the copy goes to the adapter.
			if (fansItems.size() > 13) {
				ArrayList<HashMap<String, String>> truncateList = new ArrayList<HashMap<String, String>>(fansItems.subList(0, 13));
				fansItems.clear();
				fansItems = truncateList;
			}
			fansAdapter.setItems(fansItems);
			fansAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same flow as onFansLoaded, applied to the follow section and its empty-state strings.
	 */
	private void onFollowLoaded(MelnolinRESTLoaderResponse result) {
		Log.e(TAG, "onLoadFinished_Follow");
		new TypeToken<MelnolinRESTLoaderResponse<Album>>() {
		}.getType();
		ArrayList<HashMap<String, String>> followItems = result.getObjectKeyValueArrayList();
		followEmptyText.setText(getString(R.string.follow_empty));
		if (isOwnProfile) {
			followEmptyText.setText(getString(R.string.own_follow_empty));
		}
		ButtonHolder holder = (ButtonHolder) followRow.getTag();
		if (followItems == null || followItems.size() == 0) {
			followRow.setVisibility(View.VISIBLE);
			followEmptyText.setVisibility(View.VISIBLE);
			followList.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
		} else {
			followRow.setVisibility(View.VISIBLE);
			followEmptyText.setVisibility(View.GONE);
			followList.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			// Caps the follow preview at 13 items in the same way as the fans section.
			if (followItems.size() > 13) {
				ArrayList<HashMap<String, String>> truncateList = new ArrayList<HashMap<String, String>>(followItems.subList(0, 13));
				followItems.clear();
				followItems = truncateList;
			}
			followAdapter.setItems(followItems);
			followAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills the header from the user_info text fields and the singer list. Called only for loader
	 * 19.
	 */
	private void onProfileLoaded(MelnolinRESTLoaderResponse result) {
		Log.e(TAG, "onLoadFinished_PersonalProFile");
		HashMap<String, String> userInfo = result.getTextHashMap();
		userName = userInfo.get("user_name");
		userDescription = userInfo.get("user_description");
		userPicUrl = userInfo.get("user_pic_url");
		// %1$4s right-aligns to width 4: "7" becomes "   7", while "12345" stays as is, and a
		// missing value becomes "null".
		followCountLabel = String.format("%1$4s", userInfo.get("follow_count"));
		fansCountLabel = String.format("%1$4s", userInfo.get("fans_count"));
		// A blank or missing description is replaced before the header uses it; openEditProfile
		// then passes this replacement on.
		if (userDescription == null || userDescription.trim().length() == 0) {
			userDescription = "DJ " + AccountManager2.getInstance().getUid();
		}

		nameText.setText(userName);

		followCountText.setText(followCountLabel);
		fansCountText.setText(fansCountLabel);

		// Only another user's profile can be marked as followed; "1" from is_follow selects the
		// button and shows the red heart, which onFollowClick reads as the current state.
		if (!isOwnProfile && "1".equals(userInfo.get("is_follow"))) {
			followButton.setSelected(true);
			setFollowIcon(R.drawable.ic_heart_red);
		}
		ImageUtility.loadUrlCentered(getActivity(), userPicUrl, avatarImage, R.drawable.default_pic, R.drawable.default_pic);
		final ArrayList<HashMap<String, String>> singerList = result.getObjectKeyValueArrayList();
		// A non-empty singer list reveals the badge and a button that opens showSingerPicker with
		// that list.
		if (singerList != null && singerList.size() > 0) {
			singerBadge.setVisibility(View.VISIBLE);
			singerButton.setVisibility(View.VISIBLE);
			singerButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showSingerPicker(v, singerList);
				}
			});
		}
		// Resets loader 19 once its data is applied, after every view has been written.
		if(LoaderManager.getInstance(this).getLoader(19) !=null){
			LoaderManager.getInstance(this).getLoader(19).reset();
		}
	}

	/**
	 * Same flow as onFansLoaded for the public playlists section, capped at 13 items.
	 */
	private void onPublicSongLoaded(MelnolinRESTLoaderResponse result) {
		Log.e(TAG, "onLoadFinished_PublicSong");
		new TypeToken<MelnolinRESTLoaderResponse<Album>>() {
		}.getType();
		ArrayList<HashMap<String, String>> publicSongItems = result.getObjectKeyValueArrayList();
		publicSongEmptyText.setText(getString(R.string.public_song_empty));
		if (isOwnProfile) {
			publicSongEmptyText.setText(getString(R.string.own_public_song_empty));
		}
		ButtonHolder holder = (ButtonHolder) publicSongRow.getTag();
		if (publicSongItems == null || publicSongItems.size() == 0) {
			publicSongRow.setVisibility(View.VISIBLE);
			publicSongEmptyText.setVisibility(View.VISIBLE);
			publicSongList.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
		} else {
			publicSongRow.setVisibility(View.VISIBLE);
			publicSongEmptyText.setVisibility(View.GONE);
			publicSongList.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			if (publicSongItems.size() > 13) {
				ArrayList<HashMap<String, String>> truncateList = new ArrayList<HashMap<String, String>>(publicSongItems.subList(0, 13));
				publicSongItems.clear();
				publicSongItems = truncateList;
			}
			publicSongAdapter.setItems(publicSongItems);
			publicSongAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads playlist_name, playlist_id and playlist_uid from the item map. shouldPlay true starts
	 * playback of the playlist id and sends the play-all analytics event; false opens the playlist
	 * info screen with all three values.
	 */
	private void playPlaylist(HashMap<String, String> playlist, boolean shouldPlay) {
		String playlistName = playlist.get("playlist_name");
		String playlistId = playlist.get("playlist_id");
		String playlistUid = playlist.get("playlist_uid");
		Log.e(TAG, "playid: " + playlistId);
		if (shouldPlay) {
			MediaPlayerHelper.playPlaylist(getActivity(), playlistId, true);
			AnalyticsTracker.sendEvent(getActivity(), TrackEvents.playAllSongs, TrackEvents.playlistKey, TrackEvents.listPlay, TrackEvents.forPlaylist(playlistId), null);
		} else {
			PublicSongListFragment.openPlaylistInfo(this, playlistName, playlistId,playlistUid);
		}
	}

	/**
	 * Entry point for opening any user's profile from elsewhere. An empty or null uid is ignored,
	 * and nothing is shown unless the activity is a MenuDrawerActivity. The recursion flag it sets
	 * makes updateFragmentView send the screen-name event for other users' profiles.
	 */
	public static void openProfile(Activity activity, String userUid,String lastScreen) {
		if(TextUtils.isEmpty(userUid)) return;
		Fragment fragment = new PersonalProfileFragment();
		Bundle args = new Bundle();
		args.putBoolean("ARG_BOOLEAN_HAPPEN_RECURSION",true);
		args.putString("USER_UID", userUid);
		fragment.setArguments(args);
		if(activity instanceof MenuDrawerActivity) {
			((MenuDrawerActivity) activity).showFragment(fragment, true, lastScreen);
		}
	}

	@Override
	protected void initFragmentView(ViewGroup root, LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		userUid = getArguments().getString("USER_UID");
		isOwnProfile = userUid.equals(AccountManager2.getInstance().getUid());
		isRecursion = getArguments().getBoolean("ARG_BOOLEAN_HAPPEN_RECURSION",false);

		appBarLayout = (AppBarLayout) root.findViewById(R.id.personalProfileAppBarLayout);
		toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		headerLayout = (RelativeLayout)root.findViewById(R.id.personalProfileHeadLayout);
		// Sets up the toolbar title and menu, with this fragment as menu click listener.
		AppBarUtility.setupToolbar(activity, getResources().getString(R.string.personal_information), "", toolbar, appBarLayout, -1, R.menu.menu_personal_profile, PersonalProfileFragment.this);

		chromeCastMenuItemFactory = new ChromeCastMenuItemFactory();
		chromeCastMenuItemFactory.createChromeCastMenuItem(getActivity(), toolbar.getMenu(), R.id.menu_chromecast_connect, false);

		// The more menu is hidden when the profile is another user's; onMenuItemClick also refuses
		// clicks in that case.
		if(!isOwnProfile){
			MenuItem actionMoreItem = AppBarUtility.findMenuItem(toolbar.getMenu(), R.id.menuPersonalProfileMoreButton);
			actionMoreItem.setVisible(false);
		}
		avatarImage = (ImageView) root.findViewById(R.id.personalProfileImage);

		layoutColumns = getResources().getInteger(R.integer.page_column);
		// layoutMetrics must be set here, before the add*Section calls below read its margin and
		// itemWidth.
		layoutMetrics = ColumnLayoutHelper.calculate(getContext(), layoutColumns, 0.05, 0.33);

		// The avatar is a square as wide as the screen, for example 1080 by 1080 on a
		// 1080-pixel-wide display.
		int width = (int) DisplayUtils.getScreenWidth(getActivity());
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(width, width);
		params0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		avatarImage.setLayoutParams(params0);

		// The profile header gets an equal margin of layoutMetrics.margin on all four sides.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int largerMargin = (int) layoutMetrics.margin;
		params1.setMargins(largerMargin, largerMargin, largerMargin, largerMargin);
		params1.gravity = Gravity.CENTER_VERTICAL;
		profileHeader = (RelativeLayout) root.findViewById(R.id.personalProfileProfileHeader);
		singerBadge = (ImageView) root.findViewById(R.id.personalProfileNameSingerBadge);
		nameText = (TextView) root.findViewById(R.id.personalProfileNameTextView);

		followCountText = (TextView) root.findViewById(R.id.personalProfileFollowCountTextView);
		fansCountText = (TextView) root.findViewById(R.id.personalProfileFansCountTextView);
		editButton = (ImageButton) root.findViewById(R.id.personalProfileEditButton);
		followButton = (ImageButton) root.findViewById(R.id.personalProfileFollowButton);
		singerButton = (ImageButton) root.findViewById(R.id.personalProfileSingerButton);

		profileHeader.setLayoutParams(params1);

		contentContainer = (LinearLayout) root.findViewById(R.id.personalProfileContentContainer);

		// Exactly one of edit or follow is shown: edit for the own profile, follow for anyone
		// else.
		if (isOwnProfile) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			followButton.setVisibility(View.VISIBLE);
		}

		editButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onEditClick(v);
			}
		});

		followButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onFollowClick(v);
			}
		});
		// Order matters: each call appends to contentContainer, so the sections appear as public
		// songs, follow, fans.
		addPublicSongSection(activity);
		addFollowSection(activity);
		addFansSection(activity);
	}

	@Override
	protected void updateFragmentView(Bundle savedInstanceState) {
		Log.e(TAG, "updateFragmentView");
		setActionBarState(false, false);
		startLoader(buildUserInfoArgs(), 19);
		startLoader(PublicSongListFragment.buildUserPlaylistArgs(userUid), 20);
		// Follow and fans loaders both pass "1" as their second argument.
		startLoader(FollowListFragment.buildListArgs(userUid, "1"), 21);
		startLoader(FansListFragment.createArguments(userUid, "1"), 22);
		// Screen tracking for profiles opened from elsewhere
		if(!isOwnProfile && isRecursion) {
			AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.personalFileHome);
		}else if(!TextUtils.isEmpty(getActionBarTitle()) && !getActionBarTitle().equals("我的音樂")){
			AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.personalFileHome);
		}
	}

	/**
	 * Toggles following the viewed user. Accounts without a pay type id get dialog code 9112 and
	 * no request. The button's selected state is the current follow state; it flips only when the
	 * server returns status "0".
	 */
	public void onFollowClick(View view) {
		if(AccountManager2.getInstance().hasNoPayTypeId()){
			new MelnolinAlert().createDialogForCode(getActivity(), 9112).show();
			return;
		}
		final boolean isFollow = followButton.isSelected();
		// Selected means already followed, so the request sends "0" to unfollow; otherwise "1" to
		// follow.
		final String attention = isFollow ? "0" : "1";
		// The matching animation drawable is set first, because AnimatedClickHelper below casts
		// the button's current drawable to AnimationDrawable.
		if (isFollow) {
			setFollowIcon(R.drawable.anim_heart_unfollow);
		} else {
			setFollowIcon(R.drawable.anim_heart_follow);
		}
		// The request is sent only after the heart animation ends, so it cannot start before the
		// animation finishes.
		AnimatedClickHelper.play(followButton, new AnimatedClickHelper((AnimationDrawable) followButton.getDrawable(), followButton) {
			@Override
			public void onAnimationEnd() {
				new MelnolinParseTagApi((Context) PersonalProfileFragment.this.getActivity(), "set_attention", (HashMap<String, String>) null, (HashMap<String, String>) null) {

					@Override
					public void onParsed(MelnolinParseTagApi.Result<? extends Parcelable> result, ApiResponse response) {
						// The fragment may be gone by the time the response arrives; then nothing
						// is changed.
						if(!PersonalProfileFragment.this.isFragmentAlive()){
							return;
						}
						if (result != null && "0".equals(result.status)) {
							followButton.setSelected(!isFollow);
						} else {
							// On failure, the static heart matching the unchanged state is
							// restored: red if still followed, gray if still not followed.
							if (isFollow) {
								Toast.makeText(PersonalProfileFragment.this.getActivity(), "取消關注失敗", Toast.LENGTH_SHORT).show();
								setFollowIcon(R.drawable.ic_heart_red);
							} else {
								Toast.makeText(PersonalProfileFragment.this.getActivity(), "關注失敗", Toast.LENGTH_SHORT).show();
								setFollowIcon(R.drawable.ic_heart_gray);
							}
						}
					}

					@Override
					public void onDuplicateLogin(Context context) {
						DuplicateLoginExceptionHandlerActivity.switchUi(context);
					}
					@Override
					public String getTaskName() {
						return "onFollowButtonClick";
					}

				}.requestUrl(AccountManager2.getInstance().buildAuthQuery() + "attention=" + attention + "&viewuserid=" + userUid);
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		destroyLoaderById(19);
		destroyLoaderById(20);
		destroyLoaderById(21);
		destroyLoaderById(22);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (!isOwnProfile) {
			return false;
		}
		if (item.getItemId() == R.id.menuPersonalProfileMoreButton) {
			Log.e(TAG, "menuPersonalProfileMoreButton");
			if(moreMenuPopup==null){
				ArrayList<MenuItemTag> popupMenuItemList = MelnolinPopupWindowUtility.buildSingleMenu(getActivity());
				moreMenuPopup = MelnolinPopupWindowUtility.createPopup(getActivity(), popupMenuItemList, moreMenuClickListener);
			}
			MelnolinPopupWindowUtility.showPopupSafely(getActivity(), toolbar, moreMenuPopup.getPopupWindow(), Gravity.CENTER, 0,0);
		}
		return false;
	}

	public void onEditClick(View view) {
		openEditProfile();
	}

	/**
	 * Follow toggle for one row of a list. isFollow is the row's current state and picks attention
	 * "0" or "1". On status "0" the adapter records the new state at that position and refreshes;
	 * on failure nothing changes. The same pay-type check as onFollowClick applies first.
	 */
	public void updateFollow(final int position, boolean isFollow, String userId, final FollowFansToasterRVLAdapter adapter) {
		if(AccountManager2.getInstance().hasNoPayTypeId()){
			new MelnolinAlert().createDialogForCode(getActivity(), 9112).show();
			return;
		}
		final String attention = isFollow ? "0" : "1";

		MelnolinParseTagApi parseTagAPI = new MelnolinParseTagApi((Context) getActivity(), "set_attention", (HashMap<String, String>) null, (HashMap<String, String>) null) {

			@Override
			public void onParsed(MelnolinParseTagApi.Result<? extends Parcelable> result, ApiResponse response) {
				if(!PersonalProfileFragment.this.isFragmentAlive()){
					return;
				}
				if (result != null && "0".equals(result.status)) {
					adapter.updateFollowState(position, attention);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onDuplicateLogin(Context context) {
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
			}
			@Override
			public String getTaskName() {
				return "updateFollow";
			}
		};
		Log.e(TAG, "URL_set_attention attention: " + attention);
		Log.e(TAG, "URL_set_attention userUid: " + userId);
		// Request query is the auth query followed by attention and viewuserid, for example
		// "...attention=1&viewuserid=abc".
		parseTagAPI.requestUrl(AccountManager2.getInstance().buildAuthQuery() + "attention=" + attention + "&viewuserid=" + userId);
	}

	/**
	 * restartLoader replaces any running loader with that id and its old data, so every call
	 * fetches again with the new args.
	 */
	private void startLoader(Bundle args, int loaderId) {
		LoaderManager.getInstance(this).restartLoader(loaderId, args, loaderCallbacks);
	}

	/**
	 * Only changes the drawable; the selected state, which holds the follow state, is set
	 * separately.
	 */
	private void setFollowIcon(int resId) {
		followButton.setImageResource(resId);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_personal_profile;
	}
}

/*
 * Builds the app's left slide-out navigation drawer. It holds an expandable menu list with a
 * header (search, music wall) and a footer (settings, about), plus the user's playlists read from
 * the playlist content provider. Group expansion and scroll position are kept in static fields of
 * Menu, so the drawer built by the next activity reopens where the last one was left; saveStatus
 * records them before each navigation. Picking an item opens another screen, often after the
 * CheckUi checks, and several handlers then finish the current activity. A ContentObserver reloads
 * the playlists on every provider change, and onDestroy must be called to unregister it.
 */
package com.melnolin.gPhone.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.activity.AboutActivity;
import com.melnolin.gPhone.activity.CustomSongListActivity;
import com.melnolin.gPhone.activity.HotListActivity;
import com.melnolin.gPhone.activity.LibraryCatActivity;
import com.melnolin.gPhone.activity.ListenFirstActivity;
import com.melnolin.gPhone.activity.LoselessListActivity;
import com.melnolin.gPhone.activity.MVListActivity;
import com.melnolin.gPhone.activity.MusicStationActivity;
import com.melnolin.gPhone.activity.MusicWallActivity;
import com.melnolin.gPhone.activity.OLifeActivity;
import com.melnolin.gPhone.activity.OPassWebViewActivity;
import com.melnolin.gPhone.activity.PersonalSettingsActivity;
import com.melnolin.gPhone.activity.RecommandListActivity;
import com.melnolin.gPhone.activity.TracingSongListActivity;
import com.melnolin.gPhone.adapter.MenuAdapter;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.model.Menu;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.util.GPhoneUtil;

import java.util.ArrayList;

@SuppressLint("Instantiatable")
public class MainMenu extends SimpleSideDrawer {

	/**
	 * initView runs inside the constructor, before setRootView can be called. The inflate calls
	 * there therefore get null as parent and return the inflated views themselves.
	 */
	ViewGroup RootView = null;
	private ExpandableListView menuListView;
	private MenuAdapter manuAdapter;
	private View menuView, headerView, footerView;
	private LinearLayout searchLine, musicWallLine, settingLine, aboutLine;
	/**
	 * Static, so it is shared by all drawers. Only the first drawer built in the process expands
	 * every group; later ones reopen just the groups Menu remembers as open.
	 */
	private static boolean isSecond = false;
	private Activity act;
	private PlaylistObserver playlistObserver;
	protected ProgressDialog progress;

	/**
	 * Returns a new drawer on each call; no instance is kept.
	 */
	public static MainMenu getInstance(Activity context) {

		return new MainMenu(context);
	}

	public MainMenu setRootView(ViewGroup Root) {
		RootView = Root;
		return this;
	}

	/**
	 * Order matters here. The behind view must be set before initView looks up the list, and
	 * initView must create the views before initHandler attaches listeners. Playlists are loaded
	 * once here and then on each provider change, through the observer registered last.
	 * notifyForDescendants is true, so changes under child URIs count too.
	 */
	public MainMenu(Activity activity) {
		super(activity);
		super.setLeftBehindContentView(R.layout.widget_main_menu);
		act = activity;
		initView();
		initHandler();
		updatePlaylist();
		playlistObserver = new PlaylistObserver(new Handler());
		act.getContentResolver().registerContentObserver(
				PlaylistContract.CONTENT_URI, true, playlistObserver);
	}

	public ExpandableListView getMenuListView() {
		return this.menuListView;
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(act);

		menuView = super.getLeftBehindView();
		menuListView = (ExpandableListView) menuView
				.findViewById(R.id.menuListView);

		footerView = inflater.inflate(R.layout.widget_main_menu_footer,
				RootView);
		menuListView.addFooterView(footerView);

		headerView = inflater.inflate(R.layout.widget_main_menu_header,
				RootView);
		menuListView.addHeaderView(headerView);
		manuAdapter = new MenuAdapter(act);
		menuListView.setAdapter(manuAdapter);
		// expandAllGroup flips Menu's open flag only for groups it actually expands, so Menu's
		// record stays in step with the view.
		if (isSecond == false) {
			this.expandAllGroup();
			isSecond = true;
		} else {
			// expand the groups that were open before
			ArrayList<Integer> opens = Menu.subTitleOpenList();
			for (Integer idx : opens) {
				menuListView.expandGroup(idx);
			}
		}
		// Restores the saved scroll. Menu.index is the first visible flat position and Menu.top
		// its pixel offset. For example, index 5 and top -12 put row 5 twelve pixels above the
		// list's top edge.
		menuListView.setSelectionFromTop(Menu.index, Menu.top);
		searchLine = (LinearLayout) headerView
				.findViewById(R.id.searchLine);
		musicWallLine = (LinearLayout) headerView
				.findViewById(R.id.musicWallLine);
		settingLine = (LinearLayout) footerView.findViewById(R.id.settingLine);
		aboutLine = (LinearLayout) footerView.findViewById(R.id.aboutLine);
	}
	
	/**
	 * Called before every navigation and group toggle, so the next drawer can restore the same
	 * scroll. An empty list saves top 0.
	 */
	private void saveStatus(){
		Menu.index = menuListView.getFirstVisiblePosition();
		View view = menuListView.getChildAt(0);
		Menu.top = (view == null ) ? 0 : view.getTop();
	}

	private void initHandler() {

		searchLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUi.isRedayOnClick(act)) {
					try {
						// Search hands the name "SearchResult" to BaseService. Its finish override
						// here is empty, while the child-item override further down calls
						// act.finish().
						new BaseService(act, "SearchResult") {
							public void finish() {
							}
						};
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

		musicWallLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CheckUi.isRedayOnClick(act)) {
					// Pattern shared by the header and footer lines: save the scroll, start the
					// target with the slide animations, then finish this activity so it is not
					// left under the new screen.
					saveStatus();
					Intent wall = new Intent(act,
							MusicWallActivity.class);
					act.startActivity(wall);
					act.overridePendingTransition(R.drawable.slide_in,
							R.drawable.slide_out);
					act.finish();
				}
			}
		});

		settingLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings and about skip the CheckUi check, so they open offline and with no
				// network.
				saveStatus();
				Intent setting = new Intent(act,
						PersonalSettingsActivity.class);
				act.startActivity(setting);
				act.overridePendingTransition(R.drawable.slide_in,
						R.drawable.slide_out);
				act.finish();
			}
		});

		aboutLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStatus();
				Intent about = new Intent(act, AboutActivity.class);
				act.startActivity(about);
				act.overridePendingTransition(R.drawable.slide_in,
						R.drawable.slide_out);
				act.finish();
			}
		});

		menuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Groups 0 to 3 flip Menu's remembered open flag and return false, so the list
				// performs the expand or collapse itself. Group 4 returns true, consuming the
				// click so it never expands. Any higher group shows a short toast and also stays
				// closed.
				saveStatus();

				switch (groupPosition) {
				case 0:
					Menu.changeTitleOpenStatus(groupPosition);
					break;
				case 1: // music community
					Menu.changeTitleOpenStatus(groupPosition);
					break;
				case 2: // my music
					Menu.changeTitleOpenStatus(groupPosition);
					break;
				case 3: // my song list ... dynamic sub-title
					Menu.changeTitleOpenStatus(groupPosition);
					break;
				case 4:
					return true;

				default:
					Toast.makeText(act, "即將開放", Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});

		menuListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					// Refers to the same activity as act, captured when the listener is created.
					Context ctx = act;

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						saveStatus();
						// Set only by groups 1 and 2. When it is non-null, the code after the
						// switch navigates by the name at childPosition.
						String menuName[] = null;

						switch (groupPosition) {
						case 0:
							// Group 0 maps child indexes 0 to 8 to fixed screens, all behind the
							// CheckUi click check.
							if (CheckUi.isRedayOnClick(act)) {

								Intent myMusicIntent = null;
								switch (childPosition) {
								case 0: { // lossless list
									myMusicIntent = new Intent(act,
											LoselessListActivity.class);
									break;
								}
								case 1: { // 搶聽

									myMusicIntent = new Intent(act,
											ListenFirstActivity.class);
									break;
								}
								case 2: {// 熱門排行
									myMusicIntent = new Intent(act,
											HotListActivity.class);
									break;
								}
								case 3: { // 推薦歌單
									myMusicIntent = new Intent(
											act, RecommandListActivity.class);
									break;
								}
								case 4: {// O Life
									myMusicIntent = new Intent(
											act, OLifeActivity.class);
									break;
								}
								case 5: {// O PASS
									// The URL carries one query parameter, q, holding
									// MelnolinEncryptor's output for a string such as
									// "from=android&userid=<uid>&ticket=<ticket>". A user who is
									// not valid gets the 9112 alert instead, and the click returns
									// false without navigating.
									String opassUrl = MelnolinApiHelper.getRequestUrl(
											act, "opass");
									String param = "from=android";
									if (MelnolinAccountManager.getInstance()
											.isValidUser()) {
										param += "&userid="
												+ MelnolinAccountManager
														.getInstance().getUid()
												+ "&ticket="
												+ MelnolinAccountManager
														.getInstance()
														.getTicket();
									} else {
										MelnolinAlert melnolinAlert = new MelnolinAlert();
										AlertDialog melnolinAlertDialog = melnolinAlert
												.create(act,
														9112);
										melnolinAlertDialog.show();
										return false;
									}
									opassUrl += "?" + "q="
											+ MelnolinEncryptor.encrypt(param);
									myMusicIntent = new Intent(
											act,
											OPassWebViewActivity.class)
											.putExtra(
													"webViewTitle",
													"OPASS")
											.putExtra(
													"webViewUrl",
													opassUrl);
									break;
								}
								case 6: { // music station
									myMusicIntent = new Intent(
											act, MusicStationActivity.class);

									break;
								}
								case 7: {// MV
									myMusicIntent = new Intent(
											act, MVListActivity.class);
									// The MV list gets its request through three extras: tag
									// "mv_playlist", the user's auth id string, and parser tag
									// "mv". The same three go into a Bundle when a community entry
									// is named "MVList".
									myMusicIntent.putExtra("REQUEST_TAG",
											"mv_playlist");
									myMusicIntent
											.putExtra(
													"REQUEST_PARAM",
													MelnolinAccountManager
															.getInstance()
															.getAuthIdString());
									myMusicIntent.putExtra("PARSER_TAG", "mv");
									break;
								}
								case 8: {// Music Library
									myMusicIntent = new Intent(
											act, LibraryCatActivity.class);
									break;
								}
								default:
									break;
								} // inner switch
								act.startActivity(myMusicIntent);
								act.overridePendingTransition(
										R.drawable.slide_in,
										R.drawable.slide_out);
								act.finish();
							}
							break;
						case 1: // music community
							// If the click check fails, menuName stays null and nothing opens. My
							// Music entries in case 2 have no such check.
							if (CheckUi.isRedayOnClick(act)) {
								menuName = ctx
										.getResources()
										.getStringArray(
												R.array.act_music_community);
							}
							break;
						case 2: // My music
							menuName = ctx.getResources().getStringArray(
									R.array.act_my_music);
							break;
						case 3: { // My playlist
							// Group 3's children are the playlists from updatePlaylist in
							// sort_index order, so childPosition indexes straight into that
							// sub-menu list.
							Menu.SubMenu subMenu = manuAdapter.getMenuList()
									.get(3).getSubMenuList().get(childPosition);

							// Offline, a playlist opens only if MelnolinContentManager reports its
							// content as updated. Otherwise an alert with the m9_2_9 message is
							// shown and nothing opens.
							if (MelnolinAccountManager.getInstance().isOffline()
									&& !MelnolinContentManager
											.playlistContentUpdated(
													act.getContentResolver(),
													subMenu.getId())) {
								MelnolinAlert melnolinAlert = new MelnolinAlert();
								AlertDialog melnolinAlertDialog = melnolinAlert
										.create(act,
												1,
												act.getString(R.string.m9_2_9));
								melnolinAlertDialog.show();
								break;
							}

							// Type 4 playlists, the ones given the tracking icon, open in
							// TracingSongListActivity; every other type opens in
							// CustomSongListActivity. The id is passed as both the second and the
							// fourth argument.
							if (subMenu.getType() != 4) {
								CustomSongListActivity.switchUi(act,
										subMenu.getId(), subMenu.getSubTitle(),
										subMenu.getId());
								act.finish();
							} else {
								TracingSongListActivity.switchUi(act,
										subMenu.getId(), subMenu.getSubTitle(),
										subMenu.getId());
								act.finish();
							}

							break;
						}
						default:
							break;
						} 
							
						// The bounds check covers name arrays shorter than the group's child
						// count. "MVList" opens MVListActivity directly. Any other name goes to
						// BaseService, whose finish override closes this activity.
						if (menuName != null && childPosition < menuName.length) {
							if (menuName[childPosition].equals("MVList")) {
								Bundle bundle = new Bundle();
								bundle.putString("REQUEST_TAG",
										"mv_playlist");
								bundle.putString("REQUEST_PARAM",
										MelnolinAccountManager.getInstance()
												.getAuthIdString());
								bundle.putString("PARSER_TAG", "mv");
								BaseService.switchUI(act,
										MVListActivity.class, bundle);
								act.finish();
							} else {
								try {

									new BaseService(act,
											menuName[childPosition]) {

										@Override
										public void finish() {
											act.finish();
										}

									};
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}

							}
						}
						return false;
					}
				});
	}

	/**
	 * Creates the adapter if it is missing, then replaces its list with what Menu.setMySongList
	 * builds from the playlists.
	 */
	public void setMySongList(ArrayList<Menu.SubMenu> list) {
		if (manuAdapter == null) {
			manuAdapter = new MenuAdapter(act);
		}
		manuAdapter.setMenuList(Menu.setMySongList(list, act));
	}

	/**
	 * Does nothing before the adapter exists. Only collapsed groups are expanded and have their
	 * Menu flag flipped; collapseAllGroup mirrors this for expanded groups.
	 */
	public void expandAllGroup() {
		if (manuAdapter != null) {
			int totalCount = manuAdapter.getGroupCount();

			for (int i = 0; i < totalCount; i++) {
				if (!menuListView.isGroupExpanded(i)) {
					Menu.changeTitleOpenStatus(i);
					menuListView.expandGroup(i);
				}
			}
		}
	}

	public void collapseAllGroup() {
		if (manuAdapter != null) {
			int totalCount = manuAdapter.getGroupCount();

			for (int i = 0; i < totalCount; i++) {
				if (menuListView.isGroupExpanded(i)) {
					Menu.changeTitleOpenStatus(i);
					menuListView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * Reads playlists not marked deleted, in sort_index order, into sub-menu entries.
	 * setMySongList runs after the try, so rows read before an exception are still shown. A null
	 * cursor or a missing column ends the read early.
	 */
	private void updatePlaylist() {
		ArrayList<Menu.SubMenu> playLists = new ArrayList<Menu.SubMenu>();
		Cursor c = null;
		try {

			c = act.getContentResolver()
					.query(PlaylistContract.CONTENT_URI, null, "deleted!=1",
							null, "sort_index ASC");
			// On an empty cursor, moveToFirst leaves the position after the last row, so the loop
			// never runs and an empty list is set.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String id = c.getString(c
						.getColumnIndexOrThrow("id"));
				String title = c
						.getString(c
								.getColumnIndexOrThrow("title"));
				int type = c.getInt(c
						.getColumnIndexOrThrow("type"));

				int icon = (type == 4 ? R.drawable.markicon_trackinglist
						: R.drawable.markicon_mysonglist);

				playLists.add(new Menu.SubMenu(title, icon, id, type));
				c.moveToNext();
			}

		} catch (Exception e) {
			// show whatever was read before the failure
		} finally {
			if (c != null) {
				c.close();
			}
		}
		setMySongList(playLists);
	}

	@Override
	public void openLeftSide() {
		super.openLeftSide();
		// Sends one analytics event with value 1 each time the drawer opens; closeLeftSide sends
		// the matching close event.
		MelnolinTracker.getInstance(act).sendEventToGA("UI操作",
				"點擊", "0.2 開啟主選單", 1L);
	}

	@Override
	public void closeLeftSide() {
		super.closeLeftSide();
		MelnolinTracker.getInstance(act).sendEventToGA("UI操作",
				"點擊", "0.1 關閉主選單", 1L);
	}

	public void onDestroy() {
		// The host must call this when it is destroyed. The observer is an inner class holding
		// this drawer and stays registered with the resolver until then.
		act.getContentResolver().unregisterContentObserver(playlistObserver);
	}

	public class PlaylistObserver extends ContentObserver {

		public PlaylistObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Both callback forms reload the playlists. They are delivered on the Handler made in the
		 * constructor, so on the thread that built the drawer.
		 */
		public void onChange(boolean selfChange) {
			onChange(selfChange, null);
		}

		public void onChange(boolean selfChange, Uri uri) {
			updatePlaylist();
		}
	}
	/**
	 * Creates the loading dialog lazily and shows it if it is hidden. dismissProgressDialog drops
	 * the reference, so the next call builds a fresh dialog.
	 */
	protected void showProgressDialog() {
		if (progress == null) {
			progress = GPhoneUtil.showLoading(act);
		}
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	protected void dismissProgressDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}
}

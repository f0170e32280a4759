/*
 * Shows the user's local music in three tabs (songs, albums, singers), each fed by a CursorLoader
 * whose id equals the tab index. The filter field's text is appended as a path segment to that
 * tab's content URI, and restartLoader cancels the other tabs' loaders before restarting the
 * current one. Cursors are handed to AllMySongAdapterManager inside loadInBackground, while
 * onLoadFinished refreshes the list only if the loader id still matches the shown tab. The sort
 * popup switches tabs and reloads only when the adapter manager's recorded title for that tab
 * differs from the current search text. For the song tab, a header and footer show song counts and
 * a shuffle-play-all action.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.TrackerLabels;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.ItemDecorationLeftRightSpace;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.RandomUtility;
import com.tordenia.utility.TimeUtils;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.AllMySongAdapterManager;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.RecyclerViewHolder.UiListSongFooterViewHolder;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.utility.SearchUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.AllMySongQuery;
import com.melnolin.service.SongPlayScopeUtility;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;

import java.util.ArrayList;

public class AllMySongFragment extends RecyclerViewFragment {
	private static final String logTag = AllMySongFragment.class.getSimpleName();
	// views
	private LinearLayout headerLayout;
	/**
	 * Built lazily on the first tap of the toolbar sort button and then reused for later taps.
	 */
	private PopupListHolder sortPopup = null;
	/**
	 * 0 = songs, 1 = albums, 2 = singers; the same value is the loader id passed to restartLoader
	 * and checked in onLoadFinished.
	 */
	private int tabIndex = 0;
	private EditText searchEditText;
	private SearchUtility searchUtility;

	/**
	 * layoutMetrics.margin gives the side margins of the song and singer lists; spanCount and
	 * itemSpacing are used only by the album grid.
	 */
	private LayoutMetrics layoutMetrics;
	private int spanCount;
	private int itemSpacing;
	private ItemDecorationLeftRightSpace leftRightSpaceDecoration;

	private AllMySongAdapterManager adapterManager;
	/**
	 * Set to true from the loader's background work and back to false in onLoadFinished;
	 * sortClickListener reads it to ignore tab changes while a load runs.
	 */
	private boolean loading = false;

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
			Log.e(logTag, "onLoadFinished: loader id = " + loader.getId());

			// A load can finish after the fragment's views are gone, so nothing is touched then.
			if (!isFragmentAlive()) {
				return;
			}

			if (data == null || data.isClosed()) {
				return;
			}

			Log.e(logTag, "onLoadFinished: " + String.valueOf(data.getPosition()));
			// Results from a loader whose tab is no longer shown leave the visible list, the
			// loading flag and the content visibility unchanged.
			if (loader.getId() == getTabIndex()) {
				// Only the song tab has the count header and footer.
				if (loader.getId() == 0) {
					updateSongCountHeader(data);
				}
				adapterManager.refreshAdapter(loader.getId());
				setLoading(false);
				showContent(true);
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(final int id, Bundle bundle) {
			// The escaped text is read once here and baked into the URI, so later edits have no
			// effect until restartLoader creates a new loader.
			String mSearchText = searchUtility.getEscapedSearchText();

			Log.e(logTag, "onCreateLoader: id: " + id + ", mSearchText: " + mSearchText);
			Uri uri = null;
			// Ids outside 0..2 have no URI and get a null loader.
			if (id == 0) {
				uri = AllMySongQuery.songUri;
			} else if (id == 1) {
				uri = AllMySongQuery.albumUri;
			} else if (id == 2) {
				uri = AllMySongQuery.singerUri;
			}
			if (uri == null) {
				return null;
			}
			uri = appendSearchPath(uri, mSearchText);
			// The projection, selection, selection arguments and sort order are all null, so the
			// provider decides the columns and the order.
			return new CursorLoader(getActivity(), uri, null, null, null, null) {
				@Override
				public Cursor loadInBackground() {
					// This runs on the loader's background thread. The tab's adapter is flagged
					// with setStopped(true) before the query, and the cursor reaches the adapter
					// manager together with the unescaped search text read at this moment.
					setLoading(true);
					Log.e(logTag, "onCreateLoader loadInBackground: " + searchUtility.getSearchText());
					((RecyclerViewListAdapter) adapterManager.getAdapter(id)).setStopped(true);
					Cursor data = super.loadInBackground();
					adapterManager.updateData(id, searchUtility.getSearchText(), data);
					return data;
				}
			};
		}

		@Override
		public void onLoaderReset(@NonNull Loader<Cursor> loader) {
			Log.e(logTag, "onLoaderReset");
			if (!isFragmentAlive()) {
				return;
			}
			// The reset loader's id selects which tab's adapter is cleared.
			adapterManager.clearAdapter(loader.getId());
		}
	};

	/**
	 * Empty or null text returns the URI unchanged; text "abc" yields the same URI with one extra
	 * segment "abc", encoded by Uri.Builder.appendPath.
	 */
	private static Uri appendSearchPath(Uri uri, String mSearchText) {
		if (TextUtils.isEmpty(mSearchText)) {
			return uri;
		}
		Uri.Builder builder = uri.buildUpon();
		builder.appendPath(mSearchText);
		return builder.build();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_all_my_song;
	}

	@Override
	protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
		super.initFragmentView(container, inflater, root, savedInstanceState);
		// Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);

		spanCount = getResources().getInteger(R.integer.div_layout_column);
		layoutMetrics = ColumnLayoutHelper.calculate(getContext(), spanCount, 0.05, 0.33);
		itemSpacing = ColumnLayoutHelper.getMargin(layoutMetrics, spanCount);
		// This decoration is added to the list only in the singer tab.
		leftRightSpaceDecoration = new ItemDecorationLeftRightSpace(getContext(), 1);
		leftRightSpaceDecoration.setLeftSpace(getResources().getInteger(R.integer.padding_leftRightDivLayout));
		leftRightSpaceDecoration.setRightSpace(getResources().getInteger(R.integer.padding_rightDivLayout));

		// The order matters: switchTab needs searchEditText, headerLayout and adapterManager, and
		// updateSongCountHeader casts the song adapter's footer, so the footer must be set before
		// it runs.
		initSearchView(container);
		adapterManager = new AllMySongAdapterManager(this);

		switchTab(0);
		RecyclerViewBaseAdapter adapter = (RecyclerViewListAdapter) adapterManager.getAdapter(0);

		View footerView = inflater.inflate(R.layout.layout_item_ui_list_song_footer, getRecyclerView(), false);
		adapter.setFooter(new UiListSongFooterViewHolder(footerView));
		// With a null cursor the count is 0, so the header shows the uncapped label until the
		// first load finishes.
		updateSongCountHeader(null);

		// The list stays hidden until onLoadFinished calls showContent(true) for the current tab.
		showContent(false);
		Log.e(logTag, "initFragmentView restartLoader");
		restartLoader();
	}

	@Override
	protected void updateFragmentView(Bundle root) {
		Log.e(logTag, "updateFragmentView");
		setTitleById(-1);
		// The screen name sent depends on which tab is shown when the view is updated.
		if (getTabIndex() == 0) {
			AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicAllSongs);
		} else if (getTabIndex() == 1) {
			AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicAllAlbums);
		} else if (getTabIndex() == 2) {
			AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicAllSingers);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e(logTag, "onOptionsItemSelected");
		// 点击排序功能
		if (item.getItemId() == R.id.toolbar_right_button) {
			if (sortPopup == null) {
				ArrayList<MenuItemTag> list = MelnolinPopupWindowUtility.buildBasicMenu(getActivity());
				sortPopup = MelnolinPopupWindowUtility.createPopup(getActivity(), list, sortClickListener);
			}
			// The popup is anchored to headerLayout with centered gravity and no offset.
			MelnolinPopupWindowUtility.showPopupSafely(getActivity(), headerLayout, sortPopup.getPopupWindow(), Gravity.CENTER, 0, 0);
		}

		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.e(logTag, "onPrepareOptionsMenu");
		// setMenuItemVisible returns the item or null, so the icon is set only when the menu holds
		// the sort button.
		MenuItem sortItem = AppBarUtility.setMenuItemVisible(menu, R.id.toolbar_right_button, true);
		if (sortItem != null) {
			sortItem.setIcon(R.drawable.icon_sort);
		}
		AppBarUtility.setMenuItemVisible(menu, R.id.action_search, true);
	}

	public void initSearchView(ViewGroup root) {
		searchEditText = (EditText) root.findViewById(R.id.filter_query);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		searchUtility = new SearchUtility(new SearchUtility.OnSearchListener() {
			@Override
			public void onSearch(String searchText) {
				TrackItem keyword = TrackEvents.forKeyword(searchText);
				// Without a tracking keyword the search reloads and returns here, so no event is
				// sent.
				if (keyword == null) {
					restartLoader();
					return;
				}
				TrackItem event = null;
				// The analytics event matches the tab being searched; a tab index outside 0..2
				// sends nothing but still reloads.
				if (getTabIndex() == 0) {
					event = TrackEvents.allSongsSearchSongName;
				} else if (getTabIndex() == 1) {
					event = TrackEvents.allSongsSearchAlbumName;
				} else if (getTabIndex() ==  2) {
					event = TrackEvents.allSongsSearchArtistName;
				}
				if (event != null) {
					AnalyticsTracker.sendEvent(getActivity(), event, null, null, keyword, null);
				}

				restartLoader();
			}

			@Override
			public boolean shouldSearch() {
				// The list is hidden before each search runs, and searching is always allowed.
				showContent(false);
				return true;
			}

			@Override
			public void onSearchSubmit() {

			}
		});

		// The text watcher calls back into the listener above as the user types.
		searchEditText.addTextChangedListener(searchUtility.getTextWatcher());

		// views
		headerLayout = (LinearLayout) root.findViewById(R.id.headerToolBar);
		RelativeLayout actionToolbarLayout = (RelativeLayout) root.findViewById(R.id.actionToolbarLayout);
		RelativeLayout sortLayout = (RelativeLayout) root.findViewById(R.id.sortLayout);
		RelativeLayout selectedToolbarLayout = (RelativeLayout) root.findViewById(R.id.selectedToolbarLayout);

		actionToolbarLayout.setOnClickListener(actionClickListener);
		// Only the action toolbar, which starts shuffle play, stays clickable; the sort and
		// selection bars are hidden.
		sortLayout.setVisibility(View.GONE);
		selectedToolbarLayout.setVisibility(View.GONE);
	}

	/**
	 * Suppose the cursor holds 12 songs and 12 is not above maxPlayCount: the header shows the
	 * plain play-all label, and the footer shows "共12首", the icon and TimeUtils.formatMinutes of
	 * sumSongSizes. Above the cap, the header adds the cap count, and the footer hides the
	 * duration and the icon.
	 */
	public void updateSongCountHeader(Cursor c) {
		UiListSongFooterViewHolder mSongHolder = null;
		int c1 = 0;
		if (c != null) {
			c1 = c.getCount();
		}
		// This requires the footer installed in initFragmentView; the cast assumes it is a
		// UiListSongFooterViewHolder.
		mSongHolder = (UiListSongFooterViewHolder) adapterManager.getAdapter(0).getFooter();
		TextView typeTextView = (TextView) headerLayout.findViewById(R.id.typeTextView);
		if (c1 > SongPlayScopeUtility.maxPlayCount) {
			typeTextView.setText(getString(R.string.action_play_all_my_music) + "("+ SongPlayScopeUtility.maxPlayCount + "首)");
			mSongHolder.titleTextView.setText("共" + String.valueOf(c1) + "首");
			mSongHolder.iconImage.setVisibility(View.GONE);
			mSongHolder.countTextView.setVisibility(View.GONE);
		} else {
			typeTextView.setText(getString(R.string.action_play_all_my_music));
			int sum = MelnolinContentManager.sumSongSizes(c);
			mSongHolder.titleTextView.setText("共" + String.valueOf(c1) + "首");
			mSongHolder.countTextView.setText(TimeUtils.formatMinutes(sum));
			mSongHolder.iconImage.setVisibility(View.VISIBLE);
			mSongHolder.countTextView.setVisibility(View.VISIBLE);

		}
	}

	private View.OnClickListener sortClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isFragmentAlive()) {
				return;
			}

			// While a load is running, the tap only dismisses the popup.
			if (isLoading()) {
				sortPopup.getPopupWindow().dismiss();
				return;
			}
			DeviceUtility2.hideKeyboard(getActivity());
			// Content is hidden first; a tap on anything other than a menu row just restores it.
			showContent(false);
			if (v.getId() != R.id.mOPWLinearLayout) {
				showContent(true);
				sortPopup.getPopupWindow().dismiss();
				return;
			} else {
				// Each menu row carries its MenuItemTag as the view tag, and the tag's id picks
				// the tab.
				long menuId = ((MenuItemTag) v.getTag()).id;
				if (menuId == R.id.ID_menuFilterAllMySong) {
					switchTab(0);
					AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicAllSongs);
				} else if (menuId == R.id.ID_menuFilterAllMySongAlbum) {
					switchTab(1);
					AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicAllAlbums);
				} else if (menuId == R.id.ID_menuFilterAllMySongSinger) {
					switchTab(2);
					AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicAllSingers);
				}
				// If the tab's data already matches the search text, the existing adapter is shown
				// without querying again.
				if (!needsReload(getTabIndex())) {
					showContent(true);
				} else {
					restartLoader();
				}
			}
			sortPopup.getPopupWindow().dismiss();

		}
	};

	/**
	 * A null title means the tab was never loaded, so it reloads. If the title is "" and the
	 * search text is also "", it returns false and the old data is reused.
	 */
	private boolean needsReload(int id) {
		String preText = adapterManager.getTitle(id);
		if (preText == null) {
			return true;
		}
		return !searchUtility.getSearchText().equals(preText);
	}

	/**
	 * Decorations are removed before each setup so the previous tab's spacing does not stack. Ids
	 * other than 0..2 change nothing, not even the tab index.
	 */
	private void switchTab(int id) {
		// all my songs
		if (id == 0) {
			setTabIndex(id);
			headerLayout.setVisibility(View.VISIBLE);
			searchEditText.setHint(getString(R.string.searchall_all_my_songs_search_hint));
			setTitle(getString(R.string.action_menu_all_my_songs));
			RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());
			RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView());
			setListMargins(getRecyclerView(), (int) layoutMetrics.margin, 0, (int) layoutMetrics.margin, 0);
			getRecyclerView().setAdapter(adapterManager.getAdapter(0));
		} else if (id == 1) {
			setTabIndex(id);
			headerLayout.setVisibility(View.GONE);
			searchEditText.setHint(getString(R.string.searchall_all_my_albums_search_hint));
			setTitle(getString(R.string.action_menu_all_albums));

			RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());
			// Albums use a grid of spanCount columns spaced by MarginDecoration, with no list
			// margins.
			RecyclerViewUtility.setupGridLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL, new MarginDecoration(getActivity(), itemSpacing), spanCount);
			setListMargins(getRecyclerView(), 0, 0, 0, 0);
			getRecyclerView().setAdapter(adapterManager.getAdapter(1));
		} else if (id == 2) {
			setTabIndex(id);
			headerLayout.setVisibility(View.GONE);
			searchEditText.setHint(getString(R.string.searchall_all_my_singers_search_hint));
			setTitle(getString(R.string.action_menu_all_singers));
			RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());
			RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL, null, false);
			getRecyclerView().addItemDecoration(leftRightSpaceDecoration);
			setListMargins(getRecyclerView(), (int) layoutMetrics.margin, 0, (int) layoutMetrics.margin, 0);
			getRecyclerView().setAdapter(adapterManager.getAdapter(2));
		}
	}

	/**
	 * The RecyclerView gets fresh MATCH_PARENT RelativeLayout params, so any other params on it
	 * are replaced. This assumes its parent is a RelativeLayout.
	 */
	private void setListMargins(RecyclerView recyclerView, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(left, top, right, bottom);
		recyclerView.setLayoutParams(params);
	}

	private void cancelOtherLoaders() {
		try {
			Log.e(logTag, "cancelOtherLoader");
			// The current tab's adapter is marked stopped, and the loaders of all other tabs are
			// cancelled. Any exception is printed and swallowed so that restartLoader still
			// proceeds.
			for (int i : AllMySongAdapterManager.getValidTypes()) {
				if (getTabIndex() == i) {
					((RecyclerViewListAdapter) adapterManager.getAdapter(i)).setStopped(true);
					Log.e(logTag, "mAMSAdapterManager.getRVCLAdapter(i).isStopSetDataArrayList()");
				} else {
					Log.e(logTag, "cancel loader: " + i);
					if (LoaderManager.getInstance(this).getLoader(i) != null) {
						LoaderManager.getInstance(this).getLoader(i).cancelLoad();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isFragmentAlive()) {
				return;
			}

			// ActionGate.isRapidClick filters repeated taps on the shuffle bar.
			if (ActionGate.isRapidClick()) {
				return;
			}
			if (v.getId() == R.id.actionToolbarLayout) {
				RecyclerViewListAdapter adapter = (RecyclerViewListAdapter) adapterManager.getAdapter(0);
				// Play-all applies to the song tab's adapter and only when it holds at least one
				// item.
				if (adapter != null && adapter.getDataCount() > 0) {

					// When casting is available, an alert is shown and nothing is played.
					if (ChromeCast.isCastAvailable(getContext())) {
						new MelnolinAlert().createDialog(getContext(), 12, MelnolinAlert.createMessageBundle(getActivity().getString(R.string.exceed_play_maxcount))).show();
						return;
					}

					MediaPlayerHelper.toggleShuffle(getActivity(), getMediaPlayerService());
					// The shuffle mode is toggled, then the whole list is queued starting at an
					// index chosen by RandomUtility.nextIndex from the item count. The song at
					// that index is the one reported to analytics.
					int pos = RandomUtility.nextIndex(adapter.getDataCount());
					MediaPlayerHelper.playSongs(getActivity(), adapter.getItems(), pos);
					Song song = (Song) adapter.getItems().get(pos);
					AnalyticsTracker.sendEvent(getActivity(),
							TrackEvents.addToPlayQueue,
							TrackEvents.allSongsFilterSongResult,
							TrackEvents.randomPlayList,
							null,
							TrackEvents.forTrack(song.getGuid()));
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setTabIndex(int index) {
		tabIndex = index;
	}

	private int getTabIndex() {
		return tabIndex;
	}
	
	public void setLoading(boolean l) {
		loading = l;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * The method does nothing once the fragment is not alive. Otherwise, restarting with the tab
	 * index as id makes onCreateLoader pick that tab's URI and lets onLoadFinished accept the
	 * result.
	 */
	private void restartLoader() {
		if (!isFragmentAlive()) {
			return;
		}
		cancelOtherLoaders();
		LoaderManager.getInstance(this).restartLoader(getTabIndex(), null, loaderCallbacks);

	}

}

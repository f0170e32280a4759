/*
 * Shows the collected playlists, the provider rows of type 4 that are not flagged deleted, in a
 * RecyclerView that switches between grid and list. Each updateFragmentView either restarts loader
 * 1 directly when offline, or runs SyncPlaylist, which posts a sync request and restarts the
 * loader afterwards. onLoadFinished then swaps the cursor into the adapter and shows the content
 * that was hidden at setup. The adapter's capacity doubles as the layout mode, 1000 for list and
 * 2000 for grid, and is saved to AccountPrefs on every switch so the next view creation restores
 * it. The edit popup opens separate delete and sort fragments.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.gPhone.R;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.ItemDecorationLeftRightSpace;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.CollectPlaylistRVCAdapter;
import com.melnolin.gPhone.listener.CollectPlaylistClickListener;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.provider.PlaylistContract;
import app.screens.TrackerLabels;
import app.sync.SyncHelper;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;

import java.util.ArrayList;

public class CollectPlaylistListFragment extends RecyclerViewFragment {
	private static final String TAG = CollectPlaylistListFragment.class.getSimpleName();

	/**
	 * Must be created before getSavedLayoutType is first called, because that method falls back to
	 * this adapter's current capacity. Its cursor starts null and is replaced by each finished
	 * load.
	 */
	private CollectPlaylistRVCAdapter adapter;
	/**
	 * Read once from resources; the grid setup uses it both as the span count and to derive the
	 * item margin from metrics.
	 */
	private int columnCount;
	/**
	 * Computed once at setup and reused by every grid setup, so toggling layouts does not
	 * recompute it.
	 */
	private LayoutMetrics metrics;

	private CollectPlaylistClickListener clickListener = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_collect_playlist_list;
	}

	@Override
	protected void initFragmentView(ViewGroup view, LayoutInflater inflater,
	                                ViewGroup container, Bundle bundle) {
		Log.e(TAG, "initFragmentView");
		super.initFragmentView(view, inflater, container, bundle);

		setHasOptionsMenu(true);

		setTitle(getString(R.string.Collect_Playlist_Title));

		columnCount = getResources().getInteger(R.integer.default_grid_columns);
		metrics = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

		clickListener = new CollectPlaylistClickListener(this);

		// The null cursor keeps the adapter empty until onLoadFinished supplies data. The layout
		// setup just below calls setCapacity on this adapter, so it has to exist first.
		adapter = new CollectPlaylistRVCAdapter(getActivity(), null, clickListener);
		// 1000: list layout, otherwise grid layout
		if (getSavedLayoutType() == 1000) {
			// No menu item is passed here; onCreateOptionsMenu sets the toggle icon from the same
			// saved value instead.
			setListLayout(null);
		} else {
			setGridLayout(null);
		}
		setAdapter(adapter);

		// Handle this in updateFragmentView
		showContent(false);
	}

	@Override
	protected void updateFragmentView(Bundle data) {
		Log.e(TAG, "updateFragmentView");

		setTitleById(-1);
		// Screen tracking
		AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicFavSongs);

		// Load data from database
		if (AccountManager2.getInstance().isOffline()) {
			// When online, the list is loaded only after the sync request in SyncPlaylist
			// has been posted.
			loadData();
		} else {
			(new SyncPlaylist()).execute(null, null, null);
		}
	}

	/**
	 * Serves loader id 1, the only id loadData requests. A finished load replaces the adapter
	 * cursor and shows the list, and a reset swaps in null so the adapter drops its reference to
	 * the old cursor. Both callbacks return early once the fragment is no longer alive, since they
	 * can arrive after it is torn down.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader<Cursor> cursorLoader,
		                           Cursor cursor) {
			Log.e(TAG, "onLoadFinished");

			if(!isFragmentAlive()) {
				return;
			}

			// Swap new cursor into the recycler view adapter data
			adapter.swapCursor(cursor);

			// Show content
			showContent(true);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Any other id is rejected with an exception rather than answered with a null loader.
			if (id != 1) {
				throw new UnsupportedOperationException("Loader ID: " + id + " not supported.");
			}
			Uri baseUri = PlaylistContract.CONTENT_URI;
			// The values are literals in the clause, so no selection arguments are bound; rows
			// come back in ascending sort_index order.
			String selection = "deleted!=1 AND type=4";
			String sortOrder = "sort_index ASC";
			return new CursorLoader(getActivity(), baseUri, null, selection, null,
					sortOrder);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> cursorLoader) {
			Log.e(TAG, "onLoaderReset");

			if(!isFragmentAlive()) {
				return;
			}

			adapter.swapCursor(null);
		}
	};


	// ***************************** UI ***************************************



	private void setGridLayout(MenuItem item) {
		// Clears the decorations the previous layout added, so toggling back and forth does not
		// stack margins or side spacing.
		RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());

		if (item != null) {
			item.setIcon(R.drawable.ic_view_mode_grid);
		}

		int xyMargin = ColumnLayoutHelper.getMargin(metrics, columnCount);
		RecyclerViewUtility.setupGridLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL,
		                                    new MarginDecoration(getActivity(), xyMargin), columnCount);

		// 2000 marks grid mode. toggleLayout and the startup checks compare against 1000, and this
		// same number is what saveLayoutType persists.
		adapter.setCapacity(2000);
		adapter.notifyDataSetChanged(); // to update item view type
		saveLayoutType(adapter.getCapacity());
	}



	private void setListLayout(MenuItem item) {
		// Same reset as in grid mode, so the list gets only the left/right spacing decoration
		// added below.
		RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());

		if (item != null) {
			item.setIcon(R.drawable.ic_view_mode_list);
		}

		RecyclerViewUtility
				.setupLinearLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL, null, false);
		ItemDecorationLeftRightSpace itemDecorationLeftRightSpace = new ItemDecorationLeftRightSpace(getContext(), DividerItemDecoration.VERTICAL);
		itemDecorationLeftRightSpace.setLeftSpace(getResources().getInteger(R.integer.collect_playlist_left_space));
		itemDecorationLeftRightSpace.setRightSpace(getResources().getInteger(R.integer.collect_playlist_right_space));
		getRecyclerView().addItemDecoration(itemDecorationLeftRightSpace);

		// 1000 is the list marker tested by toggleLayout, initFragmentView and
		// onCreateOptionsMenu.
		adapter.setCapacity(1000);
		adapter.notifyDataSetChanged(); // to update item view type
		saveLayoutType(adapter.getCapacity());
	}

	private void toggleLayout(MenuItem item) {
		// A capacity of 1000 (list) switches to grid; any other value, normally 2000, switches to
		// list.
		if (adapter.getCapacity() == 1000) {
			setGridLayout(item);
		} else {
			setListLayout(item);
		}
	}



	// ***************************** OPTION MENU ***************************************
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isFragmentAlive()) {
				return;
			}

			if (v.getId() == R.id.mOPWLinearLayout) {
				MenuItemTag menuItemTag = (MenuItemTag) v.getTag();
				final long id = menuItemTag.id;
				if (id == R.id.ID_menuDeletePlaylist) {
					Toast.makeText(getActivity(), getString(R.string.DELETE_Playlist), Toast.LENGTH_SHORT).show();
					Bundle b = new Bundle();
					// pass Enum Select Type to next fragment
					b.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.PLAYLIST);
					b.putBoolean("IS_FROM_MY_PLAYLIST", false);

					EnumSelectListTypeFragment selectListTypeFragment = new EnumSelectListTypeFragment();
					selectListTypeFragment.setArguments(b);


					getMenuDrawerActivity()
							.showFragment(selectListTypeFragment, true, getString(R.string.DELETE_Playlist));

				} else if (id == R.id.ID_menuSortPlaylist) {
					Toast.makeText(getActivity(), getString(R.string.menu_sort_playlist), Toast.LENGTH_SHORT).show();
					Bundle b = new Bundle();
					// pass Enum Sort Type to next fragment
					b.putSerializable("ARG_ENUM_SORT_TYPE", EnumSortListType.PLAYLIST);
					b.putBoolean("IS_FROM_MY_PLAYLIST", false);

					EnumSortListTypeFragment sortListTypeFragment = new EnumSortListTypeFragment();
					sortListTypeFragment.setArguments(b);
					getMenuDrawerActivity()
							.showFragment(sortListTypeFragment, true, getString(R.string.menu_sort_playlist));
				}
				// popupListHolder is assigned when the popup is created, before it can be shown,
				// so it is set by the time a row is clicked.
				popupListHolder.getPopupWindow().dismiss();

			} else { // Click outside a menu item
				popupListHolder.getPopupWindow().dismiss();
			}
		}
	};
	/**
	 * Built on the first edit selection and then reused, so the popup and its entries are created
	 * once per fragment instance.
	 */
	private PopupListHolder popupListHolder = null;


	/**
	 * Inflates the menu and sets the layout toggle icon
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.e(TAG, "onCreateOptionsMenu");

		inflater.inflate(R.menu.menu_collect_playlist, menu);

		final MenuItem item = menu.findItem(R.id.menuBrowseType);
		if (item == null) {
			return;
		}

		// The icon follows the persisted type; this relies on the adapter already existing,
		// because getSavedLayoutType reads its capacity as the default.
		if (getSavedLayoutType() == 1000) {
			item.setIcon(R.drawable.ic_view_mode_list);
		} else {
			item.setIcon(R.drawable.ic_view_mode_grid);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e(TAG, "onOptionsItemSelected");

		if (item.getItemId() == R.id.menuEditPlaylist) {
			// Lazy creation: later selections only show the existing popup again.
			if (popupListHolder == null) {
				ArrayList<MenuItemTag> items = MelnolinPopupWindowUtility.buildTrackMenu(getActivity());
				popupListHolder = MelnolinPopupWindowUtility.createPopup(getActivity(), items, itemClickListener);
			}
			MelnolinPopupWindowUtility.showPopupSafely(getActivity(), getRecyclerView(), popupListHolder.getPopupWindow(), Gravity.CENTER, 0, 0);
			return true;
		} else if (item.getItemId() == R.id.menuBrowseType) {
			// Switch between grid and list layout
			toggleLayout(item);
			return true;
		}
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.e(TAG, "onPrepareOptionsMenu");

		AppBarUtility.setMenuItemVisible(menu, R.id.chromeCastRouteButton, true);
	}

	private void loadData() {
		// restartLoader discards any existing loader with id 1 and starts a fresh query, so every
		// call re-reads the provider.
		LoaderManager.getInstance(this).restartLoader(1, null, loaderCallbacks);
	}

	private void saveLayoutType(int layoutType) {
		// The stored value is the adapter capacity itself, 1000 or 2000.
		AccountPrefs.getInstance().putInt(getActivity(), "UI_Browse_Type_CollectPlaylistListFragment_mCollectPlaylistRVCAdapter",
				layoutType);
	}

	private int getSavedLayoutType() {
		// With nothing stored yet, the adapter's capacity as constructed decides the first layout.
		return AccountPrefs.getInstance().getIntOrDefault(getActivity(), "UI_Browse_Type_CollectPlaylistListFragment_mCollectPlaylistRVCAdapter",
				adapter.getCapacity());
	}

	// Requests a sync, then reloads the list
	class SyncPlaylist extends SimulateAsyncTask<Integer, Integer, String> {
		@Override
		public String getTaskName() {
			return SyncPlaylist.class.getSimpleName();
		}

		/**
		 * Restarts loader 1 only after the sync request has been posted; the liveness check keeps
		 * it from touching a fragment that is already gone.
		 */
		@Override
		protected void onPostExecute(String result) {

			if(!isFragmentAlive()) {
				return;
			}

			loadData();
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			// Ask for data sync
			SyncHelper.requestSync(2);
			return null;
		}
	}

}

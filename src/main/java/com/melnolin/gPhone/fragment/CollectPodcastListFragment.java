/*
 * Shows collected podcasts from CollectPodcastContract in a RecyclerView that switches between
 * grid and list. Loading is triggered from initFragmentView rather than updateFragmentView.
 * Offline it restarts loader 2 directly; online, SyncPodcast posts a sync request and then
 * restarts the loader. onLoadFinished swaps the cursor in and shows the list that was hidden at
 * setup. The adapter capacity encodes the layout, 1000 for list and 2000 for grid, and is
 * persisted to AccountPrefs under this screen's own key. The edit popup's delete entry opens a
 * multi-select fragment.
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
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.CollectPodcastRVCAdapter;
import com.melnolin.gPhone.listener.CollectPodcastClickListener;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.provider.CollectPodcastContract;
import app.screens.TrackerLabels;
import app.sync.SyncHelper;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;

import java.util.ArrayList;

public class CollectPodcastListFragment extends RecyclerViewFragment {
	private static final String TAG = CollectPodcastListFragment.class.getSimpleName();

	/**
	 * Must exist before getSavedLayoutType runs, since the saved-type lookup defaults to its
	 * capacity. It starts with a null cursor.
	 */
	private CollectPodcastRVCAdapter adapter;
	private int columnCount;
	private LayoutMetrics metrics;
	private CollectPodcastClickListener clickListener = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_collect_podcast_list;
	}

	@Override
	protected void initFragmentView(ViewGroup view, LayoutInflater inflater,
	                                ViewGroup container, Bundle bundle) {
		Log.e(TAG, "initFragmentView");
		super.initFragmentView(view, inflater, container, bundle);

		setHasOptionsMenu(true);

		setTitle(getString(R.string.Collect_Podcast_Title));

		columnCount = getResources().getInteger(R.integer.default_grid_columns);
		// Computed once here and reused by each grid setup to derive the item margin for
		// columnCount columns.
		metrics = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

		clickListener = new CollectPodcastClickListener(this);

		// Created before the layout calls below because both layout setups call setCapacity on it.
		adapter = new CollectPodcastRVCAdapter(getActivity(), null, clickListener);
		// 1000: list layout, otherwise grid layout
		if (getSavedLayoutType() == 1000) {
			// A null item skips the icon update; onCreateOptionsMenu sets the icon from the saved
			// type.
			setListLayout(null);
		} else {
			setGridLayout(null);
		}
		setAdapter(adapter);

		// The list stays hidden until onLoadFinished calls showContent(true).
		showContent(false);

		// Loading starts once per view creation here, not on each updateFragmentView. When
		// online, the list is loaded only after the sync request has been posted.
		if (AccountManager2.getInstance().isOffline()) {
			loadData();
		} else {
			(new SyncPodcast()).execute();
		}
	}

	@Override
	protected void updateFragmentView(Bundle data) {
		Log.e(TAG, "updateFragmentView");

		// Only the title and screen tracking are refreshed here; data loading is not repeated.
		setTitleById(-1);

		// Screen tracking
		AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicFavPodcast);
	}



	/**
	 * Handles loader id 2 from loadData. A finished load swaps the cursor into the adapter and
	 * shows the list; a reset swaps in null to drop the old cursor. Both bail out when the
	 * fragment is no longer alive.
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
			Log.e(TAG, "onCreateLoader");

			// Load from database
			Loader<Cursor> loader = null;
			// Only id 2 builds a loader. Any other id falls through and returns null instead of
			// throwing. There is no selection, so every row is loaded, highest sort_index first.
			switch (id) {
				case 2:
					Uri uri = CollectPodcastContract.CONTENT_URI;
					loader = new CursorLoader(getActivity(), uri, null, null, null,
							"sort_index DESC");
			}
			return loader;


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
		// Removes the list spacing decoration before the grid margin decoration is added, so
		// decorations never accumulate across toggles.
		RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());

		if (item != null) {
			item.setIcon(R.drawable.ic_view_mode_grid);
		}

		int xyMargin = ColumnLayoutHelper.getMargin(metrics, columnCount);
		RecyclerViewUtility.setupGridLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL,
		                                    new MarginDecoration(getActivity(), xyMargin), columnCount);

		// 2000 is the grid marker; toggleLayout treats anything other than 1000 as grid.
		adapter.setCapacity(2000);
		adapter.notifyDataSetChanged(); // to update item view type
		saveLayoutType(adapter.getCapacity());
	}

	private void setListLayout(MenuItem item) {
		// Same reset as grid mode, so only the side spacing below applies to the list.
		RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());

		if (item != null) {
			item.setIcon(R.drawable.ic_view_mode_list);
		}

		RecyclerViewUtility
				.setupLinearLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL, null, false);
		ItemDecorationLeftRightSpace itemDecorationLeftRightSpace = new ItemDecorationLeftRightSpace(getContext(), DividerItemDecoration.VERTICAL);
		itemDecorationLeftRightSpace.setLeftSpace(getResources().getInteger(R.integer.collect_podcast_left_space));
		itemDecorationLeftRightSpace.setRightSpace(getResources().getInteger(R.integer.collect_podcast_right_space));
		getRecyclerView().addItemDecoration(itemDecorationLeftRightSpace);

		// 1000 is the list value persisted by saveLayoutType and checked at startup and in
		// toggleLayout.
		adapter.setCapacity(1000);
        adapter.notifyDataSetChanged(); // to update item view type
		saveLayoutType(adapter.getCapacity());
	}

	private void toggleLayout(MenuItem item) {

		// For example, with capacity 1000 the next toggle sets 2000 and the grid icon; with 2000
		// it goes back to 1000 and the list icon.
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
				if (id == R.id.ID_menuDeletePodcast) {
					Bundle b = new Bundle();
					// pass Enum Select Type to next fragment
					b.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.PODCAST);

					EnumSelectListTypeFragment selectListTypeFragment = new EnumSelectListTypeFragment();
					selectListTypeFragment.setArguments(b);


					((MenuDrawerActivity)getActivity())
							.showFragment(selectListTypeFragment, true, getString(R.string.DELETE_Podcast));
				}
				popupListHolder.getPopupWindow().dismiss();


			} else { // Click outside a menu item
				popupListHolder.getPopupWindow().dismiss();
			}
		}
	};
	/**
	 * Created on the first edit selection and reused afterwards, so its entries are built once per
	 * fragment instance.
	 */
	private PopupListHolder popupListHolder = null;


	/**
	 * Inflates the menu and sets the layout toggle icon
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.e(TAG, "onCreateOptionsMenu");

		inflater.inflate(R.menu.menu_collect_podcast, menu);

		final MenuItem item = menu.findItem(R.id.menuBrowseType);
		if (item == null) {
			return;
		}

		// The icon follows the persisted type; the adapter must already exist, since its capacity
		// is the lookup default.
		if (getSavedLayoutType() == 1000) {
			item.setIcon(R.drawable.ic_view_mode_list);
		} else {
			item.setIcon(R.drawable.ic_view_mode_grid);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e(TAG, "onOptionsItemSelected");

		if (item.getItemId() == R.id.menuEditPodcast) {
			// Lazy creation; later edit selections only re-show the same popup.
			if (popupListHolder == null) {
				ArrayList<MenuItemTag> items = MelnolinPopupWindowUtility.buildNowPlayingMenu(getActivity());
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
		// restartLoader drops any loader already registered under id 2, so each call runs a new
		// query.
		LoaderManager.getInstance(this).restartLoader(2, null, loaderCallbacks);
	}

	private void saveLayoutType(int layoutType) {
		// This key is separate from the playlist screen's key, so the two screens keep independent
		// layout choices.
		AccountPrefs.getInstance().putInt(getActivity(), "UI_Browse_Type_CollectPodcastListFragment_CollectPodcastRVCAdapter",
				layoutType);
	}

	private int getSavedLayoutType() {
		// With nothing stored yet, the adapter's constructed capacity decides the first layout.
		return AccountPrefs.getInstance().getIntOrDefault(getActivity(), "UI_Browse_Type_CollectPodcastListFragment_CollectPodcastRVCAdapter",
				adapter.getCapacity());
	}

	// Requests a sync, then reloads the list
	class SyncPodcast extends SimulateAsyncTask<Integer, Integer, String> {
		@Override
		public String getTaskName() {
			return SyncPodcast.class.getSimpleName();
		}

		@Override
		protected void onPostExecute(String result) {
			// The loader restart waits until the sync request is posted, and is skipped if the
			// fragment has gone.
			if(!isFragmentAlive()) {
				return;
			}
			loadData();
		}

		/**
		 * Only posts the sync request; the list reload happens afterwards in onPostExecute, which
		 * ignores the null result.
		 */
		@Override
		protected String doInBackground(Integer... arg0) {
			// Ask for data sync
			SyncHelper.requestSync(7);
			return null;
		}
	}

}

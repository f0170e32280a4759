/*
 * Lists the user's favourite singers from a content-provider query whose URI, selection, arguments
 * and sort order come from the fragment arguments. initFragmentView sets up a single-column list
 * with a left margin and item spacing, attaches an empty adapter and hides the content. It then
 * either starts cursor loader 2 directly or first runs a background sync request and starts the
 * loader once that finishes. Each loaded cursor is swapped into the adapter, and the options menu
 * opens a popup whose entries lead to the singer delete or sort screens.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.ItemDecorationLeftRightSpaceNoHeaderDivider;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.CollectSingerRVCAdapter;
import com.melnolin.gPhone.listener.InterestSingerClickListener;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;

import java.util.ArrayList;

import layout.ColumnLayoutHelper;
import menu.MenuItemTag;
import app.screens.TrackerLabels;
import app.sync.SyncHelper;

public class InterestSingerListFragment extends RecyclerViewFragment
		implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String TAG = InterestSingerListFragment.class
			.getSimpleName();

	private CollectSingerRVCAdapter singerAdapter = null;
	private InterestSingerClickListener itemListener = null;
	private PopupListHolder popupHolder = null;
	/**
	 * These query parts are read from the arguments in initFragmentView and must be set before
	 * loader 2 is created, because onCreateLoader reads them.
	 */
	private Uri contentUri;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;

	@Override
	protected void initFragmentView(ViewGroup childContainer,
			LayoutInflater inflater, ViewGroup rootViewGroup,
			Bundle savedInstanceState)
	{
		Log.e(TAG, "initFragmentView");
		super.initFragmentView(childContainer, inflater, rootViewGroup,
				savedInstanceState);
		setHasOptionsMenu(true);

		// The title comes from the EMPTY_TEXT argument when present, otherwise from the default
		// playlist title string.
		if (getArguments().containsKey("EMPTY_TEXT"))
		{
			setTitle(getArguments().getString("EMPTY_TEXT"));
		}
		else
		{
			setTitle(getString(R.string.Default_Playlist_Title));
		}

		int spanCount = 1;
		RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(),
				spanCount, null, false);

		// shift the list right by the grid's left margin
		applyListMargin(getRecyclerView());

		// Left and right item spacing come from integer resources and are applied through a single
		// decoration.
		final int leftMargin = getResources().getInteger(R.integer.interest_singer_left_margin);
		final int rightMargin = getResources().getInteger(R.integer.interest_singer_right_margin);
		ItemDecorationLeftRightSpaceNoHeaderDivider decor = new ItemDecorationLeftRightSpaceNoHeaderDivider(
				getContext(), 1);
		decor.setLeftSpace(leftMargin);
		decor.setRightSpace(rightMargin);
		getRecyclerView().addItemDecoration(decor);

		itemListener = new InterestSingerClickListener(this);
		singerAdapter = new CollectSingerRVCAdapter(getActivity(), null,
				itemListener);
		setAdapter(singerAdapter);
		// Content stays hidden until the first onLoadFinished.
		showContent(false);

		contentUri = getArguments().getParcelable("CONTENT_URI");
		selection = getArguments().getString(
				"SELECTION");
		selectionArgs = getArguments().getStringArray(
				"SELECTION_ARGS");
		sortOrder = getArguments().getString(
				"SORT_ORDER");
		
		final boolean synced = AccountManager2.getInstance()
				.isOffline();
		// When isOffline returns true the loader starts at once; otherwise a sync request runs
		// first and the loader starts in onPostExecute.
		if (synced)
		{
			startSingerLoader();
		}
		else
		{
			new SyncSingerAsyncTask().execute(new Integer[] { null, null, null });
		}
	}

	@Override
	protected void updateFragmentView(Bundle savedInstanceState)
	{
		Log.e(TAG, "updateFragmentView");

		setTitleById(-1);
		AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicFavSingers);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_interest_singer_list;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		Log.e(TAG, "onLoadFinished");
		if (!isFragmentAlive())
		{
			return;
		}
		if (cursor != null)
		{
			Log.e(TAG, "onLoadFinished: " + String.valueOf(cursor.getPosition()));
		}
		// The old cursor is not closed here, because a CursorLoader manages the cursors it
		// delivers.
		singerAdapter.swapCursor(cursor);
		showContent(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args)
	{
		// Only id 2, the id used by startSingerLoader, is supported; any other id throws.
		switch (loaderId)
		{
		case 2:
			return new CursorLoader(getActivity(), contentUri, null, selection,
					selectionArgs, sortOrder);
		default:
			throw new UnsupportedOperationException("Loader ID: " + loaderId
					+ " not supported.");
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		Log.e(TAG, "onLoaderReset");
		if (!isFragmentAlive())
		{
			return;
		}

		// Dropping the cursor keeps the adapter from reading a cursor that the loader is about to
		// close.
		singerAdapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.e(TAG, "onOptionsItemSelected");
		// The popup is built on first use and then reused for later taps.
		if (popupHolder == null)
		{
			ArrayList<MenuItemTag> popupMenuData = MelnolinPopupWindowUtility
					.buildSimpleMenu(getActivity());
			popupHolder = MelnolinPopupWindowUtility.createPopup(getActivity(),
					popupMenuData, popupClickListener);
		}
		MelnolinPopupWindowUtility.showPopupSafely(getActivity(),
				getRecyclerView(), popupHolder.getPopupWindow(), Gravity.CENTER,
				0, 0);
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		Log.e(TAG, "onPrepareOptionsMenu");
		MenuItem byAz = AppBarUtility.setMenuItemVisible(menu, R.id.toolbar_right_button,
				true);
		if (byAz != null)
		{
			byAz.setIcon(R.drawable.ic_sort_by_az);
		}
		AppBarUtility.setMenuItemVisible(menu, R.id.chromeCastRouteButton, true);
	}

	private void startSingerLoader()
	{
		/* initLoader for loader manager */
		final LoaderManager lm = LoaderManager.getInstance(this);
		// initLoader reuses an existing loader with id 2 instead of restarting its query.
		lm.initLoader(2, null, InterestSingerListFragment.this);
	}

	class SyncSingerAsyncTask extends SimulateAsyncTask<Integer, Integer, String>
	{
		@Override
		public String getTaskName() {
			return SyncSingerAsyncTask.class.getSimpleName();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The background result is unused; the only follow-up is starting the loader while the
			// fragment is still alive.
			if (!isFragmentAlive())
			{
				return;
			}
			startSingerLoader();
		}

		@Override
		protected String doInBackground(Integer... params)
		{
			final int requestFlag = 4;
			SyncHelper.requestSync(requestFlag);
			return null;
		}

	}

	private void applyListMargin(RecyclerView rv)
	{
		int col_num = getResources().getInteger(R.integer.default_grid_columns);
		// The margin uses the same column fractions as the album grid. The layout params are
		// replaced with RelativeLayout params, so the list's parent must be a RelativeLayout.
		int leftMargin = (int) ColumnLayoutHelper.calculate(getContext(),
				col_num, 0.05, 0.33).margin;

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.setMargins(leftMargin, 0, 0, 0);
		rv.setLayoutParams(rlp);
	}

	/*
	 * 排序 || 新增 on click event
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!isFragmentAlive())
			{
				return;
			}
			final long itemId = v.getId();
			// A tap anywhere other than an item row only dismisses the popup.
			if (itemId != R.id.mOPWLinearLayout)
			{
				popupHolder.getPopupWindow().dismiss();
				return;
			}
			final MenuItemTag data = (MenuItemTag) v.getTag();
			// Both options cast the host to MenuDrawerActivity and open a selection or sort
			// fragment in SINGER mode.
			if (data.id == R.id.ID_menuDeleteSinger)
			{
				MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();

				Bundle bundle = new Bundle();
				bundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT",
						EnumSelectListType.SINGER);

				EnumSelectListTypeFragment fragment = new EnumSelectListTypeFragment();
				fragment.setArguments(bundle);

				String title = getString(R.string.DELETE_Singer);
				activity.showFragment(fragment, true, title);
			}
			else if (data.id == R.id.ID_menuSortSinger)
			{
				MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();

				Bundle bundle = new Bundle();
				bundle.putSerializable("ARG_ENUM_SORT_TYPE",
						EnumSortListType.SINGER);

				EnumSortListTypeFragment fragment = new EnumSortListTypeFragment();
				fragment.setArguments(bundle);
				String title = getString(R.string.menu_sort_singer);
				activity.showFragment(fragment, true, title);
			}
			popupHolder.getPopupWindow().dismiss();
		}
	};
}

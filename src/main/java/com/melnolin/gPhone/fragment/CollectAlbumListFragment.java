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

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.ItemDecorationLeftRightSpace;
import com.tordenia.ui.RecyclerViewUtility.ItemDecoration.MarginDecoration;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.CollectAlbumRVCAdapter;
import com.melnolin.gPhone.listener.CollectAlbumClickListener;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinPopupWindowUtility;
import com.melnolin.gPhone.view.PopupListHolder;
import com.melnolin.provider.CollectAlbumContract;

import app.screens.TrackerLabels;
import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import menu.MenuItemTag;
import app.sync.SyncHelper;

import java.util.ArrayList;

/**
 * CollectAlbumListFragment will show all albums in db
 */
public class CollectAlbumListFragment extends RecyclerViewFragment {

    private static final String TAG = CollectAlbumListFragment.class.getSimpleName();

    private CollectAlbumRVCAdapter albumAdapter;
    private CollectAlbumClickListener adapterListener = null;
    private LayoutMetrics gridSizeInfo;
    private int columnCount;

    private PopupListHolder popupWindow = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collect_album_list;
    }

    /**
     * For Album Loader, it runs on background thread (work in async, and deliver in result on UI thread.)
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            Log.e(TAG, "onLoadFinished");

            // Check after data received
            if (!isFragmentAlive()) {
                return;
            }

            albumAdapter.swapCursor(cursor);
            // Ends the loading state entered in initFragmentView.
            showContent(true);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // id is Loader Id
            // createCursorLoader for DB
            switch (id) {
                // Must match the id used in restartAlbumLoader. Any other id throws.
                case 2:
                    Uri content_uri = CollectAlbumContract.CONTENT_URI;
                    // Loads all columns for rows not flagged deleted, highest sort_index first.
                    return new CursorLoader(
                            getActivity(),     // Context
                            content_uri,    // URI
                            null,            // Projection
                            "deleted!=1",    // Selection
                            null,
                            "sort_index DESC"
                    );
                default:
                    // An invalid id was passed in
                    throw new UnsupportedOperationException("Loader ID: " + id + " not supported.");
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // onLoaderReset is where you remove any Cursor you're using.
            Log.e(TAG, "onLoaderReset");

            // Check after data received
            if (!isFragmentAlive()) {
                return;
            }

            // Drops the adapter's cursor so it no longer reads a cursor the loader is releasing.
            albumAdapter.swapCursor(null);
        }
    };

    /**
     * Handles clicks inside the "more" popup menu.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isFragmentAlive()) {
                return;
            }
            // Anything other than a menu row just closes the popup
            if (view.getId() != R.id.mOPWLinearLayout) {
                popupWindow.getPopupWindow().dismiss();
                return;
            }
            // Menu rows carry a MenuItemTag. Its id selects the screen to open. An unmatched id
            // only dismisses the popup.
            long menuId = ((MenuItemTag) view.getTag()).id;
            if (menuId == R.id.ID_menuDeleteAlbum) {
                Toast.makeText(getActivity(), getString(R.string.DELETE_Album), Toast.LENGTH_SHORT).show();
                MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();
                Bundle bundle = new Bundle();
                // The target screen reads its mode from this argument, here the album variant.
                bundle.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM);
                Fragment fragment = new EnumSelectListTypeFragment();
                fragment.setArguments(bundle);
                activity.showFragment(fragment, true, getString(R.string.DELETE_Album));
            } else if (menuId == R.id.ID_menuSortAlbum) {
                Toast.makeText(getActivity(), getString(R.string.menu_sort_album), Toast.LENGTH_SHORT).show();
                MenuDrawerActivity activity = (MenuDrawerActivity) getActivity();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ARG_ENUM_SORT_TYPE", EnumSortListType.ALBUM);
                Fragment fragment = new EnumSortListTypeFragment();
                fragment.setArguments(bundle);
                activity.showFragment(fragment, true, getString(R.string.menu_sort_album));
            }
            // Dismissed after either action, and for ids that match neither.
            popupWindow.getPopupWindow().dismiss();
        }
    };


    private void toggleLayout(MenuItem item) {
        // The adapter capacity doubles as the layout mode: 1000 is list, 2000 is grid. Any value
        // other than 1000 counts as grid, so the toggle goes to list.
        if (albumAdapter.getCapacity() == 1000) {
            switchToGridLayout(item);
        } else {
            switchToListLayout(item);
        }
    }

    /**
     * Get saved browse type from pref.
     */
    private int getSavedBrowseType() {
        // Defaults to the adapter's current capacity when nothing is saved. Only an exact 1000
        // selects list mode.
        int savedBrowseType = AccountPrefs.getInstance().getInt(getActivity(),
                "UI_Browse_Type_CollectAlbumListFragment_CollectAlbumRVCAdapter", albumAdapter.getCapacity());
        return savedBrowseType;
    }

    /**
     * Switch layout to grid mode
     *
     * @param item the menu item for toggling layout
     */
    private void switchToGridLayout(MenuItem item) {
        // Both modes install their own layout and decoration on the same RecyclerView, so the
        // previous one is cleared first.
        RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());
        if (item != null) {
            item.setIcon(R.drawable.ic_view_grid_black_24dp);
        }

        int spacingPx = ColumnLayoutHelper.getMargin(gridSizeInfo, columnCount);
        RecyclerViewUtility.setupGridLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL, new MarginDecoration(getActivity(), spacingPx), columnCount);
        // The capacity is set after the grid is installed and then persisted, so the next visit
        // reopens in grid mode.
        albumAdapter.setCapacity(2000);

        // update adapter layout
        albumAdapter.notifyDataSetChanged();

        // due to capacity changed
        saveBrowseType(albumAdapter.getCapacity());
    }

    /**
     * Switch layout to list mode
     *
     * @param item the menu item for toggling layout
     */
    private void switchToListLayout(MenuItem item) {
        RecyclerViewUtility.removeAllItemDecorations(getRecyclerView());
        if (item != null) {
            item.setIcon(R.drawable.ic_view_list_black_24dp);
        }
        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), RecyclerView.VERTICAL, null, false);

        // For list mode, should show empty space on left and right
        ItemDecorationLeftRightSpace dividerItemDecoration = new ItemDecorationLeftRightSpace(getContext(),
                RecyclerView.VERTICAL);

        // Side spaces are read as raw pixel counts from integer resources, not as dimensions.
        dividerItemDecoration.setLeftSpace(getResources().getInteger(R.integer.album_list_mode_left_space_px));
        dividerItemDecoration.setRightSpace(getResources().getInteger(R.integer.album_list_mode_right_space_px));
        getRecyclerView().addItemDecoration(dividerItemDecoration);

        // 1000 is the value getSavedBrowseType and toggleLayout treat as list mode.
        albumAdapter.setCapacity(1000);

        // update adapter layout
        albumAdapter.notifyDataSetChanged();

        // due to capacity changed
        saveBrowseType(albumAdapter.getCapacity());
    }

    /**
     * Init fragment view: to init view, (or Listeners)
     */
    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup source, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");
        super.initFragmentView(container, inflater, source, savedInstanceState);

        setHasOptionsMenu(true); // true if you want to update the items in the menu
        setTitle(getString(R.string.album_title));

        // For grid layout
        columnCount = getResources().getInteger(R.integer.collect_album_list_columns);
        gridSizeInfo = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33);

        adapterListener = new CollectAlbumClickListener(this);

        // Adapter
        albumAdapter = new CollectAlbumRVCAdapter(getActivity(), null, adapterListener);

        // Get saved (last) browse type.
        int browseType = getSavedBrowseType();
        // The layout must be chosen before the adapter is attached below.
        if (browseType == 1000) { // last type is list mode
            switchToListLayout(null);
        } else { // default is grid mode
            switchToGridLayout(null);
        }
        // The adapter is attached after the layout so it binds with the chosen capacity.
        setAdapter(albumAdapter); // refresh to make new layout take effect

        // Loading mode
        showContent(false);

        // Without a sync, the local database is shown as it is right away.
        if (AccountManager2.getInstance().isOffline()) {
            restartAlbumLoader(); // if not sync, still restart loader to display
            return;
        }

        // Start sync album
        new SyncAlbum().execute(new Integer[]{null, null, null});
    }

    /**
     * Update fragment view (should update data to UI)
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");

        setTitleById(-1);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicFavAlbums);
    }

    /**
     * Init menu items
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.e(TAG, "onCreateOptionsMenu");

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.options_menu, menu);

        // get browse menu
        MenuItem browseItem = menu.findItem(R.id.menu_action_browse);
        // Without the browse item there is no icon to set.
        if (browseItem == null) {
            return;
        }

        int browseType = getSavedBrowseType();
        // The icon mirrors the saved mode, using the same 1000 rule as initFragmentView.
        if (browseType == 1000) { // last type is list mode
            browseItem.setIcon(R.drawable.ic_view_list_black_24dp);
        } else {
            browseItem.setIcon(R.drawable.ic_view_grid_black_24dp);
        }
    }

    /**
     * Use to handle menu item action or other actions
     * Detect menu item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected");

        if (item.getItemId() == R.id.menu_action_more) { // show more menus.
            // The popup is built once and reused on later taps.
            if (popupWindow == null) {
                // prepare popup menu data
                ArrayList<MenuItemTag> arrayAlbumListMenu = MelnolinPopupWindowUtility.buildShareMenu(getActivity());

                // create pop window for menu display
                popupWindow = MelnolinPopupWindowUtility.createPopup(getActivity(), arrayAlbumListMenu, popupClickListener);
            }

            // show by MelnolinPopupWindowUtility
            MelnolinPopupWindowUtility.showPopupSafely(getActivity(), getRecyclerView(), popupWindow.getPopupWindow(),
                    Gravity.CENTER, 0, 0);
            return true;
        } else if (item.getItemId() == R.id.menu_action_browse) { // switch browse mode
            toggleLayout(item);
            return true;
        }

        // Returning false leaves other items to other handlers.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        AppBarUtility.setMenuItemVisible(menu, R.id.menu_action_edit, true);
    }

    /**
     * Need to reset to show all albums
     */
    private void restartAlbumLoader() {
        // Create a loader or connect the existing loader. (prepare loader)
        // To load Cursor on background thread for RecyclerView
        LoaderManager.getInstance(this).restartLoader(2, null, loaderCallbacks);
    }

    private void saveBrowseType(int browseType) {
        AccountPrefs.getInstance().putInt(getActivity(),
                "UI_Browse_Type_CollectAlbumListFragment_CollectAlbumRVCAdapter", browseType);
    }

    class SyncAlbum extends SimulateAsyncTask<Integer, Integer, String> {
        @Override
        public String getTaskName() {
            return SyncAlbum.class.getSimpleName();
        }


        @Override
        protected void onPostExecute(String result) {
            // Check after data received
            if (!isFragmentAlive()) {
                return;
            }

            // post Start loader for displaying lib
            restartAlbumLoader();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The return value is not used. onPostExecute only checks that the fragment is alive.
            SyncHelper.requestSync(3);
            return null;
        }
    }
}

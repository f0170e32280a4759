/*
 * Lists the user's playlists for the rename screen. initFragmentView sets up a vertical list,
 * attaches an adapter with no cursor, hides the content and starts a CursorLoader.
 * renameCLoaderCallback queries the playlist provider, swaps the cursor into the adapter and shows
 * the content. Item clicks go to an UpdatePlaylistClickListener that holds this fragment.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UpdatePlaylistRVCAdapter;
import com.melnolin.gPhone.listener.UpdatePlaylistClickListener;
import com.melnolin.provider.PlaylistContract;

import layout.ColumnLayoutHelper;
import layout.LayoutMetrics;
import app.screens.TrackerLabels;

public class UpdatePlaylistFragment extends RecyclerViewFragment
{
    private static final String TAG = UpdatePlaylistFragment.class.getSimpleName();

    private UpdatePlaylistRVCAdapter adapter                             = null;
    private UpdatePlaylistClickListener clickListener                    = null;

    public AlertDialog dialog = null;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_common_recyclerview_containerframe;
    }

    @Override
    protected void initFragmentView(ViewGroup container,
                                    LayoutInflater inflater,
                                    ViewGroup containerFrameLayout,
                                    Bundle savedInstanceState)
    {
        Log.e(TAG, "initFragmentView");
        super.initFragmentView(container, inflater, containerFrameLayout, savedInstanceState);

        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(),
                RecyclerView.VERTICAL, null, true);
        applyRecyclerViewMargin(getRecyclerView());

        clickListener = new UpdatePlaylistClickListener(UpdatePlaylistFragment.this);
        // The adapter starts with a null cursor, so rows appear only after onLoadFinished swaps in
        // the query result.
        adapter = new UpdatePlaylistRVCAdapter(this.getActivity(), null, clickListener);
        setAdapter(adapter);

        showContent(false);
        /* init the playlist cursor loader */
        Bundle args = getArguments();
        // initLoader reuses a running loader with id 200 for this fragment instead of querying
        // again. It must run after the adapter exists, because the callbacks write into that
        // field.
        LoaderManager.getInstance(this).initLoader(200, args, renameCLoaderCallback);
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState)
    {
        Log.e(TAG, "updateFragmentView");
        setTitleById(-1);

        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.myMusicRenamePlaylist);
    }

    /**
     * Only the left margin is set, from the computed column margin cut down to an int. These
     * params replace the list's current ones and fill the parent both ways.
     */
    private void applyRecyclerViewMargin(RecyclerView listView)
    {
        Resources resources = getResources();
        int maxColumnCount = resources.getInteger(R.integer.column_count_list_phone);

        LayoutMetrics columnLayoutHelper = ColumnLayoutHelper.calculate(
                getContext(), maxColumnCount, 0.05, 0.33);

        int padding = (int) columnLayoutHelper.margin;

        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rlp.setMargins(padding, 0, 0, 0);

        listView.setLayoutParams(rlp);
    }

    private LoaderManager.LoaderCallbacks<Cursor> renameCLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            Log.e(TAG, "onLoadFinished");
            // A result that arrives after the fragment is no longer alive is dropped before the
            // adapter or views are touched.
            if (!isFragmentAlive())
            {
                return;
            }

            adapter.swapCursor(cursor);

            UpdatePlaylistFragment.this.showContent(true);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            Log.e(TAG, "onLoaderReset");
            // Swapping in null drops the adapter's reference to the cursor that the loader is
            // releasing.
            adapter.swapCursor(null);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
        {
            // playlists that are not deleted and whose type lies between the bounds
            Uri uri = PlaylistContract.contentUri;
            String[] projection = null;
            // With the args 1, 0 and 4, a row matches when deleted is not 1 and type is strictly
            // above 0 and below 4. A null projection returns all columns.
            String selection = "deleted!=? AND type>? AND type<?";
            String[] selectionArgs = new String[]{"1", "0", "4"};
            String sortOrder = "sort_index ASC";

            CursorLoader loader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, sortOrder);
            return loader;
        }
    };
}

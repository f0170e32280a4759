/*
 * Shows a list the user can reorder by dragging, and saves the new order on a button press.
 * initFragmentView reads the sort type from the arguments and sets up the layout and the button.
 * updateFragmentView builds the cursor adapter, attaches an ItemTouchHelper to the RecyclerView
 * and starts a loader whose cursor fills the adapter. The button either hands the adapter to the
 * sort type to save, or just goes back.
 */
package com.melnolin.gPhone.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tordenia.ui.RecyclerVierItemTouchHelper.SortTouchHelperCallback;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragCursorAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.gPhone.R;

import layout.ColumnLayoutHelper;

public class EnumSortListTypeFragment extends RecyclerViewFragment implements View.OnClickListener
{
    private final static String TAG = EnumSortListTypeFragment.class.getSimpleName();

    /**
     * Read from ARG_ENUM_SORT_TYPE in initFragmentView; it supplies the loader, the adapter and
     * the save step.
     */
    private EnumSortListType sortType;
    private RecyclerViewSwipeOrDragCursorAdapter adapter;
    private Button sortButton;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            return sortType.createLoader(getActivity(), id, bundle);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            // The new cursor replaces the adapter's data, and only then is the list shown.
            adapter.swapCursor(cursor);
            showContent(true);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            adapter.swapCursor(null);
        }
    };

    /**
     * Side margins come from ColumnLayoutHelper for the configured column count, with none at top
     * or bottom.
     */
    private void applyLayoutMargins(RecyclerView recyclerView)
    {
        int columnCount = getResources().getInteger(R.integer.default_grid_columns);
        double margin = ColumnLayoutHelper.calculate(getContext(), columnCount, 0.05, 0.33).margin;
        RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_params.setMargins((int) margin, 0, (int) margin, 0);
        recyclerView.setLayoutParams(layout_params);
    }

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, group, savedInstanceState);
        // The sort type must be read here, before updateFragmentView and the loader callbacks use
        // it.
        sortType = (EnumSortListType)getArguments().getSerializable("ARG_ENUM_SORT_TYPE");
        sortType.init();
        sortButton = (Button) container.findViewById(R.id.secondButton);
        sortButton.setOnClickListener(this);
        sortButton.setEnabled(true);
        RecyclerViewUtility.setupLinearLayout(getActivity(), this.getRecyclerView(), 1, null, true);
        applyLayoutMargins(this.getRecyclerView());
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        setTitleById(-1);
        setActionBarState(true, false);

        Bundle bundle = getArguments();
        adapter = sortType.createAdapter(getActivity(), bundle);
        setAdapter(adapter);

        // The list stays hidden until onLoadFinished delivers the cursor.
        showContent(false);

        // The touch helper drives drags on the list and is also handed to the adapter, so both
        // refer to the same helper.
        ItemTouchHelper.Callback sortTouchHelperCallback = new SortTouchHelperCallback(getActivity(), adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(sortTouchHelperCallback);
        touchHelper.attachToRecyclerView(this.getRecyclerView());
        adapter.setItemTouchHelper(touchHelper);
        // The sort type's ordinal is the loader id.
        LoaderManager.getInstance(this).initLoader(sortType.ordinal(), bundle, loaderCallbacks);
        sortType.onUpdated(getActivity(), bundle);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.secondButton) {
            // When the adapter reports a position map, the sort type saves it; otherwise the
            // button only navigates back.
            if(adapter.hasPositionMap()) {
                sortType.onSave(getActivity(), this, adapter);
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enum_sort_list_type;
    }
}

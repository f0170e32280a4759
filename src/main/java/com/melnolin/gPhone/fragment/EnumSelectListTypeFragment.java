/*
 * Lets the user pick items from a list and act on them with three buttons and a select-all
 * checkbox. initFragmentView reads the list type from the arguments and chooses the selection
 * model, and updateFragmentView builds the adapter around that model. A loader then feeds
 * cursor-backed adapters, while list adapters show at once. Row clicks, the select-all task and
 * the buttons all work on the shared selection model, and the count label and button states are
 * then refreshed from it. The button actions themselves are handled by the list type.
 */
package com.melnolin.gPhone.fragment;

import selection.ItemSelection;
import selection.SingleItemSelection;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewBaseAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle.EnumSelectListTypeRVCAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.SelectStyle.EnumSelectListTypeRVLAdapter;

import dialog.DialogHelper;

public class EnumSelectListTypeFragment extends RecyclerViewFragment implements View.OnClickListener
{
    private final static String TAG = EnumSelectListTypeFragment.class.getName();

    private EnumSelectListType listType;
    /**
     * Holds the selected positions; it is created in initFragmentView and passed to the adapter,
     * so both work on the same selection.
     */
    private ItemSelection selectionModel = null;
    private RecyclerViewBaseAdapter adapter;
    private Button positiveButton;
    private Button secondButton;
    private Button thirdButton;
    private CheckBox selectAllCheckBox;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // The list type builds the loader from the fragment's arguments.
            return listType.createLoader(getActivity(), id, bundle);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            // Results for a fragment that is no longer alive are ignored.
            if (!isFragmentAlive()) {
                return;
            }
            // Only the cursor adapter takes the cursor; the list adapter shows without a loader.
            if(adapter instanceof EnumSelectListTypeRVCAdapter) {
                ((EnumSelectListTypeRVCAdapter) adapter).swapCursor(cursor);
            }
            showContent(true);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // On reset the adapter is given a null cursor, so it stops using the old one.
            if(adapter instanceof EnumSelectListTypeRVCAdapter) {
                ((EnumSelectListTypeRVCAdapter) adapter).swapCursor(null);
            }
        }
    };

    /**
     * Row click handler passed to the adapter. The position read from the view's tag is not used
     * further; only the label, the buttons and the checkbox are refreshed.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = (int) v.getTag();

            // With a single-item model, every row is redrawn rather than only the clicked one.
            if(selectionModel instanceof SingleItemSelection){
                adapter.notifyDataSetChanged();
            }
            // PLAYLIST and MUSIC_RECOGNIZE_HISTORY skip the select-all checkbox sync.
            if(listType == EnumSelectListType.PLAYLIST || listType == EnumSelectListType.MUSIC_RECOGNIZE_HISTORY) {
                updateSelectedCountText();
                updateButtonsEnabled();
            } else {
                updateSelectedCountText();
                updateButtonsEnabled();
                // The checkbox is ticked only when the selected count equals the item count; for
                // example, 5 of 5 ticks it, and deselecting one unticks it.
                boolean isSelectAll = selectionModel.getSelectedPositions().size() == ((RecyclerViewBaseAdapter) getRecyclerView().getAdapter()).getItemCount();
                selectAllCheckBox.setChecked(isSelectAll);
            }
        }
    };

    private void updateButtonsEnabled()
    {
        // All three buttons are enabled exactly when at least one item is selected.
        boolean state = selectionModel.getSelectedPositions().size() > 0? true: false;
        positiveButton.setEnabled(state);
        secondButton.setEnabled(state);
        thirdButton.setEnabled(state);
    }

    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.initFragmentView(container, inflater, group, savedInstanceState);
        RecyclerViewUtility.setupLinearLayout(getActivity(), this.getRecyclerView(), 1, null, true);
        Log.e(TAG, "initFragmentView");
        selectAllCheckBox = (CheckBox) container.findViewById(R.id.select_all_checkbox);
        selectAllCheckBox.setOnClickListener(this);
        positiveButton = (Button) container.findViewById(R.id.album_delete_btn);
        secondButton = (Button) container.findViewById(R.id.album_add_play_btn);
        thirdButton = (Button) container.findViewById(R.id.album_batch_download_btn);
        positiveButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);

        // Without ARG_ENUM_MULTIPLE_SELECT the method stops after wiring the views, leaving the
        // list type and selection model unset.
        if(getArguments().getSerializable("ARG_ENUM_MULTIPLE_SELECT") == null) {
            return;
        }
        listType = (EnumSelectListType)getArguments().getSerializable("ARG_ENUM_MULTIPLE_SELECT");
        listType.resetLoading();
        listType.setupButtons(getActivity(), container, getArguments());
        // PLAYLIST and MUSIC_RECOGNIZE_HISTORY use SingleItemSelection and set the playlist title,
        // while other types use ItemSelection; multi-select is then switched on for every model.
        if(listType == EnumSelectListType.PLAYLIST) {
            selectionModel = new SingleItemSelection();
            this.setTitle(getResources().getString(R.string.Collect_Playlist_Title));
        } else if(listType == EnumSelectListType.MUSIC_RECOGNIZE_HISTORY) {
            selectionModel = new SingleItemSelection();
            this.setTitle(getResources().getString(R.string.Collect_Playlist_Title));
        } else {
            selectionModel = new ItemSelection();
        }
        selectionModel.setMultiSelect(true);
    }

    @Override
    protected void updateFragmentView(Bundle bundle) {
        Log.e(TAG, "updateFragmentView");
        setTitleById(-1);
        setActionBarState(true, false);
        adapter = listType.createAdapter(getActivity(), getArguments(), selectionModel, itemClickListener);
        setAdapter(adapter);

        // The list stays hidden until its data is ready, which is on loader finish for a cursor
        // adapter and right away for a list adapter.
        showContent(false);
        updateSelectedCountText();

        if(adapter instanceof EnumSelectListTypeRVCAdapter) {
            // The enum's ordinal is the loader id, so each list type gets its own loader.
            LoaderManager.getInstance(this).initLoader(listType.ordinal(), getArguments(), loaderCallbacks);
        } else if(adapter instanceof EnumSelectListTypeRVLAdapter) {
            showContent(true);
        }
        listType.trackScreen(getActivity(), getArguments());
    }

    @Override
    public void onClick(View view) {
        if(getActivity() == null) {
            return;
        }
        if(view.getId() == R.id.select_all_checkbox) {
            CheckBox mSelectAllCheckbox = (CheckBox)view;
            Log.e(TAG, "onClick Select all:" + mSelectAllCheckbox.isChecked());
            // Select-all runs as a task over the adapter's item count, taken at the moment the box
            // is clicked.
            SelectAllSongAsyncTask selectAllSongAsyncTask = new SelectAllSongAsyncTask(getActivity(), mSelectAllCheckbox, ((RecyclerViewBaseAdapter) getRecyclerView().getAdapter()).getItemCount());
            selectAllSongAsyncTask.execute();
        } else {
            // Every other click goes to the list type, along with the list, the adapter and the
            // selection.
            listType.handleButtonClick(this, view, getRecyclerView(), adapter, selectionModel);
        }
    }

    /**
     * Applies select-all in chunks. The background step only computes chunk bounds and publishes
     * them, and onProgressUpdate changes the selection on the UI thread. The list is disabled and
     * a loading dialog is shown from onPreExecute until the end marker arrives.
     */
    class SelectAllSongAsyncTask extends SimulateAsyncTask<Void, Integer, Void> {
        @Override
        public String getTaskName() {
            return SelectAllSongAsyncTask.class.getSimpleName();
        }

        AlertDialog mLoadingAlertDialog = null;
        final int MAX_PUBLISH_PROGRESS = 500;
        final int END_PUBLISH_PROGRESS = -1;
        Context mContext = null;
        CheckBox mCheckBox;
        int miTotalSelectCount = 0;

        SelectAllSongAsyncTask(Context context, CheckBox checkbox, int itemCount) {
            mContext = context;
            mCheckBox = checkbox;
            miTotalSelectCount = itemCount;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Splits the count into full chunks of 500 plus a remainder and publishes start and
            // size for each. For example, 1200 items publish (0,500), (500,500) and (1000,200),
            // then the end marker -1. With 0 items only (0,0) and the end marker are sent.
            int iteration = miTotalSelectCount / MAX_PUBLISH_PROGRESS;
            //Iteration and set music selection
            for (int i = 0; i < iteration; i++) {
                int progress = i * MAX_PUBLISH_PROGRESS;
                publishProgress(progress, MAX_PUBLISH_PROGRESS);
                try {
                    // A garbage collection is requested after each full chunk.
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //Set the last music selection
            int remainder = miTotalSelectCount % MAX_PUBLISH_PROGRESS;
            int progress = iteration * MAX_PUBLISH_PROGRESS;
            publishProgress(progress, remainder);
            publishProgress(END_PUBLISH_PROGRESS);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // End the asynctask.
            if(values[0] == END_PUBLISH_PROGRESS) {
                // The end marker refreshes the label and buttons once, closes the dialog and
                // re-enables the list.
                updateSelectedCountText();
                updateButtonsEnabled();
                mLoadingAlertDialog = DialogHelper.toggleLoading(mContext, mLoadingAlertDialog, false);
                getRecyclerView().setEnabled(true);
            } else {
                int index = values[0];
                int count = values[1];
                boolean selected = mCheckBox.isChecked();
                // setSelected receives start plus size together with the checkbox's current state,
                // so the 1200-item example passes 500, 1000 and 1200.
                selectionModel.setSelected(index + count, selected);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            getRecyclerView().setEnabled(false);
            mLoadingAlertDialog = DialogHelper.toggleLoading(mContext, mLoadingAlertDialog, true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Labels the checkbox with a fixed prefix, the selected count and the list type's title.
     */
    private void updateSelectedCountText()
    {
        selectAllCheckBox.setText("目前選擇 " + selectionModel.getSelectedPositions().size() + listType.getTitle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enum_select_list_type;
    }
}

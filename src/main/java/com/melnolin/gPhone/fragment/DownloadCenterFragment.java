/*
 * Lists the rows of the local song provider whose song_data_path is still null and lets the user
 * pause, resume, remove or clear those downloads. A CursorLoader fills the cursor adapter. While
 * the fragment is resumed, it binds to the download service without starting it and registers a
 * progress callback with the download helper. Both are released in onPause. The bound service
 * supplies the paused flag and the request map that the adapter reads, and button clicks do
 * nothing until the connection has delivered the service.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewCursorAdapter;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.DownloadCenterRVCAdapter;
import com.melnolin.gPhone.service.DownloadFileService;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;

/**
 * Also passed to the adapter as a listener; onClick expects item views with id
 * download_layout_item to carry a Song as their tag.
 */
public class DownloadCenterFragment extends RecyclerViewFragment implements View.OnClickListener {

    private final static String TAG = DownloadCenterFragment.class.getSimpleName();
    private RelativeLayout toggleButton;
    private ImageView toggleIcon;
    private TextView toggleLabel;
    private RelativeLayout clearButton;
    private ImageView clearIcon;
    private TextView clearLabel;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected; onClick and
     * showClearDialog return early while it is null.
     */
    private DownloadFileService downloadService;
    private DownloadCenterRVCAdapter adapter;
    /**
     * Records whether unbindService must be called; reset after unbinding so that a later onPause
     * does not unbind a second time.
     */
    private boolean serviceBound = false;

    // -------------------------------------------------------------------------
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Skips results that arrive once the fragment is gone, because the adapter and
            // showContent touch its views.
            if (!isFragmentAlive()) return;
            Log.e(TAG, "onLoadFinished...");
            // Installing the new cursor and then calling showContent(true) ends the hidden state
            // that restartLoading set.
            adapter.swapCursor(cursor);
            showContent(true);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Songs not yet downloaded have no data path
            String selection = "song_data_path is null";
            // Null projection and sort order load every column in the provider's default order;
            // onProgress later reads song_id from these rows.
            return new CursorLoader( getActivity(), LocalSongContract.CONTENT_URI, null, selection, null, null);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor because the loader is about to close it.
            adapter.swapCursor(null);
        } };
            // -------------------------------------------------------------------------
            private void restartLoading() {
                // The list stays hidden until onLoadFinished shows it again.
                showContent(false);
                // restartLoader with id 1 discards any running load for that id and calls
                // onCreateLoader again, so rows removed by the clear action drop out of the list.
                LoaderManager.getInstance(this).restartLoader(1, null, loaderCallbacks);
            }
            // -------------------------------------------------------------------------
            private DownloadMusicHelper.Callback downloadCallback = new DownloadMusicHelper.Callback() {
                @Override
                public void onPause(boolean isPaused) {
                    // The pause state affects every row, so the whole list is redrawn instead of a
                    // single item.
                    updateToggleState(isPaused);
                    adapter.notifyDataSetChanged();
                }
                @Override
                public void onProgress(String songId, int progress, int total) {
                    // Any cursor failure, such as a closed cursor or a missing column, is logged
                    // and the update is dropped rather than thrown back to the helper.
                    try {
                        Cursor cursor = adapter.getCursor();
                        if (cursor == null) {
                            return;
                        }

                        // Rewinds the adapter's shared cursor before scanning, since an earlier
                        // pass may have left it at any row.
                        cursor.moveToFirst();
                        int rowCount = cursor.getCount();
                        // An empty result still ends the loading state.
                        if (rowCount == 0) {
                            showContent(true);
                            return;
                        }

                        int idColumnIndex = cursor.getColumnIndexOrThrow("song_id");

                        // Refresh only the row of the song whose progress changed
                        for (int position = 0; position < rowCount; position++) {
                            String sid = cursor.getString(idColumnIndex);
                            // A null song_id makes this call throw, and the catch below handles
                            // it.
                            if (sid.equals(songId)) {
                                getRecyclerView().getAdapter().notifyItemChanged(position);
                                break;
                            }
                            cursor.moveToNext();
                        }

                    } catch (Exception e) {
                        Log.w(TAG, "Fail to update progress: " + e.toString());
                    }
                }
            };
            // -------------------------------------------------------------------------
            private ServiceConnection serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // The service runs in this process, so its IBinder is cast to the local binder class.
                    Log.e(TAG, "onServiceConnected");
                    // Also set when binding succeeds, so unbinding happens even if the service was
                    // never running; flags 0 never starts it.
                    serviceBound = true;
                    downloadService = ((DownloadFileService.LocalBinder) service).getService();
                    // Syncs the bottom bar with the service's pause state and enables the toggle.
                    // It then hands the service's request map to the adapter and redraws every
                    // row.
                    updateToggleState(downloadService.isPaused());
                    toggleButton.setEnabled(true);
                    adapter.setRequestMap(downloadService.getRequests());
                    adapter.notifyDataSetChanged();
                }
                @Override public void onServiceDisconnected(ComponentName className) {
                    Log.e(TAG, "onServiceDisconnected");
                    // Called when the service's process goes away. The binding itself stays
                    // registered, so serviceBound stays true and onPause still unbinds.
                    downloadService = null;
                    toggleButton.setEnabled(false);
                    // Returns the toggle to its running look and removes request data from the
                    // adapter.
                    updateToggleState(false);
                    adapter.setRequestMap(null);
                }
            };

    // -------------------------------------------------------------------------
    @Override protected int getLayoutId() {
        return R.layout.fragment_download_center;
    }
    // -------------------------------------------------------------------------
    @Override protected void initFragmentView(ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "initFragmentView");
        super.initFragmentView(rootView, inflater, container, savedInstanceState);

        LinearLayout toolBarLayout = rootView.findViewById(R.id.linearLayout_fragment_appbar_toolbar_bottomBar);
        // attachToRoot is false, so the bottom bar is added to the toolbar's bottom container by
        // hand on the next line.
        View v = inflater.inflate(R.layout.download_play_bottom, container, false);
        toolBarLayout.addView(v);

        toggleButton = v.findViewById(R.id.download_play_bottom_toogle_relativeLayout);
        clearButton = v.findViewById(R.id.download_play_bottom_clear_relativeLayout);
        toggleIcon = v.findViewById(R.id.download_play_bottom_toogle_imageView);
        clearIcon = v.findViewById(R.id.download_play_bottom_clear_imageView);
        toggleLabel = v.findViewById(R.id.download_play_bottom_toogle_textView);
        clearLabel = v.findViewById(R.id.download_play_bottom_clear_textView);

        toggleButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // Gives the list a vertical linear layout.
        RecyclerViewUtility.setupLinearLayout(getActivity(), getRecyclerView(), LinearLayout.VERTICAL, null, true);
    }

    // -------------------------------------------------------------------------
    @Override protected void updateFragmentView(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.drawer_menu_downloadCenter));

        // Starts without a cursor, which the loader supplies in onLoadFinished, and passes this
        // fragment as the click listener.
        adapter = new DownloadCenterRVCAdapter(getActivity(), null, this);
        setAdapter(adapter);
        restartLoading();
    }
    // -------------------------------------------------------------------------
    public void bindDownloadService() {
        try {
            // flags 0: bind only, do not create the service
            Log.e(TAG, "doBindService");
            // bindService returns false when no binding could be made, and unbindDownloadService
            // then skips unbinding. Any exception, such as a detached activity, is only printed.
            serviceBound = getActivity().bindService(new Intent(getActivity(), DownloadFileService.class), serviceConnection, 0);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void unbindDownloadService() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the flag
        // check.
        if (serviceBound) {
            // Detach our existing connection.
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
            Log.e(TAG, "doUnbindService");
        }
    }
    // -------------------------------------------------------------------------
    private void updateToggleState(boolean isPaused) {
        // Paused shows the start icon and the resume label; otherwise it shows the pause icon and
        // the pause-all label.
        if (isPaused) {
            // 停止
            toggleIcon.setImageResource(R.drawable.ic_playback_start_24px);
            toggleLabel.setText("繼續下載");
        } else {
            // 下載中
            toggleIcon.setImageResource(R.drawable.ic_playback_pause_24px);
            toggleLabel.setText("全部暫停");
        }
    }

    // -------------------------------------------------------------------------
    private void showClearDialog() {
        if (downloadService == null) {
            return;
        }
        // Pauses every download before asking. The dialog cannot be dismissed with back or an
        // outside tap, so the user must pick one of the two buttons.
        if (!downloadService.isPaused()) {
            updateToggleState(downloadService.isPaused());
            downloadService.pauseAll();
        }

        // 清除全部 dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getActivity().getString(R.string.download_clear_dialog_message_string));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The service may have disconnected while the dialog was open.
                if (downloadService != null) {
                    downloadService.cancelAll();
                }

                String selection = "song_data_path is null";
                // Deletes every row that is not yet downloaded, then reloads so that the list
                // empties.
                getActivity().getContentResolver().delete(LocalSongContract.CONTENT_URI, selection, null);
                restartLoading();
            }
        });
        // Cancelling leaves the downloads paused.
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
    // -------------------------------------------------------------------------
    @Override public void onClick(View v) {
        // Every click, including item removal, is ignored until the service connection is up.
        if (downloadService == null) {
            Log.e(TAG, "mBoundService == null");
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.download_layout_item) {
            Song song = (Song) v.getTag();
            String selection = "song_data_path is null AND song_id =? ";
            // Removes one song: its provider row goes only if it is still undownloaded, and then
            // its service request goes, both keyed by the song's guid.
            getActivity().getContentResolver().delete(LocalSongContract.CONTENT_URI, selection, new String[]{song.getGuid()});
            downloadService.removeRequest(song.getGuid());
        }
        else if (viewId == R.id.download_play_bottom_clear_relativeLayout) {
            RecyclerViewCursorAdapter cursorAdapter = adapter;
            // Clearing an empty list does nothing.
            if (cursorAdapter == null || cursorAdapter.getDataCount() == 0) {
                return;
            }
            showClearDialog();
        }
        else if (viewId == R.id.download_play_bottom_toogle_relativeLayout) {
            RecyclerViewCursorAdapter cursorAdapter = adapter;
            if (cursorAdapter == null || cursorAdapter.getDataCount() == 0) {
                return;
            }

            // 暫停、繼續
            if (downloadService.isPaused()) {
                // Resuming requires this account check to pass; otherwise one of two alerts is
                // shown and the downloads stay paused.
                if (AccountManager2.getInstance().isOpenedPaid()) {
                    updateToggleState(downloadService.isPaused());

                    // show toast "start"
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs on a new thread so resumeAll does not block the UI thread; the
                            // toast below appears without waiting for it.
                            downloadService.resumeAll();
                        }
                    }.start();
                    Toast toast = Toast.makeText(getActivity(), "繼續下載", Toast.LENGTH_LONG); toast.show();
                }
                else {
                    // Paid function so no start and hint the dialog page
                    if (!AccountManager2.getInstance().isPaidType() || AccountManager2.getInstance().isOpened()) {
                        // Maybe no account so ask login
                        String message = getString(R.string.msg_login);
                        // Taken when the account is not a paid type or isOpened is true; every
                        // other case gets the code-based alert.
                        new MelnolinAlert().createDialog(getActivity(), 2, MelnolinAlert.createMessageBundle(message)).show();
                    }
                    else {
                        new MelnolinAlert().createDialogForCode(getActivity(), 9107).show();
                    }
                }
            }
            else {
                // show toast "pause"
                Toast toast = Toast.makeText(getActivity(), "暫停下載", Toast.LENGTH_LONG); toast.show();

                Log.e(TAG, "PauseDownloadAsyncTask");
                updateToggleState(downloadService.isPaused());
                // Pausing needs no account check.
                downloadService.pauseAll();
            }
        }

    }
    // -------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so progress callbacks and the service binding exist only while the
        // fragment is resumed.
        DownloadMusicHelper.getInstance().removeCallback(downloadCallback);
        unbindDownloadService();
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadMusicHelper.getInstance().addCallback(downloadCallback);
        // Runs on every resume; when the service is not running, the binding waits and connects
        // once the service starts.
        bindDownloadService();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}

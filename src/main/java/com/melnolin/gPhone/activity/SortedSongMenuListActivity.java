/*
 * Lets the user drag playlists into a new order and saves that order. getAdapter loads the
 * non-deleted playlists from the playlist provider by sort_index, or reuses a list restored from
 * saved state, and wraps them in the adapter. onDropListView moves items within that adapter.
 * sendNewSort renumbers the playlists 0, 1, 2 and so on in their on-screen order and sends only
 * the changed ones to SetPlayListApi. On success it writes the new indices and the server
 * timestamp back to the provider. The adapter field is set only in getAdapter, so saving state and
 * sending both need getAdapter to have run first.
 */
package com.melnolin.gPhone.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.adapter.AbstractSortedMenuListAdapter;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SetPlayListApi;
import com.melnolin.gPhone.model.UserPlaylist;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.gPhone.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class SortedSongMenuListActivity extends SortedActivity {
    private static final String TAG = SortedSongMenuListActivity.class.getSimpleName();
    /**
     * Holds the playlists shown in the list. It is filled from saved state or from the provider
     * query in getAdapter, then passed to the adapter.
     */
    private ArrayList<UserPlaylist> newOrderList = new ArrayList<UserPlaylist>();
    private AbstractSortedMenuListAdapter adapter;
    private ProgressDialog progressDialog;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSavedInstanceState outstate is null:" + (outState == null));
        // Saves the current on-screen order, so a recreated activity shows the dragged order
        // instead of reading the provider again.
        outState.putSerializable(getString(R.string.adapter),(ArrayList<UserPlaylist>)adapter.getDataList());
    }
    protected void onCreate(Bundle savedInstanceState)
    {
        // getAdapter queries the provider only when this list is empty, so a restored list is used
        // in place of a fresh query.
        if (savedInstanceState != null) {
            newOrderList = (ArrayList<UserPlaylist>)savedInstanceState.getSerializable(getString(R.string.adapter));
        }
        super.onCreate(savedInstanceState);
        
        MelnolinTracker.getInstance(this).sendEventToGA("UI操作", "點擊", "6.3.3 歌單排序", 1L);
    }

    @Override
    public void sendNewSort() {

        // setnewOrderListASC changes the index on the adapter's own playlist objects, so the old
        // indices are copied first. previousList holds those same objects, which lets the
        // rejection branch put each old index back.
        final ArrayList<UserPlaylist> previousList = new ArrayList<UserPlaylist>(adapter.getDataList());
        final int[] previousIndices = new int[previousList.size()];
        for (int j = 0; j < previousIndices.length; j++) {
            previousIndices[j] = previousList.get(j).getIndex();
        }
        final ArrayList<UserPlaylist> sendOrderList=setnewOrderListASC();

        SetPlayListApi task = new SetPlayListApi(this, "SetPlayListCollection");

        task.setApiCallback(new SetPlayListApi.ApiCallback() {

            @Override
            public void onCompleted(SetPlayListApi.Result result, MelnolinRESTTask.Response response) {   
                // Ignores a reply that arrives after the activity has started finishing.
                if (isFinishing())
                    return;

                // A request error dismisses the dialog, shows a failure toast and closes the
                // screen.
                if (response.getError() != null) {
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SortedSongMenuListActivity.this, "歌單排序失敗", Toast.LENGTH_SHORT).show();
                    finish();

                }
                else if (result.isSuccess) {
                    // Only playlists whose index changed are written. Each update appends the
                    // playlist id to the provider URI and sets sort_index and the server timestamp
                    // ts.
                    for(UserPlaylist playlist : sendOrderList) {
                        Uri uri;
                        uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, playlist.getId());
                        
                        final ContentValues values = new ContentValues();
                        values.put("sort_index",playlist.getIndex());
                        values.put("ts", result.timestamp);
                        getContentResolver().update(uri, values, null, null);
                    }
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    cancelAction();
                } else {
                    // The server rejected the order, so every playlist gets back the index it had
                    // before sending, and the screen stays open.
                    for (int j = 0; j < previousIndices.length; j++) {
                        previousList.get(j).setIndex(previousIndices[j]);
                    }
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SortedSongMenuListActivity.this, "歌單排序失敗", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The dialog is shown after the callback is attached and before the request starts, and
        // each callback branch dismisses it.
        progressDialog=ProgressDialog.show(this, "", getString(R.string.loading));
        // One action code for each changed playlist, all set to 3.
        final int[] actions = new int[sendOrderList.size()];
        Arrays.fill(actions, 3);
        task.execute(sendOrderList, actions);
    }

    /**
     * Walks the adapter in display order, gives each playlist its position i as the new index, and
     * collects only the playlists whose index differed. Example: displayed A(0), C(2), B(1) leaves
     * A unchanged, sets C to 1 and B to 2, and returns [C, B]. An unchanged order returns an empty
     * list.
     */
    private ArrayList<UserPlaylist> setnewOrderListASC()
    {

        int i = 0;
        final ArrayList<UserPlaylist> sendOrderList = new ArrayList<UserPlaylist>();
        Log.e("FFF", "adapter count:" + adapter.getDataList().size());
        for (UserPlaylist playlist : adapter.getDataList()) {
            if (i != playlist.getIndex()) {
                playlist.setIndex(i);
                sendOrderList.add(playlist);
                Log.e("FFF", "UserPlaylist title:" + playlist.getTitle() + ",UserPlaylist ID:" + playlist.getId()
                        + ",index:" + playlist.getIndex());
            }
            ++i;
        }
        return sendOrderList;

    }

    @Override
    protected String getAlertMessage() {
        return getString(R.string.m9_2_11);
    }

    @Override
    protected ArrayAdapter<?> getAdapter() {
        // Loads from the provider only when nothing was restored. A failed query leaves the list
        // with whatever rows it had read so far.
        if (newOrderList.size() == 0) {
            Cursor c = null;

            try {
                // Skips playlists marked deleted and reads the rows in stored sort order.
                c = getContentResolver().query(PlaylistContract.CONTENT_URI, null, "deleted!=1", null,
                        "sort_index ASC");
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    newOrderList.add(UserPlaylist.fromCursor(c));
                    c.moveToNext();
                }
            } catch (Exception e) {
                // keep whatever was loaded before the failure
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // Keeps the created adapter, which sendNewSort, onSaveInstanceState and onDropListView all
        // use.
        return (adapter = new AbstractSortedMenuListAdapter(this, newOrderList));
    }

    @Override
    protected void onDropListView(int from, int to) {
        // Removing the item first shifts later items down, so to is a position in the list without
        // the dragged item. Indices are not renumbered until sendNewSort.
        final UserPlaylist sn = adapter.getItem(from);
        adapter.remove(sn);
        adapter.insert(sn, to);
    }
}

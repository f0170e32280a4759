/*
 * Runs a one-off background patch that resets the ts column of every stored playlist to 0 and then
 * asks the sync layer to run. The thread reads all playlist rows, queues one update per row keyed
 * by its id and applies them in chunks. It then marks KEY_PATCH_001 done in PatchPrefs and closes
 * the cursor. Last, it creates the sync account before requesting a sync.
 */
package com.melnolin.gPhone.Patch;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.sync.SyncHelper;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;

import java.util.ArrayList;

public class PlaylistPatch extends Thread {
    private static final String TAG = PlaylistPatch.class.getSimpleName();
    private Context context;
    private boolean stopped;

    public PlaylistPatch(Context context) {
        this.context = context;
        this.stopped = false;
    }

    private void updatePlaylistSingerPicAndRequestSync(Context context) {
        try {
            Log.e(TAG, "updatePlaylistSingerPicAndRequestSync: ");
            if (isStopped()) {
                return;
            }
            ContentResolver contentResolver = context.getContentResolver();
            Cursor query = contentResolver.query(PlaylistContract.CONTENT_URI, null, null, null, null);
            if (query == null) {
                return;
            }
            // The do-while reads the first row with no check of its own, so it is entered only
            // when getCount is above zero.
            query.moveToFirst();
            Log.e(TAG, "Found " + query.getCount() + " playlists need to update");
            if (query.getCount() > 0) {
                ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
                do {
                    // Stopping inside the loop closes the cursor and returns without applying
                    // anything, writing the flag or requesting a sync.
                    if (isStopped()) {
                        if (!query.isClosed()) {
                            query.close();
                            return;
                        }
                        return;
                    }
                    // reset the timestamp so the playlist gets synced again
                    arrayList.add(ContentProviderOperation.newUpdate(PlaylistContract.CONTENT_URI).withSelection("id=?", new String[]{query.getString(query.getColumnIndexOrThrow("id"))}).withValue("ts", 0).build());
                } while (query.moveToNext());
                MelnolinContentManager.applyBatchInChunks(contentResolver, "com.melnolin.gPhone.provider", arrayList);
                // With zero playlists this block is skipped, so the flag stays unset while the
                // sync request below still goes out.
                PatchPrefs.getInstance().putBoolean(context, "KEY_PATCH_001", true);
            }
            if (!query.isClosed()) {
                query.close();
                Log.e(TAG, "cursor close");
            }
            Log.e(TAG, "requestSync");
            if (isStopped()) {
                return;
            }
            // Runs even when no rows were updated; any exception here or above is only printed.
            SyncHelper.createAccount(context);
            SyncHelper.requestSync(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void run() {
        updatePlaylistSingerPicAndRequestSync(this.context);
    }
}

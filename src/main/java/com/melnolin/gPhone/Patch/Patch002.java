/*
 * Runs a one-off background patch that fetches server song details for every locally stored song
 * and writes one returned field into the local song table's singer_pic column. The thread's run
 * lists the local songs and sends all their IDs in a single SongInfoApi request. The response
 * callback then builds one update per returned song, applies them in chunks and records
 * KEY_PATCH_002 in PatchPrefs. The stop check comes first at each step, and the flag is written
 * only after a full, error-free pass.
 */
package com.melnolin.gPhone.Patch;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.SongInfoApi;

import java.util.ArrayList;

public class Patch002 extends Thread {
    private static final String TAG = Patch002.class.getSimpleName();
    private Context context;
    private boolean stopped;

    public Patch002(Context context) {
        this.context = context;
        this.stopped = false;
    }

    /**
     * Only sends the request; the database work happens later in onResponseParsed, so this method
     * returns before any row changes.
     */
    private void updateSingerPics(final Context context) {
        Log.e(TAG, "updateLocalSongSingerPic: ");
        if (isStopped()) {
            return;
        }
        ArrayList<Song> allSongs = MelnolinContentManager.listAllLocalSongs(context.getContentResolver());
        // With no local songs no request is sent and the done flag stays unset.
        if (allSongs.size() <= 0) {
            return;
        }
        String joinSongIds = Song.joinSongIds(allSongs);
        new SongInfoApi(context) {
            @Override
            public void onResponseParsed(ApiResponse apiResponse) {
                super.onResponseParsed(apiResponse);
                try {
                    if (Patch002.this.isStopped()) {
                        return;
                    }
                    if (apiResponse.getError() != null) {
                        return;
                    }
                    ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
                    SongInfoApi.Result result = getResult();
                    // A null result or list skips both the batch and the flag, so isPatchDone
                    // keeps reporting the patch as not done.
                    if (result != null && result.getList() != null) {
                        for (Song song : result.getList()) {
                            Log.e(Patch002.TAG, "Song Id: " + song.getGuid() + " Song Right: " + song.getType());
                            arrayList.add(ContentProviderOperation.newUpdate(LocalSongContract.CONTENT_URI).withSelection("song_id=?", new String[]{song.getGuid()}).withValue("singer_pic", song.getPubDate()).build());
                            // Stopping mid-loop discards the operations built so far; none of them
                            // are applied.
                            if (Patch002.this.isStopped()) {
                                return;
                            }
                        }
                        MelnolinContentManager.applyBatchInChunks(context.getContentResolver(), "com.melnolin.gPhone.provider", arrayList);
                        // Set only after the batch call returns without throwing; an exception
                        // goes to the catch below and leaves the flag unset.
                        PatchPrefs.getInstance().putBoolean(context, "KEY_PATCH_002", true);
                        Log.e(Patch002.TAG, "patch002 finished");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(SongInfoApi.Result result, ApiResponse apiResponse) {
                try {
                    if (apiResponse.getError() != null) {
                        Log.e(Patch002.TAG, "response.getError():" + apiResponse.getError());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDuplicateLogin(Context context2) {
            }
        }.execute(new String[]{AccountManager2.getInstance().buildAuthQuery() + "songid=" + joinSongIds});
    }

    public boolean isStopped() {
        return this.stopped;
    }

    @Override
    public void run() {
        updateSingerPics(this.context);
    }
}

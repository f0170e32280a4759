package com.melnolin.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.model.Song;
import com.melnolin.provider.RecordContract;
import com.melnolin.restapi.HotKeywordApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Play records as the player service keeps them: thirty seconds of play make one, sent to the backend. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LoggedInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new LoggedInBackend(context, "fet0912000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private int storedRecords(String songId) {
        try (Cursor cursor = context.getContentResolver().query(RecordContract.CONTENT_URI, null,
                RecordContract.Entry.COL_SONG_ID + "=?", new String[]{songId}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aSongPlayedThirtySecondsIsReportedToTheBackendAndItsRecordCleared() throws InterruptedException {
        Song song = new Song();
        song.setGuid("1009");
        song.setTitle("Rain Letter");
        song.setType("1");
        new RecordTimer(context).startRecording(song);

        // the timer counts real seconds: at thirty the record is stored, sent and, once the server
        // took it, deleted; the server then counts the play, and the song, ninth in the catalogue,
        // comes among its five hot keywords
        long end = System.currentTimeMillis() + 45000;
        ArrayList<String> hot = new ArrayList<>();
        while (System.currentTimeMillis() < end && !hot.contains("Rain Letter")) {
            Thread.sleep(1000);
            hot = hotKeywords();
        }
        assertTrue(hot.contains("Rain Letter"));
        while (System.currentTimeMillis() < end && storedRecords("1009") > 0) {
            LoggedInBackend.idle();
        }
        assertEquals(0, storedRecords("1009"));
    }

    private ArrayList<String> hotKeywords() {
        AtomicReference<ArrayList<String>> hot = new AtomicReference<>();
        new HotKeywordApi(context) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                hot.set(result.hotKeywordArrayList);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.requestHotKeywords();
        return LoggedInBackend.await(hot);
    }
}

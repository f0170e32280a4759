package com.melnolin.Tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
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
import java.util.concurrent.atomic.AtomicBoolean;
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

    private int storedRecords() {
        try (Cursor cursor = context.getContentResolver().query(RecordContract.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aSongPlayedThirtySecondsIsReportedToTheBackendAndItsRecordCleared() {
        Song song = new Song();
        song.setGuid("1009");
        song.setTitle("Rain Letter");
        song.setType("1");
        // the report may clear the record before a query sees it: its insert is watched instead
        AtomicBoolean written = new AtomicBoolean();
        context.getContentResolver().registerContentObserver(RecordContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                written.set(true);
            }
        });
        new RecordTimer(context).startRecording(song);

        // the timer counts real seconds: the record is stored at thirty, then sent and deleted
        boolean stored = false;
        long end = System.currentTimeMillis() + 45000;
        while (System.currentTimeMillis() < end && !(stored && storedRecords() == 0)) {
            stored |= written.get() || storedRecords() > 0;
            LoggedInBackend.idle();
        }
        assertTrue(stored);
        assertEquals(0, storedRecords());

        // the server now counts the play: its most played song leads the hot keywords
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
        assertEquals("Rain Letter", LoggedInBackend.await(hot).get(0));
    }
}

package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.LoggedInBackend.waitFor;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.layOut;
import static com.melnolin.gPhone.Screens.page;
import static com.melnolin.gPhone.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.acrcloud.rec.sdk.ACRCloudConfig;
import com.melnolin.ACRCloud.ACRCloudRecognizer;
import com.melnolin.LoggedInBackend;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.service.MusicRecognizeService;
import com.melnolin.provider.MusicRecognizeHistoryContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Music recognition (drawer entry 4 and its shortcut) against the replacement backend: the
 * recognition service the page binds, what it does with an answer of the recognition SDK, the
 * history it keeps and the history pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicRecognizeTest {
    /** An exact match as the recognition SDK reports it, naming the catalogue's ISRC of "Lantern Bay". */
    private static final String MUSIC_RESULT = "{\"status\":{\"msg\":\"Success\",\"code\":0,\"version\":\"1.0\"},"
            + "\"metadata\":{\"timestamp_utc\":\"2026-12-16 07:00:00\",\"music\":[{\"external_ids\":{\"isrc\":\"TWA012300001\"},"
            + "\"play_offset_ms\":1200,\"title\":\"Lantern Bay (Live)\",\"artists\":[{\"name\":\"Aria\"}],\"album\":{\"name\":\"Harbour\"},"
            + "\"acrid\":\"6049f11da7095e8bb8266871d4a70873\",\"duration_ms\":4000,\"external_metadata\":{\"melnolin\":{"
            + "\"track\":{\"name\":\"Lantern Bay\",\"id\":\"TWA012300001\"},\"artists\":[{\"name\":\"Aria Sun\"}]}}}]},"
            + "\"cost_time\":0.7,\"result_type\":0}";

    private Application context;
    private LoggedInBackend backend;
    private ActivityController<MenuDrawerActivity> controller;
    private MenuDrawerActivity activity;
    private MusicRecognizeService service;

    /** The user logged in, the recognition service ready to be bound, and the main screen. */
    private void start(String uid) throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        backend = new LoggedInBackend(context, uid, "fet0912000001".equals(uid));
        service = Robolectric.buildService(MusicRecognizeService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, MusicRecognizeService.class),
                service.onBind(new Intent(context, MusicRecognizeService.class)));
        controller = Robolectric.buildActivity(MenuDrawerActivity.class).setup();
        activity = controller.get();
        idle(1100);
    }

    @After
    public void tearDown() throws InterruptedException {
        backend.stop();
        // the app drops a tap that comes within a second of the last one: the next test starts clear
        Thread.sleep(1100);
    }

    private MusicRecognizeFragment openRecognition() {
        activity.selectMenuItem(4);
        Fragment page = page(activity);
        assertTrue(String.valueOf(page), page instanceof MusicRecognizeFragment);
        return (MusicRecognizeFragment) page;
    }

    /** The recognition SDK answers the service's recognizer, as the SDK's client does when it is done. */
    private void answer(String json) throws Exception {
        Field recognizer = MusicRecognizeService.class.getDeclaredField("recognizer");
        recognizer.setAccessible(true);
        Field config = ACRCloudRecognizer.class.getDeclaredField("config");
        config.setAccessible(true);
        ((ACRCloudConfig) config.get(recognizer.get(service))).acrcloudListener.onResult(json);
    }

    /** Lays the list out and returns every text it shows. */
    private static List<String> shown(RecyclerView list) {
        layOut(list);
        return texts(list, new ArrayList<>());
    }

    private int historyRows() {
        try (Cursor rows = context.getContentResolver().query(MusicRecognizeHistoryContract.contentUri, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void aRecognisedSongIsMatchedToTheCatalogueStoredInTheHistoryAndShownThere() throws Exception {
        start("fet0912000001");
        MusicRecognizeFragment page = openRecognition();
        answer(MUSIC_RESULT);

        // the service tells of the match in a notification
        Notification told = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1105919410);
        assertNotNull(told);
        assertTrue(told.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Lantern Bay - Aria Sun"));

        // the page shows the match under the catalogue's name, its singer and album
        RecyclerView results = page.getView().findViewById(R.id.ACRResultListView);
        waitFor(results::isShown);
        assertEquals(View.GONE, page.getView().findViewById(R.id.ACR_Custom_Main).getVisibility());
        List<String> cards = shown(results);
        assertTrue(cards.toString(), cards.contains("Lantern Bay"));
        assertTrue(cards.toString(), cards.contains("Aria Sun | Harbour Lights"));
        // and reports it to the backend
        waitFor(() -> !backend.server.eventsOf("fet0912000001").isEmpty());
        assertTrue(backend.server.eventsOf("fet0912000001").get(0).startsWith("music_recognition_insert"));
        assertTrue(backend.server.eventsOf("fet0912000001").get(0).contains("1001"));

        // the page's menu opens the history, which lists this recognition
        Thread.sleep(1100);
        shadowOf(activity).clickMenuItem(R.id.action_myAccount);
        Fragment history = page(activity);
        assertTrue(String.valueOf(history), history instanceof MusicRecognizeHistoryFragment);
        RecyclerView rows = history.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        List<String> row = shown(rows);
        assertTrue(row.toString(), row.contains("共1首歌"));

        // its row opens the recognised songs, the catalogue's song among them
        Thread.sleep(1100);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Fragment songs = page(activity);
        assertTrue(String.valueOf(songs), songs instanceof MusicRecognizeSongListFragment);
        RecyclerView list = songs.getView().findViewById(R.id.recycler_view);
        waitFor(() -> shown(list).contains("Lantern Bay"));
    }

    @Test
    public void theRecognizerReportingNoResultShowsTheNoMatchStateAndKeepsNothing() throws Exception {
        start("fet0912000001");
        // the app shortcut opens the page, which starts the recognition service
        shadowOf(context).clearStartedServices();
        controller.newIntent(new Intent("CLASS_MenuDrawerActivity_Action_do_Shortcut_MusicRecognize"));
        Fragment page = page(activity);
        assertTrue(String.valueOf(page), page instanceof MusicRecognizeFragment);
        Intent started = shadowOf(context).getNextStartedService();
        assertNotNull(started);
        assertEquals(MusicRecognizeService.class.getName(), started.getComponent().getClassName());

        // a tap listens through the recognition SDK, which finds nothing
        View view = page.getView();
        view.findViewById(R.id.ACRCustom_StartImg).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ACRListeningTextView).getVisibility());
        TextView noMatch = view.findViewById(R.id.ACRCustomCallShow);
        waitFor(noMatch::isShown);
        assertEquals(context.getString(R.string.music_recognize_song_list_empty_warning), noMatch.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.ACRListeningTextView).getVisibility());
        assertEquals(0, historyRows());
    }

    @Test
    public void aUserWithoutPayTypeSeesTheMatchButNothingIsKeptAndTheHistoryIsRefused() throws Exception {
        start("fb.wang");
        MusicRecognizeFragment page = openRecognition();
        answer(MUSIC_RESULT);
        RecyclerView results = page.getView().findViewById(R.id.ACRResultListView);
        waitFor(results::isShown);
        assertTrue(shown(results).contains("Lantern Bay"));
        assertEquals(0, historyRows());

        Thread.sleep(1100);
        shadowOf(activity).clickMenuItem(R.id.action_myAccount);
        assertTrue(page(activity) instanceof MusicRecognizeFragment);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(page(activity) instanceof MusicRecognizeHistoryFragment);
    }
}

package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.Tracker.SongRecordTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.activity.SimpleAlertDialogActivity;
import com.melnolin.gPhone.exception.ReachSongLimitHandlerActivity;
import com.melnolin.model.Song;
import com.melnolin.service.MediaPlayerListener;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerErrorType;
import com.melnolin.service.PlayerState;
import com.melnolin.service.RepeatMode;
import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import app.equalizer.StyleStore;
import menu.MenuItemTag;

/**
 * The full player as a user drives it in the main screen's bottom sheet: next, a tapped queue row,
 * the repeat cycle, the lyric that follows the play position, the equalizer style from the more
 * menu, the sleep timer, and the play gate of users who pay nothing. The queue is the catalogue's
 * first album, played by the service the screen binds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    /** Long enough that no song ends while a test runs, the sleep timer's included. */
    private static final int SONG_MILLIS = 20 * 60 * 1000;

    private Application context;
    private LoggedInBackend backend;
    private ServiceController<MediaPlayerService> serviceController;
    private MediaPlayerService service;
    private ActivityController<MenuDrawerActivity> activityController;
    private View screen;
    @Rule public final TestName test = new TestName();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // what the app asks for at its start
        grantStartPermissions(context);
        // a paid member of the catalogue; the play gate's tests name a trial plan or none
        String name = test.getMethodName();
        backend = new LoggedInBackend(context, "fet0912000001", name.startsWith("aTrial") ? new String[]{"2", "Trial"}
                : name.startsWith("aUserWithNoPlan") ? null : new String[]{"1", "Monthly"});

        ArrayList<Song> songs = new ArrayList<>();
        String[] titles = {"Lantern Bay", "Tide Song", "Wave Rider"};
        for (int i = 0; i < titles.length; i++) {
            Song song = new Song();
            song.setGuid("100" + (i + 1));
            song.setTitle(titles[i]);
            song.setAuthor("Aria Sun");
            song.setType("1");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, song)),
                    new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 10));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrl(context, song)),
                    new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 10));
            songs.add(song);
        }
        MediaPlayerService.startPlayerService(context, MediaPlayerService.PLAY_NEW_LIST, songs, 0, "", false);
        serviceController = Robolectric.buildService(MediaPlayerService.class, shadowOf(context).getNextStartedService());
        service = serviceController.create().startCommand(0, 1).get();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, MediaPlayerService.class);
        ArrayList<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        infos.add(running);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        shadowOf(context).setComponentNameAndServiceForBindService(running.service,
                service.onBind(new Intent(context, MediaPlayerService.class)));

        activityController = Robolectric.buildActivity(MenuDrawerActivity.class).setup();
        idle(1100);
        PlayerFragment player = (PlayerFragment) activityController.get().getSupportFragmentManager().findFragmentById(R.id.player_frame);
        screen = player.getView();
        assertEquals(PlayerState.STARTED, service.getCurrentMediaPlayer().getState());
    }

    @After
    public void tearDown() {
        // the play record counts wall-clock seconds on its own thread: a pause stops it, so no
        // play of this test reaches the backend of a later one
        service.pausePlayback();
        idle(100);
        activityController.destroy();
        serviceController.destroy();
        backend.stop();
    }

    /**
     * Plays on, a tenth of a second at a time, until the condition holds; answers from the backend
     * come on workers meanwhile.
     */
    private static void waitFor(BooleanSupplier condition) {
        LoggedInBackend.waitFor(condition, 100);
    }

    private <T extends View> T find(int id) {
        return screen.findViewById(id);
    }

    /** The descendant of a popup or dialog that carries this tag, laid out as it would show. */
    private static View withTag(View root, Object tag) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return search(root, tag);
    }

    private static View search(View view, Object tag) {
        if (tag.equals(view.getTag()) || (view.getTag() instanceof MenuItemTag && tag.equals(((MenuItemTag) view.getTag()).id))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void nextMovesTheServiceToTheNextSongAndTheScreenShowsIt() {
        TextView title = find(R.id.song_title);
        assertEquals("Lantern Bay", title.getText().toString());

        tap(find(R.id.skipNext_button));

        assertEquals("Tide Song", service.getCurrentSong().getTitle());
        assertEquals("Tide Song", title.getText().toString());
    }

    @Test
    public void aTappedQueueRowPlaysThatSong() {
        RecyclerView queue = find(R.id.playlist_view);
        tap(queue.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.list_layout));

        // the list goes to the running service as MediaPlayerHelper sends it
        Intent sent = null;
        for (Intent next; (next = shadowOf(context).getNextStartedService()) != null; ) {
            if (MediaPlayerService.PLAY_NEW_LIST.equals(next.getAction())) sent = next;
        }
        assertNotNull(sent);
        service.onStartCommand(sent, 0, 2);
        idle(100);
        assertEquals("Wave Rider", service.getCurrentSong().getTitle());
        assertEquals("Wave Rider", ((TextView) find(R.id.song_title)).getText().toString());
    }

    private static boolean shows(View button, int state) {
        for (int s : button.getDrawableState()) {
            if (s == state) return true;
        }
        return false;
    }

    @Test
    public void theRepeatButtonCyclesAsTheServiceReports() {
        View repeat = find(R.id.repeat_button);
        assertEquals(RepeatMode.NONE, service.getRepeatMode());
        assertTrue(shows(repeat, R.attr.state_one));

        tap(repeat);
        assertEquals(RepeatMode.REPEAT_ALL, service.getRepeatMode());
        assertTrue(shows(repeat, R.attr.state_two));

        tap(repeat);
        assertEquals(RepeatMode.REPEAT_ONE, service.getRepeatMode());
        assertTrue(shows(repeat, R.attr.state_three));

        tap(repeat);
        assertEquals(RepeatMode.NONE, service.getRepeatMode());
        assertTrue(shows(repeat, R.attr.state_one));
    }

    /** The lyric line drawn in the highlight colour, or null. */
    private String highlightedLine() {
        LinearLayout lines = find(R.id.mLyricLinearLayout);
        int lit = context.getColor(R.color.material_purple);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView line = (TextView) lines.getChildAt(i);
            if (line.getCurrentTextColor() == lit) return line.getText().toString();
        }
        return null;
    }

    @Test
    public void theLyricLineFollowsThePlayPosition() {
        final LinearLayout lines = find(R.id.mLyricLinearLayout);
        // the song's timed lyric comes from lrc_info: a line at 0.00, 1.33 and 2.66 seconds
        waitFor(() -> lines.getChildCount() > 3);
        final SeekBar progress = find(R.id.seekBar1);

        waitFor(() -> progress.getProgress() >= 1500 && progress.getProgress() < 2500);
        assertEquals("Light the boats home", highlightedLine());

        waitFor(() -> progress.getProgress() >= 2500);
        assertEquals("I wait by the water", highlightedLine());
    }

    /** The phone's audio effects as the app meets them on a device: under the app's control. */
    @Implements(AudioEffect.class)
    public static class DeviceAudioEffect extends ShadowAudioEffect {
        @Implementation
        protected boolean native_hasControl() {
            return true;
        }
    }

    /** A device equalizer: five bands centred on 60, 230, 910, 3600 and 14000 Hz, -15..15 dB. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceAudioEffect {
        private static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};

        private static int lowEdge(int band) {
            return band == 0 ? 0 : (CENTRES[band - 1] + CENTRES[band]) / 2;
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer asked = parameter.duplicate().order(ByteOrder.nativeOrder());
            int what = asked.getInt();
            int of = asked.remaining() >= 4 ? asked.getInt() : 0;
            ByteBuffer value = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            if (what == Equalizer.PARAM_NUM_BANDS) {
                value.putShort((short) CENTRES.length);
            } else if (what == Equalizer.PARAM_LEVEL_RANGE) {
                value.putShort((short) -1500).putShort((short) 1500);
            } else if (what == Equalizer.PARAM_BAND_LEVEL || what == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
                value.putShort((short) 0);
            } else if (what == Equalizer.PARAM_CENTER_FREQ) {
                value.putInt(CENTRES[of]);
            } else if (what == Equalizer.PARAM_BAND_FREQ_RANGE) {
                value.putInt(lowEdge(of)).putInt(of == CENTRES.length - 1 ? 20000000 : lowEdge(of + 1));
            } else if (what == Equalizer.PARAM_GET_BAND) {
                short band = 0;
                for (short i = 0; i < CENTRES.length; i++) {
                    if (of >= lowEdge(i)) band = i;
                }
                value.putShort(band);
            } else {
                return Optional.empty();
            }
            value.flip();
            return Optional.of(value);
        }
    }

    private ArrayList<BandInfo> applied;

    @Test
    @Config(shadows = {DeviceAudioEffect.class, DeviceEqualizer.class})
    public void aChosenEqualizerStyleAppliesItsBandLevelsAndIsKept() {
        tap(find(R.id.more_button));
        PopupWindow menu = shadowOf(context).getLatestPopupWindow();
        // the menu's equalizer entry
        tap(withTag(menu.getContentView(), 2131361840L));
        // no style chosen yet: the app says so before it opens the styles
        AlertDialog notSet = (AlertDialog) ShadowDialog.getLatestDialog();
        notSet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        service.addPlaybackListener(new MediaPlayerListener() {
            @Override public void onStyleChanged(StyleInfo style, ArrayList<BandInfo> bands) { applied = bands; }
            @Override public void onStateChanged(MyMediaPlayer player, PlayerState state) {}
            @Override public void onProgressChanged(MyMediaPlayer player, int percent) {}
            @Override public void onBufferingUpdate(MyMediaPlayer player, int position) {}
            @Override public void onSongChanged(MyMediaPlayer player, Song song) {}
            @Override public void onPlaylistChanged(MyMediaPlayer player, ArrayList<Song> list, int index) {}
            @Override public boolean onError(PlayerErrorType type, String message, Bundle bundle) { return false; }
            @Override public void onConnectionChanged(RepeatMode mode, boolean shuffle) {}
        });
        AlertDialog styles = (AlertDialog) ShadowDialog.getLatestDialog();
        StyleInfo classical = StyleStore.loadStyles(context).getStyle(1);
        assertEquals("Classical", classical.mName);
        tap(withTag(styles.getWindow().getDecorView(), 1));

        assertEquals(1, StyleStore.loadStyle(context, "equalizer_prefs").mID);
        // the bands the playing song's equalizer reports, as the service passes them on
        assertNotNull(applied);
        assertEquals(classical.getBandCount(), applied.size());
        for (int band = 0; band < classical.getBandCount(); band++) {
            assertEquals(classical.getBandHz(band), applied.get(band).mHz);
            assertEquals(classical.getBandRatio(band), applied.get(band).mdBRatio, 0.05f);
        }
    }

    @Test
    public void theSleepTimerShowsItsTimeAndStopsPlaybackAtZero() {
        tap(find(R.id.settings_button));
        AlertDialog timer = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] choices = context.getResources().getStringArray(R.array.popup_menu_sleep_array);
        assertEquals("15分鐘", choices[1]);
        shadowOf(timer.getListView()).performItemClick(1);

        assertEquals(context.getString(R.string.Countdown_Timer) + ": 15分鐘", ShadowToast.getTextOfLatestToast());
        idle(15 * 60 * 1000 - 5000);
        assertTrue(service.getCurrentMediaPlayer().isPlaying());
        idle(10000);
        assertEquals(PlayerState.PAUSED, service.getCurrentMediaPlayer().getState());
    }

    /** The screen the player's alert opened, skipping what else the app started. */
    private Intent opened(Class<?> screenClass) {
        for (Intent next; (next = shadowOf(context).getNextStartedActivity()) != null; ) {
            if (screenClass.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    @Test
    public void aUserWithNoPlanHearsPreviewsAndIsAlertedAtTheFourthSong() {
        assertEquals(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrl(context, service.getCurrentSong())),
                shadowOf(service.getCurrentMediaPlayer()).getDataSource());
        // two more songs played earlier today: the next start is the day's fourth
        SongRecordTracker.addTodayRecordCount(context);
        SongRecordTracker.addTodayRecordCount(context);
        assertNull(opened(SimpleAlertDialogActivity.class));
        tap(find(R.id.skipNext_button));
        Intent alert = opened(SimpleAlertDialogActivity.class);
        assertNotNull(alert);
        assertEquals(context.getString(R.string.m9_1_3_4), alert.getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_FREE_USER_SONG_LIMIT"));
    }

    @Test
    public void aTrialUserPastTheDaysCountHearsPreviewsAndGetsTheLimitScreen() {
        // the trial plays five full songs a day: this one, three played earlier today and the next
        for (int i = 0; i < 3; i++) SongRecordTracker.addTodayRecordCount(context);
        assertEquals(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, service.getCurrentSong())),
                shadowOf(service.getCurrentMediaPlayer()).getDataSource());
        tap(find(R.id.skipNext_button));
        assertNull(opened(ReachSongLimitHandlerActivity.class));
        tap(find(R.id.skipNext_button));
        assertEquals(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrl(context, service.getCurrentSong())),
                shadowOf(service.getCurrentMediaPlayer()).getDataSource());
        assertNotNull(opened(ReachSongLimitHandlerActivity.class));
    }
}

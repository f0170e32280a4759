package com.melnolin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.Looper;

import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.LoginState;
import com.melnolin.gPhone.activity.BindPlayerServiceActivity;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.widget.MelnolinCountdownTimer;
import com.melnolin.model.Song;
import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The player service as the app drives it: a list handed over plays its first song, the
 * notification buttons move through the queue, the repeat and shuffle settings pick the next song,
 * the foreground notification names the playing song, the queue comes back after a restart, and
 * the sleep timer pauses playback. Lists come in through MediaPlayerHelper.playSongs, as the
 * screens hand them over.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private static final int SONG_MILLIS = 180000;

    private Application context;
    private ArrayList<Song> songs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a paid account, as only a test may set it
        AccountManager2 account = AccountManager2.getInstance();
        account.setUid("test-user");
        account.setLoginState(LoginState.OPENED);
        account.setPayTypeId("1");

        songs = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Song song = new Song();
            song.setGuid("10" + i);
            song.setTitle("Song " + i);
            song.setAuthor("Singer " + i);
            song.setType("1");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, song)),
                    new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 10));
            songs.add(song);
        }
    }

    /** Starts the service with the intent that MediaPlayerService.startPlayerService sent. */
    private ServiceController<MediaPlayerService> startWithLastIntent() {
        Intent intent = shadowOf(context).getNextStartedService();
        assertNotNull(intent);
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class, intent);
        controller.create().startCommand(0, 1);
        markRunning(true);
        idle(100);
        return controller;
    }

    private void markRunning(boolean running) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context, MediaPlayerService.class);
            infos.add(info);
        }
        shadowOf(activityManager).setServices(infos);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void send(MediaPlayerService service, String action) {
        service.onStartCommand(new Intent(context, MediaPlayerService.class).setAction(action), 0, 2);
        // NEXT and PREVIOUS act 600 ms later, so quick presses act once
        idle(700);
    }

    private MediaPlayerService playList(int index) {
        MediaPlayerHelper.playSongs(context, songs, index);
        return startWithLastIntent().get();
    }

    @Test
    public void aListPlaysItsFirstSongAndTheButtonsMoveThroughIt() {
        MediaPlayerService service = playList(0);
        assertEquals("Song 1", service.getCurrentSong().getTitle());
        assertEquals(PlayerState.STARTED, service.getCurrentMediaPlayer().getState());
        assertTrue(service.getCurrentMediaPlayer().isPlaying());

        send(service, MediaPlayerService.NEXT);
        assertEquals("Song 2", service.getCurrentSong().getTitle());
        assertEquals(PlayerState.STARTED, service.getCurrentMediaPlayer().getState());

        send(service, MediaPlayerService.PREVIOUS);
        assertEquals("Song 1", service.getCurrentSong().getTitle());

        // Robolectric keeps no session server, so the test hands the session's song to its
        // controller as the system does; the next state change rebuilds the notification
        MediaController controller = (MediaController) service.getMediaSession().getController().getMediaController();
        shadowOf(controller).setMetadata((MediaMetadata) MediaSessionHelper
                .buildSongMetadata(service.getCurrentSong(), null).getMediaMetadata());
        send(service, MediaPlayerService.PLAY_PAUSE);
        assertEquals(PlayerState.PAUSED, service.getCurrentMediaPlayer().getState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1105919625, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Song 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Singer 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, notification.actions.length);
    }

    @Test
    public void repeatAllWrapsAndRepeatOneStaysOnTheSong() {
        MediaPlayerService service = playList(3);
        assertEquals(RepeatMode.NONE, service.getRepeatMode());

        // paid accounts cycle NONE, REPEAT_ALL, REPEAT_ONE
        service.cycleRepeatMode();
        assertEquals(RepeatMode.REPEAT_ALL, service.getRepeatMode());
        send(service, MediaPlayerService.NEXT);
        assertEquals("Song 1", service.getCurrentSong().getTitle());

        service.cycleRepeatMode();
        assertEquals(RepeatMode.REPEAT_ONE, service.getRepeatMode());
        idle(SONG_MILLIS + 1000);
        assertEquals("Song 1", service.getCurrentSong().getTitle());
        assertTrue(service.getCurrentMediaPlayer().isPlaying());
    }

    @Test
    public void withoutRepeatTheQueueStopsAfterTheLastSong() {
        MediaPlayerService service = playList(3);
        idle(SONG_MILLIS + 1000);
        assertEquals("Song 4", service.getCurrentSong().getTitle());
        assertEquals(PlayerState.PAUSED, service.getCurrentMediaPlayer().getState());
    }

    @Test
    public void shufflePlaysEverySongOnceBeforeRepeating() {
        MediaPlayerService service = playList(1);
        service.toggleShuffleMode();
        assertTrue(service.isShuffleEnabled());
        // the song that plays stays first
        assertEquals("Song 2", service.getCurrentSong().getTitle());

        Set<String> heard = new HashSet<>();
        heard.add(service.getCurrentSong().getGuid());
        for (int i = 0; i < 3; i++) {
            send(service, MediaPlayerService.NEXT);
            heard.add(service.getCurrentSong().getGuid());
        }
        assertEquals(4, heard.size());
        // the queue itself keeps its order
        assertEquals("Song 1", service.getPlayList().get(0).getTitle());
    }

    @Test
    public void theQueueComesBackAfterARestart() {
        ServiceController<MediaPlayerService> first;
        MediaPlayerService.startPlayerService(context, MediaPlayerService.PLAY_NEW_LIST, songs, 0, "", false);
        first = startWithLastIntent();
        send(first.get(), MediaPlayerService.NEXT);
        first.destroy();
        markRunning(false);

        // next start of the app
        MediaPlayerService.startPlayerService(context, MediaPlayerService.ACTION_PLAY_ON_RESTORE,
                MediaPlayerService.restoreLastPlayList(context).getSongs(), 1, "", false);
        MediaPlayerService service = startWithLastIntent().get();
        assertEquals(4, service.getPlayListSize());
        assertEquals(1, service.getPlayIndex());
        assertEquals("Song 2", service.getCurrentSong().getTitle());
    }
    @Test
    public void aTrialAccountHearsPreviewsPastTheDailyLimitAndIsToldSo() {
        // a plan that is not a paid one: five full songs a day
        AccountManager2.getInstance().setPayTypeId("2");
        for (Song song : songs) {
            // its quality, so its full url, follows the plan; past the limit the preview plays
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, song)),
                    new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 10));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrl(context, song)),
                    new ShadowMediaPlayer.MediaInfo(2000, 10));
        }
        MediaPlayerService service = playList(0);
        final List<PlayerErrorType> errors = new ArrayList<>();
        service.addPlaybackListener(new MediaPlayerListener() {
            @Override public void onStateChanged2(MyMediaPlayer player, PlayerState state) {}
            @Override public void onProgressChanged(MyMediaPlayer player, int progress) {}
            @Override public void onBufferingUpdate(MyMediaPlayer player, int percent) {}
            @Override public void onStyleChanged(StyleInfo styleInfo, ArrayList<BandInfo> bands) {}
            @Override public void onSongChanged(MyMediaPlayer player, Song song) {}
            @Override public void onPlaylistChanged(MyMediaPlayer player, ArrayList<Song> list, int index) {}
            @Override public void onConnectionChanged(RepeatMode repeatMode, boolean shuffle) {}
            @Override public boolean onError(PlayerErrorType type, String message, Bundle bundle) {
                errors.add(type);
                return true;
            }
        });
        // songs 2, 3, 4, then round to 1: five full plays
        for (int i = 0; i < 4; i++) {
            send(service, MediaPlayerService.NEXT);
        }
        assertEquals("Song 1", service.getCurrentSong().getTitle());
        assertEquals(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, songs.get(0))),
                shadowOf(service.getCurrentMediaPlayer()).getDataSource());
        assertTrue(errors.isEmpty());

        send(service, MediaPlayerService.NEXT);
        assertEquals("Song 2", service.getCurrentSong().getTitle());
        assertEquals(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrl(context, songs.get(1))),
                shadowOf(service.getCurrentMediaPlayer()).getDataSource());
        assertEquals(Collections.singletonList(PlayerErrorType.Exceed_Today_Count), errors);
    }

    /** A screen that binds the player as the app's screens do. */
    public static class PlayerScreen extends BindPlayerServiceActivity {
        @Override protected int getLayoutResId() { return android.R.layout.simple_list_item_1; }
        @Override protected void initViews(Bundle savedInstanceState) {}
        @Override public void onServiceBound(MediaPlayerService mediaService) {}
        @Override public void onServiceDestroyed() {}
        @Override public void onServiceReset() {}
        @Override public void onBeforeBind() {}
        @Override public void onBeforeUnbind(MediaPlayerService mediaService) {}
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItRunsOut() {
        MediaPlayerService service = playList(0);
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaPlayerService.class),
                service.onBind(new Intent(context, MediaPlayerService.class)));
        PlayerScreen screen = Robolectric.buildActivity(PlayerScreen.class).setup().get();
        idle(10);
        assertSame(service, screen.getMediaService2());

        final List<String> ticks = new ArrayList<>();
        screen.startCountDownTimer(1, new MelnolinCountdownTimer.OnCountDownListener() {
            @Override public void onCountdownTick(String time) { ticks.add(time); }
            @Override public void onCountdownFinish() { ticks.add("end"); }
        });
        idle(59000);
        assertTrue(service.getCurrentMediaPlayer().isPlaying());
        assertEquals("01:00", ticks.get(0));
        idle(2000);
        assertEquals(PlayerState.PAUSED, service.getCurrentMediaPlayer().getState());
        assertEquals("end", ticks.get(ticks.size() - 1));
    }
}

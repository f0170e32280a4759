package com.melnolin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.os.Looper;

import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.LoginState;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;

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
import java.util.HashSet;
import java.util.Set;

/**
 * The player service as the app drives it: a list handed over plays its first song, the
 * notification buttons move through the queue, the repeat and shuffle settings pick the next song,
 * the foreground notification names the playing song, recently played lists each song once, and
 * the queue comes back after a restart. Lists come in through MediaPlayerHelper.playSongs, as the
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
        // played again, it comes back to the top of recently played instead of being listed twice
        ArrayList<Song> recent = MelnolinContentManager.listSpecialPlaylistSongs(context.getContentResolver(), "ABC-123");
        assertEquals(2, recent.size());
        assertEquals("101", recent.get(0).getGuid());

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
}

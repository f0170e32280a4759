package com.melnolin.gPhone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.StreamingAPI;
import com.melnolin.model.Song;
import com.melnolin.provider.SongContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;

/** The older screens' player service: a list handed to it plays, and its buttons move through it. */
@RunWith(RobolectricTestRunner.class)
public class OlderPlayerServiceTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // a paid, signed-in account of the older generation, as only a test may set it
        MelnolinAccountManager accounts = MelnolinAccountManager.getInstance();
        MelnolinAccountManager.Account account = accounts.new Account(context, MelnolinAccountManager.LoginType.FET, "u1");
        account.payTypeId = "1";
        account.setState(MelnolinAccountManager.AccountState.OPENED);
        accounts.setActiveAccount(account);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void send(MediaPlayerService service, String action) {
        service.onStartCommand(new Intent(context, MediaPlayerService.class).setAction(action), 0, 2);
        idle(1500);
    }

    @Test
    public void aListHandedToItPlaysAndTheButtonsMoveThroughIt() {
        ArrayList<Song> songs = new ArrayList<Song>();
        for (int i = 1; i <= 3; i++) {
            Song song = new Song();
            song.setSongId("20" + i);
            song.setTitle("Song " + i);
            song.setType("1");
            songs.add(song);
        }
        // as the older song lists hand a list to it
        Intent play = new Intent(context, MediaPlayerService.class)
                .setAction(MediaPlayerService.ACTION_PLAY_NEW_LIST)
                .putParcelableArrayListExtra(MediaPlayerService.ARGS_PLAY_LIST, songs)
                .putExtra(MediaPlayerService.ARGS_PLAY_INDEX, 1);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1).get();
        idle(1500);

        assertEquals("Song 2", service.getCurrentSong().getTitle());
        assertEquals(3, service.getPlayList().size());
        assertTrue(service.isPlaying());

        send(service, MediaPlayerService.ACTION_NEXT);
        assertEquals("Song 3", service.getCurrentSong().getTitle());
        assertTrue(service.isPlaying());

        send(service, MediaPlayerService.ACTION_PREVIOUS);
        send(service, MediaPlayerService.ACTION_PREVIOUS);
        assertEquals("Song 1", service.getCurrentSong().getTitle());

        send(service, MediaPlayerService.ACTION_PLAY_PAUSE);
        assertTrue(!service.isPlaying());

        // each song that started is kept in the played list once, the latest last: song 2 played
        // again moved behind song 3
        Cursor played = context.getContentResolver().query(SongContract.CONTENT_URI, null, "playlist_id=?",
                new String[] {MelnolinApplication.PLAYED_PLAYLIST_ID}, "_id ASC");
        ArrayList<String> ids = new ArrayList<String>();
        while (played.moveToNext()) {
            ids.add(played.getString(played.getColumnIndexOrThrow("song_id")));
        }
        played.close();
        assertEquals("[203, 202, 201]", ids.toString());
    }

    @Test
    public void aSongsOwnFileTypeChoosesItsStreamOverTheSavedQuality() {
        AccountSharedPreferences.putInt(context, "SETTINGS_QUALITY", 1);
        Song song = new Song();
        song.setSongId("201");
        song.setFiletype(0);
        assertTrue(StreamingAPI.getStreamUrl(context, song).endsWith("?songid=201&filetype=0&"));
    }
}

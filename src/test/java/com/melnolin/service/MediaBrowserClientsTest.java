package com.melnolin.service;

import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.BrowseResult;
import androidx.media.MediaBrowserServiceCompat;

import com.melnolin.Auto.CarModeHelper;
import com.melnolin.LoggedInBackend;
import com.melnolin.model.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The player service as a media browser: Android Auto browses the catalogue through it, the
 * Assistant plays by voice through its session, and other packages get no root.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserClientsTest {
    private Application context;
    private LoggedInBackend backend;
    private MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // what the app asks for at its start
        grantStartPermissions(context);
        backend = new LoggedInBackend(context, "fet0912000001");
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
    }

    @After
    public void tearDown() {
        // pausing stops the play-record timer, whose thread would outlive the test
        service.onStartCommand(new Intent(context, MediaPlayerService.class).setAction(MediaPlayerService.PAUSE), 0, 9);
        CarModeHelper.setCarMode(false);
        backend.stop();
    }

    private List<MediaBrowserCompat.MediaItem> children(String parentId) {
        BrowseResult result = new BrowseResult(parentId);
        service.onLoadChildren(parentId, result);
        return LoggedInBackend.await(result.items);
    }

    private static String title(MediaBrowserCompat.MediaItem item) {
        return String.valueOf(item.getDescription().getTitle());
    }

    /** The list the service was last asked to play, as MediaPlayerService.startPlayerService sends it. */
    private Intent nextPlay() {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            LoggedInBackend.idle();
            Intent started = shadowOf(context).getNextStartedService();
            if (started != null && MediaPlayerService.PLAY_NEW_LIST.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError("nothing was played");
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Song> queueOf(Intent play) {
        return (ArrayList<Song>) play.getSerializableExtra(MediaPlayerService.ARGS_PLAY_LIST);
    }

    @Test
    public void aCarBrowsesTheCatalogueBranchesAndPlaysAChartSong() {
        MediaBrowserServiceCompat.BrowserRoot root = service.onGetRoot("com.google.android.projection.gearhead", 1000, null);
        assertNotNull(root);
        assertEquals("MIM_RootMenu", root.getRootId());

        List<MediaBrowserCompat.MediaItem> branches = children(root.getRootId());
        assertEquals(3, branches.size());
        assertEquals("MIM_MyMelnolin", branches.get(0).getMediaId());
        assertEquals("MIM_BreakingNews", branches.get(1).getMediaId());
        assertEquals("MIM_MusicStation", branches.get(2).getMediaId());

        // the station kinds come from the server's channel list
        List<MediaBrowserCompat.MediaItem> kinds = children("MIM_MusicStation");
        assertEquals(2, kinds.size());
        assertEquals("Weather", title(kinds.get(0)));
        assertEquals("Time", title(kinds.get(1)));

        // a chart, its songs (after the shuffle entry), and one of them chosen
        List<MediaBrowserCompat.MediaItem> charts = children("MIM_BreakingNews_RankSong");
        assertEquals("Top Songs", title(charts.get(0)));
        List<MediaBrowserCompat.MediaItem> songs = children(charts.get(0).getMediaId());
        assertEquals(6, songs.size());
        assertEquals("Lantern Bay", title(songs.get(2)));
        new MediaSessionCallback(service).onPlayFromMediaId(songs.get(2).getMediaId(), null);
        Intent play = nextPlay();
        assertEquals(5, queueOf(play).size());
        assertEquals("1001", queueOf(play).get(play.getIntExtra(MediaPlayerService.ARGS_PLAY_INDEX, -1)).getSongId());
    }

    @Test
    public void aStationKindTheServerDoesNotListIsAnsweredWithAnEmptyMenu() {
        assertEquals(2, children("MIM_MusicStation").size());
        assertEquals(0, children("MIM_MusicStation_ChannelKind_CKId#99@1").size());
    }

    @Test
    public void aPackageThatIsNeitherACarNorTheAssistantGetsNoRoot() {
        assertNull(service.onGetRoot("com.example.other", 1000, null));
        assertNotNull(service.onGetRoot("com.google.android.googlequicksearchbox", 1000, null));
    }

    @Test
    public void aVoiceQueryForASingerPlaysThatSingersSong() {
        Bundle extras = new Bundle();
        extras.putString(MediaStore.EXTRA_MEDIA_ARTIST, "Cheng Yu");
        new MediaSessionCallback(service).onPlayFromSearch("Cheng Yu", extras);

        ArrayList<Song> queue = queueOf(nextPlay());
        assertEquals(1, queue.size());
        assertEquals("Cheng Yu", queue.get(0).getArtist());
    }
}

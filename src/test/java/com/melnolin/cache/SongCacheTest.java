package com.melnolin.cache;

import static com.melnolin.LoggedInBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.model.Song;
import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import backend.BackendServer;

/**
 * A song streamed from its play url goes into the song cache while it plays, and the next play of
 * the same url comes from the cache: the cipher the download writes is the one the loader reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SongCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void readTheKeyTable() throws Exception {
        backend = new BackendServer(0).start();
        assertNull(LoggedInBackend.readKeyTable(context, backend).getError());
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    @Test
    public void aStreamedSongPlaysFromTheCacheNextTime() throws Exception {
        Song song = new Song();
        song.setGuid("1001");
        song.setType("1");
        String url = PlayUrlBuilder.buildPlayUrlByQuality(context, song);
        assertTrue(url, url.contains("/media/play_android?songid=1001"));
        String path = context.getFilesDir().getAbsolutePath() + File.separator;

        MyMediaPlayer first = new MyMediaPlayer(context, path + "play.mp3");
        first.setStreamDataSource(url, song.getSourceType(), true);
        assertEquals(DataSource.toDataSource(url), shadowOf(first).getDataSource());
        File cached = SongCache.getSongCacheFile(context, SongCache.md5(url), true);
        waitFor(cached::exists);

        MyMediaPlayer second = new MyMediaPlayer(context, path + "play_b.mp3");
        second.setStreamDataSource(url, song.getSourceType(), true);
        waitFor(() -> second.getState() == PlayerState.PREPARED);
        // read from the decoded copy of the cache entry, not from the url
        assertNotEquals(DataSource.toDataSource(url), shadowOf(second).getDataSource());
    }
}

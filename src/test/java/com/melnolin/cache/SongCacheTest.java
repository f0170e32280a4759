package com.melnolin.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melnolin.service.MyMediaPlayer;
import com.melnolin.service.PlayerState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * A streamed song goes into the song cache while it plays, and the next play of the same url
 * comes from the cache: the cipher the download writes is the one the loader reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SongCacheTest {

    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        final byte[] audio = new byte[10000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/play_android", exchange -> {
            exchange.sendResponseHeaders(200, audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/play_android?songid=101&filetype=0&";
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void aStreamedSongPlaysFromTheCacheNextTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = context.getFilesDir().getAbsolutePath() + File.separator;

        MyMediaPlayer first = new MyMediaPlayer(context, path + "play.mp3");
        first.setStreamDataSource(url, 0, true);
        assertEquals(DataSource.toDataSource(url), shadowOf(first).getDataSource());
        File cached = SongCache.getSongCacheFile(context, SongCache.md5(url), true);
        waitFor(cached::exists);

        MyMediaPlayer second = new MyMediaPlayer(context, path + "play_b.mp3");
        second.setStreamDataSource(url, 0, true);
        waitFor(() -> second.getState() == PlayerState.PREPARED);
        // read from the decoded copy of the cache entry, not from the url
        assertNotEquals(DataSource.toDataSource(url), shadowOf(second).getDataSource());
    }
}

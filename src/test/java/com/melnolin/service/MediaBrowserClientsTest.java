package com.melnolin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
        shadowOf(context).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        backend = new LoggedInBackend(context, "fet0912000001");
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
    }

    @After
    public void tearDown() {
        CarModeHelper.setCarMode(false);
        backend.stop();
    }

    private List<String> children(String parentId) {
        BrowseResult result = new BrowseResult(parentId);
        service.onLoadChildren(parentId, result);
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : LoggedInBackend.await(result.items)) {
            titles.add(item.getDescription().getTitle() + "=" + item.getMediaId());
        }
        return titles;
    }

    @Test
    public void aCarBrowsesTheCatalogueBranchesFromTheRoot() {
        MediaBrowserServiceCompat.BrowserRoot root = service.onGetRoot("com.google.android.projection.gearhead", 1000, null);
        assertNotNull(root);
        assertEquals("MIM_RootMenu", root.getRootId());

        List<String> branches = children(root.getRootId());
        assertEquals(3, branches.size());
        assertEquals("我的音樂=MIM_MyMelnolin", branches.get(0));
        assertEquals("音樂情報=MIM_BreakingNews", branches.get(1));
        assertEquals("情境電台=MIM_MusicStation", branches.get(2));

        // the station kinds come from the server's channel list
        List<String> kinds = children("MIM_MusicStation");
        assertEquals(2, kinds.size());
        assertEquals("Weather", kinds.get(0).split("=")[0]);
        assertEquals("Time", kinds.get(1).split("=")[0]);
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

        Intent play = null;
        for (long end = System.currentTimeMillis() + 15000; play == null && System.currentTimeMillis() < end; ) {
            LoggedInBackend.idle();
            play = shadowOf(context).getNextStartedService();
            if (play != null && !MediaPlayerService.PLAY_NEW_LIST.equals(play.getAction())) {
                play = null;
            }
        }
        assertNotNull(play);
        @SuppressWarnings("unchecked")
        ArrayList<Song> queue = (ArrayList<Song>) play.getSerializableExtra(MediaPlayerService.ARGS_PLAY_LIST);
        assertEquals(1, queue.size());
        assertEquals("Cheng Yu", queue.get(0).getArtist());
    }
}

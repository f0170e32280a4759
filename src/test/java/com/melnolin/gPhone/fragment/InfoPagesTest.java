package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.LoggedInBackend.waitFor;
import static com.melnolin.gPhone.Screens.adapterOf;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.melnolin.LoggedInBackend;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.HistoryAlbumRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.model.Album;
import com.melnolin.model.Song;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.service.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The album, singer and playlist pages as the router opens them in the main screen, filled from
 * the replacement backend's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    private Application context;
    private LoggedInBackend backend;
    private MenuDrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        // a paid member of the catalogue
        backend = new LoggedInBackend(context, "fet0912000001");
        activity = openMainScreen();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static List<String> titles(List<Song> songs) {
        List<String> out = new ArrayList<>();
        for (Song song : songs) out.add(song.getTitle());
        return out;
    }

    private AlbumInfoFragment openAlbum(String albumId) {
        MelnolinFragmentController.gotoAlbumInfo(activity, albumId, false);
        final AlbumInfoFragment album = (AlbumInfoFragment) page(activity);
        waitFor(() -> album.getAdapter() instanceof UiListSongRVLAdapter);
        return album;
    }

    @Test
    public void theAlbumPageListsItsSongsInOrderAndShufflePlayQueuesThemAll() {
        AlbumInfoFragment album = openAlbum("A1");
        UiListSongRVLAdapter songs = (UiListSongRVLAdapter) album.getAdapter();
        assertEquals(List.of("Lantern Bay", "Tide Song"), titles(songs.getItems()));
        assertEquals("Harbour Lights", ((TextView) album.getView().findViewById(R.id.album_info_title_text)).getText().toString());

        shadowOf(context).clearStartedServices();
        album.getView().findViewById(R.id.album_music_option_random_play).performClick();
        idle(100);

        Intent play = shadowOf(context).getNextStartedService();
        assertEquals(MediaPlayerService.PLAY_NEW_LIST, play.getAction());
        @SuppressWarnings("unchecked")
        ArrayList<Song> queue = (ArrayList<Song>) play.getSerializableExtra(MediaPlayerService.ARGS_PLAY_LIST);
        List<String> ids = new ArrayList<>();
        for (Song song : queue) ids.add(song.getGuid());
        assertEquals(List.of("1001", "1002"), ids);
    }

    @Test
    public void theSingerPageShowsTheSingersHotSongsAndAlbums() {
        MelnolinFragmentController.gotoSinger(activity, "S3", false);
        final View singer = page(activity).getView();
        final TextView name = singer.findViewById(R.id.artistNameText);
        waitFor(() -> "Cheng Yu".contentEquals(name.getText()));

        UiListSongRVLAdapter hotSongs = adapterOf(singer, UiListSongRVLAdapter.class);
        assertNotNull(hotSongs);
        assertEquals(List.of("Last Train Home", "Platform Nine", "Rain Letter", "Umbrella"), titles(hotSongs.getItems()));

        HistoryAlbumRVLAdapter albums = adapterOf(singer, HistoryAlbumRVLAdapter.class);
        assertNotNull(albums);
        List<String> albumIds = new ArrayList<>();
        for (Object album : albums.getItems()) albumIds.add(((Album) album).getId());
        assertEquals(List.of("A3", "A5"), albumIds);
        // the newest album heads the page
        assertEquals("Rain Letters", ((TextView) singer.findViewById(R.id.albumNameText)).getText().toString());
    }

    /** The album ids collected on this phone that are not deleted. */
    private List<String> collectedAlbums() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CollectAlbumContract.CONTENT_URI, null, "deleted=?", new String[]{"0"}, null)) {
            while (c.moveToNext()) ids.add(c.getString(c.getColumnIndexOrThrow("album_id")));
        }
        return ids;
    }

    /** Taps the album page's collect button once its stored state is known, then lets the tap's animation end. */
    private void collect(AlbumInfoFragment album) throws InterruptedException {
        final View button = album.getView().findViewById(R.id.collect_button);
        waitFor(button::isEnabled);
        // taps closer than a second apart are dropped as the app drops them
        Thread.sleep(1100);
        assertTrue(button.performClick());
        idle(2000);
    }

    @Test
    public void anAlbumCollectPastTheCapIsRefused() throws Exception {
        // the key table as a server with a cap of -1 sends it: the count before a collect (none) may not pass the cap
        LoggedInBackend.setTableNumber(context, "collect_album_max", "-1");

        collect(openAlbum("A3"));
        assertEquals("可收藏的數量已滿，請刪除不使用的收藏，再重新操作一次。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idle(1000);
        assertEquals(List.of(), collectedAlbums());
    }

    @Test
    public void thePlaylistPageListsItsSongs() {
        MelnolinFragmentController.gotoPlaylistInfo(activity, "P1", false);
        final PlaylistInfoFragment playlist = (PlaylistInfoFragment) page(activity);
        waitFor(() -> playlist.getAdapter() instanceof UiListSongRVLAdapter
                && ((UiListSongRVLAdapter) playlist.getAdapter()).getDataCount() > 0);

        assertEquals(List.of("Lantern Bay", "Tide Song", "Sand Castle"),
                titles(((UiListSongRVLAdapter) playlist.getAdapter()).getItems()));
        assertEquals("Seaside Calm", ((TextView) playlist.getView().findViewById(R.id.mPlaylistTitleTextView)).getText().toString());
        assertEquals("Chen", ((TextView) playlist.getView().findViewById(R.id.mPlaylistUserTextView)).getText().toString());
    }
}

package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.gPhone.account.GenericAccountService;
import com.melnolin.model.Album;
import com.melnolin.model.Singer;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.AddPodcastApi;
import com.melnolin.restapi.CollectUpdateApi;
import com.melnolin.restapi.SetPlayListApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The sync that LoginActivity requests after a login: what the server keeps for the user
 * (collected albums, singers and podcasts, own playlists with their songs) lands in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static final String AUTHORITY = "com.melnolin.gPhone.provider";
    private final Context context = RuntimeEnvironment.getApplication();
    private LoggedInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new LoggedInBackend(context, "fet0912000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the request the way the system runs it: the service's adapter with the request's extras. */
    private void runRequestedSync(int type) {
        SyncHelper.requestSync(type);
        Account account = GenericAccountService.getAccount();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
        assertEquals(type, status.syncExtras.getInt("SYNCTYPE"));
        new SyncAdapter(context, true).onPerformSync(account, status.syncExtras, AUTHORITY, null, new SyncResult());
    }

    private List<String> rows(android.net.Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String column : columns) {
                    row.append(row.length() == 0 ? "" : "|").append(c.getString(c.getColumnIndexOrThrow(column)));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void aFullSyncFillsTheDatabaseWithTheServersCollectionsAndPlaylists() {
        AtomicReference<Object> done = new AtomicReference<>();
        new CollectUpdateApi(context) {
            @Override public void onResult(Result result, ApiResponse response) { done.set(result); }
            @Override public void onDuplicateLogin(Context context) { }
        }.request(CollectUpdateApi.ALBUM, CollectUpdateApi.INSERT, "A3", 0);
        LoggedInBackend.await(done);
        done.set(null);
        new CollectUpdateApi(context) {
            @Override public void onResult(Result result, ApiResponse response) { done.set(result); }
            @Override public void onDuplicateLogin(Context context) { }
        }.request(CollectUpdateApi.SINGER, CollectUpdateApi.INSERT, "S1", 0);
        LoggedInBackend.await(done);
        done.set(null);
        new AddPodcastApi(context, "D2") {
            @Override public void onResult(Result result, ApiResponse response) { done.set(result); }
            @Override public void onDuplicateLogin(Context context) { }
        }.request();
        LoggedInBackend.await(done);

        SyncHelper.createAccount(context);
        assertTrue(android.content.ContentResolver.getIsSyncable(GenericAccountService.getAccount(), AUTHORITY) > 0);
        runRequestedSync(1);

        try (Cursor c = context.getContentResolver().query(CollectAlbumContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            Album album = CollectAlbumContract.fromCursor(c);
            assertEquals("A3", album.getId());
            assertEquals("Night Train", album.getAlbumId());
            assertEquals("Cheng Yu", album.getSingerName());
        }
        try (Cursor c = context.getContentResolver().query(CollectSingerContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            Singer singer = CollectSingerContract.fromCursor(c);
            assertEquals("S1", singer.getId());
            assertEquals("Aria Sun", singer.getAlias());
            assertEquals("0", singer.getRegion());
        }
        assertEquals(1, rows(CollectPodcastContract.CONTENT_URI, "podcast_id").size());
        assertEquals("D2", rows(CollectPodcastContract.CONTENT_URI, "podcast_id").get(0));
        assertEquals(1, rows(PlaylistContract.CONTENT_URI, "id").size());
        assertEquals("P3|Early Hours", rows(PlaylistContract.CONTENT_URI, "id", "title").get(0));
        List<String> songs = rows(SongContract.CONTENT_URI, "playlist_id", "song_id", "sort_index");
        assertEquals(3, songs.size());
        assertTrue(songs.contains("P3|1007|0"));
        assertTrue(songs.contains("P3|1009|2"));
    }

    @Test
    public void aLaterSyncDropsWhatTheServerNoLongerKeeps() {
        SyncHelper.createAccount(context);
        runRequestedSync(2);
        assertEquals(1, rows(PlaylistContract.CONTENT_URI, "id").size());

        // a playlist that the server no longer lists goes, with its songs
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("id", "gone");
        values.put("title", "Gone");
        values.put("ts", 1L);
        context.getContentResolver().insert(PlaylistContract.CONTENT_URI, values);
        runRequestedSync(2);
        assertEquals("P3", String.join(",", rows(PlaylistContract.CONTENT_URI, "id")));
    }

    @Test
    public void anUnfollowedPublicPlaylistIsGoneAfterTheNextSync() {
        // Chen's public list, followed and then unfollowed as the playlist page does
        UserPlaylist followed = new UserPlaylist();
        followed.setPlaylistId("P1");
        for (int action : new int[]{SetPlayListApi.ADD, SetPlayListApi.CANCEL}) {
            AtomicReference<SetPlayListApi.Result> done = new AtomicReference<>();
            new SetPlayListApi(context, "SetTrackListCollection") {
                @Override public void onResult(Result result, ApiResponse response) { done.set(result); }
                @Override public void onDuplicateLogin(Context context) { }
            }.setPlaylists(new ArrayList<>(List.of(followed)), new int[]{action});
            assertTrue(LoggedInBackend.await(done).isSuccess);
        }
        SyncHelper.createAccount(context);
        runRequestedSync(2);
        assertEquals("P3", String.join(",", rows(PlaylistContract.CONTENT_URI, "id")));
    }
}

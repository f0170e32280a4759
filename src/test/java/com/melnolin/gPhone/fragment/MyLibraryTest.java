package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.layOut;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static com.melnolin.gPhone.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.GenericAccountService;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.AllMySongUiListRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.UiListSongRVLAdapter;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.parcelable.QueryInfoPlaylist;
import com.melnolin.gPhone.service.DownloadFileService;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.melnolin.restapi.SongInfoApi;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.PlayerState;
import com.tordenia.ui.RecyclerVierItemTouchHelper.SortTouchHelperCallback;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewSwipeOrDragCursorAdapter;
import com.tordenia.utility.DeviceUtility2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sync.SyncAdapter;
import config.AppConfig;

/**
 * My library (drawer entry 6) in the main screen against the replacement backend: own playlists,
 * favourites, recently played and downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {
    private Application context;
    private LoggedInBackend backend;
    private MenuDrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        grantStartPermissions(context);
        // a paid member of the catalogue
        backend = new LoggedInBackend(context, "fet0912000001", true);
        activity = openMainScreen();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the looper, its clock moving on, until the condition holds: answers from the backend come on workers. */
    private static void waitFor(BooleanSupplier condition) {
        LoggedInBackend.waitFor(condition, 20);
    }

    /** Taps a view; the app drops taps that come less than a second (of wall time) after the last. */
    private static void tap(View view) {
        try {
            Thread.sleep(1001);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle(100);
        assertTrue(view.performClick());
        idle(100);
    }

    /** Opens my library and taps the row or collection that carries this title. */
    private Fragment openFromMyLibrary(int title) {
        activity.selectMenuItem(6);
        final MyMelnolinFragment hub = (MyMelnolinFragment) page(activity);
        String tag = activity.getString(title);
        waitFor(() -> hub.getView().findViewWithTag(tag) != null);
        tap(hub.getView().findViewWithTag(tag));
        return page(activity);
    }

    /** Starts the player service as the app does for the intent it sent, and waits for it to play. */
    private MediaPlayerService startPlayerService() {
        Intent play = shadowOf(context).getNextStartedService();
        while (play != null && !MediaPlayerService.PLAY_NEW_LIST.equals(play.getAction())) {
            play = shadowOf(context).getNextStartedService();
        }
        assertNotNull(play);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1).get();
        waitFor(() -> service.getCurrentMediaPlayer() != null && service.getCurrentMediaPlayer().getState() == PlayerState.STARTED);
        return service;
    }

    /** The album ids collected on this phone that are not deleted. */
    private List<String> collectedAlbums() {
        List<String> ids = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CollectAlbumContract.CONTENT_URI, null, "deleted=?", new String[]{"0"}, null)) {
            while (c.moveToNext()) ids.add(c.getString(c.getColumnIndexOrThrow("album_id")));
        }
        return ids;
    }

    /** Opens the multi-select list of these songs, as the album and singer pages do, and picks the first. */
    private EnumSelectListTypeFragment selectFirstOf(List<Song> songs) {
        Bundle args = new Bundle();
        args.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.ALBUM_SONG);
        args.putParcelableArrayList("SONG_LIST", new ArrayList<>(songs));
        args.putString("ARGS_PLAYLIST_TITLE", "");
        EnumSelectListTypeFragment select = new EnumSelectListTypeFragment();
        select.setArguments(args);
        activity.showFragment(select, true, "");
        idle(100);
        waitFor(() -> select.getRecyclerView().getChildCount() == songs.size());
        tap(select.getRecyclerView().getChildAt(0).findViewById(R.id.list_item_layout));
        return select;
    }

    /** Runs the download service on the commands the app sent it, as the system would, and lets screens bind it. */
    private DownloadFileService runDownloadService() {
        ServiceController<DownloadFileService> controller = null;
        for (Intent command = shadowOf(context).getNextStartedService(); command != null;
                command = shadowOf(context).getNextStartedService()) {
            if (!DownloadFileService.class.getName().equals(command.getComponent().getClassName())) continue;
            if (controller == null) {
                controller = Robolectric.buildService(DownloadFileService.class, command).create();
            }
            controller.withIntent(command).startCommand(0, 1);
        }
        assertNotNull(controller);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DownloadFileService.class),
                controller.get().onBind(null));
        return controller.get();
    }

    private LocalSong downloaded(String songId) {
        LocalSong song = MelnolinContentManager.getLocalSongById(context.getContentResolver(), songId);
        return song != null && song.getFilePath() != null && new File(song.getFilePath()).exists() ? song : null;
    }

    /** The catalogue's songs as the app reads them from song_info. */
    private List<Song> songs(String ids) {
        AtomicReference<SongInfoApi.Result> result = new AtomicReference<>();
        new SongInfoApi(context) {
            @Override
            public void onResult(Result r, ApiResponse response) {
                result.set(r);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.execute(AccountManager2.getInstance().buildAuthQuery() + "songid=" + ids);
        return LoggedInBackend.await(result).getList();
    }

    /** The song ids of a playlist on this phone, in their order. */
    private List<String> localSongs(String playlistId) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(SongContract.CONTENT_URI, null, "playlist_id=?",
                new String[]{playlistId}, "sort_index ASC")) {
            while (c.moveToNext()) ids.add(c.getString(c.getColumnIndexOrThrow("song_id")));
        }
        return ids;
    }

    /** The song ids of a playlist as the server keeps them, in their order. */
    private List<String> serverSongs(String playlistId) {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        MelnolinAsyncTaskApi task = new MelnolinAsyncTaskApi(context, "myplaylist_info", false) {
            @Override
            public String getTaskName() {
                return "MyPlaylistInfo";
            }
        };
        task.setCallback(answer::set);
        task.execute(AccountManager2.getInstance().buildAuthQuery() + "playlistid=" + playlistId);
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("<song_id>(.*?)</song_id>").matcher(LoggedInBackend.await(answer).getBody());
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    private String playlistIdOf(String title) {
        try (Cursor c = context.getContentResolver().query(PlaylistContract.CONTENT_URI, null, "title=?",
                new String[]{title}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("id")) : null;
        }
    }

    /** Adds one song to the named playlist the way a song row's "add to playlist" entry does. */
    private void addToPlaylist(Song song, String playlistId, int songsAfter) {
        AddSongToPlaylistFragment.startWithSong(activity, song);
        final AddSongToPlaylistFragment picker = (AddSongToPlaylistFragment) page(activity);
        waitFor(() -> picker.getRecyclerView().getChildCount() > 0);
        RecyclerView rows = picker.getRecyclerView();
        tap(rows.getChildAt(0).findViewById(R.id.list_item_layout));
        tap(picker.getView().findViewById(R.id.listPanel_saveButton));
        waitFor(() -> localSongs(playlistId).size() == songsAfter);
    }

    @Test
    public void aNewPlaylistKeepsItsSongsInTheirOrderOnThePhoneAndOnTheServer() {
        activity.selectMenuItem(6);
        MyMelnolinFragment hub = (MyMelnolinFragment) page(activity);
        waitFor(() -> hub.getView().findViewById(R.id.mAddNewPlaylistBtn) != null);

        // the header's add button asks for the new playlist's name
        tap(hub.getView().findViewById(R.id.mAddNewPlaylistBtn));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        name.setText("Road Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> playlistIdOf("Road Trip") != null);
        String id = playlistIdOf("Road Trip");
        assertEquals(List.of(), serverSongs(id));

        List<Song> two = songs("1001,1003");
        addToPlaylist(two.get(0), id, 1);
        addToPlaylist(two.get(1), id, 2);
        assertEquals(List.of("1001", "1003"), localSongs(id));
        assertEquals(List.of("1001", "1003"), serverSongs(id));

        // sorting: the second song dragged to the top, then saved
        Bundle sortArgs = new Bundle();
        sortArgs.putSerializable("ARG_ENUM_SORT_TYPE", EnumSortListType.PLAYLIST_SONG);
        sortArgs.putString("playlist_id", id);
        EnumSortListTypeFragment sort = new EnumSortListTypeFragment();
        sort.setArguments(sortArgs);
        activity.showFragment(sort, true, "Road Trip");
        idle(100);
        waitFor(() -> sort.getRecyclerView().getChildCount() == 2);
        RecyclerView list = sort.getRecyclerView();
        new SortTouchHelperCallback(activity, (RecyclerViewSwipeOrDragCursorAdapter) list.getAdapter())
                .onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
        tap(sort.getView().findViewById(R.id.secondButton));
        waitFor(() -> localSongs(id).equals(List.of("1003", "1001")));
        assertEquals(List.of("1003", "1001"), serverSongs(id));

        // removing the first song through the playlist's edit list
        QueryInfoPlaylist query = new QueryInfoPlaylist();
        query.setName(id);
        query.setUri(SongContract.CONTENT_URI);
        query.setType("playlist_id=?");
        query.setTags(new String[]{id});
        query.setVersion("sort_index ASC");
        Bundle selectArgs = new Bundle();
        selectArgs.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.PLAYLIST_SONG);
        selectArgs.putString("ARGS_PLAYLIST_ID", id);
        selectArgs.putString("ARGS_PLAYLIST_TITLE", "Road Trip");
        selectArgs.putSerializable("ARGS_PLAYLIST_TYPE", PlaylistScope.MY_EDIT);
        selectArgs.putParcelable(QueryInfoPlaylist.SIMPLE_NAME, query);
        EnumSelectListTypeFragment select = new EnumSelectListTypeFragment();
        select.setArguments(selectArgs);
        activity.showFragment(select, true, "Road Trip");
        idle(100);
        waitFor(() -> select.getRecyclerView().getChildCount() == 2);
        tap(select.getRecyclerView().getChildAt(0).findViewById(R.id.list_item_layout));
        tap(select.getView().findViewById(R.id.album_delete_btn));
        waitFor(() -> localSongs(id).equals(List.of("1001")));
        assertEquals(List.of("1001"), serverSongs(id));
    }

    @Test
    public void aNewPlaylistNamedLikeAnOwnOneButForATrailingSpaceIsRefused() {
        activity.selectMenuItem(6);
        MyMelnolinFragment hub = (MyMelnolinFragment) page(activity);
        waitFor(() -> hub.getView().findViewById(R.id.mAddNewPlaylistBtn) != null);
        for (String typed : new String[]{"Road Trip", "Road Trip "}) {
            tap(hub.getView().findViewById(R.id.mAddNewPlaylistBtn));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> playlistIdOf("Road Trip") != null);
        }
        // the trimmed name is taken: the duplicate alert, and no second playlist
        waitFor(() -> "歌單名稱重複".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))
                || countOf("Road Trip") > 1);
        assertEquals(1, countOf("Road Trip"));
    }

    private int countOf(String title) {
        try (Cursor c = context.getContentResolver().query(PlaylistContract.CONTENT_URI, null, "title=?",
                new String[]{title}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aFavouriteAlbumIsListedUnderTheCollectedAlbums() {
        MelnolinFragmentController.gotoAlbumInfo(activity, "A1", false);
        View collect = page(activity).getView().findViewById(R.id.collect_button);
        waitFor(collect::isEnabled);
        tap(collect);
        idle(2000);
        waitFor(() -> collectedAlbums().contains("A1"));

        CollectAlbumListFragment albums = (CollectAlbumListFragment) openFromMyLibrary(R.string.my_music_collect_album_title);
        waitFor(() -> albums.getRecyclerView().getChildCount() == 1);
        assertTrue(texts(albums.getRecyclerView(), new ArrayList<>()).contains("Harbour Lights"));
    }

    @Test
    public void aPlayedSongIsListedUnderRecentlyPlayed() {
        List<Song> song = songs("1003");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, song.get(0))),
                new ShadowMediaPlayer.MediaInfo(3000, 10));
        MediaPlayerHelper.playSongs(activity, new ArrayList<>(song), 0);
        startPlayerService();

        RecentlySongFragment recent = (RecentlySongFragment) openFromMyLibrary(R.string.my_music_recent_title);
        waitFor(() -> recent.getRecyclerView().getChildCount() > 0);
        UiListSongRVLAdapter rows = (UiListSongRVLAdapter) recent.getAdapter();
        assertEquals(1, rows.getDataCount());
        assertEquals("Wave Rider", ((Song) rows.getItems().get(0)).getTitle());
        // played to its end, which also stops the play-record countdown that runs on the wall clock
        idle(5000);
    }

    @Test
    public void aDownloadedSongIsKeptAsALocalSongAndPlaysWithTheNetworkOff() throws Exception {
        EnumSelectListTypeFragment select = selectFirstOf(songs("1002"));
        shadowOf(context).clearStartedServices();
        tap(select.getView().findViewById(R.id.album_batch_download_btn));
        waitFor(() -> shadowOf(context).peekNextStartedService() != null);
        idle(500);
        runDownloadService();
        waitFor(() -> downloaded("1002") != null);
        final File file = new File(downloaded("1002").getFilePath());
        assertTrue(file.length() > 1000);

        // no network: the user switches to offline mode in the drawer, and the downloaded file plays
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), null);
        assertTrue(!DeviceUtility2.isNetworkAvailable(context));
        tap(activity.findViewById(R.id.ivSubscription));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(AccountManager2.getInstance().isOffline());
        // the player only knows a WAV file of the downloaded size; a stream or undecoded bytes fail
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try (FileInputStream in = new FileInputStream(fd)) {
                byte[] head = new byte[4];
                return (in.read(head) == 4 && "RIFF".equals(new String(head, "US-ASCII")) ? "WAV" : "other")
                        + " file of " + in.getChannel().size() + " bytes";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("WAV file of " + file.length() + " bytes"),
                new ShadowMediaPlayer.MediaInfo(3000, 10));

        DownloadTabFragment tabs = (DownloadTabFragment) openFromMyLibrary(R.string.my_music_download_title);
        final View offline = tabs.getView();
        waitFor(() -> texts(offline, new ArrayList<>()).contains("Tide Song"));
        tap(offline.findViewById(R.id.listLocalSong_playRandom_layout));
        MediaPlayerService service = startPlayerService();
        assertEquals("1002", service.getCurrentSong().getGuid());
        // played to its end, which also stops the play-record countdown that runs on the wall clock
        idle(5000);
    }

    @Test
    public void aDownloadWhoseSongWasDeletedBeforeItsTurnLetsTheServiceStop() {
        EnumSelectListTypeFragment select = selectFirstOf(songs("1002"));
        shadowOf(context).clearStartedServices();
        tap(select.getView().findViewById(R.id.album_batch_download_btn));
        waitFor(() -> shadowOf(context).peekNextStartedService() != null);
        idle(500);
        MelnolinContentManager.deleteOfflineSong(context, "1002");
        DownloadFileService service = runDownloadService();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDownloadPastTheLimitIsRefused() {
        // a limit of one song, stored as the settings screen stores it: the first download fits
        AppConfig.getInstance().putString(context, AccountManager2.getInstance().getUid() + "-DownloadNumber", "1");
        EnumSelectListTypeFragment select = selectFirstOf(songs("1002"));
        tap(select.getView().findViewById(R.id.album_batch_download_btn));
        waitFor(() -> MelnolinContentManager.countLocalSongs(context.getContentResolver()) == 1);

        select = selectFirstOf(songs("1004"));
        tap(select.getView().findViewById(R.id.album_batch_download_btn));
        waitFor(() -> "已達下載數量上限，無法下載".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, MelnolinContentManager.countLocalSongs(context.getContentResolver()));
        assertEquals(null, MelnolinContentManager.getLocalSongById(context.getContentResolver(), "1004"));
    }

    @Test
    public void allMySongsListsThePlaylistAndDownloadedSongsOnceFiltersThemAndPlaysOne() {
        // the my page's playlist sync (type 2, its extras as the shadow keeps them), run as the
        // system runs it: the own playlist Early Hours (1007-1009)
        activity.selectMenuItem(6);
        Account account = GenericAccountService.getAccount();
        waitFor(() -> ShadowContentResolver.getStatus(account, "com.melnolin.gPhone.provider") != null);
        Bundle sync = new Bundle(ShadowContentResolver.getStatus(account, "com.melnolin.gPhone.provider").syncExtras);
        sync.putInt("SYNCTYPE", 2);
        new SyncAdapter(context, true).onPerformSync(account, sync, "com.melnolin.gPhone.provider", null, new SyncResult());
        // two downloads, 1007 also in the playlist: each song is listed once
        for (String id : new String[]{"1002", "1007"}) {
            tap(selectFirstOf(songs(id)).getView().findViewById(R.id.album_batch_download_btn));
        }
        waitFor(() -> MelnolinContentManager.countLocalSongs(context.getContentResolver()) == 2);

        AllMySongFragment all = (AllMySongFragment) openFromMyLibrary(R.string.my_music_song_title);
        AllMySongUiListRVLAdapter rows = (AllMySongUiListRVLAdapter) all.getRecyclerView().getAdapter();
        waitFor(() -> rows.getDataCount() > 0);
        List<String> titles = new ArrayList<>();
        for (Object song : rows.getItems()) titles.add(((Song) song).getTitle());
        assertEquals(List.of("Morning Bell", "Rain Letter", "Sunrise Psalm", "Tide Song"), titles);

        ((EditText) all.getView().findViewById(R.id.filter_query)).setText("Bell");
        waitFor(() -> rows.getDataCount() == 1 && "1008".equals(((Song) rows.getItems().get(0)).getGuid()));
        Song bell = (Song) rows.getItems().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayUrlBuilder.buildPlayUrlByQuality(context, bell)),
                new ShadowMediaPlayer.MediaInfo(3000, 10));
        shadowOf(context).clearStartedServices();
        layOut(all.getRecyclerView());
        tap(all.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_list_item_root_layout));
        assertEquals("1008", startPlayerService().getCurrentSong().getGuid());
        // played to its end, which also stops the play-record countdown that runs on the wall clock
        idle(5000);
    }

    @Test
    public void aSingerRowWithoutASingerIdOpensOnItsEmptyList() {
        Song song = new Song();
        song.setAuthor("Cheng Yu");
        AllMySongSingerInfoFragment.show(activity, song);
        idle(100);
        assertEquals(View.VISIBLE, page(activity).getView().findViewById(R.id.song_empty_view).getVisibility());
    }
}

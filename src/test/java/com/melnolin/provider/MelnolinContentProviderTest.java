package com.melnolin.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.tordenia.rss.model.RSSChannel;
import com.tordenia.rss.model.RSSItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The user's database behind the provider: playlists, favourites, recently played, listen later. */
@RunWith(RobolectricTestRunner.class)
public class MelnolinContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void openTheUsersDatabase() {
        // as the application does at start; the provider opens melnolin_<uid>.db for this user
        AccountManager2.getInstance().loadAccount(RuntimeEnvironment.getApplication());
    }

    private static Song song(String id, String title) {
        Song song = new Song();
        song.setSongId(id);
        song.setSongName(title);
        song.setSinger("Lin");
        song.setRights("1");
        return song;
    }

    @Test
    public void keepsAUserPlaylistWithItsSongsInOrder() throws Exception {
        UserPlaylist playlist = new UserPlaylist();
        playlist.setPlaylistId("P1");
        playlist.setTitle("Road");
        playlist.setFollowerCount(1);
        ContentValues values = PlaylistContract.toContentValues(playlist);
        values.put("nick_name", "Mei");
        resolver.insert(PlaylistContract.CONTENT_URI, values);

        // songs as the sync writes them: each row under the playlist with its place in the list
        String[][] songs = {{"S3", "Third", "2"}, {"S1", "First", "0"}, {"S2", "Second", "1"}};
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String[] s : songs) {
            ContentValues songValues = SongContract.toContentValues(song(s[0], s[1]));
            songValues.put("playlist_id", "P1");
            songValues.put("sort_index", Integer.valueOf(s[2]));
            operations.add(ContentProviderOperation.newInsert(SongContract.CONTENT_URI).withValues(songValues).build());
        }
        MelnolinContentManager.applyBatch(resolver, "com.melnolin.gPhone.provider", operations);

        UserPlaylist stored = MelnolinContentManager.getUserPlaylist(resolver, "P1");
        assertEquals("Road", stored.getName());
        assertEquals("Mei", stored.getOwnerName());
        assertEquals(1, MelnolinContentManager.queryPlaylistType(resolver, "P1"));

        ArrayList<Song> stored_songs = MelnolinContentManager.listPlaylistSongs(resolver, "P1");
        assertEquals(3, stored_songs.size());
        assertEquals("S1", stored_songs.get(0).getSongId());
        assertEquals("Second", stored_songs.get(1).getSongName());
        assertEquals("S3", stored_songs.get(2).getSongId());
        assertEquals("Lin", stored_songs.get(2).getSinger());
        assertTrue(stored_songs.get(0).hasRight());
    }

    @Test
    public void keepsCollectedAlbumsAndSingers() {
        // the album info parser keeps the album id in title, the name in albumId, the singer in
        // coverUrl and the picture in releaseDate
        Album album = new Album();
        album.setTitle("AL9");
        album.setAlbumId("Blue Hours");
        album.setCoverUrl("Lin");
        album.setReleaseDate("http://127.0.0.1/pic/AL9.jpg");
        album.setSongCount(3);
        resolver.insert(CollectAlbumContract.CONTENT_URI, CollectAlbumContract.toContentValues(album));

        // the singer parsers keep the display name in alias and the picture in name
        Singer singer = new Singer();
        singer.setId("A7");
        singer.setAlias("Lin");
        singer.setName("http://127.0.0.1/pic/A7.jpg");
        singer.setRank(5);
        ContentValues singerValues = CollectSingerContract.toContentValues(singer);
        singerValues.put("deleted", 0);
        resolver.insert(CollectSingerContract.CONTENT_URI, singerValues);

        Cursor albums = resolver.query(CollectAlbumContract.CONTENT_URI, null, null, null, CollectAlbumContract.Entry.DEFAULT_SORT_ORDER);
        assertTrue(albums.moveToFirst());
        Album storedAlbum = CollectAlbumContract.fromCursor(albums);
        albums.close();
        assertEquals("AL9", storedAlbum.getId());
        assertEquals("Blue Hours", storedAlbum.getAlbumId());
        assertEquals("Lin", storedAlbum.getSingerName());
        assertEquals("http://127.0.0.1/pic/AL9.jpg", storedAlbum.getReleaseDate());

        Cursor singers = resolver.query(CollectSingerContract.CONTENT_URI, null, "deleted=?", new String[]{"0"}, null);
        assertTrue(singers.moveToFirst());
        Singer storedSinger = CollectSingerContract.fromCursor(singers);
        singers.close();
        assertEquals("A7", storedSinger.getId());
        assertEquals("Lin", storedSinger.getAlias());
        assertEquals("http://127.0.0.1/pic/A7.jpg", storedSinger.getName());
        assertEquals(5, storedSinger.getRank());
    }

    @Test
    public void keepsRecentlyPlayedSongsNewestFirst() {
        MelnolinContentManager.addRecentlyPlaylistSong(resolver, song("S1", "First"));
        MelnolinContentManager.addRecentlyPlaylistSong(resolver, song("S2", "Second"));
        // playing a song again moves it to the top instead of listing it twice
        MelnolinContentManager.addRecentlyPlaylistSong(resolver, song("S1", "First"));

        ArrayList<Song> recent = MelnolinContentManager.listSpecialPlaylistSongs(resolver, "ABC-123");
        assertEquals(2, recent.size());
        assertEquals("S1", recent.get(0).getSongId());
        assertEquals("S2", recent.get(1).getSongId());
    }

    @Test
    public void keepsAPodcastEpisodeToListenLater() {
        RSSChannel channel = new RSSChannel();
        channel.setTitle("Morning Talk");
        channel.setPodcastInfo("P5", "http://127.0.0.1/feed/P5.xml");
        RSSItem item = new RSSItem();
        item.setTitle("Episode 9");
        item.setGUID("ep-9");
        ArrayList<RSSItem> items = new ArrayList<>();
        items.add(item);
        channel.setItems(items);

        PodcastWaitingToListen waitingToListen = PodcastWaitingToListen.fromChannel(channel, 0);
        assertTrue(PodcastWaitingToListenDao.add(resolver, waitingToListen, 300) >= 0);
        // the same episode is kept once
        assertEquals(-1, PodcastWaitingToListenDao.add(resolver, waitingToListen, 300));
        assertEquals(1, PodcastWaitingToListenDao.count(resolver));

        PodcastWaitingToListen stored = PodcastWaitingToListenDao.findByItemId(resolver, "ep-9");
        assertEquals("Episode 9", stored.getItemTitle());
        assertEquals("Morning Talk", stored.getChannelTitle());
        assertEquals("P5", stored.getChannelId());
        // the stored channel plays the episode
        Song episode = Song.fromRssItem(stored.getRssItem(), 0);
        assertEquals("ep-9", episode.getGuid());
        assertEquals("http://127.0.0.1/feed/P5.xml", episode.getFeedUrl());
    }
}

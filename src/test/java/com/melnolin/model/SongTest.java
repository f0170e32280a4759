package com.melnolin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.Xml;

import com.google.gson.reflect.TypeToken;
import com.tordenia.rss.model.RSSChannel;
import com.tordenia.utility.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/** One Song holds a music track and a podcast episode; both survive a Parcel and the Gson store. */
@RunWith(RobolectricTestRunner.class)
public class SongTest {

    private static Song musicTrack() {
        Song song = new Song();
        song.setSongId("S100");
        song.setSongName("Night Train");
        song.setSingerName("Lin");
        song.setSingerId("A7");
        song.setAlbumId("AL3");
        song.setAlbumName("Stations");
        song.setRights("2");
        song.setLyc("[00:01]la");
        song.setMvPlayUrl("http://127.0.0.1/mv/S100");
        song.setSongSize(4200000);
        song.setFiletype(1);
        return song;
    }

    private static Song podcastEpisode() throws Exception {
        String rss = "<channel><title>Morning Talk</title>"
                + "<item><title>Episode 9</title><guid>ep-9</guid>"
                + "<enclosure url=\"http://127.0.0.1/pod/ep9.mp3\" type=\"audio/mpeg\" length=\"1000\"/>"
                + "<itunes:duration>01:02:03</itunes:duration></item></channel>";
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(rss));
        parser.nextTag();
        RSSChannel channel = new RSSChannel();
        RSSChannel.parse(parser, channel);
        channel.setPodcastInfo("P5", "http://127.0.0.1/feed/P5.xml");
        return Song.fromRssItem(channel, 0);
    }

    private static void assertMusic(Song song) {
        assertEquals("S100", song.getSongId());
        assertEquals("Night Train", song.getSongName());
        assertEquals("Lin", song.getSinger());
        assertEquals("A7", song.getSingerId());
        assertEquals("AL3", song.getAlbumId());
        assertEquals("Stations", song.getAlbumTitle());
        assertTrue(song.hasRight());
        assertFalse(song.isSingle());
        assertEquals("[00:01]la", song.getLyc());
        assertTrue(song.hasMv());
        assertEquals("http://127.0.0.1/mv/S100", song.getMvId());
        assertEquals(4200000, song.getSongSize());
        assertEquals(1, song.getQuality());
        assertFalse(Song.isPodcast(song));
    }

    private static void assertPodcast(Song song) {
        assertTrue(Song.isPodcast(song));
        assertEquals("Episode 9", song.getTitle());
        assertEquals("ep-9", song.getGuid());
        assertEquals("Morning Talk", song.getAlbumTitle());
        assertEquals("P5", song.getPodcastId());
        assertEquals("http://127.0.0.1/feed/P5.xml", song.getFeedUrl());
        assertEquals("http://127.0.0.1/pod/ep9.mp3", song.getPlayUrl());
        assertEquals(3723, song.getDuration());
    }

    @Test
    public void survivesParcelAndGson() throws Exception {
        Song music = musicTrack();
        Song podcast = podcastEpisode();
        assertPodcast(podcast);

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(java.util.Arrays.asList(music, podcast));
        parcel.setDataPosition(0);
        ArrayList<Song> fromParcel = parcel.createTypedArrayList(Song.CREATOR);
        parcel.recycle();
        assertMusic(fromParcel.get(0));
        assertPodcast(fromParcel.get(1));

        // the play queue is kept as JSON in the preferences under this type
        Type type = new TypeToken<ArrayList<Song>>() {
        }.getType();
        ArrayList<Song> queue = new ArrayList<Song>(fromParcel);
        @SuppressWarnings("unchecked")
        ArrayList<Song> fromJson = (ArrayList<Song>) PrefsStore.fromJson(PrefsStore.toJson(queue, type), type);
        assertMusic(fromJson.get(0));
        assertPodcast(fromJson.get(1));
    }
}

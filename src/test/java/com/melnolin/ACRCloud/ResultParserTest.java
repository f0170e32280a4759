package com.melnolin.ACRCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answers of the recognition SDK, in its JSON form, turned into recognised songs. */
@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {
    private static final String MUSIC = "{\"status\":{\"msg\":\"Success\",\"code\":0,\"version\":\"1.0\"},"
            + "\"metadata\":{\"timestamp_utc\":\"2026-12-16 07:00:00\",\"music\":[{\"external_ids\":{\"isrc\":\"TWA012300005\"},"
            + "\"title\":\"Last Train\",\"artists\":[{\"name\":\"Dawn Choir\"},{\"name\":\"Guest\"}],\"album\":{\"name\":\"Night Train (Deluxe)\"},"
            + "\"acrid\":\"a1\",\"external_metadata\":{\"melnolin\":{\"track\":{\"name\":\"Last Train Home\",\"id\":\"1005\"},"
            + "\"album\":{\"name\":\"Night Train\",\"id\":\"A3\"}}}}]},\"result_type\":0}";
    private static final String HUMMING = "{\"status\":{\"msg\":\"Success\",\"code\":0,\"version\":\"1.0\"},"
            + "\"metadata\":{\"timestamp_utc\":\"2026-12-16 07:00:00\",\"humming\":["
            + "{\"title\":\"Tide Song\",\"score\":0.876,\"artists\":[{\"name\":\"Aria Sun\"}],\"album\":{\"name\":\"Harbour Lights\"},\"acrid\":\"h1\"},"
            + "{\"title\":\"Wave Rider\",\"score\":0.61,\"artists\":[{\"name\":\"Blue Harbor\"}],\"acrid\":\"h2\"}]}}";

    @Test
    public void aMusicResultGivesItsSongsUnderTheCatalogueNamesAndIds() {
        ResultParser parser = new ResultParser();
        parser.parseResult(MUSIC);
        assertEquals("0", parser.getStatusCode());
        parser.populateSongs(false, "");

        assertEquals(1, parser.getSongs().size());
        RecognizedSong song = parser.getSongs().get(0);
        assertEquals("Last Train Home", song.getSongName());
        assertEquals("1005", song.getSongId());
        assertEquals("Night Train", song.getAlbumName());
        assertEquals("A3", song.getAlbumId());
        // no catalogue singer: the first singer the SDK names
        assertEquals("Dawn Choir", song.getSingerName());
        assertEquals("", song.getScore());
        assertEquals("1", song.getRecognizeType());
        assertTrue(song.getTimestamp().length() > 0);
    }

    @Test
    public void aMusicResultWhoseTrackCarriesAScoreStillGivesItsSong() {
        ResultParser parser = new ResultParser();
        parser.parseResult(MUSIC.replace("\"acrid\":\"a1\"", "\"score\":100,\"acrid\":\"a1\""));
        parser.populateSongs(false, "");
        assertEquals(1, parser.getSongs().size());
        assertEquals("1005", parser.getSongs().get(0).getSongId());
        assertEquals("1", parser.getSongs().get(0).getRecognizeType());
    }

    @Test
    public void aHummingResultGivesEveryCandidateWithItsScoreAndContinuousRecognitionDropsIt() {
        ResultParser parser = new ResultParser();
        parser.parseResult(HUMMING);
        parser.populateSongs(false, "");
        assertEquals(2, parser.getSongs().size());
        RecognizedSong first = parser.getSongs().get(0);
        assertEquals("Tide Song", first.getSongName());
        assertEquals("Aria Sun", first.getSingerName());
        assertEquals("Harbour Lights", first.getAlbumName());
        assertEquals("87", first.getScore());
        assertEquals("2", first.getRecognizeType());
        assertEquals("61", parser.getSongs().get(1).getScore());
        // both candidates of one answer carry the same time, which the history keys them by
        assertEquals(first.getTimestamp(), parser.getSongs().get(1).getTimestamp());

        parser.parseResult(HUMMING);
        parser.populateSongs(true, "20261216070000");
        assertEquals(0, parser.getSongs().size());
        assertEquals(100, parser.getResultType());
    }
}

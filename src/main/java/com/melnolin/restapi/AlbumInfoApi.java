/*
 * Fetches one album's details by id and parses the XML reply into a Result. The Result holds an
 * Album, its songs and a running total of their song_size values. parseResponse walks the whole
 * document, copies top-level tags into album setters and passes each song element to parseSong.
 * parseSong reads only until that song's own closing tag and then hands control back to the outer
 * loop. The constructor fixes the API tag, request adds the auth query and the album id, and the
 * base class feeds the reply to parseResponse.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AlbumInfoApi extends XmlResultApi<AlbumInfoApi.Result> {

    /**
     * A null namespace makes require check only the event type and the tag name, not the
     * namespace.
     */
    private static final String ns = null;

    private static final String API_TAG = "album_info";

    public void request(String albumid) {
        // The album id is appended as given, followed by a trailing ampersand.
        String param = AccountManager2.getInstance().buildAuthQuery()
                + "albumid=" + albumid
                + "&";

        super.execute(new String[]{param});
    }

    @Override
    public AlbumInfoApi.Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        AlbumInfoApi.Result result = new AlbumInfoApi.Result();
        // The album and the song list are created up front, so the setters and the add calls never
        // hit null, even when the reply has no album tags or no songs.
        result.album = new Album();
        result.songList = new ArrayList<Song>();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // Unrecognised tags are not skipped at this level, only stepped over one event at
                // a time. Their children still reach this chain, which is how song elements nested
                // under a wrapper are found. Tags such as singer inside a song never reach this
                // chain because parseSong consumes the whole song.
                if (name.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                }
                else if (name.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                }
                else if (name.equals("album_title")) {
                    result.album.setAlbumId(XmlUtility.readText(parser, "album_title"));
                }
                else if (name.equals("singer")) {
                    result.album.setCoverUrl(XmlUtility.readText(parser, "singer"));
                }
                else if (name.equals("singer_id")) {
                    result.album.setArtistName(XmlUtility.readText(parser, "singer_id"));
                }
                else if (name.equals("album_id")) {
                    result.album.setTitle(XmlUtility.readText(parser, "album_id"));
                }
                else if (name.equals("pic_url")) {
                    result.album.setReleaseDate(XmlUtility.readText(parser, "pic_url"));
                }
                else if (name.equals("r_date")) {
                    result.album.setLanguage(XmlUtility.readText(parser, "r_date"));
                }
                else if (name.equals("type")) {
                    result.album.setGenre(XmlUtility.readText(parser, "type"));
                }
                else if (name.equals("streaming_only_in")) {
                    result.album.setStyle(XmlUtility.readText(parser, "streaming_only_in"));
                }
                else if (name.equals("rights")) {
                    result.album.setVipFlag(XmlUtility.readText(parser, "rights"));
                }
                else if (name.equals("songid")) {
                    result.album.setArtistAlias(XmlUtility.readText(parser, "songid"));
                }
                else if (name.equals("desc")) {
                    result.album.setShareUrl(XmlUtility.readText(parser, "desc"));
                }
                else if (name.equals("song")) {
                    // The three album values are read at this moment. They are filled only if
                    // their tags appeared before this song, and values that arrive later are not
                    // copied into songs already parsed.
                    Song song = parseSong(parser, "song", result.album.getTitle(), result.album.getReleaseDate(),result.album.getAlbumId());
                    result.songList.add(song);
                    // Sizes are summed as ints. For example, songs with song_size 3000 and 4500
                    // give 7500, and a song without the tag adds whatever duration the Song
                    // already holds.
                    result.total_song_size += song.getDuration(); //song size totals
                }
            }

            eventType = parser.next();
        }
        // The list is attached after the loop, so the album carries every parsed song in document
        // order.
        result.album.setSongs(result.songList);

        return result;
    }

    /**
     * Must be called with the parser on the opening tag named by tagName. It returns with the
     * parser on the matching closing tag, so the caller's next() moves past the song.
     */
    public Song parseSong(XmlPullParser parser, String tagName, String albumid, String picurl, String albumtitle) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);

        Song item = new Song();
        item.setPodcastId(albumid);
        item.setImageUrl(picurl);
        item.setAlbum(albumtitle);

        int eventType = parser.next();

        // The loop stops at the first END_TAG it sees. For that to be the song's own end, each
        // child start tag must be fully consumed by the readText or skipElement call that handles
        // it.
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("title")) {
                    item.setTitle(XmlUtility.readText(parser, "title"));
                }
                else if (name.equals("singer")) {
                    item.setAuthor(XmlUtility.readText(parser, "singer"));
                }
                else if (name.equals("songid")) {
                    item.setGuid(XmlUtility.readText(parser, "songid"));
                }
                else if (name.equals("singer_id")) {
                    item.setDescription(XmlUtility.readText(parser, "singer_id"));
                }
                else if (name.equals("singer_pic_url")) {
                    item.setPubDate(XmlUtility.readText(parser, "singer_pic_url"));
                }
                else if (name.equals("rights")) {
                    item.setType(XmlUtility.readText(parser, "rights"));
                }
                else if (name.equals("mv_play_url")) {
                    item.setHash(XmlUtility.readText(parser, "mv_play_url"));
                }
                else if (name.equals("ishot")) {
                    item.setFilePath(XmlUtility.readText(parser, "ishot"));
                }
                else if (name.equals("song_size")) {
                    String size = XmlUtility.readText(parser, "song_size");
                    // Empty or missing text leaves the duration unset. Non-numeric text makes
                    // Integer.valueOf throw NumberFormatException, which ends the whole parse.
                    if (!TextUtils.isEmpty(size)) {
                        item.setDuration(Integer.valueOf(size));
                    }
                }
                else {
                    // Unknown children are skipped whole, so their nested end tags cannot stop the
                    // loop early.
                    XmlUtility.skipElement(parser);
                }
            }
            eventType = parser.next();

        }

        // Confirms the loop ended on this song's closing tag and throws XmlPullParserException
        // otherwise.
        parser.require(XmlPullParser.END_TAG, ns, tagName);

        return item;
    }

    public AlbumInfoApi(Context context) {
        super(context, API_TAG, false);
    }

    @Override
    public String getTaskName() {
        return AlbumInfoApi.class.getSimpleName();
    }

    public class Result {
        public String status;
        public String reason;
        public Album album;
        public int total_song_size = 0; // ko parse
        public ArrayList<Song> songList; // ko parse
    }

}

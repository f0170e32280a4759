/*
 * Fetches the current user's online playlist menu and parses it into a list of RankSongAttribute
 * entries, each with its own songs. request builds the query from the uid alone. parseResponse
 * walks the whole document. When it meets a menu element, nested loops consume that menu's
 * children and each song's children before the outer scan resumes. Top-level status, reason and
 * totals go straight into Result.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.RankSongAttribute;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class RankSongAttributeApi extends XmlResultApi<RankSongAttributeApi.Result> {
    @Override
    public String getTaskName() {
        return RankSongAttributeApi.class.getSimpleName();
    }

    private static String ns = null;
    private static final String API_TAG = "online_playlist_menu";
    private String xml = "";

    /**
     * Inner class built by parseResponse; the menu list starts empty, so a reply with no menu tags
     * gives an empty list.
     */
    public class Result {
        public String reason;
        public String status;
        public String totals;
        public ArrayList<RankSongAttribute> rankSongAttributesArrayList = new ArrayList<>();
    }

    public RankSongAttributeApi(Context context) {
        super(context, API_TAG, false);
    }

    /**
     * Requests the playlist menu for the current user.
     */
    public void request() {
        String uidStr = AccountManager2.getInstance().getUid();
        // getUid is concatenated directly, e.g. uid "42" gives "from=android&userid=42&type=1"; a
        // null uid becomes the text "null".
        String userKey = "from=android" + "&userid=" + uidStr + "&type=1";
        super.execute(new String[]{userKey});
    }

    /**
     * 解析RankSongAttribute 的XML
     */
    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        // Starts with next(), so the event current on entry is never checked.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (tag.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (tag.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                } else if (tag.equals("totals")) {
                    result.totals = XmlUtility.readText(parser, "totals");
                } else if (tag.equals("menu")) {
                    // Guards the inner loop: it throws unless the parser is on the menu start tag.
                    parser.require(XmlPullParser.START_TAG, ns, "menu");
                    RankSongAttribute rankSongAttribute = new RankSongAttribute();
                    // Reads the menu's direct children until its end tag. This holds only because
                    // every branch reads or skips a whole element.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name = parser.getName();
                        if (name.equals("title")) {
                            // Tag-to-field mapping for menus: title to id, kind to name, totals to
                            // artist, playlist_title to genre, playlist_pic to cover URL.
                            rankSongAttribute.setId(XmlUtility.readText(parser, "title"));
                        } else if (name.equals("kind")) {
                            rankSongAttribute.setName(XmlUtility.readText(parser, "kind"));
                        } else if (name.equals("totals")) {
                            rankSongAttribute.setArtist(XmlUtility.readText(parser, "totals"));
                        } else if (name.equals("playlist_title")) {
                            rankSongAttribute.setGenre(XmlUtility.readText(parser, "playlist_title"));
                        } else if (name.equals("playlist_pic")) {
                            rankSongAttribute.setCoverUrl(XmlUtility.readText(parser, "playlist_pic"));
                        } else if (name.equals("song")) {
                            // The song list is created on the first song only; a menu with no song
                            // children leaves the list as RankSongAttribute sets it.
                            if (rankSongAttribute.getSongs() == null)
                                rankSongAttribute.setSongs(new ArrayList<Song>());
                            parser.require(XmlPullParser.START_TAG, ns, "song");
                            Song song = new Song();
                            // Reads one song's children until the song's end tag; unknown children
                            // are skipped whole so they can't end this loop early.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                String songName = parser.getName();
                                if (songName.equals("title")) {
                                    song.setTitle(XmlUtility.readText(parser, "title"));
                                } else if (songName.equals("singer")) {
                                    song.setAuthor(XmlUtility.readText(parser, "singer"));
                                } else if (songName.equals("album_title")) {
                                    song.setAlbum(XmlUtility.readText(parser, "album_title"));
                                } else if (songName.equals("songid")) {
                                    song.setGuid(XmlUtility.readText(parser, "songid"));
                                } else if (songName.equals("singer_id")) {
                                    // singer_id goes into description, rights into type and
                                    // mv_play_url into hash.
                                    song.setDescription(XmlUtility.readText(parser, "singer_id"));
                                } else if (songName.equals("album_id")) {
                                    song.setPodcastId(XmlUtility.readText(parser, "album_id"));
                                } else if (songName.equals("play_url")) {
                                    song.setMediaUrl(XmlUtility.readText(parser, "play_url"));
                                } else if (songName.equals("pic_url")) {
                                    song.setImageUrl(XmlUtility.readText(parser, "pic_url"));
                                } else if (songName.equals("rights")) {
                                    song.setType(XmlUtility.readText(parser, "rights"));
                                } else if (songName.equals("mv_play_url")) {
                                    song.setHash(XmlUtility.readText(parser, "mv_play_url"));
                                } else if (songName.equals("song_size")) {
                                    // song_size is stored as the duration. Empty or absent text
                                    // gives 0, and "3456" gives 3456. Text that is not an int, or
                                    // is out of int range, throws NumberFormatException out of
                                    // parseResponse.
                                    String songSize = XmlUtility.readText(parser, "song_size");
                                    int intSize = 0;
                                    if (!TextUtils.isEmpty(songSize)) {
                                        intSize = Integer.valueOf(songSize);
                                    }
                                    song.setDuration(intSize);
                                } else {
                                    XmlUtility.skipElement(parser);
                                }
                            }
                            // The song is added after its end tag, in document order.
                            rankSongAttribute.getSongs().add(song);
                        } else {
                            XmlUtility.skipElement(parser);
                        }
                    }
                    // The menu is added once its end tag is reached, so menus keep their reply
                    // order; the outer next() then moves past that end tag.
                    result.rankSongAttributesArrayList.add(rankSongAttribute);
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    @Override
    public String getTag() {
        return RankSongAttributeApi.class.getSimpleName();
    }
}

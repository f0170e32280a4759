/*
 * Fetches one ranked playlist of songs for a given kind and parses it into a flat Result. request
 * builds the query from the uid and the kind. parseResponse scans every event, reading header tags
 * such as kind_title, totals and the playlist title and picture. Each song element is consumed by
 * an inner loop into a Song and appended in order.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 排行榜
 */
public abstract class RankSongListApi extends XmlResultApi<RankSongListApi.Result> {
    @Override
    public String getTaskName() {
        return RankSongListApi.class.getSimpleName();
    }

    private static String ns = null;
    private static final String API_TAG = "online_playlist";
    private String xml = "";

    /**
     * Inner class built by parseResponse; the song list starts empty, and header fields stay null
     * when their tags are absent.
     */
    public class Result {
        public String kindTitle;
        public ArrayList<Song> rankSongArrayList = new ArrayList<>();
        public String totals;
        public String reason;
        public String status;
        public String playlistPic;
        public String playlistTitle;
    }

    public RankSongListApi(Context context) {
        super(context, API_TAG, false);
    }

    public void request(String kind) {
        String uidStr = AccountManager2.getInstance().getUid();
        // E.g. uid "42" and kind "hot" give "from=android&userid=42&type=playlist_rank&kind=hot";
        // a null uid becomes the text "null".
        String userKey = "from=android" + "&userid=" + uidStr + "&type=playlist_rank&kind=" + kind;
        super.execute(new String[]{userKey});
    }

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        // Starts with next(), so the event current on entry is never checked; getName below is
        // null for events that are not tags.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (tag.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                } else if (tag.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                }else if (tag.equals("kind_title")) {
                            result.kindTitle = XmlUtility.readText(parser, "kind_title");
                } else if (tag.equals("totals")) {
                    result.totals = XmlUtility.readText(parser, "totals");
                } else if (tag.equals("playlistTitle")) {
                    result.playlistTitle = XmlUtility.readText(parser, "playlistTitle");
                } else if (tag.equals("playlistPic")) {
                    result.playlistPic = XmlUtility.readText(parser, "playlistPic");
                } else if (tag.equals("song")) {
                    parser.require(XmlPullParser.START_TAG, ns, "song");
                    Song song = new Song();
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name = parser.getName();
                        if (name.equals("title")) {
                            song.setTitle(XmlUtility.readText(parser, "title"));
                        } else if (name.equals("singer")) {
                            song.setAuthor(XmlUtility.readText(parser, "singer"));
                        } else if (name.equals("album_title")) {
                            song.setAlbum(XmlUtility.readText(parser, "album_title"));
                        } else if (name.equals("songid")) {
                            song.setGuid(XmlUtility.readText(parser, "songid"));
                        } else if (name.equals("singer_id")) {
                            // singer_id is stored as description and singer_pic_url as the publish
                            // date.
                            song.setDescription(XmlUtility.readText(parser, "singer_id"));
                        } else if (name.equals("singer_pic_url")) {
                            song.setPubDate(XmlUtility.readText(parser, "singer_pic_url"));
                        } else if (name.equals("album_id")) {
                            song.setPodcastId(XmlUtility.readText(parser, "album_id"));
                        } else if (name.equals("play_url")) {
                            song.setMediaUrl(XmlUtility.readText(parser, "play_url"));
                        } else if (name.equals("pic_url")) {
                            song.setImageUrl(XmlUtility.readText(parser, "pic_url"));
                        } else if (name.equals("rights")) {
                            // rights goes into type and mv_play_url into hash.
                            song.setType(XmlUtility.readText(parser, "rights"));
                        } else if (name.equals("mv_play_url")) {
                            song.setHash(XmlUtility.readText(parser, "mv_play_url"));
                        } else if (name.equals("song_size")) {
                            // song_size becomes the duration. Empty or absent text gives 0, and
                            // "3456" gives 3456. Text that is not an int throws
                            // NumberFormatException out of parseResponse.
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
                    // Songs are appended after their end tag, keeping the ranking order of the
                    // reply.
                    result.rankSongArrayList.add(song);
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    @Override
    public String getTag() {
        return RankSongListApi.class.getSimpleName();
    }
}

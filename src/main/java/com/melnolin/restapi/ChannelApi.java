/*
 * Parses a channel playlist reply into a Result with status, reason, a totals string, title, cover
 * and a list of songs. parseResponse scans the whole document and passes every song element to
 * parseSong. parseSong fills one Song from its child tags and stops at that song's end tag,
 * leaving the outer loop to continue from there.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ChannelApi extends XmlResultApi<ChannelApi.Result> {

    private static final String ns = null;

    private static final String API_TAG = "channel_playlist";

    @Override
    public ChannelApi.Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        ChannelApi.Result result = new ChannelApi.Result();
        // The list is created before parsing, so a reply without songs yields an empty list rather
        // than null.
        result.channelSongArrayList = new ArrayList<Song>();

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // Tags not matched here are stepped over event by event rather than skipped. Their
                // children are still checked, so song elements under a wrapper element are
                // reached.
                if (name.equals("status")) {
                    result.status = XmlUtility.readText(parser, "status");
                }
                else if (name.equals("reason")) {
                    result.reason = XmlUtility.readText(parser, "reason");
                }
                else if (name.equals("totals")) {
                    // The totals value is kept as raw text and is not compared with the number of
                    // songs actually parsed.
                    result.totals = XmlUtility.readText(parser, "totals");
                }
                else if (name.equals("channel_title")) {
                    result.channel_title= XmlUtility.readText(parser, "channel_title");
                }
                else if (name.equals("channel_cover")) {
                    result.channel_cover = XmlUtility.readText(parser, "channel_cover");
                }
                else if (name.equals("song")) {
                    // Each parsed song is appended in document order, and the parser is left on
                    // that song's end tag.
                    result.channelSongArrayList.add(parseSong(parser, "song"));
                }
            }

            eventType = parser.next();
        }

        return result;
    }

    public Song parseSong(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        // The parser must be on the opening tag of tagName, otherwise XmlPullParserException is
        // thrown before any field is read.
        parser.require(XmlPullParser.START_TAG, ns, tagName);

        Song item = new Song();

        int eventType = parser.next();

        // Ends at the first END_TAG. This works because every child start tag is consumed by
        // readText or skipElement, so only the song's own end tag remains.
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("title")) {
                    item.setTitle(XmlUtility.readText(parser, "title"));
                }
                else if (name.equals("album_title")) {
                    item.setAlbum(XmlUtility.readText(parser, "album_title"));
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
                else if (name.equals("album_id")) {
                    item.setPodcastId(XmlUtility.readText(parser, "album_id"));
                }
                else if (name.equals("play_url")) {
                    item.setMediaUrl(XmlUtility.readText(parser, "play_url"));
                }
                else if (name.equals("pic_url")) {
                    item.setImageUrl(XmlUtility.readText(parser, "pic_url"));
                }
                else if (name.equals("rights")) {
                    item.setType(XmlUtility.readText(parser, "rights"));
                }
                else {
                    // Skipping unrecognised children whole keeps their nested end tags from ending
                    // this loop.
                    XmlUtility.skipElement(parser);
                }
            }
            eventType = parser.next();

        }

        // Verifies the loop stopped on this song's closing tag before returning the filled Song.
        parser.require(XmlPullParser.END_TAG, ns, tagName);

        return item;
    }

    public ChannelApi(Context context) {
        super(context, API_TAG, false);
    }

    @Override
    public String getTaskName() {
        return ChannelApi.class.getSimpleName();
    }

    public class Result {
        public String status;
        public String reason;
        public String totals;
        public String channel_title;
        public String channel_cover;

        public ArrayList<Song> channelSongArrayList;
    }

}

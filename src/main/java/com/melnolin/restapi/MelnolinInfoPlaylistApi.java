/*
 * Turns a melnolin_info_playlist XML response into a Result holding status, reason, paging
 * strings, a kind title and a list of playlist objects. parseResponse scans the whole document,
 * reads the known top-level text tags, and hands each playlist element to parsePlaylist, which
 * fills one OMInfoPlaylist from that element's children. requestUrl passes one URL to the
 * inherited execute.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.OMInfoPlaylist;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the melnolin_info_playlist response into page fields, a kind title and one OMInfoPlaylist
 * per playlist element.
 */
public abstract class MelnolinInfoPlaylistApi extends XmlResultApi<MelnolinInfoPlaylistApi.Result> {
    /**
     * Fields whose tags are absent from the response stay null. The playlist list is always
     * created first, so a response with no playlist elements yields an empty list rather than
     * null.
     */
    public class Result {
        public String status;
        public String reason;
        /**
         * Page numbers are kept as the raw text of total_page and current_page and are never
         * parsed as integers.
         */
        public String totalPage,currentPage;
        public String kindTitle;//"kind_title"
        public ArrayList<OMInfoPlaylist> omInfoPlaylistArrayList;
    }

    /**
     * A null namespace makes the require checks match tags by name only.
     */
    private static final String ns = null;

    private static final String API_TAG = "melnolin_info_playlist";

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        result.omInfoPlaylistArrayList = new ArrayList<OMInfoPlaylist>();
        int event;
        // The loop re-reads the current event instead of advancing, because readText and
        // parsePlaylist move the parser themselves. Only non-start events and unknown tags call
        // next here, so each handled branch must leave the parser past its element, or the same
        // tag would be matched again.
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("status")) {
                result.status = XmlUtility.readText(parser, "status");
            }else if (tagName.equals("reason")){
                result.reason = XmlUtility.readText(parser,"reason");
            }else if (tagName.equals("total_page")){
                result.totalPage = XmlUtility.readText(parser, "total_page");
            }else if (tagName.equals("current_page")){
                result.currentPage = XmlUtility.readText(parser,"current_page");
            }else if (tagName.equals("kind_title")){
                result.kindTitle = XmlUtility.readText(parser,"kind_title");
            }else if (tagName.equals("playlist")){
                OMInfoPlaylist omInfoPlaylist = parsePlaylist(parser,"playlist");
                result.omInfoPlaylistArrayList.add(omInfoPlaylist);
            }else{
                // Unknown start tags step forward by a single event, so their children are still
                // examined; a status or playlist nested inside a wrapper element is still picked
                // up.
                parser.next();
            }
        }
        return result;
    }

    /**
     * Expects the parser on the start tag named tagName, and require throws XmlPullParserException
     * otherwise. Each child is either read or skipped whole, so the first END_TAG that next
     * returns is the playlist's own. The closing require confirms its name.
     */
    public OMInfoPlaylist parsePlaylist(XmlPullParser parser,String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        OMInfoPlaylist omInfoPlaylist = new OMInfoPlaylist();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are passed over.
            if (event != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals("playlist_id")) {
                omInfoPlaylist.setPlaylistId(XmlUtility.readText(parser, "playlist_id"));
            } else if (tag.equals("playlist_uid")) {
                omInfoPlaylist.setPlaylistUid(XmlUtility.readText(parser, "playlist_uid"));
            } else if (tag.equals("playlist_name")) {
                omInfoPlaylist.setPlaylistName(XmlUtility.readText(parser, "playlist_name"));
            } else if (tag.equals("user_name")) {
                omInfoPlaylist.setUserName(XmlUtility.readText(parser, "user_name"));
            } else if (tag.equals("is_singer")) {
                omInfoPlaylist.setIsSinger(XmlUtility.readText(parser, "is_singer"));
            } else if (tag.equals("playlist_pic_url")) {
                omInfoPlaylist.getPlaylistPicUrls().add(XmlUtility.readText(parser, "playlist_pic_url"));
            }else if (tag.equals("album_pic_url")){
                omInfoPlaylist.getAlbumPicUrls().add(XmlUtility.readText(parser,"album_pic_url"));
            }else if (tag.equals("album_pic_url2")){
                omInfoPlaylist.getAlbumPicUrls().add(XmlUtility.readText(parser,"album_pic_url2"));
            }else if (tag.equals("album_pic_url3")){
                omInfoPlaylist.getAlbumPicUrls().add(XmlUtility.readText(parser,"album_pic_url3"));
            }else if (tag.equals("album_pic_url4")){
                omInfoPlaylist.getAlbumPicUrls().add(XmlUtility.readText(parser,"album_pic_url4"));
            }else {
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return omInfoPlaylist;
    }

    public MelnolinInfoPlaylistApi(Context context) {
        super(context, API_TAG, false);
    }

    /**
     * Wraps the single URL in a one-element array for the inherited execute.
     */
    public void requestUrl(String url) {
        super.execute(new String[]{url});
    }

    @Override
    public String getTaskName() {
        return MelnolinInfoPlaylistApi.class.getSimpleName();
    }
}

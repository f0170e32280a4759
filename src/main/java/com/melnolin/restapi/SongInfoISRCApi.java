/*
 * Parses a song_info_isrc XML reply into a Result with status, reason, kind title and the songs
 * returned. XmlResultApi supplies a parser on the root tag and calls parseResponse. parseResponse
 * scans every event to the end of the document and passes each song or DATA element to parseSong.
 * parseSong reads one element up to its own end tag into a Song, mapping tags onto setters that
 * often carry other names, and also keeps song_id_request in the Song's extra field. onResult and
 * onDuplicateLogin are left to subclasses.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SongInfoISRCApi extends XmlResultApi<SongInfoISRCApi.Result>{
    private static final String API_TAG = "song_info_isrc";
    
    /**
     * Inner class, created only through a SongInfoISRCApi instance; parseResponse sets the private
     * list itself.
     */
    public class Result {
        private ArrayList<Song> list;
        public String status;
        public String reason;
        public String kind_title;
        
        /**
         * Returns null both when nothing was parsed and when the reply held no song or DATA
         * element.
         */
        public ArrayList<Song> getList() {
            if( list != null && list.size() > 0) return list;
            return null;
        }
    }
    
    @Override
    public String getTaskName(){
        return SongInfoISRCApi.class.getSimpleName();
    }
    
    // We don't use namespaces
    private static final String namespace = null;
    @Override
    public Result parseResponse(XmlPullParser parser)
    throws XmlPullParserException, IOException {
        Result result = new Result();
        result.list = new ArrayList<Song>();
        
        // parseXml leaves the parser on the root start tag; an unmatched root is descended into,
        // so the tags below are matched wherever they sit.
        int eventType = parser.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if(name.equals("status")){
                    result.status = XmlUtility.readText(parser, "status");
                }else if(name.equals("reason")){
                    result.reason = XmlUtility.readText(parser, "reason");
                }else if(name.equals("kind_title")) {
                	result.kind_title = XmlUtility.readText(parser, "kind_title");
                }else if(name.equals("song")){
                    Song song = parseSong(parser, "song");
                    result.list.add(song);
                }else if(name.equals("DATA")){
                    Song song = parseSong(parser, "DATA");
                    result.list.add(song);
                }
            }
            // A parsed song leaves the parser on its own end tag, so this next() continues after
            // it.
            eventType = parser.next();
        }
        
        return result;
    }
    
    public Song parseSong(XmlPullParser parser, String s) throws XmlPullParserException, IOException {
        // Fails with XmlPullParserException unless positioned on a start tag named s, the song or
        // DATA name given by the caller.
        parser.require(XmlPullParser.START_TAG, namespace, s);
        Song song = new Song();
        String name;
        // Stops at the first end tag on this level, which is only the element's own if each branch
        // reads its child to the child's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();

            if (name.equals("title")) {
                song.setTitle(XmlUtility.readText(parser, "title"));
            } else if (name.equals("songid")) {
                song.setGuid(XmlUtility.readText(parser, "songid"));
            } else if (name.equals("singer")) {
                song.setAuthor(XmlUtility.readText(parser, "singer"));
            } else if (name.equals("singer_id")) {
                song.setDescription(XmlUtility.readText(parser, "singer_id"));
            } else if (name.equals("singer_pic_url")) {
                // Both singer_pic_url and singer_pic write pubDate; the one appearing last in the
                // element is kept.
                song.setPubDate(XmlUtility.readText(parser, "singer_pic_url"));
            } else if (name.equals("album_id")) {
            	song.setPodcastId( XmlUtility.readText(parser, "album_id"));
            } else if (name.equals("album_title")) {
            	song.setAlbum(XmlUtility.readText(parser, "album_title"));
            } else if (name.equals("release_date")) {
            	// release_date and album_release_date both write subtitle, last one wins.
            	song.setSubtitle(XmlUtility.readText(parser, "release_date"));
            } else if (name.equals("album_release_date")) {
            	song.setSubtitle(XmlUtility.readText(parser, "album_release_date"));
            } else if (name.equals("rights")) {
            	song.setType(XmlUtility.readText(parser, "rights"));
            }else if (name.equals("song_order")) {
            	// Like song_size, a blank song_order is skipped. Non-numeric text
            	// throws NumberFormatException, which onResponseParsed turns into error 0.
            	String songOrder = XmlUtility.readText(parser, "song_order");
            	if(!TextUtils.isEmpty(songOrder)){
            		song.setPosition(Integer.valueOf(songOrder));
            	}
            } else if (name.equals("pic_url")) {
            	song.setImageUrl(XmlUtility.readText(parser, "pic_url"));
            }else if (name.equals("play_url")) {
            	song.setMediaUrl(XmlUtility.readText(parser, "play_url"));
            }else if (name.equals("lyrics_type")) {
            	song.setWebUrl(XmlUtility.readText(parser, "lyrics_type"));
            }else if (name.equals("lrc")){
            	song.setCopyright(XmlUtility.readText(parser, "lrc"));
            } else if(name.equals("lrc_url")){
            	song.setLanguage(XmlUtility.readText(parser, "lrc_url"));
            } else if(name.equals("md5_3pm")){
            	song.setFileName(XmlUtility.readText(parser, "md5_3pm"));
            } else if(name.equals("singer_pic")){
            	song.setPubDate(XmlUtility.readText(parser, "singer_pic"));
            } else if(name.equals("song_size")){
            	String songSize = XmlUtility.readText(parser, "song_size");
            	// Blank song_size is ignored; "1048576" sets duration 1048576, and non-numeric or
            	// overflowing text throws, which XmlResultApi reports as error 0.
            	if(!TextUtils.isEmpty(songSize)){
            		song.setDuration(Integer.valueOf(songSize));
            	}
            } else if(name.equals("mv_play_url")){
            	song.setHash(XmlUtility.readText(parser, "mv_play_url"));
            } else if(name.equals("song_id_request")){
            	// Unlike SongInfoApi, song_id_request is kept, stored in extra exactly as read.
            	song.setExtra(XmlUtility.readText(parser, "song_id_request"));
            }else {
                // Any other child is skipped along with its nested tags so the end tag check stays
                // aligned.
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, s);
        return song;
    }
    
    public SongInfoISRCApi(final Context context) {
        // Non-SNS, so status and reason drive the error checks in XmlResultApi.
        super(context, API_TAG, false);
        
    }

}

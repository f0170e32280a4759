/*
 * Fetches one playlist by id and parses the XML reply into a Result with status, reason, playlist
 * details and its songs. requestPlaylist passes the id as the only execute parameter. When the
 * reply arrives, XmlResultApi calls parseResponse, which scans every event to the end of the
 * document. It stores playlist fields and hands each song_item element to parseSong. Subclasses
 * supply onResult and onDuplicateLogin.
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

public abstract class SongPlaylistApi extends XmlResultApi<SongPlaylistApi.Result>{
    private static final String API_TAG = "song_playlist";
    
    public class Result {
        /**
         * Set to an empty list before parsing, so after a successful parse it is never null even
         * with no song_item elements.
         */
        public ArrayList<Song> songArrayList;
        public String status;
        public String reason;
        public String playlistId;
        public String playlistName;
        public String playlistUId;
        public String userNickName;
        public String playlist_pic_url;
        public String playlist_desc;
    }

    /**
     * The id is sent as the single execute argument; how it becomes part of the request is decided
     * by MelnolinAsyncTaskApi.
     */
    public void requestPlaylist(String playlistId){
		super.execute(new String[]{playlistId});
    }
    
    @Override
    public String getTaskName(){
        return SongPlaylistApi.class.getSimpleName();
    }
    
    // We don't use namespaces
    private static final String namespace = null;
    @Override
    public Result parseResponse(XmlPullParser parser)
    throws XmlPullParserException, IOException {
        Result result = new Result();
        result.songArrayList = new ArrayList<Song>();
        
        // Begins on the root tag placed by parseXml; container tags not named here are stepped
        // into, so playlist fields are picked up at any depth.
        int eventType = parser.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if(name.equals("status")){
                    result.status = XmlUtility.readText(parser, "status");
                }else if(name.equals("reason")){
                    result.reason = XmlUtility.readText(parser, "reason");
                }else if(name.equals("playlist_id")){
                    result.playlistId = XmlUtility.readText(parser, "playlist_id");
                }else if(name.equals("playlist_name")){
                    result.playlistName = XmlUtility.readText(parser, "playlist_name");
                }else if(name.equals("playlist_uid")){
                    result.playlistUId = XmlUtility.readText(parser, "playlist_uid");
                }
                else if(name.equals("user_nickname")){
                    result.userNickName = XmlUtility.readText(parser, "user_nickname");
                }
                else if(name.equals("playlist_pic_url")){
                    result.playlist_pic_url = XmlUtility.readText(parser, "playlist_pic_url");
                }
                else if(name.equals("playlist_desc")){
                    result.playlist_desc = XmlUtility.readText(parser, "playlist_desc");
                }else if(name.equals("song_item")){
                    // parseSong leaves the parser on song_item's end tag, so the next() below
                    // continues after the song.
                    Song song = parseSong(parser,"song_item");
                    result.songArrayList.add(song);
                }
            }
            eventType = parser.next();
        }
        
        return result;
    }
    
    public Song parseSong(XmlPullParser parser, String s) throws XmlPullParserException, IOException {
        // Throws unless the parser stands on a song_item start tag.
        parser.require(XmlPullParser.START_TAG, namespace, s);
        Song song = new Song();
        String name;
        // Ends at the first end tag at this level, so each branch must consume its child fully.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            name = parser.getName();

            // Tag names differ from SongInfoApi's: song_id, song_name and singer_name here fill
            // the same Song fields as songid, title and singer there.
            if(name.equals("song_id")){
                song.setGuid(XmlUtility.readText(parser, "song_id"));
            }else if(name.equals("album_id")){
                song.setPodcastId(XmlUtility.readText(parser, "album_id"));
            }else if (name.equals("song_name")) {
                song.setTitle(XmlUtility.readText(parser, "song_name"));
            } else if (name.equals("album_name")) {
                song.setAlbum(XmlUtility.readText(parser, "album_name"));
            } else if (name.equals("album_pic_url")) {
            	song.setImageUrl(XmlUtility.readText(parser, "album_pic_url"));
            } else if (name.equals("singer_name")) {
            	song.setAuthor(XmlUtility.readText(parser, "singer_name"));
            } else if (name.equals("singer_id")) {
            	song.setDescription(XmlUtility.readText(parser, "singer_id"));
            } else if (name.equals("singer_pic_url")) {
            	// singer_pic_url goes into pubDate, matching SongInfoApi.
            	song.setPubDate(XmlUtility.readText(parser, "singer_pic_url"));
			} else if(name.equals("song_size")){
            	String songSize = XmlUtility.readText(parser, "song_size");
            	// Blank song_size is skipped; "2048" sets duration 2048, and non-numeric text
            	// throws NumberFormatException, which XmlResultApi reports as error 0.
            	if(!TextUtils.isEmpty(songSize)){
            		song.setDuration(Integer.valueOf(songSize));
            	}
            }else if (name.equals("rights")) {
            	song.setType(XmlUtility.readText(parser, "rights"));
            }else if (name.equals("song_order")) {
            	String order = XmlUtility.readText(parser, "song_order");
            	// Same rule for song_order: "3" sets position 3, and blank text is ignored.
            	if(!TextUtils.isEmpty(order)){
            		song.setPosition(Integer.valueOf(order));
            	}
            }else if(name.equals("mv_play_url")){
            	song.setHash(XmlUtility.readText(parser, "mv_play_url"));
            }else {
                // Skipped whole, including nested tags, so the loop's end tag check stays on this
                // level.
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, namespace, s);
        return song;
    }
    
    public SongPlaylistApi(final Context context) {
        // Non-SNS, so status and reason drive the error checks in XmlResultApi.
        super(context, API_TAG, false);
        
    }

}

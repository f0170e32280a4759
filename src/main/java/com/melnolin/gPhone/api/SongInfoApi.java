/*
 * Parses song lists for several endpoints, chosen by the tag passed to the constructor. The public
 * TAG_ constants name those endpoints. parseData collects every "song" element, and also "DATA"
 * elements for the song info tag, through readEntry, which fills a Song from its child tags.
 * Completion goes through onCompleted, which flags a null result as an error before handing it and
 * the response to the Callback set by setApiCallback. Callers read the songs through getSongList,
 * which returns null when none were found.
 */
package com.melnolin.gPhone.api;

import android.content.Context;
import android.text.TextUtils;

import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SongInfoApi extends AbstractMelnolinApi<SongInfoApi.Result> implements MelnolinRESTTask.Callback {
	private String API_TAG;
	public static String TAG_SONGINFO = "song_info";
	public static String TAG_ONLINE = "online_playlist";
	public static String TAG_PALYLIST_INFO = "playlist_info";
	public static String TAG_OLIFE_ITEM_SONGLIST = "context_item_songlist";
	private static final String ns = null;
	
	private Callback mCallback;
	
	/**
	 * The tag is passed to the base class and also kept in API_TAG, because parseData compares
	 * against it to decide whether "DATA" elements count as songs.
	 */
	public SongInfoApi(Context context, String TAG) {
		super(context, TAG);
		super.setCallback(this);
		API_TAG = TAG;
	}
	
	public void setApiCallback(Callback callback) {
		this.mCallback = callback;
	}

	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		if (mCallback != null) {
			// A null result marks the response with error code 0 and message "GetResultIsNull".
			// The Callback still receives the null result, so callers should check the response
			// error before using it. Nothing happens when no Callback is set.
			if (getResult() == null) {
				response.setError(new MelnolinRESTTask.Error(0, "GetResultIsNull"));
			}
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		Result result = new Result();
		result.list = new ArrayList<Song>();
		
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event != XmlPullParser.START_TAG) {
				event = parser.next();
				continue;
			}
			String name = parser.getName();
			if (name.equals("status")) {
				result.status = readText(parser, "status");
			} else if (name.equals("reason")) {
				result.reason = readText(parser, "reason");
			} else if (name.equals("song")) {
				result.list.add(readEntry(parser, "song"));
			} else if (TextUtils.equals(API_TAG, TAG_SONGINFO)) {
				if (name.equals("DATA")) {
					result.list.add(readEntry(parser, "DATA"));
				}
			}
			event = parser.next();
		}
		return result;
	}
	
	public Song readEntry(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		Song song = new Song();
		int event = parser.next();
		// Unknown child tags go to skip. The loop ends at the first END_TAG at this level, which
		// require then checks is this element's closing tag.
		while (event != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				event = parser.next();
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				song.setTitle(readText(parser, "title"));
			} else if (name.equals("songid")) {
				song.setSongId(readText(parser, "songid"));
			} else if (name.equals("singer")) {
				song.setSinger(readText(parser, "singer"));
			} else if (name.equals("singer_id")) {
				song.setSingerId(readText(parser, "singer_id"));
			} else if (name.equals("singer_pic_url")) {
				song.setSingerPicUrl(readText(parser, "singer_pic_url"));
			} else if (name.equals("album_id")) {
				song.setAlbumId(readText(parser, "album_id"));
			} else if (name.equals("album_title")) {
				song.setAlbumTitle(readText(parser, "album_title"));
			} else if (name.equals("release_date")) {
				// Both "release_date" and "album_release_date" set the same field, so whichever
				// comes later in the element wins.
				song.setAlbumRelease(readText(parser, "release_date"));
			} else if (name.equals("album_release_date")) {
				song.setAlbumRelease(readText(parser, "album_release_date"));
			} else if (name.equals("rights")) {
				song.setRights(readText(parser, "rights"));	
			} else if (name.equals("song_order")) {
				// Empty text is skipped. Integer.valueOf throws NumberFormatException on non-numeric
				// text. It is not caught here, so it ends the whole parse.
				String songOrder = readText(parser, "song_order");
				if (!TextUtils.isEmpty(songOrder)) song.setSortIndex(Integer.valueOf(songOrder));
			} else if (name.equals("pic_url")) {
				song.setPicUrl(readText(parser, "pic_url"));
			} else if (name.equals("play_url")) {
				song.setPlayUrl(readText(parser, "play_url"));
			} else if (name.equals("lyrics_type")) {
				song.setLyricsType(readText(parser, "lyrics_type"));
			} else if (name.equals("lrc")) {
				song.setLyc(readText(parser, "lrc"));
			} else if (name.equals("lrc_url")) {
				song.setLycURL(readText(parser, "lrc_url"));
			} else if (name.equals("md5_3pm")) {
				song.setChecksum(readText(parser, "md5_3pm"));
			} else if (name.equals("singer_pic")) {
				song.setSingerPicUrl(readText(parser, "singer_pic"));
			} else {
				skip(parser);
			}
			event = parser.next();
		}
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return song;
	}
	
	public interface Callback {
		public void onCompleted(Result result, MelnolinRESTTask.Response response);
	}
	
	public class Result {
		public String status;
		public String reason;
		private ArrayList<Song> list;
		
		public Result() {
			
		}
		
		/**
		 * An empty list is reported as null, not as an empty list. For example, a reply with
		 * status and reason but no song elements gives null, and callers must test for that.
		 */
		public ArrayList<Song> getSongList() {
			if (list == null || list.size() <= 0) {
				return null;
			}
			return list;
		}
	}
}

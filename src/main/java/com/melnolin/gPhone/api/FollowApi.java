/*
 * Parses the reply of the followers call into a Result of status fields, timing values and a list
 * of Song objects, one per song element. parseData scans the whole document and hands each song
 * element to readEntry. readEntry reads that element's children into a Song and checks that it
 * ends on the matching end tag. The caller sets a Callback, and onCompleted forwards getResult()
 * and the response to it.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FollowApi extends AbstractMelnolinApi<FollowApi.Result> implements
		MelnolinRESTTask.Callback {
	private static final String API_TAG = "followers";

	private Callback mCallback;
	/**
	 * A null namespace makes the require checks in readEntry match the tag name in any namespace.
	 */
	private final static String ns = null;

	public interface Callback {
		public void onCompleted(Result result, MelnolinRESTTask.Response response);
	}

	public FollowApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	public void setFollowApiCallback(Callback c) {
		mCallback = c;
	}

	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		Result result = new Result();
		// Created before parsing, so the list is empty rather than null when the reply has no
		// songs.
		result.followSongArrayList = new ArrayList<Song>();

		int event_type = parser.getEventType();
		while (event_type != XmlPullParser.END_DOCUMENT) {

			if (event_type != XmlPullParser.START_TAG) {

				event_type = parser.next();
				continue;

			}
			String name = parser.getName();
			if (name.equals("status")) {
				result.status = readText(parser, "status");
			} else if (name.equals("play_status")) {
				result.play_status = readText(parser, "play_status");
			} else if (name.equals("reason")) {
				result.reason = readText(parser, "reason");
			} else if (name.equals("songid")) {
				result.songid = readText(parser, "songid");
			} else if (name.equals("song_length")) {
				result.song_length = readText(parser, "song_length");
			} else if (name.equals("next_songid")) {
				result.next_songid = readText(parser, "next_songid");
			} else if (name.equals("connect_time")) {
				result.connect_time = readText(parser, "connect_time");
			} else if (name.equals("ts")) {
				result.ts = readText(parser, "ts");
			} else if(name.equals("nowtime")){
				// Unlike the other fields this one is parsed at once, so an empty or non-numeric
				// nowtime throws NumberFormatException out of parseData.
				result.nowtime = Integer.parseInt(readText(parser, "nowtime"));
			} else if(name.equals("count_follow")){
				result.count_follow = readText(parser, "count_follow");
			} else if(name.equals("song")){
				// Each song element becomes one list entry, in document order.
				result.followSongArrayList.add(readEntry(parser, "song"));
			} else if(name.equals("artist_live_id")){
				result.artist_live_id = readText(parser, "artist_live_id");
			}

			event_type = parser.next();
		}

		return result;
	}

	public class Result {
		public String status;
		/**
		 * Play status:
		 * <ul>
		 * <li>1 online play
		 * <li>2 offline mode download
		 * <li>3 picture is not open412
		 * <li>4 password does not match the
		 * <li>5 music cannot be downloaded, can listen to at a place.
		 * <li>6 the songs of goog radio tag list is empty
		 * </ul>
		 */
		public String play_status;
		public String reason;
		public String songid;
		public String song_length;
		public String next_songid;
		public String connect_time;
		public String ts;
		public String count_follow;
		public int nowtime;	// server current time
		public String artist_live_id; 	//singer live event_id
		public ArrayList<Song> followSongArrayList;
	}
	
	/**
	 * Expects the parser on the start tag named end_tag and throws XmlPullParserException
	 * otherwise. It returns once the loop meets an end tag, and the final require throws if that
	 * tag is not end_tag's.
	 */
	public Song readEntry(XmlPullParser parser, String end_tag)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, end_tag);
		Song song = new Song();
		while (true) {
			int event = parser.next();
			// The first end tag returned by next() ends the entry, so each child handled below has
			// to be consumed up to its own end tag by readText or skip.
			if (event == XmlPullParser.END_TAG) {
				break;
			} else if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			} else {
				String name = parser.getName();
				if (name.equals("title")) {
					song.setTitle(readText(parser, "title"));
				} else if (name.equals("album_title")) {
					song.setAlbumTitle(readText(parser, "album_title"));
				} else if (name.equals("singer")) {
					song.setSinger(readText(parser, "singer"));
				} else if (name.equals("songid")) {
					song.setSongId(readText(parser, "songid"));
				} else if (name.equals("singer_id")) {
					song.setSingerId(readText(parser, "singer_id"));
				} else if (name.equals("album_id")) {
					song.setAlbumId(readText(parser, "album_id"));
				} else if (name.equals("play_url")) {
					song.setPlayUrl(readText(parser, "play_url"));
				} else if (name.equals("pic_url")) {
					song.setPicUrl(readText(parser, "pic_url"));
				} else if (name.equals("rights")) {
					song.setRights(readText(parser, "rights"));
				} else {
					skip(parser);
				}
			}
		}

		parser.require(XmlPullParser.END_TAG, ns, end_tag);
		return song;
	}
}

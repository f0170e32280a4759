/*
 * Fetches a user's playlist and parses each song element into a Song. parseData records status and
 * reason and passes every song element to readEntry, which maps known child tags onto Song
 * setters, turns song_order into an integer sort index, skips unknown children and finishes with a
 * require on the song's end tag. The constructor registers this object as the task callback;
 * onCompleted forwards getResult() and the response to the listener set with
 * setMyplaylistApiCallback.
 */
package com.melnolin.gPhone.api;

import android.content.Context;
import android.text.TextUtils;

import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取用户歌单信息
 * 
 */
public class MyplaylistApi extends AbstractMelnolinApi<MyplaylistApi.Result> implements MelnolinRESTTask.Callback {
	public static interface Callback {
		void onCompleted(Result results, MelnolinRESTTask.Response response);
	}

	public class Result {
		public String status;
		public String reason;
		public ArrayList<Song> songList;
	}

	private static final String API_TAG = "myplaylist_info";
	private static final String ns = null;

	private Callback mCallback;

	public MyplaylistApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	/**
	 * Unlike the sibling APIs' setApiCallback, the listener setter here carries this longer name.
	 */
	public void setMyplaylistApiCallback(Callback c) {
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
		String data = "";
		Result res = new Result();
		int eventType = parser.getEventType();
		// The list exists before parsing starts, so a reply with no song elements yields an empty
		// list, not null.
		res.songList = new ArrayList<Song>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// status and reason are matched at any depth outside song elements, since
				// readEntry consumes each song's subtree before this loop moves on.
				data = parser.getName();
				if (data.equals("status")) {
					res.status = readText(parser, "status");
				} else if (data.equals("reason")) {
					res.reason = readText(parser, "reason");
				} else if (data.equals("song")) {
					res.songList.add(readEntry(parser, "song"));
				}
				break;
			}

			eventType = parser.next();
		}
		return res;
	}

	public Song readEntry(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		Song data = new Song();
		String name;

		// Each child must be fully consumed by readText or skip for this END_TAG test to see only
		// the song's own end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();

			if (name.equals("title")) {
				data.setTitle(readText(parser, "title"));
			} else if (name.equals("album_title")) {
				data.setAlbumTitle(readText(parser, "album_title"));
			} else if (name.equals("singer")) {
				data.setSinger(readText(parser, "singer"));
			} else if (name.equals("songid")) {
				data.setSongId(readText(parser, "songid"));
			} else if (name.equals("singer_id")) {
				data.setSingerId(readText(parser, "singer_id"));
			} else if (name.equals("album_id")) {
				data.setAlbumId(readText(parser, "album_id"));
			} else if (name.equals("play_url")) {
				data.setPlayUrl(readText(parser, "play_url"));
			} else if (name.equals("pic_url")) {
				data.setPicUrl(readText(parser, "pic_url"));
			} else if (name.equals("rights")) {
				// Rights are stored as the raw text from the reply, with no conversion.
				data.setRights(readText(parser, "rights"));
			} else if(name.equals("song_order")){
				// An empty song_order is skipped. One that is not a plain decimal integer throws
				// NumberFormatException out of the parse.
				String songOrder = readText(parser, "song_order");
				if (!TextUtils.isEmpty(songOrder)) data.setSortIndex(Integer.valueOf(songOrder));
			} else if(name.equals("singer_pic")){
				data.setSingerPicUrl(readText(parser, "singer_pic"));
			}else if(name.equals("release_date")){
				data.setAlbumRelease(readText(parser, "release_date"));
			}else {
				skip(parser);
			}
		}
		// Throws if the loop stopped on some other end tag, keeping the outer loop aligned.
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return data;
	}
}

/*
 * Requests singer details for one singer id from the "singer_info" endpoint. The XML reply becomes
 * a Result holding status, reason and a Singer that carries its albums and music videos.
 * execute(String) builds the query and starts the request. parseData walks the whole reply and
 * hands "album" and "mv" elements to readAlbumEntry and readMvEntry, which consume them up to
 * their closing tags. onCompleted forwards getResult() and the response to the Callback set by
 * setApiCallback, and only does so when a Callback is set.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.model.Album;
import com.melnolin.model.MV;
import com.melnolin.gPhone.model.Singer;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SingerInfoApi extends AbstractMelnolinApi<SingerInfoApi.Result> implements MelnolinRESTTask.Callback {
	private static final String API_TAG = "singer_info";
	private static final String ns = null;
	
	private Callback mCallback;
	
	public SingerInfoApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}
	
	public void execute() {
	}
	
	public void execute(String singerId) {
		// The singer pair is appended straight after the account's auth id string and ends with
		// "&". For id "42" the tail of params is "singerid=42&".
		String params = MelnolinAccountManager.getInstance().getAuthIdString();
		params += "singerid=" + singerId + "&";
		super.execute(params);
	}
	
	public void setApiCallback(Callback callback) {
		this.mCallback = callback;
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
		// The singer and both lists are created before parsing begins. A reply with no singer,
		// album or mv tags therefore still yields non-null, empty objects rather than null fields.
		result.singer = new Singer();
		result.list = new ArrayList<Album>();
		result.mvList =  new ArrayList<MV>();
		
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
			} else if (name.equals("singer_id")) {
				result.singer.setSingerId(readText(parser, "singer_id"));
			} else if (name.equals("singer_pic_url")) {
				result.singer.setSingerPicUrl(readText(parser, "singer_pic_url"));
			} else if (name.equals("singer_intro")) {
				result.singer.setSingerIntro(readText(parser, "singer_intro"));
			} else if (name.equals("singer_name")) {
				result.singer.setSingerName(readText(parser, "singer_name"));
			} else if (name.equals("album")) {
				// Each album takes the singer name as it stands when the album tag is reached. If
				// singer_name comes after the album elements in the reply, those albums get null
				// or an earlier value. For example, with the order album, singer_name, the album's
				// singer stays null.
				result.list.add(readAlbumEntry(parser, "album", result.singer.getSingerName()));
			} else if (name.equals("mv")) {
				result.mvList.add(readMvEntry(parser, "mv"));
			}
			event = parser.next();
		}
		
		// The lists are handed to the singer only after the whole document is read, so entries
		// added late in the reply are included.
		result.singer.setAlbumList(result.list);
		result.singer.setMvList(result.mvList);
		return result;
	}
	
	public Album readAlbumEntry(XmlPullParser parser, String tag, String singerName) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		Album data = new Album();
		data.setSinger(singerName);
		int event = parser.next();
		// The loop stops at the first END_TAG at this level. Known child tags are read with
		// readText and any other child is passed to skip, so the nested end tags of children are
		// consumed before the loop checks again. The require call that follows confirms that the
		// tag that stopped the loop closes this element.
		while (event != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				event = parser.next();
				continue;
			}
			String name = parser.getName();
			if (name.equals("album_title")) {
				data.setAlbumTitle(readText(parser, "album_title"));
			} else if (name.equals("album_id")) {
				data.setAlbumId(readText(parser, "album_id"));
			} else if (name.equals("release_date")) {
				data.setSalesDate(readText(parser, "release_date"));
			} else if (name.equals("pic_url")) {
				data.setPicUrl(readText(parser, "pic_url"));
			} else {
				skip(parser);
			}
			event = parser.next();
		}
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return data;
	}
	
	public MV readMvEntry(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
		// This works the same way as readAlbumEntry, but the singer comes from the element's own
		// "singer" child rather than from the enclosing singer.
		parser.require(XmlPullParser.START_TAG, ns, tag);
		MV data = new MV();
		int event = parser.next();
		while (event != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				event = parser.next();
				continue;
			}
			String name = parser.getName();
			if (name.equals("mv_title")) {
				data.setTitle(readText(parser, "mv_title"));
			} else if (name.equals("mv_id")) {
				data.setId(readText(parser, "mv_id"));
			} else if (name.equals("mv_cover")) {
				data.setConver(readText(parser, "mv_cover"));
			} else if (name.equals("mv_play_url")) {
				data.setPlayUrl(readText(parser, "mv_play_url"));
			} else if (name.equals("album_title")) {
				data.setAlbumTitle(readText(parser, "album_title"));
			} else if (name.equals("album_id")) {
				data.setAlbumId(readText(parser, "album_id"));
			} else if (name.equals("singer_id")) {
				data.setSingerId(readText(parser, "singer_id"));
			} else if (name.equals("singer")) {
				data.setSinger(readText(parser, "singer"));
			} else {
				skip(parser);
			}
			event = parser.next();
		}
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return data;
	}
	
	public interface Callback {
		public void onCompleted(Result result, MelnolinRESTTask.Response response);
	}
	
	public class Result {
		public String status;
		public String reason;
		public Singer singer;
		private ArrayList<Album> list;
		private ArrayList<MV> mvList;
		
		public Result() {
			
		}
	}
}

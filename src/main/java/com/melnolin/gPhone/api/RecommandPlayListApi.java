/*
 * Requests the "online_playlist" API and parses its XML reply into a status, a reason and a list
 * of playlists. The constructor makes the object its own task Callback, and onCompleted forwards
 * getResult() with the raw Response to the callback set through setApiCallback. parseData walks
 * the whole document and hands each playlist element to readEntry, which consumes it up to its end
 * tag.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.model.PlayList;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecommandPlayListApi extends AbstractMelnolinApi<RecommandPlayListApi.Result> implements MelnolinRESTTask.Callback {

	private static final String API_TAG = "online_playlist";
	private RecommandPlayListApi.Callback mCallback;
	/**
	 * A null namespace makes require skip the namespace check and match on the tag name only.
	 */
	private final static String ns = null;

	public RecommandPlayListApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	public void setApiCallback(RecommandPlayListApi.Callback callback) {
		mCallback = callback;
	}

	@Override
	public void onCompleted(Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		Result result = new Result();
		// The list starts empty, so a reply with no playlist elements gives an empty list rather
		// than null.
		result.playList = new ArrayList<PlayList>();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if (name.equals("status")) {
					result.status = readText(parser, "status");
				} else if (name.equals("reason")) {
					result.reason = readText(parser, "reason");
				} else if (name.equals("playlist")) {
					result.playList.add(readEntry(parser, "playlist"));
				}
				break;
			}
			eventType = parser.next();
		}
		return result;
	}

	/**
	 * Precondition: the parser is on the start tag named by test. Reads child tags until the
	 * matching end tag, keeping playlist_id, playlist_title and playlist_cover and skipping every
	 * other child; the final require fails if the loop stopped on any other end tag.
	 */
	public PlayList readEntry(XmlPullParser parser, String test)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, test);
		PlayList data = new PlayList();
		while (parser.next() != XmlPullParser.END_TAG) {
			// Text and other events between the child elements are passed over.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("playlist_id")) {
				data.setId(readText(parser, "playlist_id"));
			} else if (name.equals("playlist_title")) {
				data.setTitle(readText(parser, "playlist_title"));
			} else if (name.equals("playlist_cover")) {
				data.setPicUrl(readText(parser, "playlist_cover"));
			} else {
				skip(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, ns, test);
		return data;
	}

	public class Result {

		public String status;
		public String reason;
		public ArrayList<PlayList> playList;

	}

	//
	// Interface definition
	//

	public interface Callback {
		public void onCompleted(Result result, Response response);
	}
}

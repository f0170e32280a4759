/*
 * Fetches the music station channel list and parses it into a Result of channel kinds, each
 * holding its channels. parseData scans the document for status, reason and channel_kind; each
 * channel_kind goes to kindReadEntry, which reads its title, order and total and hands every
 * nested channel element to ChannelReadEntry. Both entry readers begin and end with require checks
 * on their own tag, so the outer loop resumes just after a fully consumed element. The constructor
 * registers this object as the task callback, and onCompleted forwards getResult() to the listener
 * set through setApiCallback.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.model.Channel;
import com.melnolin.gPhone.model.ChannelKind;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MusicStationApi extends AbstractMelnolinApi<MusicStationApi.Result> implements MelnolinRESTTask.Callback {
	private static final String API_TAG = "channel_list";
	private static final String ns = null;

	public static interface Callback {
		void onCompleted(Result results, MelnolinRESTTask.Response response);
	}

	/**
	 * This is an inner, non-static class, so instances are created through an API object, as
	 * parseData does.
	 */
	public class Result {
		public String status;
		public String reason;
		public ArrayList<ChannelKind> resultList;
	}

	private Callback mCallback;

	public MusicStationApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	public void setApiCallback(Callback c) {
		mCallback = c;
	}

	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public Result parseData(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String data = "";
		Result res = new Result();
		int eventType = parser.getEventType();
		res.resultList = new ArrayList<ChannelKind>();
		// Parsing starts at whatever event the parser is currently on, so a start tag there is
		// examined too.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				data = parser.getName();
				if (data.equals("status")) {
					res.status = readText(parser, "status");
				} else if (data.equals("reason")) {
					res.reason = readText(parser, "reason");
				} else if (data.equals("channel_kind")) {
					res.resultList.add(kindReadEntry(parser, "channel_kind"));
				}

				break;
			}
			eventType = parser.next();
		}
		return res;
	}

	public ChannelKind kindReadEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);
		
		ChannelKind data = new ChannelKind();
		ArrayList<Channel> arrayList = new ArrayList<Channel>();
		String name;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name.equals("channel_kind_title")) {
				data.setChannelKindTitle(readText(parser, "channel_kind_title"));
			} else if (name.equals("channel_kind_order")) {
				// Order and total pass through getIntValue, so unparseable numbers become null
				// instead of failing the parse.
				data.setChannelKindOrder(getIntValue(readText(parser, "channel_kind_order")));
			} else if (name.equals("channel_kind_totals")) {
				data.setChannelKindTotals(getIntValue(readText(parser, "channel_kind_totals")));
			} else if (name.equals("channel")) {
				arrayList.add(ChannelReadEntry(parser, "channel"));
			} else {
				skip(parser);
			}
		}
		// Confirms the loop stopped on this kind's own closing tag; a mismatch throws
		// XmlPullParserException.
		parser.require(XmlPullParser.END_TAG, ns, tag);
		
		// The channel list is attached after the loop, so a kind with no channel children still
		// gets an empty list.
		data.setChannelList(arrayList);
		return data;
	}

	public Channel ChannelReadEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {

		parser.require(XmlPullParser.START_TAG, ns, tag);

		Channel data = new Channel();
		String name;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();

			if (name.equals("channel_title")) {
				data.setChannelTitle(readText(parser, "channel_title"));
			} else if (name.equals("channel_id")) {
				data.setChannelId(readText(parser, "channel_id"));
			} else if (name.equals("channel_cover")) {
				data.setChannelCover(readText(parser, "channel_cover"));
			} else {
				skip(parser);
			}
		}
		// Same closing check as for kinds, keeping kindReadEntry's loop aligned on the kind's
		// children.
		parser.require(XmlPullParser.END_TAG, ns, tag);

		return data;
	}

	/**
	 * Any parse failure, including null input, yields null: "12" gives 12, while "" or "abc" gives
	 * null.
	 */
	protected Integer getIntValue(String str) {
		Integer integer = null;
		try {
			integer = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return integer;
	}
}

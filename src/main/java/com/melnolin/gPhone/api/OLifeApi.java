/*
 * Fetches time periods under the context_time tag and parses each DATA element into an
 * OLife.TimeObject whose id, name, start and end time stay raw strings. parseData collects status,
 * reason and those objects in reply order, and readEntry reads one element and checks its closing
 * tag. Result.getPeriodMap indexes the list by position. The constructor registers this object as
 * the task callback so onCompleted can forward getResult() to the listener.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.model.OLife;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OLifeApi extends AbstractMelnolinApi<OLifeApi.Result> implements
		MelnolinRESTTask.Callback {
	private static final String API_TAG = "context_time";
	private static final String ns = null;

	public static interface Callback {
		void onCompleted(Result results, MelnolinRESTTask.Response response);
	}

	public class Result {
		public String status;
		public String reason;
		public ArrayList<OLife.TimeObject> oLifeDataArrayList;
		private HashMap<Integer, OLife.TimeObject> periodMap;

		/**
		 * Keys are list positions, rebuilt on every call: three DATA entries give keys 0, 1 and 2
		 * in reply order. Returns null only if the list was never set.
		 */
		public HashMap<Integer, OLife.TimeObject> getPeriodMap() {
			periodMap = new HashMap<Integer, OLife.TimeObject>();

			if (oLifeDataArrayList == null) {
				return null;
			}

			int i, length = oLifeDataArrayList.size();
			for (i = 0; i < length; i++) {
				periodMap.put(i, oLifeDataArrayList.get(i));
			}

			return periodMap;
		}
	}

	private Callback mCallback;

	public OLifeApi(Context context) {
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
		res.oLifeDataArrayList = new ArrayList<OLife.TimeObject>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				data = parser.getName();
				if (data.equals("status")) {
					res.status = readText(parser, "status");
				} else if (data.equals("reason")) {
					res.reason = readText(parser, "reason");
				} else if (data.equals("DATA")) {
					res.oLifeDataArrayList.add(readEntry(parser, "DATA"));
				}
				break;
			}
			eventType = parser.next();
		}
		return res;
	}

	public OLife.TimeObject readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);

		OLife.TimeObject data = new OLife.TimeObject();
		String name;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();

			if (name.equals("context_time_id")) {
				data.id = readText(parser, "context_time_id");
			} else if (name.equals("time_name")) {
				data.name = readText(parser, "time_name");
			} else if (name.equals("stime")) {
				// Start and end times are kept as the reply's text, with no parsing or validation.
				data.startTime = readText(parser, "stime");
			} else if (name.equals("etime")) {
				data.endTime = readText(parser, "etime");
			} else {
				skip(parser);
			}
		}

		// Throws XmlPullParserException unless the loop ended on this DATA element's own end tag.
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return data;
	}
}

/*
 * Fetches the list of MV types and parses each mv_type element into an MV.TypeObject holding a
 * typeid and title. parseData collects status, reason and those objects in reply order, and
 * readEntry reads one element's children and skips the rest. Result.getMvTypeMap turns the list
 * into a title-to-typeid lookup. Results reach the listener through onCompleted, because the
 * constructor registers this object as the task callback.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.model.MV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取mv类型列表
 */

public class MvTypeApi extends
		AbstractMelnolinApi<MvTypeApi.Result> implements MelnolinRESTTask.Callback {

	public static interface Callback {
		void onCompleted(Result results, MelnolinRESTTask.Response response);
	}

	public class Result {
		public String status;
		public String reason;
		public ArrayList<MV.TypeObject> mvTypeArrayList;
		private HashMap<String, String> mvTypeMap;

		/**
		 * Builds a fresh map on every call, replacing the previous one. Duplicate titles keep the
		 * last typeid: entries (Pop,1) then (Pop,7) give Pop→7. Returns null only if the list was
		 * never set; parseData always sets it, possibly empty.
		 */
		public HashMap<String, String> getMvTypeMap() {
			mvTypeMap = new HashMap<String, String>();

			if (mvTypeArrayList == null) {
				return null;
			}

			int i, length = mvTypeArrayList.size();
			for (i = 0; i < length; i++) {
				mvTypeMap.put(mvTypeArrayList.get(i).title, mvTypeArrayList.get(
						i).typeid);
			}

			return mvTypeMap;
		}
	}

	private static final String API_TAG = "mv_typelist";
	private final String ns = null;
	private Callback mCallback;

	public MvTypeApi(Context context) {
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
		// The list is created before parsing, so a reply without mv_type elements gives an empty
		// list.
		res.mvTypeArrayList = new ArrayList<MV.TypeObject>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				data = parser.getName();

				if (data.equals("status")) {
					res.status = readText(parser, "status");
				} else if (data.equals("reason")) {
					res.reason = readText(parser, "reason");
				} else if (data.equals("mv_type")) {
					res.mvTypeArrayList.add(readEntry(parser, "mv_type"));
				}

				break;
			}
			eventType = parser.next();
		}
		return res;
	}

	public MV.TypeObject readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {

		parser.require(XmlPullParser.START_TAG, ns, tag);

		MV.TypeObject data = new MV.TypeObject();
		String name;

		// The loop ends at the first END_TAG, so readText and skip must consume each child whole;
		// no closing require check follows here.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();

			if (name.equals("typeid")) {
				data.typeid = readText(parser, "typeid");
			} else if (name.equals("title")) {
				data.title = readText(parser, "title");
			} else {
				skip(parser);
			}
		}

		return data;
	}
}

/*
 * Reads the reply of the high quality playlist call into a Result holding status, reason and one
 * Item per menu element, each with a title, kind and type. After parsing, callers look up a single
 * menu with Result.getItem by type and kind. onCompleted forwards getResult() and the response to
 * the callback set with setApiCallback.
 */
package com.melnolin.gPhone.api;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HQAreaApi extends AbstractMelnolinApi<HQAreaApi.Result> implements
		MelnolinRESTTask.Callback {
	private static final String API_TAG = "hq_playlist";

	private Callback mCallback;
	private final String ns = null;

	public interface Callback {
		public void onCompleted(Result result, MelnolinRESTTask.Response response);
	}

	public HQAreaApi(Context context) {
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
	public Result parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		Result result = new Result();
		// Set before parsing, so getItem sees an empty list rather than null once a reply has been
		// parsed.
		result.itemArrayList = new ArrayList<Item>();

		int event_type = parser.getEventType();
		while (event_type != XmlPullParser.END_DOCUMENT) {

			if (event_type != XmlPullParser.START_TAG) {
				event_type = parser.next();
				continue;
			}

			String name = parser.getName();
			if (name.equals("status")) {
				result.status = readText(parser, "status");
			} else if (name.equals("reason")) {
				result.reason = readText(parser, "reason");
			} else if (name.equals("menu")) {
				result.itemArrayList.add(readEntry(parser, "menu"));
			}
			event_type = parser.next();
		}

		return result;
	}

	public class Result {
		public String status;
		public String reason;
		private ArrayList<Item> itemArrayList;
		private HashMap<String, Item> itemMap;

		/**
		 * Rebuilds itemMap on each call from the items whose type equals the given type, keyed by
		 * kind, so a later item of the same kind replaces an earlier one. For example, items typed
		 * a, a and b, all of kind 1, give the second item for getItem("a", "1"). Returns null when
		 * nothing matches or the list was never set, and throws NullPointerException if type is
		 * null.
		 */
		@SuppressLint("UseSparseArrays")
		public Item getItem(String type, String kind) {
			itemMap = new HashMap<String, Item>();
			if (itemArrayList != null) {
				int length = itemArrayList.size();
				for (int i = 0; i < length; i++) {
					if (type.equals(itemArrayList.get(i).type)) {
						itemMap.put(itemArrayList.get(i).kind, itemArrayList.get(i));
					}
				}
				return itemMap.get(kind);
			}
			return null;
		}
	}

	/**
	 * Reads title, kind and type from one menu element and skips other children. It returns at the
	 * first end tag that next() yields, without checking that tag's name.
	 */
	public Item readEntry(XmlPullParser parser, String end_tag) throws XmlPullParserException,
			IOException {
		parser.require(XmlPullParser.START_TAG, ns, end_tag);
		Item item = new Item();
		while (true) {
			int event = parser.next();
			if (event == XmlPullParser.END_TAG) {
				break;
			} else if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			} else {
				String name = parser.getName();
				if (name.equals("title")) {
					item.title = readText(parser, "title");
				} else if (name.equals("kind")) {
					item.kind = readText(parser, "kind");
				} else if (name.equals("type")) {
					item.type = readText(parser, "type");
				} else {
					skip(parser);
				}
			}
		}

		return item;
	}

	public class Item {
		public String kind;
		public String title;
		public String type;
	}
}

/*
 * Fetches items under the context_item tag and parses each DATA element into an OLife.ItemObject
 * carrying its id, name and image URL. parseData collects status, reason and the items in reply
 * order, and readEntry reads one element, skipping unknown children and checking its closing tag.
 * The constructor registers this object as the task callback; onCompleted passes getResult() and
 * the response to the listener set through setApiCallback, and drops them when none is set.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.model.OLife;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OLifeItemApi extends AbstractMelnolinApi<OLifeItemApi.Result>
		implements MelnolinRESTTask.Callback {

	private static final String API_TAG = "context_item";
	private static final String ns = null;

	public static interface Callback {
		void onCompleted(Result results, MelnolinRESTTask.Response response);
	}

	public class Result {
		public String status;
		public String reason;
		public ArrayList<OLife.ItemObject> oLifeItemArrayList;
	}

	private Callback mCallback;

	public OLifeItemApi(Context context) {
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
		// Created before the loop, so a reply without DATA elements yields an empty list rather
		// than null.
		res.oLifeItemArrayList = new ArrayList<OLife.ItemObject>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				data = parser.getName();
				if (data.equals("status")) {
					res.status = readText(parser, "status");
				} else if (data.equals("reason")) {
					res.reason = readText(parser, "reason");
				} else if (data.equals("DATA")) {
					res.oLifeItemArrayList.add(readEntry(parser, "DATA"));
				}				
				break;
			}
			eventType = parser.next();
		}
		return res;
	}

	public OLife.ItemObject readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, tag);

		OLife.ItemObject data = new OLife.ItemObject();
		String name;

		// The loop stops at the first END_TAG, so readText and skip must each consume their child
		// fully.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();

			if (name.equals("context_item_id")) {
				data.context_item_id = readText(parser, "context_item_id");
			} else if (name.equals("item_name")) {
				data.item_name = readText(parser, "item_name");
			} else if (name.equals("image_url")) {
				data.image_url = readText(parser, "image_url");
			} else {
				skip(parser);
			}
		}
		// Verifies the loop ended on this DATA element's own end tag; otherwise
		// XmlPullParserException aborts the parse.
		parser.require(XmlPullParser.END_TAG, ns, tag);

		return data;
	}
}

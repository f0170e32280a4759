/*
 * Handles the reply of the Facebook binding call. parseData keeps only the text of the status tag
 * in Result, and onCompleted hands getResult() and the response to the callback set with
 * setFbBindCallback.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FbBindApi extends AbstractMelnolinApi<FbBindApi.Result> implements
		MelnolinRESTTask.Callback {
	private static final String API_TAG = "fb_bind_melnolin";

	private Callback mCallback;

	public interface Callback {
		public void onCompleted(Result result, MelnolinRESTTask.Response response);
	}

	public FbBindApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	public void setFbBindCallback(Callback c) {
		mCallback = c;
	}

	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	/**
	 * Every other tag is passed over; if status appears more than once the last value is kept, and
	 * with none it stays null.
	 */
	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		Result result = new Result();

		int event_type = parser.getEventType();
		while (event_type != XmlPullParser.END_DOCUMENT) {

			if (event_type != XmlPullParser.START_TAG) {
				event_type = parser.next();
				continue;
			}
			String name = parser.getName();
			if (name.equals("status")) {
				result.status = readText(parser, "status");
			}

			event_type = parser.next();
		}

		return result;
	}

	public class Result {
		public String status;
	}
}

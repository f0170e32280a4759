/*
 * Posts a report to the "report_q_json" API with no retries and one-minute connect and read
 * timeouts. The object is its own task Callback and forwards getResult() with the raw Response to
 * the ApiCallback. parseData sets isSuccess when a status element reads "0" and keeps the reason
 * text.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportApi extends AbstractMelnolinApi<ReportApi.Result> implements MelnolinRESTTask.Callback {
	
	private static final String API_TAG = "report_q_json";
	/**
	 * Zero installs a retry handler that allows no retries, unlike the -1 default, which leaves
	 * the client's own handler in place.
	 */
	private static final int RETRY_COUNT = 0; 
	
	private ReportApi.ApiCallback mCallback;

	public ReportApi(Context context) {
		super(context, API_TAG, RETRY_COUNT, 60000, 60000);
		super.setCallback(this);
	}
	
	public void setApiCallback(ReportApi.ApiCallback callback) {
		mCallback = callback;
	}
	
	@Override
	public void onCompleted(Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		Result result = new Result();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = null;
			switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equals("status")) {
						// readText is called once per status element; any value other than "0"
						// leaves isSuccess false.
						if ("0".equals(readText(parser, "status"))) {
							result.isSuccess = true;
						}
					} else if (name.equals("reason")) {
						result.reason = readText(parser, "reason");
					}
					break;
			}
			eventType = parser.next();
		}
		return result;
	}

	public class Result {
		/**
		 * True when the returned status is "0".
		 */
		public boolean isSuccess = false;
		public String reason;
	}
	
	//
	// Interface definition
	//
	
	public interface ApiCallback {
		public void onCompleted(Result result, Response response);
	}
}

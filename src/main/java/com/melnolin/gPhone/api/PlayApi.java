/*
 * Asks the "play" API for a play URL and reports back through its own ApiCallback. The constructor
 * registers the object as its own task Callback, so onCompleted passes getResult() together with
 * the raw Response to the ApiCallback. parseData scans the reply XML for a play_url element and
 * stores its text in Result.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlayApi extends AbstractMelnolinApi<PlayApi.Result> implements MelnolinRESTTask.Callback {
	
	private static final String API_TAG = "play";
	
	private ApiCallback mCallback;

	public PlayApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}
	
	public void setApiCallback(ApiCallback callback) {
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
                    if (name.equals("play_url")) {
                    	result.playUrl = readText(parser, "play_url");
                    }
                    break;
            }
            eventType = parser.next();
        }
		return result;
	}
	
	public class Result {
		public String playUrl;
	}
	
	//
	// Interface definition
	//
	
	public interface ApiCallback {
		public void onCompleted(Result result, Response response);
	}

}

/*
 * Requests ad information and returns the status, reason, title, picture link and play link read
 * from the XML reply. The constructor registers the object as its own REST callback. onCompleted
 * then forwards the parsed result and the response to whatever ApiCallback was set.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Ad Information
 * <p> Gets ad information, e.g. <br>
 * 1. Ads's Title <br>
 * 2. Ads's photo link <br>
 * 3.Ads's play link
 *
 */
public class AdInfoApi extends AbstractMelnolinApi<AdInfoApi.Result> implements MelnolinRESTTask.Callback{

	private static final String API_TAG = "get_ad_info";
	private ApiCallback mCallback;
	
	/**
	 * API Constructor
	 * @param context context
	 */
	public AdInfoApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}
	
	
	// ####################### Callback Section ######################
	
	/**
	 * ApiCallback
	 * @param callback success and failed callback 
	 */
	public void setApiCallback(ApiCallback callback) {
		mCallback = callback;
	}
	
	public interface ApiCallback {
		public void onCompleted(Result result, Response response);
	}
	
	@Override
	public void onCompleted(Response response) {
		// With no ApiCallback set, the completion is dropped.
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	/**
	 * Parsing Return Data
	 */
	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		Result result = new Result();
		
		// Starts on the root start tag, where parse left the parser.
		int eventType = parser.getEventType();
		
		// Every event in the document is visited, so a matching tag at any depth is read, and a
		// repeated tag keeps its last value. Unmatched tags are walked through, not skipped.
		while(eventType != XmlPullParser.END_DOCUMENT){
			
			switch(eventType){
				case XmlPullParser.START_TAG:
					String eventName = parser.getName();
					if(eventName.equals("status")){
						result.status = readText(parser, "status");
					}else if(eventName.equals("reason")){
						result.reason = readText(parser, "reason");
					}else if (eventName.equals("ad_play_url")){
						result.ad_play_url = readText(parser, "ad_play_url");
					}else if (eventName.equals("ad_title")){
						result.ad_title = readText(parser, "ad_title");
					}else if (eventName.equals("ad_pic_url")){
						result.ad_pic_url = readText(parser, "ad_pic_url");
					}
					break;
			}
			eventType = parser.next();
		}
		
		return result;
	}
	
	/**
	 * API output return class
	 *
	 */
	public class Result{
		public String status;
		public String reason;
		public String ad_play_url;
		public String ad_title;
		public String ad_pic_url;
	}
}

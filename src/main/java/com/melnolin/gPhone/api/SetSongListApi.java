/*
 * Replaces the song list of one playlist through the SNS servlet named by the constructor tag.
 * execute joins the song ids with commas inside songid and song_data elements. It then adds
 * playlist_id, a playlist_title built from null and playlist_data, and wraps the result with
 * SnsRequestBuilder. The request is passed to FileUtils.sendCrashLog and then sent by running the
 * task. The object is its own task Callback and forwards getResult() with the raw Response;
 * parseData reads returnCode, description and timestamp.
 */
package com.melnolin.gPhone.api;

import com.melnolin.MelnolinApi.SnsRequestBuilder;
import android.content.Context;
import android.text.TextUtils;

import com.melnolin.model.Song;
import com.melnolin.gPhone.util.FileUtils;
import com.melnolin.gPhone.util.GPhoneUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetSongListApi extends AbstractMelnolinApi<SetSongListApi.Result> implements MelnolinRESTTask.Callback {
	
	public static final String API_TAG = "SetPlayList";
	
	private ApiCallback mCallback;
	
	/**
	 * The API_TAG parameter shadows the static API_TAG field, and the parameter is what selects
	 * the servlet.
	 */
	public SetSongListApi(Context context,String API_TAG) {
		super(context, API_TAG, true);
		super.setCallback(this);
	}
	
	public void execute(ArrayList<Song> arrayList, String id) {
		String params ="";
		// Ids are joined in list order with no trailing comma; for example, songs 11, 22 and 33
		// give "11,22,33". A null list throws NullPointerException here.
		for(int i = 0 ; i<arrayList.size() ; i++){
			params+=arrayList.get(i).getSongId();
			if(i!=arrayList.size()-1)
				params+=",";
		}
		// An empty list leaves params empty and unwrapped, so playlist_data carries no songid
		// element.
		if(!TextUtils.isEmpty(params)){
			params = GPhoneUtil.snsXmlAppend("songid", params);
			params = GPhoneUtil.snsXmlAppend("song_data", params);
		}
		
		String param = "";
		param+= GPhoneUtil.snsXmlAppend("playlist_id", id);
		param += GPhoneUtil.snsXmlAppend("playlist_title", null);
		param += GPhoneUtil.snsXmlAppend("playlist_data", params);
		param = SnsRequestBuilder.buildSnsRequestXml(getContext(), param);
		// The full request string is passed to sendCrashLog before the task runs.
		FileUtils.sendCrashLog(getContext(), SetSongListApi.class.getSimpleName()+" params:"+param, SetSongListApi.class.getSimpleName());
		super.execute(param);
	}
	
	/**
	 * A call with no arguments resolves to this empty overload rather than the inherited varargs
	 * execute, so nothing is sent.
	 */
	public void execute() {
		// Intentionally left blank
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
					if (name.equals("returnCode")) {
						if ("00000000".equals(readText(parser, "returnCode"))) {
							result.isSuccess = true;
						}
					} else if (name.equals("description")) {
						result.reason = readText(parser, "description");
					}else if(name.equals("timestamp")){
						// A non-numeric timestamp makes Integer.valueOf throw
						// NumberFormatException; if the element is absent, timestamp stays 0.
						result.timestamp = Integer.valueOf(readText(parser,"timestamp"));
					}
					break;
			}
			eventType = parser.next();
		}
		return result;
	}
	
	
	//
	// Inner class
	//
	
	public class Result {
		
		/**
		 * True when returnCode is "00000000".
		 */
		public boolean isSuccess = false;
		/**
		 * Text of the description element.
		 */
		public String reason;
		public int timestamp;
		
	}
	
	//
	// Interface definition
	//
	
	public interface ApiCallback {
		public void onCompleted(Result result, Response response);
	}

}

package com.melnolin.gPhone.api;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * check user status
 * <p> Verifies the user's ticket and returns the login state.
 * 
 */
public class CheckUserStatusApi extends AbstractMelnolinApi<CheckUserStatusApi.Result> implements MelnolinRESTTask.Callback{

	private static final String API_TAG = "checkUserStatus";
	private Callback mCallback;
	
	/**
	 * API Constructor
	 * @param context context
	 */
	public CheckUserStatusApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}
	
	// ####################### Callback Section ######################
	
	/**
	 * ApiCallback
	 * @param callback success and failed callback 
	 */
	public void setApiCallback(Callback callback) {
		mCallback = callback;
	}
	
	public interface Callback {
		public void onCompleted(Result result, Response response);
	}
	
	@Override
	public void onCompleted(Response response) {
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
		
		int eventType = parser.getEventType();
		
		// status, reason and login match at any depth, and any missing tag leaves its field null.
		// A repeated tag keeps the last value.
		while(eventType != XmlPullParser.END_DOCUMENT){
			
			switch(eventType){
				case XmlPullParser.START_TAG:
					String eventName = parser.getName();
					if(eventName.equals("status")){
						result.status = readText(parser, "status");
					}else if(eventName.equals("reason")){
						result.reason = readText(parser, "reason");
					}else if (eventName.equals("login")){
						result.login = readText(parser, "login");
					}
					break;
			}
			eventType = parser.next();
		}
		
		return result;
	}
	
	/** 
	 * API execution
	 * @param uid
	 * @param ticket
	 * @param pay_type_id
	 */
	public void execute(String uid, String ticket, String pay_type_id){
		// Fields are sent in the order userid, ticket, pay_type_id. A null argument is formatted
		// as the text "null".
		String params = String.format("from=android&userid=%s&ticket=%s&pay_type_id=%s",
				uid, ticket, pay_type_id);
		super.execute(params);
	}
	
	/**
	 * API output return class
	 *
	 */
	public class Result{
		public String status;
		public String reason;
		public String login;
	}
}

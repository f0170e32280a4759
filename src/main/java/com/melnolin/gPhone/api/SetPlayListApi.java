/*
 * Sends playlist changes to the SNS servlet named by the constructor tag, such as
 * SetPlayListCollection or SetTrackListCollection. execute wraps each playlist in a playlist XML
 * element with an actionID of ADD, DEL, UPD or CANCEL and joins the elements. It then wraps them
 * with SnsRequestBuilder and runs the task with that string. The object is its own task Callback,
 * so onCompleted forwards getResult() with the raw Response to the ApiCallback. parseData reads
 * returnCode, description and timestamp from the reply.
 */
package com.melnolin.gPhone.api;

import com.melnolin.MelnolinApi.SnsRequestBuilder;
import android.content.Context;

import com.melnolin.gPhone.model.UserPlaylist;
import com.melnolin.gPhone.util.GPhoneUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SetPlayListApi extends AbstractMelnolinApi<SetPlayListApi.Result> implements MelnolinRESTTask.Callback {
	
	public static final String API_TAG_SETPLAYLIST = "SetPlayListCollection";
	public static final String API_TAG_SETTRACKLIST = "SetTrackListCollection";
	
	/**
	 * Action codes for geneParams; they differ from the actionID strings that are sent, for
	 * example DELETE sends "DEL".
	 */
	public static final int ADD = 1;
	public static final int DELETE = 2;
	public static final int UPDATE = 3;
	public static final int CANCEL = 4;
	
	private ApiCallback mCallback;
	
	public SetPlayListApi(Context context,String API_TAG) {
		super(context, API_TAG, true);
		super.setCallback(this);
	}
		
	/**
	 * Playlists and actions pair up by index, so both must have the same length; a null argument
	 * or a length mismatch throws IllegalArgumentException before anything is sent. For example,
	 * two playlists with {ADD, DELETE} yield two playlist elements in that order.
	 */
	public void execute(ArrayList<UserPlaylist> arrayList, int[] actions) {
		if (arrayList == null || actions == null || arrayList.size() != actions.length) {
			throw new IllegalArgumentException("size mismatch ?");
		}
		String param = "";
		for (int i = 0; i < arrayList.size(); i++) {
			param += geneParams(arrayList.get(i), actions[i]);
		}
		param = SnsRequestBuilder.buildSnsRequestXml(getContext(), param);
		super.execute(param);
	}
	
	public void execute(UserPlaylist userPlaylist, int action) {
		String param = "";
		param += geneParams(userPlaylist, action);
		param = SnsRequestBuilder.buildSnsRequestXml(getContext(), param);
		super.execute(param);
	}

	/**
	 * A call with no arguments resolves to this empty overload rather than the inherited varargs
	 * execute, so nothing is sent.
	 */
	public void execute() {
		// Intentionally left blank
	}
		
	
	
	/**
	 * ADD and UPDATE send the id, title, type and index, while DELETE and CANCEL send only the id.
	 * An unknown action returns an empty string, so that playlist adds nothing to the request.
	 */
	private String geneParams (UserPlaylist userPlaylist, int action) {
		String param = "";
		switch (action) {
			case ADD:
				param += GPhoneUtil.snsXmlAppend("actionID", "ADD");
				param += GPhoneUtil.snsXmlAppend("playlist_id", userPlaylist.getId());
				param += GPhoneUtil.snsXmlAppend("playlist_title", userPlaylist.getTitle());
				param += GPhoneUtil.snsXmlAppend("playlist_type", userPlaylist.getType() + "");
				param += GPhoneUtil.snsXmlAppend("playlist_idx", userPlaylist.getIndex() + "");
				// Wraps the children built so far, such as actionID and playlist_id, inside one
				// playlist element.
				param = GPhoneUtil.snsXmlAppend("playlist", param);
				break;
			case DELETE:
				param += GPhoneUtil.snsXmlAppend("actionID", "DEL");
				
				param += GPhoneUtil.snsXmlAppend("playlist_id", userPlaylist.getId());
				param = GPhoneUtil.snsXmlAppend("playlist", param);
				break;
			case UPDATE:
				param += GPhoneUtil.snsXmlAppend("actionID", "UPD");
				param += GPhoneUtil.snsXmlAppend("playlist_id", userPlaylist.getId());
				param += GPhoneUtil.snsXmlAppend("playlist_title", userPlaylist.getTitle());
				param += GPhoneUtil.snsXmlAppend("playlist_type", userPlaylist.getType() + "");
				param += GPhoneUtil.snsXmlAppend("playlist_idx", userPlaylist.getIndex() + "");
				param = GPhoneUtil.snsXmlAppend("playlist", param);
				break;
			// CANCEL carries only the id.
			case CANCEL:
				param += GPhoneUtil.snsXmlAppend("actionID", "CANCEL");
				param += GPhoneUtil.snsXmlAppend("playlist_id", userPlaylist.getId());
				param = GPhoneUtil.snsXmlAppend("playlist", param);
				break;
			default:
				break;
		}
		return param;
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
						// NumberFormatException, which ends parsing.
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
		/**
		 * Stays 0 if the reply has no timestamp element.
		 */
		public int timestamp;
		
	}
	
	//
	// Interface definition
	//
	
	public interface ApiCallback {
		public void onCompleted(Result result, Response response);
	}

}

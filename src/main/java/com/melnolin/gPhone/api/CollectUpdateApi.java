/*
 * Sends add, update or delete changes to the user's collected albums and singers, and turns the
 * XML reply into a Result. The caller registers a Callback with setApiCallback, then calls an
 * execute overload. That overload builds a parameter string from the auth id string, the type, the
 * event type and a JSON content array of event_id and sort pairs. When the base request finishes,
 * onCompleted here passes getResult() and the raw response to that callback.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.model.Singer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for update user favorite album/singer.
 * 
 */
public class CollectUpdateApi extends AbstractMelnolinApi<CollectUpdateApi.Result> implements MelnolinRESTTask.Callback {

	private static final String API_TAG = "setcollect";
	/**
	 * These values and ALBUM/SINGER are sent as plain numbers, so INSERT and ALBUM are both 0;
	 * each must go in its own argument.
	 */
	public static final int INSERT = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;
	public static final int ALBUM = 0;
	public static final int SINGER = 1;
	private Callback mCallback;

	public interface Callback {
		public void onCompleted(Result result, MelnolinRESTTask.Response response);
	}

	public CollectUpdateApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	/**
	 * Sends nothing; requests go out through the overloads that take a type and an event type.
	 */
	public void execute() {
		return;
	}

	/**
	 * Update favorite list.
	 * 
	 * @param type
	 *            : 0 for album, 1 for singer.
	 * @param event_type
	 *            : 0 insert, 1 update, 2 delete.
	 * @param alist
	 *            : album list
	 * @param slist
	 *            : singer list
	 */
	public void execute(int type, int event_type, ArrayList<Album> alist, ArrayList<Singer> slist) {
		String params = MelnolinAccountManager.getInstance().getAuthIdString();
		// The type parameter follows the auth id string directly, with no separator added here.
		params += "type=" + type + "&event_type=" + event_type;

		// Each non-empty list gets its own geneParams call, so with both lists given the string
		// holds two content parameters, each followed by "&".
		if (alist != null && alist.size() > 0)
			params += geneParams(alist, null);
		if (slist != null && slist.size() > 0)
			params += geneParams(null, slist);

		super.execute(params);
	}

	/**
	 * Update one favorite collect.
	 */
	public void execute(int type, int action, String id, int sortIndex) {

		String params = MelnolinAccountManager.getInstance().getAuthIdString();
		params += "type=" + type + "&event_type=" + action;

		JSONArray contentArray = new JSONArray();
		JSONObject content = new JSONObject();
		try {
			content.put("event_id", id);
			content.put("sort", sortIndex);
		} catch (JSONException e) {
		}
		contentArray.put(content);

		if (contentArray.length() > 0) {
			params += "&content=" + contentArray;
			super.execute(params);
		}

	}

	/**
	 * Builds one JSON array, album items first and then singer items, each as {event_id, sort}.
	 * Returns "&content=" plus that array and a trailing "&"; with no items it returns just "&".
	 */
	private String geneParams(ArrayList<Album> aList, ArrayList<Singer> sList) {
		String param = "";
		JSONArray contentArray = new JSONArray();

		if (aList != null && aList.size() > 0) {
			for (Album album : aList) {
				JSONObject content = new JSONObject();
				try {
					content.put("event_id", album.getAlbumId());
					content.put("sort", album.getSortIndex());
				} catch (JSONException e) {
				}
				contentArray.put(content);
			}
		}

		if (sList != null && sList.size() > 0) {
			for (Singer singer : sList) {
				JSONObject sContent = new JSONObject();
				try {
					sContent.put("event_id", singer.getSingerId());
					sContent.put("sort", singer.getSortIndex());
				} catch (JSONException e) {
				}
				contentArray.put(sContent);
			}
		}

		if (contentArray.length() > 0)
			param += "&content=" + contentArray;

		return (param + "&");
	}

	public void setApiCallback(Callback c) {
		mCallback = c;
	}

	/**
	 * The base task calls this when the request ends; nothing is forwarded when no callback is
	 * set.
	 */
	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	/**
	 * Walks every start tag in the reply at any depth; status "0" sets isSuccess, any other status
	 * leaves it false, and a repeated reason or ts tag overwrites the earlier value.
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
			String tag = parser.getName();
			if (tag.equals("status")) {
				if ("0".equals(readText(parser, "status")))
					result.isSuccess = true;
			} else if (tag.equals("reason")) {
				result.reason = readText(parser, "reason");
			} else if (tag.equals("ts")) {
				result.timestamp = readText(parser, "ts");
			}
			event_type = parser.next();
		}

		return result;
	}

	public class Result {
		public boolean isSuccess = false;
		public String reason;
		public String timestamp;
	}

}

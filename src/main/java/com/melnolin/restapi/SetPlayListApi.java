/*
 * Builds playlist change requests, sends them and reads the reply into a success flag, a reason
 * and a timestamp. setPlaylist and setPlaylists pass each playlist and its action code to
 * buildPlaylistParams, join the fragments, wrap them with SnsRequestBuilder and hand the result to
 * execute. The request path comes from the constructor. parseResponse treats returnCode "00000000"
 * as success.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.SnsRequestBuilder;
import com.melnolin.model.Attribute;
import com.melnolin.model.UserPlaylist;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SetPlayListApi extends
		XmlResultApi<SetPlayListApi.Result> {

	/**
	 * Action codes read by buildPlaylistParams; any other value matches no case and adds an empty
	 * fragment.
	 */
	public static final int ADD = 1;
	public static final int DELETE = 2;
	public static final int UPDATE = 3;
	public static final int CANCEL = 4;
	public static final int UPDATE_ATTRIBUTE = 5;

	public class Result {
		public boolean isSuccess = false;
		public Long timestamp;
		public String reason;
	}

	private static final String TAG = SetPlayListApi.class.getSimpleName();

	public SetPlayListApi(Context context, String systemPath) {
		super(context, systemPath, true);
	}

	public void setPlaylist(UserPlaylist onePlaylist, int action) {
		String requestBody = "";

		requestBody += buildPlaylistParams(onePlaylist, action);

		String finalXmlBody = SnsRequestBuilder.buildSnsRequestXml(
				this.getContext(), requestBody);
		// Logs the complete request XML at error level before sending it.
		Log.e(TAG,
				"setplaylistapi request: " + finalXmlBody
				);
		super.execute(finalXmlBody);
	}

	public void setPlaylists(ArrayList<UserPlaylist> list, int[] actions) {
		// Actions are paired with playlists by index. For example, three playlists with two
		// actions throw IllegalArgumentException before anything is built or sent.
		if (list == null || actions == null || list.size() != actions.length) {
			throw new IllegalArgumentException("size mismatch ?");
		}
		// An empty list with an empty array passes the check and sends a request with an empty
		// body.
		String requestBody = "";
		for (int i = 0; i < list.size(); i++) {
			UserPlaylist onePlaylist = list.get(i);
			requestBody += buildPlaylistParams(onePlaylist, actions[i]);
		}
		super.execute(SnsRequestBuilder.buildSnsRequestXml(this.getContext(),
				requestBody));
	}

	/**
	 * In the ADD, UPDATE and UPDATE_ATTRIBUTE cases, playlist_type carries getFollowerCount and
	 * playlist_idx carries getSongCount.
	 */
	private String buildPlaylistParams(UserPlaylist onePlaylist, int action) {
		String requestBody = "";
		switch (action) {
		case ADD:
			// pack addplaylist request
			requestBody += XmlUtility.wrapWithTag("actionID", "ADD");
			requestBody += XmlUtility.wrapWithTag("playlist_id",
					onePlaylist.getPlaylistId());
			requestBody += XmlUtility.wrapWithTag("playlist_title",
					onePlaylist.getTitle());
			requestBody += XmlUtility.wrapWithTag("playlist_type",
					onePlaylist.getFollowerCount() + "");
			requestBody += XmlUtility.wrapWithTag("playlist_idx",
					onePlaylist.getSongCount() + "");
			requestBody = XmlUtility.wrapWithTag("playlist", requestBody);

			break;
		case DELETE:
			// DELETE and CANCEL send only the action and the playlist id.
			requestBody += XmlUtility.wrapWithTag("actionID", "DEL");
			requestBody += XmlUtility.wrapWithTag("playlist_id",
					onePlaylist.getPlaylistId());
			requestBody = XmlUtility.wrapWithTag("playlist", requestBody);

			break;
		case CANCEL:
			requestBody += XmlUtility.wrapWithTag("actionID", "CANCEL");
			requestBody += XmlUtility.wrapWithTag("playlist_id",
					onePlaylist.getPlaylistId());
			requestBody = XmlUtility.wrapWithTag("playlist", requestBody);
			break;
		case UPDATE_ATTRIBUTE:
			// Sends the same "UPD" action as UPDATE; it differs only by the playlist_attribute
			// children and the isAttribute flag.
			requestBody += XmlUtility.wrapWithTag("actionID", "UPD");
			requestBody += XmlUtility.wrapWithTag("playlist_id",
					onePlaylist.getPlaylistId());
			requestBody += XmlUtility.wrapWithTag("playlist_title",
					onePlaylist.getTitle());
			requestBody += XmlUtility.wrapWithTag("playlist_type",
					onePlaylist.getFollowerCount() + "");
			requestBody += XmlUtility.wrapWithTag("playlist_idx",
					String.valueOf(onePlaylist.getSongCount()));

			ArrayList<Attribute> mAttrs = onePlaylist.getAttributes();
			// getAttributes must return a non-null list, or the for-each loop throws
			// NullPointerException.
			for (Attribute attribute : mAttrs) {
				requestBody += XmlUtility.wrapWithTag("playlist_attribute",
						attribute.getAttribute_id() + "");
				Log.e(TAG, "ADD Attribute " + attribute.getAttribute_id());
			}
			requestBody = XmlUtility.wrapWithTag("playlist", requestBody);
			// The isAttribute flag is placed ahead of the wrapped playlist fragment, not inside
			// it.
			requestBody = XmlUtility.wrapWithTag("isAttribute", String.valueOf(1)) + requestBody;
			break;
		case UPDATE:
			requestBody += XmlUtility.wrapWithTag("actionID", "UPD");
			requestBody += XmlUtility.wrapWithTag("playlist_id",
					onePlaylist.getPlaylistId());
			requestBody += XmlUtility.wrapWithTag("playlist_title",
					onePlaylist.getTitle());
			requestBody += XmlUtility.wrapWithTag("playlist_type",
					onePlaylist.getFollowerCount() + "");
			requestBody += XmlUtility.wrapWithTag("playlist_idx",
					onePlaylist.getSongCount() + "");
			requestBody = XmlUtility.wrapWithTag("playlist", requestBody);
			break;
		}

		return requestBody;
	}

	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		Result retObj = new Result();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();

				if (tagName.equals("returnCode")) {
					String returnCode = XmlUtility.readText(parser,
							"returnCode");
					// Calling equals on the constant avoids a NullPointerException when readText
					// returns null; any other code leaves isSuccess false.
					if ("00000000".equals(returnCode)) {
						retObj.isSuccess = true;
					}
				} else if (tagName.equals("description")) {
					retObj.reason = XmlUtility.readText(parser, "description");
				} else if (tagName.equals("timestamp")) {
					// An empty or non-numeric timestamp makes Long.valueOf throw
					// NumberFormatException, which ends parsing.
					retObj.timestamp = Long.valueOf(XmlUtility.readText(parser,
							"timestamp"));
				}

			}
			eventType = parser.next();
		}
		return retObj;
	}// end parseResponse

	@Override
	public String getTaskName() {
		return TAG;
	}

}// end class

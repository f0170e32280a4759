/*
 * Builds the XML that sets a playlist's songs and parses the reply to that request.
 * buildSongListXml is static and only returns the wrapped XML; this class never calls execute
 * itself. parseResponse reads returnCode, description and timestamp, with "00000000" meaning
 * success.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.SnsRequestBuilder;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SetSongListApi extends
		XmlResultApi<SetSongListApi.Result> {
	public static String buildSongListXml(Context context,
			ArrayList<Song> songs, String playlistId) {
		String requestBody = "";
		String finalXmlBody = "";
		String songList = "" ;

		// song ids are joined with commas
		for (int i = 0; i < songs.size(); i++) {
			songList += songs.get(i).getGuid();
			if (i != songs.size() - 1)
				songList += ",";

		}
		
		// With no songs, song_data is left out and playlist_data wraps an empty string.
		if(!TextUtils.isEmpty(songList)){
			songList = XmlUtility.wrapWithTag("song_data", 
					XmlUtility.wrapWithTag("songid", songList));
		}

		requestBody = XmlUtility.wrapWithTag("playlist_id", playlistId)
				+ XmlUtility.wrapWithTag("playlist_title", null)
				+ XmlUtility.wrapWithTag("playlist_data",
						songList);
		
		finalXmlBody = SnsRequestBuilder.buildSnsRequestXml(context,
				requestBody);
		

		return finalXmlBody;
	}

	public class Result {
		public boolean isSuccess = false;
		public Long timestamp;
		public String reason;
	}

	public SetSongListApi(Context context, String systemPath) {
		super(context, systemPath, true);
	}

	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		Result returnValue = new Result();
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();

				if (tagName.equals("returnCode")) {
					String returnCode = XmlUtility.readText(parser,
							"returnCode");
					// Any other code, or a missing returnCode, leaves isSuccess false.
					if ("00000000".equals(returnCode)) {
						returnValue.isSuccess = true;
					}
				} else if (tagName.equals("description")) {
					returnValue.reason = XmlUtility
							.readText(parser, "description");
				} else if (tagName.equals("timestamp")) {
					// An empty or non-numeric timestamp makes Long.valueOf throw
					// NumberFormatException.
					returnValue.timestamp = Long.valueOf(XmlUtility.readText(
							parser, "timestamp"));
				}

			}
			eventType = parser.next();
		}
		return returnValue;
	}

	@Override
	public String getTaskName() {
		return SetSongListApi.class.getSimpleName();
	}

}// end class

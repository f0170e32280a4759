/*
 * Parses the "singer_playlistrand" reply into status, reason and a song_ids string. No method here
 * builds a request. song_ids is kept as the raw text and is not split into separate ids.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SingerPlaylistRandApi extends
		XmlResultApi<SingerPlaylistRandApi.Result> {

	private static final String API_TAG = "singer_playlistrand";


	public class Result {
		public String status, reason;
		public String song_ids;
	}

	public SingerPlaylistRandApi(Context context) {
		super(context, API_TAG, false);
	}

	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		Result returnResult = new Result();

		int eventType = parser.getEventType();
		// Any of the three tags missing from the reply leaves its field null.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();

				if (tagName.equals("status")) {
					returnResult.status = XmlUtility.readText(parser, "status");
				} else if (tagName.equals("reason")) {
					returnResult.reason = XmlUtility.readText(parser, "reason");
				} else if (tagName.equals("song_ids")) {
					returnResult.song_ids = XmlUtility.readText(parser, "song_ids");
				} 

			}
			eventType = parser.next();
		}
		
		return returnResult;
	}// end parseResponse

	@Override
	public String getTaskName() {
		// Returns "SingerPlaylistRandApi", the simple class name.
		return SingerPlaylistRandApi.class.getSimpleName();
	}

}

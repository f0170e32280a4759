/*
 * Requests the "fb_share_info" endpoint and reads the XML reply into a ShareApiResult holding six
 * text fields. The constructor registers this object as the base class callback. When the request
 * completes, onCompleted passes getResult() and the response on to the Callback set through
 * setShareApiCallback. If no Callback is set, it does nothing.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareApi extends AbstractMelnolinApi<ShareApi.ShareApiResult> implements MelnolinRESTTask.Callback {
	private static final String API_TAG = "fb_share_info";
	
	private Callback mCallback;
	
	public ShareApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}

	public void setShareApiCallback(Callback callback) {
		this.mCallback = callback;
	}
	
	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public ShareApiResult parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		ShareApiResult result = new ShareApiResult();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Tags are matched by name at any depth. If a name appears twice, the later text
				// overwrites the earlier one. A field whose tag never appears stays null.
				if (name.equals("link")) {
					result.link = readText(parser, "link");
				} else if (name.equals("picture")) {
					result.picture = readText(parser, "picture");
				} else if (name.equals("name")) {
					result.name = readText(parser, "name");
				} else if (name.equals("caption")) {
					result.caption = readText(parser, "caption");
				} else if (name.equals("description")) {
					result.description = readText(parser, "description");
				} else if (name.equals("message")) {
					result.message = readText(parser, "message");
				}
			}
			event = parser.next();
		}
		return result;
	}
	
	public interface Callback {
		public void onCompleted(ShareApiResult result, MelnolinRESTTask.Response response);
	}
	
	public class ShareApiResult {
		public String link;
		public String picture;
		public String name;
		public String caption;
		public String description;
		public String message;
		
		public ShareApiResult() {
		}
	}
}

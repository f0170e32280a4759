/*
 * Runs an API call under a caller-supplied tag when no reply content is needed: parseData always
 * returns null and no callback is registered here.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoCallbackApi extends AbstractMelnolinApi<Object> {
	
	public NoCallbackApi(Context context, String apiTag) {
		super(context, apiTag);
	}

	@Override
	public Object parseData(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		return null;
	}

}

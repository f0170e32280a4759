/*
 * Base for calls whose reply body only matters for the status errors XmlResultApi detects;
 * parseResponse ignores the parser, so getResult always yields null.
 */
package com.melnolin.restapi;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

public abstract class EmptyResultApi extends XmlResultApi<Object> {
	@Override
	public String getTaskName() {
		return EmptyResultApi.class.getSimpleName();
	}


	public EmptyResultApi(final Context ct, final String cTag) {
		super(ct, cTag, false);
	}
	
	@Override
	public Object parseResponse(XmlPullParser parser){
		return null;
	}
}

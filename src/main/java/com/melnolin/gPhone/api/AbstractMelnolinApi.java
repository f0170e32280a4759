/*
 * Turns a finished REST response's XML body into a typed result for subclasses.
 * onBackgroundCompleted first reads one element from the root's direct children: returnCode for
 * SNS tasks, status otherwise. It maps the known values of that element onto the Response's error.
 * It then hands the whole body to parse, which places a fresh pull parser on the root start tag
 * and calls the subclass's parseData. readText and skip are shared helpers that subclasses use
 * while walking that parser.
 */
package com.melnolin.gPhone.api;

import android.content.Context;
import android.text.TextUtils;

import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractMelnolinApi<T> extends MelnolinRESTTask {
	/**
	 * A null namespace makes require match the element by name alone, in any namespace.
	 */
	private static final String ns = null;
	/**
	 * Null until a parse succeeds; a failed parse leaves the value it already had.
	 */
	private T mResult;
	
	public AbstractMelnolinApi(Context context, String apiTag){
		super(context, apiTag);
	}
	
	public AbstractMelnolinApi(Context context, String apiTag, boolean isSNS){
		super(context, apiTag, isSNS);
	}
	
	public AbstractMelnolinApi(Context context, String apiTag, int retryCount, int connectionTimeOut, int socketTimeout){
		super(context, apiTag, retryCount, connectionTimeOut, socketTimeout);
	}
	
	public T getResult() {
		return mResult;
	}
	
	@Override
	public void onBackgroundCompleted(Response response) {
		try {
			if (this.isSNS()) {
				// The body is parsed twice: once here for the single status element, then again in
				// full below.
				String returnCode = parse(response.getData(), "returnCode");
				if (!TextUtils.isEmpty(returnCode)) {
					// Original API Response Code
					if (returnCode.equals("04000001") || returnCode.equals("06000001") || returnCode.equals("09000001")) {
						// The error is only recorded, and parsing still goes on, so the subclass
						// result is filled even for these statuses.
						response.setError(new Error(1, "資料不正確"));
					} else if (returnCode.equals("04000002") || returnCode.equals("06000002") || returnCode.equals("09000002")) {
						response.setError(new Error(2, "重覆登入"));
						DuplicateLoginExceptionHandlerActivity.switchUi(getContext());
					}
				}
			} else {
				String status = parse(response.getData(), "status");
				if (!TextUtils.isEmpty(status)) {
					if (status.equals("-1")) {
						response.setError(new Error(1, "資料不正確"));
					} else if (status.equals("-2")) {
						response.setError(new Error(2, "重覆登入"));
						DuplicateLoginExceptionHandlerActivity.switchUi(getContext());
					} else if (status.equals("-99")) {
						response.setError(new Error(153, "其它未知原因"));
					}
				} 
			}
		
			// An XML or IO failure here replaces any status error set above with Error(0, "").
			mResult = parse(response.getData());
		} catch (XmlPullParserException e) {
			response.setError(new Error(0, ""));
		}catch (IOException e) {
			response.setError(new Error(0, ""));
		}
	}
	
	public T parse(String data) throws XmlPullParserException, IOException {
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(data));
        parser.nextTag();
        return parseData(parser);
	}
	
	public abstract T parseData(XmlPullParser parser) throws XmlPullParserException, IOException;
	
	private String parse(String data, String tag) throws XmlPullParserException,
			IOException {
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(data));
        parser.nextTag();

		// Only direct children of the root are visited. readText and skip consume each child
		// through its end tag, so the first END_TAG seen here is the root's own. If the tag never
		// appears, null is returned, which TextUtils.isEmpty above treats as no status.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(tag)) {
				return readText(parser, tag);
			} else {
				skip(parser);
			}
		}
		return null;
	}

	protected String readText(XmlPullParser parser, String tag) throws IOException,
			XmlPullParserException {
		// An empty element such as <status/> yields "" because next() goes straight to END_TAG.
		String result = "";
		parser.require(XmlPullParser.START_TAG, ns, tag);
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// Moves onto the closing tag so the require below can check it.
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return result;
	}
	
	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Depth counts open tags. For <a><b/></a> it goes 1, 2, 1, 0 and stops with the parser on
		// </a>, so the caller's next() continues after the skipped element.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}

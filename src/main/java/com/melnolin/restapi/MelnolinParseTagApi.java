/*
 * A reusable XML response parser whose behaviour depends on which constructor built it. Map mode
 * collects named text tags and repeated list elements into hash maps; object mode uses an
 * EnumMelnolinTagParser to turn each matching element into a Parcelable. Both constructors show a
 * loading dialog at once, and onResult hides it before handing the stored result to the subclass's
 * onParsed. parseResponse reads status and reason in every mode, then tries the read-text map, the
 * list map and the object tag, in that order.
 */
package com.melnolin.restapi;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.MelnolinApi.ApiResponse;

import dialog.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Generic parser set up by the constructor. In map mode the tag maps fill xmlTagReadText and
 * xmlTagListMap. In object mode an EnumMelnolinTagParser builds one object per element named
 * parseTag[0].
 */
public abstract class MelnolinParseTagApi extends XmlResultApi<MelnolinParseTagApi.Result<? extends Parcelable>>{
	/**
	 * parseResponse creates only the collections for the configured mode and leaves the others
	 * null. Callers must therefore read the one that matches the constructor they used.
	 */
	public class Result<T>{
		//default status and reason
		public String status;
		public String reason;

		public HashMap<String,String> xmlTagReadText;//for parsing read text
		public ArrayList<HashMap<String,String>> xmlTagListMap;//for parsing list string tag
		public ArrayList<T> xmlTagObjectClassList;//for parsing object tag
	}
	private static final String ns = null;
	private String API_TAG;
	/**
	 * Keys are the tag names to read as text. Only a non-null value counts, because parseResponse
	 * tests get(tagName) != null.
	 */
	private HashMap<String,String> parseReadTextTag = null;
	/**
	 * Keys are the tag names that start a list entry. Each value is the name passed to
	 * readElementMap for that entry.
	 */
	private HashMap<String,String> parseListTag = null;
	/**
	 * Only parseTag[0] is compared with tag names; the whole array is passed to the parser method.
	 */
	private String[] parseTag;

	@Override
	public String getTaskName() {
		return API_TAG;
	}
	private EnumMelnolinTagParser parserMethod;
	private String imageparam = "";

	/**
	 * Keeps the dialog returned by DialogHelper so that the hide call can pass the same instance
	 * back.
	 */
	private AlertDialog mLoadingAlertDialog = null;
	/**
	 * Map mode. A loading dialog is shown as soon as the object is built and is hidden in
	 * onResult.
	 */
	public MelnolinParseTagApi (Context context,String apiTag,HashMap<String,String> parseReadTextTag,HashMap<String,String> parseListTag) {
		super(context, apiTag, false);
		API_TAG = apiTag;
		this.parseListTag = parseListTag;
		this.parseReadTextTag = parseReadTextTag;
		showLoading(context);
	}
	/**
	 * Object mode. parseTag must be non-null and hold at least one element, because parseResponse
	 * reads parseTag[0] whenever parserMethod is set.
	 */
	public MelnolinParseTagApi (Context context,String apiTag,EnumMelnolinTagParser parserMethod,String[] parseTag) {
		super(context, apiTag, false);
		API_TAG = apiTag;
		this.parserMethod = parserMethod;
		this.parseTag = parseTag;
		showLoading(context);
	}

	private void showLoading(Context context) {
		mLoadingAlertDialog = DialogHelper.toggleLoading(context, mLoadingAlertDialog, true);
	}
	/**
	 * Any exception thrown while hiding is printed and dropped, so onResult still reaches
	 * onParsed.
	 */
	private void hideLoading() {
		try {
			mLoadingAlertDialog = DialogHelper.toggleLoading(getContext(), mLoadingAlertDialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Final, so subclasses cannot skip hideLoading. They receive the outcome through onParsed,
	 * which is given getResult() rather than the result argument.
	 */
	@Override
	public final void onResult(Result<? extends Parcelable> result, ApiResponse response) {	
		hideLoading();
        onParsed((Result<? extends Parcelable>) getResult(), response);
	}

	public abstract void onParsed(Result<? extends Parcelable> result, ApiResponse response);
	
	@Override
	public Result<? extends Parcelable> parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// A tag that appears in both maps is read as text, because that check comes first. For
		// example, a title key present in both maps is stored only in xmlTagReadText.
		Result<Parcelable> result = new Result<Parcelable>();
		if (parseReadTextTag != null) result.xmlTagReadText = new HashMap<String, String>();
		if (parseListTag != null) result.xmlTagListMap = new ArrayList<HashMap<String,String>>();
		if (parserMethod != null) result.xmlTagObjectClassList = new ArrayList<Parcelable>();
        int event;
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if(event != XmlPullParser.START_TAG){
            	parser.next();
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("status")) {
            	result.status = XmlUtility.readText(parser,"status");
            }else if(tagName.equals("reason")){
            	result.reason = XmlUtility.readText(parser, "reason");
            }else if (parseReadTextTag != null && parseReadTextTag.get(tagName) != null) {
            	result.xmlTagReadText.put(tagName, XmlUtility.readText(parser, tagName));
            }else if (parseListTag != null && parseListTag.get(tagName) != null) {
            	String tag = parseListTag.get(tagName);
            	result.xmlTagListMap.add((HashMap<String, String>) XmlUtility.readElementMap(parser, tag,ns));
            	Log.e(API_TAG, "resultlist size:" + result.xmlTagListMap.size());
            }else if(parserMethod != null && parseTag[0].equals(tagName)){
            	result.xmlTagObjectClassList.add((Parcelable) parserMethod.parse(parser, parseTag,ns));
            }else{
            	parser.next();
            }
        }
        return result;
	}
	
	public void requestUrl(String url) {
		super.execute(new String[]{url});
	}
	
	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public MelnolinParseTagApi setImageParam(String imgparam){
		this.imageparam = imgparam;
		return this;
	}

	@Override
	public String getImageParam() {
		return imageparam;
	}

}

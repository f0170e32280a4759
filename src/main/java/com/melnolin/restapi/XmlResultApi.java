/*
 * Base for XML replies that registers itself as the callback of MelnolinAsyncTaskApi.
 * onResponseParsed first maps error codes in the body to an ApiError, then parses the whole body
 * through the subclass's parseResponse into mResult. onResult(response) hands that stored result
 * and the response to the typed onResult. Parsing runs even when an error was set.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.ApiError;
import com.melnolin.MelnolinApi.ApiResponse;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract public class XmlResultApi<T> extends MelnolinAsyncTaskApi implements MelnolinAsyncTaskApi.Callback {
	
	private static final String TAG = "a";
    private int iSleepTimes = 1;
    
    public abstract T parseResponse(XmlPullParser parser)
    throws XmlPullParserException, IOException;
    public abstract void onResult(T result, ApiResponse response);
    
    public abstract void onDuplicateLogin(Context context);

	public XmlResultApi(final Context context, final String apiTag, final boolean isSns) {
		super(context, apiTag, isSns);
		 // Makes the async task report back to this object's onResponseParsed and onResult.
		 super.setCallback(this);
	}
	
	public XmlResultApi(final Context context, final String apiTag, 
			final String clientId, final String versionCode,
			final String sourceType, final boolean isSns) {
		super(context, apiTag, clientId, versionCode, sourceType, isSns);
		 super.setCallback(this);
	}
	
	@Override
    public void onResponseParsed(ApiResponse response) {
		try {
			// SNS replies carry returnCode: the three listed codes ending in 001 give error -1,
			// the three ending in 002 give error -2 plus onDuplicateLogin, and any other code sets
			// no error.
			if(isSns()){
				String retCode = XmlUtility.getElementText(response.getBody(), "returnCode");
				if(!TextUtils.isEmpty(retCode)){
					if (retCode.equals("04000001")||retCode.equals("06000001")||retCode.equals("09000001")){
						final ApiError error = new ApiError(-1, "資料不正確");
						response.setError(error);
						
					}else if(retCode.equals("04000002")||retCode.equals("06000002")||retCode.equals("09000002")){
						final ApiError error = new ApiError(-2, "重覆登入");
						response.setError(error);
						onDuplicateLogin(getContext());
						
					}
				}
			}else{
				String curStatus = XmlUtility.getElementText(response.getBody(), "status");
				// Subclasses may rewrite the status through normalizeStatus before it is compared;
				// the default returns it unchanged.
				curStatus = this.normalizeStatus(curStatus);
				if(!TextUtils.isEmpty(curStatus)){
					if(curStatus.equals("-1")){
						String curReason = XmlUtility.getElementText(response.getBody(), "reason");
						// Status -1 uses the reply's reason as message, falling back to a fixed
						// text when reason is missing.
						if(TextUtils.isEmpty(curReason)){
							curReason = "資料不正確";
						}
						final ApiError error = new ApiError(-1, curReason);
						response.setError(error);
					} else if(curStatus.equals("-2")){
						String curReason = XmlUtility.getElementText(response.getBody(), "reason");
						// Status -2 becomes error -1 when reason contains a fixed phrase;
						// otherwise it is treated as a duplicate login and onDuplicateLogin runs.
						if(!TextUtils.isEmpty(curReason)&&curReason.contains("找不到該專輯")){
							final ApiError error = new ApiError(-1, "資料不正確");
							response.setError(error);
						}else{
							final ApiError error = new ApiError(-2, "重覆登入");
							response.setError(error);
							onDuplicateLogin(getContext());
						}
					} else if(curStatus.equals("-99")){
						final ApiError error = new ApiError(-99, "其它未知原因");
						response.setError(error);
					}
				}
			}

			// Runs after any error above, so a response can carry both an error and a parsed
			// result.
			mResult = parseXml(response.getBody());
		} catch (final Exception e) {
			Log.e(TAG, "onBackgroundCompleted Error");
			e.printStackTrace();
			// Any exception from the checks or the parsing becomes error 0 with an empty message,
			// and mResult keeps its earlier value.
			final ApiError error = new ApiError(0, "");
			response.setError(error);
		}
	}
	
	

	/** 
	 * 將XML字串解析為結果
	 */
	public T parseXml(final String xmlString) throws IOException, XmlPullParserException {
        XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullParserFactory.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput( new StringReader(xmlString) );
        // Moves to the root start tag past the prolog, so parseResponse begins on the root
        // element.
        parser.nextTag();
        return parseResponse(parser);
    }


    
    private T mResult;
    
    public T getResult() {
    	return mResult;
    }
    
    public String normalizeStatus(String status){
    	return status;
    }

	@Override
	public final void onResult(ApiResponse response) {
		onResult(getResult(), response);
	}
	
}

package com.melnolin.gPhone.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.loader.content.AsyncTaskLoader;
import android.util.Log;

import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.widget.MelnolinEncryptor;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Sends one request to a URL from the key table (MelnolinApiHelper) and decrypts the reply when needed. It collects every
 * element named by the parser tag into a RESTResponse, and subclasses only map one such element to
 * a T in readEntry.
 */
public abstract class MelnolinRESTLoader<T extends Parcelable> extends
		AsyncTaskLoader<MelnolinRESTLoader.RESTResponse> {

	// Loader construction arguments
	public static final String ARG_REQUEST_TAG = "REQUEST_TAG";
	public static final String ARG_REQUEST_PARAM = "REQUEST_PARAM";
	public static final String ARG_PARSER_TAG = "PARSER_TAG";

	public enum HTTPVerb {
		GET, POST, PUT, DELETE
	}

	// TAG used for debugging
	private static final String TAG = MelnolinRESTLoader.class.getName();

	// Milliseconds to remember last load result
	private static final long STALE_DELTA = 600000;

	// The HTTP verb to be used
	private HTTPVerb mVerb;

	// The URI for this load action
	private Uri mAction;

	// The parameters to be given to the URI
	private Bundle mParams;

	// The last received result
	private RESTResponse mRestResponse;

	// The last load time in milliseconds (from "System.currentTimeMillis()")
	private long mLastLoad;
	
	// The Xml Tag of the data repeating
	private String mParseXmlTag;
	
	// We don't use namespaces
    private static final String ns = null;

	/**
	 * @param context
	 *            - Android context.
	 * @param verb
	 *            - The HTTP verb to be used.
	 * @param action
	 *            - The URI which defines how to connect.
	 * @param params
	 *            - The parameters carried by the URI.
	 */
	private MelnolinRESTLoader(Context context, HTTPVerb verb, Uri action, Bundle params) {
		super(context);

		// Set the verb
		mVerb = verb;

		// Set the action
		mAction = action;

		// Set the action parameters
		mParams = params;
	}

	/**
	 * @param context
	 *            - Android context.
	 * @param verb
	 *            - The HTTP verb to be used.
	 * @param action
	 *            - The URI which defines how to connect.
	 */
	private MelnolinRESTLoader(Context context, HTTPVerb verb, Uri action) {
		super(context);

		// Set the verb
		mVerb = verb;

		// Set the action
		mAction = action;
	}

	/**
	 * @param context
	 *            - Android context.
	 */
	private MelnolinRESTLoader(Context context) {
		super(context);
	}

	/**
	 * @param context
	 *            - Android context.
	 * @param tag
	 *            - The API table key of the request url.
	 * @param param
	 *            - The request parameters, sent encrypted as "q".
	 * @param parseXmlTag
	 *            - The Xml Tag of the repeating data entries.
	 */
	public MelnolinRESTLoader(Context context, String tag, String param, String parseXmlTag) {
		super(context);

		//get the url from local urlTable based on the input tag
		String urlInTable = MelnolinApiHelper.getRequestUrl(context, tag);
		
		Uri action = Uri.parse(urlInTable);
		
		// Set the verb
		mVerb = HTTPVerb.POST;
		
		// Set the action
		mAction = action;

		//param encrypt
		String paramCat = MelnolinAccountManager.getInstance().getAuthIdString() + param;
		// The auth id string is prepended before encryption, so the server gets both in one
		// encrypted value, sent as the form field q.
		String paramEncrypted = MelnolinEncryptor.encrypt(paramCat);
		// Set the action parameters
		mParams = new Bundle();
	    mParams.putString("q", paramEncrypted);
	    
	    //set parse xml tag
	    mParseXmlTag = parseXmlTag;

	    //log
	    Log.d(TAG, "Executing request: "+tag+"?"+param);
	}
	
	/**
	 * @param context
	 *            - Android context.
	 * @param args
	 *            - The request tag, request parameters and parser tag.
	 */
	public MelnolinRESTLoader(Context context, Bundle args) {
		super(context);

		//get corresponding parameters by request tag
		String requestTag = args.getString(ARG_REQUEST_TAG);
		String requestParam = args.getString(ARG_REQUEST_PARAM);
		String parseXmlTag = args.getString(ARG_PARSER_TAG);
		
		//get the url from local urlTable based on the input tag
		String urlInTable = MelnolinApiHelper.getRequestUrl(context, requestTag);

		//here is the url to be used, parsing to Uri type
		String actionUrl = urlInTable+"?q="+MelnolinEncryptor.encrypt(MelnolinAccountManager.getInstance().getAuthIdString() + requestParam);
		
		// Unlike the four-argument constructor, this one appends q to the URL and leaves mParams
		// null, so the POST carries no form body.
		Uri action = Uri.parse(actionUrl);

		//log
	    Log.d(TAG, "Executing request: "+requestTag+"?"+requestParam);
	    
		// Set the verb
		mVerb = HTTPVerb.POST;
				
		// Set the action
		mAction = action;

	    //set parse xml tag
	    mParseXmlTag = parseXmlTag;
	}

	
	
	/**
	 * This method is invoked by the superclass "AsyncTaskLoader" class when the
	 * loading process should begin.
	 * 
	 * 
	 */
	@Override
	public RESTResponse loadInBackground() {

		com.melnolin.gPhone.util.Log.e(TAG, "loadInBackground");
		
		// On success this returns the HTTP status (only 200) with a filled list. A parse failure
		// gives -1 with null data, and every other failure, including non-200 statuses, gives 0
		// with null data. Callers must check getData() for null.
		RESTResponse response = null;
		HttpClient httpClient = null;

		try {
			// Verify that a valid action was given
			if (mAction == null) {
				com.melnolin.gPhone.util.Log.e(TAG,
						"You did not define an action. REST call canceled.");
				return new RESTResponse();
			}

			// Create an HTTP request based on the provided verb
			HttpRequestBase requestBase = null;
			switch (mVerb) {
			case GET:
				requestBase = new HttpGet();
				attachUriWithQuery(requestBase, mAction, mParams);
				break;
			case POST:
				requestBase = new HttpPost();
				requestBase.setURI(new URI(mAction.toString()));
				if (mParams != null) {
					HttpPost postRequest = (HttpPost) requestBase;
					UrlEncodedFormEntity se = new UrlEncodedFormEntity(
							paramsToList(mParams));
					postRequest.setEntity(se);
				}
				break;
			case PUT:
				requestBase = new HttpPut();
				requestBase.setURI(new URI(mAction.toString()));
				if (mParams != null) {
					HttpPut putRequest = (HttpPut) requestBase;
					UrlEncodedFormEntity se = new UrlEncodedFormEntity(
							paramsToList(mParams));
					putRequest.setEntity(se);
				}
				break;
			case DELETE:
				requestBase = new HttpDelete();
				attachUriWithQuery(requestBase, mAction, mParams);
				break;
			default:
				break;
			}

			HttpResponse httpResponse = null;
			HttpEntity httpEntity = null;
			
			if (requestBase != null) {
				httpClient = new DefaultHttpClient();

				httpResponse = httpClient.execute(requestBase);
							
				httpEntity = httpResponse.getEntity();
				
				StatusLine statusLine = httpResponse.getStatusLine();
				
				// Stays 0 when there is no status line, which fails the 200 check below.
				int statusCode = 0;
				if (statusLine != null) {
					statusCode = statusLine.getStatusCode();
				}
								
				String restData = null;
								
				if (httpEntity != null) {
					restData = EntityUtils.toString(httpEntity);
				}

				if(statusCode == 200 && restData != null && !restData.equals("")){
					// Decrypt and parse xml result
					String decryptResult = null;
					
					// A body without an XML declaration is taken as encrypted and decrypted, and a
					// plain XML body is used as is.
					if(restData != null && !restData.contains("<?xml")){
						if (restData.length() > 0) {
							decryptResult = MelnolinEncryptor.decrypt(restData);
							// Every '&' becomes a space before parsing, since a bare '&' makes the
							// pull parser fail. Escaped entities change too: "A &amp; B" parses as
							// "A  amp; B".
							decryptResult = decryptResult.replace("&", " ");
						}						
					}else if(restData != null && restData.contains("<?xml")){
						restData = restData.replace("&", " ");
						decryptResult = restData;
					}
										
					Log.d(TAG, "decryptResult: " + decryptResult);
					
	                try {
	                	// The response is created before parsing so entries are appended to its
	                	// list. If parsing fails part way, this partial result is dropped for the
	                	// -1 response below, and an IOException from parse falls to the outer
	                	// catch and yields code 0.
	                	response = new RESTResponse(statusCode);
	                	        	
	                	parse(decryptResult, response);
	                    return response;
	                    
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
	                response = new RESTResponse(null, -1);
				}else{
					response = new RESTResponse();
				}
			} else {
				response = new RESTResponse();
			}
		} catch (URISyntaxException exception) {
			// There was a problem with the given URI
			Log.e(
					TAG,
					"URI syntax was incorrect. " + verbToString(mVerb) + ": "
							+ mAction.toString(), exception);
			response = new RESTResponse();
		} catch (UnsupportedEncodingException exception) {
			// There was a problem with one of the encodings
			Log.e(TAG,
					"A UrlEncodedFormEntity was created with an unsupported encoding.",
					exception);
			response = new RESTResponse();
		} catch (ClientProtocolException exception) {
			// There was a problem sending the request
			Log.e(TAG, "There was a problem when sending the request.",
					exception);
			response = new RESTResponse();
		} catch (IOException exception) {
			// There was a problem reading the response
			Log.e(TAG, "There was a problem when sending the request.",
					exception);
			response = new RESTResponse();
		} catch (IllegalStateException exception) {
			// There was a problem when creating the result
			Log.e(TAG, "There was a problem when sending the request.",
					exception);
			response = new RESTResponse();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		// An error occurred if we have not returned yet
		return response;
	}

	/**
	 * This method is invoked by the superclass "AsyncTaskLoader" when the
	 * loading process has finished.
	 */
	@Override
	public void deliverResult(RESTResponse data) {
		mRestResponse = data;

		super.deliverResult(data);
	}

	/**
	 * Loads when asynchronous task loader starts.
	 * 
	 * Delivers the saved result if there is one, and launches a new request
	 * if there is no result yet or the saved result is stale.
	 */
	@Override
	protected void onStartLoading() {
		// Send the last result if we have it
		if (mRestResponse != null) {
			// The cached result goes out first, so a restarted screen shows old data while any
			// reload runs.
			super.deliverResult(mRestResponse);
		}

		// Only force a load if we have no current result or it is stale
		if (mRestResponse == null
				|| System.currentTimeMillis() - mLastLoad >= STALE_DELTA) {
			// STALE_DELTA is 600000 ms, which is ten minutes.
			forceLoad();
			// This is set only when a load is started, so staleness counts from the last load.
			mLastLoad = System.currentTimeMillis();
		}
	}

	/**
	 * Called when the Loader is unhooked and should no longer be in use.
	 * 
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Do reset the loader. This is where we make sure that all resources
	 * associated with the Loader are released.
	 */
	@Override
	protected void onReset() {
		// Clearing the cache and the time below makes the next start always load anew.
		super.onReset();

		// Make sure that the Loader is stopped.
		onStopLoading();

		// Remove the result to clear out the memory
		mRestResponse = null;

		// Reset the time
		mLastLoad = 0;
	}

	public void parse(String xml, RESTResponse restResponse)
			throws XmlPullParserException, IOException {
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserFactory.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(xml));
		
		parser.nextTag();
		parseData(parser, restResponse);
	}

	private void parseData(XmlPullParser parser, RESTResponse restResponse) throws XmlPullParserException, IOException{
		// Every element that is neither an entry nor totals is recursed into, so entries are found
		// at any depth under wrapper elements. Each call returns on the end tag of the element it
		// was entered for.
		while (parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
		        String name = parser.getName();
		        if(name.equals(mParseXmlTag)){
		        	restResponse.getData().add(readEntry(parser, mParseXmlTag));
		        }else if(name.equals("totals")){
		        	// The text must be a decimal integer. With no totals element, getTotal() stays
		        	// 0.
		        	restResponse.setTotal(Integer.valueOf(readText(parser, "totals")));
		        }else{
		        	parseData(parser, restResponse);
		        }
			}
		}		
	}
	
	public abstract T readEntry(XmlPullParser parser, String tag)
			throws XmlPullParserException, IOException;

	  /**
	   * Returns "" for an empty element such as <singer/>. Starts on the start tag and leaves the
	   * parser on the matching end tag. A child element in place of text fails the second require.
	   */
	  public String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
          String result = "";
          parser.require(XmlPullParser.START_TAG, ns, tag);
          if (parser.next() == XmlPullParser.TEXT) {
              result = parser.getText();
              parser.nextTag();
          }
          parser.require(XmlPullParser.END_TAG, ns, tag);
          return result;
      }
	  
	/**
	 * Must start on a start tag. For <a><b/></a>, b opens to depth 2 and closes to 1, and a's end
	 * tag reaches 0 and leaves the parser there.
	 */
	public void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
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
	
	/**
	 * Pick the right variant of the action URI and attach the given parameter
	 * list.
	 */
	private static void attachUriWithQuery(HttpRequestBase requestBase,
			Uri action, Bundle params) {
		// Used for GET and DELETE. On a syntax error only a log entry is written, and the request
		// keeps no URI.
		try {
			if (params == null) {
				// No params were given
				requestBase.setURI(new URI(action.toString()));
			} else {
				// Build the URI with parameters
				Uri.Builder actionBuilder = action.buildUpon();
				for (BasicNameValuePair pair : paramsToList(params)) {
					actionBuilder.appendQueryParameter(pair.getName(),
							pair.getValue());
				}
				action = actionBuilder.build();
				requestBase.setURI(new URI(action.toString()));
			}
		} catch (URISyntaxException exception) {
			Log.e(TAG, "URI syntax was incorrect: " + action.toString());
		}
	}

	/**
	 * Returns the HTTP verbs String representation.
	 */
	private static String verbToString(HTTPVerb verb) {
		String result = "";
		switch (verb) {
		case GET:
			result = "GET";
			break;
		case POST:
			result = "POST";
			break;
		case PUT:
			result = "PUT";
			break;
		case DELETE:
			result = "DELETE";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns a list of Key-Value pairs extracted from the given Bundle.
	 */
	private static List<BasicNameValuePair> paramsToList(Bundle params) {
		ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(
				params.size());
		for (String key : params.keySet()) {
			// Entries with null values are dropped, and the rest are sent as their toString().
			Object value = params.get(key);

			// Build the form list
			if (value != null) {
				formList.add(new BasicNameValuePair(key, value.toString()));
			}
		}
		return formList;
	}

	/**
	 * Data is null when built with the no-argument or the (null, -1) constructor. Only
	 * RESTResponse(int) creates an empty list for parseData to fill.
	 */
	public class RESTResponse<T>{
		private ArrayList<T> mData;
		private int mCode;
		private int mTotal;
				
		public RESTResponse() {};
				
		public RESTResponse(int code) {mData = new ArrayList<T>();mCode = code;}

		public RESTResponse(ArrayList<T> data, int code) {
			mData = data;
			mCode = code;
		}
		
		public ArrayList<T> getData(){
			return mData;
		}

		public int getCode() {
			return mCode;
		}
		
		public void setTotal(int total) {
			mTotal = total;
		}
		
		public int getTotal() {
			return mTotal;
		}		
	}
}

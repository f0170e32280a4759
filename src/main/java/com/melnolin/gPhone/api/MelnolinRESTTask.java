/*
 * Runs one HTTP POST on a background thread and hands the outcome to a Callback when it finishes.
 * A constructor resolves the URL before execute is called, either as a social servlet under the
 * "sns_api" base or as a key looked up through MelnolinApiHelper. It may also set the retry count
 * and timeouts. doInBackground encrypts the first string argument into a form field "q", posts it,
 * and turns the reply into a Response that holds either text or an Error; non-SNS replies are
 * decrypted first. onPostExecute then passes that Response to the Callback, if one was set.
 */
package com.melnolin.gPhone.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.MelnolinEncryptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import com.melnolin.MelnolinApi.MelnolinApiHelper;

/*
 * RESTful API asynchronous task; request URLs come from the key table (MelnolinApiHelper).
 * 
 */
public class MelnolinRESTTask extends AsyncTask<String, Void, MelnolinRESTTask.Response> {
	
	private static String TAG = MelnolinRESTTask.class.getName();
	
	private Callback mCallback;
	private Context mContext;
	private String mRequestUrl;
	private boolean mIsSNS;
	/**
	 * -1 means no retry handler is installed, so the client keeps its library default; zero or
	 * more installs a DefaultHttpRequestRetryHandler with that count.
	 */
	private int mRetryCount = -1;
	/**
	 * Both timeouts are in milliseconds and go into the HTTP parameters of each request; the
	 * socket timeout bounds the wait for data on an open connection.
	 */
	private int mHttpConnectionTimeout = DEFAULT_HTTP_CONNECTION_TIMEOUT;
	private int mHttpSocketTimeout = DEFAULT_HTTP_SOCKET_TIMEOUT;
	
	private static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 15000;//ms
	private static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 15000;//ms
	
	public MelnolinRESTTask(Context context, String API_TAG) {
		this(context, API_TAG, false);
	}
	
	/**
	 * For non-sns api only.
	 * @param context
	 * @param API_TAG
	 * @param retryCount
	 * @param httpConnectionTimeout
	 * @param httpSocketTimeout
	 */
	public MelnolinRESTTask(Context context, String API_TAG, int retryCount, int httpConnectionTimeout, int httpSocketTimeout) {
		// Delegates with isSNS false so the URL comes from the key table, then overrides the retry
		// count and both timeouts; for example (ctx, tag, 0, 60000, 60000) disables retries and
		// allows one minute for each timeout.
		this(context, API_TAG, false);
		mRetryCount = retryCount;
		mHttpConnectionTimeout = httpConnectionTimeout;
		mHttpSocketTimeout = httpSocketTimeout;
	}
	
	/**
	 * For SNS, API_TAG is appended to the "sns_api" base as a servlet name. Otherwise API_TAG is a
	 * key looked up in the key table (MelnolinApiHelper).
	 */
	public MelnolinRESTTask(Context context, String API_TAG, boolean isSNS) {
		mContext = context;
		if (isSNS) {
			mRequestUrl = MelnolinApiHelper.getRequestUrl(context, "sns_api");
			// For example, the tag "GetPlayListCollection" gives the sns_api base followed by
			// "/sdk/v2/servlet/com.melnolin.servlet.social.GetPlayListCollection".
			mRequestUrl += "/sdk/v2/servlet/com.melnolin.servlet.social." + API_TAG;
		} else {
			mRequestUrl = MelnolinApiHelper.getRequestUrl(context, API_TAG);
		}
		mIsSNS = isSNS;
	}
	
	public Context getContext() {
		return mContext;
	}

	public boolean isSNS() {
		return mIsSNS;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}
	
	/**
	 * Hook that runs on the background thread only after a 200 reply, before the Response is
	 * returned; subclasses can override it, and the default does nothing.
	 */
	public void onBackgroundCompleted(Response response){};
	
	@Override
	protected Response doInBackground(String... params) {
		Response response = null;
		DefaultHttpClient httpclient = null;

		try {
			String decryptResult = "";
			HttpPost httpPost = new HttpPost(mRequestUrl);
			Log.d(TAG, "Execute URL = " + mRequestUrl);

			// Only the first argument is sent and later ones are ignored; a missing or empty
			// argument posts no body at all.
			if (params.length > 0) {
				String paramString = params[0].toString();
				if (!TextUtils.isEmpty(paramString)) {
					List<NameValuePair> data = new ArrayList<NameValuePair>();
					// The whole argument string is encrypted and sent as a single form-encoded
					// field named "q".
					data.add(new BasicNameValuePair("q", MelnolinEncryptor.encrypt(paramString)));
					httpPost.setEntity(new UrlEncodedFormEntity(data));
					Log.d(TAG, "params = " + paramString);
				}
			}

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, mHttpConnectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, mHttpSocketTimeout);
			httpclient = new DefaultHttpClient(httpParameters);
			if (mRetryCount > -1) {
				httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(mRetryCount, false));
			}
			HttpResponse httpResponse = httpclient.execute(httpPost);

			HttpEntity httpEntity = httpResponse.getEntity();
			int resStatus = 0;
			StatusLine statusLine = httpResponse.getStatusLine();

			if (statusLine != null) {
				resStatus = statusLine.getStatusCode();
			}

			String content = null;
			if (httpEntity != null) {
				content = EntityUtils.toString(httpEntity);
			}

			// Any status other than 200, including 0 when no status line came back, yields an
			// Error carrying that code instead of data.
			if (resStatus == 200) {
				// SNS replies are used as plain text; other replies are decrypted, and every "&"
				// in them becomes a space.
				if (mIsSNS) {
					decryptResult = content;
				} else {
					decryptResult = MelnolinEncryptor.decrypt(content);
					decryptResult = decryptResult.replace("&", " ");
				}
				Log.longInfo(TAG, "decryptResult = " + decryptResult);
				response = new Response(decryptResult);
				onBackgroundCompleted(response);
			} else {
				Log.d(TAG, "HttpGet fail : response.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());
				response = new Response();
				response.setError(new Error(resStatus, "HTTP status code != 200"));
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			response = new Response();
			response.setError(new Error(-1, e.toString()));
		} finally {
			// Shutting the connection manager down releases the client's connections whether the
			// request returned or threw.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(response);
		}
	}

	// 
	// Inner class 
	//
	
	public interface Callback {
		
		public void onCompleted(Response response);
	}

	/**
	 * Carries data after a 200 reply or an Error otherwise; doInBackground never sets both, so
	 * getData is null whenever an error is present.
	 */
	public class Response {
		
		private String data;
		private Error error;

		public Response() {
		}

		public Response(String data) {
			this.data = data;
		}

		public void setError(Error error) {
			this.error = error;
		}

		public String getData() {
			return this.data;
		}

		public Error getError() {
			return this.error;
		}
	}

	/**
	 * Inside this class the name shadows java.lang.Error. doInBackground fills errorCode only with
	 * an HTTP status or -1.
	 */
	public class Error {
		
		private int errorCode;
		private String errorMessage;
		
		public static final int PARAMETER_INCORRECT = 1;
		public static final int DUPLICATE_LOGIN = 2;
		public static final int UNKNOWN = 153;

		public Error(int errorCode, String errorMsg) {
			this.errorCode = errorCode;
			this.errorMessage = errorMsg;
		}
		
		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}
}

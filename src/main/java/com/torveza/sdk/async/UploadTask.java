package com.torveza.sdk.async;

import android.content.Context;
import android.util.Log;

import com.torveza.sdk.data.DataManager;
import com.torveza.sdk.data.PublicStrings;
import com.torveza.sdk.data.TicketObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UploadTask extends AppPromoteAsyncTask {

	private final String Tag = "Torveza";
	private final boolean isStage = PublicStrings.IS_STAGE;
	private final DataManager mDataManager;

	public UploadTask(Context context) {
		super(context);
		mDataManager = DataManager.getInstance(context);
	}
	
	@Override
	protected boolean doInBackground() throws IOException {
		String Url = PublicStrings.SDK_OPEN;
		TicketObject ticket = mDataManager.getUploadTicket();
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("device_id", ticket.android_id));
		postData.add(new BasicNameValuePair("IMEI", ticket.imei));
		postData.add(new BasicNameValuePair("IMSI", ticket.imsi));
		postData.add(new BasicNameValuePair("MAC", ticket.Mac));
		postData.add(new BasicNameValuePair("phonenumber", ticket.phonenumber));
		postData.add(new BasicNameValuePair("isp", ticket.isp));
		postData.add(new BasicNameValuePair("aid", ticket.aid));
		postData.add(new BasicNameValuePair("packagename", ticket.packagename));
		postData.add(new BasicNameValuePair("action_page", ticket.action_page));
		postData.add(new BasicNameValuePair("count", ticket.count + ""));
		postData.add(new BasicNameValuePair("SDKVersion", ticket.SDKVersion + ""));
		postData.add(new BasicNameValuePair("platformVersion", ticket.platformVersion + ""));
		postData.add(new BasicNameValuePair("deviceName", ticket.deviceName + ""));
		postData.add(new BasicNameValuePair("screenSize", ticket.screenSize + ""));
		postData.add(new BasicNameValuePair("scale", ticket.scale + ""));
		

		PublicStrings.Logcatv(Tag, "UploadTask http post url = " + Url);
		PublicStrings.Logcatv(Tag, "UploadTask" + postData);

		String result = httpPOST(Url, postData);
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}

	private String httpPOST(String url, List<BasicNameValuePair> postData) {
		String result = null;
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));

			HttpParams httpParams = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);
			int timeoutSocket = 8000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity());

			Log.d(Tag,
					"upload status :" + response.getStatusLine().getStatusCode()
							+ " " + result);

			// 200 (success) and 415 (unsupported entity format) both keep the body
			if (response.getStatusLine().getStatusCode() != 200
					&& response.getStatusLine().getStatusCode() != 415) {
				result = null;
			}
		} catch (IOException e) {
			// Client protocol violation
			// A read or write operation failed
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			mDataManager.addCount();
		}
	}

}

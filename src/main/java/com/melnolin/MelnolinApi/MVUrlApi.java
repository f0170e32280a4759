/*
 * Looks up the play URL for one MV id in the background, with a loading dialog shown for the whole
 * request.
 */
package com.melnolin.MelnolinApi;

import android.app.AlertDialog;
import android.content.Context;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;

import java.util.List;
import java.util.Map;

import dialog.DialogHelper;

public class MVUrlApi extends SimulateAsyncTask<Integer, Integer, String> {
	@Override
	public String getTaskName() {
		return MVUrlApi.class.getSimpleName();
	}

	private ApiCallback callback;
	private Context context;
	private String playUrl;
	private String mvId;
	private AlertDialog dialog = null;
	
	public static interface ApiCallback {
		public void onResult(String url);
	}
	
	public MVUrlApi(Context context, String mvId) {
		this.context = context;
		this.mvId = mvId;
	}
	
	/**
	 * Appends mv_id to the auth query, posts to artist_mv_info and returns the mv_play_url of the
	 * first mv_item whose mv_id equals the argument; with no match, or on any exception, the
	 * result stays "".
	 */
	public static String getMvPlayUrl(final Context context, String mvId) {
		String playUrl = "";
		try {
			String params = AccountManager2.getInstance().buildAuthQuery();
			params += "mv_id=" + mvId;
			String request = HttpUtility.post(context, MelnolinApiHelper.getRequestUrl(context, "artist_mv_info"), params, false);
	        List<Map<String, String>> results = XmlUtility.getElementList(request, "mv_item");
	        for (Map<String, String> result : results) {
				// An item that lacks mv_id throws here; because no match has been found yet at
				// that point, the catch leaves the result "".
				if (result.get("mv_id").equals(mvId)) {
					playUrl = result.get("mv_play_url");
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return playUrl;
	}

	@Override
	protected void onPreExecute() {
		dialog = DialogHelper.toggleLoading(context, dialog, true);
	}
	@Override
	protected void onPostExecute(String result) {
		dialog = DialogHelper.toggleLoading(context, dialog, false);
		if (callback != null) {
			callback.onResult(playUrl);
		}
	}
	@Override
	protected String doInBackground(Integer... params) {
		// The URL goes into a field and null is returned; onPostExecute reads the field, not its
		// argument, which works because it runs after doInBackground.
		playUrl = getMvPlayUrl(context, mvId);
		return null;
	}
	
	public void setCallback(ApiCallback callback) {
		this.callback = callback;
	}
}

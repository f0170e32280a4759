/*
 * Fetches a live stream URL as a background task and hands the raw server response string to a
 * callback, optionally wrapping the request in a loading dialog.
 */
package com.melnolin.MelnolinApi;

import android.app.AlertDialog;
import android.content.Context;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.HttpUtility;
import com.melnolin.account.AccountManager2;

import dialog.DialogHelper;

public class FVLiveStreamApi extends SimulateAsyncTask<Integer, Integer, String> {
	@Override
	public String getTaskName() {
		return FVLiveStreamApi.class.getSimpleName();
	}

	private Context context;
	private ApiCallback callback;
	private AlertDialog dialog = null;
	private boolean showProgress;
	
	public interface ApiCallback {
		public void onResult(String streamUrl);
	}
	
	public FVLiveStreamApi(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}
	
	/**
	 * Posts the auth query alone to the fv_live_stream endpoint; any exception is printed and
	 * turned into an empty string, so callers cannot tell a failure from an empty reply.
	 */
	public static String fetchLiveStreamUrl(Context context) {
		String res = "";
		try {
			String params = AccountManager2.getInstance().buildAuthQuery();
			res = HttpUtility.post(context, MelnolinApiHelper.getRequestUrl(context, "fv_live_stream"), params, false);
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Both hooks toggle only when showProgress was set in the constructor, so the dialog is
		// closed only if it was opened.
		if (showProgress) {
			dialog = DialogHelper.toggleLoading(context, dialog, false);
		}
		if (callback != null) {
			callback.onResult(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		if (showProgress) {
			dialog = DialogHelper.toggleLoading(context, dialog, true);
		}
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		return fetchLiveStreamUrl(context);
	}

	public void setCallback(ApiCallback callback) {
		this.callback = callback;
	}
}

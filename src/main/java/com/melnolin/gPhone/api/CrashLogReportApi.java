/*
 * Sends a crash report carrying the user id, a shortened device model, the OS release, the app
 * version name and the stack trace, then parses the status and reason of the reply. The caller
 * registers a Callback and then calls execute. The base task later calls onCompleted, which logs
 * whether a response arrived and forwards getResult() and the response.
 */
package com.melnolin.gPhone.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CrashLogReportApi extends AbstractMelnolinApi<CrashLogReportApi.Result> implements
		MelnolinRESTTask.Callback {

	private static final String API_TAG = "crash_log_report";
	private Callback mCallback;
	/**
	 * Kept for the package lookup in execute.
	 */
	Context context;

	public interface Callback {
		public void onCompleted(Result result, MelnolinRESTTask.Response response);
	}

	public CrashLogReportApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
		this.context = context;
	}

	public void setApiCallback(Callback c) {
		mCallback = c;
	}

	@Override
	public void onCompleted(MelnolinRESTTask.Response response) {
		// Logged at error level even on success; the message only records whether response was
		// non-null.
		Log.e(API_TAG, "onCompleted:" + (response != null));
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}

	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException, IOException {
		Result result = new Result();

		int event_type = parser.getEventType();
		while (event_type != XmlPullParser.END_DOCUMENT) {

			if (event_type != XmlPullParser.START_TAG) {

				event_type = parser.next();
				continue;

			}
			String name = parser.getName();
			if (name.equals("status")) {
				result.status = readText(parser, "status");
			} else if (name.equals("reason")) {
				result.reason = readText(parser, "reason");
			}
			event_type = parser.next();
		}

		return result;
	}

	public class Result {
		public String status;
		public String reason;
	}

	public void execute(MelnolinAccountManager.Account account, String stacktrace) {
		// Stays empty if the package lookup fails, so an empty app_version is sent.
		String versionName = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String devicekind = Build.MODEL;
		// Models longer than 20 characters are cut to their first 19, so a 25-character name
		// becomes 19 characters; a name of exactly 20 is sent whole.
		if (Build.MODEL.length() > 20) {
			devicekind = Build.MODEL.substring(0, 19);
		}
		// account must not be null, since uid is read directly. The values are URL-encoded before
		// they go into the string.
		String params = String
				.format("from=android&userid=%s&device_kind=%s&os_version=%s&app_version=%s&stack_trace=%s",
						Uri.encode(account.uid), Uri.encode(devicekind), Uri.encode(Build.VERSION.RELEASE),
						Uri.encode(versionName), Uri.encode(stacktrace));

		super.execute(params);
	}
}

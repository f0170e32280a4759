/*
 * Opened without a title bar when the app is started from a push message, it logs the open to the
 * pns_sms_log API with the event id and the current user id. It then either views ARGS_URL or
 * restarts LauncherActivity in a fresh task, and finishes itself at once.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.melnolin.gPhone.account.AccountHelper;
import com.melnolin.gPhone.api.NoCallbackApi;

/**
 * 回報GCM開啟app 
 *
 */
public class GCMReportActivity extends Activity {
	public static final String ARGS_EVENT_ID = "ARGS_EVENT_ID";
	public static final String ARGS_UID = "ARGS_UID";
	public static final String ARGS_URL = "ARGS_URL";
	
	ActivityManager mAM;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		report( getIntent().getStringExtra(ARGS_EVENT_ID) );
		Intent intent  = null;
		
		// Any ARGS_URL value is opened with ACTION_VIEW; without one, the launcher activity starts
		// with NEW_TASK and CLEAR_TASK so the back stack begins empty.
		if( getIntent().getExtras().containsKey(ARGS_URL) ){
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getIntent().getStringExtra(ARGS_URL) ));
		}else{
			intent = new Intent(GCMReportActivity.this, LauncherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			intent.setComponent( new ComponentName( "com.melnolin.gPhone", "com.melnolin.gPhone.activity.LauncherActivity" ));
		}
		startActivity(intent);
		finish();
	}

	// report
	private void report(String event_id, String uid) {
		NoCallbackApi task = new NoCallbackApi(this,"pns_sms_log");
		String param = "from=android&userid="+uid+"&eventid="+event_id+"&type=1";
		task.execute(param);
	}
	
	private void report(String event_id) {
		// The user id comes from a new AccountHelper rather than from an intent extra.
		AccountHelper ah = new AccountHelper(this, null);
		String uid = ah.getUid();
		NoCallbackApi task = new NoCallbackApi(this,"pns_sms_log");
		String param = "from=android&userid="+uid+"&eventid="+event_id+"&type=1";
		task.execute(param);
	}
	
}

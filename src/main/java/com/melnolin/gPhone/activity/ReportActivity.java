/*
 * Collects a free-text problem report and sends it to the server along with the app version and OS
 * release. The typed text survives activity recreation through the saved instance state, and
 * pressing back with unsent text asks for confirmation first. Commit shows an alert when the
 * account is offline and does nothing when the text is empty. Otherwise it starts the request and
 * at once shows a dialog whose OK button closes the screen, without waiting for the server's
 * answer.
 */
package com.melnolin.gPhone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.MelnolinAlert;
import com.melnolin.gPhone.widget.UpgradeVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportActivity extends SingleFragmentActivity {
	private final static String TAG = ReportActivity.class.getName();
	
	private Button commitBtn;
	private EditText userReportText;
	private LinearLayout rootLayout;
	
	//For GA
	@Override
	public void onStart(){
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSavedInstanceState");
		
		CharSequence userText = userReportText.getText();
		// The text is stored under the savedText key and put back into the field in
		// onRestoreInstanceState.
		outState.putCharSequence(getString(R.string.savedText), userText);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		Log.d(TAG, "onRestoreInstanceState");
		
		CharSequence userText = savedState.getCharSequence(getString(R.string.savedText));
		// Relies on initView having already found userReportText by the time state is restored.
		userReportText.setText(userText);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		commitBtn = (Button) findViewById(R.id.commitBtn);
		userReportText = (EditText) findViewById(R.id.userReportText);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
	}

	@Override
	public void onBackPressed() {
		// With any typed text, a non-cancelable dialog asks first: 確定 closes the screen and 取消
		// keeps it open with the text intact. An empty field closes at once.
		if(userReportText.getText().length() > 0){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.m9_5_8));
			dialog.setCancelable(false);
			dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing
				}
			});
			dialog.show();
		}else
			finish();
	}
	
	@Override
	protected void initHandler() {
		super.initHandler();
		
		// The listener makes the root layout take taps on empty space without doing anything.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Do nothing
				
			}
		});
		
		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The offline check comes first, so an offline user gets the alert even with text
				// typed.
				if(MelnolinAccountManager.getInstance().isOffline()){
					MelnolinAlert alert = new MelnolinAlert();
					AlertDialog dialog = alert.create(ReportActivity.this, 9107);
					dialog.show();
				}else{
					// An empty field sends no request and shows no dialog.
					if(userReportText.getText().length() > 0){
						
						// Prepare API
						String tag = "report_bug";
						String suffix = MelnolinAccountManager.getInstance().getAuthIdString();
						String ver = UpgradeVersion.getVersionOnClient(ReportActivity.this);
						String os = Build.VERSION.RELEASE;
						//content
						String ReportContent = userReportText.getText().toString();
						try {
							// Encoding keeps characters such as & and = in the text from splitting
							// the query, for example "a&b" becomes "a%26b". If encoding throws,
							// the raw text is sent.
							ReportContent = URLEncoder.encode(ReportContent,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						// Builds suffix + "content=...&ver=...&os=...&", with a trailing & after
						// the OS release.
						String param = suffix + "content=" + ReportContent + "&ver=" + ver + "&os=" + os + "&";
						
						MelnolinRESTTask task = new MelnolinRESTTask(ReportActivity.this, tag);						
						
						task.setCallback(new MelnolinRESTTask.Callback() {

							@Override
							public void onCompleted(MelnolinRESTTask.Response response) {
								// Log the error if the report failed.
								if (response.getError() != null) {
									// A failed report is only logged; the user has already seen
									// the thank-you dialog and is not told.
									com.google.analytics.tracking.android.Log.i("ReportActivity MelnolinRESTTask error: " + response.getError());
									return ;
								}
							}
						});
						
						// Send report to server.
						task.execute(param);
						
						//dialog show
						AlertDialog.Builder dialog = new AlertDialog.Builder(ReportActivity.this);
						// The dialog is shown right after the request starts, before any response,
						// and OK closes the screen whatever the outcome.
						dialog.setMessage(getString(R.string.m9_5_14));
						dialog.setCancelable(false);
						dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
								
							}
						});
						
						dialog.show();
						
					}
				}
			}
		});
		
	}
	
}

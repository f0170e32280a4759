/*
 * Shows an about screen with the client version, a website text that opens as a link, and buttons
 * leading to ReportActivity and WalkThroughActivity. Analytics tracking starts in onStart and
 * stops in onStop. initHandler attaches listeners to the views that initView looks up, so initView
 * must run before initHandler or the listeners would be set on null references.
 */
package com.melnolin.gPhone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.service.BaseService;
import com.melnolin.gPhone.widget.UpgradeVersion;

public class AboutActivity extends MenuFragmentActivity {
	private TextView versionText,webSiteText;
	private Button reportBtn,explainBtn;
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about);
	}
	@Override
	protected void initView()
	{
		super.initView();
		versionText=(TextView)findViewById(R.id.versionText);
		webSiteText=(TextView)findViewById(R.id.webSiteText);
		// The version string comes from UpgradeVersion for this context and is fixed once the view
		// is set up.
		versionText.setText(UpgradeVersion.getVersionOnClient(this));
		reportBtn=(Button)findViewById(R.id.reportBtn);
		explainBtn=(Button)findViewById(R.id.explainBtn);
	}
	@Override
	protected void initHandler()
	{
		super.initHandler();
		reportBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  Intent it=new Intent(AboutActivity.this,ReportActivity.class);
				  // ReportActivity receives the ISEDIT flag as true, under a key taken from a
				  // string resource.
				  it.putExtra(AboutActivity.this.getString(R.string.ISEDIT), true);
			      startActivity(it);
			  	  BaseService.switchUI(AboutActivity.this);
			}
		});
		webSiteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text shown in the view is itself the address, so changing that text in the
				// layout changes where the link goes; ACTION_VIEW lets the system pick the app
				// that opens it.
				String url = webSiteText.getText().toString();
				Intent it  = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(url));
				startActivity(it);
			}
		});
		explainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it  = new Intent(AboutActivity.this,WalkThroughActivity.class);
				// SINGLE_TOP reuses WalkThroughActivity if it is already on top, and the formClass
				// extra carries this screen's name.
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				it.putExtra("formClass", "AboutActivity");
				startActivity(it);
				BaseService.switchUI(AboutActivity.this);
			}
		});
	}
}

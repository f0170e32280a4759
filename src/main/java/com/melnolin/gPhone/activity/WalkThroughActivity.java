/*
 * Runs a paged walkthrough with a page indicator. The pages get one click listener, chosen in
 * onCreate according to where the screen was opened from. Tracking runs between onStart and
 * onStop.
 */
package com.melnolin.gPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.WalkThroughPageAdapter;
import com.melnolin.gPhone.view.PageIndicator;

public class WalkThroughActivity extends FragmentActivity {
	WalkThroughPageAdapter mAdapter;
	ViewPager mPager;
	LinearLayout mIndicatorView;
	PageIndicator mIndicator;

	/**
	 * The default end action opens MusicWallActivity with ACTION_DO_LOGIN, reusing it if it is
	 * already on top, and then closes the walkthrough.
	 */
	public final View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WalkThroughActivity.this, MusicWallActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setAction("ACTION_DO_LOGIN");
			startActivity(intent);

			// 結束activity本身
			finish();
		}
	};
	
	/**
	 * Used when the screen is opened from AboutActivity. It only closes the walkthrough.
	 */
	public final View.OnClickListener nListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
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
		setContentView(R.layout.activity_walk_through);
		
		// The formClass extra must match exactly. Missing extras or any other value select the
		// login path.
		if(getIntent().getExtras() != null && "AboutActivity".equals(getIntent().getExtras().getString("formClass")) ){
			mAdapter = new WalkThroughPageAdapter(getSupportFragmentManager(), nListener);
		}else{
			mAdapter = new WalkThroughPageAdapter(getSupportFragmentManager(), mListener);
		}
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicatorView = (LinearLayout) findViewById(R.id.indicator);
		// The indicator follows the pager and starts at page 0.
		mIndicator = new PageIndicator(this, mPager, mIndicatorView, 0);
	}
}

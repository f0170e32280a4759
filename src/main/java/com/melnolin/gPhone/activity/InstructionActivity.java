/*
 * Walkthrough screen showing a pager of tutorial pages with a page indicator and a skip button.
 * onCreate reads ARG_START_APP from the extras and picks one click listener, which the pages'
 * adapter and the skip button share. When started as the app start (the default), the listener
 * opens the drawer activity with its login action and closes this screen. Otherwise it only
 * closes.
 */
package com.melnolin.gPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.PagerAdapter.WalkThroughPageAdapter;
import com.melnolin.gPhone.view.PageIndicator;

import app.screens.TrackerLabels;

public class InstructionActivity extends FragmentActivity {

    private WalkThroughPageAdapter pagerAdapter;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private PageIndicator pageIndicator;
    private ImageButton skipButton;

    /**
     * Starts the drawer activity with the login action, then finishes, so back from the drawer
     * does not return here.
     */
    public final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(InstructionActivity.this, MenuDrawerActivity.class);
            intent.setAction("CLASS_MenuDrawerActivity_Action_do_Login");
            InstructionActivity.this.startActivity(intent);
            InstructionActivity.this.finish();
        }
    };

    public final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InstructionActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tutorial);
        boolean startSettings = false;

        Bundle arguments = this.getIntent().getExtras();
        if (arguments != null) {
            // A missing key defaults to true, so startSettings becomes true only when the caller
            // passes ARG_START_APP as false.
            startSettings = !arguments.getBoolean("ARG_START_APP", true);
        }

        View.OnClickListener onClickListener = InstructionActivity.this.loginClickListener;
        if (startSettings) {
            onClickListener = InstructionActivity.this.closeClickListener;
        }

        // The adapter gets the same listener as the skip button, so both lead to the same exit.
        pagerAdapter = new WalkThroughPageAdapter(getSupportFragmentManager(), onClickListener);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        indicatorLayout = (LinearLayout) findViewById(R.id.pagesContainer);
        pageIndicator = new PageIndicator(this, viewPager, indicatorLayout, 0);

        skipButton = (ImageButton) findViewById(R.id.tutorialSkipButton);
        skipButton.setOnClickListener(onClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported under the settingsUsage label on every start, whichever launch mode was chosen.
        AnalyticsTracker.sendScreenName(InstructionActivity.this, TrackerLabels.settingsUsage);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

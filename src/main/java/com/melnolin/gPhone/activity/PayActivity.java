/*
 * Screen hosting the payment fragment under a toolbar with back navigation. start launches it from
 * a context. onCreate closes it if any permission is missing; otherwise it sets up the toolbar as
 * the action bar and puts PayFragment in the container. Both back press and the toolbar's home
 * item send the pending analytics screen before leaving.
 */
package com.melnolin.gPhone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.gPhone.fragment.PayFragment;
import com.melnolin.gPhone.utility.AppBarUtility;

import permission.AppPermissionHelper;

public class PayActivity extends AppCompatActivity implements MelnolinFragment.OnFragmentResultListener {

    private final static String TAG = PayActivity.class.getSimpleName();

    private Toolbar toolbar = null;

    public static void start(Context context) {

        Intent intent = new Intent(context, PayActivity.class);

        context.startActivity(intent);

    }

    @Override
    public void onResult(Bundle results) {
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.sendPendingScreen(PayActivity.this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_layout);

        // Checked after setContentView, so the layout is inflated even when the screen then closes
        // without a toolbar or fragment.
        if(!AppPermissionHelper.isGrantAllPermission(getApplicationContext())) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            finish();
            return;
        }

        //toolbar settings
        toolbar = (Toolbar) findViewById(R.id.pay_toolbar);
        AppBarUtility.setBackNavigation(PayActivity.this, toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_toolbar_background));
        toolbar.setTitle(getString(R.string.title_VIP_message));

        // Set as the action bar after back navigation is configured, so the home item reaches
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);

        AnalyticsTracker.restorePendingScreen();

        PayFragment payFragment = new PayFragment();

        // commitAllowingStateLoss lets the fragment be placed even after state has been saved, at
        // the cost that it may not be restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, payFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = false;

        int itemId = item.getItemId();

        // Only the home item is handled. Any other item returns false without calling super.
        if (itemId == android.R.id.home) {

            success = true;

            AnalyticsTracker.sendPendingScreen(PayActivity.this);
            finish();

        }

        return success;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

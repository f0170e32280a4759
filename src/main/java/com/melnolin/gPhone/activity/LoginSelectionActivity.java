/*
 * Login method picker that returns the chosen account type to its caller. onCreate closes if any
 * permission is missing. It then sizes three logo buttons (FET, Facebook, email) from the screen
 * size and a ratio resource, and hides some of them by a date cutoff and device checks. A tap on a
 * logo sends an analytics event and sets RESULT_OK with loginType holding the AccountType ordinal.
 * Back sets RESULT_CANCELED. Every exit through onClick sends the pending analytics screen before
 * finishing.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordenia.ui.RadiusImageView.RadiusImageView;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.TimeUtils;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountType;
import com.melnolin.gPhone.R;

import device.DeviceChecker;
import permission.AppPermissionHelper;
import app.screens.TrackerLabels;

public class LoginSelectionActivity extends Activity implements View.OnClickListener {

    private static final String TAG = LoginSelectionActivity.class.getSimpleName();

    private RadiusImageView backButton;

    private RadiusImageView fetRadiusImage;
    private ImageView fetImage;

    private RadiusImageView facebookRadiusImage;
    private ImageView facebookImage;

    private RadiusImageView emailRadiusImage;
    private ImageView emailImage;

    /**
     * Compares the compact timestamp with the cutoff string lexicographically, which orders them
     * like dates only while both use the same digit layout. A timestamp equal to the cutoff counts
     * as before.
     */
    public static boolean isBeforeReleaseCutoff() {
        String timestamp = TimeUtils.getCompactTimestamp();
        return timestamp.compareTo("20220514000000000") <= 0;
    }

    /**
     * Gives the container and the image the same size and margins: 5 dp on left and right, 7.5 dp
     * on top, none at the bottom. The container also gets CENTER_INSIDE and both radii set to half
     * the height, so a height of 60 px gives radii of 30. A null container is skipped and returned
     * as null, but the image is always sized.
     */
    private RadiusImageView setupImagePair(RadiusImageView radiusImage, ImageView image, int width, int height) {


        float dpValue = 5.0f;

        float paddingPx = DisplayUtils.dpToPx(LoginSelectionActivity.this, dpValue);

        if (radiusImage != null) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.setMargins((int) paddingPx, (int) (1.5f * paddingPx), (int) paddingPx, 0);

            radiusImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            radiusImage.setRadius(height / 2.0f, height / 2.0f);
            radiusImage.setLayoutParams(layoutParams);

        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins((int) paddingPx, (int) (1.5f * paddingPx), (int) paddingPx, 0);

        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return radiusImage;

    }

    @Override
    public void onClick(View view) {

        Intent intent;

        // Only the back button and the three logo images are given this listener. The result holds
        // an enum ordinal, so reordering AccountType changes the numbers callers receive.
        switch (view.getId()) {

            case R.id.login_selection_btn_back:
                Log.e(TAG, "mBackRIV");
                AnalyticsTracker.sendPendingScreen(LoginSelectionActivity.this);
                // RESULT_CANCELED without data tells the caller no method was chosen.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.login_selection_iv_fet:

                AnalyticsTracker.sendEvent(LoginSelectionActivity.this, TrackEvents.tapLogin, null, null,
                        TrackEvents.fetMember, null);
                AnalyticsTracker.sendPendingScreen(LoginSelectionActivity.this);


                intent = new Intent();
                intent.putExtra("loginType", AccountType.FET.ordinal());
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.login_selection_btn_fb:


                AnalyticsTracker.sendEvent(LoginSelectionActivity.this, TrackEvents.tapLogin, null, null,
                        TrackEvents.facebookMember, null);
                AnalyticsTracker.sendPendingScreen(LoginSelectionActivity.this);

                intent = new Intent();
                intent.putExtra("loginType", AccountType.FACEBOOK.ordinal());
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.login_selection_iv_email:
                AnalyticsTracker.sendEvent(LoginSelectionActivity.this, TrackEvents.tapLogin, null, null,
                        TrackEvents.friDayMember, null);
                AnalyticsTracker.sendPendingScreen(LoginSelectionActivity.this);

                intent = new Intent();
                intent.putExtra("loginType", AccountType.EMAIL.ordinal());
                setResult(RESULT_OK, intent);
                finish();

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_selection);

        // Closing without setting a result leaves the caller with RESULT_CANCELED.
        if (!AppPermissionHelper.isGrantAllPermission(getApplicationContext())) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            finish();
            return;
        }


        // Example: with a ratio of 0.8 on a 1080×1920 screen, buttons are 864 px wide and 1920 ×
        // 0.8 / 14 ≈ 109 px tall. The height comes from screen height, not width.
        float widthPercent = DisplayUtils.getIntegerPercent(getResources(), R.integer.ratio_login_logo);

        float widthOriginal = DisplayUtils.getScreenWidth(LoginSelectionActivity.this);

        float retainWidthOriginal = widthOriginal * widthPercent;

        float logoLength = DisplayUtils.getScreenHeight(LoginSelectionActivity.this) * widthPercent / 14;

        this.backButton = (RadiusImageView) findViewById(R.id.login_selection_btn_back);

        this.fetRadiusImage = (RadiusImageView) findViewById(R.id.login_selection_contain_fet);
        this.fetImage = (ImageView) findViewById(R.id.login_selection_iv_fet);
        // The field is reassigned from the return value. setupImagePair returns the container it
        // was given, so the field keeps the same view.
        this.fetRadiusImage = setupImagePair(this.fetRadiusImage, this.fetImage, (int) retainWidthOriginal, (int) logoLength);

        this.facebookRadiusImage = (RadiusImageView) findViewById(R.id.login_selection_contain_fb);
        this.facebookImage = (ImageView) findViewById(R.id.login_selection_btn_fb);
        this.facebookRadiusImage = setupImagePair(this.facebookRadiusImage, this.facebookImage, (int) retainWidthOriginal, (int) logoLength);

        this.emailRadiusImage = (RadiusImageView) findViewById(R.id.login_selection_contain_email);
        this.emailImage = (ImageView) findViewById(R.id.login_selection_iv_email);
        this.emailRadiusImage = setupImagePair(this.emailRadiusImage, this.emailImage, (int) retainWidthOriginal, (int) logoLength);



        // Clicks go to the images and the back button, not to the containers.
        this.backButton.setOnClickListener(LoginSelectionActivity.this);

        this.fetImage.setOnClickListener(LoginSelectionActivity.this);

        facebookImage.setOnClickListener(LoginSelectionActivity.this);

        emailImage.setOnClickListener(LoginSelectionActivity.this);

        AnalyticsTracker.restorePendingScreen();


        // The container turns INVISIBLE and keeps its space, while the image turns GONE and leaves
        // the layout.
        if (isBeforeReleaseCutoff()) {
            this.fetRadiusImage.setVisibility(View.INVISIBLE);
            this.fetImage.setVisibility(View.GONE);
        }

        // Restricted devices lose the Facebook option the same way.
        if (DeviceChecker.isRestrictedDevice(this)) {
            this.facebookRadiusImage.setVisibility(View.INVISIBLE);
            this.facebookImage.setVisibility(View.GONE);
        }

        // This check hides the FET pair the same way as the date cutoff, so either one is enough
        // to hide it.
        if (DeviceChecker.isFetBlocked(this)) {
            this.fetRadiusImage.setVisibility(View.INVISIBLE);
            this.fetImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.sendScreenName(LoginSelectionActivity.this, TrackerLabels.loginHome);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

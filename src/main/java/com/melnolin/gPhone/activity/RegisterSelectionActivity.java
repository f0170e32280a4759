/*
 * Shows a login-choice panel with close, Facebook and email buttons and reports the user's pick
 * back to the calling activity. onCreate sizes each image pair from the screen dimensions through
 * layoutIconPair, then routes clicks to onClick. Close sets RESULT_CANCELED. Facebook or email
 * sets RESULT_OK with a "loginType" extra holding the AccountType ordinal. The activity finishes
 * immediately when not all app permissions are granted.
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
import com.melnolin.account.AccountType;
import com.melnolin.gPhone.R;

import permission.AppPermissionHelper;

import device.DeviceChecker;

/**
 * 註冊選擇介面
 */
public class RegisterSelectionActivity extends Activity implements View.OnClickListener {
    public final static String TAG = RegisterSelectionActivity.class.getSimpleName();
    //close button
    private RadiusImageView closeImage;
    private ImageView closeButtonFrame;
    //facebook login button
    private RadiusImageView facebookImage;
    private ImageView facebookButton;
    //email login button
    private RadiusImageView emailImage;
    private ImageView emailButton;


    /**
     * Gives both views the same width and height and margins of 5dp at left and right, 7.5dp (1.5
     * × 5dp) at the top and none at the bottom, each truncated to whole pixels. For example, if
     * 5dp is 7.5px, the margins become left 7 and top 11. A non-null num also gets a corner radius
     * of half the height, e.g. 50 for a height of 100, which rounds its ends. A null num is
     * skipped and returned as is.
     */
    private RadiusImageView layoutIconPair(RadiusImageView num, ImageView word, int width, int height){
        float margin = DisplayUtils.dpToPx(this, 5);
        RelativeLayout.LayoutParams params;
        if(num != null) {
            params = new RelativeLayout.LayoutParams(
                    width,
                    height
            );
            params.setMargins((int) (1f * margin), (int) (1.5f * margin), (int) (1f * margin), 0);
            num.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final float radius = height / 2f;
            num.setRadius(radius, radius);
            num.setLayoutParams(params);
        }
        params = new RelativeLayout.LayoutParams(
                width,
                height
        );
        params.setMargins((int)(1f * margin), (int)(1.5f * margin), (int)(1f * margin), 0);
        word.setLayoutParams(params);
        word.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return num;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Ids other than the three handled ones do nothing. The close case matches the
        // RadiusImageView, while Facebook and email match the word images.
        switch(view.getId()) {
            case R.id.close:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.fb_img:
                intent = new Intent();
                // The extra carries the enum ordinal, so the receiver must read it with the same
                // AccountType constant order. Reordering those constants changes which login is
                // chosen.
                intent.putExtra("loginType", AccountType.FACEBOOK.ordinal());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.email_img:
                intent = new Intent();
                intent.putExtra("loginType", AccountType.EMAIL.ordinal());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_panel);
        // Runs after setContentView and finishes without calling setResult, so the caller receives
        // the default RESULT_CANCELED.
        if ( !AppPermissionHelper.isGrantAllPermission(getApplicationContext()) ) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            finish();
            return;
        }

        // length scales the screen width and word_height scales the screen height by the same
        // factor, divided by 14. For example, a factor of 0.8 on a 1080×1920 screen gives 864 and
        // 109.71, which are cast to 864 and 109.
        float percent = DisplayUtils.getIntegerPercent(getResources(), R.integer.size_percent);
        float length = DisplayUtils.getScreenWidth(this) * percent;
        float word_height = DisplayUtils.getScreenHeight(this) * percent / 14f;
        //close button
        closeImage = (RadiusImageView)findViewById(R.id.close);
        closeButtonFrame = (ImageView)findViewById(R.id.close_img);
        layoutIconPair(null, closeButtonFrame,
                (int) length, (int) word_height);
        //facebook button
        facebookImage = (RadiusImageView)findViewById(R.id.facebook_login);
        facebookButton = (ImageView)findViewById(R.id.fb_img);
        layoutIconPair(facebookImage, facebookButton, (int) length, (int) word_height);
        //email button
        emailImage = (RadiusImageView)findViewById(R.id.email_login);
        emailButton = (ImageView)findViewById(R.id.email_img);
        layoutIconPair(emailImage, emailButton, (int) length, (int) word_height);
        //init onClick listener
        closeImage.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // hide the close frame and the facebook login on restricted devices
        if(DeviceChecker.isRestrictedDevice(this)){
            // INVISIBLE keeps the layout space of the frame and the Facebook image, while GONE
            // removes the Facebook button's space entirely.
            closeButtonFrame.setVisibility(View.INVISIBLE);
            facebookImage.setVisibility(View.INVISIBLE);
            facebookButton.setVisibility(View.GONE);
        }
    }
}

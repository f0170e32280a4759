/*
 * Shows a dialog that cannot be cancelled, saying the song limit was reached, and closes itself
 * whichever button is pressed. onCreate first finishes at once when AppPermissionHelper reports
 * missing permissions, so no dialog appears. The settings button adjusts playback through
 * MediaPlayerService and MediaPlayerHelper or through ChromeCast, then opens PayActivity. The
 * cancel button only finishes.
 */
package com.melnolin.gPhone.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.PayActivity;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.service.MediaPlayerService;

import permission.AppPermissionHelper;

/**
 * 拿定播歌曲數量超過修改定播 activity
 */

public class ReachSongLimitHandlerActivity extends Activity {
    public static final String TAG = ReachSongLimitHandlerActivity.class.getSimpleName();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A value of 0 equals Configuration.ORIENTATION_UNDEFINED, so only an undefined
        // orientation is logged. The change is always passed on to the superclass.
        if (newConfig.orientation == 0) {
            Log.e(TAG, "newConfig.orientation: " + newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        // If any permission is missing, the activity finishes and returns, skipping the dialog and
        // all later setup.
        if (!AppPermissionHelper.isGrantAllPermission(getApplicationContext())){
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            finish();
            return;
        }

        // This must run before any content is attached to the window. The activity sets no layout
        // of its own, only the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means back presses and outside taps do not dismiss the dialog. The
        // two buttons are the only way out, and both finish the activity.
        builder.setMessage(getString(R.string.reach_song_limit_message))
                .setPositiveButton(getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Only one branch runs. A running player service takes precedence, and
                        // casting is stopped only when no service is running but a cast session is
                        // available.
                        if (MediaPlayerService.isServiceRunning(ReachSongLimitHandlerActivity.this)) {
                            MediaPlayerHelper.startPlayerService(ReachSongLimitHandlerActivity.this);
                        } else if (ChromeCast.isCastAvailable(ReachSongLimitHandlerActivity.this)) {
                            ChromeCast.stopCasting(ReachSongLimitHandlerActivity.this);
                        }

                        PayActivity.start(ReachSongLimitHandlerActivity.this);

                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false);

        builder.create().show();

    }
}

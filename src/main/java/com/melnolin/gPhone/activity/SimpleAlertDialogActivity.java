/*
 * Hosts one modal AlertDialog and finishes once the user has acted on it. onCreate picks the
 * dialog from the first non-empty message extra and builds it with createDialog, which attaches
 * one listener to every button. Each listener tells the buttons apart by the which code and may
 * stop or pause the MediaPlayerService. It then opens LoginActivity or PayActivity, resumes or
 * pauses downloads, and finishes. All the dialogs are non-cancelable, so the only way out is a
 * button.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.MediaPlayerServiceIntentUtility;

import permission.AppPermissionHelper;

public class SimpleAlertDialogActivity extends Activity {
    public static final String TAG = SimpleAlertDialogActivity.class.getSimpleName();


    /**
     * Finishes only on the positive button. It serves the error dialog and the offline dialog that
     * startAutoLogin shows.
     */
    private OnClickListener finishListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        }

    };

    /**
     * 登入、填表單註冊，或離開
     */
    private OnClickListener loginOrRegisterListener = new OnClickListener() {

        // Handles the free-user song-limit dialog: positive for login, negative for leave, neutral
        // for the registration form.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_NEUTRAL:// 填表單
                    // Any exception while stopping playback or starting LoginActivity is printed
                    // and swallowed, so finish is skipped in that case.
                    try {

                        // Playback is stopped, not paused, before moving to login or registration.
                        if (MediaPlayerService.isServiceRunning(SimpleAlertDialogActivity.this)) {
                            MediaPlayerServiceIntentUtility.sendStop(SimpleAlertDialogActivity.this);
                        }
                        Intent i = new Intent(SimpleAlertDialogActivity.this, LoginActivity.class);
                        i.setAction("ACTION_SELECT_REGISTER");
                        SimpleAlertDialogActivity.this.startActivity(i);
                        SimpleAlertDialogActivity.this.finish();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    break;
                // Leaving pauses the player instead of stopping it.
                case AlertDialog.BUTTON_NEGATIVE://離開
                    if (MediaPlayerService.isServiceRunning(SimpleAlertDialogActivity.this)) {
                        MediaPlayerServiceIntentUtility.sendPause(SimpleAlertDialogActivity.this, false);
                    }

                    SimpleAlertDialogActivity.this.finish();
                    break;
                case AlertDialog.BUTTON_POSITIVE:// 登入
                    if (MediaPlayerService.isServiceRunning(SimpleAlertDialogActivity.this)) {
                        MediaPlayerServiceIntentUtility.sendStop(SimpleAlertDialogActivity.this);
                    }
                    Intent i = new Intent(SimpleAlertDialogActivity.this, LoginActivity.class);
                    i.setAction("ACTION_SELECT_LOGIN");
                    SimpleAlertDialogActivity.this.startActivity(i);
                    SimpleAlertDialogActivity.this.finish();
                    break;
            }

        }
    };

    /**
     * 會員付費-->到付費頁面
     */
    private OnClickListener payListener = new OnClickListener() {

        // Handles the full-member dialog: positive stops playback and opens PayActivity, negative
        // pauses playback. Both finish.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Finishes the activity after PayActivity.start.
                case AlertDialog.BUTTON_POSITIVE:// 付費
                    if (MediaPlayerService.isServiceRunning(SimpleAlertDialogActivity.this)) {
                        MediaPlayerServiceIntentUtility.sendStop(SimpleAlertDialogActivity.this);
                    }
                    PayActivity.start(SimpleAlertDialogActivity.this);
                    SimpleAlertDialogActivity.this.finish();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    if (MediaPlayerService.isServiceRunning(SimpleAlertDialogActivity.this)) {
                        MediaPlayerServiceIntentUtility.sendPause(SimpleAlertDialogActivity.this, false);
                    }

                    SimpleAlertDialogActivity.this.finish();
                    break;
            }

        }
    };

    /**
     * 觸發自動登入, 將 使用者導向 LoginActivity
     */
    private OnClickListener autoLoginListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:// 登入
                    // Finishes right after startAutoLogin returns only when online; otherwise the
                    // error dialog's OK button finishes it.
                    startAutoLogin(SimpleAlertDialogActivity.this);
                    // The network is checked a second time here. When it is down, startAutoLogin
                    // has just shown its own dialog, and finishListener closes the activity later.
                    if (DeviceUtility2.isNetworkAvailable(SimpleAlertDialogActivity.this)) {
                        SimpleAlertDialogActivity.this.finish();
                    }
                    break;
                case AlertDialog.BUTTON_NEGATIVE:// 取消
                    SimpleAlertDialogActivity.this.finish();
                    break;
            }

        }
    };

    /**
     * 繼續下載，或暫停。
     */
    private OnClickListener downloadListener = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:// 繼續下載
                    // If resume throws, the failure toast formats download_check_space_failed with
                    // an empty-string argument. The activity finishes on either outcome.
                    try {
                        DownloadMusicHelper.getInstance().resume();
                        Toast.makeText(SimpleAlertDialogActivity.this, SimpleAlertDialogActivity.this.getResources().getString(R.string.download_continue), Toast.LENGTH_LONG).show();
                        SimpleAlertDialogActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        final String message = String.format(SimpleAlertDialogActivity.this.getResources().getString(R.string.download_check_space_failed), "");
                        Toast.makeText(SimpleAlertDialogActivity.this, message, Toast.LENGTH_LONG).show();
                        SimpleAlertDialogActivity.this.finish();
                    }

                    break;
                case AlertDialog.BUTTON_NEGATIVE:// 取消
                    // Cancelling calls pauseIfIncomplete on the helper rather than discarding the
                    // download, then shows the cancel toast.
                    DownloadMusicHelper.getInstance().pauseIfIncomplete(SimpleAlertDialogActivity.this);
                    Toast.makeText(SimpleAlertDialogActivity.this, SimpleAlertDialogActivity.this.getResources().getString(R.string.download_cancel), Toast.LENGTH_LONG).show();
                    SimpleAlertDialogActivity.this.finish();
                    break;
            }

        }
    };

    /**
     * Behaves exactly like finishListener. It is used by the Chromecast error dialog.
     */
    private OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        }

    };

    /**
     * Null labels leave out their buttons. For example, the error dialog passes only p, so it has
     * just a positive button. The one listener receives clicks from every button, and cancel=false
     * stops the back key and outside taps from dismissing the dialog.
     */
    private AlertDialog createDialog(String msg, String p, String n, String netural, boolean cancel, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
        abuilder.setMessage(msg);
        if (p != null) {
            abuilder.setPositiveButton(p, listener);
        }
        if (n != null) {
            abuilder.setNegativeButton(n, listener);
        }
        if (netural != null) {
            abuilder.setNeutralButton(netural, listener);
        }
        abuilder.setCancelable(cancel);
        AlertDialog dialog = abuilder.create();
        return dialog;
    }

    /**
     * Holds the dialog built in onCreate. startAutoLogin declares its own local dialog instead.
     */
    private AlertDialog dialog;

    /**
     * With no network it shows a non-cancelable error dialog whose OK button finishes the activity.
     * Otherwise it opens LoginActivity with ACTION_AUTO.
     */
    private void startAutoLogin(Context context) {
        // The callers pass this activity as context, so the error dialog attaches to this
        // activity's window.
        if (!DeviceUtility2.isNetworkAvailable(context)) {
            Log.e(TAG, "doConnection");

            AlertDialog.Builder abuilder = new AlertDialog.Builder(context);
            abuilder.setMessage(context.getString(R.string.connection_error))
                    .setPositiveButton(context.getString(R.string.ok), finishListener)
                    .setCancelable(false);

            AlertDialog dialog = abuilder.create();
            dialog.show();
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.setAction("ACTION_AUTO");
            context.startActivity(i);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        // This method only logs an undefined orientation before deferring to the default handling.
        if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            Log.e(TAG, "newConfig.orientation: " + newConfig.orientation);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is added, so this call comes
        // straight after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without all permissions the activity finishes before any dialog is built.
        if ( !AppPermissionHelper.isGrantAllPermission(getApplicationContext()) ) {
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            finish();
            return;
        }


        //show dialog
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ERROR"))) {

            dialog = createDialog(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ERROR"),
                    getResources().getString(R.string.ok), null, null, false, finishListener);

        } else if (!TextUtils.isEmpty(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_FREE_USER_SONG_LIMIT"))) {
            dialog = createDialog(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_FREE_USER_SONG_LIMIT"),
                    getResources().getString(R.string.login_or_register), getResources().getString(R.string.leave),
                    getResources().getString(R.string.register), false, loginOrRegisterListener);
        } else if (!TextUtils.isEmpty(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_REQUIRE_FULL_MEMBER"))) {
            dialog = createDialog(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_REQUIRE_FULL_MEMBER"),
                    getResources().getString(R.string.goto_pay), getResources().getString(R.string.leave),
                    null, false, payListener);
        } else if (!TextUtils.isEmpty(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_OFFLINE_LISTEN"))) {
            dialog = createDialog(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_OFFLINE_LISTEN"),
                    getResources().getString(R.string.login), getResources().getString(R.string.cancel),
                    null, false, autoLoginListener);
        } else if (!TextUtils.isEmpty(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ContinueDownload"))) {
            dialog = createDialog(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ContinueDownload"),
                    getResources().getString(R.string.download_continue), getResources().getString(R.string.download_cancel),
                    null, false, downloadListener);
        } else if (!TextUtils.isEmpty(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ChromeCastError"))) {
            dialog = createDialog(this.getIntent().getStringExtra("CLASS_SimpleAlertDialogActivity_ARGS_MSG_ChromeCastError"),
                    getResources().getString(R.string.ok), null,
                    null, false, dismissListener);
        }

        dialog.show();

    }


}

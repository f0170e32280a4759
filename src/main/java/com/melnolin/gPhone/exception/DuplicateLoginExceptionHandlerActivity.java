/*
 * Turns a forced logout into a notification plus a dialog-only activity. Callers use switchUi,
 * which posts the notification and starts this activity in a new task unless
 * MelnolinApplication.counterPrimary already counts an instance. onCreate raises that counter and
 * onDestroy lowers it. onCreate shows the retry dialog when the launch extras carry the Chromecast
 * flag, and the error dialog otherwise. Both dialogs take their message from the "TITLE" extra and
 * end by finishing the activity, after opening LoginActivity for automatic login, restarting the
 * player service or going offline into MenuDrawerActivity.
 */
package com.melnolin.gPhone.exception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.LoginActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.service.MediaPlayerHelper;

import permission.AppPermissionHelper;

import notification.NotificationHelper;

/**
 * Shows the forced-logout dialog. MelnolinApplication.counterPrimary counts live instances, so only
 * one dialog is ever on screen.
 */
public class DuplicateLoginExceptionHandlerActivity extends Activity {

    private static final String TAG = DuplicateLoginExceptionHandlerActivity.class.getSimpleName();
    /**
     * Posts the message only as a notification; the on-screen dialog comes from the activity that
     * switchUi starts next.
     */
    private static void showAlertDialog(final Context context, final String message){
        Log.e(TAG, "showAlertDialog message:"+message);
        NotificationHelper.showNotification(context, NotificationHelper.DEFAULT_CHANNEL,
                1014919905, R.drawable.error, message, null, true);
    }

    public static void switchUi(final Context context) {
        // Uses the standard logout message, which showErrorDialog also compares against to decide
        // whether to offer offline listening.
        switchUi(context, context.getString(R.string.auth_user_loginout_message), null);
    }

    public static void switchUi(final Context context, final String message, Bundle args) {
        // A positive counter means an instance is already counted, so neither a second
        // notification nor a second activity is started.
        if(MelnolinApplication.counterPrimary > 0) {
            return;
        }

        showAlertDialog(context, message);

        Intent i = new Intent(context, DuplicateLoginExceptionHandlerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service or
        // the application.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("TITLE", message);

        // The extras in args are merged after TITLE, so an args entry under the same key replaces
        // the message.
        if(args != null){
            i.putExtras(args);
        }

        context.startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            Log.e(TAG, "newConfig.orientation: " + newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set. No content view is ever set,
        // because the activity only hosts dialogs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.e(TAG, "onCreate");
        if(!AppPermissionHelper.isGrantAllPermission(getApplicationContext())){
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");
            // Counted here too, since onDestroy takes the count back down.
            MelnolinApplication.counterPrimary++;
            finish();
            return;
        }

        // The counter rises before the check, so a second instance sees 2 and finishes, and its
        // onDestroy brings the count back to 1.
        MelnolinApplication.counterPrimary++;
        if(MelnolinApplication.counterPrimary > 1){
            Log.e(TAG, "miDuplicatedLogingPopCount: "+ MelnolinApplication.counterPrimary);
            finish();
            return;
        }

        NotificationHelper.cancelNotification(DuplicateLoginExceptionHandlerActivity.this);
        if(getIntent() != null) {
            Bundle args = getIntent().getExtras();
            // The flag only chooses the dialog; when it is absent, the default false leads to
            // showErrorDialog.
            if(args != null && args.getBoolean("ARG_KEY_CHROMECAST_DuplicateLoginExceptionHandler", false)){
                showRetryDialog();
                return;
            }
        }

        showErrorDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        NotificationHelper.cancelNotification(getApplicationContext());
        // This runs for every created instance, including those finished early in onCreate, which
        // is why those early paths increment too.
        MelnolinApplication.counterPrimary--;
    }

    /**
     * Offers relogin or a later retry; the later-retry button restarts the player service and
     * finishes. The build sits in a try, so when the intent has no extras, getString throws and
     * the catch finishes the activity.
     */
    private void showRetryDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateLoginExceptionHandlerActivity.this);

        try {
            builder.setMessage(getIntent().getExtras().getString("TITLE"))
                    .setPositiveButton("重新登入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With no network, relogin is not attempted: a non-cancelable notice
                            // appears instead, and its OK button finishes the activity.
                            if (!DeviceUtility2.isNetworkAvailable(DuplicateLoginExceptionHandlerActivity.this)) {
                                Log.e(TAG, "!ShareUtility.isNetworkConnected");
                                final Context fcontext = DuplicateLoginExceptionHandlerActivity.this;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateLoginExceptionHandlerActivity.this);
                                builder.setMessage(DuplicateLoginExceptionHandlerActivity.this.getString(R.string.auth_user_network_exception))
                                        .setPositiveButton(fcontext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                finish();
                                            }
                                        }).setCancelable(false);
                                builder.create().show();
                                return;
                            }

                            Intent i = new Intent(DuplicateLoginExceptionHandlerActivity.this, LoginActivity.class);
                            // LoginActivity is started with ACTION_AUTO, and this activity
                            // finishes right after so it does not stay behind the login screen.
                            i.setAction("ACTION_AUTO");
                            startActivity(i);
                            finish();
                        }
                    });
            builder.setNegativeButton("稍後再試", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    MediaPlayerHelper.startPlayerService(DuplicateLoginExceptionHandlerActivity.this);
                    finish();
                }
            });
            // Non-cancelable, so back and an outside touch cannot close the dialog; only a button
            // leaves it.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Uses the same relogin flow as showRetryDialog. The second button goes offline instead of
     * retrying, and it appears only when TITLE equals the standard logout message. For any other
     * message, relogin is the only button.
     */
    private void showErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateLoginExceptionHandlerActivity.this);

        try {
            builder.setMessage(getIntent().getExtras().getString("TITLE"))
                    .setPositiveButton("重新登入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!DeviceUtility2.isNetworkAvailable(DuplicateLoginExceptionHandlerActivity.this)) {
                                Log.e(TAG, "!ShareUtility.isNetworkConnected");
                                final Context fcontext = DuplicateLoginExceptionHandlerActivity.this;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateLoginExceptionHandlerActivity.this);
                                builder.setMessage(DuplicateLoginExceptionHandlerActivity.this.getString(R.string.auth_user_network_exception))
                                        .setPositiveButton(fcontext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                finish();
                                            }
                                        }).setCancelable(false);
                                builder.create().show();
                                return;
                            }

                            Intent i = new Intent(DuplicateLoginExceptionHandlerActivity.this, LoginActivity.class);
                            i.setAction("ACTION_AUTO");
                            startActivity(i);
                            finish();
                        }
                    });
            // A missing TITLE makes equals throw here, and the catch then finishes the activity.
            if (getIntent().getExtras().getString("TITLE").equals(getString(R.string.auth_user_loginout_message))) {
                builder.setNegativeButton("離線聽歌", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AccountManager2.getInstance().goOffline(getApplication());

                        Intent mainIntent = new Intent(getApplication(), MenuDrawerActivity.class);
                        // With CLEAR_TOP, any activities above an existing MenuDrawerActivity are
                        // removed instead of a new one being stacked on top.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.setAction("CLASS_MenuDrawerActivity_Action_do_Open");
                        startActivity(mainIntent);

                        MediaPlayerHelper.startPlayerService(DuplicateLoginExceptionHandlerActivity.this);
                        finish();
                    }
                });
            }
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}

/*
 * Shows a non-cancelable network error dialog that can resend the failed service request or switch
 * the account to offline listening. Services call switchUI with the failed action and bundle.
 * launchErrorScreen posts a notification and starts this activity in a new task, but only while
 * MelnolinApplication.counterSecondary is 0. The retry data travels in the launch intent's extras
 * until retryLastAction rebuilds it into a service intent, and both buttons and onDestroy set the
 * counter back to 0.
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

import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.service.MediaPlayerService;

import permission.AppPermissionHelper;

import notification.NotificationHelper;

public class NetworkExceptionHandlerActivity extends Activity {

    private static final String TAG = NetworkExceptionHandlerActivity.class.getSimpleName();
    private static void showAlertDialog(final Context context, final String message){
        Log.e(TAG, "showAlertDialog message:"+message);
        NotificationHelper.showNotification(context, NotificationHelper.DEFAULT_CHANNEL,
                1014919905, R.drawable.error, message, null, true);
    }

    public static void launchErrorScreen(final Context context, Bundle args) {
        // Any non-zero counter blocks the launch. This class itself only ever sets the counter
        // back to 0.
        if(MelnolinApplication.counterSecondary != 0) {
            return;
        }

        showAlertDialog(context, context.getString(R.string.network_exception));

        Intent i = new Intent(context, NetworkExceptionHandlerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The args bundle becomes the intent's extras, which retryLastAction reads back later.
        i.putExtras(args);
        context.startActivity(i);
    }

    /**
     * The error screen for a failed action of the given player service: retry sends the action and
     * its extras back to that service.
     */
    public static void switchUI(final Context service, String action, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Action", action);
        args.putBundle("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Bundle", bundle);
        // The caller's class name is stored so the retry targets that exact service class instead
        // of MediaPlayerService.
        args.putString("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Service", service.getClass().getName());
        launchErrorScreen(service, args);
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
        Log.e(TAG, "NetworkExceptionHandlerActivity");
        // This early exit leaves the counter untouched, and onDestroy still resets it to 0.
        if(!AppPermissionHelper.isGrantAllPermission(getApplicationContext())){
            Log.e(TAG, "!AppPermissionManager.isGrantAllPermission()");

            finish();
            return;
        }
        // Called after the permission check but still before any content is set, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        NotificationHelper.cancelNotification(getApplicationContext());

        final AlertDialog.Builder builder = new AlertDialog.Builder(NetworkExceptionHandlerActivity.this);
        builder.setMessage(getString(R.string.network_exception))
                .setPositiveButton("重試", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Resetting before the retry lets a new error screen open if the retried
                        // request fails again.
                        MelnolinApplication.counterSecondary = 0;
                        retryLastAction();
                        finish();
                    }
                });
        // Offline listening is offered only when the account has a pay type id.
        if(!AccountManager2.getInstance().hasNoPayTypeId()) {
            builder.setNegativeButton("離線聽歌", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    MelnolinApplication.counterSecondary = 0;
                    AccountManager2.getInstance().goOffline(NetworkExceptionHandlerActivity.this);

                    Intent intent = new Intent(getApplication(), MenuDrawerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("CLASS_MenuDrawerActivity_Action_do_Open");
                    startActivity(intent);

                    MediaPlayerHelper.startPlayerService(NetworkExceptionHandlerActivity.this);
                    finish();
                }
            });
        }
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        NotificationHelper.cancelNotification(getApplicationContext());
        // Resetting here reopens launchErrorScreen however the activity ends.
        MelnolinApplication.counterSecondary = 0;
    }

    /**
     * Resends the failed request as a MediaPlayerService intent built from the stored action and
     * bundle, to the stored service when one is named. With no stored action, the intent carries a
     * null action.
     */
    private void retryLastAction() {
        if(getIntent() == null) {
            return;
        }

        String action = getIntent().getStringExtra("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Action");
        Bundle bundle = getIntent().getBundleExtra("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Bundle");
        Intent intent = new Intent(NetworkExceptionHandlerActivity.this, MediaPlayerService.class);
        String service = getIntent().getStringExtra("CLASS_NetworkExceptionHandlerActivity_ARGS_Retry_Service");
        // setClassName replaces the MediaPlayerService component with the stored class, taking the
        // package from this context.
        if (service != null) {
            intent.setClassName(this, service);
        }
        intent.setAction(action);
        // The failed request's own extras are copied flat onto the new intent, so the service
        // receives them the same way as in the original request.
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        startService(intent);
    }
}

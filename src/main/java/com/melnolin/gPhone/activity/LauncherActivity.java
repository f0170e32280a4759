/*
 * Start-up screen that keeps the system splash showing until a version check finishes, then opens
 * the drawer activity. onCreate closes non-root instances. setupSplash installs the splash, clears
 * API caches and starts checkVersion, while a pre-draw listener blocks drawing until
 * launchFinished is set. checkVersion calls the checkversion API, stores the body encrypted, and
 * compares the app's version code with the minimum and latest values read through the helper. The
 * result is a forced or optional update dialog, or finishLaunch, which sets the flag, schedules
 * the user status job and hands off.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.core.splashscreen.SplashScreen;

import com.airbnb.lottie.LottieAnimationView;
import com.tordenia.utility.AesCipher;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.service.CheckUserStatusJobService;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.provider.MultiColumnListContract;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.melnolin.utility.DeviceUtility;

public class LauncherActivity extends Activity {

    static final String TAG = LauncherActivity.class.getSimpleName();

    private LottieAnimationView splashView = null;

    /**
     * Read by the pre-draw listener. While it is false each draw is cancelled, so the splash stays
     * on screen.
     */
    boolean launchFinished = false;

    private LottieAnimationView updateAnimationView = null;

    /**
     * With force set, the message changes and there is no negative button. The dialog cannot be
     * cancelled, so the user must pick a button. Update opens the store and finishes without going
     * on to the drawer. The other button continues the normal launch.
     */
    private void showUpdateDialog(boolean force) {

        String msg = getString(R.string.update_dialog_message);

        if (force) msg = getString(R.string.update_dialog_message_force);

        AlertDialog.Builder dialog_message = new AlertDialog.Builder(this);
        dialog_message.setMessage(msg);
        dialog_message.setCancelable(false);

        dialog_message.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                MelnolinFragmentController.openMarket(LauncherActivity.this);


                finish();
            }
        });

        if (!force) {
            dialog_message.setNegativeButton("暫不更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finishLaunch();
                }
            });
        }


        dialog_message.show();

    }

    private boolean checkLoginState() {
        // When cache deletion returns exactly this code, background processes are killed and the
        // launch stops. The false result stops setupSplash from checking the version. Any other
        // result also clears the multi-column list cache.
        if (ApiCacheContract.deleteAll(LauncherActivity.this) == -9991221) {
            DeviceUtility.killBackgroundProcesses(this);
            finish();
            return false;
        } else {
            MultiColumnListContract.deleteAll(LauncherActivity.this);
            return true;
        }
    }

    private void setupSplash() {

        SplashScreen.installSplashScreen(this);
        setContentView(R.layout.activity_splash);

        Log.e(TAG, "LauncherActivity Start");

        final View content = findViewById(android.R.id.content);

        content.getViewTreeObserver().addOnPreDrawListener(

                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Log.e(TAG,"onPreDraw()");
                        // Returning false cancels the pending draw. Once launchFinished is true,
                        // the listener removes itself and returns true so drawing resumes.
                        if (launchFinished) {
                            try {
                                content.getViewTreeObserver().removeOnPreDrawListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });


        // The activity is already finishing here, so no version check runs.
        if(!checkLoginState()) return;

        checkVersion();

    }

    /**
     * Reached from the optional dialog's skip button, an API error, an exception while starting
     * the check, or a client that needs no update.
     */
    private void finishLaunch() {

        launchFinished = true;

        Log.e(TAG, "launcherActivityFinishStep");


        // The job is scheduled only on this path, so the update-dialog and failed-login-state
        // exits never schedule it.
        CheckUserStatusJobService.scheduleJob(this);


        Intent intent = new Intent(this, MenuDrawerActivity.class);
        intent.setAction("CLASS_MenuDrawerActivity_Action_do_Login");
        startActivity(intent);
        finish();
        // Called after finish so the switch uses a fade in place of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    private void checkVersion() {

        try {

            AnalyticsTracker.sendEvent(LauncherActivity.this, TrackEvents.checkVersionBefore, null, null, null, null);

            Log.e(TAG, "launcherActivityStartStep");

            MelnolinAsyncTaskApi idTask = new MelnolinAsyncTaskApi(LauncherActivity.this, "checkversion", false) {
                @Override
                public String getTaskName() {
                    return "CheckVersion";
                }
            };
            // Both timeouts are set to 10000 ms.
            idTask.setTimeouts(10000, 10000);
            idTask.setCallback(new MelnolinAsyncTaskApi.Callback() {
                @Override
                public void onResult(ApiResponse apiResponse) {

                    //check 目前還在這個Activity嗎?
                    if(LauncherActivity.this == null) return;
                    // A result that arrives after the activity began finishing is dropped, so no
                    // dialog or second launch starts.
                    if(LauncherActivity.this.isFinishing()) return;

                    // Any API error is tracked with its code and the launch goes on with no
                    // version comparison.
                    if (apiResponse.getError() != null) {
                        String error = String.valueOf(apiResponse.getError().getCode());
                        String errorTitle = "錯誤碼";
                        AnalyticsTracker.sendEvent(LauncherActivity.this, TrackEvents.checkVersionAfter, TrackEvents.failure, null, TrackEvents.create(error, errorTitle), null);
                        finishLaunch();
                        return;
                    }


                    // The body is saved before the version keys are read through getRequestUrl
                    // below.
                    String encrypt = AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", apiResponse.getBody());
                    MelnolinApiHelper.saveEncryptTable(LauncherActivity.this, encrypt);


                    {
                        TrackItem event = TrackEvents.success;
                        TrackItem errorTitle = null;
                        TrackItem error = null;

                        AnalyticsTracker.sendEvent(LauncherActivity.this, TrackEvents.checkVersionAfter, event, null, error, errorTitle);
                    }



                    //check version
                    int currentVersionCode = 0;
                    int miniVersionCode = 0;
                    int serverVersionCode = 0;

                    // Any exception leaves the values not yet read at 0. Example: a non-numeric
                    // versionCode leaves both minimum and server at 0, so neither check passes and
                    // the launch proceeds.
                    try {
                        currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        miniVersionCode = Integer.valueOf(MelnolinApiHelper.getRequestUrl(LauncherActivity.this, "versionCode"));
                        serverVersionCode = Integer.valueOf(MelnolinApiHelper.getRequestUrl(LauncherActivity.this, "now_version"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i(TAG, "Get client version code: " + currentVersionCode);
                    Log.i(TAG, "Get mini   version code(versionCode): " + miniVersionCode);
                    Log.i(TAG, "Get server version code(now_version): " + serverVersionCode);

                    // Example: client 40 with minimum 42 gets the forced dialog whatever the
                    // server flags say.
                    if (currentVersionCode < miniVersionCode) {
                        showUpdateDialog(true);
                        return;
                    }

                    // Example: client 41 with latest 43. If new_force is "1" the dialog is forced.
                    // Otherwise, if show_update is "1", the update is only offered. With neither
                    // flag set, the launch continues.
                    if (currentVersionCode < serverVersionCode) { //不為最新版本
                        if (MelnolinApiHelper.getRequestUrl(LauncherActivity.this, "new_force").equals("1")) {
                            showUpdateDialog(true);
                            return;
                        }

                        if (MelnolinApiHelper.getRequestUrl(LauncherActivity.this, "show_update").equals("1")) {
                            showUpdateDialog(false);
                            return;
                        }

                    }

                    finishLaunch();

                }
            });
            // from=android is the only parameter sent.
            idTask.execute(new String[]{"from=android"});
        } catch (Exception e) {
            // A failure while building or starting the task is tracked with its message and the
            // launch still continues.
            TrackItem event = TrackEvents.failure;
            String error = "Exception while check version:" + e.toString();
            String errorTitle = "錯誤訊息";

            Log.e(TAG, error);

            AnalyticsTracker.sendEvent(LauncherActivity.this, TrackEvents.checkVersionAfter, event, null, TrackEvents.create(error, errorTitle), null);

            finishLaunch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A non-root instance closes at once, with no splash, cache clearing or version check.
        if (!isTaskRoot()) {
            finish();
            return;
        }


        // Must come before setupSplash, because window features have to be requested before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setupSplash();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Checks the signed-in user's login status with the server as a one-time JobScheduler job.
 * scheduleJob reads a delay in seconds from MelnolinApiHelper and books the job under a fixed id,
 * and cancelJob removes it by the same id. When the system starts the job, onStartJob sends a
 * CheckUserStatusApi request and returns at once. The callback later ends the job with
 * jobFinished. It opens DuplicateLoginExceptionHandlerActivity when the API reports a duplicate
 * login or the result's login field is "1".
 */
package com.melnolin.gPhone.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.restapi.CheckUserStatusApi;

public class CheckUserStatusJobService extends JobService {
    public static final String LOG_TAG = CheckUserStatusJobService.class.getSimpleName();


    /**
     * Uses the same job id as scheduleJob, so it cancels whatever that method booked; it does
     * nothing if the scheduler can't be obtained.
     */
    public static void cancelJob(Context context) {
        Log.e(LOG_TAG, "cancel");
        JobScheduler jobScheduler = getJobScheduler(context);
        if (jobScheduler != null) {
            jobScheduler.cancel(12211221);
        }
    }

    /**
     * Returns null instead of throwing when the system service lookup fails, so both callers check
     * for null and skip the call.
     */
    private static JobScheduler getJobScheduler(Context context) {
        JobScheduler jobScheduler = null;
        try {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobScheduler;
    }

    public static void scheduleJob(Context context) {
        // An empty or missing checkStatusTime falls back to 3600 seconds; a value that isn't an
        // integer makes Integer.valueOf throw out of this method.
        String str = TextUtils.isEmpty(MelnolinApiHelper.getRequestUrl(context, "checkStatusTime"))
                ? "3600" : MelnolinApiHelper.getRequestUrl(context, "checkStatusTime");
        // schedule job
        int iMinimumLatency = Integer.valueOf(str) * 1000;

        // Seconds become milliseconds: the default "3600" gives 3,600,000 ms, the earliest the job
        // may run.
        Log.e(LOG_TAG, "start(iMinimumLatency): " + iMinimumLatency);
        ComponentName myJobService = new ComponentName(context, CheckUserStatusJobService.class);
        // Scheduling with an id already in use replaces the earlier job, so repeated calls keep a
        // single pending check rather than stacking them.
        JobInfo.Builder jobInfo = new JobInfo.Builder(12211221, myJobService);
        // Minimum latency with no periodic setting makes this a one-time job, and any network
        // connection satisfies the constraint.
        jobInfo.setMinimumLatency(iMinimumLatency).setRequiresCharging(false).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobInfo job = jobInfo.build();

        JobScheduler jobScheduler = getJobScheduler(context);
        if (jobScheduler != null) {
            jobScheduler.schedule(job);
        }

    }

    /**
     * Returning true tells the system that the work continues in the API callback, so the job
     * counts as running until jobFinished is called there.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        Log.e(LOG_TAG, "onStartJob");

        CheckUserStatusApi checkUserStatusApi = new CheckUserStatusApi(this) {

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

            // Every path ends the job without rescheduling: the error branch finishes and returns,
            // while success and any exception thrown while reading the result both reach the
            // jobFinished call at the end.
            @Override
            public void onResult(Result result, ApiResponse response) {
                try {
                    if (response.getError() != null) {
                        Log.e(LOG_TAG, "error: " + response.getError().getMessage());
                        jobFinished(jobParameters, false);
                        return;
                    } else {
                        Log.e(LOG_TAG, " result: " + result.login);
                        // Only a login value of "1" sends the user to the re-login screen with a
                        // toast message; any other value just ends the job.
                        if (result.login.equals("1")) {
                            DuplicateLoginExceptionHandlerActivity.switchUi(CheckUserStatusJobService.this, CheckUserStatusJobService.this.getString(R.string.toast_on_other_device_need_re_login), null);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                jobFinished(jobParameters, false);
            }
        };
        checkUserStatusApi.request();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Stop tracking these job parameters, as we've 'finished' executing.
        Log.e(LOG_TAG, "onStopJob");
        boolean needsReschedule = false;
        // Returns true if your job needs to be rescheduled based on the back-off criteria specified at schedule-time.
        return needsReschedule;
    }
}

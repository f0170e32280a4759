/*
 * Research screen that uses MelnolinFragment's hooks: getLayoutId names the layout, and
 * initFragmentView wires the views. initFragmentView sets up pull-to-refresh, logs some device and
 * utility values, adds click handlers that list installed packages or report a login result, and
 * posts the TService notification. The swipeRefresh field is shared with refreshListener, so it
 * must be assigned before setupRefresh runs. The nested static classes are listener, task and
 * callback shells that only log or do nothing.
 */
package com.melnolin.gPhone.research;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.restapi.ConfirmApi;

import java.util.List;

import login.LoginNotifier;

public class TestFragment extends MelnolinFragment {

    static final String TAG = TestFragment.class.getSimpleName();

    private TextView firstView = null;
    private TextView appListButton = null;
    private TextView checkButton = null;
    private ImageView imageView = null;

    private RelativeLayout container = null;

    private TBroadcastReceiver receiver = null;

    private SwipeRefreshLayout swipeRefresh = null;

    @Override
    protected void initFragmentView(ViewGroup rootView,  LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "initFragmentView");

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Must follow the findViewById above, because setupRefresh and refreshListener dereference
        // swipeRefresh.
        setupRefresh();

        // getAppStandbyBucket exists only from API 28 (Android P), so the guard keeps older
        // devices from failing with a missing method.
        if (DeviceUtility.isAtLeastP())
        {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
            int standbyBucket = usageStatsManager.getAppStandbyBucket();
            Log.e(TAG, "getAppStandbyBucket: " + standbyBucket);
        }

        Log.e(TAG, "1 validateEncrypt:" + HttpUtility.isValidName("12368"));
        Log.e(TAG, "2 validateEncrypt:" + HttpUtility.isValidName("SS林"));
        Log.e(TAG, "3 validateEncrypt:" + HttpUtility.isValidName("12368ACC"));
        Log.e(TAG, "4 validateEncrypt:" + HttpUtility.isValidName("123456789;;;;;"));

        String skysky = XmlUtility.truncate("skysky", 3);
        Log.e(TAG, "LLLLLLLL: " + skysky + "/" + skysky.length());


        firstView = (TextView) rootView.findViewById(R.id.melnolin1_research_t1);

        appListButton = (TextView) rootView.findViewById(R.id.melnolin1_research_app_list);

        checkButton = (TextView) rootView.findViewById(R.id.melnolin1_research_check);

        imageView = (ImageView) rootView.findViewById(R.id.melnolin1_research_imageview);

        firstView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        appListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PackageManager pm = getActivity().getPackageManager();
                // GET_META_DATA also fills each entry's meta-data bundle. On Android 11 and later,
                // the list holds only packages visible to this app unless it may query all
                // packages.
                final List<ApplicationInfo> installedList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo info : installedList) {
                    Log.d(TAG, "Installed package :" + info.packageName);
                }
            }
        });


        checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes false as the result flag to LoginNotifier each time the check view is
                // tapped.
                LoginNotifier.notifyLoginResult(getActivity(), false);
            }
        });


        // Posts the notification on every view initialization, so recreating the view posts it
        // again.
        TService.showNotification(getActivity());

        // Casting the long literal 13L to int keeps 13, so both apple values log as 13.
        int apple = (int) 13L;
        int apple2 = 13;
        Log.e(TAG, "apple:"+apple+", apple2:"+apple2);
        // The leading zero makes 0101 an octal literal (65), so a, ca and ca2 all hold 'A'; a is
        // cast to int so it logs as 65.
        char a = 0101;
        char ca = 'A';
        char ca2 = 0x41;
        Log.e(TAG, "a:"+(int)a +", ca:"+ca+", ca2:"+ca2);
        // POSITIVE_INFINITY logs as "Infinity", not the largest finite float.
        float maxFloat = Float.POSITIVE_INFINITY;
        Log.e(TAG, "float max" + maxFloat);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test_melnolin1;
    }

    public interface NestedScrollingParent {}

    public interface NestedScrollingChild {}


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(TAG, "updateFragmentView");
    }


    /**
     * Shows the spinner, then after 3000 ms on the looper of the thread that called onRefresh,
     * hides it and shows a toast.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeRefresh.setRefreshing(true);
            (new Handler())
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefresh.setRefreshing(false);
                                    // The fragment can be detached during the 3-second delay,
                                    // leaving getActivity() null with no Context for the Toast.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Toast.makeText(getActivity(), "Refresh done!", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            },
                            3000);
        }
    };

    /**
     * Only valid after swipeRefresh has been assigned in initFragmentView.
     */
    public void setupRefresh() {
        swipeRefresh.setOnRefreshListener(refreshListener);
    }

    /**
     * Implements every page-change callback as a no-op.
     */
    static class IgnoringPageChangeListener implements ViewPagerEx.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        TestFragment fragment;
    }

    /**
     * Provides only the task name "CheckVersion" on top of the base task.
     */
    static class CheckVersionTask extends MelnolinAsyncTaskApi {

        TestFragment fragment;

        @Override
        public String getTaskName() {
            return  "CheckVersion";
        }

        protected CheckVersionTask() {
            super(null, null, false);
        }
    }

    /**
     * Logs the error code when the response carries an error, and the body otherwise.
     */
    static class ResultLoggingCallback implements MelnolinAsyncTaskApi.Callback {
        TestFragment fragment;

        @Override
        public void onResult(ApiResponse result) {

            if (result.getError() != null) {
                Log.e(TestFragment.TAG, "Error Code"+ result.getError().getCode());
            }
            else {
                Log.e(TestFragment.TAG, "response:" + result.getBody());
            }
        }
    }

    static class LoggingConfirmApi extends ConfirmApi {
        @Override
        public void onResult(Result result, ApiResponse response) {

            // The body is logged before the error check, so it is printed even for failed
            // responses.
            Log.e(TestFragment.TAG, "ConfirmApi: "+response.getBody());
            if (response.getError() != null) {
                Log.e(TestFragment.TAG, "ConfirmApi: "+response.getError().getCode() + "/" + response.getError().getMessage());
            }

        }

        TestFragment fragment;

        protected LoggingConfirmApi() {
            super(null);
        }

        /**
         * A duplicate-login notice is ignored.
         */
        @Override
        public void onDuplicateLogin(Context context) {
        }
    }
}

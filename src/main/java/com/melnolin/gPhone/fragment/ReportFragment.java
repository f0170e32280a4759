/*
 * Shows a feedback form and sends its text, together with the account's auth query, the app
 * version and the OS release, through an async API call, then confirms with a dialog and leaves
 * the screen. The fragment registers itself as the activity's back-press handler while its view is
 * built, so leaving with unsent text first asks for confirmation. Each exit path goes through
 * exitFragment, which drops that registration before triggering the activity's back press, and
 * onDestroy drops it too.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.screens.TrackerLabels;

import com.tordenia.utility.DeviceUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.restapi.MelnolinAsyncTaskApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// Report 回報畫面
public class ReportFragment extends MelnolinFragment implements MenuDrawerActivity.OnFragmentBackPressedListener {

    private static final String TAG = ReportFragment.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.report_fragment_layout;
    }

    //Layout
    private LinearLayout     contactLayout;
    private Button submitButton; // 送出
    private TextView contactText;
    private EditText contentEdit; // 內容

    @Override
    protected void initFragmentView(ViewGroup parent, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and cleared again in exitFragment and onDestroy; while it is set, back
        // presses are handed to handleBackPressed.
        setOnFragmentBackPressedListener(this);
        submitButton = parent.findViewById(R.id.btn_report_commit);
        contentEdit = parent.findViewById(R.id.et_content);
        contactText = parent.findViewById(R.id.detailtext);
        contactLayout = parent.findViewById(R.id.contact_layout);
        contactLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        // 送出
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // In offline mode only the alert is shown and no report is sent.
                if(AccountManager2.getInstance().isOffline()) {
                    new MelnolinAlert().createDialogForCode(getActivity(), 9107).show();
                }else {

                    // Empty text does nothing at all: no request is sent, no dialog is shown and
                    // the screen stays open.
                    if (contentEdit.getText().length() > 0) {

                        // 取出最基本參數
                        String response = AccountManager2.getInstance().buildAuthQuery();
                        String ver = DeviceUtility.getAppVersion(getActivity()); // 版本
                        String content = contentEdit.getText().toString(); // 內容
                        try {
                            // Percent-encodes the text so characters such as & or = cannot break
                            // up the query; for example "a b&c" becomes "a+b%26c".
                            content = URLEncoder.encode(content, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Appended straight after the auth query with each pair followed by &, so
                        // the final string ends with &, e.g.
                        // "...content=a+b%26c&ver=<version>&os=<release>&".
                        response += "content=" + content + "&" + "ver=" + ver + "&" + "os=" + Build.VERSION.RELEASE + "&";

                        // 送出
                        MelnolinAsyncTaskApi asyncApi = new MelnolinAsyncTaskApi(getActivity(), "report_bug", false) {
                            @Override
                            public String getTaskName() {
                                return "Report " + "commitBtn";
                            }
                        };
                        // The callback only logs an error, so the user sees the same outcome
                        // whether the call succeeds or not.
                        asyncApi.setCallback(new MelnolinAsyncTaskApi.Callback() {

                            @Override
                            public void onResult(ApiResponse response) {
                                if (response.getError() != null) {
                                    Log.i("ReportFragment", "MelnolinAsyncTaskApi error: " + response.getError());
                                }
                            }

                        });
                        asyncApi.execute(response);

                        // The success dialog is built right after execute, without waiting for the
                        // callback, and with cancel turned off it can only be closed by its
                        // button, which leaves the screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.dg_msg_success));
                        builder.setCancelable(false);

                        //確定
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                exitFragment();
                            }
                        });
                        builder.show();
                    }

                }

            }
        });

        // 加入電信聯絡方式的html文字
        String strDetailText = String.format(getString(R.string.report_detail_text), "<a href='https://www.telecom.example/help-center/contact-us.html'> 聯絡我們 </a>");
        contactText.setClickable(true);
        // LinkMovementMethod is what makes the anchor in the formatted text respond to taps.
        contactText.setMovementMethod(LinkMovementMethod.getInstance());
        // The flag-taking Html.fromHtml exists only from API 24, so older releases use the
        // one-argument form.
        if (DeviceUtility.isNougatOrAbove()) {
            contactText.setText(Html.fromHtml(strDetailText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            contactText.setText(Html.fromHtml(strDetailText));
        }
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsFeedback);

    }

    private void exitFragment() {
        // The listener is cleared before the activity's back press is triggered, so this fragment
        // is no longer registered while that press is dispatched.
        setOnFragmentBackPressedListener(null);
        getActivity().onBackPressed();
    }

    @Override
    public boolean handleBackPressed() {
        // With text entered, asks before leaving; the cancel button only closes the dialog and
        // keeps the typed text.
        if (contentEdit.getText().length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.dg_msg_report_warn));
            builder.setCancelable(false);
            //還是要
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    exitFragment();

                }
            });
            //取消
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.show();
        } else {
            exitFragment();
        }
        // Returns true on every path, so the press counts as handled here; the screen is left only
        // through exitFragment.
        return true;
    }
    
    @Override
    public void onDestroy() {
        // Drops the registration here as well, covering destruction that does not pass through
        // exitFragment.
        setOnFragmentBackPressedListener(null);
        super.onDestroy();
    }
}

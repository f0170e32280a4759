/*
 * Lets the user change their password from a settings screen. Tapping submit checks the three
 * fields in a fixed order and stops at the first problem with a dialog. When every check passes,
 * it sends a set_password request whose query joins the account's auth query with the URL-encoded
 * new and old passwords. The server's status then decides between a success dialog that navigates
 * back and a dialog showing the server's reason.
 */
package com.melnolin.gPhone.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.restapi.MelnolinParseTagApi;

import app.screens.TrackerLabels;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ChangePasswordFragment extends MelnolinFragment {

    private EditText oldPasswordInput;

    private EditText newPasswordInput;

    private EditText confirmPasswordInput;

    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_change_password;
    }

    @Override
    protected void initFragmentView(final ViewGroup rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        oldPasswordInput = (EditText) rootView.findViewById(R.id.oldPasswordInput);
        newPasswordInput = (EditText) rootView.findViewById(R.id.newPasswordInput);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.confirmpwdInput);
        submitButton = (Button) rootView.findViewById(R.id.btnChangePsw);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (empty old, empty new, empty confirm, mismatch, format), so
                // only the first failing rule is reported.
                if (oldPasswordInput.getText().toString().length() == 0) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.empty_old_password), null);
                } else if (newPasswordInput.getText().toString().length() == 0) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.empty_new_password), null);
                } else if (confirmPasswordInput.getText().toString().length() == 0) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.empty_confirm_password), null);
                } else if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.password_doesnt_match), null);
                } else if (!newPasswordInput.getText().toString().matches("(?=.*[0-9])[a-zA-Z0-9].{5,13}$")) {
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.password_restriction), null);
                } else {
                    new MelnolinParseTagApi(getActivity(), "set_password", (HashMap<String, String>) null, (HashMap<String, String>) null) {

                        @Override
                        public void onParsed(Result<? extends Parcelable> result, ApiResponse response) {
                            // The reply can arrive after the user has left the screen, so dialogs
                            // are shown only while the fragment is still alive.
                            if (!isFragmentAlive()) return;
                            if (result != null) {
                                // Status "0" means success; any other status shows the server's
                                // reason, and a null result shows nothing.
                                if ("0".equals(result.status)) {
                                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.password_success), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Closing the success dialog goes back from this
                                            // screen.
                                            getActivity().onBackPressed();
                                        }
                                    });
                                } else {
                                    MelnolinAlert.showConfirmDialog(getActivity(), result.reason, null);
                                }
                            }
                        }

                        @Override
                        public void onDuplicateLogin(Context context) {
                            DuplicateLoginExceptionHandlerActivity.switchUi(context);
                        }

                        @Override
                        public String getTaskName() {
                            return "ChangePasswordFragment set password";
                        }
                    }.requestUrl(AccountManager2.getInstance().buildAuthQuery() +

                            String.format("newpassword=%s&oldpassword=%s", encodeQueryValue(newPasswordInput.getText().toString()), encodeQueryValue(oldPasswordInput.getText().toString())));
                }
            }
        });
    }

    /**
     * Encodes one query value as UTF-8 form data, so "a b&c" becomes "a+b%26c" and cannot break
     * the query string. Every Java platform supports UTF-8, so the checked exception is only
     * rethrown unchecked.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        // Also sets the action bar state and reports the screen name each time the view is
        // updated.
        setTitleById(-1);
        setActionBarState(true, false);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsChangePassword);
    }
}

/*
 * Manages the screen that links the signed-in account to Facebook and turns Facebook ticker
 * posting on or off. Tapping the Facebook row opens or reuses a Facebook SDK session, makes sure
 * publish_actions is granted, reads the user id and sends it with the token to the bind API.
 * Turning the ticker checkbox on checks the Graph permissions endpoint in the background; if the
 * permission is absent it runs the same session flow, then uploads the token through the
 * fb_change_token task. Every step shares one progressDialog field, and onActivityResult must
 * forward the Facebook request code so that the pending session callbacks fire.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.melnolin.gPhone.R;
import com.tordenia.utility.FacebookUtility;
import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.api.FbBindApi;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShareSettingsActivity extends SingleFragmentActivity {
    private static final String TAG = ShareSettingsActivity.class.getName();
    /**
     * Request code given to every Facebook open and permission request. onActivityResult uses it
     * to decide which results go to the active session.
     */
    public static final int FACEBOOK_AUTH_RESULT_CODE = 0x12C;
    /**
     * Publish permission that both the ticker flow and the bind flow require. The code compares it
     * against session.getPermissions() with isSubsetOf.
     */
    private static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    private TableRow fbRow;
    private TextView fbStatus;
    /**
     * Shared by every async step. Each step replaces it before starting work and dismisses it in
     * its own callback, so two overlapping steps would leave only the newer dialog reachable.
     */
    private ProgressDialog progressDialog;
    private CheckBox tickerCheckbox;
    private TextView tickerText;
    /**
     * Set to true just before a publish-permission request. It is cleared when a session callback
     * sees OPENED_TOKEN_UPDATED.
     */
    private boolean pendingPublishReauthorization = false;

    /**
     * Checks with the Graph API whether the stored Facebook token already holds publish_actions.
     * It takes the Facebook id and the access token, in that order, and hands off to
     * doAddPermision on the UI thread when the answer is false.
     */
    private class CheckPermissionTask extends AsyncTask<String, Void, Boolean>{

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request starts and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(ShareSettingsActivity.this, "", getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String fbId = args[0];
            String accessToken = args[1];
            HttpClient httpclient = new DefaultHttpClient();
            // Both path and query values are URL-encoded, so a token containing '&' or '=' cannot
            // split the query string.
            String url = "https://graph.facebook.com/"+URLEncoder.encode(fbId)+"/permissions?access_token="+URLEncoder.encode(accessToken);
            HttpGet httppost = new HttpGet(url);
            try {
                HttpResponse response = httpclient.execute(httppost);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String res = "";
                String line = null;
                // The whole body is buffered as a single string, with a newline after each line,
                // before it is parsed.
                while ((line = reader.readLine()) != null) {
                    res = res + line + "\n";
                }
                
                // The reply is expected to be an object with a "data" array whose entries map
                // permission names to integers. For example, {"data":[{"publish_actions":1}]}
                // yields true.
                JSONObject obj = new JSONObject(new JSONTokener(res));
                JSONArray data = obj.getJSONArray("data");
                int len = data.length();
                // only the first entry is inspected
                for (int i=0; i<len; i++) {
                    JSONObject currentResult = data.getJSONObject(i);
                    // getInt throws JSONException when the key is missing. The catch below then
                    // falls through to return false, which triggers the permission request.
                    int publish_actions = currentResult.getInt("publish_actions");
                    if (publish_actions == 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
                
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, success or exception, so the per-call client always releases
                // its connections.
                httpclient.getConnectionManager().shutdown();
            }
            
            // Reached when "data" is empty or any exception was caught. A false result sends the
            // user into the permission flow.
            return false;
            
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // A false result, whether from a missing permission or a failed request, starts the
            // session and permission flow; a true result leaves the ticker enabled as it is.
            progressDialog.dismiss();
            if (!result) {
                // add permission for face book can ticker
                doAddPermision();
            }
        }
    }

    /**
     * The context must be an Activity, because the cast is needed to apply the slide transition.
     */
    public static void switchUi(Context context) {
        Intent it = new Intent(context, ShareSettingsActivity.class);
        context.startActivity(it);
        ((Activity) context).overridePendingTransition(R.drawable.slide_in, R.drawable.slide_out);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_settings);
        tickerCheckbox = (CheckBox) findViewById(R.id.facebook_ticker_enable);
        fbStatus = (TextView) findViewById(R.id.facebook_status);
        fbRow = (TableRow) findViewById(R.id.facebook_row);
        tickerText = (TextView) findViewById(R.id.facebook_ticker_text);
        fbRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doBindFacebook();
            }
        });
        // Only the ticker preference is written here. Facebook work starts only when the box is
        // switched on.
        tickerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean originFB = AccountSharedPreferences.getBoolean(ShareSettingsActivity.this,
                        "SETTINGS_FACEBOOK_TICKER_ENABLE", false);
                // onResume sets the box from this same preference, so that programmatic setChecked
                // sees no difference and starts no task. A failure path calling setChecked(false)
                // while the stored value is true does pass this test, and it stores false.
                if (isChecked != originFB) {
                    AccountSharedPreferences.putBoolean(ShareSettingsActivity.this, "SETTINGS_FACEBOOK_TICKER_ENABLE",
                            isChecked);
                    if (isChecked) {
                        CheckPermissionTask task = new CheckPermissionTask();
                        // Passes the active account's Facebook id and token, in the order
                        // doInBackground reads them.
                        task.execute(MelnolinAccountManager.getInstance().getActiveAccount().facebookId,MelnolinAccountManager.getInstance().getActiveAccount().facebookAccessToken);
                    }
                }
            }
        });
    }

    /**
     * Runs once a session is open. It fetches only the user's id, confirms the id matches the
     * account's bound Facebook id, requests publish_actions if it is missing, and then uploads the
     * session token.
     */
    private void addPermision(Session session) {
        if(session != null) {
            Log.i(TAG, "expired time=" + session.getExpirationDate().toString());

            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
            Request me = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    progressDialog.dismiss();
                    // Ignores the reply if another session became active while the request was in
                    // flight, or if no user came back.
                    if (session == Session.getActiveSession() && user != null) {
                        Log.d(TAG, response.toString());
                        // A different Facebook login than the bound one unchecks the ticker and
                        // shows a dialog instead of uploading its token.
                        if (user.getId().equals(
                                MelnolinAccountManager.getInstance().getActiveAccount().facebookId)) {
                            List<String> permissions = session.getPermissions();
                            if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, permissions)) {
                                pendingPublishReauthorization = true;
                                Session.NewPermissionsRequest newPermissionsRequest =
                                        new Session.NewPermissionsRequest(
                                                ShareSettingsActivity.this,
                                                FACEBOOK_PUBLISH_PERMISSIONS);
                                newPermissionsRequest.setRequestCode(FACEBOOK_AUTH_RESULT_CODE);
                                session.requestNewPublishPermissions(newPermissionsRequest);
                                progressDialog = ProgressDialog.show(ShareSettingsActivity.this, "",
                                        getString(R.string.loading));
                                // Fires after the permission dialog's result is forwarded through
                                // onActivityResult. It removes itself on the first state change,
                                // so it handles only one transition.
                                session.addCallback(new Session.StatusCallback() {
                                    @Override
                                    public void call(Session session, SessionState state,
                                            Exception exception) {
                                        session.removeCallback(this);
                                        progressDialog.dismiss();
                                        if (state.isOpened()) {
                                            Log.i(TAG, "Logged in...");
                                            if (pendingPublishReauthorization
                                                    && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                                pendingPublishReauthorization = false;
                                            }
                                            // The id comes from the earlier /me reply, and the
                                            // token comes from the session after reauthorization.
                                            uploadAccessToken(user.getId(), session.getAccessToken());
                                        } else if (state.isClosed()) {
                                            // When the session closes, the ticker is unchecked.
                                            // The listener then stores false because the stored
                                            // value was true.
                                            tickerCheckbox.setChecked(false);
                                            Toast.makeText(ShareSettingsActivity.this.getApplicationContext(),
                                                    "Facebook出現錯誤，請稍候再試。", Toast.LENGTH_LONG).show();
                                            Log.i(TAG, "Logged out...");
                                        }
                                    }
                                });
                            } else {
                                uploadAccessToken(user.getId(), session.getAccessToken());
                            }

                        } else {
                            tickerCheckbox.setChecked(false);
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShareSettingsActivity.this);
                            builder.setMessage("目前您使用的FB帳號與登入Omusic綁定的FB帳號不符，請重新登入 FB帳號")
                            .setPositiveButton("關閉", null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        
                    }
                    // Checked on its own, after the branch above, so an error reply unchecks the
                    // ticker even when user is null.
                    if (response.getError() != null) {
                        tickerCheckbox.setChecked(false);
                        Toast.makeText(ShareSettingsActivity.this.getApplicationContext(),
                                "Facebook出現錯誤，請稍候再試。", Toast.LENGTH_LONG).show();
                    }
                }
            });
            Bundle params = me.getParameters();
            // Limits the /me request to the id field, the only field the callback reads.
            params.putString("fields", "id");
            me.setParameters(params);
            me.executeAsync();
        }
    }

    /**
     * Sends the current Facebook id and token to the server through the fb_change_token REST task.
     * A failure unchecks the ticker and shows a toast.
     */
    private void uploadAccessToken(String fbId, String accessToken) {
        MelnolinRESTTask task = new MelnolinRESTTask(ShareSettingsActivity.this, "fb_change_token");
        progressDialog = ProgressDialog.show(ShareSettingsActivity.this, "", getString(R.string.loading));
        task.setCallback(new MelnolinRESTTask.Callback() {
            @Override
            public void onCompleted(MelnolinRESTTask.Response response) {
                // Skips UI work if the activity is closing by the time the task completes.
                if(isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
                if(response.getError() != null) {
                    tickerCheckbox.setChecked(false);
                    Toast.makeText(ShareSettingsActivity.this.getApplicationContext(), "無法取得AccessToken", Toast.LENGTH_LONG).show();
                }
            }
        });
        task.execute(MelnolinAccountManager.getInstance().getAuthIdString() + "fbid=" + fbId + "&access_token=" + accessToken);
    }
    
    /**
     * Gets an open Facebook session for the ticker flow and hands it to addPermision. It tries the
     * active session first, then the token cache, and only then a new interactive login.
     */
    private void doAddPermision() {
        
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Log.d(TAG, "get facebook session by getActiveSession()");
            addPermision(session);
        } else {
            // Opens a session from a cached token without showing a login dialog.
            session = Session.openActiveSessionFromCache(this);
            if(session != null && session.isOpened()) {
                Log.d(TAG, "get facebook session by openActiveSessionFromCache()");
                addPermision(session);
            } else {
                // An interactive read login is needed first; publish permission is requested
                // later, inside addPermision.
                Session.OpenRequest oRequest = new Session.OpenRequest(this);
                oRequest.setPermissions(FacebookUtility.READ_PERMISSIONS);
                oRequest.setRequestCode(ShareSettingsActivity.FACEBOOK_AUTH_RESULT_CODE);
                session = new Session.Builder(this).build();
                session.openForRead(oRequest);
                // Stays registered through non-open states and removes itself only once the
                // session opens. A close only logs, so the ticker stays checked.
                session.addCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if(state.isOpened()) {
                            session.removeCallback(this);
                            Log.i(TAG, "Logged in...");
                            if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                pendingPublishReauthorization = false;
                            }
                            addPermision(session);
                        } else if (state.isClosed()) {
                            Log.i(TAG, "Logged out...");
                        }
                    }
                });
                // The session is made active so that onActivityResult can forward the login result
                // to it.
                Session.setActiveSession(session);
            }
        }
    }
    
    /**
     * Makes sure publish_actions is granted before binding. The status callback calls this method
     * again once the permission is present, which takes the else branch. The callback removes
     * itself on its first state change.
     */
    private void bindFacebook(Session session) {
        if (session != null) {
            List<String> permissions = session.getPermissions();
            if (!isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, permissions)) {
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest =
                        new Session.NewPermissionsRequest(ShareSettingsActivity.this,
                                FACEBOOK_PUBLISH_PERMISSIONS);
                newPermissionsRequest.setRequestCode(FACEBOOK_AUTH_RESULT_CODE);
                session.requestNewPublishPermissions(newPermissionsRequest);
                
                session.addCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        session.removeCallback(this);
                        if (state.isOpened()) {
                            Log.i(TAG, "Logged in...");
                            if (pendingPublishReauthorization
                                    && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                pendingPublishReauthorization = false;
                            }
                            if (isSubsetOf(FACEBOOK_PUBLISH_PERMISSIONS, session.getPermissions())) {
                                bindFacebook(session);
                            }
                        } else if (state.isClosed()) {
                            Log.i(TAG, "Logged out...");
                        }
                    }
                });
            } else {
                // Permission is already present, so only the user id is fetched before binding.
                Log.i(TAG, "expired time=" + session.getExpirationDate().toString());

                progressDialog = ProgressDialog.show(ShareSettingsActivity.this, "",
                        getString(R.string.loading));
                Request me = Request.newMeRequest(session, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        progressDialog.dismiss();
                        // The id is used only if this session is still the active one. The token
                        // is read from the active session, which that same check has just
                        // confirmed.
                        if (session == Session.getActiveSession() && user != null) {
                            Log.d(TAG, response.toString());
                            bindFacebook(user.getId(), Session.getActiveSession()
                                    .getAccessToken(), false);
                        }
                        // Checked separately from the branch above, so an error reply shows a
                        // toast even when user is null.
                        if (response.getError() != null) {
                            
                            Toast.makeText(ShareSettingsActivity.this.getApplicationContext(),
                                    "Facebook出現錯誤，請稍候再試。", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Bundle params = me.getParameters();
                params.putString("fields", "id");
                me.setParameters(params);
                me.executeAsync();
            }
        }
    }
    
    /**
     * Gets an open session for the bind flow, in the same order as doAddPermision: active session,
     * then cache, then interactive login. Each path ends in bindFacebook(Session).
     */
    private void doBindFacebook() {
    
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Log.d(TAG, "get facebook session by getActiveSession()");
            bindFacebook(session);
        } else {
            session = Session.openActiveSessionFromCache(this);
            if (session != null && session.isOpened()) {
                Log.d(TAG, "get facebook session by openActiveSessionFromCache()");
                bindFacebook(session);
            } else {
                Session.OpenRequest oRequest = new Session.OpenRequest(this);
                oRequest.setPermissions(FacebookUtility.READ_PERMISSIONS);
                oRequest.setRequestCode(ShareSettingsActivity.FACEBOOK_AUTH_RESULT_CODE);
                session = new Session.Builder(this).build();
                session.openForRead(oRequest);
                // Removes itself only once the session opens, and then restarts the bind with the
                // opened session.
                session.addCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        if (state.isOpened()) {
                            session.removeCallback(this);
                            Log.i(TAG, "Logged in...");
                            if (pendingPublishReauthorization
                                    && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                                pendingPublishReauthorization = false;
                            }
                            bindFacebook(session);
                        } else if (state.isClosed()) {
                            Log.i(TAG, "Logged out...");
                        }
                    }
                });
                // Registers the new session so that onActivityResult can pass the login result to
                // it.
                Session.setActiveSession(session);
            }
        }
    }

    /**
     * Calls the bind API with the Facebook id and token. force is sent as "1" or "0". The result
     * status selects what happens next: "0" refreshes the account, "-4" asks the user for
     * confirmation, and anything else shows an error.
     */
    private void bindFacebook(final String fbId, final String accessToken, final boolean force) {
        progressDialog = ProgressDialog.show(ShareSettingsActivity.this, "", getString(R.string.loading));
        FbBindApi task = new FbBindApi(ShareSettingsActivity.this);
        task.setFbBindCallback(new FbBindApi.Callback() {
            public void onCompleted(FbBindApi.Result result, MelnolinRESTTask.Response response) {
                if (isFinishing()) {
                    return;
                }
                progressDialog.dismiss();
                // A transport or server error is reported before the result status is read.
                if (response.getError() != null) {
                    Toast.makeText(ShareSettingsActivity.this.getApplicationContext(), "出現錯誤，請稍候再試。",
                            Toast.LENGTH_LONG).show();
                } else if (result.status.equals("0")) {
                    refreshAccount();
                } else if (result.status.equals("-4")) {
                    // this Facebook account is already bound to another account
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareSettingsActivity.this);
                    builder.setMessage("此Facebook帳號已與其他帳號連結，請問是否更換成此帳號嗎？")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the user confirms, the same id and token are sent again
                                    // with force=true. A second "-4" would show the dialog again.
                                    bindFacebook(fbId, accessToken, true);
                                }
                            }).setNegativeButton("取消", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Toast.makeText(ShareSettingsActivity.this.getApplicationContext(), "出現錯誤，請稍候再試。",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // The query is built by appending fbid, access_token and force to the string that
        // getAuthIdString returns, ending with a trailing '&'.
        task.execute(MelnolinAccountManager.getInstance().getAuthIdString() + "fbid=" + fbId
                + "&access_token=" + accessToken + "&force=" + (force ? "1" : "0") + "&");
    }

    /**
     * With SINGLE_TOP, a LoginActivity already on top receives ACTION_AUTO through onNewIntent
     * instead of being created again.
     */
    private void refreshAccount() {
        Intent intent = new Intent(ShareSettingsActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("ACTION_AUTO");
        startActivity(intent);
    }

    /**
     * Returns true when every element of subset is in superset, so an empty subset always gives
     * true. Lists use equals-based contains.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only Facebook request codes are forwarded to the active session; every other code is
        // ignored here.
        switch (requestCode) {
        case FACEBOOK_AUTH_RESULT_CODE:
            // Hands the result to the session that is active now. The login flows set that session
            // before starting, so the callbacks registered above see the new state.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
            break;
        default:
            break;
        }
    }

    /**
     * Refreshes the screen on every return, including after refreshAccount, so a new bind state
     * shows up without recreating the activity.
     */
    public void onResume() {
        super.onResume();
        if (MelnolinAccountManager.getInstance().isFacebookBinded()) {
            fbStatus.setText("已連結");
            fbRow.setClickable(false);
            tickerCheckbox.setEnabled(true);
            // The box is restored from the stored preference, which matches what the listener
            // compares against, so no permission check is started.
            tickerCheckbox.setChecked(AccountSharedPreferences.getBoolean(this,
                    "SETTINGS_FACEBOOK_TICKER_ENABLE", false));
            tickerText.setTextColor(getResources().getColor(R.color.listTextOn));
        } else {
            fbStatus.setText("尚未登入");
            fbRow.setClickable(true);
            tickerCheckbox.setEnabled(false);
            // With no binding the ticker is disabled and shown unchecked. If the stored value was
            // true, the listener stores false.
            tickerCheckbox.setChecked(false);
            tickerText.setTextColor(getResources().getColor(R.color.gray));
        }
    }
}

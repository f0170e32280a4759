/*
 * Acts as a pass-through screen with no layout of its own. onCreate reads the "ARGS_URL" and
 * "ARGS_ED" extras, defaulting each to an empty string. It passes the event id to reportPushClick,
 * which sends a "pns_sms_log" request, and then starts either a VIEW intent for the URL or
 * LauncherActivity. It finishes itself right away.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.restapi.EmptyResultApi;

public class PushReportActivity extends Activity {
    private static final String TAG = PushReportActivity.class.getSimpleName();

    /**
     * Does nothing when eventId is null or empty, so a launch without "ARGS_ED" sends no request.
     * Otherwise it builds a query string with from, userid, eventid and type=1 and hands it to
     * EmptyResultApi.execute. The result callback discards whatever comes back.
     */
    private void reportPushClick(String eventId){
        if (TextUtils.isEmpty(eventId)) return;
        Log.e(TAG, "Push report clicked");
        // String concatenation turns a null uid into the text "null" in the query.
        String userId = AccountManager2.getInstance().getUid();
        // from=android & userid=xxx & eventid=xxx & type=1
        EmptyResultApi api = new EmptyResultApi(this, "pns_sms_log") {

            @Override
            public void onResult(Object result, ApiResponse rr) {

            }

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

            @Override
            public String getTaskName() {
                return "PushReportActivity report";
            }
        };
        api.execute("from=android&userid=" + userId + "&eventid=" + eventId + "&type=1");
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String url="";
        String eventId = "";
        String uuid="";
        Intent intent;
        // Each extra falls back to "" rather than null, so the later isEmpty checks and
        // reportPushClick see an empty value.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("ARGS_URL"))) {
            url = (getIntent().getStringExtra("ARGS_URL"));
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("ARGS_ED")))
            eventId = getIntent().getStringExtra("ARGS_ED");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ARGS_UD")))
            uuid = getIntent().getStringExtra("ARGS_UD");
        reportPushClick(eventId);
        // A non-empty URL goes to whatever app handles that URI with ACTION_VIEW. An empty one
        // falls back to the app's LauncherActivity.
        if (!TextUtils.isEmpty(url)){
            Log.e(TAG, "!TextUtils.isEmpty(url)");
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else {
            Log.e(TAG, "LauncherActivity");
            intent = new Intent(this,
                    LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The explicit component pins the target to the "com.melnolin.gPhone" package, replacing
            // the class set in the constructor.
            intent.setComponent(new ComponentName("com.melnolin.gPhone",
                    "com.melnolin.gPhone.activity.LauncherActivity"));
        }
        startActivity(intent);
        // Finishing here keeps this blank activity off the back stack behind the screen it just
        // opened.
        finish();
    }
}

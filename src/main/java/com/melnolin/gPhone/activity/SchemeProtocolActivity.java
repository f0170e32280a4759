/*
 * Receives an intent carrying a data URI and forwards the full URI as "ARGS_URI" to
 * MenuDrawerActivity with the "CLASS_MenuDrawerActivity_Action_do_Login" action. Without a network
 * connection it shows a connection-error toast and finishes without forwarding anything.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.gPhone.R;

public class SchemeProtocolActivity extends Activity {

    private static final String TAG = SchemeProtocolActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheme_page);
        // The launching intent must carry data, because the URI is dereferenced on the next line
        // without a check.
        Uri uri = getIntent().getData();
        Log.i(TAG, "Schema URL:" + uri.getSchemeSpecificPart());
        if (!DeviceUtility2.isNetworkAvailable(this)) {
            // The toast uses the application context because this activity finishes immediately
            // afterwards.
            Toast.makeText(getApplicationContext(), getString(R.string.toast_connection_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Log.e(TAG, "Smart ha ha");
        Intent intent = new Intent(getApplication(), MenuDrawerActivity.class);
        // setFlags replaces any existing flags with CLEAR_TOP alone, so an existing
        // MenuDrawerActivity in the task has the activities above it cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("CLASS_MenuDrawerActivity_Action_do_Login");
        intent.putExtra("ARGS_URI", uri.toString());
        startActivity(intent);

        finish();
    }
}

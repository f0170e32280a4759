package com.fet.csp.android.login;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for CSPLogin of the carrier's CSP login SDK (a proprietary jar, on no registry). A
 * sign-in service is not rebuilt: no one is ever signed in to the carrier here, so a logout has
 * nothing to end.
 */
public class CSPLogin {

    private static final String TAG = "CSPLogin";

    public CSPLogin(Context context) {
    }

    public void doLogout() {
        Log.i(TAG, "logout: no carrier sign-in here");
    }
}

package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together). A sign-in service is not rebuilt: there is
 * no Facebook app or login page here, so a login ends as cancelled, reported on the main thread
 * to the callback registered for it, and no user is ever logged in.
 */
public class LoginManager {

    private static LoginManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The outcome is posted, so a callback registered right after this call still gets it.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** No user is logged in, so there is nothing to clear. */
    public void logOut() {
    }
}

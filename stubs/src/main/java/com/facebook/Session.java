package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together). A sign-in service is not rebuilt: there is
 * no Facebook app or login page here, so a read login ends as failed and a permission request
 * as cancelled, each reported to the status callbacks on the main thread, and no token is ever
 * cached.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** A login request; it never reaches a login screen here. */
    public static class OpenRequest {

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    /** A request for more permissions; it never reaches a login screen here. */
    public static class NewPermissionsRequest {

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionState state = SessionState.CREATED;

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSessionFromCache(Context context) {
        return null;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    /** No token, so no permissions. */
    public List<String> getPermissions() {
        return Collections.emptyList();
    }

    /** No token: null. */
    public String getAccessToken() {
        return null;
    }

    /** No token: null. */
    public Date getExpirationDate() {
        return null;
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void openForRead(OpenRequest request) {
        state = SessionState.OPENING;
        post(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("no Facebook login here"));
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        post(state, new FacebookOperationCanceledException("no Facebook login here"));
    }

    /** No login activity is started here, so no result is the session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        post(SessionState.CLOSED, null);
    }

    /**
     * Callbacks registered right after the call that starts a change still hear of it.
     */
    private void post(final SessionState newState, final Exception exception) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = newState;
                List<StatusCallback> current;
                synchronized (callbacks) {
                    current = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : current) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}

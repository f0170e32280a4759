package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together). A Graph request needs an open session,
 * and no session opens here (see Session), so every request is answered with an error and
 * nothing is sent.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    /**
     * Asks for the session's user; with no user the callback gets null and the error.
     */
    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(null, response);
                }
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public RequestAsyncTask executeAsync() {
        RequestAsyncTask task = new RequestAsyncTask(this);
        task.execute();
        return task;
    }

    Response executeAndWait() {
        return new Response(new FacebookRequestError("no open Facebook session for " + graphPath));
    }

    void deliver(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}

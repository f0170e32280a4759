package com.facebook;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together).
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

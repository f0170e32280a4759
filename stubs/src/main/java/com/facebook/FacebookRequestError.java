package com.facebook;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together).
 */
public class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}

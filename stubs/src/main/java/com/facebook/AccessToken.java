package com.facebook;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together). A sign-in service is not rebuilt: no
 * Facebook user is ever logged in here, so there is no current token.
 */
public class AccessToken {

    private final String token;
    private final String userId;

    AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}

package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK as the app uses it (3.x Session/Request and 4.x LoginManager,
 * which no single published version holds together). No Facebook login screen is started here,
 * so no activity result is ever one of the SDK's.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

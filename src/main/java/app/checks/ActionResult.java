/*
 * Mutable outcome of one check: a failure flag, an integer code and an optional extras bundle. It
 * defaults to not failed, code 0 and null extras. CheckRunner feeds the code and extras to its
 * alert dialog.
 */
package app.checks;

import android.os.Bundle;

public class ActionResult {

    private boolean failed = false;
    private int code = 0;
    private Bundle extras = null;

    public int getCode() {
        return code;
    }

    public boolean isFailed() {
        return failed;
    }

    public Bundle getExtras() {
        return extras;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }


}

/*
 * Checker that fails when ConnectivityChecks reports the given name as offline. On failure it
 * returns code 1 with a localized message under ERROR_BUNDLE_KEY_MESSAGE. When online it returns
 * the default passing result with no extras.
 */
package app.checks;

import com.melnolin.gPhone.R;
import android.content.Context;
import android.os.Bundle;

import connectivity.ConnectivityChecks;

public class OfflineCheck implements Checker {

    private Context context;
    private String name;

    public OfflineCheck(Context ctx, String name) {
        context = ctx;
        this.name = name;
    }

    @Override
    public ActionResult check() {
        ActionResult result = new ActionResult();
        boolean offline = ConnectivityChecks.isOffline(name);

        if (offline) {
            result.setFailed(offline);

            Bundle extras = new Bundle();
            // The context is kept so the message string can be resolved when the check runs.
            extras.putString("ERROR_BUNDLE_KEY_MESSAGE", context.getString(R.string.m9_1_8));
            result.setExtras(extras);
            result.setCode(1);
        }
        return result;
    }
}

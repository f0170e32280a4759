/*
 * Runs the added Checker instances in insertion order and stops at the first result that is marked
 * failed. It shows an alert built from that result's code and extras and returns the result. It
 * returns null when every check passes or when no checks were added.
 */
package app.checks;

import android.content.Context;

import com.melnolin.gPhone.view.MelnolinAlert;

import java.util.ArrayList;
import java.util.List;

public class CheckRunner {
    private List<Checker> checkers = new ArrayList<>();

    public CheckRunner() {
    }

    public void addChecker(Checker c) {
        checkers.add(c);
    }

    public ActionResult showFirstFailure(Context ctx) {
        ActionResult result;
        for (Checker c : checkers) {
            if ((result = c.check()).isFailed()) {
                this.showErrorAlert(ctx, result);
                return result;
            }
        }
        return null;
    }

    public void showErrorAlert(Context ctx, ActionResult result) {
        new MelnolinAlert().createDialog(ctx, result.getCode(), result.getExtras()).show();
    }
}

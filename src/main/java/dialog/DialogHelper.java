package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows and hides the waiting dialog (a spinner, with a message where one is given). Callers keep
 * the returned dialog and hand it back on the next call: showing returns the dialog on screen
 * (the one passed in if it is still showing), hiding dismisses it and returns null.
 */
public class DialogHelper {

    public static AlertDialog toggleLoading(Context context, AlertDialog dialog, boolean show) {
        return toggleMessageDialog(context, dialog, null, false, show);
    }

    public static AlertDialog toggleLoading(Context context, AlertDialog dialog, boolean cancelable, boolean show) {
        return toggleMessageDialog(context, dialog, null, cancelable, show);
    }

    public static AlertDialog toggleMessageDialog(Context context, AlertDialog dialog, String message,
                                                  boolean cancelable, boolean show) {
        if (!show) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window it belonged to is already gone
                }
            }
            return null;
        }
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        if (message != null) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            content.addView(text);
        }

        AlertDialog loading = new AlertDialog.Builder(context).setView(content).setCancelable(cancelable).create();
        loading.setCanceledOnTouchOutside(false);
        loading.show();
        return loading;
    }
}

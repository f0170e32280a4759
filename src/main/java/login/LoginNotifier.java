package login;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melnolin.gPhone.R;

import lookup.ClassLookup;
import notification.NotificationHelper;

/**
 * Tells the user, with a notification, that confirming the login failed; tapping it opens the
 * app's login.
 */
public class LoginNotifier {

    /**
     * @param networkError true when the server could not be reached, false when it turned the
     *                     login down
     */
    public static void notifyLoginResult(Context context, boolean networkError) {
        String message = context.getString(networkError ? R.string.network_exception : R.string.login_failed);
        Intent intent = new Intent(context, ClassLookup.findClass("com.melnolin.gPhone.activity.MenuDrawerActivity"));
        intent.setAction("CLASS_MenuDrawerActivity_Action_do_Login");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.showNotification(context, NotificationHelper.DEFAULT_CHANNEL_ID, 1014919905,
                R.drawable.small_icon, message, pendingIntent, true);
    }
}

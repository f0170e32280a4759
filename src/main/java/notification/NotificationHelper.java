package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Builds, posts and cancels the app's plain notices (alerts, downloads, recognition results) on
 * their channels. The flag after the intent makes a notice go away when it is tapped.
 */
public class NotificationHelper {

    public static final String DEFAULT_CHANNEL_ID = "melnolin_default";
    public static final String DEFAULT_CHANNEL = DEFAULT_CHANNEL_ID;
    public static final String CHANNEL_ID = DEFAULT_CHANNEL_ID;
    public static final String DOWNLOAD_CHANNEL_ID = "melnolin_download";

    /**
     * The id that the alert notices use, and the one cancelNotification(Context) removes.
     */
    private static final int ALERT_NOTIFICATION_ID = 1014919905;

    public static void initialize(Context context) {
        createChannel(context, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        createChannel(context, DOWNLOAD_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW);
    }

    private static void createChannel(Context context, String channelId, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null || manager.getNotificationChannel(channelId) != null) {
            return;
        }
        String name = DOWNLOAD_CHANNEL_ID.equals(channelId) ? "下載" : "通知";
        manager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
    }

    public static Notification createNotification(Context context, String channelId, int id, int icon,
                                                  String text, PendingIntent pendingIntent, boolean autoCancel) {
        return createNotification(context, channelId, id, icon, text, pendingIntent, autoCancel,
                NotificationCompat.PRIORITY_DEFAULT, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static Notification createNotification(Context context, String channelId, int id, int icon,
                                                  String text, PendingIntent pendingIntent, boolean autoCancel,
                                                  int priority, int importance) {
        createChannel(context, channelId, importance);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(autoCancel)
                .setPriority(priority);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    public static void show(Context context, String channelId, int id, int icon, String text,
                            PendingIntent pendingIntent, boolean autoCancel, int priority, int importance) {
        Notification notification = createNotification(context, channelId, id, icon, text, pendingIntent,
                autoCancel, priority, importance);
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    public static void showNotification(Context context, String channelId, int id, int icon, String text,
                                        PendingIntent pendingIntent, boolean autoCancel) {
        show(context, channelId, id, icon, text, pendingIntent, autoCancel,
                NotificationCompat.PRIORITY_DEFAULT, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void cancelNotification(Context context) {
        cancel(context, ALERT_NOTIFICATION_ID);
    }

    public static void cancelNotification(Context context, int id) {
        cancel(context, id);
    }

    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    public static void cancelAll(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }
}

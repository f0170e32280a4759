package com.melnolin.gPhone.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.melnolin.LoggedInBackend;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.activity.PushReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.AppConfig;

/** A push message as Firebase hands it to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private static final String LINK = "melnolin://goto?event=5&albumid=A1";
    private final Context context = RuntimeEnvironment.getApplication();
    private LoggedInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new LoggedInBackend(context, "fet0912000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Notification receive() {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", "Night Train is out").addData("url", LINK).addData("ed", "E42").build();
        Robolectric.setupService(FCMService.class).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aMessageShowsANotificationWhoseTapOpensItsLink() {
        Notification notification = receive();
        assertEquals("Night Train is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushReportActivity.class.getName(), tap.getComponent().getClassName());
        PushReportActivity report = Robolectric.buildActivity(PushReportActivity.class, tap).create().get();
        Intent opened = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(LINK, opened.getDataString());
    }

    @Test
    public void aUserWhoTurnedPushOffGetsNoNotification() {
        AppConfig.getInstance().putString(context, AccountManager2.getInstance().getUid() + "-com.melnolin.gPhone.PopFunction", "NO");
        assertNull(receive());
    }
}

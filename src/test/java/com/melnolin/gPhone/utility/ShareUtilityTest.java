package com.melnolin.gPhone.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melnolin.LoggedInBackend;
import com.melnolin.utility.MelnolinFileUtility;
import com.tordenia.utility.FacebookUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The share dialog's LINE choice, with the text the backend gives for a song, and a video shared to Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilityTest {
    private LoggedInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new LoggedInBackend(RuntimeEnvironment.getApplication(), "fet0912000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** An app whose activity takes ACTION_SEND of this type, installed. */
    private static void install(Application context, String packageName, String activityName, String type) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.name = activityName;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        app.activityInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), app);
    }

    @Test
    public void sharingASongToLineSendsTheBackendsShareTextToTheLineApp() {
        Application context = RuntimeEnvironment.getApplication();
        install(context, "jp.naver.line.android",
                "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity", "text/plain");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareUtility.showShareDialog(activity, "1001", ShareUtility.SHARE_EVENT_TYPE_2);
        // the second choice is LINE
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        long end = System.currentTimeMillis() + 15000;
        Intent shared = null;
        while (shared == null && System.currentTimeMillis() < end) {
            LoggedInBackend.idle();
            shared = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("jp.naver.line.android", shared.getComponent().getPackageName());
        assertEquals("Lantern Bay - Aria Sun: " + backend.server.bootstrapUrl().replace("/api/checkversion", "") + "/web/share/1001",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFeelingWallVideoGoesToTheFacebookComposerAsAFileItCanRead() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        install(context, "com.facebook.katana",
                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", "video/*");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a video the feeling wall made
        MelnolinFileUtility.makeVideoDir(context);
        File video = new File(MelnolinFileUtility.getVideoDir(context), "wall.mp4");
        Files.write(video.toPath(), "video".getBytes("UTF-8"));

        FacebookUtility.shareVideo(activity, video.getPath());

        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getComponent().getPackageName());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertEquals("video", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}

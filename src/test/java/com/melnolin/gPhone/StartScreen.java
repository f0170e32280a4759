package com.melnolin.gPhone;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melnolin.gPhone.activity.LauncherActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/**
 * What the start command (RunMain) shows: the launch as a new user goes through it. The backend
 * replacement runs on 127.0.0.1 and the app's settings point at it; the user grants the
 * permissions the permission page asks for and accepts the carrier sign-in the login offers.
 * Each screen's texts are printed; the last one is also saved as a screenshot. Not a test of its
 * own (the name keeps it out of surefire): StartPathTest checks the same path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    /** Starts the backend replacement on a free port of 127.0.0.1 and points the app's settings at it. */
    static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer(0).start();
        RuntimeEnvironment.getApplication().getSharedPreferences("backend_settings", Context.MODE_PRIVATE).edit()
                .putString("backend_bootstrap_url", backend.bootstrapUrl())
                .putString("carrier_gateway_url", backend.gatewayUrl()).commit();
        return backend;
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = startBackend();
        System.out.println("backend replacement: " + backend.bootstrapUrl());
        AppHost host = new AppHost();
        try {
            host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class));
            // answer what the screens ask, as a new user does, until the drawer shows alone
            for (int i = 0; i < 10; i++) {
                View request = host.top() instanceof MenuDrawerActivity ? host.top().findViewById(R.id.btnRequest) : null;
                if (!(host.dialog() instanceof AlertDialog) && request == null) break;
                System.out.println(host.screenTexts());
                if (host.dialog() instanceof AlertDialog) {
                    host.tap(AppHost.POSITIVE);
                } else {
                    host.tap(request);
                    host.answerPermissions(true);
                }
            }
            String link = System.getProperty("start.link", "");
            if (link.length() > 0) {
                System.out.println("link: " + link);
                host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                while (host.dialog() instanceof AlertDialog) {
                    System.out.println(host.screenTexts());
                    host.tap(AppHost.POSITIVE);
                }
                // the linked page's requests are answered over the network: wait until its texts hold still
                for (int i = 0; i < 10; i++) {
                    String shown = host.screenTexts();
                    host.waitFor(() -> false, 1000);
                    if (shown.equals(host.screenTexts())) break;
                }
            }
            System.out.println(host.screenTexts());
            File shot = host.screenshot(new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png"));
            System.out.println("screenshot: " + shot.getAbsolutePath());
            assertTrue(host.top() instanceof MenuDrawerActivity);
        } finally {
            host.close();
            backend.stop();
        }
    }
}

package com.melnolin.gPhone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The part of Android that the start command and the start-path tests play under Robolectric: it
 * starts the activities the app asks for (by class, or resolved through the manifest's filters),
 * hands a finished activity's result back to the one that asked for it, runs the main looper while
 * the app's background tasks and HTTP calls finish, and reads what the screen shows.
 */
public class AppHost {

    private static class Running {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Running caller;
        int requestCode;
    }

    private final List<Running> stack = new ArrayList<>();
    /** Intents that no activity of the app takes (the store link, a browser page). */
    public final List<Intent> outside = new ArrayList<>();
    /** Every activity started, in order, finished ones included. */
    public final List<Activity> launched = new ArrayList<>();

    public AppHost() {
        // activities get contexts tied to the display, as on a device, so the screen-size
        // readers (DisplayUtils) see the screen
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The running activity of that class, nearest the top, or null. */
    public <T extends Activity> T find(Class<T> type) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).controller.get();
            if (type.isInstance(a)) return type.cast(a);
        }
        return null;
    }

    /** Starts an activity as the launcher or a tapped link would, then lets the app settle. */
    public Activity start(Intent intent) {
        launch(intent, null, -1);
        settle();
        return top();
    }

    private void launch(Intent intent, Running caller, int requestCode) {
        Class<? extends Activity> type = resolve(intent);
        if (type == null) {
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // standard launch mode: the existing instance and all above it make way for a new one
            for (int i = 0; i < stack.size(); i++) {
                if (type.isInstance(stack.get(i).controller.get())) {
                    while (stack.size() > i) {
                        Running r = stack.remove(stack.size() - 1);
                        r.controller.get().finish();
                        destroy(r);
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        Running r = new Running();
        r.intent = intent;
        r.caller = caller;
        r.requestCode = requestCode;
        r.controller = Robolectric.buildActivity(type, intent);
        stack.add(r);
        launched.add(r.controller.get());
        r.controller.setup();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                name = info.activityInfo.name;
                intent.setClassName(app, name);
            }
        }
        if (name == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void destroy(Running r) {
        try {
            r.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            // a half-started activity may refuse a step; it is gone either way
        }
    }

    /** One round: runs what is due on the main looper, starts what was asked, ends what finished. */
    private boolean step() {
        boolean changed = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // the instrumentation hands the started intents back last first
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            Running caller = s.requestCode >= 0 && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            launch(s.intent, caller, s.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Running r = stack.get(i);
            if (!r.controller.get().isFinishing()) continue;
            stack.remove(i);
            destroy(r);
            changed = true;
            if (r.caller != null && stack.contains(r.caller)) {
                ShadowActivity finished = shadowOf(r.controller.get());
                shadowOf(r.caller.controller.get()).receiveResult(r.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (i == stack.size() && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.resume();
            }
        }
        return changed;
    }

    /** Runs the app until nothing has happened on screen for a while (the HTTP calls are local). */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            if (step()) quietSince = System.currentTimeMillis();
            if (System.currentTimeMillis() - quietSince > 400) return;
            sleep();
        }
    }

    /** Runs the app until the condition holds; false when it did not within the time. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            sleep();
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The dialogs showing over the top activity, oldest first. */
    public List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == top()) out.add(d);
        }
        return out;
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Taps a button of the alert dialog on top, as the user would, then lets the app settle. */
    public void tap(int whichButton) {
        ((AlertDialog) dialog()).getButton(whichButton).performClick();
        settle();
    }

    public void tap(View view) {
        view.performClick();
        settle();
    }

    /**
     * Answers the system's permission dialog for the top activity's last request: the user
     * allows (or denies) every permission asked for.
     */
    public void answerPermissions(boolean allow) {
        Activity a = top();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null) return;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The texts the user sees: the top activity's, then those of any dialog over it. */
    public String screenTexts() {
        StringBuilder out = new StringBuilder();
        Activity a = top();
        if (a != null) {
            out.append("[").append(a.getClass().getSimpleName()).append("]\n");
            texts(laidOut(a.getWindow().getDecorView(), true), out);
        }
        for (Dialog d : dialogs()) {
            StringBuilder texts = new StringBuilder();
            texts(laidOut(d.getWindow().getDecorView(), false), texts);
            if (texts.length() > 0) out.append("[dialog]\n").append(texts);
        }
        return out.toString();
    }

    /** A window as its last layout pass left it, or laid out now if it had none. */
    private static View laidOut(View root, boolean fullScreen) {
        return root.getWidth() > 0 ? root : layout(root, fullScreen);
    }

    /** Lays a window out on the 360x640 dp screen (xhdpi): a full screen, or a dialog's own height. */
    private static View layout(View root, boolean fullScreen) {
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, fullScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        root.layout(0, 0, w, root.getMeasuredHeight());
        return root;
    }

    /** The texts of the views that show on the screen (not scrolled or slid out of it). */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.append("  ").append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /** Draws the top activity, with any dialog centred over it, into a PNG. */
    public File screenshot(File file) throws Exception {
        int w = 720, h = 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        layout(top().getWindow().getDecorView(), true).draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = laidOut(d.getWindow().getDecorView(), false);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return file;
    }

    /** Ends every running activity, last first. */
    public void close() {
        while (!stack.isEmpty()) {
            Running r = stack.remove(stack.size() - 1);
            r.controller.get().finish();
            destroy(r);
        }
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Android's own TabHost (robolectric.properties names it): Robolectric's default shadows keep
     * the tabs in a list of their own and leave the TabWidget empty, where the screens look for them.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Android's own tab spec, which the default shadow's tab host fills. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** DialogInterface's button constants, for the callers' readability. */
    public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    public static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
}

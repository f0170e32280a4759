package com.melnolin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.account.AccountType;
import com.melnolin.account.LoginState;
import com.melnolin.account.PrepareMelnolinAccount;
import com.melnolin.provider.MelnolinContentProvider;
import com.melnolin.restapi.ConfirmApi;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.tordenia.utility.AesCipher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test helper: the replacement backend on a free port, the app pointed at it with its key table
 * stored as LauncherActivity stores it, and a catalogue user logged in through confirm.
 */
public class LoggedInBackend {
    public final BackendServer server;

    public LoggedInBackend(Context context, String uid) throws Exception {
        this(context, uid, false);
    }

    /** With subscribed, the user logs in with a monthly plan that only this test code gives. */
    public LoggedInBackend(Context context, String uid, boolean subscribed) throws Exception {
        this(context, uid, subscribed ? new String[]{"1", "Monthly"} : null);
    }

    /** The user logs in with the plan {pay type id, name} that only this test code gives, or none. */
    public LoggedInBackend(Context context, String uid, String[] plan) throws Exception {
        // A process starts with no user database open; Robolectric keeps the provider's static
        // user id from the test before, while each test gets a new provider.
        Field openUser = MelnolinContentProvider.class.getDeclaredField("sCurrentUserId");
        openUser.setAccessible(true);
        openUser.set(null, "");
        // The tap guard keeps the time of the last accepted tap in a static, which Robolectric
        // keeps too: an earlier test's tap would swallow this test's first one.
        Field lastTap = ActionGate.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.set(null, 0L);
        server = new BackendServer(0).start();
        if (plan != null) {
            subscribe(server, uid, plan[0], plan[1]);
        }
        readKeyTable(context, server);

        PrepareMelnolinAccount user = new PrepareMelnolinAccount(AccountType.EMAIL, LoginState.OPENING, uid, "", "", "");
        AccountManager2.getInstance().applyConfirmResult(context, confirm(context, ConfirmApi.buildParams(context, user)), user);
    }

    /**
     * Points the app at the server and stores the key table that checkversion answers, as
     * LauncherActivity stores it; returns that answer.
     */
    public static ApiResponse readKeyTable(Context context, BackendServer server) {
        AccountManager2.getInstance().loadAccount(context);
        context.getSharedPreferences("backend_settings", Context.MODE_PRIVATE).edit()
                .putString("backend_bootstrap_url", server.bootstrapUrl())
                .putString("carrier_gateway_url", server.gatewayUrl()).commit();
        AtomicReference<ApiResponse> table = new AtomicReference<>();
        MelnolinAsyncTaskApi task = new MelnolinAsyncTaskApi(context, "checkversion", false) {
            @Override
            public String getTaskName() {
                return "CheckVersion";
            }
        };
        task.setCallback(table::set);
        task.execute("from=android");
        MelnolinApiHelper.saveEncryptTable(context, AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", await(table).getBody()));
        return table.get();
    }

    /** Sets a number of the stored key table, as a server that sent that number would have it. */
    public static void setTableNumber(Context context, String key, String number) {
        String table = context.getSharedPreferences("melnolin_api_table", Context.MODE_PRIVATE).getString("encrypt_table", null);
        String xml = AesCipher.decryptWithRand("AES/CBC/PKCS5Padding", table)
                .replaceAll("<" + key + ">[0-9]+</" + key + ">", "<" + key + ">" + number + "</" + key + ">");
        MelnolinApiHelper.saveEncryptTable(context, AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", xml));
    }

    /** The server's answer to a confirm (login) with these parameters. */
    public static ConfirmApi.Result confirm(Context context, String params) {
        AtomicReference<ConfirmApi.Result> confirmed = new AtomicReference<>();
        new ConfirmApi(context) {
            @Override
            public void onResult(Result r, ApiResponse response) {
                confirmed.set(r);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.execute(params);
        return await(confirmed);
    }

    /**
     * Gives a catalogue user a monthly plan running for a year, on the server: the replacement
     * backend hands out no plan itself, and only a test may make a user paid.
     */
    public static void subscribe(BackendServer server, String uid) throws Exception {
        subscribe(server, uid, "1", "Monthly");
    }

    /** The same with another plan, e.g. "2" Trial. */
    public static void subscribe(BackendServer server, String uid, String payTypeId, String payTypeName) throws Exception {
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        Object catalogue = data.get(server);
        Field accounts = catalogue.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object user = ((java.util.Map<?, ?>) accounts.get(catalogue)).get(uid);
        String due = planDue();
        for (String[] field : new String[][]{{"payTypeId", payTypeId}, {"payTypeName", payTypeName}, {"payDue", due}}) {
            Field f = user.getClass().getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(user, field[1]);
        }
    }

    /** The day a plan given by subscribe runs out: a year from today. */
    public static String planDue() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
    }

    public void stop() {
        server.stop();
    }

    /** Lets requests run on their workers and their answers reach the main looper. */
    public static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            idle();
        }
        assertNotNull("no answer in time", ref.get());
        return ref.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the main looper's clock on and runs what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the looper until the condition holds: answers from the backend come on workers. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    /** The same, moving the looper's clock on by stepMillis each round, for what keeps time by it. */
    public static void waitFor(BooleanSupplier condition, long stepMillis) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (stepMillis > 0) idle(stepMillis);
            idle();
        }
        assertTrue("not in time", condition.getAsBoolean());
    }
}

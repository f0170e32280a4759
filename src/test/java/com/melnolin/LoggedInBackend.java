package com.melnolin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountType;
import com.melnolin.account.LoginState;
import com.melnolin.account.PrepareMelnolinAccount;
import com.melnolin.provider.MelnolinContentProvider;
import com.melnolin.restapi.ConfirmApi;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.tordenia.utility.AesCipher;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/**
 * Test helper: the replacement backend on a free port, the app pointed at it with its key table
 * stored as LauncherActivity stores it, and a catalogue user logged in through confirm.
 */
public class LoggedInBackend {
    public final BackendServer server;

    public LoggedInBackend(Context context, String uid) throws Exception {
        // A process starts with no user database open; Robolectric keeps the provider's static
        // user id from the test before, while each test gets a new provider.
        Field openUser = MelnolinContentProvider.class.getDeclaredField("sCurrentUserId");
        openUser.setAccessible(true);
        openUser.set(null, "");
        server = new BackendServer(0).start();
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

        PrepareMelnolinAccount user = new PrepareMelnolinAccount(AccountType.EMAIL, LoginState.OPENING, uid, "", "", "");
        AtomicReference<ConfirmApi.Result> confirmed = new AtomicReference<>();
        new ConfirmApi(context) {
            @Override
            public void onResult(Result r, ApiResponse response) {
                confirmed.set(r);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.execute(ConfirmApi.buildParams(context, user));
        AccountManager2.getInstance().applyConfirmResult(context, await(confirmed), user);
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
}

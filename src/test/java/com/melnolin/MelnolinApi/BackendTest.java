package com.melnolin.MelnolinApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountType;
import com.melnolin.account.LoginState;
import com.melnolin.account.PrepareMelnolinAccount;
import com.melnolin.model.Song;
import com.melnolin.restapi.AlbumInfoApi;
import com.melnolin.restapi.CheckUserStatusApi;
import com.melnolin.restapi.ConfirmApi;
import com.melnolin.restapi.MelnolinAsyncTaskApi;
import com.melnolin.restapi.ReportApi;
import com.melnolin.restapi.SearchAllApi;
import com.tordenia.utility.AesCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import com.melnolin.LoggedInBackend;

/** The app's request stack against the replacement backend, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void startTheBackendAndReadItsKeyTable() throws Exception {
        backend = new BackendServer(0).start();
        AccountManager2.getInstance().loadAccount(context);
        context.getSharedPreferences("backend_settings", Context.MODE_PRIVATE).edit()
                .putString("backend_bootstrap_url", backend.bootstrapUrl())
                .putString("carrier_gateway_url", backend.gatewayUrl()).commit();
        // what LauncherActivity.checkVersion does with the answer
        AtomicReference<ApiResponse> table = new AtomicReference<>();
        MelnolinAsyncTaskApi task = new MelnolinAsyncTaskApi(context, "checkversion", false) {
            @Override
            public String getTaskName() {
                return "CheckVersion";
            }
        };
        task.setCallback(table::set);
        task.execute("from=android");
        assertNull(await(table).getError());
        MelnolinApiHelper.saveEncryptTable(context, AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", table.get().getBody()));
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    @Test
    public void checkversionStoresTheKeyTableThatLaterKeysResolveThrough() {
        String searchUrl = MelnolinApiHelper.getRequestUrl(context, "search_all");
        assertEquals(backend.bootstrapUrl().replace("checkversion", "search_all"), searchUrl);
        assertEquals("200", MelnolinApiHelper.getRequestUrl(context, "myplaylist_song"));
        assertTrue(AccountManager2.getInstance().isWithinSongLimit(context, 200));
        assertEquals("", MelnolinApiHelper.getRequestUrl(context, "no_such_key"));
    }

    @Test
    public void searchReturnsTheCatalogueMatchesOfAKeywordAndNoneForAnUnknownOne() throws Exception {
        SearchAllApi.Result train = search("train");
        assertEquals(2, train.getSongResult().size());
        assertEquals("1005", ((Song) train.getSongResult().get(0)).getSongId());
        assertEquals(1, train.getAlbumResult().size());
        assertEquals("album", train.getBestSearch());

        SearchAllApi.Result none = search("no-such-word");
        assertEquals(0, none.getSongResult().size() + none.getAlbumResult().size() + none.getSingerResult().size());
    }

    @Test
    public void confirmLogsInAndASecondLoginElsewhereEndsTheFirstSession() throws Exception {
        LoggedInBackend.subscribe(backend, "fet0912000001");
        PrepareMelnolinAccount lin = new PrepareMelnolinAccount(AccountType.FET, LoginState.OPENING, "fet0912000001", "", "", "");
        ConfirmApi.Result first = confirm(ConfirmApi.buildParams(context, lin));
        assertEquals("0", first.status);
        AccountManager2.getInstance().applyConfirmResult(context, first, lin);
        assertTrue(AccountManager2.getInstance().isOpenedPaid());
        assertEquals("0", checkUserStatus().login);

        // the same subscriber logs in on another phone
        assertEquals("0", confirm("from=android&userid=fet0912000001&hwid=another-phone&hwname=x&login_type=1&").status);
        assertEquals("1", checkUserStatus().login);
        AtomicBoolean duplicate = new AtomicBoolean();
        AtomicReference<ApiResponse> album = new AtomicReference<>();
        new AlbumInfoApi(context) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                album.set(response);
            }

            @Override
            public void onDuplicateLogin(Context context) {
                duplicate.set(true);
            }
        }.request("A1");
        assertEquals(-2, await(album).getError().getCode());
        assertTrue(duplicate.get());

        // a third and a fourth phone: the fourth is over the device limit
        assertEquals("0", confirm("from=android&userid=fet0912000001&hwid=third-phone&hwname=x&login_type=1&").status);
        assertEquals("-3", confirm("from=android&userid=fet0912000001&hwid=fourth-phone&hwname=x&login_type=1&").status);
    }

    @Test
    public void anErrorStatusReachesTheCallersErrorPath() throws Exception {
        AtomicReference<ApiResponse> response = new AtomicReference<>();
        new AlbumInfoApi(context) {
            @Override
            public void onResult(Result result, ApiResponse r) {
                response.set(r);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.request("no-such-album");
        ApiError error = await(response).getError();
        assertNotNull(error);
        assertEquals(-1, error.getCode());
        assertEquals("找不到該專輯", error.getMessage());
    }

    @Test
    public void playRecordsAreReportedOverTheEcbEncoding() throws Exception {
        PrepareMelnolinAccount chen = new PrepareMelnolinAccount(AccountType.EMAIL, LoginState.OPENING, "mail.chen", "", "", "");
        AccountManager2.getInstance().applyConfirmResult(context, confirm(ConfirmApi.buildParams(context, chen)), chen);
        AtomicReference<ReportApi.Result> report = new AtomicReference<>();
        new ReportApi(context) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                report.set(result);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.execute(AccountManager2.getInstance().buildAuthQuery() + "hwid=h&content=[{\"uuid\":\"u1\",\"version\":\"1\",\"ts\":1,"
                + "\"log\":[{\"songid\":\"1001\",\"type\":1,\"count\":2}]}]&");
        assertTrue(await(report).isSuccess);
    }

    private SearchAllApi.Result search(String keyword) throws Exception {
        AtomicReference<SearchAllApi.Result> result = new AtomicReference<>();
        new SearchAllApi(context) {
            @Override
            public void onResult(Result r, ApiResponse response) {
                result.set(r);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.search(keyword);
        return await(result);
    }

    private ConfirmApi.Result confirm(String params) throws Exception {
        AtomicReference<ConfirmApi.Result> result = new AtomicReference<>();
        new ConfirmApi(context) {
            @Override
            public void onResult(Result r, ApiResponse response) {
                result.set(r);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.execute(params);
        return await(result);
    }

    private CheckUserStatusApi.Result checkUserStatus() throws Exception {
        AtomicReference<CheckUserStatusApi.Result> result = new AtomicReference<>();
        new CheckUserStatusApi(context) {
            @Override
            public void onResult(Result r, ApiResponse response) {
                result.set(r);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.request();
        return await(result);
    }

    /** Lets the request run on its worker and its answer reach the main looper. */
    private static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertNotNull("no answer in time", ref.get());
        return ref.get();
    }
}

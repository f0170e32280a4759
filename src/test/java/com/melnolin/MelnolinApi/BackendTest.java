package com.melnolin.MelnolinApi;

import static com.melnolin.LoggedInBackend.await;
import static com.melnolin.LoggedInBackend.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountType;
import com.melnolin.account.LoginState;
import com.melnolin.account.PrepareMelnolinAccount;
import com.melnolin.model.Song;
import com.melnolin.restapi.AlbumInfoApi;
import com.melnolin.restapi.CheckUserStatusApi;
import com.melnolin.restapi.ConfirmApi;
import com.melnolin.restapi.ReportApi;
import com.melnolin.restapi.SearchAllApi;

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
        // what LauncherActivity.checkVersion does with the answer
        assertNull(LoggedInBackend.readKeyTable(context, backend).getError());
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
        ConfirmApi.Result first = confirm(context, ConfirmApi.buildParams(context, lin));
        assertEquals("0", first.status);
        AccountManager2.getInstance().applyConfirmResult(context, first, lin);
        assertTrue(AccountManager2.getInstance().isOpenedPaid());
        assertEquals("0", checkUserStatus().login);

        // the same subscriber logs in on another phone
        assertEquals("0", confirm(context, "from=android&userid=fet0912000001&hwid=another-phone&hwname=x&login_type=1&").status);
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
        assertEquals("0", confirm(context, "from=android&userid=fet0912000001&hwid=third-phone&hwname=x&login_type=1&").status);
        assertEquals("-3", confirm(context, "from=android&userid=fet0912000001&hwid=fourth-phone&hwname=x&login_type=1&").status);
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
        AccountManager2.getInstance().applyConfirmResult(context, confirm(context, ConfirmApi.buildParams(context, chen)), chen);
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
}

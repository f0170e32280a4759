package com.melnolin.gPhone;

import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.links;
import static com.melnolin.gPhone.Screens.webPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebViewClient;

import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.LoginState;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.activity.DevicesExceedWebViewActivity;
import com.melnolin.gPhone.activity.LauncherActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.fragment.MusicInfoTabFragment;
import com.melnolin.gPhone.fragment.MyMelnolinFragment;
import com.melnolin.gPhone.service.CheckUserStatusJobService;
import com.melnolin.restapi.ConfirmApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import com.melnolin.LoggedInBackend;

/**
 * The start path (JOBS J1 to J3) through the app's own launch, against the backend replacement:
 * LauncherActivity, MenuDrawerActivity, LoginActivity and the session guard, run by AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private BackendServer backend;

    @Before
    public void startTheBackendForAUserWhoAllowedThePermissions() throws Exception {
        backend = StartScreen.startBackend();
        grantStartPermissions(app);
    }

    @After
    public void stop() {
        host.close();
        backend.stop();
    }

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class);
    }

    private String message() {
        return String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage());
    }

    /** A new user on the line the carrier gateway knows: asked to register, takes the line's account. */
    private MenuDrawerActivity loginWithTheCarrier() {
        host.start(launcher());
        assertEquals(app.getString(R.string.alert_message_not_registered), message());
        host.tap(AppHost.POSITIVE);
        assertEquals(String.format(app.getString(R.string.alert_message_already_registered), "Lin", "0912000001"), message());
        host.tap(AppHost.POSITIVE);
        assertTrue(host.waitFor(() -> host.top() instanceof MenuDrawerActivity && host.dialog() == null, 15000));
        return (MenuDrawerActivity) host.top();
    }

    @Test
    public void aCarrierLoginReachesTheDrawerWithTheMusicInfoPage() {
        MenuDrawerActivity drawer = loginWithTheCarrier();

        assertTrue(drawer.getCurrentFragment() instanceof MusicInfoTabFragment);
        assertEquals(drawer.getMenuTitles()[1], drawer.getSupportActionBar().getTitle().toString());
        assertEquals(LoginState.OPENED, AccountManager2.getInstance().getLoginState());
        assertEquals("fet0912000001", AccountManager2.getInstance().getUid());
    }

    @Test
    public void aClientBelowTheTablesMinimumVersionGetsOnlyTheForcedUpdate() {
        // the installed client is older than the key table's versionCode (1)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        host.start(launcher());

        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals(app.getString(R.string.update_dialog_message_force), message());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        host.tap(AppHost.POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), host.outside.get(0).getDataString());
        assertNull(host.top());
    }

    @Test
    public void withNoNetworkASubscriberGoesOfflineToMyLibrary() throws Exception {
        LoggedInBackend.subscribe(backend, "fet0912000001");
        loginWithTheCarrier();
        host.close();
        // the next launch finds no network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.start(launcher());
        assertEquals(app.getString(R.string.alert_message_no_network), message());
        host.tap(AppHost.POSITIVE);
        assertTrue(host.waitFor(() -> host.top() instanceof MenuDrawerActivity && host.dialog() == null, 15000));

        MenuDrawerActivity drawer = (MenuDrawerActivity) host.top();
        assertEquals(LoginState.OFFLINE, AccountManager2.getInstance().getLoginState());
        // the older screens' account follows the login's offline end
        assertEquals(MelnolinAccountManager.AccountState.OFFLINE, MelnolinAccountManager.getInstance().getAccountState());
        assertTrue(drawer.getCurrentFragment() instanceof MyMelnolinFragment);
        assertEquals(drawer.getMenuTitles()[6], drawer.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aSecondLoginElsewhereBringsUpTheDuplicateLoginScreen() {
        loginWithTheCarrier();
        // the launch scheduled the status check
        JobScheduler scheduler = (JobScheduler) host.launched.get(0).getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(12211221));

        // the same subscriber logs in on another phone
        AtomicReference<ConfirmApi.Result> other = new AtomicReference<>();
        new ConfirmApi(app) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                other.set(result);
            }

            @Override
            public void onDuplicateLogin(Context context) {
            }
        }.execute("from=android&userid=fet0912000001&hwid=another-phone&hwname=x&login_type=1&");
        assertTrue(host.waitFor(() -> other.get() != null, 15000));
        assertEquals("0", other.get().status);

        // the scheduled status check comes due
        Robolectric.setupService(CheckUserStatusJobService.class).onStartJob(null);
        assertTrue(host.waitFor(() -> host.top() instanceof DuplicateLoginExceptionHandlerActivity && host.dialog() != null, 15000));
        assertEquals(app.getString(R.string.toast_on_other_device_need_re_login), message());
    }

    @Test
    public void aFourthPhoneRemovesOneOfTheThreeOnTheDevicePageAndIsSignedIn() throws Exception {
        // the subscriber is signed in on three other phones
        LoggedInBackend.readKeyTable(app, backend);
        for (String phone : new String[]{"phone-1", "phone-2", "phone-3"}) {
            LoggedInBackend.confirm(app, "from=android&userid=fet0912000001&hwid=" + phone + "&hwname=x&login_type=1&");
        }
        // the carrier sign-in on a fourth phone
        host.start(launcher());
        for (int i = 0; i < 2; i++) {
            assertTrue(host.waitFor(() -> host.dialog() != null, 15000));
            host.tap(AppHost.POSITIVE);
        }
        assertTrue(host.waitFor(() -> host.top() instanceof DevicesExceedWebViewActivity, 15000));
        DevicesExceedWebViewActivity devices = (DevicesExceedWebViewActivity) host.top();
        String page = shadowOf(devices.getWebView()).getLastLoadedUrl();
        List<String> links = links(webPage(page));
        assertEquals(3, links.size());

        // the tapped link is left to the web view, which loads it and reports the page finished
        WebViewClient client = shadowOf(devices.getWebView()).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(devices.getWebView(), links.get(1)));
        webPage(links.get(1));
        client.onPageFinished(devices.getWebView(), links.get(1));
        assertTrue(host.waitFor(() -> host.top() instanceof MenuDrawerActivity && host.dialog() == null, 15000));
        assertEquals(LoginState.OPENED, AccountManager2.getInstance().getLoginState());
        // phone-2 is gone, this phone took its place
        links = links(webPage(page));
        assertEquals(3, links.size());
        assertFalse(links.toString(), links.toString().contains("hwid=phone-2"));
    }
}

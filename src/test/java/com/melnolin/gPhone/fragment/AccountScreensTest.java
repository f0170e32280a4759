package com.melnolin.gPhone.fragment;

import static com.melnolin.LoggedInBackend.idle;
import static com.melnolin.LoggedInBackend.waitFor;
import static com.melnolin.gPhone.Screens.grantStartPermissions;
import static com.melnolin.gPhone.Screens.layOut;
import static com.melnolin.gPhone.Screens.links;
import static com.melnolin.gPhone.Screens.openMainScreen;
import static com.melnolin.gPhone.Screens.page;
import static com.melnolin.gPhone.Screens.webPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnolin.LoggedInBackend;
import com.melnolin.MelnolinApi.PlayUrlBuilder;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.MelnolinApplication;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.FollowFansRVLAdapter;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.ToasterStyle.PublicSongToasterRVLAdapter;
import com.melnolin.model.Song;
import com.tordenia.ui.RecyclerViewAdapter.RecyclerViewListAdapter;
import com.tordenia.utility.AesCipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.holder.ButtonHolder;

/**
 * The profile, follows, purchase and settings screens in the main screen against the replacement
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private LoggedInBackend backend;
    private MenuDrawerActivity activity;

    private void logIn(String uid) throws Exception {
        grantStartPermissions(context);
        // the catalogue's subscriber and an artist with two songs played on a monthly plan, its e-mail member on a trial
        String[] plan = "fet0912000001".equals(uid) || "star.aria".equals(uid) ? new String[]{"1", "Monthly"}
                : "mail.chen".equals(uid) ? new String[]{"2", "Trial"} : null;
        backend = new LoggedInBackend(context, uid, plan);
        activity = openMainScreen();
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
    }

    /** Taps a view; taps closer than a second apart are dropped as the app drops them. */
    private static void tap(View view) {
        idle(1100);
        assertTrue(view.performClick());
        idle(100);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** The items of the first list under the view whose adapter is of the type. */
    private static List<?> itemsOf(View view, Class<?> type) {
        if (view instanceof RecyclerView && type.isInstance(((RecyclerView) view).getAdapter())) {
            return ((RecyclerViewListAdapter<?>) ((RecyclerView) view).getAdapter()).getItems();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<?> found = itemsOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> namesOf(List<?> items, String key) {
        List<String> names = new ArrayList<>();
        if (items != null) for (Object item : items) names.add(((HashMap<?, ?>) item).get(key).toString());
        return names;
    }

    private SettingsFragment openSettings() {
        activity.selectMenuItem(7);
        return (SettingsFragment) page(activity);
    }

    @Test
    public void theProfileShowsTheNicknameAndPublicPlaylistsAndANewNicknameIsKeptByTheServer() throws Exception {
        logIn("fet0912000001");
        // the drawer header's photo opens Settings and over it the own profile
        activity.onUserPhotoCircularImageViewClick(null);
        final PersonalProfileFragment profile = (PersonalProfileFragment) page(activity);
        waitFor(() -> text(profile, R.id.personalProfileNameTextView).equals("Lin"));
        waitFor(() -> namesOf(itemsOf(profile.getView(), PublicSongToasterRVLAdapter.class), "playlist_name").equals(List.of("Early Hours")));

        tap(profile.getView().findViewById(R.id.personalProfileEditButton));
        PersonalProfileEditFragment edit = (PersonalProfileEditFragment) page(activity);
        assertEquals("Lin", ((EditText) edit.getView().findViewById(R.id.edit_nickname)).getText().toString());
        ((EditText) edit.getView().findViewById(R.id.edit_nickname)).setText("Lina");
        ((EditText) edit.getView().findViewById(R.id.edit_description)).setText("Night owl");
        tap(edit.getView().findViewById(R.id.btn_save));

        // both requests answered, the edit page goes back to the profile, which asks the server again
        waitFor(() -> page(activity) instanceof PersonalProfileFragment);
        final PersonalProfileFragment again = (PersonalProfileFragment) page(activity);
        waitFor(() -> text(again, R.id.personalProfileNameTextView).equals("Lina"));
        assertEquals("Lina", AccountManager2.getInstance().getNickname1());
    }

    @Test
    public void followingAUserAddsThemToTheFollowList() throws Exception {
        logIn("fet0912000001");
        PersonalProfileFragment.openProfile(activity, "mail.chen", "");
        final PersonalProfileFragment chen = (PersonalProfileFragment) page(activity);
        waitFor(() -> text(chen, R.id.personalProfileNameTextView).equals("Chen"));
        final View follow = chen.getView().findViewById(R.id.personalProfileFollowButton);
        assertFalse(follow.isSelected());
        tap(follow);
        // the heart's animation ends before the request goes out
        idle(1000);
        waitFor(follow::isSelected);

        activity.onUserPhotoCircularImageViewClick(null);
        final PersonalProfileFragment own = (PersonalProfileFragment) page(activity);
        waitFor(() -> text(own, R.id.personalProfileNameTextView).equals("Lin"));
        // the follow section's "view all" opens the follow list
        ViewGroup sections = own.getView().findViewById(R.id.personalProfileContentContainer);
        final View followRow = sections.getChildAt(3);
        waitFor(() -> followRow.getVisibility() == View.VISIBLE);
        tap(((ButtonHolder) followRow.getTag()).playButton);
        final FollowListFragment list = (FollowListFragment) page(activity);
        waitFor(() -> namesOf(itemsOf(list.getView(), FollowFansRVLAdapter.class), "user_name").equals(List.of("Chen")));
    }

    @Test
    public void anEmptyNicknameIsRefusedWithTheServersReasonAndTheOldNameStays() throws Exception {
        logIn("fet0912000001");
        activity.onUserPhotoCircularImageViewClick(null);
        tap(page(activity).getView().findViewById(R.id.personalProfileEditButton));
        PersonalProfileEditFragment edit = (PersonalProfileEditFragment) page(activity);
        ((EditText) edit.getView().findViewById(R.id.edit_nickname)).setText("");
        tap(edit.getView().findViewById(R.id.btn_save));
        // the server's reason, once the answer is in
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "暱稱不可空白".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Lin", AccountManager2.getInstance().getNickname1());
        // the server kept it too
        activity.onUserPhotoCircularImageViewClick(null);
        final PersonalProfileFragment profile = (PersonalProfileFragment) page(activity);
        waitFor(() -> text(profile, R.id.personalProfileNameTextView).equals("Lin"));
    }

    @Test
    public void theDrawersBonusPageShowsTheUsersBonusAndItsAlbumLinkOpensTheAlbum() throws Exception {
        logIn("star.aria");
        activity.selectMenuItem(5);
        MemberExclusiveBonusFragment bonus = (MemberExclusiveBonusFragment) page(activity);
        WebView web = bonus.getView().findViewById(R.id.member_exclusive_bonus_webView);
        String html = webPage(shadowOf(web).getLastLoadedUrl());
        assertTrue(html, html.contains("<b>2</b>"));
        // a stale ticket gets no figure
        String stale = backend.server.bootstrapUrl().replace("/api/checkversion", "/web/bonus_about?q=")
                + AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", "userid=star.aria&ticket=old&");
        assertFalse(webPage(stale).contains("<b>"));

        // the page's first banner, the newest album, handed to the page's client as a tap on it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links(html).get(0));
        final AlbumInfoFragment album = (AlbumInfoFragment) page(activity);
        waitFor(() -> "Rain Letters".equals(text(album, R.id.album_info_title_text)));
    }

    @Test
    @Config(application = MelnolinApplication.class) // the purchase page takes its billing client from the app
    public void thePurchaseScreenFindsNoStoreAndTheAccountStaysUnpaid() throws Exception {
        // a trial account, which the settings let open the purchase page
        logIn("mail.chen");
        SettingsFragment settings = openSettings();
        tap(settings.getView().findViewById(R.id.mPayLinearLayout));
        PayFragment pay = (PayFragment) page(activity);
        // the page starts below the shown bar, not under it
        layOut(activity.getWindow().getDecorView());
        View bar = activity.findViewById(R.id.toolbar);
        int[] barAt = new int[2], pageAt = new int[2];
        bar.getLocationInWindow(barAt);
        pay.getView().getLocationInWindow(pageAt);
        assertTrue(pageAt[1] >= barAt[1] + bar.getHeight());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // the billing client's setup answers that billing is unavailable
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith(context.getString(R.string.subscription_error_unknown) + "(BCS_"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // subscribing asks the server for the plan first, then finds no store to buy from
        tap(pay.getView().findViewById(R.id.subscribeButton));
        // the loading dialog, which has no message, may show first
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith(context.getString(R.string.subscription_error_unknown) + "(SS_"));
        assertFalse(AccountManager2.getInstance().isPaidType());
        assertEquals("2", AccountManager2.getInstance().getPayTypeId());
        assertEquals(LoggedInBackend.planDue(), text(pay, R.id.membership_text));
    }

    @Test
    public void aLowerQualityChosenInTheSettingsIsStoredAndUsedByTheNextPlayUrl() throws Exception {
        logIn("fet0912000001");
        Song song = new Song();
        song.setGuid("1001");
        song.setSourceType(99);
        assertTrue(PlayUrlBuilder.resolvePlayUrl(context, song).endsWith("?songid=1001&filetype=1&"));

        SettingsFragment settings = openSettings();
        tap(settings.getView().findViewById(R.id.qualitySettingLayout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        idle(100);
        assertEquals(0, AccountPrefs.getInstance().getInt(context, "SETTINGS_QUALITY", -1));
        assertEquals(context.getResources().getStringArray(R.array.audio_quality_labels)[0], text(settings, R.id.qualitySettingText));
        assertTrue(PlayUrlBuilder.resolvePlayUrl(context, song).endsWith("?songid=1001&filetype=0&"));
    }

    @Test
    public void aProblemReportReachesTheServer() throws Exception {
        logIn("fet0912000001");
        SettingsFragment settings = openSettings();
        tap(settings.getView().findViewById(R.id.line_problem_report));
        ReportFragment report = (ReportFragment) page(activity);
        ((EditText) report.getView().findViewById(R.id.et_content)).setText("Lyrics lag & skip");
        tap(report.getView().findViewById(R.id.btn_report_commit));
        assertEquals(context.getString(R.string.dg_msg_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor(() -> !backend.server.eventsOf("fet0912000001").isEmpty());
        String sent = backend.server.eventsOf("fet0912000001").get(0);
        assertTrue(sent, sent.startsWith("report_bug:") && sent.contains("content=Lyrics+lag+%26+skip"));
    }
}

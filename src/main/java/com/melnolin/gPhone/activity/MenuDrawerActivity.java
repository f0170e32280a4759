/*
 * Runs the main screen: a navigation drawer of menu entries, a toolbar, and one fragment container
 * whose page is swapped by showFragment and popped by popFragment. Drawer taps, login results and
 * fragment callbacks all end in selectMenuItem or showFragment, which keep four things in step:
 * the toolbar title, titleStack, the drawer indicator and the fragment back stack. onCreate
 * registers five result launchers first. It then either shows the permission page with the drawer
 * locked, or runs doLoginProcess, which picks the first page and may start LoginActivity with an
 * action. Login results return through MenuDrawerResultCallback, keyed by request code, and may
 * raise a bonus dialog, a popup banner or a popup message. Player service errors are routed to
 * handler screens.
 */
package com.melnolin.gPhone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.ui.RecyclerViewUtility.RecyclerViewUtility;
import com.tordenia.ui.View.CircularImageView;
import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.DisplayUtils;
import com.tordenia.utility.ImageUtility;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.ChromeCast.ChromeCastMenuItemFactory;
import com.melnolin.Auto.CarModeHelper;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.account.LoginState;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.adapter.RecyclerViewAdapter.MelnolinRecyclerViewAdapter.NavigationRVLAdapter;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.exception.NetworkExceptionHandlerActivity;
import com.melnolin.gPhone.exception.ReachSongLimitHandlerActivity;
import com.melnolin.gPhone.fcm.FCMUtility;
import com.melnolin.gPhone.fragment.AddSongToPlaylistFragment;
import com.melnolin.gPhone.fragment.AlbumInfoFragment;
import com.melnolin.gPhone.fragment.FeelingWallFragment;
import com.melnolin.gPhone.fragment.FeelingWallSelcetPhotoFragment;
import com.melnolin.gPhone.fragment.FeelingWallSelectAlbumFragment;
import com.melnolin.gPhone.fragment.FeelingWallSelectLyricsFragment;
import com.melnolin.gPhone.fragment.AlbumListAttrFragment;
import com.melnolin.gPhone.fragment.AllMySongFragment;
import com.melnolin.gPhone.fragment.DownloadTabFragment;
import com.melnolin.gPhone.fragment.EditPlayListFragment;
import com.melnolin.gPhone.fragment.EnumSelectListType;
import com.melnolin.gPhone.fragment.EnumSelectListTypeFragment;
import com.melnolin.gPhone.fragment.MusicInfoTabFragment;
import com.melnolin.gPhone.fragment.MusicRecognizeHistoryFragment;
import com.melnolin.gPhone.fragment.MusicRecognizeSongListFragment;
import com.melnolin.gPhone.fragment.MelnolinFragment;
import com.melnolin.gPhone.fragment.PersonalProfileEditFragment;
import com.melnolin.gPhone.fragment.PersonalProfileFragment;
import com.melnolin.gPhone.fragment.PodcastWaitToListenFragment;
import com.melnolin.gPhone.fragment.RecentlySongFragment;
import com.melnolin.gPhone.fragment.SearchTabFragment;
import com.melnolin.gPhone.fragment.SettingsFragment;
import com.melnolin.gPhone.fragment.SingerInfoFragment;
import com.melnolin.gPhone.fragment.SingerOverviewFragment;
import com.melnolin.gPhone.jumpinfo.JumpInfoActivityResultCallback;
import com.melnolin.gPhone.jumpinfo.MelnolinFragmentController;
import com.melnolin.gPhone.jumpinfo.ShortcutHelper;
import com.melnolin.gPhone.service.CheckUserStatusJobService;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.AppBarUtility;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.PopupBannerInfo;
import com.melnolin.model.PopupMessageInfo;
import com.melnolin.model.Song;
import com.melnolin.provider.ApiCacheContract;
import com.melnolin.restapi.EmptyResultApi;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.service.PlayerErrorType;
import com.melnolin.utility.DeviceUtility;
import app.checks.DownloadChecks;
import config.AppConfig;
import lookup.ClassLookup;
import menumodel.MenuItemModel;
import permission.AppPermissionHelper;
import app.screens.TrackerLabels;

import java.util.ArrayList;
import java.util.Stack;

public class MenuDrawerActivity extends BottomPlayerActivity implements MelnolinFragment.OnFragmentResultListener {


    // region CONSTANT


    private static final String TAG = "MenuDrawerActivity";

    /**
     * Icons for a highlighted drawer entry, indexed by menu position. createNavigationAdapter
     * reads index i for title i, so this array and menuIconsInactive need at least as many entries
     * as the menu title array, or building the adapter throws ArrayIndexOutOfBoundsException.
     */
    public static int[] menuIconsActive = {
            R.drawable.btn_menu_search_active,
            R.drawable.btn_menu_latest_selected,
            R.drawable.btn_menu_dj_active,
            R.drawable.btn_menu_situational_station_active,
            R.drawable.btn_menu_music_recognition_active,
            R.drawable.btn_menu_journey_active,
            R.drawable.btn_menu_myomusic_active,
            R.drawable.btn_menu_settings_active,
    };

    /**
     * Icons for entries that are not highlighted, in the same order as menuIconsActive; the two
     * arrays must stay aligned position by position.
     */
    public static int[] menuIconsInactive = {
            R.drawable.btn_menu_search_inactive,
            R.drawable.btn_menu_latest_inactive,
            R.drawable.btn_menu_dj_inactive,
            R.drawable.btn_menu_situational_station_inactive,
            R.drawable.btn_menu_music_recognition_inactive,
            R.drawable.btn_menu_journey_inactive,
            R.drawable.btn_menu_myomusic_inactive,
            R.drawable.btn_menu_settings_inactive,
    };

    /**
     * 單純的 UI 開關
     *
     * @param appBarColorResId -1 表示使用預設背景
     */
    public void setAppBarBackground(int appBarColorResId) {
        // Any value other than -1 is used as a colour resource for the toolbar, with a fixed light
        // background on the app bar layout behind it; -1 restores the dark pair. Both views come
        // from initViews, so calling this earlier throws a NullPointerException.
        Log.e(TAG, "showAppBarBackground");
        if (appBarColorResId != -1) {
            appBarLayout.setBackgroundResource(R.color.light_background);
            toolbar.setBackgroundResource(appBarColorResId);
        } else {
            appBarLayout.setBackgroundResource(R.color.dark_background);
            toolbar.setBackgroundResource(R.color.dark_background2);
        }
    }



    // endregion

    // region CLASS: ResultCallback
    class MenuDrawerResultCallback extends JumpInfoActivityResultCallback {

        /**
         * Each launcher gets its own instance from createResultLauncher, so the stored request
         * code is the only thing that tells onActivityResult which launch the result belongs to.
         */
        public MenuDrawerResultCallback(int mRequestCode) {
            super(mRequestCode);
        }

        @Override
        public void onActivityResult(ActivityResult result) {
            if (result == null)
                return;
            Log.e(TAG, "MDAJIARC onActivityResult requestCode: " + mRequestCode);
            int resultCode = result.getResultCode();
            // Dispatch uses the request code fixed at registration, not anything in the result.
            // 919 and 410 share the login handling, 625 and 1105 share the page reload, and 314
            // handles the notification path; any other code does nothing.
            switch (mRequestCode) {
                case 919: // login
                case 410: { // login from a shortcut
                    Intent intent = result.getData();
                    handleLoginResult(mRequestCode, resultCode, intent);
                    break;
                }
                case 625: // logout
                case 1105: { // select login
                    Log.e(TAG, "onActivityResult JumpInfo.Request_MenuDrawerActivity_Offline or JumpInfo.Request_MenuDrawerActivity_Logout");
                    if (resultCode == RESULT_OK) {
                        // After a successful logout or select-login, the current toolbar title is
                        // matched against the menu titles and that page is opened again, so it
                        // reflects the new login state. Only titles 0 to 6 are matched. A title
                        // that matches none, such as index 7 or the title of a pushed fragment,
                        // leaves the page as it is, but the drawer is still closed.
                        String currentMenuTitle = getSupportActionBar().getTitle().toString();
                        String[] menuTitles = getMenuTitles();
                        if (currentMenuTitle.equals(menuTitles[0])) {
                            MelnolinFragmentController.gotoSearchTab(MenuDrawerActivity.this);
                        } else if (currentMenuTitle.equals(menuTitles[1])) {
                            MelnolinFragmentController.gotoMusicInfoTab(MenuDrawerActivity.this, 0);
                        } else if (currentMenuTitle.equals(menuTitles[2])) {
                            MelnolinFragmentController.gotoPodcastTab(MenuDrawerActivity.this);
                        } else if (currentMenuTitle.equals(menuTitles[3])) {
                            MelnolinFragmentController.gotoSituationalStation(MenuDrawerActivity.this, 0);
                        } else if (currentMenuTitle.equals(menuTitles[4])) {
                            MelnolinFragmentController.gotoMusicRecognize(MenuDrawerActivity.this);
                        } else if (currentMenuTitle.equals(menuTitles[5])) {
                            MelnolinFragmentController.gotoMemberBonus(MenuDrawerActivity.this, 0);
                        } else if (currentMenuTitle.equals(menuTitles[6])) {
                            MelnolinFragmentController.gotoMyMelnolin(MenuDrawerActivity.this);
                        }
                        closeDrawer(false);
                    }
                    break;
                }
                case 314: { // open from the notification player
                    Log.e(TAG, "onActivityResult JumpInfo.Request_MenuDrawerActivity_Do_Open");
                    // Switches to menu index 6 only when the result is OK and the account ended up
                    // in the OFFLINE state; any other outcome is ignored here.
                    if (resultCode == RESULT_OK && AccountManager2.getInstance().getLoginState() == LoginState.OFFLINE) {
                        selectMenuItem(6);
                    }
                    break;
                }
            }
        }
    }

    private ActivityResultLauncher<Intent> createResultLauncher(int requestCode) {
        // The Activity Result API only allows registration before the activity is started, which
        // is why onCreate calls registerActivityLaunchers before any other work. Each call builds
        // a fresh callback that carries its request code.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MenuDrawerResultCallback(requestCode));
    }

    // endregion

    // region CLASS: OnFragmentBackPressedListener

    public static interface OnFragmentBackPressedListener {

        /**
         * Returning true means the fragment has consumed the press, and onBackPressed then stops
         * without popping a fragment or showing the exit dialog.
         */
        public boolean handleBackPressed(); // 回傳true表示 已處理完返回鍵
    }

    // endregion

    // region FIELD

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Holds the titles to restore on back. showFragment pushes one for each back stack entry it
     * adds, popFragment pops one for each entry it removes, and the stack is cleared once the back
     * stack is empty. The two stacks stay in step only when pages are pushed and popped through
     * these methods.
     */
    private Stack<String> titleStack = new Stack<String>();

    /**
     * Filled on first use from the string array resource and never reset, so later instances of
     * the activity reuse the strings loaded by the first one.
     */
    private static String[] menuTitles;

    /* start of #findViewById */
    private CoordinatorLayout coordinatorLayout = null;
    private RelativeLayout rootAppBarLayout = null;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private FrameLayout fragmentContainer = null;
    private ImageView appBarShadow = null;


    /**
     * Toolbar也稱為ActionBar
     */
    private Toolbar toolbar = null;
    private AppBarLayout appBarLayout;

    private RecyclerView navigationRecyclerView = null;
    private NavigationRVLAdapter navigationAdapter;

    /* end of #findViewById */

    // 使用者資訊
    private TextView userNameTextView;
    private TextView userStatusTextView;
    private CircularImageView userPhotoView;
    private ImageView subscriptionIconView;

    /**
     * Index of the highlighted drawer entry. initViews sets it to 1 and updateNavigationSelection
     * changes it; initToolbarAndDrawer reads it for the first toolbar title.
     */
    private int selectedPosition = 0;


    /**
     * Package-visible so ProgressDialogRunnable and HideProgressDialogRunnable can replace it with
     * the dialog that DialogHelper.toggleLoading returns.
     */
    AlertDialog progressDialog = null;
    // endregion

    // region 私有方法

    private boolean hasBackStack() {
        // Tells a pushed fragment (back-arrow mode) apart from a top-level menu page (drawer
        // mode). The navigation click, popFragment and both options-menu callbacks branch on it.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }


    private ActionBarDrawerToggle createDrawerToggle() {
        // The toggle keeps analytics and the drawer header in step with the drawer. Closing sends
        // the pending screen, opening restores it and reports the main menu screen, and any
        // movement away from idle refreshes the name, status and subscription icon.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_open
        ) {
            /**
             * 選單完全關閉時
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                Log.e(TAG, "onDrawerClosed");

                // closeDrawer(false) calls clearPendingScreen before it closes the drawer and
                // closeDrawer(true) does not, so the caller's choice of flag decides what is
                // pending when this runs.
                AnalyticsTracker.sendPendingScreen(MenuDrawerActivity.this);
            }

            /**
             * 選單完全開啟時
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                Log.e(TAG, "onDrawerOpened");

                AnalyticsTracker.restorePendingScreen();
                AnalyticsTracker.sendScreenName(MenuDrawerActivity.this, TrackerLabels.mainMenu);

                DeviceUtility2.hideKeyboard(MenuDrawerActivity.this);

                // A CLOSED account gets the default picture. Any other state loads the user
                // picture URL, with the same default used as the placeholder and the error image.
                if (AccountManager2.getInstance().getLoginState() == LoginState.CLOSED) {
                    userPhotoView.setImageResource(R.drawable.profile_default);
                } else {
                    ImageUtility.loadUrlCentered(MenuDrawerActivity.this, AccountManager2.getInstance().getUserPicUrl(), userPhotoView, R.drawable.profile_default, R.drawable.profile_default);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                Log.e(TAG, "onDrawerStateChanged: " + newState);
                // Idle is skipped, so the header is refreshed as soon as a drag or settle starts
                // and is current before the drawer is visible.
                if (newState == DrawerLayout.STATE_IDLE)
                    return;
                String userNickName = "未登入";
                if (!TextUtils.isEmpty(AccountManager2.getInstance().getNickname())) {
                    userNickName = AccountManager2.getInstance().getNickname();
                }
                // When both are set, nickname1 wins over nickname. When neither is set, the label
                // stays at the not-signed-in text.
                if (!TextUtils.isEmpty(AccountManager2.getInstance().getNickname1())) {
                    userNickName = AccountManager2.getInstance().getNickname1();
                }
                // The status starts as member and is replaced by offline only in the OFFLINE login
                // state; every other state keeps member.
                userStatusTextView.setText(getString(R.string.member));
                if (AccountManager2.getInstance().getLoginState() == LoginState.OFFLINE) {
                    userStatusTextView.setText(getString(R.string.offline));
                }
                Log.e(TAG, "onDrawerStateChanged2: " + AccountManager2.getInstance().getLoginState());
                userNameTextView.setText(userNickName);
                updateSubscriptionIcon();
            }
        };

        // The navigation icon works as back while fragments are on the back stack and opens the
        // drawer otherwise. setDrawerToggleState turns off the toggle's own indicator, so taps
        // reach this listener instead of the toggle.
        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasBackStack()) {
                    onBackPressed();
                } else {
                    if (drawerLayout != null)
                        drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        return actionBarDrawerToggle;
    }


    // endregion

    @Override
    public void onResult(Bundle bundle) {
        // Routes a fragment request by the FROM_FRAGMENT_ID and TO_FRAGMENT_ID pair in the bundle.
        // A missing source id (-1) is ignored, and an unknown pair only re-expands the app bar at
        // the end. Example: FROM 2000 and TO 2002 push RecentlySongFragment, saving the current
        // title for back. A FROM of 5001 passes the target id to the current SearchTabFragment as
        // a tab code.
        int fromFragmentId = bundle.getInt("FROM_FRAGMENT_ID", -1);
        int toFragmentId = bundle.getInt("TO_FRAGMENT_ID", -1);
        if (fromFragmentId < 0) {
            return;
        }
        if (fromFragmentId == 1000) {
            // Whenever source 1000 arrives with target 1001 or 1003, the current fragment must be
            // a MusicInfoTabFragment for these casts; any other fragment throws
            // ClassCastException.
            if (toFragmentId == 1001) {
                ((MusicInfoTabFragment) getCurrentFragment()).setCurrentTab(1);
            } else if (toFragmentId == 1003) {
                ((MusicInfoTabFragment) getCurrentFragment()).setCurrentTab(2);
            } else if (toFragmentId == 1005) { // 前往最新專輯
                // Where the incoming bundle becomes the new fragment's arguments, whatever the
                // source placed in it reaches the target page unchanged.
                Fragment fragment = new AlbumListAttrFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, "最新專輯");
            } else if (toFragmentId == 10000) {
                selectMenuItem(2);
            }
        } else if (fromFragmentId == 2000) {
            if (toFragmentId == 2001) {
                showFragment(new DownloadTabFragment(), true, "離線播放歌曲");
            } else if (toFragmentId == 2002) {// 前往最近播放
                showFragment(new RecentlySongFragment(), true, "最近播放");
            } else if (toFragmentId == 2007) {
                Fragment fragment = new AllMySongFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, getString(R.string.melnolin_my_favorite));
            } else if (toFragmentId == 2008) {// 待播清單
                showFragment(new PodcastWaitToListenFragment(), true, getString(R.string.melnolin_podcast_wait_to_listen));
            }
        } else if (fromFragmentId == 2003) {
            if (toFragmentId == 2006) {// 個人資料編輯
                Fragment fragment = new PersonalProfileEditFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, getString(R.string.melnolin_personal_info_edit));
            }
        } else if (fromFragmentId == 2004
                || fromFragmentId == 2005) {
            if (toFragmentId == 2003) {
                Fragment fragment = new PersonalProfileFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, bundle.getString("USER_NAME", ""));
            }
        } else if (fromFragmentId == 2006) {
            // Source 2006 always goes back, whatever the target id.
            onBackPressed();
        } else if (fromFragmentId == 4001) {
            // The pop comes first, so getCurrentFragment returns the page underneath. That page
            // must be a SingerOverviewFragment to receive the selected attribute.
            onBackPressed();
            ((SingerOverviewFragment) getCurrentFragment()).applySelectedAttribute(bundle);
        } else if (fromFragmentId == 4003) {
            if (toFragmentId == 4002) {
                // Again the pop comes before the cast, so the EditPlayListFragment beneath the
                // selector receives the restored attributes.
                onBackPressed();
                ((EditPlayListFragment) getCurrentFragment()).restoreAttributes(bundle);
            }
        } else if (fromFragmentId == 5001) {
            ((SearchTabFragment) getCurrentFragment()).selectTabByCode(toFragmentId);
        } else if (fromFragmentId == 7001) {
            if (toFragmentId == 7002) {
                Fragment fragment = new MusicRecognizeHistoryFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, getString(R.string.melnolin_recognize_history));
            }
        } else if (fromFragmentId == 7002) {
            if (toFragmentId == 7003) {
                Fragment fragment = new MusicRecognizeSongListFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, getString(R.string.melnolin_recognize_result));
            }
        } else if (fromFragmentId == 3002) {
            if (toFragmentId == 3004) {
                // Goes back once, and a second time if that lands on an
                // EnumSelectListTypeFragment, so a list-type picker left under the source page is
                // dismissed as well.
                onBackPressed();
                if ((MelnolinFragment) getCurrentFragment() instanceof EnumSelectListTypeFragment) {
                    Log.e(TAG, "is EnumSelectListTypeFragment");
                    onBackPressed();
                }
            }
        } else if (fromFragmentId == 9000) { // 權限授權
            if (toFragmentId == 1000) {
                // The locks set by onCreate and onPostCreate are lifted here, and the login
                // process that onCreate skipped while permissions were missing now runs.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                doLoginProcess();
            }
        } else if (fromFragmentId == 3333) {
            if (toFragmentId == 3333) {

                // Dialog id 100 refreshes the quality text and 101 the equalizer name, but only
                // while SettingsFragment is the current page. Whenever FROM_DIALOG_ID is present
                // the method returns here, so the app bar is not re-expanded.
                if (bundle.containsKey("FROM_DIALOG_ID")) {
                    int fromDialogId = bundle.getInt("FROM_DIALOG_ID");
                    if (fromDialogId == 100 ||
                            fromDialogId == 101) {

                        MelnolinFragment melnolinFragment = (MelnolinFragment) getCurrentFragment();
                        if (melnolinFragment != null) {
                            if (melnolinFragment instanceof SettingsFragment) {
                                SettingsFragment settingsFragment = (SettingsFragment) melnolinFragment;
                                if (fromDialogId == 100) {
                                    settingsFragment.refreshQualityText();
                                } else if (fromDialogId == 101) {
                                    settingsFragment.refreshEqualizerName();
                                }
                            }
                        }
                    }
                    return;
                }
            } else if (toFragmentId == 3004) {
                // Builds a new list from song.copy() for each entry of the service's play list and
                // passes it to the picker as SONG_LIST, tagged with the PLAYING_SONG list type.
                ArrayList<Song> songList = new ArrayList<Song>();
                for (Song song : getMediaService().getPlayList()) {
                    songList.add(song.copy());
                }
                Log.e(TAG, "FragmentId.FRAGMENT_ID_Player -> FragmentId.FRAGMENT_ID_SelectSongToPlaylist");
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("ARG_ENUM_MULTIPLE_SELECT", EnumSelectListType.PLAYING_SONG);
                bundle2.putParcelableArrayList("SONG_LIST", songList);
                Fragment fragment2 = new EnumSelectListTypeFragment();
                fragment2.setArguments(bundle2);
                showFragment(fragment2, true, getString(R.string.title_select_playlist));
            } else if (toFragmentId == 3002) {
                Fragment fragment = new AddSongToPlaylistFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, getString(R.string.title_add_playlist));
            } else if (toFragmentId == 3000) {

                // Album and singer pages need DownloadChecks.checkNetworkAndLogin to pass and the
                // id key to be present. Otherwise nothing opens and the method returns before the
                // app bar is expanded.
                if (!DownloadChecks.checkNetworkAndLogin(this)) {
                    return;
                }
                if (!bundle.containsKey("ALBUM_ID")) {
                    return;
                }
                AlbumInfoFragment.openAlbumInfo(this, bundle.getString("ALBUM_ID"));

            } else if (toFragmentId == 3001) {
                if (!DownloadChecks.checkNetworkAndLogin(this)) {
                    return;
                }
                if (!bundle.containsKey("SINGER_ID")) {
                    return;
                }
                SingerInfoFragment.show(this, bundle.getString("SINGER_ID"));
            } else if (toFragmentId == 3003) {
                // Requires a SONG parcelable in the bundle; without one, song is null and reading
                // its guid throws.
                Song song = (Song) bundle.getParcelable("SONG");
                EXOPlayerActivity.startWithMv(this, song.getGuid(), song.getHash());
            } else if (toFragmentId == 8000) {
                // The feeling wall, with the song whose cover and audio the player prepared.
                Fragment fragment = new FeelingWallFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, getString(R.string.FeelingWall_Default_Title));
            }
        } else if (fromFragmentId == 8000) {
            if (toFragmentId == 8001) {
                showFragment(new FeelingWallSelectLyricsFragment(), true, getString(R.string.FeelingWall_Default_Title));
            } else if (toFragmentId == 8002) {
                showFragment(new FeelingWallSelectAlbumFragment(), true, getString(R.string.FeelingWall_Default_Title));
            } else if (toFragmentId == 3333) {
                // Source 8000 with target 3333 closes the feeling wall page by popping it and
                // restoring the saved title.
                popFragment();
            }
        } else if (fromFragmentId == 8001 || fromFragmentId == 8002) {
            if (toFragmentId == 8003) {
                Fragment fragment = new FeelingWallSelcetPhotoFragment();
                fragment.setArguments(bundle);
                showFragment(fragment, true, getString(R.string.FeelingWall_Default_Title));
            } else {
                // From the lyrics or album selection, any target other than 8003 is treated as
                // back.
                popFragment();
            }
        } else if (fromFragmentId == 8003) {
            // Back to the albums, or on to the feeling wall under them.
            popFragment();
            // Each popFragment restores one saved title, so the double pop also restores two
            // titles in order.
            if (toFragmentId == 8000) {
                popFragment();
            }
        }

        // Runs after every branch that does not return early, without animation, so the page that
        // routing shows or reveals starts with the toolbar fully visible.
        appBarLayout.setExpanded(true, false); // 向上滑動
    }

    @Override
    public void onBeforeBind() {
    }

    @Override
    public void onBeforeUnbind(MediaPlayerService mediaService2) {
        // Removes this activity's player listeners from the service that is about to be unbound.
        unregisterPlayerListeners(mediaService2);
    }

    public Fragment getCurrentFragment() {
        // Returns the fragment now in fragment_container, or null before the first transaction.
        // onResult casts this to the type each source id implies.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return currentFragment;
    }

    private void initToolbarAndDrawer() {
        // initViews must already have found toolbar, drawerLayout and navigationRecyclerView and
        // built navigationAdapter. The first title comes from the selected position, which is 1 at
        // this point.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout.setFocusableInTouchMode(false);

        // ActionBarDrawerToggle 可用以整合 選單鈕的 回出/回入 效果
        drawerToggle = createDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);

        getSupportActionBar().setTitle(getMenuTitles()[getSelectedPosition()]);

        navigationRecyclerView.setAdapter(navigationAdapter);

        // Leaves the screen in drawer mode: menu icon on the toolbar and drawer unlocked.
        setDrawerToggleState(true);
    }

    public String[] getMenuTitles() {
        // Loads the title array only when the cache is null or empty. Menu positions, the icon
        // arrays, the selectMenuItem cases and the title matching in the menu callbacks all assume
        // its order.
        if (MenuDrawerActivity.menuTitles == null || MenuDrawerActivity.menuTitles.length == 0)
            MenuDrawerActivity.menuTitles = getResources().getStringArray(R.array.unsign_in_menu_item_titles);
        return MenuDrawerActivity.menuTitles;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_container2;
    }

    // region LOGIN

    private Intent createAutoLoginIntent() {
        // Login, auto login and logout all start LoginActivity with ACTION_AUTO. They differ only
        // in the launcher, and so in the request code that comes back: 919, 410 or 625.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("ACTION_AUTO");
        return intent;
    }

    public void launchLogin() {
        // The launcher fields stay null until registerActivityLaunchers runs in onCreate; a launch
        // requested before then is dropped without a message.
        if (loginLauncher == null)
            return;
        loginLauncher.launch(createAutoLoginIntent());
    }

    public void launchAutoLogin() {
        if (autoLoginLauncher == null)
            return;
        autoLoginLauncher.launch(createAutoLoginIntent());
    }

    public void launchOpenFromNotification() {
        if (openFromNotificationLauncher == null)
            return;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("ACTION_OPEN_FROM_NOTIFICATION_PLAYER");
        openFromNotificationLauncher.launch(intent);
    }

    public void launchSelectLogin() {
        if (selectLoginLauncher == null)
            return;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("ACTION_SELECT_LOGIN");
        selectLoginLauncher.launch(intent);
    }

    public void launchLogout() {
        if (logoutLauncher == null)
            return;
        logoutLauncher.launch(createAutoLoginIntent());
    }

    /**
     * Handles request codes 919 and 410. Result 905, logged as no permission, stops here before
     * playback is restored. An OK result with an OFFLINE account opens index 6, handles the
     * shortcut for 410 and returns, so the popups, the purchase reminder and FCMUtility
     * registration below run only on the remaining paths.
     */
    private void handleLoginResult(int requestCode, int resultCode, Intent intent) {
        closeDrawer(false);

        Log.e(TAG, "onActivityResult JumpInfo.Request_MenuDrawerActivity_Do_Login");

        if (resultCode == 905) {
            Log.e(TAG, "onActivityResult: no permission");
            return;
        }
        // Restores the last saved play list for every result except 905, cancelled results
        // included.
        restorePlaybackState();

        if (resultCode == RESULT_OK && AccountManager2.getInstance().getLoginState() == LoginState.OFFLINE) {
            // 登入後處於離線狀態, 切換至"我的"
            selectMenuItem(6);
            if (requestCode == 410) {
                ShortcutHelper.handleShortcut(this, getIntent());
            }
            return;
        }

        // ARGS_URI comes from the activity's own launch intent, while the bonus, banner and
        // message extras below come from the result intent returned by LoginActivity.
        String uri = ClassLookup.getStringExtra(getIntent(), "ARGS_URI", null);
        if (uri != null) {
            MelnolinFragmentController.handleSchemeUrl(MenuDrawerActivity.this, uri);
        }

        // 贈送月份通知dialog
        int isbounsMonth = ClassLookup.getIntExtra(intent, "ARGS_BOUNS", -1);
        // -1 means the extra is absent. showBonusDialog also ignores 0 and negative values, so
        // only a positive month count opens the dialog.
        if (isbounsMonth != -1) {
            showBonusDialog(isbounsMonth);
        }

        PopupBannerInfo popupBannerInfo = (PopupBannerInfo) ClassLookup.getParcelableExtra(intent, "ARGS_POPUP_BANNER_INFO");
        if (popupBannerInfo != null) {
            // Null or empty strings from the banner info become "" before the call, so
            // showPopupBanner always receives non-null event id, image URL and link.
            String chaId = !TextUtils.isEmpty(popupBannerInfo.getEventId()) ? popupBannerInfo.getEventId() : "";
            showPopupBanner(chaId, popupBannerInfo.getShowTimesLimit(), !TextUtils.isEmpty(popupBannerInfo.getImageUrl()) ? popupBannerInfo.getImageUrl() : "",
                    !TextUtils.isEmpty(popupBannerInfo.getLinkUrl()) ? popupBannerInfo.getLinkUrl() : "");
        }

        PopupMessageInfo popupMessageInfo = (PopupMessageInfo) ClassLookup.getParcelableExtra(intent, "ARGS_POPUP_MESSAGE_INFO");
        if (popupMessageInfo != null) {
            String chaId = "";
            String msgLink = "";
            // The message text is held in chaId and becomes the dialog body; showPopupMessage
            // drops it when it is empty or made only of spaces.
            chaId = !TextUtils.isEmpty(popupMessageInfo.getMessage()) ? popupMessageInfo.getMessage() : "";
            msgLink = !TextUtils.isEmpty(popupMessageInfo.getLinkUrl()) ? popupMessageInfo.getLinkUrl() : "";

            showPopupMessage(chaId, msgLink);
        }
        // The purchase reminder appears when the account is not a paid type but has a pay type id,
        // after any popups raised from the result.
        if (!AccountManager2.getInstance().isPaidType() && AccountManager2.getInstance().hasPayTypeId()) {
            // 彈出提醒購買的訊息
            MelnolinAlert obAlerter = new MelnolinAlert();
            AlertDialog dialog = obAlerter.createDialog(this, 2,
                    MelnolinAlert.createMessageBundle(getString(R.string.buy_now)));
            dialog.show();
        }

        // App Notification
        fcmUtility = new FCMUtility(getApplicationContext(), FCMUtility.APP_MODE.MELNOLIN);
        fcmUtility.register();

        // For request 410 the shortcut in the launch intent is handled last, after the popups and
        // registration.
        if (requestCode == 410) {
            ShortcutHelper.handleShortcut(this, getIntent());
        }
    }

    private void doLoginProcess() {

        // The config flag defaults to true. When true, index 1 is selected and the launch action
        // is examined. When false, the offline path is forced: any cast session is stopped, the
        // account goes offline, index 6 opens and playback is restored.
        boolean boDoLoginProcess = AppConfig.getInstance().getBooleanOrDefault(this, getString(R.string.key_boDoLoginProcess), true);
        Log.e(TAG, "doLoginProcess, boAutoLogin:" + boDoLoginProcess);

        if (boDoLoginProcess) {
            // updateNavigationSelection pops every fragment and highlights index 1 before the tab
            // is shown, so the first page starts on an empty back stack.
            updateNavigationSelection(getMenuTitles(), 1);
            MelnolinFragmentController.gotoMusicInfoTab(this, 0);
            if (getIntent() == null) {
                Log.e(TAG, "getIntent() == null");
            } else {
                // Three actions are recognised. do_Login launches login (919), a shortcut action
                // launches auto login (410), and do_Open either opens index 6 for an offline
                // account or launches the notification login (314). A null intent, an empty action
                // or an unknown one leaves the music info tab showing.
                String action = getIntent().getAction();
                if (TextUtils.isEmpty(action)) {
                    // do nothing
                } else {
                    Log.e(TAG, "onCreate Action:" + action);
                    if ("CLASS_MenuDrawerActivity_Action_do_Login".equals(action)) {
                        launchLogin();
                    } else if (ShortcutHelper.isShortcutAction(action)) {
                        launchAutoLogin();
                    } else if ("CLASS_MenuDrawerActivity_Action_do_Open".equals(action)) {
                        // An account in offline mode opens page 6 directly and skips the
                        // login screen.
                        if (AccountManager2.getInstance().isOffline()) {
                            selectMenuItem(6);
                            return;
                        }
                        launchOpenFromNotification();
                    } else {
                        Log.e(TAG, "onCreate Action: else");
                    }
                }
            }
        } else {
            if (ChromeCast.isCastAvailable(this)) {
                ChromeCast.stopCasting(this);
            }
            AccountManager2.getInstance().goOffline(this);
            selectMenuItem(6);
            restorePlaybackState();
        }
    }

    private void restorePlaybackState() {
        // Takes the play list that MediaPlayerService saved last and hands it to
        // MediaPlayerHelper. It runs after login results and at the end of the forced offline
        // path.
        MediaPlayerHelper.restorePlayback(this, MediaPlayerService.restoreLastPlayList(this));
    }

    // endregion

    // region 公開方法
    public void selectMenuItem(int menuIndex) {

        // A closed account cannot open index 2. Alert 9112 is shown and the drawer closes, and
        // neither the selection nor the page changes.
        if (AccountManager2.getInstance().isClosed() && menuIndex == 2) {
            MelnolinAlert obAlerter = new MelnolinAlert();
            obAlerter.createDialogForCode(this, 9112).show();
            closeDrawer(false);
            return;
        }

        // The selection is updated and every fragment popped before the restriction check, so a
        // restricted index still becomes the highlighted entry while gotoOffline supplies the
        // page.
        updateNavigationSelection(getMenuTitles(), menuIndex);
        closeDrawer(false);

        // Example: an offline account taps index 3, isRestrictedMenuItem returns true, and
        // gotoOffline runs instead of gotoSituationalStation. Indexes 6 and 7 are never
        // restricted.
        if (isRestrictedMenuItem(menuIndex)) {
            MelnolinFragmentController.gotoOffline(this);
            return;
        }

        // Each index maps to one controller call, and only index 0 also sends an analytics event.
        // A valid title index without a case changes the selection but opens nothing.
        switch (menuIndex) {
            case 0: {
                AnalyticsTracker.sendEvent(MenuDrawerActivity.this, TrackEvents.search, null, null, null, null);
                MelnolinFragmentController.gotoSearchTab(this);
                break;
            }
            case 1: {
                MelnolinFragmentController.gotoMusicInfoTab(this, 0);
                break;
            }
            case 2: {
                MelnolinFragmentController.gotoPodcastTab(this);
                break;
            }
            case 3: {
                MelnolinFragmentController.gotoSituationalStation(this, 0);
                break;
            }
            case 4: {
                MelnolinFragmentController.gotoMusicRecognize(this);
                break;
            }
            case 5: {
                MelnolinFragmentController.gotoMemberBonus(this, 0);
                break;
            }
            case 6: {
                MelnolinFragmentController.gotoMyMelnolin(this);
                break;
            }
            case 7: {
                MelnolinFragmentController.showSettings(this);
                break;
            }
            default: {
                break;
            }
        }
    }

    public void showFragment(Fragment fragment, boolean addToStack, String title) {

        // 向上滑動
        appBarLayout.setExpanded(true, false);

        // The full player is collapsed first so it does not cover the new page, and the keyboard
        // is hidden.
        this.collapseFullPlayer(true);
        DeviceUtility2.hideKeyboard(this);
        FragmentTransaction fragmentTranIt = getSupportFragmentManager().beginTransaction();
        // Replaces the container's fragment. When addToStack is true, the outgoing toolbar title
        // is pushed onto titleStack before setTitle changes it, which is what lets popFragment
        // restore it, and the toolbar switches to back-arrow mode. An empty title keeps the
        // current one.
        fragmentTranIt.replace(R.id.fragment_container, fragment);
        if (addToStack) {
            fragmentTranIt.addToBackStack(null);
            titleStack.push(getSupportActionBar().getTitle().toString());
            setDrawerToggleState(false);
        }
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        // commitAllowingStateLoss commits even after the state has been saved, at the cost that
        // the change may not survive a later state restore.
        fragmentTranIt.commitAllowingStateLoss();
    }

    public void setDrawerToggleState(boolean toggle) {
        Log.e(TAG, "setDrawerToggleState: " + toggle);
        // Returns before initViews has found the drawer. In both modes the toggle's own indicator
        // stays off and the drawer unlocked; only the toolbar icon differs (the menu icon for
        // true, the back arrow for false), and the listener from createDrawerToggle decides what a
        // tap does.
        if (drawerLayout == null)
            return;
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.syncState();
        // Triggers onPrepareOptionsMenu again, because the items it shows depend on whether the
        // back stack is empty.
        invalidateOptionsMenu();
        if (toggle) {
            toolbar.setNavigationIcon(R.drawable.btn_menu);
        } else {
            toolbar.setNavigationIcon(AppBarUtility.getBackArrowDrawable(this));
        }
    }


    public void updateNavigationSelection(String[] menuTitles, int selectedIndex) {

        // Resets to a top-level page. Popping comes first because popFragment writes titles from
        // titleStack, so the title set afterwards from menuTitles is the one that remains.
        // selectedIndex must be a valid index of menuTitles.
        popAllFragments();

        setSelectedPosition(selectedIndex);

        navigationAdapter.clearSelection();
        navigationAdapter.setItemSelected(selectedIndex, true);

        toolbar.setTitle(menuTitles[selectedIndex]);
        invalidateOptionsMenu();
    }

    /**
     * Offline: confirm logout, which needs the network. Closed account: alert 9112. Otherwise
     * Settings is opened first, then the personal profile.
     */
    public void onUserPhotoCircularImageViewClick(View view) {
        if (AccountManager2.getInstance().isOffline()) {
            // closeDrawer(true) keeps the pending analytics screen here and in the closed-account
            // branch; the profile branch uses false and clears it.
            closeDrawer(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.logout_message))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The network is checked when the user confirms, not when the dialog
                            // opens. Without a network, an alert with the no-network message is
                            // shown instead of the logout.
                            if (!DeviceUtility2.isNetworkAvailable(MenuDrawerActivity.this)) {
                                String noNetworkMessage = getString(R.string.no_network_message);
                                MelnolinAlert obAlerter = new MelnolinAlert();
                                AlertDialog dialog2 = obAlerter.createDialog(MenuDrawerActivity.this, 1,
                                        MelnolinAlert.createMessageBundle(noNetworkMessage));
                                dialog2.show();
                            } else {
                                launchLogout();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.action_cancel), null)
                    .setCancelable(false);
            builder.create().show();
        } else {
            if (AccountManager2.getInstance().isClosed()) {
                closeDrawer(true);
                MelnolinAlert obAlerter = new MelnolinAlert();
                AlertDialog dialog = obAlerter.createDialogForCode(this, 9112);
                dialog.show();
            } else {
                closeDrawer(false);
                // Index 7 is selected first, which pops every fragment and marks settings as the
                // highlighted entry; settings is shown and then the personal profile is opened
                // after it.
                updateNavigationSelection(getMenuTitles(), 7);
                MelnolinFragmentController.showSettings(this);
                MelnolinFragmentController.gotoPersonalProfile(this);
            }
        }
    }

    public void setAppBarVisibility(boolean boShow, boolean boScroll) {
        Log.e(TAG, "0.showAppBar: boShow/boScroll: " + boShow + "/" + boScroll);
        // boScroll sets both the scrolling-view behaviour of rootAppBarLayout and the toolbar's
        // scroll flags. The shadow shows only for a bar that is visible and not scrolling.
        AppBarUtility.setScrollingViewBehavior(rootAppBarLayout, boScroll);
        AppBarUtility.setToolbarScrollFlags(toolbar, boScroll);
        if (boShow) {
            if (toolbar.getVisibility() != View.VISIBLE) {
                toolbar.setVisibility(View.VISIBLE);
            }
            // The bar counts as expanded when its bottom equals its height, meaning it is not
            // scrolled up. Only then is it set expanded again, so a partly collapsed bar stays
            // where it is.
            boolean boIsExpand = appBarLayout.getHeight() - appBarLayout.getBottom() == 0;
            if (boIsExpand) {
                appBarLayout.setExpanded(true, false);
            }
        } else {
            toolbar.setVisibility(View.GONE);
            appBarLayout.setExpanded(false, false);
        }
        if (boShow && !boScroll) {
            appBarShadow.setVisibility(View.VISIBLE);
        } else {
            appBarShadow.setVisibility(View.GONE);
        }
    }

    public void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getResources().getString(R.string.exit);
        builder.setTitle(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming resets LOSELESS_HINT_HASBEEN_CLOSED and then tears down in order. It
                // cancels the timer, stops downloads, unbinds the player and restarts the player
                // service unless in car mode. It then cancels the user status job, deletes the API
                // cache, kills background processes and shuts down the SimulateAsyncTask executor
                // before finish.
                AccountPrefs.getInstance().putBoolean(MenuDrawerActivity.this, "LOSELESS_HINT_HASBEEN_CLOSED", false);
                cancelCountDownTimer();
                DownloadMusicHelper.getInstance().stopDownloadService();
                doUnbindService();
                if (!CarModeHelper.isCarMode(MenuDrawerActivity.this)) {
                    MediaPlayerHelper.startPlayerService(MenuDrawerActivity.this);
                }
                CheckUserStatusJobService.cancelJob(MenuDrawerActivity.this);
                ApiCacheContract.deleteAll(MenuDrawerActivity.this);
                DeviceUtility.killBackgroundProcesses(MenuDrawerActivity.this);
                SimulateAsyncTask.shutdownExecutor();
                finish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 不做任何事返回命令
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Precedence: a full player that collapses consumes the press; then a registered fragment
        // listener; then the back stack. The exit confirmation appears only when nothing can be
        // popped. The app bar is expanded and the keyboard hidden even when the listener consumes
        // the press.
        if (collapseFullPlayer(false)) {
            return;
        }
        appBarLayout.setExpanded(true, false); // false: 無動畫效果

        DeviceUtility2.hideKeyboard(this);

        if (backPressedListener != null && backPressedListener.handleBackPressed()) {
            return;
        } else if (!popFragment()) {
            // 找不到回復的fragment
            showExitConfirmDialog();

        }
        // Reached after a pop or after the exit dialog is shown; the listener branch returns
        // before it.
        invalidateOptionsMenu();
    }


    private boolean popFragment() {
        // An open drawer is closed first, even when nothing can be popped. The return value is
        // false when the back stack is empty, and then neither the title nor the stacks change.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer(false);
        }
        boolean popResult = hasBackStack();
        if (popResult) {
            String title = "";
            if (!titleStack.isEmpty()) {
                // With titleStack empty the toolbar title becomes empty.
                title = titleStack.pop();
            }
            Log.e(TAG, "popFragment title: " + title);
            getSupportActionBar().setTitle(title);
            // popBackStackImmediate runs synchronously, so the count check below already sees the
            // popped state. When it reaches 0, drawer mode returns and titleStack is cleared, so
            // leftover titles cannot carry into the next sequence of pushes.
            boolean result = getSupportFragmentManager().popBackStackImmediate();
            Log.e(TAG, "popFragment " + result);
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // back to main frame
                setDrawerToggleState(true);
                titleStack.clear();
            }
        }
        return popResult;
    }

    private void popAllFragments() {
        // Each pass removes one back stack entry and one saved title; the loop ends once
        // popFragment reports an empty back stack.
        while (popFragment()) {
            // 持續移除
        }
    }

    public void setOnFragmentBackPressedListener(OnFragmentBackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    private void closeDrawer(boolean boImmediately) {
        // Before initViews has found the drawer, this does nothing. The drawer always closes
        // without animation; the flag only decides whether the pending analytics screen is cleared
        // first, which happens when boImmediately is false.
        if (drawerLayout == null)
            return;
        if (!boImmediately) {
            AnalyticsTracker.clearPendingScreen();
        }
        drawerLayout.closeDrawer(Gravity.START, false);
    }
    // endregion

    // region 回調方法

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate MenuDrawerActivity 1");
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate MenuDrawerActivity 3");

        // Registration comes before the permission check because it is allowed only before the
        // activity is started, and the launchers are used later by doLoginProcess, onResult and
        // the drawer handlers.
        registerActivityLaunchers();

        // Without every permission, the back stack is emptied, the permission page is shown and
        // the drawer is locked closed. doLoginProcess then waits until onResult receives source
        // 9000 with target 1000.
        if (!AppPermissionHelper.isGrantAllPermission(getApplicationContext())) {
            popAllFragments();
            MelnolinFragmentController.gotoCheckPermission(this);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;
        }
        Log.e(TAG, "onCreate MenuDrawerActivity 4");
        doLoginProcess();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        if (savedInstanceState != null) {
            Log.e(TAG, "Happen Recycler Activity");
        }

        Log.e(TAG, "initOtherViews MenuDrawerActivity 2");

        // Index 1 is the default highlight until doLoginProcess or the permission flow chooses a
        // page.
        setSelectedPosition(1);

        userNameTextView = findViewById(R.id.tvUserName);
        userStatusTextView = findViewById(R.id.userStatusTextView);

        userPhotoView = findViewById(R.id.profileImage);
        userPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserPhotoCircularImageViewClick(v);
            }
        });

        subscriptionIconView = findViewById(R.id.ivSubscription);
        subscriptionIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline-switch confirmation is offered only when online and a pay
                // type id exists. Otherwise the tap goes to the online branch.
                boolean showConfirm =
                        (!AccountManager2.getInstance().isOffline() && AccountManager2.getInstance().hasPayTypeId());
                // handleLogoutOrOffline closes the drawer immediately in both branches, keeping
                // the pending analytics screen.
                handleLogoutOrOffline(showConfirm);
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerContent = findViewById(R.id.navigation_drawer_content);
        // The drawer is 60% of the screen width and full height at the left edge; on a 1080 px
        // wide screen, 1080 * 0.6 gives 648 px.
        int drawerContentWidth = (int) (DisplayUtils.getScreenWidth(this) * 0.6f);
        DrawerLayout.LayoutParams lpDrawerContent = new DrawerLayout.LayoutParams(drawerContentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lpDrawerContent.gravity = Gravity.LEFT;
        drawerContent.setLayoutParams(lpDrawerContent);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);

        navigationRecyclerView = findViewById(R.id.navigationList);
        // The adapter is built here but attached in initToolbarAndDrawer; building it also fills
        // the static title cache through getMenuTitles.
        navigationAdapter = createNavigationAdapter();
        RecyclerViewUtility.setupLinearLayout(this, navigationRecyclerView, 1, null, false);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        rootAppBarLayout = findViewById(R.id.rootAppBarLayout);
        fragmentContainer = findViewById(R.id.fragment_container);
        appBarShadow = findViewById(R.id.appBarShadow);

        /* end of #findViewById */

        initToolbarAndDrawer();

        // Highlights the selected position, 1 at this point, once the adapter is attached.
        navigationAdapter.clearSelection();
        navigationAdapter.setItemSelected(getSelectedPosition(), true);

    }

    private NavigationRVLAdapter createNavigationAdapter() {
        // One MenuItemModel is built per title, using the active and inactive icons at the same
        // index. The click listener reads the index from the view tag, so the adapter must tag
        // each item view with its position as an Integer, or the cast fails.
        ArrayList<MenuItemModel> menuItemModelList = new ArrayList<>();
        String[] menuItemTitles = getMenuTitles();
        for (int index = 0; index < menuItemTitles.length; index++) {
            String menuTitle = menuItemTitles[index];
            MenuItemModel menuItemModel = new MenuItemModel(menuTitle, menuIconsActive[index], menuIconsInactive[index]);
            menuItemModelList.add(menuItemModel);
        }

        NavigationRVLAdapter navigationAdapter = new NavigationRVLAdapter(this, menuItemModelList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag holds the menu index
                int selectedIndex = (Integer) v.getTag();
                selectMenuItem(selectedIndex);
            }
        });
        return navigationAdapter;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        // Only the drawer and the shortcut react to a new intent. getIntent() is not replaced, so
        // later reads of ARGS_URI or of the shortcut on request 410 still see the launch intent.
        closeDrawer(false);

        ShortcutHelper.handleShortcut(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);

        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newconfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e(TAG, "onPostCreate");
        // The drawer is locked again after creation while permissions are still missing.
        if (!AppPermissionHelper.isGrantAllPermission(getApplicationContext())) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(TAG, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // A new factory is created whenever the menu is inflated, placing the cast route button in
        // the mediaRouteMenuItem slot; the field keeps the latest one.
        chromeCastMenuItemFactory = new ChromeCastMenuItemFactory();
        chromeCastMenuItemFactory.createChromeCastMenuItem(this, menu, R.id.mediaRouteMenuItem, true);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e(TAG, "onPrepareOptionsMenu");
        menu.close();
        final int OverViewItemId = R.id.action_overview;
        final int ChromeCastMenuItemId = R.id.mediaRouteMenuItem;
        // If either item is missing from the inflated menu, the method returns before changing
        // anything.
        MenuItem menuItem = AppBarUtility.findMenuItem(menu, OverViewItemId);
        MenuItem chromeCastMenuItem = AppBarUtility.findMenuItem(menu, ChromeCastMenuItemId);
        if (menuItem == null || chromeCastMenuItem == null)
            return super.onPrepareOptionsMenu(menu);

        // Both items start hidden and blank on every pass and stay so while a fragment is pushed.
        // On a top-level page the toolbar title is matched against menuTitles: index 0 shows the
        // overview title with cast, 2 and 4 show nothing, 5 and 7 show the settings icon without
        // cast, and any other index shows the settings icon with cast. A title that matches
        // nothing leaves both hidden.
        menuItem.setIcon(null);
        menuItem.setTitle(null);
        menuItem.setVisible(false);
        chromeCastMenuItem.setVisible(false);
        if (hasBackStack()) {
            return super.onPrepareOptionsMenu(menu);// 如果進入其他fragment就不用再調整
        }

        String[] menuTitles = getMenuTitles();
        // Example: the title equals menuTitles[3]; i == 3 is none of 0, 2, 4, 5 or 7, so the
        // settings icon and the cast button show and the loop stops.
        for (int i = 0; i < menuTitles.length; i++) {
            if (getSupportActionBar().getTitle().equals(menuTitles[i])) {
                if (i == 0) {
                    menuItem.setTitle("歌手總覽");
                    menuItem.setVisible(true);
                    chromeCastMenuItem.setVisible(true);
                    break;
                } else if (i == 4 || i == 2) {
                    Log.e(TAG, "MENU_MUSIC_RECOGNIZE, MENU_PODCAST");
                    return super.onPrepareOptionsMenu(menu);
                } else if (i != 5 && i != 7) {
                    menuItem.setIcon(R.drawable.trans_btn_setting_selector);
                    menuItem.setVisible(true);
                    chromeCastMenuItem.setVisible(true);
                    break;
                } else {
                    menuItem.setIcon(R.drawable.trans_btn_setting_selector);
                    menuItem.setVisible(true);
                    chromeCastMenuItem.setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "onOptionsItemSelected");
        // While a fragment is pushed, no item is handled here. The back arrow is not affected,
        // because it goes through the navigation click listener set in createDrawerToggle.
        if (hasBackStack()) {
            return false;
        }
        // The toggle gets the first chance at each item; the overview action is matched only after
        // it declines.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The overview action on a non-search page switches to search (0), and on recognition (4)
        // it is ignored. On the search page an offline account gets a toast instead of the singer
        // overview.
        if (item.getItemId() == R.id.action_overview) {// 切換版面
            for (int i = 0; i < getMenuTitles().length; i++) {
                if (getSupportActionBar().getTitle().equals(getMenuTitles()[i])) {
                    if (i == 4) {
                        return false;
                    } else if (i != 0) {
                        selectMenuItem(0);
                        break;
                    } else {
                        if (AccountManager2.getInstance().isOffline()) {
                            Toast.makeText(MenuDrawerActivity.this, getString(R.string.unsign_in_toast_message), Toast.LENGTH_SHORT).show();
                        } else {
                            showFragment(new SingerOverviewFragment(), true, "歌手總覽");
                        }
                    }
                }
            }
            // The menu is redrawn because the page, and therefore the title that
            // onPrepareOptionsMenu matches, may have changed.
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // If no login result set the field, it is null and nothing is stopped.
        if (fcmUtility != null) {
            fcmUtility.stopRegistration();
        }
    }

    // endregion

    private void handleLogoutOrOffline(boolean showConfirm) {
        // Confirm path (online to offline) returns for an account already offline. On confirm it pauses
        // incomplete downloads, restarts the running player service or else drops any cast
        // session, goes offline and opens page 6.
        closeDrawer(true);

        if (showConfirm) {// online mode -> offline mode
            if (AccountManager2.getInstance().isOffline()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.offline_message));
            builder.setCancelable(false);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // goOffline runs before selectMenuItem(6), so the page that opens already sees
                    // the offline state. A cancel leaves everything unchanged.
                    DownloadMusicHelper.getInstance().pauseIfIncomplete(MenuDrawerActivity.this);
                    if (MediaPlayerService.isServiceRunning(MenuDrawerActivity.this)) {
                        MediaPlayerHelper.startPlayerService(MenuDrawerActivity.this);
                    } else if (ChromeCast.isCastAvailable(MenuDrawerActivity.this)) {
                        ChromeCast.stopCasting(MenuDrawerActivity.this);
                    }
                    AccountManager2.getInstance().goOffline(MenuDrawerActivity.this);
                    AnalyticsTracker.sendEvent(MenuDrawerActivity.this, TrackEvents.settings, TrackEvents.forShuffle(true), null, TrackEvents.forOpenClose(true), null);
                    selectMenuItem(6);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else { // offline mode -> online mode
            // Online path: without network only an alert is shown. With network, logout is
            // launched only when offline.
            if (!DeviceUtility2.isNetworkAvailable(this)) {
                String noNetworkMessage = getString(R.string.no_network_message);
                MelnolinAlert.showConfirmDialog(this, noNetworkMessage, null);
                return;
            } else if (AccountManager2.getInstance().isOffline()) {
                AnalyticsTracker.sendEvent(this, TrackEvents.settings, TrackEvents.forShuffle(true), null, TrackEvents.forOpenClose(false), null);
                launchLogout();
            }
        }
    }

    private ChromeCastMenuItemFactory chromeCastMenuItemFactory;

    /**
     * Only one listener is held: setting a new one replaces the old, and null turns it off.
     * onBackPressed asks it before touching the back stack.
     */
    private OnFragmentBackPressedListener backPressedListener;

    // region SetterGetter
    private int getSelectedPosition() {
        return selectedPosition;
    }

    private void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    // endregion

    private void updateSubscriptionIcon() {
        // Made visible first so an earlier GONE does not persist. A closed account hides the icon;
        // otherwise ic_online is shown while offline and ic_offline while online.
        subscriptionIconView.setVisibility(View.VISIBLE);
        if (AccountManager2.getInstance().isClosed()) {
            subscriptionIconView.setVisibility(View.GONE);
        } else if (AccountManager2.getInstance().isOffline()) {
            subscriptionIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_online));
        } else {
            subscriptionIconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_offline));
        }
    }


    private void showBonusDialog(final int isbounsMonth) {
        Log.e(TAG, "showBonus: " + isbounsMonth);
        // Only a positive month count shows the dialog. Tapping anywhere in its layout opens the
        // bonus page and dismisses it, and it can also be cancelled.
        if (isbounsMonth <= 0) {
            return;
        }
        AnimationDrawable animationDrawable = null;

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_free_bonus, (ViewGroup) findViewById(R.id.layout_dialog_free_bonus));
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(layout);
        try {
            // The platform title divider is looked up by name and hidden when present; any failure
            // in the lookup only prints the stack trace and the dialog still shows.
            int id = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(id);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ImageView imageView = (ImageView) layout.findViewById(R.id.cake_anim);
        TextView info = (TextView) layout.findViewById(R.id.tv_disp);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MelnolinFragmentController.gotoBonusAbout(MenuDrawerActivity.this);
                dialog.dismiss();
            }
        });

        SpannableString spanText = new SpannableString(String.format(getString(R.string.bouns_msg), isbounsMonth));
        // The spans assume the month number starts at character 8 of the formatted bouns_msg and
        // is as long as its digits. For 12 months both spans cover characters 8 up to 10,
        // exclusive. If the string resource moves the number, the colour and size land on other
        // text.
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 8, (8 + String.valueOf(isbounsMonth).length()), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new RelativeSizeSpan(1.5f), 8, (8 + String.valueOf(isbounsMonth).length()), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        info.setText(spanText);
        imageView.setBackgroundResource(R.drawable.anim_bouns);
        // The cast holds only while anim_bouns resolves to an AnimationDrawable; the animation
        // then starts before the dialog is shown.
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();

        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_hot_del);

        dialog.show();

    }

    private void showPopupBanner(final String eventId, final int showTimesLimit, String bannerUrl, final String bannerLink) {
        Log.e(TAG, "showPopupBanner");

        // POPUPBANNER_SHOW_TIMES counts how often the banner was closed or tapped. While it is
        // below showTimesLimit, popup_base2 is hidden: with a limit of 3, a count of 2 hides it
        // and a count of 3 shows it.
        final int showTimes = AccountPrefs.getInstance().getInt(this, "POPUPBANNER_SHOW_TIMES", 0);

        float screenWidth = DisplayUtils.getScreenWidth(this);
        // The close button size and the banner width are both fractions of the screen width.
        final int closeSizePx = (int) (DisplayUtils.getFraction(getResources(), R.fraction.popupbanner_close_size) * screenWidth);
        final float bannerWidth = screenWidth * DisplayUtils.getFraction(getResources(), R.fraction.popupbanner_width);

        LayoutInflater li = LayoutInflater.from(MenuDrawerActivity.this);
        View convertView = li.inflate(R.layout.layout_popupbanner, null);
        LinearLayout bannerLayout = (LinearLayout) convertView.findViewById(R.id.layout_rel_popupbanner);
        // The image height follows the 600:760 ratio, so a 540 px wide banner is 760 * 540 / 600 =
        // 684 px tall.
        ImageView mPopupBannerImageView = (ImageView) convertView.findViewById(R.id.popupbanner);

        // 圖片比例 600:760
        mPopupBannerImageView.setLayoutParams(new RelativeLayout.LayoutParams((int) bannerWidth, (int) (760.0f * bannerWidth / 600.0f)));
        ImageUtility.loadUrl(this, bannerUrl, mPopupBannerImageView, R.drawable.chinese_patterns, R.drawable.chinese_patterns, true);

        final int marginPx = getResources().getDimensionPixelSize(R.dimen.popupbanner_close_margin);
        // The close button is square and pinned to the top right of the banner layout, with the
        // same margin on every side.
        RelativeLayout.LayoutParams lpArea = new RelativeLayout.LayoutParams(closeSizePx, closeSizePx);
        lpArea.addRule(RelativeLayout.ALIGN_RIGHT, R.id.layout_rel_popupbanner);
        lpArea.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_rel_popupbanner);
        lpArea.setMargins(marginPx, marginPx, marginPx, marginPx);

        final ImageView mPopupCloseImageView = (ImageView) convertView.findViewById(R.id.imageButton);
        mPopupCloseImageView.setLayoutParams(lpArea);

        LinearLayout mPopupBaseLinearLayout = (LinearLayout) convertView.findViewById(R.id.popup_base2);
        if (showTimes < showTimesLimit) {
            mPopupBaseLinearLayout.setVisibility(View.GONE);
        }
        final CheckBox mPopupBannerCheckBox = (CheckBox) convertView.findViewById(R.id.bannerCheckBox);

        Log.e(TAG, "PopupBanner showTimesLimit:" + showTimesLimit);
        Log.e(TAG, "PopupBanner showTimes:" + showTimes);

        final android.app.AlertDialog alert = new AlertDialog.Builder(MenuDrawerActivity.this,
                R.style.AlertDialogMaterial)
                .setView(convertView)
                .create();

        // All three exits (close button, image tap, back key) record the same way. A ticked
        // checkbox sets POPUPBANNER_SHOW to false, and the counter is stored as the value read
        // when the banner was built plus one.
        mPopupCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupBannerCheckBox.isChecked()) {
                    AccountPrefs.getInstance().putBoolean(MenuDrawerActivity.this, "POPUPBANNER_SHOW", false);
                }
                AccountPrefs.getInstance().putInt(MenuDrawerActivity.this, "POPUPBANNER_SHOW_TIMES", showTimes + 1);
                alert.dismiss();
            }
        });

        mPopupBannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupBannerCheckBox.isChecked()) {
                    AccountPrefs.getInstance().putBoolean(MenuDrawerActivity.this, "POPUPBANNER_SHOW", false);
                }
                AccountPrefs.getInstance().putInt(MenuDrawerActivity.this, "POPUPBANNER_SHOW_TIMES", showTimes + 1);

                // 單擊圖片後, 回報 eventId 給伺服器(統計用)
                new EmptyResultApi(getApplicationContext(), "event_log") {
                    // The event_log report's result is ignored; only a duplicate-login response
                    // switches the UI. The query carries the user id and the URL-encoded event id.
                    @Override
                    public void onResult(Object result, ApiResponse rawResponse) {

                    }

                    @Override
                    public void onDuplicateLogin(Context ctx) {
                        DuplicateLoginExceptionHandlerActivity.switchUi(ctx);
                    }

                    @Override
                    public String getTaskName() {
                        return "mPopupBannerImageView onClick";
                    }
                }.execute(new String[]{"from=android&userid=" + AccountManager2.getInstance().getUid() + "&eventid=" + Uri.encode(eventId) + "&"});

                Log.e(TAG, "PopupBanner msgUrl: " + bannerLink);
                // An empty link ends the tap here with the banner still open. Only a non-empty
                // link is tracked, followed and closes the banner.
                if (TextUtils.isEmpty(bannerLink)) {
                    return;
                }
                AnalyticsTracker.sendEvent(MenuDrawerActivity.this, TrackEvents.tapPopup, null, null,
                        TrackEvents.create(bannerLink, "連結的URL"), TrackEvents.create(eventId, "eventId"));

                // Links with the app's own scheme are routed inside the app; anything else is
                // parsed and opened as a browsable URI.
                if (bannerLink.contains("melnolin://")) {
                    MelnolinFragmentController.handleSchemeUrl(MenuDrawerActivity.this, bannerLink);
                } else {
                    Uri toUri = Uri.parse(bannerLink);
                    MelnolinFragmentController.openBrowsable(MenuDrawerActivity.this, toUri);
                }

                alert.dismiss();
            }
        });

        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key is acted on, and false is returned so the key event still
                // proceeds. Together with setCanceledOnTouchOutside(false), this means every way
                // out of the banner records the count.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopupBannerCheckBox.isChecked()) {
                        AccountPrefs.getInstance().putBoolean(MenuDrawerActivity.this, "POPUPBANNER_SHOW", false);
                    }
                    AccountPrefs.getInstance().putInt(MenuDrawerActivity.this, "POPUPBANNER_SHOW_TIMES", showTimes + 1);
                    alert.dismiss();
                }
                return false;
            }
        });

        alert.setCanceledOnTouchOutside(false);
        // A dialog is not shown on an activity that is finishing, since its window may already be
        // going away.
        if (!isFinishing()) {
            alert.show();
        }
    }

    private void showPopupMessage(String msgContent, final String msgUrl) {
        Log.e(TAG, "showPopupMessage");
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        Log.e(TAG, "PopupMessage msgUrl: " + msgUrl);
                        // With an empty link, the positive button only closes the dialog. The same
                        // scheme rule as the banner decides between in-app routing and a browser.
                        if (TextUtils.isEmpty(msgUrl)) {
                            return;
                        }
                        if (msgUrl.contains("melnolin://")) {
                            MelnolinFragmentController.handleSchemeUrl(MenuDrawerActivity.this, msgUrl);
                        } else {
                            Uri toUri = Uri.parse(msgUrl);
                            MelnolinFragmentController.openBrowsable(MenuDrawerActivity.this, toUri);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };
        // Messages that are empty or made only of spaces are dropped; for example "  " becomes ""
        // once spaces are removed. The dialog cannot be cancelled, so one of the two buttons must
        // be used.
        if (TextUtils.isEmpty(msgContent)) {
            return;
        }
        if (TextUtils.isEmpty(msgContent.replace(" ", ""))) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MenuDrawerActivity.this);
        builder.setMessage(msgContent)
                .setPositiveButton("立即前往", dialogClickListener)
                .setNegativeButton("關閉", dialogClickListener)
                .setCancelable(false); // 此行註解, 才能點空白與返回鍵關閉
        AlertDialog alertDialog = builder.create();

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    public void goToDefaultPage() {
        // Index 6 acts as the default page, as on the offline paths.
        selectMenuItem(6);
    }

    @Override
    public boolean onCustomMessage(PlayerErrorType errorType, String message, Bundle bundle) {
        // Both player callbacks funnel into handleServiceException and report the event as handled
        // by returning true.
        handleServiceException(errorType, message, bundle);
        return true;
    }

    @Override
    public boolean onError(PlayerErrorType errorType, String message, Bundle bundle) {
        handleServiceException(errorType, message, bundle);
        return true;
    }

    private void handleServiceException(PlayerErrorType errorType, String message, Bundle bundle) {

        // Four error types go to their own handler screens. Every other type opens
        // SimpleAlertDialogActivity carrying the bundle's extras, if any. The two intents built
        // here set FLAG_ACTIVITY_NEW_TASK.
        if (errorType == PlayerErrorType.Exceed_Today_Count) {
            Intent intent = new Intent(this, ReachSongLimitHandlerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if (errorType == PlayerErrorType.Duplicate_Login) {
            DuplicateLoginExceptionHandlerActivity.switchUi(this, message, null);
            return;
        }
        if (errorType == PlayerErrorType.Chromecast_Duplicate_Login) {
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("ARG_KEY_CHROMECAST_DuplicateLoginExceptionHandler", true);
            DuplicateLoginExceptionHandlerActivity.switchUi(this, message, bundle2);
            return;
        }
        if (errorType == PlayerErrorType.Network_Exception) {
            NetworkExceptionHandlerActivity.launchErrorScreen(this, bundle);
            return;
        }
        Intent intent = new Intent(this, SimpleAlertDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    // region FIELD(Activity Callback)

    private FCMUtility fcmUtility = null;
    private ActivityResultLauncher<Intent> openFromNotificationLauncher = null;
    private ActivityResultLauncher<Intent> loginLauncher = null;
    private ActivityResultLauncher<Intent> autoLoginLauncher = null;
    private ActivityResultLauncher<Intent> selectLoginLauncher = null;
    private ActivityResultLauncher<Intent> logoutLauncher = null;

    public static boolean isMenuDrawerActivity(Activity activity) {
        // A null activity gives false, since instanceof is false for null.
        if (activity instanceof MenuDrawerActivity) {
            return true;
        } else
            return false;
    }

    private void registerActivityLaunchers() {
        // Each launcher gets its own request code, which MenuDrawerResultCallback uses for
        // dispatch: 919 login, 410 auto login, 1105 select login, 625 logout and 314 open from the
        // notification.
        loginLauncher = createResultLauncher(919);
        autoLoginLauncher = createResultLauncher(410);
        selectLoginLauncher = createResultLauncher(1105);
        logoutLauncher = createResultLauncher(625);
        openFromNotificationLauncher = createResultLauncher(314);
    }


    /**
     * 選單項 0~5 在 isOffline() 為 true 時受限
     */
    private boolean isRestrictedMenuItem(int menuId) {
        boolean boRestrictiveMenuItem = (menuId == 0 ||
                menuId == 1 ||
                menuId == 2 ||
                menuId == 3 ||
                menuId == 4 ||
                menuId == 5
        );
        // Examples: index 0 offline gives true, index 0 online gives false, and index 6 offline
        // gives false.
        boolean isOffline = AccountManager2.getInstance().isOffline();
        return (boRestrictiveMenuItem && isOffline);
    }

    // endregion FIELD

}

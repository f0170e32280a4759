/*
 * Builds and drives the settings screen. initFragmentView looks up the views, inflates the switch
 * rows, wires the listeners, creates the login monitor and then calls updatePayTypeState, which
 * turns the account's pay type id into the on/enabled flags kept in fields. onStart and
 * onLoginStateChanged copy those flags and the account data into the widgets through
 * refreshAccountViews and refreshAccountSwitches, so the flags must be computed before either
 * refresh runs. Each switch listener stores its choice through saveMelnolinSetting under a
 * uid-prefixed key, and readBooleanSetting reads it back with a per-key default. Dialogs cover the
 * stop timer, audio quality, equalizer, download limit and storage location, and storage changes
 * and bulk deletion run in SimulateAsyncTask subclasses behind a loading dialog.
 */
package com.melnolin.gPhone.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordenia.AudioEffectUtility.Model.AllStyleInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;
import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.DeviceUtility2;
import com.melnolin.ChromeCast.ChromeCast;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.account.AccountType;
import com.melnolin.account.LoginState;
import com.melnolin.account.MonitorLoginState;
import com.melnolin.cache.DiskCacheProxy;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.InstructionActivity;
import com.melnolin.gPhone.activity.LoginActivity;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.dialog.MelnolinSettingDialog;
import com.melnolin.gPhone.research.TestFragment;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.service.MediaPlayerHelper;
import com.melnolin.gPhone.utility.ActionGate;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.gPhone.widget.MelnolinCountdownTimer;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.service.MediaPlayerService;
import com.melnolin.utility.MelnolinFileUtility;

import app.checks.DownloadChecks;
import config.AppConfig;
import device.DeviceChecker;
import app.equalizer.StyleStore;
import app.screens.TrackerLabels;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings screen. Which switches and items are enabled follows the account's pay type, and each
 * user choice is stored as a per-uid "YES"/"NO" string through saveMelnolinSetting. Login changes
 * arrive through onLoginStateChanged.
 */
public class SettingsFragment extends MelnolinFragment implements MonitorLoginState.LoginStateChangedListener, View.OnClickListener {
    /**
     * Row inflated from settings_offline_listen_item and added by hand into accountLayout; it
     * holds offlineListenSwitch and offlineLogoutButton. The switch has no checked listener, so
     * only the button starts an offline or login change.
     */
    RelativeLayout offlineListenItem;
    SwitchCompat offlineListenSwitch;
    Button offlineLogoutButton;
    /**
     * These four switches are inflated in code from the shared settings_switch_compat layout and
     * attached as the second child of their row layouts. Each checked listener first copies the
     * new state into its matching *On field and then calls the method that persists it.
     */
    SwitchCompat addAndDownloadSwitch;
    SwitchCompat insertSongIndexSwitch;
    SwitchCompat popFunctionSwitch;
    SwitchCompat autoMessageSwitch;
    /**
     * Created near the end of initFragmentView with this fragment as the listener, and stopped in
     * onDestroy.
     */
    MonitorLoginState monitorLoginState;
    private static final String logTag = SettingsFragment.class.getSimpleName();
    private TextView versionText;
    private LinearLayout instructionButton;
    private LinearLayout reportButton;
    private LinearLayout clearRecentButton;
    private TextView accountNameText;
    private TextView expiredDateText;
    private LinearLayout accountInfoLayout;
    private LinearLayout accountLayout;
    private LinearLayout memberAccountButton;
    private LinearLayout payButton;
    private LinearLayout addAndDownloadLayout;
    private LinearLayout insertSongIndexLayout;
    private LinearLayout popFunctionLayout;
    private LinearLayout equalizerItem;
    private TextView equalizerText;
    private LinearLayout audioQualityItem;
    private TextView audioQualityText;
    private LinearLayout downloadCountItem;
    private TextView downloadCountText;
    private LinearLayout storageInfoLayout;
    private LinearLayout storageItem;
    private TextView storageNameText;
    private LinearLayout deleteOfflineMusicButton;
    private LinearLayout clearCacheButton;
    private LinearLayout stopTimerButton;
    private TextView countdownText;
    private LinearLayout autoPlayingLayout;
    private LinearLayout autoMessageLayout;
    private LinearLayout serviceTermsButton;
    private LinearLayout privacyButton;
    /**
     * Cached switch state: each *On field is the value a switch should show and each *Enabled
     * field says whether it may be toggled. updatePayTypeState sets them, the checked listeners
     * update the *On fields, and refreshAccountSwitches copies all of them into the widgets.
     */
    private boolean offlineSwitchEnabled = true;
    private boolean addAndDownloadOn = true;
    private boolean addAndDownloadEnabled = true;
    private boolean insertSongIndexOn = true;
    private boolean insertSongIndexEnabled = true;
    private boolean popFunctionOn = true;
    private boolean popFunctionEnabled = true;
    private boolean autoMessageOn = true;
    private boolean autoMessageEnabled = false;
    /**
     * Boxed Integer; updateDownloadCountText assigns the limit read from DownloadChecks here and
     * skips the text update when that assignment is null.
     */
    private Integer downloadCount = 200;
    /**
     * Limits offered by the download-count dialog, indexed by dialog position, so position 2
     * stores 500. getDownloadCountIndex maps a limit back to its position, so both must list the
     * same values in the same order as the labels in R.array.offline_download_count_list.
     */
    private int[] downloadCountOptions = {100, 200, 500, 1000, 1500, 2000};
    /**
     * Whether downloadCountItem and storageItem accept clicks; updatePayTypeState sets it true for
     * pay types 1 to 6 and false for every other value, including a missing id.
     */
    private boolean accountItemsClickable = false;

    /**
     * Handed to MenuDrawerActivity in initFragmentView and again in updateFragmentView, and passed
     * to the timer dialog, so ticks and the finish from a running countdown reach countdownText.
     */
    MelnolinCountdownTimer.OnCountDownListener countDownListener = new MelnolinCountdownTimer.OnCountDownListener() {
        @Override
        public void onCountdownTick(String formatTime) {
            // Reveals the label on the first tick after it was hidden, e.g. after a finished
            // countdown or after the timer dialog's position 0 hid it.
            if(countdownText.getVisibility()!= View.VISIBLE)
                countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(formatTime);
        }

        @Override
        public  void onCountdownFinish() {
            // Hides the label when the countdown ends; the first tick of a later countdown shows
            // it again.
            countdownText.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the MonitorLoginState built in initFragmentView, so login changes stop
        // arriving once the fragment is destroyed.
        this.monitorLoginState.stopMonitoring(getActivity());
    }

    /**
     * switches the account to offline listening
     */
    private void performLogout(){
        // Any unfinished download is paused before the account changes. If the media player
        // service is running, MediaPlayerHelper starts it again; otherwise an available cast
        // session is stopped. Only then is the account switched offline.
        DownloadMusicHelper.getInstance().pauseIfIncomplete(getActivity());
        if(MediaPlayerService.isServiceRunning(getActivity())){
            MediaPlayerHelper.startPlayerService(getActivity());
        }else if(ChromeCast.isCastAvailable(getActivity())){
            ChromeCast.stopCasting(getActivity());
        }
        AccountManager2.getInstance().goOffline(getActivity());
        // Checked after goOffline so the switch matches the new state; with no checked listener on
        // this switch, the call does not start another toggle.
        this.offlineListenSwitch.setChecked(true);
    }

    /**
     * for refresh SwitchCompat states
     */
    private void refreshAccountSwitches(){
            Log.e(logTag, "refreshAccountSwitchCompat");

            // The offline switch mirrors AccountManager2.isOffline directly instead of a cached
            // field, and its clickable and enabled states both follow offlineSwitchEnabled.
            if (this.offlineListenSwitch.isChecked() != AccountManager2.getInstance().isOffline()) {
                this.offlineListenSwitch.setChecked(AccountManager2.getInstance().isOffline());
            }
            this.offlineListenSwitch.setClickable(this.offlineSwitchEnabled);
            this.offlineListenSwitch.setEnabled(this.offlineSwitchEnabled);

            // setChecked here fires the switch's checked listener when the state changes, so e.g.
            // a pay-type change that forces addAndDownloadOn to false runs
            // switchAddAndDownload2(false), which stores NO unless NO is already stored. The same
            // holds for the three switches below.
            if (this.addAndDownloadSwitch.isChecked() != this.addAndDownloadOn) {
                this.addAndDownloadSwitch.setChecked(this.addAndDownloadOn);
            }
            this.addAndDownloadSwitch.setClickable(this.addAndDownloadEnabled);
            this.addAndDownloadSwitch.setEnabled(this.addAndDownloadEnabled);

            if (this.popFunctionSwitch.isChecked() != this.popFunctionOn) {
                this.popFunctionSwitch.setChecked(this.popFunctionOn);
            }
            this.popFunctionSwitch.setClickable(this.popFunctionEnabled);
            this.popFunctionSwitch.setEnabled(this.popFunctionEnabled);

            if (this.insertSongIndexSwitch.isChecked() != this.insertSongIndexOn) {
                this.insertSongIndexSwitch.setChecked(this.insertSongIndexOn);
            }
            this.insertSongIndexSwitch.setClickable(this.insertSongIndexEnabled);
            this.insertSongIndexSwitch.setEnabled(this.insertSongIndexEnabled);

            // The auto-message switch starts disabled through autoMessageEnabled = false and only
            // becomes usable once updatePayTypeState finds pay type 1 to 6.
            if (this.autoMessageSwitch.isChecked() != autoMessageOn) {
                this.autoMessageSwitch.setChecked(autoMessageOn);
            }
            this.autoMessageSwitch.setClickable(this.autoMessageEnabled);
            this.autoMessageSwitch.setEnabled(this.autoMessageEnabled);

    }

    /**
     * for refresh account views
     */
    private void refreshAccountViews(){
        Log.e(logTag, "refreshAccountViews");

        // Returns when initFragmentView has not yet assigned the views; downloadCountItem is
        // checked as the marker that all view fields below are set.
        if (downloadCountItem == null) return;
        downloadCountItem.setClickable(this.accountItemsClickable);
        storageItem.setClickable(this.accountItemsClickable);
        // Refreshes the download limit, storage name and quality labels along with the account
        // texts.
        updateDownloadCountText();
        updateStorageText();
        refreshQualityText();

        //account name
        if(AccountManager2.getInstance().getLoginType() == AccountType.FREE){
            accountNameText.setText("未登入");
        }else if(AccountManager2.getInstance().getNickname().length() > 0){
            accountNameText.setText(AccountManager2.getInstance().getNickname());
        }else{
            accountNameText.setText(AccountManager2.getInstance().getUid());
        }
        //account expired date
        if(AccountManager2.getInstance().getPayDue().equals("")){
            expiredDateText.setText("已到期");
        }else {
            expiredDateText.setText(AccountManager2.getInstance().getPayDue());
        }

        // The login state overrides the texts above: OFFLINE blanks the date, CLOSED resets both
        // name and date to their fixed texts, and any other state keeps them.
        switch (AccountManager2.getInstance().getLoginState()) {
            case OFFLINE:
                expiredDateText.setText("");
                break;
            case CLOSED:
                accountNameText.setText("未登入");
                expiredDateText.setText("已到期");
                break;
            default:
                break;
        }
    }

    /**
     * Looks up every view, inflates the switch rows, wires listeners, creates the login monitor
     * and computes the pay-type flags last. It does not fill the widgets with state; onStart does
     * that through the refresh methods once the flags exist.
     */
    @Override
    protected void initFragmentView(ViewGroup container, LayoutInflater i, ViewGroup p,
                                    Bundle savedInstanceState) {
        Log.i(logTag, "initFragmentView");


        //version
        versionText = (TextView) container.findViewById(R.id.versionText);
        String versionName = DeviceUtility.getVersionName(getActivity());
        versionText.setText(versionName);
        // Only test accounts get the tap on the version text that opens TestFragment.
        if(AccountManager2.getInstance().isTestAccount()) {
            versionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestFragment fragment = new TestFragment();

                    pushFragment(fragment, "測試");
                }
            });
        }

        instructionButton = (LinearLayout) container.findViewById(R.id.line_explain);
        instructionButton.setOnClickListener(this);

        reportButton = (LinearLayout) container.findViewById(R.id.line_problem_report);
        reportButton.setOnClickListener(this);

        clearRecentButton = (LinearLayout) container.findViewById(R.id.line_clear_history_search);
        clearRecentButton.setOnClickListener(this);

        stopTimerButton = (LinearLayout) container.findViewById(R.id.mCountdownLinearLayout);
        stopTimerButton.setOnClickListener(this);

        // Assigned before the listener is handed to the activity, because onCountdownTick and
        // onCountdownFinish write to this view.
        countdownText = (TextView) container.findViewById(R.id.mCountdownTextView);
        ((MenuDrawerActivity)getActivity()).setMelnolinCountDownTimerListener(countDownListener);
        //帳號資訊
        accountNameText = (TextView) container.findViewById(R.id.accountName);
        expiredDateText = (TextView) container.findViewById(R.id.dueDateText);
        accountInfoLayout = (LinearLayout) container.findViewById(R.id.mPersonalProfileLinearLayout);
        // Offline accounts get alert code 9107 and accounts without a pay type id get 9112;
        // everyone else opens PersonalProfileFragment with their uid and nickname as arguments.
        accountInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager2.getInstance().isOffline()) {
                    MelnolinAlert alert = new MelnolinAlert();
                    alert.createDialogForCode(getActivity(), 9107).show();

                } else if (AccountManager2.getInstance().hasNoPayTypeId()) {
                    MelnolinAlert alert = new MelnolinAlert();
                    alert.createDialogForCode(getActivity(), 9112).show();
                } else {
                    Bundle args = new Bundle();
                    args.putString("USER_UID", AccountManager2.getInstance().getUid());
                    args.putString("USER_NAME", AccountManager2.getInstance().getNickname());
                    args.putBoolean("ARG_BOOLEAN_HAPPEN_RECURSION", false);

                    Fragment fragment = new PersonalProfileFragment();
                    fragment.setArguments(args);

                    pushFragment(fragment, getString(R.string.Personal_Profile_Title));
                }
            }
        });

        accountLayout = (LinearLayout) container.findViewById(R.id.offlineLayout);
        // Inflated with attachToRoot false and then added explicitly below, under the same
        // child-count guard used for each inflated switch.
        offlineListenItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.settings_offline_listen_item, accountLayout, false);
        offlineListenSwitch = (SwitchCompat) offlineListenItem.findViewById(R.id.mOfflineSwitchCompat);
        offlineLogoutButton = (Button) offlineListenItem.findViewById(R.id.mOfflineSwitchCompatButton);
        offlineLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeated taps so a single press cannot open two dialogs.
                if (ActionGate.isRapidClick()) return;

                // Passes the opposite of the switch: an unchecked switch (online) asks to go
                // offline, a checked one (offline) asks to log in again.
                toggleAccountLogin(!offlineListenSwitch.isChecked());
            }
        });
        // Adds the row only while accountLayout has no second child, so it is not added a second
        // time to a layout that already holds one.
        if (accountLayout.getChildAt(1) == null) accountLayout.addView(offlineListenItem);

        memberAccountButton = (LinearLayout) container.findViewById(R.id.accountLayout);
        payButton = (LinearLayout) container.findViewById(R.id.mPayLinearLayout);
        addAndDownloadLayout = (LinearLayout) container.findViewById(R.id.addAndDownloadLayout);
        // All switches come from one layout resource, so each gets its own fixed id here to keep
        // them apart.
        addAndDownloadSwitch = (SwitchCompat) getActivity().getLayoutInflater().inflate(R.layout.settings_switch_compat, addAndDownloadLayout, false);
        addAndDownloadSwitch.setId(R.id.ID_PLAYLIST_ADD_AND_DOWNLOAD_SWITCH_COMPAT);
        // Stores the state in addAndDownloadOn first and then lets switchAddAndDownload2 persist
        // it; the listener also runs when refreshAccountSwitches changes the checked state.
        addAndDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addAndDownloadOn = isChecked;
                switchAddAndDownload2(addAndDownloadOn);
            }
        });
        if (addAndDownloadLayout.getChildAt(1) == null) addAndDownloadLayout.addView(addAndDownloadSwitch);

        insertSongIndexLayout = (LinearLayout) container.findViewById(R.id.insertSongIndexStartLayout);
        insertSongIndexSwitch = (SwitchCompat) getActivity().getLayoutInflater().inflate(R.layout.settings_switch_compat, insertSongIndexLayout, false);
        insertSongIndexSwitch.setId(R.id.ID_INSERT_SONG_INDEX_START_SWITCH_COMPAT);
        // Same flow: field first, then switchInsertSongIndex compares with the stored value and
        // persists.
        insertSongIndexSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                insertSongIndexOn = isChecked;
                switchInsertSongIndex(insertSongIndexOn);
            }
        });
        if (insertSongIndexLayout.getChildAt(1) == null) insertSongIndexLayout.addView(insertSongIndexSwitch);

        popFunctionLayout = (LinearLayout) container.findViewById(R.id.popFunctionLayout);
        popFunctionSwitch = (SwitchCompat) getActivity().getLayoutInflater().inflate(R.layout.settings_switch_compat, popFunctionLayout, false);
        popFunctionSwitch.setId(R.id.ID_ENABLE_PUSH_SWITCH_COMPAT);
        popFunctionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(logTag, "onCheckedChanged isPushPop:          \t  " + popFunctionOn);
                Log.e(logTag, "onCheckedChanged buttonView.isPressed(): " + buttonView.isPressed());
                Log.e(logTag, "onCheckedChanged buttonView.isChecked(): " + buttonView.isChecked());
                Log.e(logTag, "onCheckedChanged isChecked:              " + isChecked);
                // Same flow as the other switches: the field takes the new state, then
                // switchPushPop compares with the stored value and persists it.
                popFunctionOn = isChecked;
                switchPushPop(popFunctionOn);
            }
        });
        if (popFunctionLayout.getChildAt(1) == null) popFunctionLayout.addView(popFunctionSwitch);

        downloadCountItem = (LinearLayout) container.findViewById(R.id.mOfflineSongNumberSettingLayout);
        downloadCountText = (TextView) container.findViewById(R.id.mOfflineSongNumberSettingText);
        storageInfoLayout = (LinearLayout) container.findViewById(R.id.mOSDividerLineLinearLayout);
        storageItem = (LinearLayout) container.findViewById(R.id.mOfflineStorageLinearLayout);
        storageNameText = (TextView) container.findViewById(R.id.mOfflineStorageTextView);

        // Devices without storage selection hide storageItem and storageInfoLayout; the click
        // listener on storageItem is still set in initListeners.
        if (!DeviceUtility.isStorageSelectionSupported()) {
            storageItem.setVisibility(View.GONE);
            storageInfoLayout.setVisibility(View.GONE);
        }

        autoPlayingLayout = (LinearLayout) container.findViewById(R.id.autoMessagedFunctionDL);
        autoMessageLayout = (LinearLayout) container.findViewById(R.id.autoMessageFunctionLayout);
        autoMessageSwitch = (SwitchCompat) getActivity().getLayoutInflater().inflate(R.layout.settings_switch_compat, autoMessageLayout, false);
        autoMessageSwitch.setId(R.id.ID_ENABLE_AUTO_MUSIC_RECOGNIZE_MESSAGE_SWITCH_COMPAT);
        autoMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same flow: field first, then switchAutoMessage persists the new state.
                autoMessageOn = isChecked;
                switchAutoMessage(autoMessageOn);
            }
        });
        if (autoMessageLayout.getChildAt(1) == null) autoMessageLayout.addView(autoMessageSwitch);
        // When DeviceChecker reports recognition unsupported, both auto-message rows are hidden;
        // the switch is still created and refreshed like the others.
        if(DeviceChecker.isRecognizeUnsupported(getActivity())) {
            autoPlayingLayout.setVisibility(View.GONE);
            autoMessageLayout.setVisibility(View.GONE);
        }

        equalizerItem = (LinearLayout) container.findViewById(R.id.mEqualizerLinearLayout);
        equalizerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no style stored under equalizer_prefs, a notice dialog comes first and its
                // confirm button opens the equalizer picker; otherwise the picker opens directly.
                StyleInfo styleInfo = StyleStore.loadStyle(getActivity(), "equalizer_prefs");
                if (styleInfo == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.EQUALIZER_Not_Set));
                    builder.setCancelable(true);
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            showEqualizerDialog();
                        }

                    });
                    builder.show();
                } else {
                    showEqualizerDialog();
                }
            }
        });
        equalizerText = (TextView) container.findViewById(R.id.mEqualizerStyleTextView);

        audioQualityItem = (LinearLayout) container.findViewById(R.id.qualitySettingLayout);
        audioQualityText = (TextView) container.findViewById(R.id.qualitySettingText);

        deleteOfflineMusicButton = (LinearLayout) container.findViewById(R.id.LinedeleteAllSong);
        clearCacheButton = (LinearLayout) container.findViewById(R.id.LineclearTempFile);

        serviceTermsButton = (LinearLayout) container.findViewById(R.id.mServiceTermsLinearLayout);
        serviceTermsButton.setOnClickListener(this);

        privacyButton = (LinearLayout) container.findViewById(R.id.mPrivacyLinearLayout);
        privacyButton.setOnClickListener(this);

        // initListeners uses memberAccountButton, payButton, audioQualityItem, downloadCountItem,
        // storageItem and the delete and cache rows, so it must stay after those lookups.
        initListeners();

        // The monitor reports login changes to onLoginStateChanged; onDestroy stops it.
        monitorLoginState = new MonitorLoginState(getActivity(), this);

        // Flags computed last; onStart copies them into the switches and items.
        updatePayTypeState();
    }

    /**
     * No pay type id counts as 0 and falls to the default branch. Types 1, 3 and 4 read all four
     * switch states from storage and enable everything. Types 2, 5 and 6 enable offline, pop and
     * auto-message but force add-and-download and insert-index off and disabled. Any other value
     * disables every switch and item, keeps the stored pop and auto-message states for display,
     * and shows the other two as off.
     */
    private void updatePayTypeState() {
        int payType;
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            payType = 0;
        } else {
            // getPayTypeId must return a decimal integer string; Integer.valueOf throws
            // NumberFormatException otherwise.
            payType = Integer.valueOf(AccountManager2.getInstance().getPayTypeId());
        }
        Log.i(logTag, "setButtonState userPayType: " + payType);
        switch (payType) {
            case 1:
            case 3:
            case 4:
                this.accountItemsClickable = true;
                this.offlineSwitchEnabled = true;
                this.popFunctionOn = readBooleanSetting("com.melnolin.gPhone.PopFunction");

                this.popFunctionEnabled = true;
                this.autoMessageOn = readBooleanSetting("APP_KEY_AUTO_MESSAGE_ENABLE");

                this.autoMessageEnabled = true;
                this.addAndDownloadOn = readBooleanSetting("AddAndDownload");

                this.addAndDownloadEnabled = true;
                this.insertSongIndexOn = readBooleanSetting("APP_KEY_INSERT_SONG_INDEX_START_ENABLE");

                this.insertSongIndexEnabled = true;
                return;
            case 2:
            case 5:
            case 6:
                this.accountItemsClickable = true;
                this.offlineSwitchEnabled = true;
                this.popFunctionOn = readBooleanSetting("com.melnolin.gPhone.PopFunction");

                this.popFunctionEnabled = true;
                this.autoMessageOn = readBooleanSetting("APP_KEY_AUTO_MESSAGE_ENABLE");

                this.autoMessageEnabled = true;
                this.addAndDownloadOn = false;

                this.addAndDownloadEnabled = false;
                // Only add-and-download is written to storage here; the insert-index value is
                // written only if refreshAccountSwitches later flips that switch and its listener
                // runs.
                saveMelnolinSetting("AddAndDownload", "NO");
                this.insertSongIndexOn = false;

                this.insertSongIndexEnabled = false;
                return;
            default:
                this.accountItemsClickable = false;
                this.offlineSwitchEnabled = false;
                this.popFunctionOn = readBooleanSetting("com.melnolin.gPhone.PopFunction");

                this.popFunctionEnabled = false;
                this.autoMessageOn = readBooleanSetting("APP_KEY_AUTO_MESSAGE_ENABLE");

                this.autoMessageEnabled = false;
                this.addAndDownloadOn = false;

                this.addAndDownloadEnabled = false;
                this.insertSongIndexOn = false;

                this.insertSongIndexEnabled = false;
                return;
        }
    }

    /**
     * Reloads downloadCount from DownloadChecks and shows it between the prefix and unit strings,
     * e.g. a limit of 500 becomes prefix + 500 + unit; a null limit leaves the text unchanged.
     */
    private void updateDownloadCountText() {
        if ((this.downloadCount = DownloadChecks.getDownloadLimit(getActivity())) != null) {
            this.downloadCountText.setText(getResources().getString(R.string.offline_download_limit_prefix) + this.downloadCount + getResources().getString(R.string.songs_unit));
        }
    }

    /**
     * Every setting is stored under '<uid>-<key>', so each account keeps its own values; e.g. uid
     * 42 with key AddAndDownload becomes '42-AddAndDownload'. readBooleanSetting builds the same
     * key, so reads and writes follow whichever uid is current at the time of the call.
     */
    private void saveMelnolinSetting(String key , String value){
        Log.i(logTag, "setMelnolinSP()");
        AppConfig.getInstance().putString(getActivity(), AccountManager2.getInstance().getUid() + "-" + key, value);
        Log.i(logTag, "uid: " + AccountManager2.getInstance().getUid());
        Log.i(logTag, "key: " + key + " value: " + value);
    }

    @SuppressWarnings("static-access")
    private void updateStorageText() {
        FragmentActivity fragmentActivity = getActivity();
        // Returns when detached, since the storage lookup needs the activity as context.
        if (fragmentActivity == null) return;
        // Maps the song cache directory to a storage index, and formatStorageName turns it into a
        // label: -1 default, 0 internal, others external plus the index.
        int storageIndex = MelnolinFileUtility.getWhichStorageIndex(fragmentActivity, MelnolinFileUtility.getSongCacheDir(fragmentActivity));
        String storageText = formatStorageName(storageIndex);
        storageNameText.setText(storageText);
    }

    /**
     * Opens the timer picker with countDownListener so a new countdown drives countdownText.
     * Position 0 clears and hides the label at once, and every selection is logged with its label.
     * The timer screen name is sent after the dialog opens, and onDismiss switches back to the
     * settings home name.
     */
    private void showStopTimerDialog(){

        MelnolinSettingDialog.showTimerDialog(getMenuDrawerActivity(), new MelnolinSettingDialog.onChoiceItemsListener(){
            @Override
            public void onCancel(){

            }

            @Override
            public void onDismiss(){
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
            }

            @Override
            public void onItemSelected(int which, Object object) {
                if(which==0){
                    countdownText.setText("");
                    countdownText.setVisibility(View.GONE);
                }
                String timerItem = MelnolinSettingDialog.getTimerLabel(getMenuDrawerActivity(), which);
                AnalyticsTracker.sendEvent(getMenuDrawerActivity(), TrackEvents.settings, TrackEvents.playTimerStopSettings, null, TrackEvents.create(timerItem, "播放停止設定項目"), null);
            }
        }, countDownListener);
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsPlayTimer);

    }

    private void switchAddAndDownload2(boolean isChecked){
        Log.i(logTag, "switchAddAndDownload()");

        // Compares with the stored value rather than addAndDownloadOn, because the listener has
        // already copied isChecked into that field.
        boolean m = readBooleanSetting("AddAndDownload");

        // Nothing is saved or logged when the stored and requested states agree, e.g. a refresh
        // setting the switch to the state already stored.
        if (isChecked == true && m == true) return;
        if (isChecked == false && m == false) return;

        if (isChecked) {

            int payType;
            if (AccountManager2.getInstance().hasNoPayTypeId()) {
                payType = 0;
            } else {
                payType = Integer.valueOf(AccountManager2.getInstance().getPayTypeId());
            }
            // Only pay types 1, 3 and 4 store YES and send the open event; every other type, a
            // missing id read as 0 included, stores NO without an event.
            switch(payType){
                case 1:
                case 3:
                case 4:
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.addSongsBatchDownload, null, TrackEvents.forOpenClose(isChecked), null);
                    saveMelnolinSetting("AddAndDownload", "YES");
                    break;
                default:
                    saveMelnolinSetting("AddAndDownload", "NO");
                    break;

            }
        }else{

            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.addSongsBatchDownload, null, TrackEvents.forOpenClose(isChecked), null);
            // Turning off needs no pay-type check: it always logs the close event and stores NO.
            saveMelnolinSetting("AddAndDownload", "NO");

        }
    }
    private void switchAutoMessage(boolean isChecked){
        Log.i(logTag, "switchAutoMessageFunction()");

        // Compared with the stored value for the same reason as in switchAddAndDownload2:
        // autoMessageOn already holds isChecked.
        boolean m = readBooleanSetting("APP_KEY_AUTO_MESSAGE_ENABLE");

        if(isChecked == true && m == true)return;
        if(isChecked == false && m == false)return;

        if(isChecked) {

            int payType;
            if (AccountManager2.getInstance().hasNoPayTypeId()) {
                payType = 0;
            } else {
                payType = Integer.valueOf(AccountManager2.getInstance().getPayTypeId());
            }
            // Both branches store YES, so any pay type, a missing id read as 0 included, can turn
            // the setting on here.
            switch(payType){
                case 1:
                case 3:
                case 4:
                    saveMelnolinSetting("APP_KEY_AUTO_MESSAGE_ENABLE", "YES");
                    break;
                default:
                    saveMelnolinSetting("APP_KEY_AUTO_MESSAGE_ENABLE", "YES");
                    break;

            }

        }else{
            saveMelnolinSetting("APP_KEY_AUTO_MESSAGE_ENABLE", "NO");
        }
        // Unlike switchAddAndDownload2, the event is sent for both on and off changes once the
        // early returns pass.
        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.continuousRecognitionNotify, null, TrackEvents.forOpenClose(isChecked), null);
    }

    private void switchInsertSongIndex(boolean isChecked){
        Log.d(logTag, "switchInsertSongIndexStart()");

        boolean m = readBooleanSetting("APP_KEY_INSERT_SONG_INDEX_START_ENABLE");

        if (isChecked == true && m == true) return;
        if (isChecked == false && m == false) return;

        // Stores YES or NO with no pay-type check; updatePayTypeState already keeps this switch
        // disabled outside types 1, 3 and 4.
        if (isChecked) {
            saveMelnolinSetting("APP_KEY_INSERT_SONG_INDEX_START_ENABLE", "YES");
        } else {
            saveMelnolinSetting("APP_KEY_INSERT_SONG_INDEX_START_ENABLE", "NO");
        }

        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.addSongStartPosition, null, TrackEvents.forOpenClose(isChecked), null);
    }

    /**
     * Saves the pop function setting
     * @param isChecked the state of current configuration
     */
    private void switchPushPop(boolean isChecked){
        Log.d(logTag, "switchPushPopFunction()");

        // Key without the uid prefix; saveMelnolinSetting and readBooleanSetting add it.
        String key = "com.melnolin.gPhone.PopFunction";
        boolean m = readBooleanSetting(key);

        // The early returns skip both saving and the analytics event when nothing changed.
        if (isChecked == true && m == true) return;
        if (isChecked == false && m == false) return;

        if (isChecked) {
            saveMelnolinSetting(key, "YES");
        } else {
            saveMelnolinSetting(key, "NO");
        }

        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.messagePushFeature, null, TrackEvents.forOpenClose(isChecked), null);
    }

    /**
     * Reads a per-user YES/NO setting; unset values fall back to true,
     * except for add-and-download and insert-song-index, which fall back to false.
     */
    @SuppressWarnings("deprecation")
    private boolean readBooleanSetting(String key){
        Log.w(logTag, "getMelnolinSPResult()");
        boolean m = true;
        boolean defaultValue = true;

        if(key.equals("AddAndDownload")){
            defaultValue = false;
        }else if(key.equals("APP_KEY_INSERT_SONG_INDEX_START_ENABLE")){
            defaultValue = false;
        }
        // Exact, case-sensitive comparisons: only YES is true and only NO is false, so a value
        // such as lowercase yes falls to the key's default. The stored value is read twice, once
        // per comparison.
        if( !AppConfig.getInstance().getStringOrEmpty(getActivity(), AccountManager2.getInstance().getUid() + "-" + key).equals("YES")){
            if(AppConfig.getInstance().getStringOrEmpty(getActivity(), AccountManager2.getInstance().getUid() + "-" + key).equals("NO")){
                m = false;
            }else {
                Log.i(logTag, "Default key: " + key + " ,respone: " + defaultValue);
                m = defaultValue;
            }
        }
        Log.i(logTag, " uid: " + AccountManager2.getInstance().getUid());
        Log.i(logTag, " key: " + key + " mRespone: " + m);

        return m;
    }


    /**
     * Re-registers countDownListener with the activity each time the view is updated, so the label
     * keeps receiving ticks.
     */
    @Override
    protected void updateFragmentView(Bundle savedInstanceState) {
        Log.e(logTag, "updateFragmentView");

        ((MenuDrawerActivity)getActivity()).monitorMelnolinCountDownTimer(countDownListener);

    }

    /**
     * Handles the rows that registered this fragment as listener, matched by view id. The three
     * confirm dialogs below are non-cancelable, so only their two buttons close them, and every
     * button sends the settings home screen name back.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.line_explain: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ARG_START_APP", false);

                Intent intent = new Intent(getActivity(), InstructionActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

                // Applied right after startActivity, which is when overridePendingTransition takes
                // effect for the new activity.
                getActivity().overridePendingTransition(R.anim.settings_enter, R.anim.settings_exit);
                break;
            }
            case R.id.line_problem_report: {
                ReportFragment fragment = new ReportFragment();
                pushFragment(fragment, getResources().getString(R.string.Settings_Report));
                break;
            }
            case R.id.line_clear_history_search: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.m9_5_22));
                builder.setCancelable(false);
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Removes the search history entry whose key is the search_history string
                        // resource.
                        AccountPrefs.getInstance().remove(getActivity(), getString(R.string.search_history));
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.clearRecentPlayed, null, TrackEvents.confirm, null);
                        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.clearRecentPlayed, null, TrackEvents.cancel, null);
                        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                    }
                });
                builder.show();
                // Sent after show, so the dialog's screen name is recorded while it is open and
                // the buttons replace it with the home name.
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.clearRecentDialog);
                break;
            }
            case R.id.LinedeleteAllSong: {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.m9_5_10));
                builder.setCancelable(false);
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.deleteAllOfflineSongs, null, TrackEvents.confirm, null);
                        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);

                        // Deletion runs in DeleteLocalSongAsyncTask behind a loading dialog.
                        new DeleteLocalSongAsyncTask().execute();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.deleteAllOfflineSongs, null, TrackEvents.cancel, null);
                        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                    }
                });
                builder.show();
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsDeleteAllOffline);


                break;
            }
            case R.id.LineclearTempFile: {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.m9_5_11));
                builder.setCancelable(false);
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Clears the disk cache through DiskCacheProxy and empties the podcast
                        // recent playlist before showing the done toast.
                        DiskCacheProxy.clearAndCloseAsync(getActivity());
                        MelnolinContentManager.clearPlaylist(getActivity().getContentResolver(), "Recent_Playlist_ID_Podcast");
                        Toast.makeText(getActivity(), "已清除完成", Toast.LENGTH_SHORT).show();
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.deleteTempFiles, null, TrackEvents.confirm, null);
                        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.deleteTempFiles, null, TrackEvents.cancel, null);
                        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                    }
                });
                builder.show();
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsDeleteTempFiles);

                break;
            }
            case R.id.mServiceTermsLinearLayout: {

                // Terms and privacy each push a new fragment with its string resource as the
                // title.
                pushFragment(new ServiceTermsFragment(), getString(R.string.Settings_Terms));
                break;
            }
            case R.id.mPrivacyLinearLayout: {

                pushFragment(new PrivacyFragment(), getString(R.string.Settings_Privacy));
                break;
            }
            case R.id.mCountdownLinearLayout:{
                Log.e(logTag, "set stop song timer");
                // The timer dialog receives countDownListener so the label follows the new
                // countdown.
                showStopTimerDialog();
                break;
            }

        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(logTag, "onStart");
        // Each time the screen becomes visible it re-sends the screen name and refreshes account
        // views, switches, equalizer name and quality text from current state, so changes made
        // elsewhere show up.
        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);

        refreshAccountViews();
        refreshAccountSwitches();
        refreshEqualizerName();
        refreshQualityText();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoginStateChanged(String uid, LoginState loginState, Bundle extra) {
        // The flags are recomputed whenever the activity is alive, even when the fragment's views
        // are gone, so the next onStart shows the new pay type; widgets are refreshed only while
        // the fragment is alive.
        if(!isActivityAlive()){
            return;
        }
        Log.e(logTag, "onLoginStateChanged uid:" + uid + " LoginState:" + loginState);

        updatePayTypeState();

        if (!isFragmentAlive()) {
            return;
        }
        refreshAccountViews();
        refreshAccountSwitches();
    }

    /**
     * Wires the rows that use anonymous listeners; the delete and cache rows share onClick. Must
     * run after initFragmentView has looked up all these views.
     */
    protected void initListeners() {
        Log.i(logTag, "initHandler()");

        memberAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new MemberAccountFragment();
                pushFragment(fragment, getString(R.string.Settings_Member_Account));
            }
        });


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without network the date text is blanked and a notice shown instead of opening
                // payment, the same as going online in toggleAccountLogin.
                if (!DeviceUtility2.isNetworkAvailable(getActivity())) {
                    expiredDateText.setText("");
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.m9_1_6), null);
                    return;
                }

                // Accounts without a pay type id get alert code 9112; others open PayFragment.
                if (AccountManager2.getInstance().hasNoPayTypeId()) {
                    MelnolinAlert alert = new MelnolinAlert();
                    alert.createDialogForCode(getActivity(), 9112).show();
                } else {
                    pushFragment(new PayFragment(), getString(R.string.pay_title));
                }
            }
        });
        audioQualityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // restorePendingScreen here pairs with sendPendingScreen in onDismiss, so the previous screen name
                // is restored when the dialog closes.
                AnalyticsTracker.restorePendingScreen();
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsSoundQuality);
                MelnolinSettingDialog.showQualityDialog(getActivity(), getMediaPlayerService(), new MelnolinSettingDialog.onChoiceItemsListener() {
                    @Override
                    public void onCancel() {
                        return; //do nothing
                    }

                    @Override
                    public void onDismiss() {
                        AnalyticsTracker.sendPendingScreen(getActivity());
                        return;
                    }

                    @Override
                    public void onItemSelected(int which, Object object) {
                        // Logs the chosen index, then refreshQualityText reads SETTINGS_QUALITY
                        // back from AccountPrefs to relabel the row.
                        AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.audioQualitySettings, null, TrackEvents.forAudioQuality(which), null);
                        refreshQualityText();
                    }
                });
            }
        });
        downloadCountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Labels come from R.array.offline_download_count_list and the preselected row
                // from getDownloadCountIndex.
                ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.popup_dialog_single_choice, android.R.id.text1, getResources().getStringArray(R.array.offline_download_count_list));
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.download_limit_title))
                        .setSingleChoiceItems(aa, getDownloadCountIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Accepts only positions 0 to 5, the range of
                                // downloadCountOptions, so a longer label array cannot index past
                                // it; e.g. position 3 stores 1000 under DownloadNumber.
                                if (which == 0 || which == 1 || which == 2 || which == 3 || which == 4 || which == 5) {
                                    downloadCount = downloadCountOptions[which];
                                    saveMelnolinSetting("DownloadNumber", String.valueOf(downloadCount));
                                    // updateDownloadCountText then reloads downloadCount from
                                    // DownloadChecks.getDownloadLimit and updates the text.
                                    updateDownloadCountText();
                                    dialog.dismiss();
                                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.offlineSongCountSettings, null, TrackEvents.create(String.valueOf(downloadCount) + "首", "歌曲數量"), null);
                                }
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                                    }
                                })
                        .show();

                // The theme is applied after show, once the dialog and its views exist.
                MelnolinSettingDialog.applyDialogTheme(getActivity(), ad);
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsOfflineQuota);


            }
        });
        storageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity fragmentActivity = getActivity();
                //choice storage item index
                int storageIndex = MelnolinFileUtility.getWhichStorageIndex(fragmentActivity, MelnolinFileUtility.getSongCacheDir(fragmentActivity));
                //array list all storage
                final ArrayList<File> arrayList = MelnolinFileUtility.getExternalStorageDirs(getActivity());
                // No storage list means no dialog at all.
                if (arrayList == null) return;
                //for setSingleChoiceItems
                final ArrayList<String> stringArrayList = buildStorageLabels(arrayList);
                Log.e(logTag, "arrayList.size: " + arrayList.size());
                Log.e(logTag, "stringArrayList.size: " + stringArrayList.size());
                ArrayAdapter<String> aa = new ArrayAdapter<>(getActivity(), R.layout.popup_dialog_single_choice, android.R.id.text1, stringArrayList);
                AlertDialog ad = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.offline_storage_title))
                        .setSingleChoiceItems(aa, storageIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The list closes first and confirmStorageChange decides whether
                                // to ask again; choosing the storage already in use ends here
                                // without a second dialog.
                                confirmStorageChange(arrayList, which);
                                // Runs right away, before any confirmation; the confirm button
                                // calls updateStorageText again after saving the new path.
                                updateStorageText();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                            }
                        })
                        .setCancelable(false)
                        .show();

                MelnolinSettingDialog.applyDialogTheme(getActivity(), ad);
                AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsOfflineStorage);
            }
        });
        deleteOfflineMusicButton.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);
    }

    /**
     * Reverse of downloadCountOptions, e.g. a limit of 1500 gives 4; any limit not in the list
     * falls back to 0, the 100 row.
     */
    private int getDownloadCountIndex() {
        int downloadLimit = DownloadChecks.getDownloadLimit(getActivity());
        if (downloadLimit == 100) {
            return 0; //100
        } else if (downloadLimit == 200) {
            return 1; //200
        } else if (downloadLimit == 500) {
            return 2; //500
        } else if (downloadLimit == 1000) {
            return 3; //1000
        } else if (downloadLimit == 1500) {
            return 4; //1500
        } else if (downloadLimit == 2000) {
            return 5; //2000
        }

        return 0;
    }

    /**
     * Position 0 always means the default root path; any other position uses that storage's
     * absolute path. The confirm dialog appears only when the current user-selected root does not
     * start with the chosen path. On confirm the path is saved under APP_KEY_SELECT_STORAGE_PATH
     * and SelectStorageAsyncTask rebuilds directories and re-queues downloads.
     */
    private void confirmStorageChange(ArrayList<File> arrayList, int which) {
        String rootDestDirPath;
        Log.e(logTag, "StorageListAdapter onClick 1: " + which);
        String rootDirPathRecent = MelnolinFileUtility.getRootDirPathUserSelect(getActivity());
        if (which == 0) {
            rootDestDirPath = MelnolinFileUtility.getRootDirPathDefault(getActivity());
        } else {
            rootDestDirPath = arrayList.get(which).getAbsolutePath();
        }
        Log.e(logTag, "currentRootDirPath: " + rootDirPathRecent);
        Log.e(logTag, "selectRootDirPath: " + rootDestDirPath);
        // startsWith instead of equals treats a current root inside the chosen directory as the
        // same storage, e.g. a current /a/b/app with chosen /a/b shows no dialog.
        if (!rootDirPathRecent.startsWith(rootDestDirPath)) {
            //when selecting new root dir
            final String selectRootDirPath = rootDestDirPath;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.offline_storage_change_message));
            builder.setCancelable(false);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    // Drops rapid repeat taps, and returns if the fragment is gone, before
                    // touching the player service or storage.
                    if(ActionGate.isRapidClick()){
                        return;
                    }

                    if(!isFragmentAlive()){
                        return;
                    }
                    MediaPlayerHelper.startPlayerService(getActivity());
                    Log.e(logTag, "selectRootDirPath: " + selectRootDirPath);
                    // Saved before SelectStorageAsyncTask starts its directory creation and
                    // re-download.
                    saveMelnolinSetting("APP_KEY_SELECT_STORAGE_PATH", selectRootDirPath);
                    new SelectStorageAsyncTask().execute();
                    updateStorageText();
                    dialog.dismiss();
                    // Analytics label: the internal name for position 0, otherwise the external
                    // name plus the position, e.g. position 2 gives external + '2'.
                    String action = getResources().getString(R.string.offline_storage_external) + String.valueOf(which);
                    if (which == 0)
                        action = getResources().getString(R.string.offline_storage_internal);
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.offlineStorageLocation, null, TrackEvents.create(action, "儲存位置"), null);
                    AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    AnalyticsTracker.sendScreenName(getActivity(), TrackerLabels.settingsHome);
                }
            });
            builder.show();
        }
    }

    /**
     * Builds a three-line label per non-null storage: name, total capacity and free space. The
     * first entry is named internal, and all entries after it share the label for index 1.
     */
    @SuppressWarnings("deprecation")
    private ArrayList<String> buildStorageLabels(ArrayList<File> arrayList) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            File file = arrayList.get(i);
            if (file == null) continue;
            String name = getResources().getString(R.string.offline_storage_name);
            if (i == 0) {
                name += formatStorageName(0);
                name += '\n';
            } else {
                name += formatStorageName(1);
                name += '\n';
            }
            String capacity = getResources().getString(R.string.offline_storage_capacity);
            String capacityValue;
            // Bytes divided by 1024 cubed as float and shown with two decimals, e.g. 34359738368
            // bytes gives 32.00.
            capacityValue = String.format("%1$.02f", file.getTotalSpace() / (float) (1024 * 1024 * 1024));
            capacityValue = capacityValue + getResources().getString(R.string.GB) + '\n';
            name += capacity + capacityValue;
            capacity = getResources().getString(R.string.offline_storage_available);
            String availableValue;
            availableValue = String.format("%1$.02f", file.getFreeSpace() / (float) (1024 * 1024 * 1024));
            availableValue = availableValue + getResources().getString(R.string.GB);
            name += capacity + availableValue;
            stringArrayList.add(name);
        }
        return stringArrayList;
    }

    /**
     * -1 gives the default label, 0 internal, any other n the external label followed by n, e.g. 2
     * gives external + '2'.
     */
    private String formatStorageName(int which) {
        if(which == -1){
            return getResources().getString(R.string.offline_storage_default);
        }
        return (which == 0)
                ? getResources().getString(R.string.offline_storage_internal)
                : getResources().getString(R.string.offline_storage_external) + String.valueOf(which);
    }

    /**
     * Restores the pending screen and logs the equalizer screen, then onDismiss sends the pending
     * screen back, the same pairing the quality dialog uses.
     */
    public void showEqualizerDialog() {
        AnalyticsTracker.restorePendingScreen();
        AnalyticsTracker.sendScreenName(getMenuDrawerActivity(), TrackerLabels.settingsEqualizer);
        MelnolinSettingDialog.showEqualizerDialog(getMenuDrawerActivity(), new MelnolinSettingDialog.onChoiceItemsListener() {
            @Override
            public void onDismiss() {
                AnalyticsTracker.sendPendingScreen(getActivity());
            }

            @Override
            public void onCancel() {
                return;
            }

            @Override
            public void onItemSelected(int which, Object object) {

                // Selections that pass null or anything other than a StyleInfo are ignored, with
                // no event and no relabel.
                if (object == null) return;

                StyleInfo styleInfo = null;

                if (object instanceof StyleInfo) {
                    styleInfo = (StyleInfo) object;
                }

                if (styleInfo == null) return;

                AnalyticsTracker.sendEvent(getMenuDrawerActivity(), TrackEvents.settings, TrackEvents.equalizer, null, TrackEvents.create(styleInfo.getLabel(), "等化器選擇項目"), null);
                refreshEqualizerName();

            }
        });
    }

    /**
     * for refresh equalizer name
     */
    public void refreshEqualizerName() {

        // Clears the label first, then shows the stored style's label, or with none stored the
        // label of preset style 0 from StyleStore.loadStyles. If presets or style 0 are missing
        // the label stays empty, and any exception is caught and printed, leaving the label as far
        // as it got.
        try {
            if (!isFragmentAlive()) return;
            if (this.equalizerText == null) return;
            this.equalizerText.setText("");
            StyleInfo styleInfo = StyleStore.loadStyle(getActivity(), "equalizer_prefs");

            if (styleInfo == null) {

                AllStyleInfo presetStyleInfo = StyleStore.loadStyles(getActivity());

                if (presetStyleInfo == null) return;

                StyleInfo defaultStyle = presetStyleInfo.getStyle(0);

                if (defaultStyle == null) return;

                this.equalizerText.setText(defaultStyle.getLabel());

            } else {
                String styleName = styleInfo.getLabel();
                this.equalizerText.setText(styleName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshQualityText() {

        try {
            if (!isFragmentAlive()) return;
            if (this.audioQualityText == null) return;
            // The index into audio_quality_labels is SETTINGS_QUALITY, defaulting to the account's
            // pay flag; an out-of-range index throws and is caught below, leaving the old text.
            this.audioQualityText.setText(getResources().getStringArray(R.array.audio_quality_labels)[AccountPrefs.getInstance().getInt(getActivity(), "SETTINGS_QUALITY", AccountManager2.getInstance().getPayFlag())]);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Checked (go offline) does nothing for accounts without a pay type id or already offline;
     * otherwise it asks for confirmation and runs performLogout. Unchecked (go online) first needs
     * network, blanking the date and showing a notice if it is missing, and then only offline
     * accounts open LoginActivity.
     */
    private synchronized void toggleAccountLogin(boolean isChecked) {

            if (isChecked) {
                if (AccountManager2.getInstance().hasNoPayTypeId()
                        || AccountManager2.getInstance().isOffline()) {
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.m9_1_5));
                    builder.setCancelable(false);
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // performLogout checks the switch itself, and the open event is logged
                            // only after confirmation.
                            performLogout();
                            AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.offlineListen, null, TrackEvents.forOpenClose(true), null);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            } else {
                boolean network = DeviceUtility2.isNetworkAvailable(getActivity());
                if (!network) {
                    this.expiredDateText.setText("");
                    MelnolinAlert.showConfirmDialog(getActivity(), getString(R.string.m9_1_6), null);
                    return;
                }
                if (AccountManager2.getInstance().isOffline()) {
                    // The close event is logged when LoginActivity is opened, not when the login
                    // completes.
                    openLoginActivity();
                    AnalyticsTracker.sendEvent(getActivity(), TrackEvents.settings, TrackEvents.offlineListen, null, TrackEvents.forOpenClose(false), null);
                } else {
                    return;
                }
            }

    }

    private void openLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // LoginActivity is started with the action ACTION_AUTO set on the intent.
        intent.setAction("ACTION_AUTO");
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    /**
     * Shows a loading dialog, deletes local songs in doInBackground through
     * MelnolinContentManager, then, if the activity is still alive, logs the result and calls
     * showNonCancelableLoading.
     */
    class DeleteLocalSongAsyncTask extends SimulateAsyncTask<Void, Void, Integer> {
        @Override
        public String getTaskName() {
            return DeleteLocalSongAsyncTask.class.getSimpleName();
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The Integer from deleteLocalSongs is only logged in onPostExecute.
            return MelnolinContentManager.deleteLocalSongs(getActivity());
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(!isActivityAlive()){
                return;
            }
            Log.e(logTag, "DeleteLocalSongAsyncTask" + result);
            showNonCancelableLoading();
        }

    }

    /**
     * Creates the root, video, album and user directories, clears DownloadMusicHelper, takes the
     * list of downloaded songs, deletes local songs, and then hands the same list to
     * DownloadMusicHelper.downloadSongs.
     */
    class SelectStorageAsyncTask extends SimulateAsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        public String getTaskName() {
            return SelectStorageAsyncTask.class.getSimpleName();
        }


        @Override
        protected void onPreExecute() {
            showLoadingDialog(false);
        }

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            // Returns null when the activity is gone, which onPostExecute treats as nothing to
            // download again.
            if (!isActivityAlive()) return null;

            Context context = getActivity();

            MelnolinFileUtility.makeRootDir(context);
            MelnolinFileUtility.makeVideoDir(context);
            MelnolinFileUtility.makeAlbumDir(context);
            MelnolinFileUtility.makeUserDirs(context);
            DownloadMusicHelper.getInstance().clear();
            // The list is taken before deleteLocalSongs so it still holds the downloaded songs;
            // deletion is skipped when the list is null.
            ArrayList<Song> result = MelnolinContentManager.getDownloadedSongs(context.getContentResolver());
            if (result != null) {
                MelnolinContentManager.deleteLocalSongs(context);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            if(!isActivityAlive()){
                return;
            }
            // Null or empty lists skip the re-download; while the activity is alive,
            // showNonCancelableLoading runs either way.
            if (result != null && result.size() > 0) {
                DownloadMusicHelper.downloadSongs(getActivity(), result);
            }
            showNonCancelableLoading();
        }
    }
}

/*
 * Publishes the app's dynamic launcher shortcuts and routes their launches back into
 * MenuDrawerActivity. setupShortcuts turns up to four ShortcutData entries into ShortcutInfo
 * objects whose intents open MenuDrawerActivity with one of four action strings, gathers them in a
 * list capped at the platform's per-activity maximum, and hands the list to ShortcutManager. When
 * a shortcut is tapped, the activity's intent carries that action; isShortcutAction recognizes the
 * four strings, and handleShortcut maps each one to an analytics event plus a navigation step. The
 * same strings must appear in all three methods.
 */
package com.melnolin.gPhone.jumpinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tordenia.utility.DeviceUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.activity.MenuDrawerActivity;
import com.melnolin.gPhone.fragment.DownloadTabFragment;
import com.melnolin.gPhone.fragment.RecentlySongFragment;
import device.DeviceChecker;

import java.util.ArrayList;

public class ShortcutHelper {
    public static final String TAG = "b";

    /**
     * Appends shortcutInfo to the caller's list in place and returns that same list;
     * setupShortcuts ignores the return value and relies on the in-place change. A null
     * shortcutInfo, which buildShortcutInfo yields when shortcuts are unsupported, leaves the list
     * unchanged, while a null list returns null.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ArrayList<ShortcutInfo> addShortcut(Context context,
                                                       ArrayList<ShortcutInfo> shortcutInfoList,
                                                       ShortcutInfo shortcutInfo) {
        if (!DeviceUtility.isShortcutSupported()) {
            return shortcutInfoList;
        }

        if (null == shortcutInfoList)
            return null;

        if (null == shortcutInfo)
            return shortcutInfoList;

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        //可以準備幾个
        if (shortcutInfoList.size () < shortcutManager.getMaxShortcutCountPerActivity()) {
            // Entries beyond the platform's per-activity maximum are silently dropped; for
            // example, with a maximum of 3, the fourth shortcut offered by setupShortcuts would be
            // skipped.
            shortcutInfoList.add(shortcutInfo);
        }

        return shortcutInfoList;
    }

    /**
     * Returns null when shortcuts are unsupported. Otherwise it wraps the data in a ShortcutInfo
     * whose intent opens MenuDrawerActivity carrying the data's action.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo buildShortcutInfo(Context context, ShortcutData shortcutData) {
        if (!DeviceUtility.isShortcutSupported()) {
            return null;
        }

        ShortcutInfo shortcutInfo = null;
        Intent intent = new Intent(context, MenuDrawerActivity.class);
        // SINGLE_TOP together with CLEAR_TOP makes the launch reuse an existing MenuDrawerActivity
        // and clear any activities above it, instead of stacking a new copy, so the action reaches
        // the running instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This action string is the value that handleShortcut and isShortcutAction later compare
        // against.
        intent.setAction(shortcutData.action);

        shortcutInfo
            = new ShortcutInfo.Builder(context, shortcutData.shortcutId)
                    .setShortLabel(shortcutData.shortLabel)
                    .setLongLabel(shortcutData.longLabel)
                    .setIcon(shortcutData.icon)
                    .setIntent(intent)
                    .build();

        return shortcutInfo;
    }

    /**
     * Returns true only for the four action strings that setupShortcuts assigns; any other value,
     * including null, gives false because equals is called on the literal.
     */
    public static boolean isShortcutAction(String action) {

        boolean isShortCutAction = false;

        if ("CLASS_MenuDrawerActivity_Action_do_Shortcut_LocalSong".equals(action)
            || "CLASS_MenuDrawerActivity_Action_do_Shortcut_RecentlySong".equals(action)
            || "CLASS_MenuDrawerActivity_Action_do_Shortcut_MusicRecognize".equals(action)
            || "CLASS_MenuDrawerActivity_Action_do_Shortcut_OnlineSearch".equals(action)) {
            isShortCutAction = true;
        }

        return isShortCutAction;
    }

    /**
     * Rebuilds the whole dynamic-shortcut set on every call. Ids 1231 to 1234 are fixed per
     * shortcut, so repeated calls describe the same shortcuts rather than adding new ones.
     */
    public static void setupShortcuts(final Context context) {

        if (!DeviceUtility.isShortcutSupported()) {
            Log.e(TAG, "setupShortcuts no support");
            return;
        }

        Log.e(TAG, "setupShortcuts");

        ArrayList<ShortcutInfo> shortcutInfoList = null;
        ShortcutManager shortcutManager = null;
        ShortcutInfo shortcutInfo = null;
        ShortcutData shortcutData = null;
        String shortLabel = null;
        String longLabel = null;
        String action = null;


        shortcutManager = context.getSystemService(ShortcutManager.class);

        shortcutInfoList = new ArrayList<ShortcutInfo>();

        shortLabel =  context.getString(R.string.setting_fragment_play_offline_song);
        longLabel = context.getString(R.string.setting_fragment_play_offline_song);
        action = "CLASS_MenuDrawerActivity_Action_do_Shortcut_LocalSong";
        shortcutData
            = new ShortcutData(String.valueOf(1231),
                               shortLabel, longLabel,
                               Icon.createWithResource(context, R.mipmap.dk_play_offline_icos_16dp),
                               action);
        // A null result here is tolerated, because addShortcut then leaves the list as it is.
        shortcutInfo = buildShortcutInfo(context, shortcutData);
        addShortcut(context, shortcutInfoList, shortcutInfo);

        shortLabel =  context.getString(R.string.setting_fragment_history_listen_song);
        longLabel = context.getString(R.string.setting_fragment_history_listen_song);
        action = "CLASS_MenuDrawerActivity_Action_do_Shortcut_RecentlySong";
        shortcutData
            = new ShortcutData(String.valueOf(1232),
                               shortLabel, longLabel,
                               Icon.createWithResource(context,R.mipmap.dk_have_listen_icos_16dp),
                               action);
        shortcutInfo = buildShortcutInfo(context, shortcutData);
        addShortcut(context, shortcutInfoList, shortcutInfo);

        shortLabel =  context.getString(R.string.mpc_record);
        longLabel = context.getString(R.string.mpc_record);
        action = "CLASS_MenuDrawerActivity_Action_do_Shortcut_MusicRecognize";
        shortcutData
            = new ShortcutData(String.valueOf(1233),
                               shortLabel, longLabel,
                               Icon.createWithResource(context,R.mipmap.dk_record_icos_16dp),
                               action);
        // The recognition shortcut is always built, and the device check below only decides
        // whether it is added; when it is left out, the built ShortcutInfo is simply discarded.
        shortcutInfo = buildShortcutInfo(context, shortcutData);
        if (!DeviceChecker.isRecognizeUnsupported(context)){ // 不支援音辨時不加入此捷徑
            addShortcut(context, shortcutInfoList , shortcutInfo);
        }

        shortLabel =  context.getString(R.string.online_search_fragment_action_bar_title);
        longLabel = context.getString(R.string.online_search_fragment_action_bar_title);
        action = "CLASS_MenuDrawerActivity_Action_do_Shortcut_OnlineSearch";
        shortcutData
            = new ShortcutData(String.valueOf(1234),
                               shortLabel, longLabel,
                               Icon.createWithResource(context, R.mipmap.ico_menu_online_search_mideum_dark),
                               action);
        shortcutInfo = buildShortcutInfo(context, shortcutData);
        addShortcut(context, shortcutInfoList , shortcutInfo);

        // setDynamicShortcuts replaces every previously published dynamic shortcut with this list.
        // The call is skipped when the list is empty, which leaves any earlier set in place rather
        // than clearing it.
        if (0 < shortcutInfoList.size())
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
    }

    /**
     * Dispatches a shortcut launch. It returns without acting for a null or finishing activity, a
     * null intent, or an intent with no action. Unknown actions reach default and do nothing, so
     * ordinary launches are ignored.
     */
    public static void handleShortcut(MenuDrawerActivity activity, Intent intent) {

        Log.e(TAG,"shortcut");

        if (null == activity || activity.isFinishing())
            return;

        if (null == intent) {
            return;
        }

        if (null == intent.getAction())
            return;

        String action = intent.getAction();
        Log.e(TAG,"shortcut: " + action);

        switch(action) {
            case "CLASS_MenuDrawerActivity_Action_do_Shortcut_LocalSong":{
                // The analytics event is sent even when the target screen is already showing; only
                // the navigation is skipped.
                AnalyticsTracker.sendEvent(activity, TrackEvents.desktopShortcut, TrackEvents.playOfflineSongs, null, null, null);
                if (!(activity.getCurrentFragment() instanceof DownloadTabFragment))
                    MelnolinFragmentController.gotoDownloadTab(activity);
            }
            break;
            case "CLASS_MenuDrawerActivity_Action_do_Shortcut_RecentlySong": {
                AnalyticsTracker.sendEvent(activity, TrackEvents.desktopShortcut, TrackEvents.recentPlay, null, null, null);
                if (!(activity.getCurrentFragment() instanceof RecentlySongFragment))
                    MelnolinFragmentController.gotoRecentlySongs(activity);
            }
            break;
            case "CLASS_MenuDrawerActivity_Action_do_Shortcut_MusicRecognize": {
                AnalyticsTracker.sendEvent(activity, TrackEvents.desktopShortcut, TrackEvents.musicRecognitionA, null, null,null);
                // Unlike the two cases above, these actions go through selectMenuItem with a fixed
                // index (4 here, 0 for search) and have no check for the screen already showing.
                activity.selectMenuItem(4);
            }
            break;
            case "CLASS_MenuDrawerActivity_Action_do_Shortcut_OnlineSearch": {
                AnalyticsTracker.sendEvent(activity, TrackEvents.desktopShortcut, TrackEvents.searchTab, null, null,null);
                activity.selectMenuItem(0);
            }
            break;
            default:
                break;
        }
    }
}

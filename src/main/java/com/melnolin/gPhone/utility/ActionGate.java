/*
 * Gatekeeping checks run before user actions: a one-second click debounce, then login and network
 * state, and for playback the account's paid status, with an alert dialog shown whenever an action
 * is refused. isRapidClick keeps a single shared timestamp, so every caller of it,
 * checkNetworkAndLogin, checkNetwork and checkCanPlay, uses up the same one-second window.
 * checkClickInterval runs the same test without shared state, handing back the timestamp the
 * caller should keep.
 */
package com.melnolin.gPhone.utility;

import android.content.Context;
import android.util.Pair;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.MelnolinAlert;

public class ActionGate {

    ///////// General //////////////////////////////////////////////
    private static long lastClickTime;

    /**
     * Returns (true, lastClick) inside the window, leaving the caller's timestamp unchanged, else
     * (false, now) so the caller stores now; e.g. lastClick 5000 and now 5600 gives (true, 5000),
     * while now 6000 gives a delta of exactly 1000, which is not below 1000, so (false, 6000).
     */
    public static Pair<Boolean, Long> checkClickInterval(long lastClick) {
        Pair<Boolean, Long> result;
        result = new Pair<Boolean, Long>(false, 0l);

        long now = System.currentTimeMillis();
        long delta = now - lastClick;
        if (delta < 1000) {
            result = new Pair<Boolean, Long>(true, lastClick);
        } else {
            result = new Pair<Boolean, Long>(false, now);
        }

        return result;
    }

    /**
     * Only an accepted click moves lastClickTime, so repeated taps within a second of the last
     * accepted one are all rejected instead of extending the window.
     */
    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        long delta = now - lastClickTime;
        boolean result = false;
        if (delta < 1000) {
            result = true;
        } else {
            lastClickTime = now;
        }
        return result;
    }

    /**
     * Checks run in order and only the first failing one acts: a rapid click fails with no dialog,
     * offline shows code 9107, and no network shows code 9109 when isCheckRapid is true or a plain
     * confirm dialog otherwise; isCheckRapid does not affect the debounce itself.
     */
    public static boolean checkNetworkAndLogin(Context context, boolean isCheckRapid) {
        boolean result = true;

        // 快速點兩次無反應
        if (isRapidClick()) {
            result = false;
        } else if (AccountManager2.getInstance().isOffline()) {
            // 判斷未登入
            new MelnolinAlert().createDialogForCode(context, 9107).show();
            result = false;
        } else if (!DeviceUtility2.isNetworkAvailable(context)) {
            if (isCheckRapid) {
                showNetworkAlert(context);
            } else {
                MelnolinAlert.showConfirmDialog(context, context.getString(R.string.msg_no_network), null);
            }
            result = false;
        }
        return result;
    }

    /**
     * Returns true only for an opened paid account; otherwise it returns false, showing dialog
     * 9112 when there is no pay type id, dialog 2 when the pay type is not a paid type, and
     * nothing when it is a paid type that is not opened.
     */
    public static boolean checkCanPlay(Context context) {
        boolean result = false;

        // 判斷無網路
        if(!checkNetwork(context)){
            return false;
        }

        if (AccountManager2.getInstance().isOpenedPaid()) {
            // 已開通付費
            result = true;
        } else if (AccountManager2.getInstance().hasNoPayTypeId()) {
            // 尚未開通付費，開通項目為空
            String msg = context.getString(R.string.alert_only_first_30songs_for_users_without_paid_service);
            new MelnolinAlert().createDialog(context, 9112, MelnolinAlert.createMessageBundle(msg)).show();
        } else {
            if (!AccountManager2.getInstance().isPaidType()) {
                //尚未開通付費，開通項目不是有效的付費跟試用種類
                String msg = context.getString(R.string.alert_only_first_30songs);
                new MelnolinAlert().createDialog(context, 2, MelnolinAlert.createMessageBundle(msg)).show();
            }
        }

        return result;
    }

    ///////// Network //////////////////////////////////////////////
    private static void showNetworkAlert(Context context) {
        new MelnolinAlert().createDialogForCode(context, 9109).show();
    }

    public static boolean checkNetwork(Context context) {
        return checkNetworkAndLogin(context, true);
    }

}

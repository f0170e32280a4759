/*
 * Sends analytics events and screen views to Firebase Analytics and drops any whose codes carry a
 * blocked marker. sendEvent and sendScreenName both check their input, test it against a block
 * rule and pass formatted text to the empty logEvent. They then ask getAnalytics for a client,
 * which is null without Google Play services and which re-applies the account uid whenever it
 * changes. A screen view that gets logged becomes lastScreen; restorePendingScreen copies it into
 * pendingScreen so sendPendingScreen can report it again until clearPendingScreen drops it. All
 * state is static and shared by every caller.
 */
package com.melnolin.Tracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnolin.account.AccountManager2;
import com.melnolin.utility.DeviceUtility;

public class AnalyticsTracker {
    /**
     * Screen that sendPendingScreen re-sends. It is set only from lastScreen by
     * restorePendingScreen and stays set after sending.
     */
    private static TrackItem pendingScreen;
    /**
     * Last screen whose screen_view event was logged; it does not change when a screen is blocked
     * or analytics is unavailable.
     */
    private static TrackItem lastScreen;

    /**
     * Uid last passed to setUserId; it is empty until the first call, so the first client always
     * gets a uid.
     */
    private static String lastUserId = "";

    /**
     * Returns false when the category, action or label code contains its blocked marker anywhere,
     * so "XC9999" in c blocks just as "C9999" does. Null items and empty codes pass, and p1 and p2
     * are not checked.
     */
    private static boolean isEventAllowed(TrackItem c, TrackItem a, TrackItem l, TrackItem p1, TrackItem p2) {
        if (c != null && !TextUtils.isEmpty(c.code)) {
            if (c.code.contains("C9999"))
                return false;
        }

        if (a != null && !TextUtils.isEmpty(a.code)) {
            if (a.code.contains("A9999"))
                return false;
        }

        if (l != null && !TextUtils.isEmpty(l.code)) {
            if (l.code.contains("L9999"))
                return false;
        }

        return true;
    }

    /**
     * Synchronized so the compare-and-set of lastUserId runs for one caller at a time. Returns
     * null when Play services report anything but SUCCESS, and callers then skip sending.
     */
    public synchronized static FirebaseAnalytics getAnalytics(Context context) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {// check GooglePlay service
            return null;
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        String userId = AccountManager2.getInstance().getUid();
        // An empty lastUserId counts as a change, so while the uid stays empty setUserId is called
        // on every request.
        boolean userIdChanged = TextUtils.isEmpty(lastUserId) || !lastUserId.equals(userId);

        if (userIdChanged) {
            mFirebaseAnalytics.setUserId(userId);
            lastUserId = userId;
        }

        return mFirebaseAnalytics;
    }

    /**
     * Builds one slot of the log text. For example, label "Home" and code "S1" in slot
     * "ScreenName" give " ScreenName=(Home, S1); ", and a null item prints null for both.
     */
    private static String formatParam(TrackItem item, String slot) {
        if (item == null) {
            return " " + slot + "=(" + "null" + ", " + "null" + "); ";
        }

        return " " + slot + "=(" + item.label + ", " + item.code + "); ";
    }

    /**
     * Requires a context that is a live activity and a category with a code; otherwise nothing is
     * built or sent. Any exception while building or sending is printed and swallowed.
     */
    public static void sendEvent(Context context, TrackItem c, TrackItem a, TrackItem l, TrackItem p1, TrackItem p2) {
        if (context == null) {
            return;
        }

        if (c == null || TextUtils.isEmpty(c.code)) {
            return;
        }

        if (!DeviceUtility.isActivityAlive(context)) {
            return;
        }

        try {
            boolean allowed = isEventAllowed(c, a, l, p1, p2);

            String allowedTxt = String.valueOf(allowed);

            TrackItem versionItem = TrackEvents.versionInfo;
            final String evStr = formatParam(versionItem, "EV");
            final String ecStr = formatParam(c, "EC");
            final String eaStr = formatParam(a, "EA");
            final String elStr = formatParam(l, "EL");
            final String ep1Str = formatParam(p1, "EP1");
            final String ep2Str = formatParam(p2, "EP2");

            // This text goes to logEvent, which is called before the block check, so blocked
            // events reach it too.
            String msg = "sendEventToGA:" + allowedTxt + evStr + ecStr + eaStr + elStr + ep1Str + ep2Str;
            logEvent(context, msg, allowed);

            if (!allowed)
                return;

            FirebaseAnalytics analytics = getAnalytics(context);
            if (analytics == null)
                return;

            // EV and EC are always set, and versionItem is read without a null check, so a null
            // version item ends in the catch. The other slots are added only when their codes are
            // non-empty, so absent items leave no key.
            Bundle params = new Bundle();
            params.putString("EV", versionItem.code);
            params.putString("EC", c.code);

            if (a != null && !TextUtils.isEmpty(a.code))
                params.putString("EA", a.code);
            if (l != null && !TextUtils.isEmpty(l.code))
                params.putString("EL", l.code);
            if (p1 != null && !TextUtils.isEmpty(p1.code))
                params.putString("EP1", p1.code);
            if (p2 != null && !TextUtils.isEmpty(p2.code))
                params.putString("EP2", p2.code);

            // Every custom event goes out under the single name E0001; the codes in the bundle
            // tell the events apart.
            analytics.logEvent("E0001", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logging is disabled.
    private static void logEvent(Context context, String msg, boolean allowed) {
    }

    /**
     * Does nothing until restorePendingScreen has copied a logged screen, and it leaves
     * pendingScreen set afterwards.
     */
    public static void sendPendingScreen(Activity activity) {
        if (pendingScreen == null)
            return;

        sendScreenName(activity, pendingScreen);
    }

    public static void sendScreenName(Activity activity, TrackItem screenName) {
        try {
            if (activity == null)
                return;
            if (activity.isFinishing())
                return;

            if (screenName == null || TextUtils.isEmpty(screenName.code))
                return;

            boolean allowed = isScreenAllowed(screenName);

            String allowedTxt = String.valueOf(allowed);
            String snStr = formatParam(screenName, "ScreenName");

            logEvent(activity, "sendScreenNameToGA:" + allowedTxt + snStr, allowed);

            if (!allowed)
                return;

            FirebaseAnalytics analytics = getAnalytics(activity);
            if (analytics == null)
                return;

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName.code);

            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

            // Recorded only after logEvent returns without an exception, so a failed send keeps
            // the previous screen.
            lastScreen = screenName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks any code containing S9999. Null or empty codes pass here, though sendScreenName
     * already returns before calling it with them.
     */
    private static boolean isScreenAllowed(TrackItem screenName) {
        if (screenName == null || TextUtils.isEmpty(screenName.code))
            return true;

        if (screenName.code.contains("S9999"))
            return false;

        return true;
    }

    public static void clearPendingScreen() {
        pendingScreen = null;
    }

    public static void restorePendingScreen() {
        pendingScreen = lastScreen;
    }
}

/*
 * Records songs played for the signed-in account in a content provider, batches those rows into
 * JSON reports sent to a server, keeps daily and freemium play counters in account preferences,
 * and forwards screens, events, exceptions and timings to Google Analytics. addSongRecord builds
 * up rows that have no uuid, keeping one counted row per song and type. dispatchMusicRecord then
 * stamps those rows with the session id, version name and login timestamp, groups them by that
 * triple, posts the result and deletes every stamped row once the server reports success. Before
 * each hit that carries the user, the analytics senders set custom dimension 1 to the uid.
 */
package com.melnolin.gPhone.account;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.ReportApi;
import com.melnolin.provider.RecordContract;
import com.melnolin.gPhone.util.Log;
import com.melnolin.utility.DeviceUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MelnolinTracker {
    private static final String TAG = MelnolinTracker.class.getName();
    public static final String Screen_key = TAG + ".ScreenKey";
    public static final String Screen_key_isFromLoseless = TAG + ".ScreenKey.FromLoseless";
    public static final String Screen_key_isFromLoselessHot = TAG + ".ScreenKey.375";

    private Context context;

    private MelnolinTracker(Context context) {
        this.context = context;
    }

    /**
     * Returns a fresh object on each call; the state lives in the content provider, preferences
     * and analytics tracker, so separate instances see the same data.
     */
    public static MelnolinTracker getInstance(Context context) {
        return new MelnolinTracker(context);
    }

    public void dispatchRecord() {
        dispatchMusicRecord();
    }

    /**
     * A single play or download event; type takes one of the constants below and goes straight
     * into the provider row.
     */
    public static class SongRecord {
        public static final int PLAYED = 1;
        public static final int DOWNLOADED = 2;
        public static final int HQUALITY = 3;

        private String songId;
        private int type;

        public SongRecord(String songId, int type) {
            this.songId = songId;
            this.type = type;
        }

        /**
         * Only song_id and type are filled in; addSongRecord adds count, and uuid stays unset
         * until dispatchMusicRecord stamps the row.
         */
        public ContentValues getContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("song_id", songId);
            cv.put("type", type);
            return cv;
        }
    }

    public static final String ACTION_CLICK = "點擊";
    public static final String ACTION_SINGER = "歌手";
    public static final String ACTION_ALBUM = "專輯";
    public static final String ACTION_VEDIO = "影音";
    public static final String ACTION_LYRIC_DYNAMIC = "歌詞 (有-動態)";
    public static final String ACTION_LYRIC_STATIC = "歌詞 (有-靜態)";
    public static final String ACTION_LYRIC_VOID = "歌詞 (無)";
    public static final String ACTION_SLIDE = "滑動";

    public static final String CATEGORY_BANNER = "首頁banner";
    public static final String CATEGORY_VIEW = "畫面瀏覽";
    public static final String CATEGORY_UI = "UI操作";
    public static final String CATEGORY_MESSAGE = "軟體訊息";

    public synchronized void dispatchMusicRecord() {
        try {
            String uuid = MelnolinAccountManager.getInstance().getActiveAccount().sessionId;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
            // The parsed login time is used only in the log line below, but if lastLoginTime
            // cannot be parsed, the catch at the end aborts the whole dispatch before any row is
            // stamped.
            java.util.Date tempDate = sdf.parse(MelnolinAccountManager.getInstance().getActiveAccount().lastLoginTime);
            long timestamp = MelnolinAccountManager.getInstance().getActiveAccount().lastLoginTimestamp;
            ContentValues cv = new ContentValues();
            cv.put("uuid", uuid);
            cv.put("version_name", versionName);
            cv.put("timestamp", timestamp);
            // Only rows that were never stamped get the current identity. Rows from an earlier
            // dispatch that failed keep their old uuid, version and timestamp and are reported
            // again beside the new ones. For example, if session A failed and session B
            // dispatches, the report has two groups.
            int rows = context.getContentResolver().update(RecordContract.CONTENT_URI, cv, "uuid is null", null);
            Log.d(TAG, "update " + rows + " records with uuid=" + uuid + ", version name=" + versionName + ", timestamp=" + tempDate.getTime() / 1000);
            Log.d(TAG, "update " + rows + " records with uuid=" + uuid + ", version name=" + versionName + ", timestamp=" + timestamp);

            JSONObject report;
            JSONArray reportArray = new JSONArray();
            // DISTINCT applies to the whole select list, so each returned row is one unique (uuid,
            // version_name, timestamp) group, and each becomes one report object.
            Cursor userCursor = context.getContentResolver().query(RecordContract.CONTENT_URI, new String[]{"DISTINCT uuid", "version_name", "timestamp"}, null, null, null);
            try {
                // On an empty cursor isAfterLast is true at once, so no report is built and
                // nothing is sent.
                userCursor.moveToFirst();
                while (!userCursor.isAfterLast()) {
                    report = new JSONObject();
                    report.put("uuid", userCursor.getString(userCursor.getColumnIndexOrThrow("uuid")));
                    report.put("version", userCursor.getString(userCursor.getColumnIndexOrThrow("version_name")));
                    report.put("ts", userCursor.getLong(userCursor.getColumnIndexOrThrow("timestamp")));

                    JSONObject record;
                    JSONArray logArray = new JSONArray();
                    // The log rows are selected by uuid, version and timestamp.
                    Cursor recordCursor = context.getContentResolver().query(RecordContract.CONTENT_URI, null, "uuid=? AND version_name=? AND timestamp=?", new String[]{userCursor.getString(userCursor.getColumnIndexOrThrow("uuid")), userCursor.getString(userCursor.getColumnIndexOrThrow("version_name")), String.valueOf(userCursor.getLong(userCursor.getColumnIndexOrThrow("timestamp")))}, null);
                    try {
                        recordCursor.moveToFirst();
                        while (!recordCursor.isAfterLast()) {
                            record = new JSONObject();
                            // song_id is stored as text and sent as a number; an id that is not
                            // numeric throws here, and the outer catch drops the whole dispatch.
                            record.put("songid", Integer.valueOf(recordCursor.getString(recordCursor.getColumnIndexOrThrow("song_id"))));
                            record.put("type", recordCursor.getInt(recordCursor.getColumnIndexOrThrow("type")));
                            record.put("count", recordCursor.getInt(recordCursor.getColumnIndexOrThrow("count")));
                            logArray.put(record);
                            recordCursor.moveToNext();
                        }
                    } finally {
                        recordCursor.close();
                    }
                    report.put("log", logArray);

                    Log.d(TAG, "report=" + report.toString());
                    reportArray.put(report);
                    userCursor.moveToNext();
                }
            } finally {
                userCursor.close();
            }

            Log.d(TAG, "reportArray=" + reportArray.toString());

            // No request is made when there are no rows at all, stamped or not.
            if (reportArray.length() > 0) {
                // dispatch to MelnoLin server
                String requestString = MelnolinAccountManager.getInstance().getAuthIdString()
                        + "hwid=" + DeviceUtility.getDeviceId(context)
                        + "&content=" + reportArray.toString()
                        + "&";
                // The callback below decides whether the stored rows are deleted; the rows stay in
                // the provider until it reports success.
                ReportApi reportTask = new ReportApi(context);
                reportTask.setApiCallback(new ReportApi.ApiCallback() {
                    @Override
                    public void onCompleted(ReportApi.Result result, MelnolinRESTTask.Response response) {

                        // A transport error and a server-side refusal are told apart. Both keep
                        // the rows, so they are sent again on the next dispatch.
                        if (response.getError() != null) {
                            Log.e(TAG, "Dispatch Music Record failed...");
                        } else {
                            if (result.isSuccess) {
                                // delete dispatched records if success
                                int deleteRows = context.getContentResolver().delete(RecordContract.CONTENT_URI, "uuid is not null", null);
                                Log.i(TAG, "Dispatch Music Record successful! Delete " + deleteRows + " records.");
                            } else {
                                Log.e(TAG, "Dispatch Music Record failed...: " + result.reason);
                            }
                        }
                    }
                });
                reportTask.execute(requestString);
            }
        } catch (Exception e) {
            Log.e(TAG, "Dispatch Music Record failed...: " + e.toString());
        }
    }

    public void addSongRecord(SongRecord record) {
        try {
            // Looks for the pending (unstamped) row for the same song and type; stamped rows are
            // ignored, so a song played after a dispatch starts a new row.
            Cursor cursor = context.getContentResolver().query(RecordContract.CONTENT_URI, null, "song_id = ? AND uuid is null AND type = ?", new String[]{record.songId, Integer.toString(record.type)}, null);
            // First play inserts count 1 and later plays increase it. For example, song 42 played
            // three times before a dispatch gives one row with count 3.
            if (cursor.getCount() == 0) {
                ContentValues cv = record.getContentValues();
                cv.put("count", 1);
                context.getContentResolver().insert(RecordContract.CONTENT_URI, cv);
                Log.i(TAG, "Insert song record " + record.songId);
            } else {
                cursor.moveToFirst();
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                ContentValues cv = new ContentValues();
                cv.put("count", count + 1);
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // The update targets the single row by its _id, so other rows for the same song
                // under other uuids are left untouched.
                Uri uri = Uri.withAppendedPath(RecordContract.CONTENT_URI, String.valueOf(id));
                context.getContentResolver().update(uri, cv, null, null);
                Log.i(TAG, "update song record " + record.songId + " to " + uri.toString());
            }
            cursor.close();
        } catch (Exception e) {
            Log.w(TAG, "Failed to insert song record: " + e.toString());
        }
    }

    private static final String ARGS_TODAY = "ARGS_TODAY";
    private static final String ARGS_TODAY_COUNT = "ARGS_TODAY_COUNT";

    /**
     * The date check runs first, so a count left over from an earlier day is zeroed before the
     * increment. For example, stored date yesterday with count 17 gives a count of 1 after this
     * call.
     */
    public void addTodaySongRecord() {
        initTodayRecord();
        int count = AccountSharedPreferences.getInt(context, ARGS_TODAY_COUNT);
        AccountSharedPreferences.putInt(context, ARGS_TODAY_COUNT, count + 1);
        Log.i(TAG, "Update today record: " + AccountSharedPreferences.getString(context, ARGS_TODAY)
                + ", " + AccountSharedPreferences.getInt(context, ARGS_TODAY_COUNT));
    }

    /**
     * Also runs the date check, so reading on a new day returns 0 even if nothing was played yet.
     */
    public int getTodayRecordCount() {
        initTodayRecord();
        Log.i(TAG, "Count: " + AccountSharedPreferences.getInt(context, ARGS_TODAY_COUNT));
        return AccountSharedPreferences.getInt(context, ARGS_TODAY_COUNT);
    }

    /**
     * Compares dates as formatted strings in the default time zone. Any difference, including an
     * empty stored value, counts as a new day.
     */
    private void initTodayRecord() {

        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todayString = sdf.format(d);

        String day = AccountSharedPreferences.getString(context, ARGS_TODAY);
        if (!day.equals(todayString)) {
            AccountSharedPreferences.putString(context, ARGS_TODAY, todayString);
            AccountSharedPreferences.putInt(context, ARGS_TODAY_COUNT, 0);
            // A new day also clears the freemium exceed-notified flag, so that notice can be shown
            // again.
            AccountSharedPreferences.putBoolean(context, FREEMIUM_TODAY_EXCEED_NOTIFIED, false);
        }
    }

    private static final String FREEMIUM_TODAY_COUNT = "FREEMIUM_TODAY_COUNT";
    private static final String FREEMIUM_TODAY_EXCEED_NOTIFIED = "ARGS_TODAY_EXCEED_NOTIFIED";

    /**
     * Unlike the today counter, this one has no date check; only initFreemiumRecord sets it back
     * to zero.
     */
    public void addFreemiumRecordCount() {

        int count = AccountSharedPreferences.getInt(context, FREEMIUM_TODAY_COUNT);
        AccountSharedPreferences.putInt(context, FREEMIUM_TODAY_COUNT, count + 1);
    }

    public int getFreemiumRecordCount() {

        return AccountSharedPreferences.getInt(context, FREEMIUM_TODAY_COUNT);
    }

    public void initFreemiumRecord() {

        AccountSharedPreferences.putInt(context, FREEMIUM_TODAY_COUNT, 0);
    }

    /**
     * Custom dimension 1 is set on the shared tracker, so it stays on later hits as well as this
     * exception hit.
     */
    public void sendExceptionToGA(String description, boolean isFatal){
        EasyTracker easyTracker = EasyTracker.getInstance(context);

        easyTracker.set(Fields.customDimension(1), MelnolinAccountManager.getInstance().
                getUid());
        easyTracker.send(MapBuilder.createException(description, isFatal).build());
    }


    /**
     * The session-control field marks the next hit sent through this tracker as a session start.
     * getDefaultTracker can return null before any tracker is created, hence the check.
     */
    public void startGASession(){
        Tracker tracker = GoogleAnalytics.getInstance(context).getDefaultTracker();
        if(tracker != null)
            tracker.set("&sc","start");

    }

    /**
     * Sets the session-control field to end, which takes effect on the next hit sent through
     * EasyTracker; nothing is sent here.
     */
    public void endGASession(){
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.set("&sc","end");
    }

    public void sendScreenStartToGA(String screenName) {
        Tracker easyTracker = EasyTracker.getInstance(context);

        // The screen name set here sticks to the tracker, so later events and timings are also
        // tied to this screen until sendScreenStopToGA clears it.
        easyTracker.set("&cd", screenName);
        easyTracker.set(Fields.customDimension(1), MelnolinAccountManager.getInstance().
                getUid());
        easyTracker.send(MapBuilder.createAppView().build());

    }

    public void sendScreenStopToGA() {
        Tracker easyTracker = EasyTracker.getInstance(context);

        // Clearing the screen name and then sending an app view records a hit with no screen set.
        easyTracker.set("&cd", null);
        easyTracker.set(Fields.customDimension(1), MelnolinAccountManager.getInstance().
                getUid());
        easyTracker.send(MapBuilder.createAppView().build());
    }

    public void sendSocialInteraction(String socialNetwork, String action, String target) {

        Tracker easyTracker = EasyTracker.getInstance(context);


        easyTracker.set(Fields.customDimension(1), MelnolinAccountManager.getInstance().
                getUid());
        easyTracker.send(MapBuilder.createSocial(socialNetwork, action, target).build());

    }

    public void sendEventToGA(String category, String action, String label, long value) {
        EasyTracker easyTracker = EasyTracker.getInstance(context);

        easyTracker.set(Fields.customDimension(1), MelnolinAccountManager.getInstance().
                getUid());
        easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());

    }

    /**
     * Reads the screen name stored under Screen_key; no hit is sent when it is missing or empty.
     */
    public void sendScreenDefinableNameToGA(Bundle bundle) {
        String screenName = bundle.getString(Screen_key);
        if (!TextUtils.isEmpty(screenName)){
            sendScreenStartToGA(screenName);
        }
    }

    /**
     * Sends a timing hit, where value is the measured duration, tagged with the current uid like
     * the other hits.
     */
    public void sendUserTimingToGA(String category, long value, String name, String pageTitle){
        Tracker easyTracker = EasyTracker.getInstance(context);

        easyTracker.set(Fields.customDimension(1), MelnolinAccountManager.getInstance().
                getUid());
        easyTracker.send(MapBuilder.createTiming(category, value, name, pageTitle).build());
    }
}

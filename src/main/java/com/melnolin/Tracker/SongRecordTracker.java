/*
 * Stores play records through a content provider, batches unsent ones under a generated uuid and
 * reports them through ReportApi, alongside a per-day play counter kept in AccountPrefs.
 * addSongRecord inserts rows built by SongRecord.toContentValues. reportSongRecords stamps rows
 * that have no uuid yet, reads every stamped batch of the chosen types, turns them into JSON and
 * hands one query string to the api. deleteSongRecords removes rows by batch uuid. The counter
 * methods call resetDailyCountIfNeeded first, so a new calendar day starts the count at zero.
 */
package com.melnolin.Tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tordenia.utility.TimeUtils;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.provider.RecordContract;
import com.melnolin.restapi.ReportApi;
import com.melnolin.utility.DeviceUtility;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongRecordTracker {

    /**
     * A null record or a failing insert is caught and only passed to the empty log.
     */
    public static void addSongRecord(Context context, SongRecord record) {
        if (context == null) {
            return;
        }
        try {
            ContentValues songRecordValues = record.toContentValues();
            context.getContentResolver().insert(RecordContract.CONTENT_URI, songRecordValues);
            log("Insert song record " + record.song.getGuid());
        } catch (Exception e) {
            log("Failed" + " addSongRecord: " + e.toString());
        }
    }

    // Daily shared pref
    public static void addTodayRecordCount(Context context) {
        if (context == null) {
            return;
        }

        // The reset must run before the read, or the previous day's count would be incremented
        // into today's.
        resetDailyCountIfNeeded(context);

        AccountPrefs ap = AccountPrefs.getInstance();

        int todayCount = ap.getIntOrDefault(context, "ARGS_TODAY_COUNT", 0);
        todayCount++;

        ap.putInt(context, "ARGS_TODAY_COUNT", todayCount);

        log("addTodayRecordCount: " + todayCount);
    }

    /**
     * Joins one uuid=? per id with " or ", so three ids give "uuid=? or uuid=? or uuid=?" with the
     * ids bound in the same order; the break keeps a trailing or off the last term. Any exception,
     * including one from a null context or list, is caught.
     */
    public static void deleteSongRecords(Context context, ArrayList<String> uuids) {
        try {
            String whereCondition = "";
            String[] whereParams = uuids.toArray(new String[(uuids.size())]);
            for (int i = 0; i < uuids.size(); i++) {
                whereCondition += "uuid=?";
                if (i == (uuids.size() - 1)) {
                    break;
                }

                whereCondition += " or ";
            }

            logMarker(context, "Before delete");
            int result = context.getContentResolver().delete(RecordContract.CONTENT_URI, whereCondition, whereParams);
            log("Delete successful!: " + result + ", " + whereCondition + ", " + Arrays.toString(whereParams));
            logMarker(context, "After delete");
        } catch (Exception e) {
            log("Failed" + " deleteSongRecord: " + e.toString());
        }
    }

    public static int getTodayRecordCount(Context context) {
        if (context == null) {
            return 0;
        }

        resetDailyCountIfNeeded(context);

        AccountPrefs ap = AccountPrefs.getInstance();

        int todayCount = ap.getIntOrDefault(context, "ARGS_TODAY_COUNT", 0);
        log("getTodayRecordCount: " + todayCount);

        return todayCount;
    }

    /**
     * Synchronized so two reports cannot stamp and read the same rows at once. With
     * forTrackOnDemandOnly false it handles types 9, 10 and 11, the podcast types from SongRecord,
     * and adds podcast_id, name and url to each entry. With true it handles every other type and
     * sends only song id, type, count and play time.
     */
    public static synchronized void reportSongRecords(Context context, ReportApi mApi, boolean forTrackOnDemandOnly) {
        if (context == null) {
            return;
        }

        Cursor time_cursor = null;
        Cursor cursor = null;
        try {
            log("reportSongRecord...");

            // A random UUID with its dashes removed names the new batch; the batch stores the last
            // login timestamp, not the current time.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            long ts = AccountManager2.getInstance().getLastLoginTimestamp();
            String tsStr = TimeUtils.formatTimestampSeconds(ts);
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            ContentValues cv = new ContentValues();
            cv.put("uuid", uuid);
            cv.put("version_name", version);
            cv.put("timestamp", ts);

            // Only rows without a uuid are stamped, so rows stamped by an earlier call keep their
            // own uuid and are read again below until they are deleted.
            String updateSelection = "uuid is null";
            String updateSelectionType = " AND (type==? OR type==? OR type==?) ";
            String querySelection = "type==? OR type==? OR type==? ";

            if (!forTrackOnDemandOnly) {
                updateSelection += updateSelectionType;
            } else {
                updateSelection += " AND type!=? AND type!=? AND type!=? ";
                querySelection = "type!=? AND type!=? AND type!=? ";
            }

            // The update and the query bind the same three type values, so both selections must
            // keep exactly three placeholders.
            String[] selectionArgs = new String[]{String.valueOf(9), String.valueOf(10), String.valueOf(11)};

            int result = context.getContentResolver().update(RecordContract.CONTENT_URI, cv, updateSelection, selectionArgs);
            log("Update=" + result + ", uuid=" + uuid + ", timestamp=" + ts + "/" + tsStr);

            JSONArray j_array = new JSONArray();

            // Returns one row per distinct batch uuid of the chosen types, and each row drives one
            // pass of the outer loop.
            time_cursor = context.getContentResolver().query(RecordContract.CONTENT_URI,
                    new String[]{"DISTINCT uuid", "version_name", "timestamp"},
                    querySelection, selectionArgs, null);

            if (time_cursor == null) {
                return;
            }
            time_cursor.moveToFirst();

            while (!time_cursor.isAfterLast()) {
                JSONObject j = new JSONObject();
                uuid = time_cursor.getString(time_cursor.getColumnIndexOrThrow("uuid"));
                j.put("uuid", uuid);
                j.put("version", time_cursor.getString(time_cursor.getColumnIndexOrThrow("version_name")));
                j.put("ts", time_cursor.getLong(time_cursor.getColumnIndexOrThrow("timestamp")));

                JSONArray jsonA = new JSONArray();

                // Reads every row of the batch regardless of type. A null or empty result returns
                // from the whole method, so batches already built are not sent.
                cursor = context.getContentResolver().query(RecordContract.CONTENT_URI, null, "uuid=?", new String[]{uuid}, null);
                if (cursor == null) {
                    return;
                } else if (cursor.getCount() == 0) {
                    cursor.close();
                    return;
                }

                cursor.moveToFirst();

                // Each batch that has rows gives its uuid to the api before its rows are read.
                mApi.addUuid(uuid);

                while (!cursor.isAfterLast()) {
                    JSONObject entry = new JSONObject();

                    String songId = cursor.getString(cursor.getColumnIndexOrThrow("song_id"));
                    entry.put("songid", songId);
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    entry.put("type", type);
                    int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                    entry.put("count", count);
                    String play_time = cursor.getString(cursor.getColumnIndexOrThrow("play_time"));
                    if (!TextUtils.isEmpty(play_time))
                        entry.put("play_time", play_time);

                    if (!forTrackOnDemandOnly) {
                        String podcast_id = cursor.getString(cursor.getColumnIndexOrThrow("podcast_id"));
                        if (!TextUtils.isEmpty(podcast_id))
                            entry.put("podcast_id", podcast_id);

                        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        if (!TextUtils.isEmpty(name))
                            entry.put("name", name);

                        String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                        if (!TextUtils.isEmpty(url))
                            entry.put("url", url);
                    }

                    jsonA.put(entry);
                    cursor.moveToNext();
                }

                j.put("log", jsonA);
                j_array.put(j);
                // Closing here frees the cursor before the variable is reused for the next batch;
                // the finally block closes whatever is still open after an early return or an
                // exception.
                cursor.close();

                time_cursor.moveToNext();
            }

            time_cursor.close();

            // Nothing is sent when no batch was found.
            if (j_array.length() > 0) {
                String content = "content=" + URLEncoder.encode(j_array.toString(), "UTF-8");

                String consumerKey = AccountManager2.getInstance().buildAuthQuery();

                // The auth query is prepended exactly as returned, followed by hwid and the
                // URL-encoded JSON, each ending with &; the api receives this string as its only
                // argument.
                String urlQuery =  consumerKey +
                        "hwid=" + DeviceUtility.getDeviceId(context) +
                        "&" + content + "&";

                log(urlQuery);
                String[] urlQueries = {urlQuery};
                mApi.execute(urlQueries);
            }
        } catch (Exception e) {
            log("Failed" + " reportSongRecord...: " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (time_cursor != null && !time_cursor.isClosed()) {
                time_cursor.close();
            }
        }
    }

    // Logging is disabled.
    public static void log(String errMsg) {
    }

    // Logging is disabled.
    public static void logMarker(Context context, String msg) {
    }

    /**
     * Compares today's date, formatted yyyy-MM-dd in the default time zone, with the stored day.
     * When they differ, including when no day is stored, it stores today and sets the count and
     * the exceeded-notified flag back to their starting values.
     */
    private static void resetDailyCountIfNeeded(Context context) {
        if (context == null) {
            return;
        }

        Date today = new Date();
        SimpleDateFormat sdlformat = new SimpleDateFormat("yyyy-MM-dd");
        String curDate = sdlformat.format(today);

        AccountPrefs ap = AccountPrefs.getInstance();
        String userDailyPrefDate = ap.getStringOrEmpty(context, "ARGS_TODAY");

        if (!userDailyPrefDate.equals(curDate)) {
            ap.putString(context, "ARGS_TODAY", curDate);
            ap.putInt(context, "ARGS_TODAY_COUNT", 0);
            ap.putBoolean(context, "ARGS_TODAY_EXCEED_NOTIFIED", false);
        }
    }
}

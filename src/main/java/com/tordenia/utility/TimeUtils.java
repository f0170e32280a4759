/*
 * Static helpers that format the current time, turn second or millisecond counts into clock text,
 * reshape a compact date string, parse colon-separated times into seconds and format timestamps in
 * GMT+8. The methods share no state. The current time comes from System.currentTimeMillis or
 * android.text.format.Time.
 */
package com.tordenia.utility;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Time and date formatting helpers (HH:mm:ss, durations, timestamps, etc.).
 */
public class TimeUtils {

    private static final String TAG = "l";

    /**
     * Formats the current time using the given SimpleDateFormat pattern.
     * @param pattern SimpleDateFormat pattern
     * @return formatted date
     */
    public static String formatDate(String pattern) {
        // Locale.US fixes the symbols and digits, while the device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 目前時間的秒數
     */
    public static String getCurrentTimeSeconds(){
        // Integer division drops the milliseconds, so 12345678 gives "12345".
        return String.valueOf(System.currentTimeMillis()/1000);
    }

    public static String formatHms(final int seconds) {
        // Hours are not wrapped at 24, so 3725 gives 01:02:05 and 90000 gives 25:00:00.
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public static String formatMinutesSeconds(final int milliSeconds) {
        // Values at or below 0, or from 150000000 up, give 00:00. Minutes are not folded into
        // hours, so 125500 gives 02:05 and 6000000 gives 100:00.
        if(milliSeconds <= 0 || milliSeconds >=150000000){
            return "00:00";
        }else {
            int seconds = milliSeconds / 1000;
            int min = seconds / 60;
            int sec = seconds % 60;
            return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
        }
    }

    public static String formatMinutes(final int seconds){
        return String.format("%d 分鐘", seconds/60);
    }

    /**
     * 將日期文字 202002202000 變成 2020/02/20 20:00
     * @param date
     * @return 轉換後的日期文字，失敗時回傳原文字
     */
    public static String formatDateTimeString(final String date) {
        String formatedDate = date;
        try {
            // The fixed offsets need at least twelve characters, and characters after the twelfth
            // are dropped. A shorter or null input throws inside the try and is returned
            // unchanged.
            formatedDate = date.substring(0,4) + "/" + date.substring(4,6) + "/" + date.substring(6,8)+ " " + date.substring(8,10) + ":" + date.substring(10,12);
        }catch (Exception e){
            e.printStackTrace();
        }
        return formatedDate;
    }

    /**
     * 將時間文字轉換成秒
     * 12:01:00 --> 43260
     * 12:01 --> 721
     * @param timeWord 時間(hh:mm:ss)
     * @return 秒數
     */
    public static int parseTimeToSeconds(final String timeWord){
        int getSecond = 0;
        try {
            if(TextUtils.isEmpty(timeWord)) return getSecond;
            // A plain optionally signed number is taken as a seconds count as it stands.
            if(isNumeric(timeWord)){
                getSecond = Integer.valueOf(timeWord);
                Log.e(TAG, "1. timeWord: " + timeWord + ", getSecond: " + String.valueOf(getSecond));
                return getSecond;
            }
            String HMTime[] = timeWord.split(":");
            for (int i = 0; i < HMTime.length; i++) {
                // Each part is weighted by 60 to the power of its distance from the right, so
                // 1:02:03 gives 3723. A non-numeric part throws, and the sum built before it is
                // returned.
                getSecond += Integer.valueOf(HMTime[i]) * Math.pow(60, (HMTime.length - 1 - i));
            }
            Log.e(TAG, "2. timeWord: " + timeWord + ", getSecond: " + String.valueOf(getSecond));
        }catch (Exception e){
            e.printStackTrace();
        }
        return getSecond;

    }

    /**
     * 將毫秒時間戳轉換成 GMT+8 時區的 yyyy-MM-dd HH:mm:ss z 格式
     * @param timeStamp 毫秒時間戳
     * @return 日期時間
     */
    public static String formatGmt8Timestamp(final long timeStamp){
        String formatDateTime = "";
        try {
            Date date = new Date(timeStamp);
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            // Fixing the zone makes the text independent of the device's zone, and z prints that
            // zone's name.
            simpleFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            formatDateTime = simpleFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatDateTime;
    }

    /**
     * Get current time, in millis since epoch January 1, 1970 GMT.
     */
    public static long getNowMillis() {
        Time now = new Time();
        now.setToNow();
        // Time keeps only whole seconds, so the milliseconds part of this value is always zero.
        return now.toMillis(true);
    }

    /**
     * Get current time, in seconds since epoch January 1, 1970 GMT.
     */
    public static long getNowSeconds() {
        Time now = new Time();
        now.setToNow();
        return now.toMillis(true)/1000;
    }

    public static boolean isNumeric(String str){
        // An optional sign followed by any number of digits, so the empty string and a lone sign
        // also match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static String getCompactTimestamp(){
        // Seventeen digits running from year to milliseconds, in the device's time zone.
        return formatDate("yyyyMMddHHmmssSSS");
    }

    /**
     * format second to date
     * @param seconds is LONG type
     */
    public static String formatTimestampSeconds(long seconds) {
        // Seconds are multiplied to milliseconds before formatting in GMT+8.
        return formatGmt8Timestamp(seconds * 1000);
    }

    public static Date getNowDate() {
        Date currentTime = new Date(System.currentTimeMillis());
        return currentTime;
    }

}

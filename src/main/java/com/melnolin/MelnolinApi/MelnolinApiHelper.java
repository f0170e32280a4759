package com.melnolin.MelnolinApi;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.AesCipher;
import com.melnolin.gPhone.R;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The key table of the backend. checkversion answers with an XML document whose root holds one
 * element per key, its text the URL of that key or a configuration value (versionCode,
 * checkStatusTime, myplaylist_menu...). LauncherActivity stores that answer encrypted through
 * saveEncryptTable, and every later lookup reads it. The URL of checkversion itself is the
 * setting backend_bootstrap_url.
 */
public class MelnolinApiHelper {
    private static final String TAG = "MelnolinApiHelper";
    private static final String PREFS_TABLE = "melnolin_api_table";
    private static final String KEY_ENCRYPT_TABLE = "encrypt_table";
    private static final String PREFS_SETTINGS = "backend_settings";

    /**
     * The stored text the table below was read from, so it is decrypted once per save.
     */
    private static String sTableSource;
    private static Map<String, String> sTable = new HashMap<String, String>();

    /**
     * Returns the URL or value of a key, or "" when the table holds no such key.
     */
    public static String getRequestUrl(Context context, String key) {
        if ("checkversion".equals(key)) {
            return getSetting(context, R.string.backend_bootstrap_url);
        }
        String value = readTable(context).get(key);
        return value == null ? "" : value;
    }

    /**
     * The heads of the web pages (fet_signin, fb_email, fb_signup, fb_bind, over) stand in the
     * same table.
     */
    public static String getUrl(Context context, String key) {
        return getRequestUrl(context, key);
    }

    public static void saveEncryptTable(Context context, String encrypted) {
        context.getSharedPreferences(PREFS_TABLE, Context.MODE_PRIVATE).edit()
                .putString(KEY_ENCRYPT_TABLE, encrypted).commit();
    }

    /**
     * A setting that points the app at its hosts: the preference of the resource's name in
     * backend_settings when one is set, else the resource's value.
     */
    public static String getSetting(Context context, int resId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);
        String value = prefs.getString(context.getResources().getResourceEntryName(resId), null);
        return TextUtils.isEmpty(value) ? context.getString(resId) : value;
    }

    private static synchronized Map<String, String> readTable(Context context) {
        String stored = context.getSharedPreferences(PREFS_TABLE, Context.MODE_PRIVATE)
                .getString(KEY_ENCRYPT_TABLE, null);
        if (stored != null && !stored.equals(sTableSource)) {
            Map<String, String> table = new HashMap<String, String>();
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new StringReader(AesCipher.decryptWithRand("AES/CBC/PKCS5Padding", stored)));
                int eventType = parser.getEventType();
                String key = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        key = parser.getDepth() == 2 ? parser.getName() : null;
                    } else if (eventType == XmlPullParser.TEXT && key != null) {
                        table.put(key, parser.getText().trim());
                    } else if (eventType == XmlPullParser.END_TAG) {
                        key = null;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                Log.e(TAG, "the stored key table cannot be read: " + e);
            }
            sTable = table;
            sTableSource = stored;
        }
        return sTable;
    }
}

/*
 * Builds a download URL from the "download_new" endpoint and one q parameter. That parameter
 * encrypts the auth query, the song id and a filetype taken from the stored quality setting.
 */
package com.melnolin.MelnolinApi;

import android.content.Context;

import com.tordenia.utility.AesCipher;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;

public class DownloadUrlBuilder {
    public static String buildDownloadUrl(Context context, String songId, int defaultQualityValue) {
        StringBuilder builder = new StringBuilder();
        builder.append(MelnolinApiHelper.getRequestUrl(context, "download_new"));
        // The stored setting wins, and defaultQualityValue is used only when no setting exists.
        int qualityValue = AccountPrefs.getInstance().getSettingInt(context, "SETTINGS_QUALITY", defaultQualityValue);
        // Map the quality setting to the filetype query parameter
        String linkExt = "";
        // Quality 2 maps to filetype 3. Values outside 0–2 add nothing, so the query ends right
        // after the song id, e.g. "songid=123" instead of "songid=123&filetype=1&".
        switch (qualityValue) {
            case 0: linkExt = "&filetype=0&"; break;
            case 1: linkExt = "&filetype=1&"; break;
            case 2: linkExt = "&filetype=3&"; break;
            default: break;
        }

        String query = AccountManager2.getInstance().buildAuthQuery() + "songid=" + songId + linkExt;
        String q = AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", query);
        builder.append("?q=" + q);

        return builder.toString();
    }
}

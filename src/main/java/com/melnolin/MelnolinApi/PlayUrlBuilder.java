/*
 * Builds streaming URLs for a song. For podcast songs every public method returns the song's own
 * media URL. resolvePlayUrl picks the plain "play_demo" URL when canUseTrialBelowLimit is false,
 * and otherwise the "play_android" URL with a filetype. buildEncryptedPlayUrl takes the resolved
 * URL and swaps its whole query for one AES-encrypted q parameter that also carries the auth
 * query.
 */
package com.melnolin.MelnolinApi;

import android.content.Context;
import android.net.Uri;

import com.tordenia.utility.AesCipher;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.model.Song;

public class PlayUrlBuilder {
    public static String buildPlayUrl(Context context, Song song) {
        if (Song.isPodcastSong(song))
            return song.getMediaUrl();

        StringBuilder builder = new StringBuilder();
        builder.append(MelnolinApiHelper.getRequestUrl(context, "play_demo"));
        // The song id stays readable here; only buildEncryptedPlayUrl encrypts a query.
        builder.append("?" + "songid" + "=" + song.getGuid());

        return builder.toString();
    }

    public static String buildEncryptedPlayUrl(Context context, Song song) {
        if (Song.isPodcastSong(song))
            return song.getMediaUrl();

        String url = "";
        try {
            url = resolvePlayUrl(context, song);

            Uri uri = Uri.parse(url);
            String query = uri.getQuery();
            String newQuery = "q=" +
                    AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", AccountManager2.getInstance().buildAuthQuery() + query);
            // A textual replace of the query string. A URL with no query gives a null query, which
            // makes this throw, and the catch then returns "".
            url = url.replace(query, newQuery);

        } catch (Exception e) { e.printStackTrace(); url = ""; }

        return url;
    }

    public static String resolvePlayUrl(Context context, Song song) {
        if (Song.isPodcastSong(song))
            return song.getMediaUrl();

        if (!AccountManager2.getInstance().canUseTrialBelowLimit(context))
            return buildPlayUrl(context, song);

        return buildPlayUrlByQuality(context, song);
    }

    public static String buildPlayUrlByQuality(Context context, Song song) {
        if (Song.isPodcastSong(song))
            return song.getMediaUrl();

        // Source type 99 passes the stored quality, falling back to the pay flag, as the default.
        // Other types pass the source type itself, which buildAndroidPlayUrl uses only when no
        // quality setting is stored; for example, source type 2 with no setting gives filetype=3.
        return (song.getSourceType() == 99) ?
                buildAndroidPlayUrl(context, song.getGuid(), AccountPrefs.getInstance().getSettingInt(context, "SETTINGS_QUALITY", AccountManager2.getInstance().getPayFlag())) :
                buildAndroidPlayUrl(context, song.getGuid(), song.getSourceType());
    }

    private static String buildAndroidPlayUrl(Context context, String songId, int defaultQualityValue) {
        StringBuilder builder = new StringBuilder();
        builder.append(MelnolinApiHelper.getRequestUrl(context, "play_android"));
        int qualityValue = AccountPrefs.getInstance().getSettingInt(context, "SETTINGS_QUALITY", defaultQualityValue);
        // Map the quality setting to the filetype query parameter
        String linkExt = "";
        // Same mapping as downloads: 2 becomes filetype 3, and values outside 0–2 add no filetype.
        switch (qualityValue) {
            case 0: linkExt = "&filetype=0&"; break;
            case 1: linkExt = "&filetype=1&"; break;
            case 2: linkExt = "&filetype=3&"; break;
            default: break;
        }
        builder.append("?songid=" + songId + linkExt);

        return builder.toString();
    }
}

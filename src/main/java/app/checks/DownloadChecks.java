/*
 * Static guards used before a download: a per-user limit on locally stored songs, a
 * network-and-login check and an already-downloaded check. Each method returns a boolean and tells
 * the user about the outcome itself, through a toast or a coded alert. The limit is read from
 * AppConfig under a key built from the account uid and falls back to 200.
 */
package app.checks;

import android.content.ContentResolver;
import android.content.Context;
import android.widget.Toast;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;

import config.AppConfig;

public class DownloadChecks {

    public static final int getDownloadLimit(Context ctx) {
        AccountManager2 am = AccountManager2.getInstance();
        String userId = am.getUid();
        // Example: uid "u1" gives the key "u1-DownloadNumber", so each user can have a separate
        // limit.
        String key = userId + "-DownloadNumber";
        String defaultLowerLimit = "200";
        String limit = AppConfig.getInstance().getStringOrDefault(ctx, key, defaultLowerLimit);
        int limitValue;
        try {
            limitValue = Integer.valueOf(limit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            limitValue = 200;
        }
        return limitValue;
    }

    public static final boolean checkDownloadLimitOptionalToast(Context ctx, int increase, boolean showToast) {
        ContentResolver contentResolver = ctx.getContentResolver();
        int existing = MelnolinContentManager.countLocalSongs(contentResolver);
        int limit = DownloadChecks.getDownloadLimit(ctx);
        // Example with limit 200 and 198 songs stored: increase 2 gives rest 0, which is allowed;
        // increase 3 gives rest -1, which is refused. Reaching the limit exactly is therefore
        // permitted.
        int rest = limit - (existing + increase); // negative means the limit would be exceeded
        if (rest >= 0) return true;
        if (showToast)
            Toast.makeText(ctx, "已達下載數量上限，無法下載", Toast.LENGTH_SHORT).show();
        return false;
    }

    public static final boolean checkDownloadLimit(Context ctx, int increase) {
        return DownloadChecks.checkDownloadLimitOptionalToast(ctx, increase, true);
    }

    public static final boolean checkNetworkAndLogin(Context ctx) {
        AccountManager2 accountManager = AccountManager2.getInstance();

        // Fails if the user is offline or no network is available; either case shows the same
        // coded alert.
        boolean check = !accountManager.isOffline() && DeviceUtility2.isNetworkAvailable(ctx);
        if (!check) {
            MelnolinAlert alert = new MelnolinAlert();
            alert.createDialogForCode(ctx, 9107).show();
        }
        return check;
    }

    /**
     * Returns true when the song is already stored locally, so true means the download should not
     * go ahead; the toast is shown only in that case.
     */
    public static final boolean checkSongDownloaded(Context ctx, Song song) {
        ContentResolver contentResolver = ctx.getContentResolver();
        String guid = song.getGuid();
        boolean hasLocalSong = MelnolinContentManager.hasLocalSong(contentResolver, guid);

        if (hasLocalSong) {
            Toast.makeText(ctx, "歌曲已下載", Toast.LENGTH_SHORT).show();
        }

        return hasLocalSong;
    }
}

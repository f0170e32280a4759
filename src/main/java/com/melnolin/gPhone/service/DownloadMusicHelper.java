/*
 * Queues song downloads with a background download service and passes its progress and pause
 * broadcasts on to listeners. downloadSongs checks for a connection, then on a worker thread saves
 * each song's cover image and local row, builds one request per stored song in startDownload, and
 * resumes the service once. A single shared instance holds the context given to init. pause,
 * resume, clear, removeDownload, addDownloadRequest and recoverDownloads send intents with that
 * context, so init must run first. recoverDownloads deletes rows whose files are gone and requeues
 * rows that still have no data path.
 */
package com.melnolin.gPhone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordenia.utility.DeviceUtility2;
import com.tordenia.utility.FileUtility;
import com.tordenia.utility.HttpUtility;
import com.melnolin.MelnolinApi.DownloadUrlBuilder;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.view.MelnolinAlert;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.utility.MelnolinFileUtility;
import notification.NotificationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadMusicHelper {

    private final static String logTag = "DownloadMusicHelper";

    /**
     * Set only by init. The instance methods that send intents to the service all rely on it.
     */
    private Context context = null;
    private static DownloadMusicHelper instance = null;

    /**
     * Filled by addCallback and read by downloadReceiver. ArrayList allows duplicates, so a
     * callback added twice gets every event twice, and removeCallback removes only one of those
     * entries.
     */
    private List<Callback> callbacks = new ArrayList<Callback>();

    private DownloadMusicHelper() {

    }

    /**
     * Builds a DownloadFileRequest from the song, a download URL and a cache file path, then hands
     * it to DownloadFileService. It is synchronized on the class, so the worker threads of
     * downloadSongs and recoverDownloads build and send requests one at a time. It never resumes
     * the service; callers decide that.
     */
    private static void startDownload(Context context, Song song) {
        synchronized (DownloadMusicHelper.class) {
            String url;

            // 取得存放tmp網址
            Song copyData = song.copy();
            // The default target is the song cache directory plus the encrypted form of the
            // playable path, with no extension.
            String name = MelnolinFileUtility.getSongCacheDir(context) + File.separator
                    + MelnolinFileUtility.toEncryptedName(Song.getPlayablePath(copyData));
            if (Song.isPodcastSong(copyData)) {

                url = copyData.getMediaUrl();

                // Podcasts replace that target with the plain playable path plus the extension
                // taken from the media URL.
                name = MelnolinFileUtility.getSongCacheDir(context) + File.separator + Song.getPlayablePath(copyData)
                        + FileUtility.getExtension(url);

            } else {

                // source type 99 takes the quality from the settings
                if (copyData.getSourceType() == 99) {
                    // The quality setting, defaulting to the account's pay flag, is passed where
                    // buildDownloadUrl otherwise takes the source type. For example, source type
                    // 99 with a stored setting of 2 builds the URL with 2.
                    int quality = AccountPrefs.getInstance().getInt(context,
                            "SETTINGS_QUALITY",
                            AccountManager2.getInstance().getPayFlag());
                    url = DownloadUrlBuilder.buildDownloadUrl(context, copyData.getGuid(), quality);
                } else {
                    // For any other source type, that stored value itself is passed to the URL
                    // builder.
                    url = DownloadUrlBuilder.buildDownloadUrl(context,
                            copyData.getGuid(),
                            copyData.getSourceType());
                }
            }

            DownloadFileRequest request = new DownloadFileRequest(copyData, url, name);

            // 開始service
            Intent intent = new Intent(context, DownloadFileService.class);
            Bundle extras = new Bundle();
            extras.putParcelable(DownloadFileService.EXTRA_REQUEST, request);
            intent.putExtras(extras);
            // This intent has no action, unlike those from pause, resume, clear and
            // removeDownload, so only the request extra sets it apart.
            context.startService(intent);
        }
    }

    public static void downloadSongs(final Context context, final ArrayList<Song> songList) {

        // When the account is offline or there is no network, an alert for code 9109 is shown and
        // nothing is queued.
        if (AccountManager2.getInstance().isOffline()
                || !DeviceUtility2.isNetworkAvailable(context)) {
            new MelnolinAlert().createDialogForCode(context, 9109).show();
            return;
        }

        // Read once on the calling thread and applied to every song in the list that has source
        // type 99.
        final int songQuality = AccountPrefs.getInstance().getInt(context,
                "SETTINGS_QUALITY",
                AccountManager2.getInstance().getPayFlag());

        // Because run is overridden, this HandlerThread never prepares a looper. The body runs
        // once and the thread ends.
        HandlerThread thread = new HandlerThread("song") {
            public void run() {
                final ArrayList<LocalSong> localSongs = new ArrayList<LocalSong>();
                for (Song song : songList) {
                    // Captured before the try so that the failure toast can name the song.
                    final String strSongName = song.getTitle();

                    try {
                        // This changes the caller's Song objects, so the stored row and the later
                        // request carry the concrete quality instead of 99.
                        if (song.getSourceType() == 99) {
                            song.setSourceType(songQuality);
                        }

                        String imagePath = "";
                        // The cover is fetched synchronously on this thread. If anything in this
                        // block throws, the song is skipped and a toast is shown.
                        if (!TextUtils.isEmpty(song.getImageUrl())) {
                            imagePath = MelnolinFileUtility.getImageCacheDir(context) + File.separator + Song.getPlayablePath(song) + ".jpg";
                            HttpUtility.downloadFile(song.getImageUrl(), imagePath);
                        }

                        LocalSong localSong = new LocalSong(song);
                        // imagePath stays empty when the song has no image URL.
                        localSong.setLyricPath(imagePath);

                        // A negative id means the row was not stored. Such a song is silently left
                        // out of the queue, with no toast.
                        long addId = MelnolinContentManager.addLocalSong(context, localSong, 2000);
                        Log.e(logTag, "new localSong id: " + String.valueOf(addId));

                        if (addId >= 0) {
                            localSongs.add(localSong);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        Log.e(logTag, "downloadSong fail");
                        // The toast is posted to the main looper because this thread has none.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                showDownloadFailToast(context, strSongName);
                            }
                        });

                    }
                }

                // resume ends up true only if at least one song was queued. The service then gets
                // a single resume after all requests, not one per song.
                boolean resume = false;
                for (LocalSong localSong : localSongs) {
                    if (!resume) {
                        resume = true;
                    }

                    // Uses the context passed to downloadSongs, but the resume below uses the
                    // context stored by init.
                    DownloadMusicHelper.getInstance().startDownload(context, localSong);
                }

                if (resume) {
                    DownloadMusicHelper.getInstance().resume();
                }
            }
        };

        thread.start();

        // Shown at once on the calling thread, before any song is stored, even if every song later
        // fails.
        Toast.makeText(context, "加入下載", Toast.LENGTH_SHORT).show();
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static DownloadMusicHelper getInstance() {
        if (instance == null)
            instance = new DownloadMusicHelper();

        return instance;
    }

    /**
     * Listeners for the service's local broadcasts. onProgress gets the key, status and progress
     * from the downloading action, and onPause gets the pause flag.
     */
    public static interface Callback {
        public void onPause(boolean toPause);

        public void onProgress(String key, int status, int progress);
    }

    public boolean addCallback(Callback callback) {
        return callbacks.add(callback);
    }

    public boolean removeCallback(Callback callback) {
        return callbacks.remove(callback);
    }

    /**
     * Missing extras arrive as 0 or false. A callback must not add or remove callbacks inside
     * these methods, because changing the ArrayList during the for-each loop throws
     * ConcurrentModificationException.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melnolin.gPhone.service.DownloadFileService.downloading")) {
                String key = intent.getStringExtra("ARGS_KEY");
                int status = intent.getIntExtra("ARGS_STATUS", 0);
                int progress = intent.getIntExtra("ARGS_PROGRESS", 0);

                for (Callback c : callbacks) {
                    c.onProgress(key, status, progress);
                }

            } else if (intent.getAction().equals("com.melnolin.gPhone.service.DownloadFileService.pause")) {
                boolean toPause = intent.getBooleanExtra("ARGS_PAUSE", false);

                for (Callback c : callbacks) {
                    c.onPause(toPause);
                }
            }
        }

    };

    private void registerDownloadReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melnolin.gPhone.service.DownloadFileService.downloading");
        intentFilter.addAction("com.melnolin.gPhone.service.DownloadFileService.pause");
        // Registration goes through LocalBroadcastManager, so only broadcasts sent within this app
        // reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, intentFilter);
    }

    private static void showDownloadFailToast(Context context, String strSongName) {
        // Without this, String.format would insert the text "null" for a missing title.
        if (TextUtils.isEmpty(strSongName)) {
            strSongName = "";
        }

        // The resource text is used as a format pattern, with the song title filled in as its
        // argument.
        String text = context.getString(R.string.toast_todayplus_fix_unable_to_download);
        String format = String.format(text, strSongName);
        Toast toast = Toast.makeText(context, format, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Runs on its own thread in two passes over the local song table. The first removes stale
     * finished rows, and the second requeues unfinished ones.
     */
    public void recoverDownloads(final Context context) {
        HandlerThread thread = new HandlerThread("CheckedDownload") {
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(
                            LocalSongContract.CONTENT_URI,
                            null,
                            "song_data_path is not null", null, null);
                    if (cursor == null) {
                        return;
                    }

                    // drop downloaded songs whose files are gone
                    ArrayList<String> needToDeleteSongs = new ArrayList<String>();
                    // Collects the song_id of every row whose recorded file no longer exists on
                    // disk.
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String songPath = cursor.getString(cursor.getColumnIndexOrThrow("song_data_path"));
                        String songId = cursor.getString(cursor.getColumnIndexOrThrow("song_id"));
                        File songFile = new File(songPath);
                        if (!songFile.exists()) {
                            needToDeleteSongs.add(songId);
                        }
                    }
                    // Called even when the list is empty.
                    MelnolinContentManager.deleteLocalSongsByIds(context, needToDeleteSongs);

                    cursor.close();
                    // The cursor is nulled after each explicit close so that the finally block
                    // does not close it twice.
                    cursor = null;

                    // requeue songs that have not finished downloading
                    cursor = context.getContentResolver().query(
                            LocalSongContract.CONTENT_URI,
                            null,
                            "song_data_path is null", null, null);

                    if (cursor == null) {
                        return;
                    }

                    // With no unfinished rows, the method returns without pausing or notifying.
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return;
                    }

                    // The service is told to pause before the requests are sent, and this method
                    // never sends resume afterwards.
                    pause();

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        // Each request is rebuilt from the stored row, with no new URL settings or
                        // network check.
                        LocalSong localSong = LocalSongContract.fromCursor(cursor);
                        startDownload(context, localSong);
                        cursor.moveToNext();
                    }

                    cursor.close();
                    cursor = null;

                    // The notification is posted to the main looper. It is shown only when at
                    // least one row was requeued and isOpenedPaid is true.
                    Handler handler = new Handler(context.getMainLooper());

                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (AccountManager2.getInstance().isOpenedPaid()) {
                                    Log.e(logTag, "initDownloadService showFridayMusicHint");
                                    NotificationHelper.showNotification(context,
                                            NotificationHelper.CHANNEL_ID,
                                            1014919410,
                                            R.drawable.ic_launcher,
                                            context.getString(R.string.friday_download_available),
                                            null,
                                            true);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception stops the remaining steps. The finally block closes whichever
                    // cursor is still open.
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    public void pauseIfIncomplete(Context context) {
        try {
            // pause when there are unfinished downloads
            Log.e(logTag, "checkDownloadAndPause");
            // Runs on the caller's thread and blocks it for the query.
            Cursor cursor = context.getContentResolver()
                    .query(LocalSongContract.CONTENT_URI,
                            null,
                            "song_data_path is null",
                            null,
                            null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Sends pause through the singleton's stored context, not the context
                    // argument.
                    getInstance().pause();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Stores the context and registers the download receiver
    public void init(Context context) {
        this.context = context;

        registerDownloadReceiver(context);
    }

    // Ues to pause download
    public void pause() {
        // startService starts the service if it is not running and delivers ACTION_PAUSE. clear
        // and resume send their own actions to the same service in the same way.
        Intent intent = new Intent(context, DownloadFileService.class);
        intent.setAction("ACTION_PAUSE");
        context.startService(intent);

        Log.e(logTag, "pause");
    }

    public void stopDownloadService() {
        Intent intent = new Intent(context, DownloadFileService.class);
        // Stops the service outright instead of sending it an action.
        context.stopService(intent);

        Log.e(logTag, "close stopService");
    }
    public void clear() {
        Intent intent = new Intent(context, DownloadFileService.class);
        intent.setAction("ACTION_CLEAR");
        context.startService(intent);

        Log.e(logTag, "clear");
    }
    // Ues to resume download
    public void resume() {
        Intent intent = new Intent(context, DownloadFileService.class);
        intent.setAction("ACTION_RESUME");
        context.startService(intent);

        Log.e(logTag, "resume");
    }

    /**
     * Queues one song whose local row is already stored, with the context stored by init; resume
     * also resumes a paused service.
     */
    public void addDownloadRequest(Song song, boolean resume) {
        startDownload(context, song);
        if (resume) {
            resume();
        }
    }

    public void removeDownload(String key) {
        final Bundle bundle = new Bundle();
        // The key goes in ARGS_KEY, the same extra name the downloading broadcast uses for the key
        // it passes to onProgress.
        bundle.putString("ARGS_KEY", key);

        Intent intent = new Intent(context, DownloadFileService.class);
        intent.setAction("ACTION_REMOVE");
        intent.putExtras(bundle);
        context.startService(intent);

        Log.e(logTag, "remove");
    }
}

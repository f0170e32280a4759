/*
 * Runs song downloads one at a time on a background HandlerThread, driven by Intents to
 * onStartCommand or by calls through LocalBinder. Each request sits in requests under its song
 * guid and is queued as a handler Message whose what is the guid's hash. handleMessage goes
 * foreground and calls downloadFile, which streams the URL to a .tmp file, renames it, records it
 * in the content provider and fetches song info. Pause, resume, remove and clear change both the
 * map and the queue under lock, and progress goes out as local broadcasts. The service stops
 * itself when stopIfIdle finds requests empty.
 */
package com.melnolin.gPhone.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tordenia.utility.FileUtility;
import com.tordenia.utility.HttpUtility;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.SongRecord;
import com.melnolin.Tracker.SongRecordTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.R;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.SongInfoApi;
import com.melnolin.utility.MelnolinFileUtility;
import notification.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A service that processes each download request on a background handler thread
 * and notifies the UI through LocalBroadcastManager if progress or done.
 * This service stops itself when the work queue is empty.
 */

public class DownloadFileService extends Service {
    /**
     * Extra name under which callers put the DownloadFileRequest parcel that onStartCommand reads.
     */
    public static final String EXTRA_REQUEST = DownloadFileRequest.class.getName();

    private final IBinder binder = new LocalBinder();
    private static final String TAG = DownloadFileService.class.getSimpleName();

    /**
     * Guards paused together with enqueueing and the requests map, so a request is never queued
     * while paused, and lets the download loop read paused consistently.
     */
    private Object lock;
    /**
     * True between pauseAll and resumeAll. While it is set, new requests are stored with status 2
     * instead of being queued, and the download loop quits at its next progress check.
     */
    private boolean paused;

    private HandlerThread handlerThread;
    private Looper looper;
    private DownloadHandler handler;

    /**
     * Keyed by song guid and kept in insertion order, so resumeAll requeues requests in the order
     * they were first added. A request stays here from enqueue until it succeeds, its task is
     * gone, or it is removed or cleared.
     */
    private LinkedHashMap<String, DownloadFileRequest> requests = new LinkedHashMap<String, DownloadFileRequest>();

    /**
     * Returned from onBind so bound clients in the same process can call pauseAll, getRequests and
     * the other public methods directly.
     */
    public class LocalBinder extends Binder {
        public DownloadFileService getService() {
            return DownloadFileService.this;
        }
    }

    private final class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        /**
         * The guid's hash serves as the message what, which lets hasMessages and removeMessages
         * find one song's queued message; a null key throws inside and yields -1.
         */
        public synchronized int getWhat(String key) {
            try {
                return key.hashCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Each message refreshes the foreground notification with the song title before work
         * starts. Only status 0 is downloaded, so a request already marked otherwise is skipped
         * and does not reach stopIfIdle here.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                DownloadFileRequest request = (DownloadFileRequest) msg.obj;
                if (request == null) {
                    return;
                }

                String s = String.format(getString(R.string.download_status_download), request.getSong().getTitle());
                android.app.Notification n = NotificationHelper.createNotification(DownloadFileService.this,
                        NotificationHelper.DOWNLOAD_CHANNEL_ID,
                        1014919410,
                        R.drawable.ic_get_app_white_24dp,
                        s,
                        null,
                        false);

                startForeground(1014919410, n);
                if (request.getStatus() == 0) {
                    downloadFile(request);
                    stopIfIdle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so callers see changes made by the handler thread and
     * the command methods.
     */
    public Map<String, DownloadFileRequest> getRequests() {
        return requests;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Sends two local broadcasts: a pause action carrying ARGS_PAUSE, and a downloading action
     * carrying the key, status and progress (1 while running, 3 after success, -1 after failure).
     */
    public class BroadcastNotifier {

        private LocalBroadcastManager mBroadcasterManager;

        public BroadcastNotifier(Context context) {
            this.mBroadcasterManager = LocalBroadcastManager.getInstance(context);
        }

        synchronized public void sendPauseState(boolean pause) {
            Intent intent = new Intent();
            intent.setAction("com.melnolin.gPhone.service.DownloadFileService.pause");
            intent.putExtra("ARGS_PAUSE", pause);

            mBroadcasterManager.sendBroadcast(intent);
        }

        synchronized public void sendProgress(String key, int status, int progress) {
            Intent intent = new Intent();
            intent.setAction("com.melnolin.gPhone.service.DownloadFileService.downloading");
            intent.putExtra("ARGS_KEY", key);
            intent.putExtra("ARGS_STATUS", status);
            intent.putExtra("ARGS_PROGRESS", progress);

            mBroadcasterManager.sendBroadcast(intent);
        }
    }

    private BroadcastNotifier notifier;

    public DownloadFileService() {
        notifier = new BroadcastNotifier(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");

        // The lock and the handler are created here rather than where the fields are declared;
        // every other method relies on onCreate having already run.
        lock = new Object();
        paused = false;
        // A single background looper means downloads run strictly one after another, in message
        // order.
        handlerThread = new HandlerThread("localThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();

        handler = new DownloadHandler(looper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");

        // Queued messages and requests are dropped before the looper quits, so nothing is left to
        // run.
        cancelAll();
        handlerThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.e(TAG, "onStartCommand");

        try {
            String action = intent.getAction();
            // Control actions return right away and never read a request extra. ACTION_CLEAR
            // pauses first, so a download in progress sees paused and exits its loop before the
            // map is cleared. paused stays true afterwards, so later requests are held with status
            // 2 until ACTION_RESUME.
            if ("ACTION_PAUSE".equals(action)) {
                pauseAll();
                return Service.START_NOT_STICKY;
            } else if ("ACTION_CLEAR".equals(action)) {
                pauseAll();
                cancelAll();
                return Service.START_NOT_STICKY;
            } else if ("ACTION_RESUME".equals(action)) {
                resumeAll();
                return Service.START_NOT_STICKY;
            } else if ("ACTION_REMOVE".equals(action)) {
                if (intent.getExtras() != null && !TextUtils.isEmpty(intent.getExtras().getString("ARGS_KEY"))) {
                    removeRequest(intent.getExtras().getString("ARGS_KEY"));
                }
                return Service.START_NOT_STICKY;
            }

            if (intent.getExtras() == null) {
                return Service.START_NOT_STICKY;
            }
            // The song guid is the key for both the map and the message what, so one song has at
            // most one entry.
            DownloadFileRequest request = intent.getExtras().getParcelable(EXTRA_REQUEST);
            String key = request.getSong().getGuid();
            int what = handler.getWhat(key);
            // A song whose message is still waiting in the queue is ignored. A running or paused
            // request has no queued message, so a new Intent for it is accepted and replaces its
            // map entry.
            if (!handler.hasMessages(what)) {
                Log.e(TAG, "Add Request: " + key + ", What: " + what);

                // Enqueue Task to Handler
                synchronized (lock) {

                    // Checking paused and enqueueing under one lock hold means pauseAll cannot run
                    // in between and leave a message queued while paused.
                    if (this.isPaused()) {
                        request.setStatus(2);
                        request.setProgress(0);
                    } else {
                        request.setStatus(0);
                        request.setProgress(0);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = startId;
                        msg.what = what;
                        msg.obj = request;
                        handler.sendMessage(msg);
                    }
                    requests.put(key, request);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Drops the song's queued message and its map entry. A download that is already running is not
     * stopped, since the loop only checks paused.
     */
    public void removeRequest(String key) {
        int what = handler.getWhat(key);
        Log.e(TAG, "removeRequest: " + key + ", What: " + what);
        handler.removeMessages(what);
        synchronized (lock) {
            requests.remove(key);
        }

        stopIfIdle();
    }

    public void cancelAll() {
        Log.e(TAG, "removeAllRequest");

        // A null token matches every message and posted Runnable, including a pending retry delay.
        handler.removeCallbacksAndMessages(null);
        synchronized (lock) {
            requests.clear();
        }

        stopIfIdle();
    }

    public void pauseAll() {
        // Pause  All
        synchronized (lock) {
            paused = true;
            // Clears the queue so nothing starts while paused; the current download, if any, exits
            // on its own at the next progress check once paused is true.
            handler.removeCallbacksAndMessages(null);

            Iterator<String> it = requests.keySet().iterator();
            while (it.hasNext()) {
                DownloadFileRequest request = requests.get(it.next());
                // Progress goes back to 0 because resuming rewrites the .tmp file from the start
                // rather than continuing it.
                request.setStatus(2);
                request.setProgress(0);
            }

            String s = getString(R.string.download_pause_msg);
            android.app.Notification n = NotificationHelper.createNotification(DownloadFileService.this,
                    NotificationHelper.DOWNLOAD_CHANNEL_ID,
                    1014919410,
                    R.drawable.ic_get_app_white_24dp,
                    s,
                    null,
                    false);
            // The foreground notification switches to the pause message, and the service stays in
            // the foreground while paused.
            startForeground(1014919410, n);

            notifier.sendPauseState(true);
        }
    }

    public void resumeAll() {
        // Resume All
        Log.e(TAG, "resume");
        synchronized (lock) {
            Log.e(TAG, "resume lock");
            // Old messages are removed first so a song never ends up queued twice.
            handler.removeCallbacksAndMessages(null);

            Iterator<String> it = requests.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                DownloadFileRequest request = requests.get(key);
                // Every entry is requeued, including requests that failed with status -1, and each
                // restarts at progress 0.
                request.setStatus(0);
                request.setProgress(0);

                int what = handler.getWhat(key);
                Log.e(TAG, "resume Request: " + request.getSong().getGuid() + ", What: " + what);

                // Enqueue Task to Handler
                Message msg = handler.obtainMessage();
                msg.arg1 = 0;
                msg.what = what;
                msg.obj = request;
                handler.sendMessage(msg);
            }

            paused = false;
            lock.notifyAll();
            notifier.sendPauseState(false);
        }
    }

    /**
     * Reads only the map size, so any request left, even a failed one, keeps the service and its
     * notification alive.
     */
    private void stopIfIdle() {
        Log.e(TAG, "Request left: " + requests.size());
        if (requests.size() > 0) {
            return;
        }
        stopForeground(true);
        NotificationHelper.cancelNotification(this, 1014919410);
        stopSelf();
    }

    private void downloadFile(DownloadFileRequest request) {
        MelnolinFileUtility.makeUserDirs(getApplicationContext());
        MelnolinFileUtility.makeCacheDirs(getApplicationContext());

        String id = request.getSong().getGuid();
        if (!MelnolinContentManager.hasDownloadTask(getContentResolver(), id)) {
            // A request whose task is gone is dropped, so stopIfIdle can stop the service.
            synchronized (lock) {
                requests.remove(id);
            }
            return;
        }

        // Status 1 with progress 0 is broadcast before the connection opens, so listeners see the
        // download start even if it then fails.
        request.setStatus(1);
        notifier.sendProgress(id, 1, 0);

        String FilePath = request.getFilePath();
        // Data goes to a .tmp sibling and is renamed only after the whole body is read, so the
        // final path never holds a partial file.
        String tmpPath = FilePath + ".tmp";

        BufferedInputStream input = null;
        FileOutputStream output = null;

        File tmp = null;
        File file = null;

        try {
            Log.e(TAG, " Start Download: " + id);
            Log.e(TAG, " From:           " + request.getUrl());
            Log.e(TAG, " To:             " + request.getFilePath());
            Log.e(TAG, " Checksum:       " + request.getSong().getFileName());

            // this will be useful so that you can show a tipical 0-100% progress bar
            HttpURLConnection c = HttpUtility.openConnectionFollowRedirects(request.getUrl());

            tmp = new File(tmpPath);
            int progress100 = 0;
            int progress = 0;
            // The content length is -1 when the server does not send it; the threshold below then
            // becomes 0, and the check runs after every read.
            long lengthOfFile = c.getContentLength();

            // download the file
            input = new BufferedInputStream(c.getInputStream());
            output = new FileOutputStream(tmp);

            byte data[] = new byte[1024 * 8];
            int total = 0;
            int count;

            while (true) {
                try {
                    count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    progress100 += count;
                    // Runs about once per 1% of the file, which is also when a pause is noticed.
                    // For 8,000,000 bytes the threshold is 80,000, so with full 8,192-byte reads
                    // it fires on every tenth read (81,920 bytes).
                    if (progress100 > lengthOfFile / 100) {
                        synchronized (lock) {
                            if (paused) {
                                // Returning here leaves the current chunk unwritten and the .tmp
                                // file in place, and the request stays in the map with the status
                                // pauseAll set.
                                closeStreams(input, output);
                                return;
                            }
                        }

                        // Percent from bytes read so far: 4,000,000 of 8,000,000 gives 50.
                        progress = (int) (total * 100.0F / lengthOfFile);
                        if (progress >= 95) {
                            Log.e(TAG, "progress:" + progress + ", lengthOfFile-total:" + lengthOfFile + "-" + total + "=" + (lengthOfFile - total) + ", count:" + count);
                        }
                        request.setProgress(progress);
                        // publishing the progress....
                        notifier.sendProgress(id, 1, progress);

                        progress100 = 0;
                    }

                    // writing data to file
                    output.write(data, 0, count);
                } catch (ProtocolException e) {
                    // A protocol error close to the end still counts as a finished download
                    e.printStackTrace();
                    // At 98% or above the loop ends and the file is kept as complete; below that,
                    // the rethrow reaches the outer catch and the download fails.
                    if (progress < 98) {
                        throw new ProtocolException("progress < 98");
                    }
                    break;
                }
            }

            // closing streams
            closeStreams(input, output);

            // The streams were closed just above, before the rename, so every written byte is in
            // the .tmp file when it moves.
            file = new File(FilePath);
            if (!tmp.renameTo(file)) {
                // A failed rename throws into the catch, which deletes the .tmp file and marks the
                // request failed.
                throw new IOException("rename temporary download file failed!");
            }

            // Add Downloaded File In DB
            MelnolinContentManager.updateDownloadedFile(getContentResolver(), id, request.getFilePath());
            // The database now holds the file, so a later failure must not delete it.
            file = null;

            Log.e(TAG, "downloadTask success Song ID: " + id);
            Log.e(TAG, "downloadTask success URI: " + request.getFilePath());

            // Remove from pending requests, under the lock that the main thread's pause, resume and
            // add hold while they change or walk the map.
            synchronized (lock) {
                requests.remove(id);
            }
            // Status 3 tells listeners the file is saved; the map entry was removed just before,
            // so the stopIfIdle call after this method returns can stop the service.
            notifier.sendProgress(id, 3, 0);

            // Add Downloaded to TagTracker
            trackDownload(request.getSong(), true);
            int listType = SongRecord.getPlaybackRecordType(request.getSong());
            SongRecord songRecord = new SongRecord(request.getSong(), listType);
            SongRecordTracker.addSongRecord(DownloadFileService.this, songRecord);

            // Podcast
            if (Song.isPodcastSong(request.getSong())) {
                // Podcast episodes are saved from the request's own song data, and the return
                // below skips the song info request.
                try {
                    MelnolinContentManager.updateSong(getContentResolver(), request.getSong(), true);
                    Log.e(TAG, "downloadTask Podcast Complete");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // Download SongInfoApi
            SongInfoApi songInfoApi = new SongInfoApi(getApplicationContext()) {
                @Override
                public void onDuplicateLogin(Context context) {
                    DuplicateLoginExceptionHandlerActivity.switchUi(context);
                    // A duplicate login pauses every download, not just this info request.
                    DownloadFileService.this.pauseAll();
                }

                @Override
                public void onResult(SongInfoApi.Result result, ApiResponse apiResponse) {
                    Log.e(TAG, "song_info onCompleted");

                    // An error only shows a toast and a log line; the downloaded file and its
                    // status 3 stay as they are.
                    if (apiResponse.getError() != null) {
                        Toast.makeText(DownloadFileService.this.getApplicationContext(),
                                "已下載歌曲資訊更新 ,有錯誤產生"
                                , Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "已下載歌曲資訊更新 ,有錯誤產生");
                        return;
                    }

                    // Only the first item of the result list is written back to the stored song.
                    try {
                        // Update downloaded Data
                        MelnolinContentManager.updateSong(DownloadFileService.this.getContentResolver(), result.getList().get(0), true);
                        Log.e(TAG, "Download and SongInfo Complete");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The query is the account's auth query followed directly by songid and the guid.
            songInfoApi.execute(new String[]{AccountManager2.getInstance().buildAuthQuery() + "songid=" + id});
        } catch (Exception e) {
            // The failed request stays in requests with status -1, so it is not retried on its
            // own; resumeAll or a new Intent for the song queues it again.
            e.printStackTrace();

            // tmp is deleted if present. file is non-null only between the rename and the database
            // update.
            FileUtility.deleteFile(tmp);
            FileUtility.deleteFile(file);

            trackDownload(request.getSong(), false);

            Log.e(TAG, "Error occured when downloading music: " + e.toString());
            request.setStatus(-1);
            notifier.sendProgress(id, -1, 0);
            // Runs next on the handler thread and blocks it for up to three seconds, which delays
            // whatever download is queued after the failure.
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (this) {
                            wait(3000);
                        }
                    } catch (Exception eat) {
                        eat.printStackTrace();
                    }
                }
            });

        } finally {
            // closeStreams skips nulls and swallows close errors, so closing again after the
            // earlier calls does no harm.
            closeStreams(input, output);
        }
    }

    private void closeStreams(BufferedInputStream input, FileOutputStream output) {
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null song sends no event; podcasts use the unit section and an item action instead of the
     * track ones.
     */
    private void trackDownload(Song song, boolean success) {
        if (song == null) return;

        TrackItem result = TrackEvents.failure;
        if (success) {
            result = TrackEvents.success;
        }
        TrackItem section = TrackEvents.offlineSongDone;
        TrackItem action = TrackEvents.forTrack(song.getGuid());

        if (Song.isPodcastSong(song)) {
            section = TrackEvents.offlineUnitDone;
            action = TrackEvents.forItem(song.getGuid());
        }
        AnalyticsTracker.sendEvent(this, section, result, null, null, action);
    }
}

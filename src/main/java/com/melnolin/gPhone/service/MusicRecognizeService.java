/*
 * Bound service that runs song recognition with ACRCloudRecognizer while a countdown runs, then
 * stores and reports what it hears. startRecognition opens a new batch, starts the countdown and
 * starts the recognizer. Each raw result arrives in the callback built in onCreate, which releases
 * the recognizer, parses and deduplicates the result, and passes it to lookupSongInfo. After the
 * catalogue lookup, the result is reported to the backend, stored, and handed to the listener, and
 * in auto mode the recognizer is restarted while the countdown is still running. Countdown end, an
 * incoming call and onDestroy all go through stopAll, which saves the buffered auto results as one
 * history batch.
 */
package com.melnolin.gPhone.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.melnolin.gPhone.R;
import com.acrcloud.rec.sdk.IACRCloudListener;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.TimeUtils;
import com.tordenia.utility.XmlUtility;
import com.melnolin.ACRCloud.ACRCloudRecognizer;
import com.melnolin.ACRCloud.RecognizedSong;
import com.melnolin.ACRCloud.ResultParser;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.Tracker.AnalyticsTracker;
import com.melnolin.Tracker.TrackEvents;
import com.melnolin.Tracker.TrackItem;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.Song;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.restapi.SongInfoISRCApi;
import com.spreada.utils.chinese.ZHConverter;

import config.AppConfig;
import notification.NotificationHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MusicRecognizeService extends Service {
	private final static String TAG = MusicRecognizeService.class.getSimpleName();

    public static final String ACTION_NOTHING = MusicRecognizeService.class.getName() + ".ACTION_NOTHING";

	/**
	 * Static, so one lock is shared by all instances; it guards autoMode, which clients set and
	 * the recognizer callback reads.
	 */
	private static Object LOCK = new Object();
    /**
     * Last two-digit countdown values written on each tick; empty means no tick since the last
     * start or stop, and stopCountdown then skips the analytics event.
     */
    private String minutes = "";
    private String seconds = "";
	/**
	 * Requested countdown length, kept so stopCountdown can work out elapsed time; 0 also
	 * suppresses that event.
	 */
	private int totalMinutes = 0;
	/**
	 * Created in onCreate; startRecognition and startRecognizer dereference it without a null
	 * check.
	 */
	private ACRCloudRecognizer recognizer = null;
    private boolean autoMode = false;
    /**
     * Groups buffered auto results into one saved history batch; renewed on each start and
     * whenever the buffer would pass 100 songs.
     */
    public String recognitionBatchId = "";
    /**
     * Auto-mode results waiting to be saved by saveResults or by the 100-song flush in
     * handleResult.
     */
    private ArrayList<ResultParser> pendingResults = new ArrayList<>();
    /**
     * null means idle; maybeStartRecognizer stops restarting the recognizer once this is cleared.
     */
    private CountDownTimer countDownTimer = null;
	/**
	 * May be null; every callback site checks it before use.
	 */
	private RecognizeListener listener = null;
	private MelnolinPhoneStateListener phoneListener = null;
	private final IBinder binder = new LocalBinder();

    /**
     * In-process binder; a bound client gets the service object itself and calls its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public MusicRecognizeService getService() {
            // Return this instance so clients can call public methods
            return MusicRecognizeService.this;
        }
    }

	/**
	 * Only the ringing state acts: recognition stops and buffered results are saved before the
	 * listener hears about the call. Other call states are ignored.
	 */
	public class MelnolinPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				stopAll();

                if(listener != null){
                    listener.onIncomingCall();
                }
			}
		}
	}

    /**
     * Routes by the mode captured when the result arrived, not the current autoMode value.
     */
    private void notifyListener(ResultParser result, boolean isAutoMode) {


        if (isAutoMode) {
            if (listener != null) {
                listener.onAutoResult(result);

            }
        } else {
            if (listener != null) {
                listener.onManualResult(result);
            }
        }
    }

    /**
     * Wrapping the one result in a list lets removeDuplicateSongs drop repeated songs inside that
     * single result.
     */
    private synchronized void removeDuplicateSingle(ResultParser acrcResult) {
        ArrayList<ResultParser> singleAcrcSongResultList = new ArrayList<>();
        singleAcrcSongResultList.add(acrcResult);
        removeDuplicateSongs(singleAcrcSongResultList);
    }

    //Remove duplicated recognition results
    private synchronized void removeDuplicateSongs(ArrayList<ResultParser> acrcSongResultList) {
        // A song's key is its catalogue Guid when a Song is attached, otherwise its song ID,
        // otherwise its name. Results and songs are walked from last to first, so the copy with
        // the highest index survives and earlier copies are recorded for removal. For example,
        // with results A and B both holding song X, B's X is seen first at i=1, and then (0,0) is
        // recorded, removing X from A. Results whose status is not "0" are skipped.
        String strSongID;
        String strSongName;
        ResultParser acrcSongResult;

        if (acrcSongResultList == null || acrcSongResultList.size() == 0) {
            Log.e(TAG, "no removeDuplicateSong:");
            return;
        }

        Log.e(TAG, "removeDuplicateSong:");

        ArrayList<String> songIDList = new ArrayList<>();
        ArrayList<String> songNameList = new ArrayList<>();
        ArrayList<Pair<Integer, Integer>> duplicatedIndexList = new ArrayList<>();
        boolean isExistDuplicatedItem = false;

        try {//Walk the results from the last one backwards
            for (int i = acrcSongResultList.size() - 1; i >= 0; i--) {
                acrcSongResult = acrcSongResultList.get(i);

                if (acrcSongResult.getStatusCode().equals("0")) {

                    for (int j = acrcSongResult.getSongs().size() - 1; j >= 0; j--) {
                        RecognizedSong song = acrcSongResult.getSongs().get(j);
                        strSongName = song.getSongName();
                        strSongID = song.getSongId();
                        if (song.getSong() != null) {
                            strSongID = song.getSong().getGuid();
                        }
                        Log.e(TAG, "i: " + i + ", j: " + j + ", " + "strSongName: " + strSongName + ", strSongID: " + strSongID);

                        if (!TextUtils.isEmpty(strSongID)) {//Judged by ID

                            if (!songIDList.contains(strSongID)) {
                                songIDList.add(strSongID);
                                // Names of songs that have IDs are recorded too, so a later song
                                // with no ID but the same name counts as a duplicate.
                                songNameList.add(strSongName);

                            } else {
                                duplicatedIndexList.add(new Pair<>(i, j));
                                isExistDuplicatedItem = true;
                            }
                        } else {//Judge by the name

                            if (!songNameList.contains(strSongName)) {
                                songNameList.add(strSongName);

                            } else {
                                duplicatedIndexList.add(new Pair<>(i, j));
                                isExistDuplicatedItem = true;
                            }
                        }

                    }
                }
            }
            if (isExistDuplicatedItem) {

                for (int i = 0; i < duplicatedIndexList.size(); i++) {//Indices were collected from the end, so removing in this order keeps the remaining ones valid
                    int duplicatedIndex_i = duplicatedIndexList.get(i).first;
                    int duplicatedIndex_j = duplicatedIndexList.get(i).second;

                    Log.e(TAG, "remove " + "mACRCResultAutoArrayList: " + acrcSongResultList.get(duplicatedIndex_i).getSongs().size() + ", " + "" + duplicatedIndex_i + ", " + duplicatedIndex_j);

                    // Guard so that a stale index is skipped rather than thrown on.
                    if (duplicatedIndex_j < acrcSongResultList.get(duplicatedIndex_i).getSongs().size()) {
                        acrcSongResultList.get(duplicatedIndex_i).getSongs().remove(duplicatedIndex_j);
                    }
                }
            }

        } catch (Exception ex) {
            // Any exception ends the pass, and removals already made stay in place.
            ex.printStackTrace();
        }

    }

    //Reports a successful recognition to the backend on a background thread
    private void reportResult(final ResultParser acrcResult) {
        Log.e(TAG, "reportMusicRecognize");

        if (acrcResult == null) {

            Log.e(TAG, "Stop reportMusicRecognize");
            return;
        }

        try {
            // Only status "0" (a successful recognition) is reported; a status that cannot be read
            // also stops the report.
            if (!acrcResult.getStatusCode().equals("0")) {
                Log.e(TAG, "Stop reportMusicRecognize");
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Stop reportMusicRecognize");
            return;
        }

        // The HTTP post blocks, so it runs on its own thread; nothing waits for it, and its
        // outcome is only logged.
        Thread reportThread = new Thread() {
            @Override
            public void run() {

                try {

                    String songArrayList = "";

                    if (acrcResult.getStatusCode().equals("0")) {

                        for (RecognizedSong song : acrcResult.getSongs()) {

                            // Each song becomes nine fields; the first timestamp field is swapped
                            // for the auto timestamp for result types 3, 4 and 100, and the plain
                            // timestamp is always sent as well.
                            String strTimeStamp = song.getTimestamp();
                            //Result types 3, 4 and 100 report the auto timestamp
                            if (acrcResult.getResultType() == 3 || acrcResult.getResultType() == 4 || acrcResult.getResultType() == 100) {
                                strTimeStamp = song.getAutoTimestamp();
                            }
                            //Fields are separated by "@_@", songs by "^_^^_^"
                            songArrayList = songArrayList + song.getSongName() + "@_@" + song.getSongId() + "@_@" + song.getScore() + "@_@" + song.getAlbumName() + "@_@" + song.getSingerName() + "@_@" + strTimeStamp + "@_@" + song.getTimestamp() + "@_@" + song.getRecognizeType() + "@_@" + song.getSecondaryId() + "^_^^_^";
                        }
                    } else {
                        songArrayList = songArrayList + "" + "^_^^_^";
                    }


                    // The payload is URL-encoded as UTF-8 and appended to the account's auth query
                    // as the recognition parameter.
                    String params = AccountManager2.getInstance().buildAuthQuery() + "recognition=" + URLEncoder.encode(songArrayList, "UTF-8") + "&";

                    Log.e(TAG, "reportMusicRecognize params: " + params);

                    String url = MelnolinApiHelper.getRequestUrl(MusicRecognizeService.this, "music_recognition_insert");

                    String xml = HttpUtility.post(MusicRecognizeService.this, url, params, false);

                    if (!TextUtils.isEmpty(xml)) {
                        // Only the status element is read: empty or "-1" is logged as failure, "0"
                        // as success, and nothing else is done with the response.
                        String strStatus = XmlUtility.getElementText(xml, "status");

                        if (TextUtils.isEmpty(strStatus) || strStatus.equals("-1")) {

                            Log.e(TAG, "reportMusicRecognize Fail");

                        }

                        if (strStatus.equals("0")) {

                            Log.e(TAG, "reportMusicRecognize Success");

                        }
                    }

                } catch (Exception e) {

                    Log.w(TAG, e.toString());
                }
            }
        };
        reportThread.start();

    }

    //Looks up the recognized song IDs in the catalogue before reporting and saving the result
    private void lookupSongInfo(final ResultParser acrcResult, final boolean isAutoMusicRecognizeMode) {
        Log.e(TAG, "runSongInfoISRCAsync");

        // Gives a comma-terminated list of non-empty song IDs, such as "a1,b2,". When it is empty
        // there is nothing to look up, so the same four steps as the success path run at once.
        String strRequest = buildIsrcList(acrcResult.getSongs());

        if (TextUtils.isEmpty(strRequest)) {

            reportResult(acrcResult);
            handleResult(acrcResult, isAutoMusicRecognizeMode);
            notifyListener(acrcResult, isAutoMusicRecognizeMode);
            maybeStartRecognizer(isAutoMusicRecognizeMode);
            return;
        }

        SongInfoISRCApi mSongInfoISRCApi = new SongInfoISRCApi(this) {
            @Override
            public void onResult(Result result, ApiResponse response) {
                Log.e(TAG, "song_info onCompleted");

                // On a lookup error the result is only reported and the recognizer restarted; it
                // is neither stored nor passed to the listener.
                if (response.getError() != null) {
                    reportResult(acrcResult);
                    maybeStartRecognizer(isAutoMusicRecognizeMode);
                    return;
                }

                // A recognizer ID matches when it equals the catalogue song's extra field. On a
                // match the ID becomes the catalogue Guid, the old ID is kept as the secondary ID,
                // the Song is attached, and each non-empty catalogue field overwrites the
                // recognized one.
                if (result.getList() != null && result.getList().size() > 0) {

                    for (RecognizedSong song : acrcResult.getSongs()) {
                        for (Song melnolinSong : result.getList()) {
                            if (song.getSongId().equals(melnolinSong.getExtra())) {
                                Log.e(TAG, "songIdRequest:   " + melnolinSong.getExtra());
                                Log.e(TAG, "songId:          " + melnolinSong.getGuid());
                                song.setSongId(melnolinSong.getGuid());
                                song.setSecondaryId(melnolinSong.getExtra());
                                song.setSong(melnolinSong);
                                if (!TextUtils.isEmpty(melnolinSong.getImageUrl())) {
                                    song.setSongPhotoUrl(melnolinSong.getImageUrl());
                                }
                                if (!TextUtils.isEmpty(melnolinSong.getPodcastId())) {
                                    song.setAlbumId(melnolinSong.getPodcastId());
                                }
                                if (!TextUtils.isEmpty(melnolinSong.getAlbum())) {
                                    song.setAlbumName(melnolinSong.getAlbum());
                                }
                                if (!TextUtils.isEmpty(melnolinSong.getAuthor())) {
                                    song.setSingerName(melnolinSong.getAuthor());
                                }
                                if (!TextUtils.isEmpty(melnolinSong.getTitle())) {
                                    song.setSongName(melnolinSong.getTitle());
                                }

                            }

                        }
                    }
                }

                // Clear the IDs that could not be matched to a catalogue song
                for (RecognizedSong song : acrcResult.getSongs()) {
                    // An ID is cleared only if it is non-empty and has no attached Song, so
                    // unmatched IDs are not reported or stored as catalogue IDs.
                    if (!TextUtils.isEmpty(song.getSongId())) {
                        if (song.getSong() == null) {
                            song.setSongId("");
                        }
                    }
                }
                // Order: report, store, notify the listener, then possibly restart recognition for
                // the next sample.
                reportResult(acrcResult);
                handleResult(acrcResult, isAutoMusicRecognizeMode);
                notifyListener(acrcResult, isAutoMusicRecognizeMode);
                maybeStartRecognizer(isAutoMusicRecognizeMode);
            }

            @Override
            public void onDuplicateLogin(Context context) {
                // When the API reports a duplicate login, the listener is polled before the UI is
                // switched to the duplicate-login handler.
                if (listener != null) {
                    listener.isActive();
                }

                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

        };

        // The request sends the comma-terminated ID list as the songid parameter after the auth
        // query.
        mSongInfoISRCApi.execute(AccountManager2.getInstance().buildAuthQuery()+"songid=" + strRequest);

    }

    private synchronized void handleResult(final ResultParser acrcResult, boolean isAutoMode) {

        // Nothing is stored for accounts without a pay type, or for status "1001".
        if (AccountManager2.getInstance().hasNoPayTypeId()) {
            return;
        }

        if (acrcResult.getStatusCode().equals("1001")) {
            return;
        }

        // Auto results are deduplicated, then buffered. If the buffered songs plus this result
        // would exceed 100, the buffer is first saved under the current batch ID and a new batch
        // begins. For example, 95 buffered plus 6 new gives 101, so the 95 are saved and the 6
        // start the next batch. Manual results are inserted one at a time instead.
        if (isAutoMode) {
            removeDuplicateSingle(acrcResult);

            if (countSongs() + acrcResult.getSongs().size() > 100) {
                MelnolinContentManager.saveMusicRecognizeHistory(
                    getContentResolver(), pendingResults, recognitionBatchId
                );
                recognitionBatchId = TimeUtils.getCompactTimestamp();
                pendingResults.clear();
            }

            // Non-song result types are not buffered, though they still count toward the 100-song
            // check above.
            if (isValidResult(acrcResult)) {
                pendingResults.add(acrcResult);
            }
        } else {

            MelnolinContentManager.insertMusicRecognizeResult(getContentResolver(), acrcResult);
        }
    }

    private void startCountdown(int totalMinutes) {
        final String tag = TAG;

        // Ticks once a second for totalMinutes minutes; the duration is computed in int
        // milliseconds.
        countDownTimer = new CountDownTimer(totalMinutes * 60*1000, 1000) {

            public void onTick(long millisUntilFinished) {

                // For 125000 ms left, minutes is "02" and seconds "05".
                minutes = String.format("%02d", millisUntilFinished/(60*1000));
                seconds = String.format("%02d", (millisUntilFinished % (60000))/1000);

                if (listener != null) {
                    listener.onCountdownTick(minutes, seconds);
                }

            }


            public void onFinish() {
                Log.e(tag, "onFinish");

                // Set to "00" before stopAll, so the analytics in stopCountdown record the full
                // length: for 5 minutes, formatUseTime gives "05:00".
                minutes = "00";
                seconds = "00";

                stopAll();

                if (listener != null) {
                    listener.onCountdownFinished();
                    Log.e(tag, "onShowACRCloudAutoFinished");
                }

            }

        }.start();
    }

	/**
	 * Restarts only in auto mode while the countdown runs; manual mode never restarts. Because
	 * stopCountdown clears the timer, stopAll ends the auto loop.
	 */
	private synchronized void maybeStartRecognizer(boolean isAutoMusicRecognizeMode) {
        if (isCountdownIdle() && isAutoMusicRecognizeMode) {

            return;
        }

        if (isAutoMusicRecognizeMode) {
            startRecognizer();
        }
    }

    private int countSongs() {
        int sum = 0;

        for (ResultParser acrcSongResult : pendingResults) {
            sum += acrcSongResult.getSongs().size();
        }

        Log.e("SongNumber", "current acrcSongNumber: " + String.valueOf(sum));

        return sum;
    }

    /**
     * Trailing comma is kept, so each ID is followed by ",".
     */
    private String buildIsrcList(ArrayList<RecognizedSong> songs) {

        String strRequest = "";

        for (int i = 0; i < songs.size(); i++) {

            if (!TextUtils.isEmpty(songs.get(i).getSongId())) {

                strRequest += songs.get(i).getSongId() + ",";
            }
        }



        return strRequest;
    }

    /**
     * Builds a JSON-style array for analytics, such as ["a","b"] for IDs a and b; with no IDs it
     * returns an empty string.
     */
    private String buildSongIdJson(ArrayList<RecognizedSong> songs) {

        String strRequest = "";

        try {
            for (int i = 0; i < songs.size(); i++) {

                if (!TextUtils.isEmpty(songs.get(i).getSongId())) {

                    strRequest += "\"" + songs.get(i).getSongId() + "\",";
                }
            }

            if (!TextUtils.isEmpty(strRequest)) {

                strRequest = strRequest.substring(0, strRequest.length() - 1);
                strRequest = "[" + strRequest + "]";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strRequest;
    }

    /**
     * Elapsed time is the total minus the time remaining. For total 10 with "03" and "20" left:
     * second = (60 - 20) % 60 = 40, minute = 10 - 3 = 7, reduced to 6 because second is non-zero,
     * giving "06:40". With "00" seconds, 60 % 60 gives 0 and no minute is borrowed.
     */
    private String formatUseTime(int totalMinutes, String minuteString, String secondString) {

        int second = 60 - Integer.valueOf(secondString);
        second = second % 60;//Convert to every 60 seconds display

        int minute = totalMinutes - Integer.valueOf(minuteString);

        if (second != 0) {
            minute = minute - 1;
        }

        String strUseTime = String.format("%02d:%02d", minute, second);

        Log.e(TAG, "getUseTime: " + strUseTime);

        return strUseTime;
    }

	/**
	 * The result callback also calls this before handling each result, so each recognition is
	 * single-shot until startRecognizer calls initClient again on the same object.
	 */
	public void stopRecognizer() {
		if (recognizer != null) {
			recognizer.release();
		}
	}

	/**
	 * Deduplicates across all buffered results, so a song repeated across samples is kept only in
	 * its latest result. The batch is then saved under the current batch ID and cleared; an empty
	 * buffer saves nothing.
	 */
	public void saveResults() {
    	Log.e(TAG, "saveMusicRecognizeResult");

        removeDuplicateSongs(pendingResults);
        if (pendingResults != null && pendingResults.size() > 0) {
            for (int i = 0; i < pendingResults.size(); i++) {
                ResultParser acrcResult = pendingResults.get(i);
                for (int j = 0; j < acrcResult.getSongs().size(); j++) {
                    RecognizedSong song = acrcResult.getSongs().get(j);
                    Log.e(TAG, "saveMusicRecognizeResult: " + song.getSongName());
                }
            }

            String batchID = recognitionBatchId;
            MelnolinContentManager.saveMusicRecognizeHistory(getContentResolver(), pendingResults, batchID);
            pendingResults.clear();

        }
	}

	/**
	 * Writes under both this object's monitor and LOCK; isAutoMode reads under LOCK alone.
	 */
	public synchronized void setAutoMode(boolean isAutoMode) {
		synchronized (LOCK) {
            this.autoMode = isAutoMode;
        }
	}

    /**
     * Any results still buffered are dropped, not saved, when a new batch starts. The countdown
     * starts before the recognizer, and only the recognizer's initClient result is returned.
     */
    public boolean startRecognition(int totalMinutes) {
        recognitionBatchId = TimeUtils.getCompactTimestamp();
        pendingResults.clear();

        this.totalMinutes = totalMinutes;
        startCountdown(totalMinutes);
        return recognizer.initClient();
    }

    private boolean isValidResult(ResultParser acrcSongResult) {//Filter out non-song types

        try {
            // Result types -1, 99 and 100 count as invalid; if the type cannot be read, the result
            // is treated as valid.
            return acrcSongResult.getResultType() != -1 && acrcSongResult.getResultType() != 99 && acrcSongResult.getResultType() != 100;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    private void showRecognizedNotification(ResultParser acrcSongResult) {

        // Per-user setting keyed by the uid; the value "NO" turns these notifications off.
        String key = AppConfig.getInstance().getStringOrEmpty(this, AccountManager2.getInstance().getUid() + "-APP_KEY_AUTO_MESSAGE_ENABLE");

        if (key.equals("NO")) {
            return;
        }

        String strTitle = "";
        // The title names only the first recognized song and its singer.
        strTitle = "已經辨識到 " + ZHConverter.convert(acrcSongResult.getSongs().get(0).getSongName(),  0) + " - " + ZHConverter.convert(acrcSongResult.getSongs().get(0).getSingerName(), 0);
        Intent resultIntent = new Intent(this, MusicRecognizeService.class);
        resultIntent.setAction(ACTION_NOTHING);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (isValidResult(acrcSongResult)) {
            NotificationHelper.showNotification(
                this, NotificationHelper.DEFAULT_CHANNEL_ID, 1105919410, R.drawable.ic_stat_music_recognize,
                strTitle, mPendingIntent, true
            );
        }
    }

    public void setListener(RecognizeListener listener) {
        this.listener = listener;
    }

	public boolean isAutoMode() {
		synchronized (LOCK) {
			return autoMode;
		}
	}

	public boolean isCountdownIdle() {
        return countDownTimer == null;
    }

    /**
     * Cancels the timer and, only if a tick has been recorded and a length is set, sends the
     * chosen length and the elapsed time to analytics. The reset values that follow make
     * isCountdownIdle true.
     */
    public void stopCountdown() {
        if (isCountdownIdle()) {
            return;
        }

        countDownTimer.cancel();

        if (!TextUtils.isEmpty(seconds) && totalMinutes != 0) {
            TrackItem timerItem = TrackEvents.forTimerMinutes(totalMinutes);
            String actual = formatUseTime(totalMinutes, minutes, seconds);
            TrackItem durationItem = TrackEvents.create(actual, "實際連續辨識時間");
            AnalyticsTracker.sendEvent(MusicRecognizeService.this, TrackEvents.continuousRecognition,
                    timerItem, null, durationItem, null);
        }

        minutes = "";
        seconds = "";
        countDownTimer = null;
    }

	/**
	 * Releasing the recognizer and clearing the countdown before saving means maybeStartRecognizer
	 * no longer restarts recognition, and the final buffer is flushed.
	 */
	public void stopAll() {
		stopRecognizer();
        stopCountdown();
		saveResults();
	}

	public boolean startRecognizer() {
		return recognizer.initClient();
	}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");



        // Receives raw recognizer output; each result goes through parse, notification and
        // analytics, dedup, and catalogue lookup.
        IACRCloudListener callback = new IACRCloudListener() {

            @Override
            public void onResult(String result) {

                // The mode is read once, so a change during the asynchronous lookup does not
                // change how this result is routed.
                boolean isAuto = isAutoMode();

                ResultParser acrcResult = new ResultParser();

                stopRecognizer();

                Log.e(TAG, "IACRCListener onResult:" + result);

                acrcResult.parseResult(result);

                // On success the songs are built with the mode and batch ID; types 99 and 100 get
                // no notification. Failures log the returned status code instead.
                if (acrcResult.getStatusCode().equals("0")) {

                    acrcResult.populateSongs(isAuto, recognitionBatchId);

                    if(acrcResult.getResultType() != 99 &&
                            acrcResult.getResultType() != 100) {
                        showRecognizedNotification(acrcResult);
                    }
                    String songIdsjsonStr = buildSongIdJson(acrcResult.getSongs());

                    AnalyticsTracker.sendEvent(MusicRecognizeService.this, TrackEvents.musicRecognition,
                            TrackEvents.success, null, null, TrackEvents.create(songIdsjsonStr, "SongId Json Array"));
                } else {
                    AnalyticsTracker.sendEvent(MusicRecognizeService.this, TrackEvents.musicRecognition,
                            TrackEvents.failure, null,
                            TrackEvents.create(acrcResult.getStatusCode(), "音樂雷達回傳之錯誤 return code"), null);
                }

                // Dedup and lookup run for failed results too; later steps check the status
                // themselves.
                removeDuplicateSingle(acrcResult);
                lookupSongInfo(acrcResult, isAuto);
            }

            @Override
            public void onVolumeChanged(double volume) {
            }
        };

        recognizer = new ACRCloudRecognizer(this, callback);

        // Call-state listening lets a ringing call stop recognition; it is unregistered in
        // onDestroy.
        phoneListener = new MelnolinPhoneStateListener();
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);



    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        return binder;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");

		// Returns START_NOT_STICKY, so the system does not recreate the service with a null intent
		// after killing it.
		return START_NOT_STICKY;
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.e(TAG, "onDestroy");

        // Saves any buffered auto results before the service goes away, then stops call-state
        // callbacks.
        stopAll();

        if (phoneListener != null) {
            TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }
}

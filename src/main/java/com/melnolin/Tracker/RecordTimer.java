/*
 * Counts about 30 seconds of playback for the current song and then logs a play. It stores a
 * SongRecord, sends an analytics event and, when the network is up, reports stored records through
 * ReportApi or PodcastReportApi. Records are deleted only after a successful report.
 * startRecording sets the song and starts the countdown. pauseRecording stops it but keeps the
 * seconds left, resumeRecording continues from them, and resetRecording clears everything. The
 * timer task reads the fields these methods set.
 */
package com.melnolin.Tracker;

import android.content.Context;

import com.tordenia.utility.DeviceUtility2;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.model.Song;
import com.melnolin.restapi.ReportApi;
import com.melnolin.restapi.PodcastReportApi;
import com.melnolin.service.MediaPlayerService;

import java.util.Timer;
import java.util.TimerTask;

public class RecordTimer {
    private Context context;
    private Timer timer;

    private Song song;
    private boolean paused;
    /**
     * Set to 30 by start and reset, lowered once per tick, and kept across pauses.
     */
    private int remainingSeconds;
    private int recordType;
    private TrackItem categoryTab;
    private TrackItem languageTab;

    public RecordTimer(Context context) {
        this.context = context;
        paused = false;
    }

    /**
     * The record is stored before the network check, so an offline play is still kept locally.
     */
    private void postRecord(Song song, TrackItem categoryTab, TrackItem languageTab, int recordType) {
        SongRecordTracker.log("RecordTimer postRecord start: " + song.getGuid());
        try {
            SongRecordTracker.addSongRecord(context, new SongRecord(song, recordType));
            AnalyticsTracker.sendEvent(context, TrackEvents.playAllSongs, categoryTab,
                    TrackEvents.forPodcastChannel(song),
                    languageTab,
                    TrackEvents.forSongItem(song));

            if (!DeviceUtility2.isNetworkAvailable(context)) {
                SongRecordTracker.log("RecordTimer reportSongRecord Network...");
                return;
            }

            // Record types 9 and 10 are reported through the podcast API
            boolean isSongType = (recordType == 9 || recordType == 10)
                    ? false : true;

            // Both anonymous APIs do the same thing: they delete the records listed by getUuidList
            // only after a successful result with no response error, and otherwise they leave them
            // stored.
            ReportApi reportApi = (isSongType)
                    ? new ReportApi(context) {
                        @Override public void onDuplicateLogin(Context context) {}
                        @Override public void onResult(Result result, ApiResponse rsp) {}
                        @Override public void onResponseParsed(ApiResponse rsp) {
                            super.onResponseParsed(rsp);

                            try {
                                Result result = getResult();
                                if (getContext() == null || result == null || !result.isSuccess || rsp.getError() != null) {
                                    SongRecordTracker.log("RecordTimer report fail...(ReportApi) " + ((result == null) ? "Result Null" : result.reason) + ", " + song.getGuid());
                                    return;
                                }

                                SongRecordTracker.deleteSongRecords(getContext(), getUuidList());
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                    : new PodcastReportApi(context) {
                        @Override public void onDuplicateLogin(Context context) {}
                        @Override public void onResult(Result result, ApiResponse rsp) {}
                        @Override public void onResponseParsed(ApiResponse rsp) {
                            super.onResponseParsed(rsp);

                            try {
                                Result result = getResult();
                                if (getContext() == null || result == null || !result.isSuccess || rsp.getError() != null) {
                                    SongRecordTracker.log("RecordTimer report fail...(ReportPodcastApi) " + ((result == null) ? "Result Null" : result.reason) + ", " + song.getGuid());
                                    return;
                                }

                                SongRecordTracker.deleteSongRecords(getContext(), getUuidList());
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    };

            SongRecordTracker.reportSongRecords(context, reportApi, isSongType);
        } catch (Exception e) {
            SongRecordTracker.log("RecordTimer reportSongRecord failed: " + e.toString());
        }
        SongRecordTracker.log("RecordTimer reportSongRecord end: " + song.getGuid());
    }

    /**
     * remainingSeconds is kept, so if a pause comes after 12 ticks, the record posts 18 seconds
     * after resume.
     */
    public void pauseRecording() {
        SongRecordTracker.log("RecordTimer pause");
        if (timer != null) timer.cancel();
        paused = true;
    }

    public void resetRecording() {
        SongRecordTracker.log("RecordTimer reset");
        if (timer != null) timer.cancel();
        paused = false;
        // Clearing song makes hasSong false until the next startRecording.
        remainingSeconds = 30;
        song = null;
        categoryTab = null;
        languageTab = null;
    }

    public void resumeRecording() {
        SongRecordTracker.log("RecordTimer resume");
        if (timer != null) timer.cancel();
        paused = false;

        // The task cancels the Timer held in current, not the field, so it never cancels a newer
        // timer that a later resume has set.
        final Timer current = new Timer();
        timer = current;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Starting from 30, postRecord runs on the 30th tick, after about 30 seconds of
                // play. The task then cancels its Timer.
                remainingSeconds--;
                if (remainingSeconds == 0) {
                    SongRecordTracker.log("RecordTimer count down: " + remainingSeconds);
                    postRecord(song, categoryTab, languageTab, recordType);
                    current.cancel();
                }
                // Resuming after the count has reached 0 makes the first tick -1, which cancels
                // without posting, so a song posts at most once until start or reset sets 30
                // again.
                if (remainingSeconds < 0) {
                    current.cancel();
                    SongRecordTracker.log("RecordTimer count down: cancel");
                }
            }
        }, 1000, 1000);
    }

    /**
     * Offline mode is read once here, and the tracking tabs and record type are fixed for this
     * song.
     */
    public void startRecording(Song song) {
        if (timer != null) timer.cancel();
        boolean isOfflineMode = MediaPlayerService.isOfflineMode();
        SongRecordTracker.log("RecordTimer start songId: " + song.getGuid());

        paused = false;
        remainingSeconds = 30;
        this.song = song;
        categoryTab = TrackEvents.forShuffle(isOfflineMode);
        languageTab = TrackEvents.forSongQuality(context, song);

        // Types 9 and 10 later route the report to the podcast API.
        recordType = SongRecord.getRecordType(this.song, isOfflineMode);
        SongRecordTracker.log("RecordTimer start mRecordType: " + recordType);
        resumeRecording();
    }

    public boolean isPaused() { return paused; }

    public boolean hasSong() { return (song != null) ? true : false; }
}

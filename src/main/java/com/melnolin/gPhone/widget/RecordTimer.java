/*
 * Counts song play time and, after 30 one-second ticks, posts one play record to MelnolinTracker.
 * start resets the count and stores the song, pause cancels the running Timer but keeps the
 * remaining count, and resume starts a new Timer that carries on from that count. Each of these
 * calls cancels the previous Timer first, so at most one countdown runs per instance.
 */
package com.melnolin.gPhone.widget;

import android.content.Context;

import com.melnolin.gPhone.account.MelnolinTracker;
import com.melnolin.gPhone.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class RecordTimer {
    
    private static final String TAG = RecordTimer.class.getName();
    
    private int mCountDown;
    private String mSongId;
    private String mCat;
    private int mRecordType;
    private Timer mTimer;
    private Context mContext;
    private MelnolinTracker mTracker;

    public RecordTimer (Context context) {
        mContext = context;
        mTracker = MelnolinTracker.getInstance(context);
    }

    public void pause() {
        Log.d(TAG, "pause");
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void start(String songId, String cat, int recordType) {
        Log.d(TAG, "start " + songId);
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Thirty ticks at one per second, so the record is posted after about 30 seconds of
        // unpaused play.
        mCountDown = 30;
        mSongId = songId;
        mCat = cat;
        // map the caller's record type to the tracker's song record type
        switch (recordType) {
            case 2:
                mRecordType = 3;
                break;
            default:
                mRecordType = 1;
                break;
        }
        resume();

    }

    public void resume() {
        Log.d(TAG, "resume");
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The task cancels this local Timer rather than mTimer, so it stops its own Timer even
        // after a later resume has replaced the field.
        final Timer timer = new Timer();
        mTimer = timer;

        // First tick after 1000 ms, then every 1000 ms on the Timer's background thread; when the
        // count reaches 0 the record is posted and the Timer stops.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCountDown--;
                Log.d(TAG, "count down " + mCountDown);
                if (mCountDown == 0) {
                    postRecord(mSongId, mCat, mRecordType);
                    timer.cancel();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Exceptions are caught and logged so a failing tracker call does not escape into the Timer
     * thread; a throw skips the calls after it.
     */
    private void postRecord(String songId, String cat, int recordType) {
        Log.i(TAG, "postRecord " + songId);
        try {
            mTracker.addSongRecord(new MelnolinTracker.SongRecord(songId, recordType));
            mTracker.sendEventToGA("播放歌曲", cat, songId, 1L);
            mTracker.addFreemiumRecordCount();
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }
}

/*
 * Media-session queue helpers: one finds a queue item's position by its id, and the other empties
 * the session queue only while car mode is detected.
 */
package com.melnolin.Auto;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.melnolin.service.MediaPlayerService;

import java.util.Collections;

public class AutoQueueHelper {
    private static final String TAG = "a";
    /**
     * Linear scan that returns the position of the first item whose id matches, so duplicates
     * resolve to the earliest. A null queue or no match gives -1.
     */
    public static int indexOfQueueItem(Iterable<MediaSessionCompat.QueueItem> queue, long queueId) {
        if (queue == null) {
            return -1;
        }
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            if (queueId == item.getQueueId()) {
                return index;
            }
            index++;
        }
        return -1;
    }
    public static void clearQueue(MediaPlayerService service){
        Log.e(TAG,"setMediaSessionQueueItem");
        // Outside car mode the session queue is left untouched.
        if (!CarModeHelper.isCarMode(service)) {
            return;
        }
        service.getMediaSession().setQueue(Collections.<MediaSessionCompat.QueueItem>emptyList());
    }
}

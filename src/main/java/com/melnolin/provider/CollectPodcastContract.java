/*
 * Converts Podcast objects to and from collect_podcast rows under the shared provider authority,
 * and both mappers pair the same seven columns with the same fields.
 */
package com.melnolin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.Podcast;

public final class CollectPodcastContract {

    /**
     * Column names for collect_podcast; DEFAULT_SORT_ORDER puts the highest sort_index first.
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "collect_podcast";

        public static final String COL_PODCAST_ID = "podcast_id";
        public static final String COL_CHANNEL_TITLE  = "channel_title";
        public static final String COL_RSS_FEED_URL = "rss_feed_url";
        public static final String COL_AUTHOR_NAME = "author_name";
        public static final String COL_TS = "timestamp";
        public static final String COL_PIC_URL = "pic_url";
        public static final String COL_SORT_INDEX = "sort_index";

        public static final String DEFAULT_SORT_ORDER =  COL_SORT_INDEX + " DESC";

    }

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.melnolin.gPhone.provider/collect_podcast");

    /**
     * All seven columns must be in the cursor, or getColumnIndexOrThrow throws. The timestamp
     * column is read as a string into summary, and sort_index is read as an int into episodeCount.
     */
    public static Podcast fromCursor(Cursor c) {
        Podcast d = new Podcast();

        d.setPodcastId(c.getString(c.getColumnIndexOrThrow(Entry.COL_PODCAST_ID)));
        d.setFeedUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_RSS_FEED_URL)));
        d.setTitle(c.getString(c.getColumnIndexOrThrow(Entry.COL_CHANNEL_TITLE)));
        d.setAuthor(c.getString(c.getColumnIndexOrThrow(Entry.COL_AUTHOR_NAME)));
        d.setImageUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_PIC_URL)));
        d.setSummary(c.getString(c.getColumnIndexOrThrow(Entry.COL_TS)));
        d.setEpisodeCount(c.getInt(c.getColumnIndexOrThrow(Entry.COL_SORT_INDEX)));
        return d;
    }

    /**
     * Mirrors fromCursor column for column, so summary is stored under timestamp and episodeCount
     * under sort_index; both methods have to change together when a field is added.
     */
    public static ContentValues toContentValues(Podcast d) {
        ContentValues vals = new ContentValues();

        vals.put(Entry.COL_PODCAST_ID, d.getPodcastId());
        vals.put(Entry.COL_RSS_FEED_URL, d.getFeedUrl());
        vals.put(Entry.COL_CHANNEL_TITLE, d.getTitle());
        vals.put(Entry.COL_AUTHOR_NAME, d.getAuthor());
        vals.put(Entry.COL_PIC_URL, d.getImageUrl());
        vals.put(Entry.COL_TS, d.getSummary());
        vals.put(Entry.COL_SORT_INDEX, d.getEpisodeCount());

        return vals;
    }
}

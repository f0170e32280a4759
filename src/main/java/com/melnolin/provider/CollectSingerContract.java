/*
 * Converts Singer objects to and from collect_singer rows behind the shared provider. fromCursor
 * and toContentValues pair the same seven columns with the same fields, so a saved Singer reads
 * back with those fields unchanged.
 */
package com.melnolin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.Singer;

public class CollectSingerContract {
    /**
     * Column names for collect_singer; DEFAULT_SORT_ORDER gives the highest sort_index first.
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "collect_singer";
        public static final String COL_SINGER = "singer";
        public static final String COL_SINGER_ID = "singer_id";
        public static final String COL_SINGER_PIC = "singer_pic";
        public static final String COL_RIGHTS = "rights";
        public static final String COL_INDEX = "sort_index";
        public static final String COL_DELETED = "deleted";
        public static final String COL_TS = "ts";
        public static final String COL_DIRTY = "dirty";

        public static final String DEFAULT_SORT_ORDER = COL_INDEX + " DESC";
    }

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.melnolin.gPhone.provider/collect_singer");

    /**
     * Needs all seven columns in the cursor. The singer column fills alias, singer_id fills id,
     * singer_pic fills name, rights fills bio, sort_index fills rank as an int, deleted fills
     * region, and ts fills playCount as a long.
     */
    public static Singer fromCursor(Cursor c) {
        Singer d = new Singer();

        d.setAlias(c.getString(c.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_SINGER)));
        d.setId(c.getString(c.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_SINGER_ID)));
        d.setName(c.getString(c.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_SINGER_PIC)));
        d.setBio(c.getString(c.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_RIGHTS)));
        d.setRank(c.getInt(c.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_INDEX)));
        d.setRegion(c.getString(c.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_DELETED)));
        d.setPlayCount(c.getLong(c.getColumnIndexOrThrow(CollectSingerContract.Entry.COL_TS)));

        return d;
    }

    /**
     * Writes the reverse pairing, with rank and playCount stored as numbers and the rest as
     * strings; _ID is not written.
     */
    public static ContentValues toContentValues(Singer d) {
        ContentValues vals = new ContentValues();

        vals.put(CollectSingerContract.Entry.COL_SINGER, d.getAlias());
        vals.put(CollectSingerContract.Entry.COL_SINGER_ID, d.getId());
        vals.put(CollectSingerContract.Entry.COL_SINGER_PIC, d.getName());
        vals.put(CollectSingerContract.Entry.COL_RIGHTS, d.getBio());
        vals.put(CollectSingerContract.Entry.COL_INDEX, d.getRank());
        vals.put(CollectSingerContract.Entry.COL_DELETED, d.getRegion());
        vals.put(CollectSingerContract.Entry.COL_TS, d.getPlayCount());

        return vals;
    }
}

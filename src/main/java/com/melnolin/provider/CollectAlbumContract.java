/*
 * Maps Album objects to and from rows of the collect_album table served by the shared content
 * provider. fromCursor and toContentValues pair columns with fields in the same way, so an Album
 * written and read back keeps each of its nine stored fields.
 */
package com.melnolin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.Album;

public final class CollectAlbumContract {

    /**
     * Column names for collect_album; DEFAULT_SORT_ORDER lists the highest sort_index first.
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "collect_album";
        public static final String COL_ALBUM_TITLE = "album_title";
        public static final String COL_SINGER = "singer";
        public static final String COL_ALBUM_ID = "album_id";
        public static final String COL_PIC_URL = "pic_url";
        public static final String COL_R_DATE = "r_date";
        public static final String COL_RIGHTS = "rights";
        public static final String COL_INDEX = "sort_index";
        public static final String COL_DELETED = "deleted";
        public static final String COL_TS = "ts";
        public static final String COL_DIRTY = "dirty";

        public static final String DEFAULT_SORT_ORDER = COL_INDEX + " DESC";
    }

    public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/collect_album");

    /**
     * Every column read here must be in the cursor, since getColumnIndexOrThrow throws on a
     * missing one. The columns fill fields as follows: album_title fills albumId, singer fills
     * coverUrl, album_id fills title, pic_url fills releaseDate, r_date fills language, rights
     * fills vipFlag, sort_index fills songCount as an int, deleted fills summary, and ts fills
     * timestamp as a long.
     */
    public static Album fromCursor(Cursor c) {
        Album d = new Album();

        d.setAlbumId(c.getString(c.getColumnIndexOrThrow(Entry.COL_ALBUM_TITLE)));
        d.setCoverUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_SINGER)));
        d.setTitle(c.getString(c.getColumnIndexOrThrow(Entry.COL_ALBUM_ID)));
        d.setReleaseDate(c.getString(c.getColumnIndexOrThrow(Entry.COL_PIC_URL)));
        d.setLanguage(c.getString(c.getColumnIndexOrThrow(Entry.COL_R_DATE)));
        d.setVipFlag(c.getString(c.getColumnIndexOrThrow(Entry.COL_RIGHTS)));
        d.setSongCount(c.getInt(c.getColumnIndexOrThrow(Entry.COL_INDEX)));
        d.setSummary(c.getString(c.getColumnIndexOrThrow(Entry.COL_DELETED)));
        d.setTimestamp(c.getLong(c.getColumnIndexOrThrow(Entry.COL_TS)));

        return d;
    }

    /**
     * Writes the reverse of fromCursor's pairing; a slot changed here without the same change
     * there puts read-back data in a different field. _ID is not written.
     */
    public static ContentValues toContentValues(Album d) {
        ContentValues vals = new ContentValues();

        vals.put(Entry.COL_ALBUM_TITLE, d.getAlbumId());
        vals.put(Entry.COL_SINGER, d.getCoverUrl());
        vals.put(Entry.COL_ALBUM_ID, d.getTitle());
        vals.put(Entry.COL_PIC_URL, d.getReleaseDate());
        vals.put(Entry.COL_R_DATE, d.getLanguage());
        vals.put(Entry.COL_RIGHTS, d.getVipFlag());
        vals.put(Entry.COL_INDEX, d.getSongCount());
        vals.put(Entry.COL_DELETED, d.getSummary());
        vals.put(Entry.COL_TS, d.getTimestamp());

        return vals;
    }
}

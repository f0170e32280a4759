/*
 * Names the playlist table, its content URI and its MIME types; MelnolinDbHelper builds the
 * playlist table from Entry's columns, and four of those columns reuse that helper's public
 * constants.
 */
package com.melnolin.gPhone.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * PlaylistContract
 * Table, column and content URI definitions of the playlist table.
 */
public final class PlaylistContract {
    
    public static final String CONTENT_PATH = "playlist";
    public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/playlist");
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.melnolin.playlist";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melnolin.playlist";

    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "playlist";
        /**
         * id is a TEXT column separate from _ID, the integer primary key that BaseColumns
         * supplies.
         */
        public static final String COL_ID = "id";
        public static final String COL_TITLE = "title";
        public static final String COL_TYPE = "type";
        /**
         * These four names come from MelnolinDbHelper, so the playlist schema follows edits made
         * there.
         */
        public static final String COL_INDEX = MelnolinDbHelper.COL_INDEX;
        public static final String COL_TS = MelnolinDbHelper.COL_TS;
        /**
         * Stored as INTEGER in the playlist table; unlike the four columns above, its name is a
         * literal here.
         */
        public static final String COL_CONTENT_UPDATED = "content_updated";
        public static final String COL_DELETED = MelnolinDbHelper.COL_DELETED;
        public static final String COL_DIRTY = MelnolinDbHelper.COL_DIRTY;
        /**
         * Playlists sort by sort_index ascending, the name that COL_INDEX takes from
         * MelnolinDbHelper.
         */
        public static final String DEFAULT_SORT_ORDER = COL_INDEX + " ASC";
    }

}

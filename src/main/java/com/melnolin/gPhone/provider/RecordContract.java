/*
 * Names the record table, its content URI and its MIME types; Entry's columns make up
 * RECORD_CREATE in MelnolinDbHelper.
 */
package com.melnolin.gPhone.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * RecordContract
 * Table, column and content URI definitions of the record table.
 */
public final class RecordContract {
    
	public static final String CONTENT_PATH = "record";
    public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/record");
    /**
     * The MIME types use history rather than record as their subtype.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.melnolin.history";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melnolin.history";

    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "record";
        public static final String COL_SONG_ID = "song_id";
        public static final String COL_TYPE = "type";
        public static final String COL_COUNT = "count";
        /**
         * The column is named timestamp, unlike the ts name that the playlist and collect tables
         * share.
         */
        public static final String COL_TS = "timestamp";
        public static final String COL_VERSION_NAME = "version_name"; 
        public static final String COL_UUID = "uuid";
    }

}

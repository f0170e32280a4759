/*
 * Names the song table, its content URI and its MIME types; MelnolinDbHelper builds SONG_CREATE
 * from Entry's columns, all of them TEXT except sort_index.
 */
package com.melnolin.gPhone.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * SongContract
 * Table, column and content URI definitions of the song table.
 */
public final class SongContract {
    
	public static final String CONTENT_PATH = "song";
    public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/song");
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.melnolin.song";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melnolin.song";

    /**
     * BaseColumns adds _ID, which SONG_CREATE makes the integer primary key.
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "song";
        public static final String COL_SONG_ID = "song_id";
        public static final String COL_SINGER = "singer";
        public static final String COL_SINGER_ID = "singer_id";
        /**
         * The column is album_release_date, the same name the local_song table uses as a literal.
         */
        public static final String COL_ALBUN_RELEASE_DATE = "album_release_date";
        public static final String COL_SONG_ORDER = "song_order";
        public static final String COL_PLAY_URL = "play_url";
        public static final String COL_ALBUM_TITLE = "album_title";
        public static final String COL_TITLE = "title";
        public static final String COL_ALBUM_ID = "album_id";
        public static final String COL_RIGHTS = "rights";
        public static final String COL_PIC_URL = "pic_url";
        public static final String COL_LYC_TYPE = "lyc_type";
        public static final String COL_LYC_URL = "lyc_url";
        /**
         * Stored as TEXT, matching the type of the playlist table's id column.
         */
        public static final String COL_PLAYLIST_ID = "playlist_id";
        public static final String COL_LYC = "lyc";
        public static final String COL_SORT_INDEX = "sort_index";
        /**
         * Songs sort by sort_index ascending, the only INTEGER column of the song table besides
         * _ID; song_order is a TEXT column.
         */
        public static final String DEFAULT_SORT_ORDER = COL_SORT_INDEX + " ASC";
    }

}

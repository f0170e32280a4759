/*
 * Constants for the local-song table: the Uri path, MIME types and content Uri, and in Entry the
 * column names for one song row. The columns cover files stored on the device, which are paths, a
 * checksum and lyrics, and the song's ids, titles, singer, album and remote URLs. Unlike the two
 * collect contracts, Entry defines no default sort order.
 */
package com.melnolin.gPhone.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LocalSongContract {
	public static final String CONTENT_PATH = "local_song";
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.melnolin."+CONTENT_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melnolin."+CONTENT_PATH;
	public static final Uri CONTENT_URI =
			Uri.parse("content://com.melnolin.gPhone.provider/"+CONTENT_PATH);

	public static abstract class Entry implements BaseColumns {
		/**
		 * The table name equals CONTENT_PATH, so the Uri path and the table cannot differ.
		 */
		public static final String TABLE_NAME           = CONTENT_PATH;

        /**
         * The columns from here to COL_LYC_DATA_PATH describe data on the device; the group below
         * holds ids, titles and remote URLs.
         */
        public static final String COL_SONG_DATA_PATH   = "song_data_path";
        public static final String COL_PIC_DATA_PATH    = "pic_data_path";
        public static final String COL_SONG_DATA_CHECKSUM = "song_data_checksum";
        public static final String COL_LYC              = "lyc";
        public static final String COL_LYC_DATA_PATH    = "lyc_data_path";
        
		public static final String COL_SONG_ID          = "song_id";
		public static final String COL_TITLE            = "title";
		public static final String COL_ALBUM_TITLE      = "album_title";
		public static final String COL_ALBUM_ID         = "album_id";
		public static final String COL_ALBUN_RELEASE_DATE = "album_release_date";
		public static final String COL_SINGER           = "singer";
		public static final String COL_SINGER_ID        = "singer_id";
		public static final String COL_PLAY_URL         = "play_url";
        public static final String COL_PIC_URL          = "pic_url";
        public static final String COL_LYC_TYPE         = "lyc_type";
        public static final String COL_LYC_URL          = "lyc_url";
        public static final String COL_FILE_TYPE        = "filetype";
        public static final String COL_RIGHTS           = "rights";
        public static final String COL_SONG_ORDER       = "song_order";
	}
}

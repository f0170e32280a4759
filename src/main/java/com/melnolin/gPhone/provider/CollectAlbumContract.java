/*
 * Constants that let callers reach the collected-album table of the content provider at authority
 * com.melnolin.gPhone.provider: the path, the directory and item MIME types, the content Uri, and
 * the table and column names in Entry. Entry inherits _ID and _COUNT from BaseColumns.
 */
package com.melnolin.gPhone.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CollectAlbumContract {
	public static final String CONTENT_PATH = "collect_album";
	/**
	 * Lists get "vnd.android.cursor.dir/vnd.melnolin.collect_album"; CONTENT_ITEM_TYPE differs only
	 * in "item".
	 */
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.melnolin."+CONTENT_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melnolin."+CONTENT_PATH;
	public static final Uri CONTENT_URI =
			Uri.parse("content://com.melnolin.gPhone.provider/"+CONTENT_PATH);

	/**
	 * Column names for the collected-album table; TABLE_NAME reuses CONTENT_PATH, so the table
	 * name and the Uri path can never differ.
	 */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = CONTENT_PATH;
	    public static final String COL_INDEX = "sort_index";
	    public static final String COL_DIRTY = "dirty";
	    public static final String COL_DELETED = "deleted";
	    public static final String COL_TS = "ts";
		
		public static final String COL_ALBUM_ID = "album_id";
        public static final String COL_ALBUM_TITLE = "album_title";
        public static final String COL_SINGER = "singer";
        public static final String COL_PIC_URL = "pic_url";
        public static final String COL_R_DATE = "r_date";
        public static final String COL_RIGHTS = "rights";  

        /**
         * Highest sort_index first: rows with indices 1, 2 and 3 come back as 3, 2, 1.
         */
        public static final String DEFAULT_SORT_ORDER = COL_INDEX + " DESC";
	}
}

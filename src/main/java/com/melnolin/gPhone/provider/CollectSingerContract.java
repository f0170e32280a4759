/*
 * Constants for the collected-singer table in the same provider: the Uri path, the two MIME types,
 * the content Uri and the column names in Entry. Entry also carries _ID from BaseColumns.
 */
package com.melnolin.gPhone.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class CollectSingerContract {
	public static final String CONTENT_PATH = "collect_singer";
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.melnolin."+CONTENT_PATH;
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melnolin."+CONTENT_PATH;
	public static final Uri CONTENT_URI =
			Uri.parse("content://com.melnolin.gPhone.provider/"+CONTENT_PATH);

	public static abstract class Entry implements BaseColumns {

		/**
		 * The table name is the Uri path itself, so the two stay equal.
		 */
		public static final String TABLE_NAME = CONTENT_PATH;

	    public static final String COL_INDEX = "sort_index";
	    public static final String COL_DIRTY = "dirty";
	    public static final String COL_DELETED = "deleted";
	    public static final String COL_TS = "ts";

		public static final String COL_SINGER_ID = "singer_id";		
		public static final String COL_SINGER = "singer";
		public static final String COL_SINGER_PIC = "singer_pic";
        public static final String COL_RIGHTS = "rights";
        
        /**
         * Lists the largest sort_index first, so indices 1, 2 and 3 come out as 3, 2, 1.
         */
        public static final String DEFAULT_SORT_ORDER = COL_INDEX + " DESC";
	}
}

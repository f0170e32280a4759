/*
 * Names the pin table for MelnolinDbHelper's schema and upgrades, and also defines the provider
 * path segment, the content URI built on it, and the MIME types for a set of rows and for a single
 * row.
 */
package com.melnolin.gPhone.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * PinContract
 * Table, column and content URI definitions of the pin table.
 */
public final class PinContract {
    
    public static final String CONTENT_PATH = "pin";
    public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/pin");
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.melnolin.pin";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.melnolin.pin";

    /**
     * BaseColumns supplies _ID, which MelnolinDbHelper uses as the integer primary key.
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "pin";
        public static final String COL_TITLE = "title";
        public static final String COL_TYPE = "type";
        public static final String COL_TAG = "tag";
        public static final String COL_PARAM = "param";
        public static final String COL_SUB_TITLE = "sub_title";
		public static final String COL_CAT_ID = "cat_id";
		public static final String COL_REDIRECT_TYPE = "redirect_type";
		public static final String COL_LIST_ORDER = "list_order";
        /**
         * Pins sort by list_order ascending, so the seeded pins appear in the order 0, 1, 2, 100.
         */
        public static final String DEFAULT_SORT_ORDER = COL_LIST_ORDER
                + " ASC";
    }

}

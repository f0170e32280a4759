/*
 * Only reading is offered here: the row id comes back as a string, alongside the source and
 * destination URLs, a destination folder name and an int download type.
 */
package com.melnolin.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import model.FeelingWallDownload;

/**
 * Describes the feeling_wall_download_contract table and reads its rows into FeelingWallDownload objects.
 */
public final class FeelingWallDownloadContract {

    /**
     * Each column name is spelled the same as its constant, and _ID comes from BaseColumns.
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "feeling_wall_download_contract";
        public static final String COL_SRC_URL = "COL_SRC_URL";
        public static final String COL_DEST_URL = "COL_DEST_URL";
        public static final String COL_DEST_DIR_NAME = "COL_DEST_DIR_NAME";
        public static final String COL_DOWNLOAD_TYPE = "COL_DOWNLOAD_TYPE";

    }

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.melnolin.gPhone.provider/feeling_wall_download_contract");

    /**
     * Only _ID is looked up with getColumnIndexOrThrow, so a cursor without it throws here; the
     * other four use getColumnIndex, which returns -1 rather than throwing when a column is
     * absent.
     */
    public static FeelingWallDownload fromCursor(Cursor c) {
    	FeelingWallDownload d = new FeelingWallDownload();

        d.setId(c.getString(c.getColumnIndexOrThrow(Entry._ID)));
        d.setDownloadType(c.getInt(c.getColumnIndex(Entry.COL_DOWNLOAD_TYPE)));
        d.setSrcUrl(c.getString(c.getColumnIndex(Entry.COL_SRC_URL)));
        d.setDestUrl(c.getString(c.getColumnIndex(Entry.COL_DEST_URL)));
        d.setDestDirName(c.getString(c.getColumnIndex(Entry.COL_DEST_DIR_NAME)));

        return d;
    }
}

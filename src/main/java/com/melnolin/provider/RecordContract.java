package com.melnolin.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract that holds only the URI and column names. It has no converters between rows and
 * objects.
 */
public final class RecordContract {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/record");

	/**
	 * BaseColumns also supplies _ID ("_id") and _COUNT ("_count"). COL_COUNT here is a separate
	 * column named "count".
	 */
	public static abstract class Entry implements BaseColumns {
		/**
		 * The table name offered by this provider.
		 */
		public static final String TABLE_NAME = "record";

		/**
		 * Column name for the TYPE.
		 */
		public static final String COL_TYPE = "type";

		/**
		 * Column name for the NAME.
		 */
		public static final String COL_NAME = "name";

		/**
		 * Column name for the URL.
		 */
		public static final String COL_URL = "url";

		/**
		 * Column name for the COUNT.
		 */
		public static final String COL_COUNT = "count";

		/**
		 * Column name for the TS.
		 */
		public static final String COL_TS = "timestamp";

		/**
		 * Column name for the PODCAST_ID.
		 */
		public static final String COL_PODCAST_ID = "podcast_id";

		/**
		 * Column name for the COL_SONG_ID.
		 */
		public static final String COL_SONG_ID = "song_id";
		
		/**
		 * Column name for the COL_PLAY_TIME.
		 */
		public static final String COL_PLAY_TIME = "play_time";
		
		/**
		 * Column name for version name
		 */
		public static final String COL_VERSION_NAME = "version_name";
		
		/**
		 * Column name for uuid
		 */
		public static final String COL_UUID = "uuid";
	}
}

package com.melnolin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.tordenia.rss.model.RSSChannel;
import com.melnolin.model.PodcastWaitingToListen;

/**
 * Contract for podcast items kept for later listening. The default order, sort_index DESC, returns
 * the highest index first.
 */
public final class PodcastWaitingToListenContract {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/podcast_waiting_to_listen");

	public static final Uri contentUri = CONTENT_URI;

	/**
	 * Column names for the waiting-to-listen table. Each value is the SQL column name itself.
	 */
	public static abstract class Entry implements BaseColumns {
		/**
		 * The table name offered by this provider.
		 */
		public static final String TABLE_NAME = "podcast_waiting_to_listen";

		/**
		 * The default sort order for this table.
		 */
		public static final String DEFAULT_SORT_ORDER = "sort_index DESC";

		/**
		 * Column name for the PODCAST_ID.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_PODCAST_ID = "podcast_id";

		/**
		 * Column name for the RSS_FEED_URL.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_RSS_FEED_URL = "rss_feed_url";

		/**
		 * Column name for the CHANNEL_TITLE.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_CHANNEL_TITLE = "channel_title";

		/**
		 * Column name for the AUTHOR_NAME.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_AUTHOR_NAME = "author_name";

		/**
		 * Column name for the ITEM_TITLE.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_ITEM_TITLE = "item_title";

		/**
		 * Column name for the ITEM_ID.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_ITEM_ID = "item_id";

		/**
		 * Column name for the PIC_URL.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_PIC_URL = "pic_url";

		/**
		 * Column name for the RSS_CHANNEL.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_RSS_CHANNEL = "rss_channel";

		/**
		 * Column name for the TS.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_TS = "timestamp";

		/**
		 * Column name for the SORT_INDEX.
		 * <P>
		 * Type: INT
		 * </P>
		 */
		public static final String COL_SORT_INDEX = "sort_index";
	}

	/**
	 * Create an object from an Cursor.
	 */
	public static PodcastWaitingToListen parseCursor(Cursor cursor, boolean includeChannel) {
		// Reads the current row and does not catch anything. A missing column makes
		// getColumnIndexOrThrow throw IllegalArgumentException to the caller. With includeChannel
		// false, the stored channel JSON is not parsed at all.
		PodcastWaitingToListen waitingToListen = new PodcastWaitingToListen();
		waitingToListen.setChannelId(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_PODCAST_ID)));
		waitingToListen.setFeedUrl(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_RSS_FEED_URL)));
		waitingToListen.setChannelTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_CHANNEL_TITLE)));
		waitingToListen.setAuthor(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_AUTHOR_NAME)));
		waitingToListen.setItemTitle(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_ITEM_TITLE)));
		waitingToListen.setGuid(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_ITEM_ID)));
		waitingToListen.setImageUrl(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_PIC_URL)));
		if (includeChannel) {
			// The channel column holds the JSON written by RSSChannel.toJson in toContentValues.
			// The two conversions must change together.
			waitingToListen.setChannel(RSSChannel.toGson(cursor.getString(cursor
					.getColumnIndexOrThrow(Entry.COL_RSS_CHANNEL))));
		} else {
			// On this path the channel is never null. It is an empty RSSChannel.
			waitingToListen.setChannel(new RSSChannel());
		}
		waitingToListen.setUserId(cursor.getString(cursor
				.getColumnIndexOrThrow(Entry.COL_TS)));
		waitingToListen.setProgress(cursor.getInt(cursor
				.getColumnIndexOrThrow(Entry.COL_SORT_INDEX)));
		return waitingToListen;
	}

	/**
	 * Create a ContentValues... values from an object.
	 */
	public static ContentValues toContentValues(PodcastWaitingToListen waitingToListen) {
		// There is no null check here, so a null argument throws NullPointerException. All ten
		// columns are written, so a row built from these values can be read back with
		// parseCursor(cursor, true).
		ContentValues values = new ContentValues();
		values.put(Entry.COL_PODCAST_ID, waitingToListen.getChannelId());
		values.put(Entry.COL_RSS_FEED_URL, waitingToListen.getFeedUrl());
		values.put(Entry.COL_CHANNEL_TITLE, waitingToListen.getChannelTitle());
		values.put(Entry.COL_AUTHOR_NAME, waitingToListen.getAuthor());
		values.put(Entry.COL_ITEM_TITLE, waitingToListen.getItemTitle());
		values.put(Entry.COL_ITEM_ID, waitingToListen.getGuid());
		values.put(Entry.COL_PIC_URL, waitingToListen.getImageUrl());
		values.put(Entry.COL_RSS_CHANNEL, RSSChannel.toJson(waitingToListen.getChannel()));
		values.put(Entry.COL_TS, waitingToListen.getUserId());
		values.put(Entry.COL_SORT_INDEX, waitingToListen.getProgress());
		return values;
	}

	/**
	 * Create an object from an Cursor with channel info.
	 */
	public static PodcastWaitingToListen fromCursor(Cursor cursor) {
		// Always parses the stored channel. Use parseCursor(cursor, false) to skip it.
		return parseCursor(cursor, true);
	}

	public static PodcastWaitingToListen fromCursor(Cursor cursor, boolean includeChannel) {
		return parseCursor(cursor, includeChannel);
	}

	public static PodcastWaitingToListen toPodcast(Cursor cursor, boolean includeChannel) {
		return parseCursor(cursor, includeChannel);
	}
}

package com.melnolin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.UserPlaylist;

/**
 * The contract between the playlist provider and applications. Contains
 * definitions for the supported URIs and columns.
 */
public final class PlaylistContract {
	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/playlist");

	public static final Uri contentUri = CONTENT_URI;

	/**
	 * Column names for the playlist table. Each value is the SQL column name itself, so changing
	 * one also changes the schema and every query that uses it.
	 */
	public static abstract class Entry implements BaseColumns {
		/**
		 * The table name offered by this provider.
		 */
		public static final String TABLE_NAME = "playlist";

		/**
		 * The default sort order for this table.
		 */
		public static final String DEFAULT_SORT_ORDER = "sort_index ASC";

		/**
		 * Column name for the ID.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_ID = "id";

		/**
		 * Column name for the TYPE.
		 * <P>
		 * Type: INT
		 * </P>
		 */
		public static final String COL_TYPE = "type";

		/**
		 * Column name for the TITLE.
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String COL_TITLE = "title";

		/**
		 * Column name for the INDEX.
		 * <P>
		 * Type: INT
		 * </P>
		 */
		public static final String COL_INDEX = "sort_index";

		/**
		 * Column name for the TS.
		 * <P>
		 * Type: LONG
		 * </P>
		 */
		public static final String COL_TS = "ts";

		/**
		 * Column name for the DELETED.
		 * <P>
		 * Type: INT
		 * </P>
		 */
		public static final String COL_DELETED = "deleted";

		/**
		 * Column name for the DIRTY.
		 * <P>
		 * Type: INT
		 * </P>
		 */
		public static final String COL_DIRTY = "dirty";
	
		/**
		 * Column name for the CONTENT_UPDATED INT
		 */
		public static final String COL_CONTENT_UPDATED = "content_updated";
		
		/**
		 * Column name for the first album picture url
		 */
		public static final String COL_ALBUM_PIC_URL_1 = "album_pic_url_1";
		
		/**
		 * Column name for the second album picture url
		 */
		public static final String COL_ALBUM_PIC_URL_2 = "album_pic_url_2";
		
		/**
		 * Column name for the third album picture url
		 */
		public static final String COL_ALBUM_PIC_URL_3 = "album_pic_url_3";
		
		/**
		 * Column name for the fourth album picture url
		 */
		public static final String COL_ALBUM_PIC_URL_4 = "album_pic_url_4";
		
		/**
		 * Column name for ATTRIBUTE
		 */
		public static final String COL_ATTRIBUTE = "attribute";
		
		/**
		 * Column name for playlist img url
		 */
		public static final String COL_PLAYLIST_PIC_URL = "playlist_pic_url";
		
		/**
		 * Column name for user id
		 */
		public static final String COL_USERID = "userid";
		
		/**
		 * Column name for user nick name
		 */
		public static final String COL_NICK_NAME = "nick_name";
		
		/**
		 * Column name for playlist description
		 */
		public static final String COL_PLAYLIST_DESCRIPTION = "playlist_desc";
	}

	/**
	 * Create an object from an Cursor.
	 */
	public static UserPlaylist fromCursor(Cursor cursor) {
		// Reads only the current row, so the caller must position the cursor first. Any failure,
		// such as a column missing for getColumnIndexOrThrow, is printed and swallowed. The
		// returned playlist may then be partly filled: fields after the failing column keep their
		// defaults.
		UserPlaylist userPlaylist = new UserPlaylist();
		try {
			userPlaylist.setPlaylistId(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ID)));
			userPlaylist.setFollowerCount(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_TYPE)));
			userPlaylist.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_TITLE)));
			userPlaylist.setSongCount(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_INDEX)));
			userPlaylist.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow(Entry.COL_TS)));
			// True only when the stored int is exactly 1. Any other value, such as 0 or 2, gives
			// false.
			userPlaylist.setPublic((cursor.getInt(cursor
					.getColumnIndexOrThrow(Entry.COL_DELETED)) == 1 ? true
					: false));
			userPlaylist.setFavorite((cursor.getInt(cursor
					.getColumnIndexOrThrow(Entry.COL_DIRTY)) == 1 ? true : false));
			userPlaylist.setSortIndex(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_CONTENT_UPDATED)));
			userPlaylist.setCoverPath(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_PIC_URL_1)));
			userPlaylist.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_PIC_URL_2)));
			userPlaylist.setCreatedBy(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_PIC_URL_3)));
			userPlaylist.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_PIC_URL_4)));
			userPlaylist.setSortOrder(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ATTRIBUTE)));
			userPlaylist.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_PLAYLIST_PIC_URL)));
			userPlaylist.setShareUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_USERID)));
			userPlaylist.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_NICK_NAME)));
			userPlaylist.setOwnerId(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_PLAYLIST_DESCRIPTION)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userPlaylist;
	}

	/**
	 * Create a ContentValues... values from an object.
	 */
	public static ContentValues toContentValues(UserPlaylist userPlaylist) {
		// A null playlist yields empty ContentValues instead of throwing. Only the first seven
		// columns are written. An update with these values leaves the other columns unchanged, and
		// an insert does not set them.
		ContentValues values = new ContentValues();

		if (userPlaylist == null) {
			return values;
		}

		values.put(Entry.COL_ID, userPlaylist.getPlaylistId());
		values.put(Entry.COL_TYPE, userPlaylist.getFollowerCount());
		values.put(Entry.COL_TITLE, userPlaylist.getTitle());
		values.put(Entry.COL_INDEX, userPlaylist.getSongCount());
		values.put(Entry.COL_TS, userPlaylist.getCreateTime());
		// Boolean values are bound to SQLite as 1 or 0, which matches the "== 1" test used when
		// reading them back.
		values.put(Entry.COL_DELETED, userPlaylist.isPublic());
		values.put(Entry.COL_DIRTY, userPlaylist.isFavorite());
		return values;
	}

	/**
	 * The playlist id (the id column) of the cursor's current row.
	 */
	public static String getPlaylistId(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ID));
	}
}

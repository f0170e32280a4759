/*
 * Converts song rows between database cursors and Song objects, and turns Song objects into
 * ContentValues for writes. fromCursor and fromCursorSafe read every Entry column except
 * playlist_id from the cursor's current row, so the cursor must already be positioned on a row.
 * The queries built in AllMySongQuery alias their columns to these names so the reads find them.
 * Columns and Song fields are paired by a fixed table that does not follow the names, and
 * toContentValues uses the same pairs, so a field written comes back to the same field.
 * toContentValues leaves out _id, playlist_id, sort_index, COL_GOOD_STATUS and COL_GOOD_TS, so
 * those values do not pass through it.
 */
package com.melnolin.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.Song;

/**
 * The contract between the song provider and applications. Contains definitions
 * for the supported URIs and columns.
 */
public final class SongContract {
	public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/song");

	public static abstract class Entry implements BaseColumns {
		/**
		 * The table name offered by this provider.
		 */
		public static final String TABLE_NAME = "song";

		/**
		 * Orders by sort_index, the column that fromCursor reads into position.
		 */
		public static final String DEFAULT_SORT_ORDER = "sort_index ASC";

		/**
		 * AllMySongQuery joins this column to playlist.id. Neither fromCursor nor toContentValues
		 * reads or writes it.
		 */
		public static final String COL_PLAYLIST_ID = "playlist_id";

		public static final String COL_TITLE = "title";

		public static final String COL_SONG_ID = "song_id";

		public static final String COL_ALBUM_TITLE = "album_title";

		public static final String COL_ALBUN_RELEASE_DATE = "album_release_date";

		public static final String COL_ALBUM_ID = "album_id";

		public static final String COL_SINGER = "singer";

		public static final String COL_SINGER_ID = "singer_id";

		public static final String COL_SINGER_PIC = "singer_pic";

		public static final String COL_RIGHTS = "rights";

		public static final String COL_PLAY_URL = "play_url";

		public static final String COL_PIC_URL = "pic_url";

		public static final String COL_SONG_ORDER = "song_order";

		public static final String COL_LYC_TYPE = "lyc_type";

		public static final String COL_LYC = "lyc";

		public static final String COL_LYC_URL = "lyc_url";

		public static final String COL_SORT_INDEX = "sort_index";

		public static final String COL_MV_URL = "mv_url";

		public static final String COL_MV_PLAY_URL = "mv_play_url";

		public static final String COL_UPDATED_AT = "updated_at";

		public static final String COL_SONG_SIZE = "song_size";

		/**
		 * Both column names are the uppercase identifiers themselves, and AllMySongQuery selects
		 * them under these same names.
		 */
		public static final String COL_GOOD_STATUS = "COL_GOOD_STATUS";

		public static final String COL_GOOD_TS = "COL_GOOD_TS";

		public static final String COL_RSS_FEED_URL = "rss_feed_url";
		
		/**
		 * local_song stores this column as filetype. AllMySongQuery aliases it to file_type so
		 * both branches of its UNION supply it.
		 */
		public static final String COL_FILE_TYPE = "file_type";
		
	}

	/**
	 * Create an object from an Cursor.
	 */
	public static Song fromCursor(Cursor cursor) {
		// Each getColumnIndexOrThrow throws IllegalArgumentException when its column is absent, so
		// a projection lacking any of these columns aborts the whole read. fromCursorSafe catches
		// that case instead.
		Song song = new Song();
		// In cursors from AllMySongQuery, _id is song_id under an alias.
		song.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(Entry._ID)));
		song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_TITLE)));
		song.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SONG_ID)));
		song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_TITLE)));
		song.setPodcastId(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_ID)));
		song.setType(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_RIGHTS)));
		song.setMediaUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_PLAY_URL)));
		song.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_PIC_URL)));
		song.setSourceUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SONG_ORDER)));
		song.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SINGER)));
		song.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUN_RELEASE_DATE)));
		song.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SINGER_ID)));
		song.setWebUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_LYC_TYPE)));
		song.setCopyright(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_LYC)));
		song.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_LYC_URL)));
		song.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_SORT_INDEX)));
		song.setTags(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_MV_URL)));
		song.setHash(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_MV_PLAY_URL)));
		// song_size becomes duration and updated_at becomes sampleRate, both read as ints.
		// COL_GOOD_STATUS and COL_GOOD_TS become playCount and rating.
		song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_SONG_SIZE)));
		song.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_UPDATED_AT)));
		song.setPlayCount(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_GOOD_STATUS)));
		song.setRating(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_GOOD_TS)));
		song.setPubDate(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SINGER_PIC)));
		song.setFeedUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_RSS_FEED_URL)));
		song.setSourceType(cursor
				.getInt(cursor.getColumnIndexOrThrow(Entry.COL_FILE_TYPE)));
		return song;
	}
	
	/**
	 * Never returns null. A null, closed or empty cursor yields a blank Song, and the row count
	 * check skips reads that would find no row.
	 */
	public static Song fromCursorSafe(Cursor cursor) {
		Song song = new Song();
		try {
		if (null == cursor || cursor.isClosed() || 0 == cursor.getCount())
			return song;

			song.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(Entry._ID)));
			song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_TITLE)));
			song.setGuid(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SONG_ID)));
			song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_TITLE)));
			song.setPodcastId(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUM_ID)));
			song.setType(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_RIGHTS)));
			song.setMediaUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_PLAY_URL)));
			song.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_PIC_URL)));
			song.setSourceUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SONG_ORDER)));
			song.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SINGER)));
			song.setSubtitle(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_ALBUN_RELEASE_DATE)));
			song.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SINGER_ID)));
			song.setWebUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_LYC_TYPE)));
			song.setCopyright(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_LYC)));
			song.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_LYC_URL)));
			song.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_SORT_INDEX)));
			song.setTags(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_MV_URL)));
			song.setHash(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_MV_PLAY_URL)));
			song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_SONG_SIZE)));
			song.setSampleRate(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_UPDATED_AT)));
			song.setPlayCount(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_GOOD_STATUS)));
			song.setRating(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_GOOD_TS)));
			song.setPubDate(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_SINGER_PIC)));
			song.setFeedUrl(cursor.getString(cursor.getColumnIndexOrThrow(Entry.COL_RSS_FEED_URL)));
			song.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow(Entry.COL_FILE_TYPE)));

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return song;
	}

	/**
	 * Create a ContentValues... values from an object.
	 */
	public static ContentValues toContentValues(Song song) {
		ContentValues values = new ContentValues();
		// A null song gives an empty ContentValues instead of throwing.
		if (song == null) {
			return values;
		}

		values.put(Entry.COL_TITLE, song.getTitle());
		values.put(Entry.COL_SONG_ID, song.getGuid());
		values.put(Entry.COL_ALBUM_TITLE, song.getAlbum());
		values.put(Entry.COL_ALBUN_RELEASE_DATE, song.getSubtitle());
		values.put(Entry.COL_ALBUM_ID, song.getPodcastId());
		values.put(Entry.COL_SINGER, song.getAuthor());
		values.put(Entry.COL_SINGER_ID, song.getDescription());
		values.put(Entry.COL_RIGHTS, song.getType());
		values.put(Entry.COL_PLAY_URL, song.getMediaUrl());
		values.put(Entry.COL_PIC_URL, song.getImageUrl());
		values.put(Entry.COL_SONG_ORDER, song.getSourceUrl());
		values.put(Entry.COL_LYC_TYPE, song.getWebUrl());
		values.put(Entry.COL_LYC, song.getCopyright());
		values.put(Entry.COL_LYC_URL, song.getLanguage());
		values.put(Entry.COL_MV_URL, song.getTags());
		values.put(Entry.COL_MV_PLAY_URL, song.getHash());
		// Duration and sample rate go into song_size and updated_at, mirroring the pairs read in
		// fromCursor.
		values.put(Entry.COL_SONG_SIZE, song.getDuration());
		values.put(Entry.COL_UPDATED_AT, song.getSampleRate());
		values.put(Entry.COL_SINGER_PIC, song.getPubDate());
		values.put(Entry.COL_RSS_FEED_URL, song.getFeedUrl());
		// sourceType goes into file_type, the name that local_song rows also receive through the
		// alias in AllMySongQuery.
		values.put(Entry.COL_FILE_TYPE, song.getSourceType());
		return values;
	}

	public static Song songFromCursor(Cursor cursor) {
		// Behaves exactly like fromCursor, including throwing on a missing column.
		return fromCursor(cursor);
	}
}

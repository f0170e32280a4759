/*
 * Builds raw SQL query strings for song, album and singer lists that merge songs held in playlists
 * of type 1 to 3 with the rows of local_song. Each public builder appends a tail to the shared
 * selectPrefix: a GROUP BY, plus a WHERE from either createSelectionString or its own id filter.
 * It then adds a localized ORDER BY and a 2000-row LIMIT. Search text is escaped for a LIKE that
 * uses '/' as its escape character, while id filters only double single quotes. The three specific
 * builders return an empty string when the id is empty.
 */
package com.melnolin.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class AllMySongQuery {
	public static final String TAG = "a";

	public static final Uri songUri = Uri
			.parse("content://com.melnolin.gPhone.provider/all_my_song_song");

	public static final Uri albumUri = Uri
			.parse("content://com.melnolin.gPhone.provider/all_my_song_album");

	public static final Uri singerUri = Uri
			.parse("content://com.melnolin.gPhone.provider/all_my_song_singer");

	public static final Uri specificAlbumUri = Uri
			.parse("content://com.melnolin.gPhone.provider/all_my_song_specific_album");

	public static final Uri specificSingerSongUri = Uri
			.parse("content://com.melnolin.gPhone.provider/all_my_song_specific_singer_song");

	public static final Uri specificSingerAlbumUri = Uri
			.parse("content://com.melnolin.gPhone.provider/all_my_song_specific_singer_album");

	/**
	 * The outer SELECT * wraps the UNION so that the appended WHERE and GROUP BY act on the merged
	 * rows and not only on the local_song branch. The first branch keeps songs whose playlist_id
	 * names a playlist with type 1, 2 or 3, one row per song_id. UNION also drops rows that are
	 * identical across the two branches. song_id is aliased to _id so readers that ask for the
	 * BaseColumns _id column find it.
	 */
	private static final String selectPrefix = " SELECT * FROM ( SELECT "
			+ buildColumnList("song")
			+ ", song_id AS _id FROM ( SELECT id FROM playlist WHERE type>0 AND type<4 ) AS selfPlaylistIdTable INNER JOIN song ON selfPlaylistIdTable.id=playlist_id GROUP BY song_id UNION SELECT "
			+ buildColumnList("") + ",song_id AS _id FROM local_song )";

	/**
	 * 创建一段instr用来单纯的做Group By以及模糊查询。
	 * 
	 * @param key
	 *            ， item的唯一标识 -- ID
	 * @param filedTitle
	 *            ，用于模糊查询的 item的名字 -- 歌曲名、专辑名、演唱者名字
	 * @param args
	 *            ，用于搜索的条件 -- String
	 */
	private static String createSelectionString(String key, String filedTitle,
			String args) {
		// Empty or null search text gives only " GROUP BY key", so the whole merged set is listed
		// with one row per key.
		if (TextUtils.isEmpty(args)) {
			return " GROUP BY " + key;
		} else {
			Log.e(TAG, "createSelectionString: " + "searchText: " + args);
			// '/' is doubled before the other replacements so the slashes they add are not doubled
			// again. For example, 50%_a'b becomes 50/%/_a''b, and the filter reads LIKE
			// '%50/%/_a''b%' ESCAPE '/', which matches that text literally anywhere in the field.
			args = args.replace("'", "''").replace("/", "//")
					.replace("_", "/_").replace("%", "/%").replace("&", "/&")
					.replace("\"", "/\"");
			Log.e(TAG, "str: " + args);

			return " WHERE " + filedTitle + " LIKE '%" + args
					+ "%' ESCAPE '/' GROUP BY " + key;
		}
	}

	public static String buildAllMySongAlbumSql(String args) {
		// 全列表
		String sql = createSelectionString("album_id", "", "");

		// 模糊搜素
		if (!TextUtils.isEmpty(args))
			sql = createSelectionString("album_id", "album_title", args);

		// For example, the argument rock gives selectPrefix + " WHERE album_title LIKE '%rock%'
		// ESCAPE '/' GROUP BY album_id ORDER BY album_title collate localized ASC LIMIT 2000",
		// which is one row per album. The LOCALIZED collation is Android's locale-aware SQLite
		// sort.
		sql = selectPrefix + sql
				+ " ORDER BY album_title collate localized ASC LIMIT 2000";
		Log.e(TAG, "getAllMySong_AlbumURI(), sqlCommand: " + sql);

		return (sql);
	}

	public static String buildAllMySongSingerSql(String args) {
		// 全列表
		String sql = createSelectionString("singer_id", "", "");

		// 模糊搜素
		if (!TextUtils.isEmpty(args))
			sql = createSelectionString("singer_id", "singer", args);

		// Same shape as the album query, but it searches and sorts on singer and keeps one row per
		// singer_id.
		sql = selectPrefix + sql
				+ " ORDER BY singer collate localized ASC LIMIT 2000";
		Log.e(TAG, "getAllMySong_SingerURI(), sqlCommand: " + sql);

		return (sql);
	}

	public static String buildAllMySongSongSql(String args) {
		String sql = createSelectionString("song_id", "", "");
		if (!TextUtils.isEmpty(args))
			sql = createSelectionString("song_id", "title", args);

		// One row per song_id, searched and sorted by song title.
		sql = selectPrefix + sql
				+ " ORDER BY title collate localized ASC LIMIT 2000";
		Log.e(TAG, "getAllMySong_SongURI(), sqlCommand: " + sql);

		return (sql);
	}

	public static String buildSpecificAlbumSql(String args) {
		// A null or empty id returns "" instead of a query, so callers receive no SQL to run.
		if (TextUtils.isEmpty(args))
			return ("");

		// quotes are doubled so the id cannot end the SQL string literal
		String sql = " WHERE album_id LIKE '" + args.replace("'", "''") + "'  GROUP BY song_id";

		// LIKE is given the id with no added wildcards, so it must match the whole album_id, ASCII
		// case-insensitively. Any % or _ inside the id still acts as a wildcard. GROUP BY song_id
		// keeps one row per song of that album.
		sql = selectPrefix + sql
				+ " ORDER BY title collate localized ASC LIMIT 2000";
		Log.e(TAG, "getAllMySong_SpecificAlbumURI(), sqlCommand: " + sql);

		return (sql);
	}

	public static String buildSpecificSingerAlbumSql(String args) {
		if (TextUtils.isEmpty(args))
			return ("");

		// Lists the albums of one singer: one row per album_id, sorted by album title.
		String sql = " WHERE singer_id LIKE '" + args.replace("'", "''") + "'  GROUP BY album_id";
		sql = selectPrefix + sql
				+ " ORDER BY album_title collate localized ASC LIMIT 2000";
		Log.e(TAG, "getAllMySong_SpecificSingerAlbumURI(), sqlCommand: " + sql);

		return (sql);
	}

	public static String buildSpecificSingerSongSql(String args) {
		if (TextUtils.isEmpty(args))
			return ("");

		// Lists the songs of one singer: one row per song_id, sorted by song title.
		String sql = " WHERE singer_id LIKE '" + args.replace("'", "''") + "'  GROUP BY song_id";

		sql = selectPrefix + sql
				+ " ORDER BY title collate localized ASC LIMIT 2000";
		Log.e(TAG, "getAllMySong_SpecificSingerSongURI(), sqlCommand: " + sql);

		return (sql);
	}

	/**
	 * With a table name, each column is qualified, for example "song" gives "song.title AS
	 * title,song.song_id AS song_id,...". An empty name gives bare columns for local_song, whose
	 * file type column is filetype. The AS aliases keep the result column names the same on both
	 * sides of the UNION, and give every column that SongContract.fromCursor reads.
	 */
	private static String buildColumnList(String tableName) {
		// A non-empty table name becomes a prefix such as "song.", which qualifies each column in
		// the joined branch.
		String append = TextUtils.isEmpty(tableName) ? "" : tableName + ".";

		return (append + "title AS title," + append
				+ "song_id AS song_id," + append
				+ "album_title AS album_title," + append
				+ "album_release_date AS album_release_date," + append
				+ "album_id AS album_id," + append
				+ "singer AS singer," + append
				+ "singer_id AS singer_id," + append
				+ "singer_pic AS singer_pic," + append
				+ "rights AS rights," + append
				+ "play_url AS play_url," + append
				+ "pic_url AS pic_url," + append
				+ "song_order AS song_order," + append
				+ "lyc_type AS lyc_type," + append
				+ "lyc AS lyc," + append
				+ "lyc_url AS lyc_url," + append
				+ "sort_index AS sort_index," + append
				+ "mv_url AS mv_url," + append
				+ "mv_play_url AS mv_play_url," + append
				+ "updated_at AS updated_at," + append
				+ "song_size AS song_size," + append
				+ "COL_GOOD_STATUS AS COL_GOOD_STATUS," + append
				+ "COL_GOOD_TS AS COL_GOOD_TS," + append
				+ "rss_feed_url AS rss_feed_url," + append
				+ (TextUtils.isEmpty(tableName) ? "filetype" : "file_type") + " AS file_type");
	}
}

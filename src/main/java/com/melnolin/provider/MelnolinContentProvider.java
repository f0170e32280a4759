/*
 * Exposes a per-account SQLite database through Android content URIs under the authority
 * com.melnolin.gPhone.provider, routing each URI through a shared UriMatcher to a table or to a
 * computed "all my song" query. Every data call (query, insert, update, delete) first runs
 * switchDatabaseIfUserChanged, which compares the account uid with the static sCurrentUserId and,
 * on a change, closes the old helper and opens a database file named after the new uid. The call
 * then obtains a database through getSafeDatabase, readable for query and writable otherwise, and
 * a null result makes the call return early. After a successful write the changed URI is notified,
 * and query cursors are registered on their URI so observers re-query. The four data methods and
 * the switch are synchronized on the provider instance, so a database switch cannot interleave
 * with another of these calls.
 */
package com.melnolin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.melnolin.account.AccountManager2;

public class MelnolinContentProvider extends ContentProvider {
	private static final String TAG = MelnolinContentProvider.class.getSimpleName();

	/**
	 * Uid whose database is currently open; static, so it is shared by every instance of this
	 * class while the helper below is per instance. It starts as an empty string, so the first
	 * data call opens a database unless the uid itself is empty.
	 */
	private static String sCurrentUserId = "";
	/**
	 * Helper for the current account's database file; null until the first data call triggers
	 * switchDatabaseIfUserChanged, and replaced on every uid change.
	 */
	private MelnolinDatabaseHelper mDatabaseHelper = null;

	/**
	 * Match codes for plain tables; the even codes from 2 to 16 and code 22 are the single-row
	 * forms that carry an id path segment.
	 */
	private static final int LOCAL_SONG = 1;
	private static final int LOCAL_SONG_ID = 2;
	private static final int PIN = 3;
	private static final int PIN_ID = 4;
	private static final int RECORD = 5;
	private static final int RECORD_TIME = 6;
	private static final int PLAYLIST = 7;
	private static final int PLAYLIST_ITEM = 8;
	private static final int SONG = 9;
	private static final int SONG_ID = 10;
	private static final int COLLECT_ALBUM = 11;
	private static final int COLLECT_ALBUM_ID = 12;
	private static final int COLLECT_SINGER = 13;
	private static final int COLLECT_SINGER_ID = 14;
	private static final int TOASTER = 15;
	private static final int TOASTER_ID = 16;
	private static final int API_CACHE = 17;
	private static final int MUSIC_RECOGNIZE_HISTORY = 18;
	private static final int MUSIC_RECOGNIZE = 19;
	private static final int FEELING_WALL_DOWNLOAD = 20;
	private static final int PODCAST_WAITING_TO_LISTEN = 21;
	private static final int PODCAST_WAITING_TO_LISTEN_ID = 22;
	private static final int COLLECT_PODCAST = 23;
	/**
	 * Codes 301 to 306 select computed read-only queries built by AllMySongQuery; writes to them
	 * are accepted but do nothing.
	 */
	private static final int ALL_MY_SONG_SONG = 301;
	private static final int ALL_MY_SONG_ALBUM = 302;
	private static final int ALL_MY_SONG_SINGER = 303;
	private static final int ALL_MY_SONG_SPECIFIC_ALBUM = 304;
	private static final int ALL_MY_SONG_SPECIFIC_SINGER_SONG = 305;
	private static final int ALL_MY_SONG_SPECIFIC_SINGER_ALBUM = 306;

	/**
	 * Shared by all instances and filled once in the static block; a URI that fits no pattern
	 * yields NO_MATCH and reaches each method's default branch.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"local_song", LOCAL_SONG);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"local_song/#", LOCAL_SONG_ID);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"pin", PIN);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"pin/#", PIN_ID);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"record", RECORD);
		// "#" only matches a numeric segment, so record/abc is NO_MATCH while record/5 is
		// RECORD_TIME with 5 used as the _id.
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"record/#", RECORD_TIME);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"playlist", PLAYLIST);
		// "*" matches any text, so the playlist key may be non-numeric; that is why the
		// PLAYLIST_ITEM branches quote it with sqlEscapeString.
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"playlist/*", PLAYLIST_ITEM);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"song", SONG);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"song/#", SONG_ID);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"collect_album", COLLECT_ALBUM);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"collect_album/#", COLLECT_ALBUM_ID);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"collect_singer", COLLECT_SINGER);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"collect_singer/#", COLLECT_SINGER_ID);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"multicolumnlist", TOASTER);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"multicolumnlist/#", TOASTER_ID);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"apicache", API_CACHE);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"music_recognize_history",
				MUSIC_RECOGNIZE_HISTORY);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"music_recognize", MUSIC_RECOGNIZE);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"feeling_wall_download_contract", FEELING_WALL_DOWNLOAD);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"podcast_waiting_to_listen",
				PODCAST_WAITING_TO_LISTEN);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"podcast_waiting_to_listen/#",
				PODCAST_WAITING_TO_LISTEN_ID);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"collect_podcast", COLLECT_PODCAST);
		// Each all_my_song base path is registered both bare and with one filter segment under the
		// same code, so queryAllMySong must check whether the second segment exists.
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"all_my_song_song", ALL_MY_SONG_SONG);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"all_my_song_song/*", ALL_MY_SONG_SONG);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"all_my_song_album", ALL_MY_SONG_ALBUM);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"all_my_song_album/*", ALL_MY_SONG_ALBUM);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"all_my_song_singer", ALL_MY_SONG_SINGER);
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"all_my_song_singer/*", ALL_MY_SONG_SINGER);
		// The specific_* paths are registered only with a segment, so the bare path is NO_MATCH
		// for them.
		uriMatcher.addURI("com.melnolin.gPhone.provider",
				"all_my_song_specific_album/*", ALL_MY_SONG_SPECIFIC_ALBUM);
		uriMatcher
				.addURI(
						"com.melnolin.gPhone.provider",
						"all_my_song_specific_singer_song/*",
						ALL_MY_SONG_SPECIFIC_SINGER_SONG);
		uriMatcher
				.addURI(
						"com.melnolin.gPhone.provider",
						"all_my_song_specific_singer_album/*",
						ALL_MY_SONG_SPECIFIC_SINGER_ALBUM);
	}

	/**
	 * Returns null instead of throwing when the helper is null or opening the database fails;
	 * every caller checks for null and returns its own fallback value.
	 */
	private static SQLiteDatabase getSafeDatabase(
			MelnolinDatabaseHelper databaseHelper, boolean writable) {
		if (databaseHelper == null) {
			return null;
		}

		SQLiteDatabase db = null;
		try {
			db = writable ? databaseHelper.getWritableDatabase()
					: databaseHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			log(TAG, "getSafeDatabase == null");
		}
		return db;
	}

	/**
	 * Builds raw SQL for the six computed views from the match code and an optional filter, and
	 * returns null on any exception, in which case query skips setNotificationUri and hands the
	 * null back to the caller.
	 */
	private Cursor queryAllMySong(SQLiteDatabase db, int match, Uri uri) {
		try {
			String filter = "";
			if (uri.getPathSegments().size() > 1
					&& !TextUtils.isEmpty(uri.getPathSegments().get(1))) {
				filter = uri.getPathSegments().get(1);
			}
			String query = "";
			// Only the six 30x codes reach this method through query, so query always gets one of
			// the builders' SQL.
			switch (match) {
			case ALL_MY_SONG_SONG:
				query = AllMySongQuery.buildAllMySongSongSql(filter);
				break;
			case ALL_MY_SONG_ALBUM:
				query = AllMySongQuery.buildAllMySongAlbumSql(filter);
				break;
			case ALL_MY_SONG_SINGER:
				query = AllMySongQuery.buildAllMySongSingerSql(filter);
				break;
			case ALL_MY_SONG_SPECIFIC_ALBUM:
				query = AllMySongQuery.buildSpecificAlbumSql(filter);
				break;
			case ALL_MY_SONG_SPECIFIC_SINGER_SONG:
				query = AllMySongQuery.buildSpecificSingerSongSql(filter);
				break;
			case ALL_MY_SONG_SPECIFIC_SINGER_ALBUM:
				query = AllMySongQuery.buildSpecificSingerAlbumSql(filter);
				break;
			}
			// The builders embed the filter in the SQL themselves, so no bind arguments are
			// passed.
			return db.rawQuery(query, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keeps exactly one open database per provider instance, tied to the current account uid; it
	 * is called at the start of every data method before any database is fetched.
	 */
	private synchronized void switchDatabaseIfUserChanged() {
		try {
			// Re-reads the uid on each call, so an account change takes effect on the next
			// provider call with no separate signal.
			if (!sCurrentUserId.equals(AccountManager2.getInstance().getUid())) {
				if (mDatabaseHelper != null) {
					log(TAG, "Close database " + sCurrentUserId);
					// Closing the old helper before replacing it keeps the previous account's file
					// from staying open.
					mDatabaseHelper.close();
				}
				log(TAG, "Change database from " + sCurrentUserId + " to "
						+ AccountManager2.getInstance().getUid());
				// The file name embeds the uid, for example uid 42 gives melnolin_42.db, so each
				// account gets its own separate set of tables.
				mDatabaseHelper = new MelnolinDatabaseHelper(getContext(),
						"melnolin_"
								+ AccountManager2.getInstance().getUid() + ".db",
						MelnolinDatabaseHelper.VERSION);
				// Recorded only after the new helper is built, so if construction throws, the id
				// stays old and the next call retries the switch.
				sCurrentUserId = AccountManager2.getInstance().getUid();
				// Notify content observers that database is changed.
				getContext().getContentResolver().notifyChange(
						PlaylistContract.CONTENT_URI, null);
			}
		} catch (Exception e) {
			// Failures are swallowed, so the caller continues with whatever helper is set,
			// possibly null, and getSafeDatabase then returns null.
			e.printStackTrace();
		}
	}

	/**
	 * Deletes rows for the matched URI and returns the row count; single-row URIs combine the id
	 * with the caller's selection, the computed views return 0, and unmatched URIs throw
	 * IllegalArgumentException. A missing database returns a fixed negative value instead of a
	 * count.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		// Must run before getSafeDatabase so the delete goes to the current account's file.
		switchDatabaseIfUserChanged();

		final SQLiteDatabase db = getSafeDatabase(mDatabaseHelper, true);
		if (db == null) {
			return -9991221;
		}

		String id = "";
		String customWhereClause = "";
		final int match = uriMatcher.match(uri);

		switch (match) {

		case LOCAL_SONG:
			count = db.delete("local_song", selection,
					selectionArgs);
			break;

		// For local_song/7 with selection "title=?" the clause becomes "_id=7 AND (title=?)"; the
		// parentheses keep an OR in the selection from widening the match beyond row 7.
		case LOCAL_SONG_ID:
			id = uri.getLastPathSegment();
			customWhereClause = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.delete("local_song", customWhereClause,
					selectionArgs);
			break;

		case RECORD:
			count = db
					.delete("record", selection, selectionArgs);
			break;

		case RECORD_TIME:
			// For record/9 the segments are [record, 9], so get(1) is the id, the same value
			// getLastPathSegment would give.
			id = uri.getPathSegments().get(1);
			customWhereClause = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db
					.delete("record", customWhereClause, selectionArgs);
			break;

		case PLAYLIST:
			count = db
					.delete("playlist", selection, selectionArgs);
			break;

		// Matches on the text column id rather than _id; sqlEscapeString wraps the key in single
		// quotes and doubles any quote inside it, so "ab" becomes 'ab'.
		case PLAYLIST_ITEM:
			id = uri.getPathSegments().get(1);
			customWhereClause = "id=" + DatabaseUtils.sqlEscapeString(id);
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db
					.delete("playlist", customWhereClause, selectionArgs);
			log(TAG, "delete playlist:" + id + ", row delete:" + count);
			break;

		case SONG:
			count = db.delete("song", selection, selectionArgs);
			break;

		case SONG_ID:
			id = uri.getPathSegments().get(1);
			customWhereClause = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db
					.delete("song", customWhereClause, selectionArgs);
			break;

		case COLLECT_ALBUM:
			count = db.delete("collect_album", selection,
					selectionArgs);
			break;

		// Collection URIs for albums and singers match on album_id or singer_id rather than the
		// row _id, with the value written unquoted in this method.
		case COLLECT_ALBUM_ID:
			id = uri.getPathSegments().get(1);
			customWhereClause = "album_id="
					+ id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.delete("collect_album",
					customWhereClause, selectionArgs);
			break;

		case COLLECT_SINGER:
			count = db.delete("collect_singer", selection,
					selectionArgs);
			break;

		case COLLECT_SINGER_ID:
			id = uri.getPathSegments().get(1);
			customWhereClause = "singer_id="
					+ id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.delete("collect_singer",
					customWhereClause, selectionArgs);
			break;

		case PIN:
			count = db.delete("pin", selection, selectionArgs);
			break;

		case PIN_ID:
			id = uri.getPathSegments().get(1);
			customWhereClause = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.delete("pin", customWhereClause, selectionArgs);
			break;

		// Only the TOASTER collection form is handled here; multicolumnlist/# reaches the default
		// branch and throws.
		case TOASTER:
			count = db.delete("toasters", selection,
					selectionArgs);
			break;

		case API_CACHE:
			count = db.delete("apicache", selection,
					selectionArgs);
			break;

		case MUSIC_RECOGNIZE_HISTORY:
			count = db.delete("music_recognize_history",
					selection, selectionArgs);
			break;

		case MUSIC_RECOGNIZE:
			count = db.delete("music_recognize", selection,
					selectionArgs);
			break;

		case FEELING_WALL_DOWNLOAD:
			count = db.delete("feeling_wall_download_contract",
					selection, selectionArgs);
			break;

		case PODCAST_WAITING_TO_LISTEN:
			count = db
					.delete("podcast_waiting_to_listen", selection, selectionArgs);
			break;

		// Uses the last segment, which for podcast_waiting_to_listen/3 is 3, the same as the
		// second segment.
		case PODCAST_WAITING_TO_LISTEN_ID:

			id = uri.getLastPathSegment();
			customWhereClause = "_id=" + id;

			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}

			count = db.delete("podcast_waiting_to_listen",
					customWhereClause, selectionArgs);

			break;

		case COLLECT_PODCAST:
			count = db
					.delete("collect_podcast", selection, selectionArgs);
			break;

		// The computed views have no backing table, so delete reports 0 rows and sends no change
		// notification.
		case ALL_MY_SONG_SONG:
		case ALL_MY_SONG_ALBUM:
		case ALL_MY_SONG_SINGER:
		case ALL_MY_SONG_SPECIFIC_ALBUM:
		case ALL_MY_SONG_SPECIFIC_SINGER_SONG:
		case ALL_MY_SONG_SPECIFIC_SINGER_ALBUM:
			return 0;

		// Also reached for NO_MATCH and for any matched code without its own case above.
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Treats -1 as failure and throws before notifying, so observers are only told about
		// completed deletes.
		if (count == -1) {
			throw new SQLException("Failed to delete row into " + uri);
		}

		// Fires even when count is 0; observers registered on this URI by query then re-query.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Returns a directory MIME type only for the fourteen collection URIs; single-row,
	 * playlist-key and computed-view URIs throw. It does not touch the database, so it neither
	 * switches accounts nor is synchronized.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case LOCAL_SONG:
			return "vnd.android.cursor.dir/vnd.melnolin.local_song";
		// Record rows are reported under the history subtype, not record.
		case RECORD:
			return "vnd.android.cursor.dir/vnd.melnolin.history";
		case PLAYLIST:
			return "vnd.android.cursor.dir/vnd.melnolin.playlist";
		case SONG:
			return "vnd.android.cursor.dir/vnd.melnolin.song";
		case COLLECT_ALBUM:
			return "vnd.android.cursor.dir/vnd.melnolin.collect_album";
		case COLLECT_SINGER:
			return "vnd.android.cursor.dir/vnd.melnolin.collect_singer";
		case PIN:
			return "vnd.android.cursor.dir/vnd.melnolin.pin";
		case TOASTER:
			return "vnd.android.cursor.dir/vnd.melnolin.toasters";
		case API_CACHE:
			return "vnd.android.cursor.dir/vnd.melnolin.apicache";
		case MUSIC_RECOGNIZE_HISTORY:
			return "vnd.android.cursor.dir/vnd.melnolin.music_recognize_history";
		case MUSIC_RECOGNIZE:
			return "vnd.android.cursor.dir/vnd.melnolin.music_recognize";
		case FEELING_WALL_DOWNLOAD:
			return "vnd.android.cursor.dir/vnd.melnolin.feeling_wall_download_contract";
		case PODCAST_WAITING_TO_LISTEN:
			return "vnd.android.cursor.dir/vnd.melnolin.podcast_waiting_to_listen";
		case COLLECT_PODCAST:
			return "vnd.android.cursor.dir/vnd.melnolin.collect_podcast";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Inserts one row into the table for a collection URI and returns that row's URI built from
	 * the table's contract URI plus the new row id. Single-row URIs and unknown URIs throw
	 * UnsupportedOperationException, and the computed views return null.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {

		Uri resultUri = null;
		long rowId = -1;

		switchDatabaseIfUserChanged();

		final SQLiteDatabase db = getSafeDatabase(mDatabaseHelper, true);
		if (db == null) {
			return null;
		}

		// Matched after the database is obtained, so an unsupported URI still triggers the account
		// switch first.
		int match = uriMatcher.match(uri);

		switch (match) {

		case LOCAL_SONG:
			rowId = db.insert("local_song", null, values);
			// For example, rowId 12 in local_song yields LocalSongContract.CONTENT_URI with /12
			// appended; the base comes from the contract, not from the incoming URI.
			if (rowId > 0) {
				resultUri = ContentUris
						.withAppendedId(LocalSongContract.CONTENT_URI, rowId);
			}
			break;

		case RECORD:
			rowId = db.insert("record", null, values);
			if (rowId > 0) {
				log(TAG, "insert Record:" + rowId);
				resultUri = ContentUris
						.withAppendedId(RecordContract.CONTENT_URI, rowId);
			}
			break;

		case PLAYLIST:
			rowId = db.insert("playlist", null, values);
			if (rowId > 0) {
				log(TAG, "insert Playlist:" + rowId);
				resultUri = ContentUris
						.withAppendedId(PlaylistContract.CONTENT_URI, rowId);
			}
			break;

		case SONG:
			rowId = db.insert("song", null, values);
			if (rowId > 0) {
				resultUri = ContentUris
						.withAppendedId(SongContract.CONTENT_URI, rowId);
			}
			break;

		case COLLECT_ALBUM:
			rowId = db.insert("collect_album", null, values);
			if (rowId > 0) {
				log(TAG, "insert collect_album:" + rowId);
				resultUri = ContentUris.withAppendedId(
						CollectAlbumContract.CONTENT_URI, rowId);
			}
			break;

		case COLLECT_SINGER:
			rowId = db.insert("collect_singer", null, values);
			if (rowId > 0) {
				log(TAG, "insert collect_singer:" + rowId);
				resultUri = ContentUris.withAppendedId(
						CollectSingerContract.CONTENT_URI, rowId);
			}
			break;

		case PIN:
			rowId = db.insert("pin", null, values);
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(
						com.melnolin.gPhone.provider.PinContract.CONTENT_URI, rowId);
			}
			break;

		case TOASTER:
			rowId = db.insert("toasters", null, values);
			if (rowId > 0) {
				log(TAG, "insert ToasterModel:" + rowId);
				resultUri = ContentUris.withAppendedId(
						MultiColumnListContract.contentUri, rowId);
			}
			break;

		case API_CACHE:
			rowId = db.insert("apicache", null, values);
			if (rowId > 0) {
				log(TAG, "insert ApiCache:" + rowId);
				resultUri = ContentUris
						.withAppendedId(ApiCacheContract.CONTENT_URI, rowId);
			}
			break;

		case MUSIC_RECOGNIZE_HISTORY:
			rowId = db.insert("music_recognize_history", null,
					values);
			if (rowId > 0) {
				log(TAG, "insert MusicRecognizeHistory:" + rowId);
				resultUri = ContentUris.withAppendedId(
						MusicRecognizeHistoryContract.contentUri, rowId);
			}
			break;

		case MUSIC_RECOGNIZE:
			rowId = db.insert("music_recognize", null, values);
			if (rowId > 0) {
				log(TAG, "insert MusicRecognize:" + rowId);
				resultUri = ContentUris.withAppendedId(
						MusicRecognizeContract.contentUri, rowId);
			}
			break;

		case FEELING_WALL_DOWNLOAD:
			rowId = db.insert("feeling_wall_download_contract", null,
					values);
			if (rowId > 0) {
				log(TAG, "insert FeelingWallDownloadContract:" + rowId);
				resultUri = ContentUris.withAppendedId(
						FeelingWallDownloadContract.CONTENT_URI, rowId);
			}
			break;

		case PODCAST_WAITING_TO_LISTEN:
			rowId = db.insert("podcast_waiting_to_listen", null,
					values);
			if (rowId > 0) {
				log(TAG, "insert PodcastWaitingToListenContract:" + rowId);
				resultUri = ContentUris.withAppendedId(
						PodcastWaitingToListenContract.CONTENT_URI, rowId);
			}
			break;

		case COLLECT_PODCAST:
			rowId = db.insert("collect_podcast", null,
					values);
			if (rowId > 0) {
				log(TAG, "insert CollectPodcastContract:" + rowId);
				resultUri = ContentUris.withAppendedId(
						CollectPodcastContract.CONTENT_URI, rowId);
			}
			break;

		// Inserting into a computed view is a no-op that returns null without notifying observers.
		case ALL_MY_SONG_SONG:
		case ALL_MY_SONG_ALBUM:
		case ALL_MY_SONG_SINGER:
		case ALL_MY_SONG_SPECIFIC_ALBUM:
		case ALL_MY_SONG_SPECIFIC_SINGER_SONG:
		case ALL_MY_SONG_SPECIFIC_SINGER_ALBUM:
			return null;

		// Item URIs such as song/5 land here, because insert only accepts collection URIs.
		default:
			throw new UnsupportedOperationException("URI: " + uri
					+ " not supported.");
		}

		// SQLiteDatabase.insert reports errors as -1 rather than throwing, so this check turns
		// that into an SQLException.
		if (rowId == -1) {
			throw new SQLException("Failed to insert row into " + uri);
		} else {
			// Notifies the collection URI that was written, not the per-row resultUri.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return resultUri;
	}

	/**
	 * Runs the caller's projection, selection and sort on the matched table, or a computed SQL
	 * query for the 30x codes, and registers the cursor for change notifications on the request
	 * URI. Returns null when no database can be opened or the computed query fails; unmatched URIs
	 * throw UnsupportedOperationException.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		switchDatabaseIfUserChanged();

		// Reads use the readable database, which lets queries proceed even when a writable one
		// cannot be opened.
		final SQLiteDatabase db = getSafeDatabase(mDatabaseHelper, false);
		if (db == null) {
			return null;
		}

		String tableName = "";
		// A fresh builder per call keeps appendWhere clauses from one request out of the next.
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String id = "";
		final int match = uriMatcher.match(uri);

		switch (match) {

		case LOCAL_SONG:
			tableName = "local_song";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		// Only local_song and podcast_waiting_to_listen offer single-row queries; other numeric
		// item URIs such as song/5 fall to default and throw.
		case LOCAL_SONG_ID:
			tableName = "local_song";
			builder.setTables(tableName);
			id = uri.getLastPathSegment();
			// The builder ANDs this appended clause with the caller's selection, so local_song/7
			// with "title=?" reads only row 7 if it also matches.
			builder.appendWhere("_id=" + id);
			log(TAG, "query LOCAL_SONG_ID:_id=?" + id);
			cursor = builder.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case RECORD:
			tableName = "record";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case PLAYLIST:
			tableName = "playlist";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case SONG:
			tableName = "song";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case COLLECT_ALBUM:
			tableName = "collect_album";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case COLLECT_SINGER:
			tableName = "collect_singer";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case PIN:
			tableName = "pin";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case TOASTER:
			tableName = "toasters";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case API_CACHE:
			tableName = "apicache";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case MUSIC_RECOGNIZE_HISTORY:
			tableName = "music_recognize_history";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case MUSIC_RECOGNIZE:
			tableName = "music_recognize";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case FEELING_WALL_DOWNLOAD:
			tableName = "feeling_wall_download_contract";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case PODCAST_WAITING_TO_LISTEN:
			tableName = "podcast_waiting_to_listen";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case PODCAST_WAITING_TO_LISTEN_ID:

			tableName = "podcast_waiting_to_listen";
			builder.setTables(tableName);
			id = uri.getLastPathSegment();
			builder.appendWhere("_id=" + id);
			log(TAG, "query PODCAST_WAITING_TO_LISTEN_ID:_id=?" + id);
			// The caller's selection and arguments are replaced by null here, so only the id
			// restricts this single-row query.
			cursor = builder.query(db, projection, null, null, null, null,
					sortOrder);

			break;

		case COLLECT_PODCAST:
			tableName = "collect_podcast";
			builder.setTables(tableName);
			cursor = builder.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;

		case ALL_MY_SONG_SONG:
		case ALL_MY_SONG_ALBUM:
		case ALL_MY_SONG_SINGER:
		case ALL_MY_SONG_SPECIFIC_ALBUM:
		case ALL_MY_SONG_SPECIFIC_SINGER_SONG:
		case ALL_MY_SONG_SPECIFIC_SINGER_ALBUM:
			// Re-matches the URI to pass the specific 30x code to the view builder.
			cursor = queryAllMySong(db, uriMatcher.match(uri), uri);
			break;
		default:
			throw new UnsupportedOperationException("URI: " + uri
					+ " not supported.");
		}

		// Skipped when queryAllMySong returned null, so callers must handle a null cursor.
		if (cursor != null) {
			// Ties the cursor to the request URI so the notifyChange calls in insert, update and
			// delete make observers re-query.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursor;
	}

	/**
	 * Updates rows for the matched URI and returns the count; single-row URIs add an id condition
	 * ahead of the caller's selection, computed views return 0, and unmatched URIs throw
	 * UnsupportedOperationException.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;

		switchDatabaseIfUserChanged();

		final SQLiteDatabase db = getSafeDatabase(mDatabaseHelper, true);
		if (db == null) {
			// Returns -1 when no database is available, so callers cannot tell it apart from a
			// count without checking for it.
			return -1;
		}

		String id = "";
		String customWhereClause = "";
		final int match = uriMatcher.match(uri);

		switch (match) {

		case LOCAL_SONG:
			count = db.update("local_song", values, selection,
					selectionArgs);
			break;

		// Logs the id and values before updating; log has an empty body, so this produces no
		// output.
		case LOCAL_SONG_ID:

			id = uri.getPathSegments().get(1);

			log(TAG, "update LocalSong:" + id + "--> " + values.toString());

			customWhereClause = "_id=" + id;

			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}

			count = db.update("local_song", values,
					customWhereClause, selectionArgs);
			break;

		case RECORD:
			count = db.update("record", values, selection,
					selectionArgs);
			break;

		case RECORD_TIME:
			id = uri.getPathSegments().get(1);
			customWhereClause = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.update("record", values, customWhereClause,
					selectionArgs);
			break;

		case PLAYLIST:
			count = db.update("playlist", values, selection,
					selectionArgs);
			break;

		case PLAYLIST_ITEM:
			id = uri.getPathSegments().get(1);
			customWhereClause = "id=" + DatabaseUtils.sqlEscapeString(id);
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.update("playlist", values, customWhereClause,
					selectionArgs);
			break;

		case SONG:
			count = db.update("song", values, selection,
					selectionArgs);
			break;

		case SONG_ID:
			id = uri.getPathSegments().get(1);
			customWhereClause = "_id=" + id;
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.update("song", values, customWhereClause,
					selectionArgs);
			break;

		case COLLECT_ALBUM:
			count = db.update("collect_album", values, selection,
					selectionArgs);
			break;

		// Here the album id is written inside single quotes, so album 5 gives album_id='5' AND
		// (selection) when a selection is present.
		case COLLECT_ALBUM_ID:
			id = uri.getPathSegments().get(1);
			customWhereClause = "album_id='"
					+ id + "'";
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.update("collect_album", values,
					customWhereClause, selectionArgs);
			break;

		case COLLECT_SINGER:
			count = db.update("collect_singer", values, selection,
					selectionArgs);
			break;

		// Same pattern as albums: singer 8 gives singer_id='8'.
		case COLLECT_SINGER_ID:
			id = uri.getPathSegments().get(1);
			customWhereClause = "singer_id='"
					+ id + "'";
			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}
			count = db.update("collect_singer", values,
					customWhereClause, selectionArgs);
			break;

		case PIN:
			count = db.update("pin", values, selection, selectionArgs);
			break;

		case API_CACHE:
			count = db.update("apicache", values, selection,
					selectionArgs);
			break;

		case MUSIC_RECOGNIZE_HISTORY:
			count = db.update("music_recognize_history", values,
					selection, selectionArgs);
			break;

		case MUSIC_RECOGNIZE:
			count = db.update("music_recognize", values,
					selection, selectionArgs);
			break;

		case FEELING_WALL_DOWNLOAD:
			count = db.update("feeling_wall_download_contract", values,
					selection, selectionArgs);
			break;

		case PODCAST_WAITING_TO_LISTEN:
			count = db.update("podcast_waiting_to_listen",
					values, selection, selectionArgs);
			break;

		// Unlike the query branch, update keeps the caller's selection and ANDs it with the id,
		// e.g. "_id=3 AND (state=?)".
		case PODCAST_WAITING_TO_LISTEN_ID:

			id = uri.getPathSegments().get(1);
			log(TAG, "update PWTL:" + id + "--> " + values.toString());

			customWhereClause = "_id=" + id;

			if (!TextUtils.isEmpty(selection)) {
				customWhereClause = customWhereClause + " AND (" + selection
						+ ")";
			}

			count = db.update("podcast_waiting_to_listen",
					values, customWhereClause, selectionArgs);

			break;

		case COLLECT_PODCAST:
			count = db.update("collect_podcast", values, selection,
					selectionArgs);
			break;

		// Updates to computed views report 0 rows and send no notification.
		case ALL_MY_SONG_SONG:
		case ALL_MY_SONG_ALBUM:
		case ALL_MY_SONG_SINGER:
		case ALL_MY_SONG_SPECIFIC_ALBUM:
		case ALL_MY_SONG_SPECIFIC_SINGER_SONG:
		case ALL_MY_SONG_SPECIFIC_SINGER_ALBUM:
			return 0;

		// TOASTER and multicolumnlist/# have no update case here, so they throw along with
		// unmatched URIs.
		default:
			throw new UnsupportedOperationException("URI: " + uri
					+ " not supported.");
		}

		// Only -1 counts as failure; zero updated rows still reaches the notification below.
		if (count == -1) {
			throw new SQLException("Failed to update row into " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Opens no database here; the account's database is created lazily by the first data call
	 * through switchDatabaseIfUserChanged, and returning true reports the provider as ready.
	 */
	@Override
	public boolean onCreate() {

		log(TAG,
				"MelnolinContentProvider onCreate DBVersion:20");
		return true;
	}

	/**
	 * Has an empty body, so every log call in this class does nothing; only the printStackTrace
	 * calls produce output.
	 */
	public static void log(String tag, String string) {
	}
}

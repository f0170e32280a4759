/*
 * Serves a per-user SQLite store of local songs, pins, records, playlists, songs and collected
 * albums and singers through content URIs. Each of query, insert, update and delete first calls
 * updateUid, which compares the account uid with the one last used and, when they differ, closes
 * the open helper and opens the database file named from the prefix, uid and suffix. The static
 * URI matcher maps each path to a code, and every operation switches on that code to pick a table
 * and, for item paths, a where clause built from the path segment. Writes notify observers of the
 * given URI, and queries register their cursor on that URI so those notifications reach it. The
 * four data methods and updateUid are synchronized on the provider, so a database switch cannot
 * interleave with another of these calls.
 */
package com.melnolin.gPhone.provider;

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
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.melnolin.gPhone.account.AccountHelper;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.util.Log;

/**
 * Content provider provides
 * <ul>
 * <li>Local songs</li>
 * <li>Pins, records, playlists and songs</li>
 * <li>Collected albums and singers</li>
 * </ul>
 * The database is switched to the one of the current user before each access.
 */

public class MelnolinContentProvider extends ContentProvider implements
		AccountHelper.AccountStateChangedListener {
	private static final String LOG_TAG = "MelnolinContentProvider";
	/**
	 * Authority under which every pattern in the static block is registered; a URI with any other
	 * authority matches nothing and falls into each method's default branch.
	 */
	public static final String AUTHORITY = "com.melnolin.gPhone.provider";

	/**
	 * Source of the uid read by updateUid; built in onCreate with this provider passed as the
	 * listener.
	 */
	private AccountHelper accountHelper;

	/**
	 * Replaced by updateUid whenever the uid changes; until the first switch it points at the
	 * database named from prefix and suffix with no uid.
	 */
	private MelnolinDbHelper dbHelper;

	public static final String DATABASE_NAME_PREFIX = "melnolin_";

	public static final String DATABASE_SUFFIX = ".db";

	public static final int DATABASE_VERSION = 7;

	/**
	 * NO_MATCH is returned for any path not registered below, which makes every data method and
	 * getType throw.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Each collection code is odd and its item code is the next even number; the values are only
	 * compared within this class.
	 */
	private static final int LOCAL_SONG = 1;

	private static final int LOCAL_SONG_ID = 2;

	private static final int PIN = 3;

	private static final int PIN_ID = 4;

	private static final int RECORD = 5;

	private static final int RECORD_ID = 6;

	private static final int PLAYLIST = 7;

	private static final int PLAYLIST_ID = 8;

	private static final int SONG = 9;

	private static final int SONG_ID = 10;

	private static final int COLLECT_ALBUM = 11;

	private static final int COLLECT_ALBUM_ID = 12;

	private static final int COLLECT_SINGER = 13;

	private static final int COLLECT_SINGER_ID = 14;

	static {
		// A "#" segment matches only digits, so pin/12 maps to PIN_ID while pin/abc matches
		// nothing.
		URI_MATCHER.addURI(AUTHORITY, "local_song", LOCAL_SONG);
		URI_MATCHER.addURI(AUTHORITY, "local_song/#", LOCAL_SONG_ID);
		URI_MATCHER.addURI(AUTHORITY, "pin", PIN);
		URI_MATCHER.addURI(AUTHORITY, "pin/#", PIN_ID);
		URI_MATCHER.addURI(AUTHORITY, "record", RECORD);
		URI_MATCHER.addURI(AUTHORITY, "record/#", RECORD_ID);
		URI_MATCHER.addURI(AUTHORITY, "playlist", PLAYLIST);
		// Playlist items use "*", so any text segment such as playlist/abc matches; the id is
		// therefore escaped as a string wherever it reaches SQL.
		URI_MATCHER.addURI(AUTHORITY, "playlist/*", PLAYLIST_ID);
		URI_MATCHER.addURI(AUTHORITY, "song", SONG);
		URI_MATCHER.addURI(AUTHORITY, "song/#", SONG_ID);
		URI_MATCHER.addURI(AUTHORITY, "collect_album", COLLECT_ALBUM);
		URI_MATCHER.addURI(AUTHORITY, "collect_album/#", COLLECT_ALBUM_ID);
		URI_MATCHER.addURI(AUTHORITY, "collect_singer", COLLECT_SINGER);
		URI_MATCHER.addURI(AUTHORITY, "collect_singer/#", COLLECT_SINGER_ID);
	}

	/**
	 * Static, so it holds the last uid for every instance of the provider; it starts empty, so the
	 * first call after a non-empty uid is reported triggers a switch.
	 */
	private static String mUid = "";

	@Override
	public boolean onCreate() {
		this.accountHelper = new AccountHelper(getContext(), this);

		// The uid-less database, melnolin_ followed by .db, used until updateUid first sees a uid.
		String dbString = DATABASE_NAME_PREFIX + DATABASE_SUFFIX;
		this.dbHelper = new MelnolinDbHelper(getContext(), dbString,
				DATABASE_VERSION);
		return true;
	}

	/**
	 * Kept empty so that a switch happens only inside updateUid, under the lock already held by
	 * the data call that triggers it.
	 */
	@Override
	public void onAccountStateChanged(String uid,
			MelnolinAccountManager.AccountState state, Bundle info) {
		// do NOT update db in this method, the db is switched within
		// delete(), insert(), etc.
	}

	/**
	 * Lazily points dbHelper at the current user's database; it must run before any use of
	 * dbHelper in the data methods.
	 */
	private synchronized void updateUid() {
		// Returns early when the uid has not changed, and when called before onCreate has built a
		// helper.
		if (mUid.equals(accountHelper.getUid()) || dbHelper == null) {
			return;
		}
		Log.w(LOG_TAG, "Change database from " + mUid + " to "
				+ accountHelper.getUid());
		// The old helper is closed before being replaced so its connections to the previous user's
		// file are released.
		this.dbHelper.close();
		// For uid 42 this opens melnolin_42.db.
		String dbString = DATABASE_NAME_PREFIX + accountHelper.getUid()
				+ DATABASE_SUFFIX;
		this.dbHelper = new MelnolinDbHelper(getContext(), dbString,
				DATABASE_VERSION);
		// Recorded only after the new helper exists, so a failure while building it leaves the
		// next call to retry the switch.
		mUid = accountHelper.getUid();
		// Tells observers of the playlist URI that its data now comes from a different user's
		// database.
		getContext().getContentResolver().notifyChange(
				PlaylistContract.CONTENT_URI, null);
	}

	/**
	 * Returns the number of rows deleted. Collection codes pass the caller's selection through;
	 * item codes prefix an id clause and wrap any selection in parentheses, so pin/5 with
	 * selection "title=?" becomes "_id=5 AND (title=?)".
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		updateUid();

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = -1;
		switch (URI_MATCHER.match(uri)) {
		case LOCAL_SONG:
			count = db.delete("local_song", selection, selectionArgs);
			break;
		case LOCAL_SONG_ID:
			// Uses the last segment where other item cases use segment 1; for local_song/7 both
			// give 7.
			String local_id = uri.getLastPathSegment();
			count = db.delete(
					"local_song",
					BaseColumns._ID
							+ "="
							+ local_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case PIN:
			count = db.delete("pin", selection, selectionArgs);
			break;
		case PIN_ID:
			String pin_id = uri.getPathSegments().get(1);
			count = db.delete("pin",
					BaseColumns._ID
							+ "="
							+ pin_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			Log.i(LOG_TAG, "delete Pin:" + pin_id + ", row delete:" + count);
			break;
		case RECORD:
			count = db.delete("record", selection, selectionArgs);
			break;
		case RECORD_ID:
			String record_id = uri.getPathSegments().get(1);
			count = db.delete("record",
					BaseColumns._ID
							+ "="
							+ record_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case PLAYLIST:
			count = db.delete("playlist", selection, selectionArgs);
			break;
		case PLAYLIST_ID:
			String playlist_id = uri.getPathSegments().get(1);
			// The id is quoted by sqlEscapeString, so playlist/ab'c yields id='ab''c'.
			count = db.delete("playlist",
					"id="
							+ DatabaseUtils.sqlEscapeString(playlist_id)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			Log.i(LOG_TAG, "delete playlist:" + playlist_id + ", row delete:"
					+ count);
			break;
		case SONG:
			count = db.delete("song", selection, selectionArgs);
			break;
		case SONG_ID:
			String song_id = uri.getPathSegments().get(1);
			count = db.delete("song",
					BaseColumns._ID
							+ "="
							+ song_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case COLLECT_ALBUM:
			count = db.delete("collect_album", selection, selectionArgs);
			break;
		case COLLECT_ALBUM_ID:
			String album_id = uri.getPathSegments().get(1);
			// Collected albums are matched on album_id rather than _id.
			count = db.delete(
					"collect_album",
					"album_id="
							+ album_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case COLLECT_SINGER:
			count = db.delete("collect_singer", selection, selectionArgs);
			break;
		case COLLECT_SINGER_ID:
			String singer_id = uri.getPathSegments().get(1);
			// Collected singers are matched on singer_id rather than _id.
			count = db.delete(
					"collect_singer",
					"singer_id="
							+ singer_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		if (count == -1) {
			throw new SQLException("Failed to delete row into " + uri);
		}

		// Observers of the given URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (URI_MATCHER.match(uri)) {
		case LOCAL_SONG:
			type = "vnd.android.cursor.dir/vnd.melnolin.local_song";
			break;
		case PIN:
			type = "vnd.android.cursor.dir/vnd.melnolin.pin";
			break;
		case PIN_ID:
			type = "vnd.android.cursor.item/vnd.melnolin.pin";
			break;
		case LOCAL_SONG_ID:
			type = "vnd.android.cursor.item/vnd.melnolin.local_song";
			break;
		case RECORD:
			type = "vnd.android.cursor.dir/vnd.melnolin.history";
			break;
		case RECORD_ID:
			type = "vnd.android.cursor.item/vnd.melnolin.history";
			break;
		case PLAYLIST:
			type = "vnd.android.cursor.dir/vnd.melnolin.playlist";
			break;
		case PLAYLIST_ID:
			type = "vnd.android.cursor.item/vnd.melnolin.playlist";
			break;
		case SONG:
			type = "vnd.android.cursor.dir/vnd.melnolin.song";
			break;
		case SONG_ID:
			type = "vnd.android.cursor.item/vnd.melnolin.song";
			break;
		case COLLECT_ALBUM:
			type = "vnd.android.cursor.dir/vnd.melnolin.collect_album";
			break;
		case COLLECT_ALBUM_ID:
			type = "vnd.android.cursor.item/vnd.melnolin.collect_album";
			break;
		case COLLECT_SINGER:
			type = "vnd.android.cursor.dir/vnd.melnolin.collect_singer";
			break;
		case COLLECT_SINGER_ID:
			type = "vnd.android.cursor.item/vnd.melnolin.collect_singer";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/**
	 * Accepts collection URIs only; an item URI such as pin/3 throws
	 * UnsupportedOperationException. The returned URI is the contract's CONTENT_URI with the new
	 * row id appended, so row 42 in pin gives that URI plus /42.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		updateUid();
		long id = -1;
		Uri insertUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case LOCAL_SONG:
			id = db.insert("local_song", null, values);
			// insertUri is built only for a positive row id, so any other id returns null unless
			// the check below throws.
			if (id > 0) {
				Log.i(LOG_TAG,
						"insert LocalSong:" + id + ", song id:"
								+ values.getAsString("song_id"));
				insertUri = ContentUris.withAppendedId(
						LocalSongContract.CONTENT_URI, id);
			}
			break;
		case PIN:
			id = db.insert("pin", null, values);
			if (id > 0) {
				Log.i(LOG_TAG, "insert Pin:" + id);
				insertUri = ContentUris.withAppendedId(PinContract.CONTENT_URI,
						id);
			}
			break;
		case RECORD:
			id = db.insert("record", null, values);
			if (id > 0) {
				Log.i(LOG_TAG, "insert Record:" + id);
				insertUri = ContentUris.withAppendedId(
						RecordContract.CONTENT_URI, id);
			}
			break;
		case PLAYLIST:
			id = db.insert("playlist", null, values);
			if (id > 0) {
				Log.i(LOG_TAG, "insert Playlist:" + id);
				insertUri = ContentUris.withAppendedId(
						PlaylistContract.CONTENT_URI, id);
			}
			break;
		case SONG:
			id = db.insert("song", null, values);
			if (id > 0) {
				Log.i(LOG_TAG, "insert song:" + id);
				insertUri = ContentUris.withAppendedId(
						SongContract.CONTENT_URI, id);
			}
			break;
		case COLLECT_ALBUM:
			id = db.insert("collect_album", null, values);
			if (id > 0) {
				Log.i(LOG_TAG, "insert collect_album:" + id);
				insertUri = ContentUris.withAppendedId(
						CollectAlbumContract.CONTENT_URI, id);
			}
			break;
		case COLLECT_SINGER:
			id = db.insert("collect_singer", null, values);
			if (id > 0) {
				Log.i(LOG_TAG, "insert collect_singer:" + id);
				insertUri = ContentUris.withAppendedId(
						CollectSingerContract.CONTENT_URI, id);
			}
			break;
		default:
			throw new UnsupportedOperationException("URI: " + uri
					+ " not supported.");
		}
		// SQLiteDatabase.insert returns -1 on error, so a failed insert surfaces as an
		// SQLException rather than a null URI.
		if (id == -1) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		// Notifies the collection URI passed in, not the new row's URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;
	}

	/**
	 * Builds the query with SQLiteQueryBuilder; item codes use appendWhere, which the builder ANDs
	 * with the caller's selection, so song/3 with "name=?" runs WHERE (_id=3) AND (name=?).
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		updateUid();

		// A readable database is enough because this path never writes.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c;
		switch (URI_MATCHER.match(uri)) {
		case LOCAL_SONG:
			qb.setTables("local_song");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case LOCAL_SONG_ID:
			qb.setTables("local_song");
			String local_id = uri.getLastPathSegment();
			qb.appendWhere(BaseColumns._ID + "=" + local_id);
			Log.i(LOG_TAG, "query LOCAL_SONG_ID:" + BaseColumns._ID
					+ "=?" + local_id);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case PIN:
			qb.setTables("pin");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case PIN_ID:
			qb.setTables("pin");
			String pin_id = uri.getPathSegments().get(1);
			qb.appendWhere(BaseColumns._ID + "=" + pin_id);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case RECORD:
			qb.setTables("record");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case PLAYLIST:
			qb.setTables("playlist");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case SONG:
			qb.setTables("song");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case COLLECT_ALBUM:
			qb.setTables("collect_album");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case COLLECT_SINGER:
			qb.setTables("collect_singer");
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case RECORD_ID:
			qb.setTables("record");
			String record_id = uri.getPathSegments().get(1);
			qb.appendWhere(BaseColumns._ID + "=" + record_id);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case PLAYLIST_ID:
			qb.setTables("playlist");
			String playlist_id = uri.getPathSegments().get(1);
			// Escaped as a quoted string because the playlist pattern accepts any text.
			qb.appendWhere("id=" + DatabaseUtils.sqlEscapeString(playlist_id));
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case SONG_ID:
			qb.setTables("song");
			String song_id = uri.getPathSegments().get(1);
			qb.appendWhere(BaseColumns._ID + "=" + song_id);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case COLLECT_ALBUM_ID:
			qb.setTables("collect_album");
			String album_id = uri.getPathSegments().get(1);
			// Matched on album_id, as in delete.
			qb.appendWhere("album_id=" + album_id);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case COLLECT_SINGER_ID:
			qb.setTables("collect_singer");
			String singer_id = uri.getPathSegments().get(1);
			qb.appendWhere("singer_id=" + singer_id);
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		default:
			throw new UnsupportedOperationException("URI: " + uri
					+ " not supported.");
		}
		// Registers the cursor on the request URI so that the notifyChange calls made by insert,
		// update and delete reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns the number of rows changed, building where clauses the same way delete does, with
	 * the caller's selection ANDed in parentheses.
	 */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		updateUid();
		int count = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case LOCAL_SONG:
			count = db.update("local_song", values, selection, selectionArgs);
			break;
		case LOCAL_SONG_ID:
			// For local_song/7 this yields 7, the same value delete reads with getLastPathSegment.
			String local_id = uri.getPathSegments().get(1);
			Log.i(LOG_TAG, "update LocalSong:" + local_id + "--> " + values.toString());
			count = db.update(
					"local_song",
					values,
					BaseColumns._ID
							+ "="
							+ local_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case PIN:
			count = db.update("pin", values, selection, selectionArgs);
			break;
		case PIN_ID:
			String pin_id = uri.getPathSegments().get(1);
			count = db.update("pin", values,
					BaseColumns._ID
							+ "="
							+ pin_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case RECORD:
			count = db.update("record", values, selection, selectionArgs);
			break;
		case RECORD_ID:
			String record_id = uri.getPathSegments().get(1);
			count = db.update("record", values,
					BaseColumns._ID
							+ "="
							+ record_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case PLAYLIST:
			count = db.update("playlist", values, selection, selectionArgs);
			break;
		case PLAYLIST_ID:
			String playlist_id = uri.getPathSegments().get(1);
			// Escaped with sqlEscapeString, matching delete and query for playlist ids.
			count = db.update("playlist", values,
					"id="
							+ DatabaseUtils.sqlEscapeString(playlist_id)
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case SONG:
			count = db.update("song", values, selection, selectionArgs);
			break;
		case SONG_ID:
			String song_id = uri.getPathSegments().get(1);
			count = db.update("song", values,
					BaseColumns._ID
							+ "="
							+ song_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case COLLECT_ALBUM:
			count = db.update("collect_album", values,
					selection, selectionArgs);
			break;
		case COLLECT_ALBUM_ID:
			String album_id = uri.getPathSegments().get(1);
			// Unlike delete and query, the album id is wrapped in single quotes here, so
			// collect_album/9 compares album_id='9'.
			count = db.update("collect_album", values,
					"album_id='"
							+ album_id
							+ "'"
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case COLLECT_SINGER:
			count = db.update("collect_singer",
					values, selection, selectionArgs);
			break;
		case COLLECT_SINGER_ID:
			String singer_id = uri.getPathSegments().get(1);
			// Same single-quoted form as the album case, so collect_singer/4 gives singer_id='4'.
			count = db.update("collect_singer",
					values, "singer_id='"
							+ singer_id + "'"
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("URI: " + uri
					+ " not supported.");
		}
		if (count == -1) {
			throw new SQLException("Failed to update row into " + uri);
		}
		// The row count is logged at warning level on every update.
		Log.w(LOG_TAG, "update " + count + " rows");
		// Observers of the given URI are notified whatever the row count, including zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}

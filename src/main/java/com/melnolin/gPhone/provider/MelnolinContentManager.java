/*
 * Static helpers that read and write local songs, pins and playlists through a ContentResolver.
 * Each method builds a selection with ? placeholders and makes one query, insert, update or delete
 * against a content Uri. It then turns the result into a boolean, a count, an id or a list of
 * Song, or hands the open Cursor to the caller. The static argument arrays are shared by every
 * method, so each call writes its values into them right before the resolver call that reads them.
 * Deleting and re-downloading a song also touch files on disk and the download helper.
 */
package com.melnolin.gPhone.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melnolin.model.LocalSong;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.model.Song;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.gPhone.util.Log;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;

import java.io.File;
import java.util.ArrayList;

public class MelnolinContentManager {
  private static final String LOG_TAG = "MelnolinContentManager";
  
  /**
   * Shared argument arrays. A value written here holds only until the next method that writes the
   * same array.
   */
  private static String[] sArguments1 = new String[1];
  private static String[] sArguments2 = new String[2];
  private static String[] sArguments3 = new String[3];
  
  /**
   * The column subset passed by the two song-list methods in place of all columns.
   */
  public static final String[] PROJECTION_LOCAL_SONG_LITE = new String[] {
      BaseColumns._ID,
      LocalSongContract.Entry.COL_TITLE,
      LocalSongContract.Entry.COL_SONG_ID,
      LocalSongContract.Entry.COL_ALBUM_TITLE,
      LocalSongContract.Entry.COL_ALBUM_ID,
      LocalSongContract.Entry.COL_SINGER,
      LocalSongContract.Entry.COL_SINGER_ID,
      LocalSongContract.Entry.COL_RIGHTS,
      LocalSongContract.Entry.COL_PLAY_URL,
      LocalSongContract.Entry.COL_PIC_URL,
      LocalSongContract.Entry.COL_SONG_ORDER,
      LocalSongContract.Entry.COL_SONG_DATA_PATH,
      LocalSongContract.Entry.COL_PIC_DATA_PATH,
      LocalSongContract.Entry.COL_FILE_TYPE
  };
  
  
  private static String sLocalSongInternalIdSelection = BaseColumns._ID+"=?";
  private static String sLocalSongIdSelection = LocalSongContract.Entry.COL_SONG_ID+"=?";
  private static String sLocalSongAlbumIdSelection = LocalSongContract.Entry.COL_ALBUM_ID+"=?";
  private static String sPinInternalIdSelection = BaseColumns._ID+"=?";
  /**
   * The pin selections use the literal column names type and cat_id; the combined form takes its
   * two arguments in that order.
   */
  private static String sPinTypeSelection = "type=?";
  private static String sPinTypeCatidSelection = sPinTypeSelection+" AND cat_id=?";
  
  private MelnolinContentManager() {
    
  }
  
  /**
   * Returns the new row id, parsed from the last segment of the Uri that insert returns. Returns
   * -1 without inserting when a row with the same song id already exists, and that case is only
   * logged.
   */
  public static long addLocalSong(ContentResolver cr, LocalSong localSong) {
    ContentValues cv = localSong.getContentValues();
    long id = -1;
    if (isLocalSongExist(cr, localSong.getSongId())) {
      Log.w(LOG_TAG, "addLocalSong but already exist in database...");
    }
    else {
      Uri uri = cr.insert(LocalSongContract.CONTENT_URI , cv);
      id = ContentUris.parseId(uri);  
    }
    return id;
  }
  
  public static boolean deleteLocalSongBySongId(ContentResolver cr, String songId) {
    boolean deleted = false;
    // findLocalSongBySongId writes the same slot again and leaves the value there for the delete
    // below.
    sArguments1[0] = songId;
    Cursor cursor = null;
    try {
      cursor = findLocalSongBySongId(cr, songId);
      cursor.moveToFirst();
      // File removal has its own catch, so the row is still deleted when it fails. With a null
      // pic_data_path, new File(null) throws NullPointerException, and with no matching row
      // getString throws, yet the delete below still runs.
      try {
        String songDataPath = cursor.getString(cursor.getColumnIndexOrThrow(LocalSongContract.Entry.COL_SONG_DATA_PATH));
        // Only the song path is checked for null; the picture path relies on the catch.
        if (songDataPath != null) new File(songDataPath).delete();
        new File(cursor.getString(cursor.getColumnIndexOrThrow(LocalSongContract.Entry.COL_PIC_DATA_PATH))).delete();
      }
      catch (Exception e) {
        Log.w(LOG_TAG, "Unable to deleteLocalSong:"+e.toString());
      }
      // Deletes every row with this song id; the result is true when at least one row went.
      int count = cr.delete(LocalSongContract.CONTENT_URI, sLocalSongIdSelection, sArguments1);
      deleted = (count > 0);
    }
    catch (Exception e) {
      Log.w(LOG_TAG, e.toString());
    }
    finally {
      if (cursor != null) cursor.close();
    }
    
    return deleted;
  }

  public static void deleteLocalSongs(ContentResolver cr) {
    Cursor cursor = null;
    try {
      // Only rows whose song data path is set are selected; rows without a path stay in the table.
      cursor = cr.query(LocalSongContract.CONTENT_URI, new String[] {LocalSongContract.Entry.COL_SONG_ID}, LocalSongContract.Entry.COL_SONG_DATA_PATH+" is not null",
          null, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String songId = cursor.getString(cursor.getColumnIndexOrThrow(LocalSongContract.Entry.COL_SONG_ID));
        // Each call makes its own lookup, file removal and row delete for this song id while this
        // cursor is still open.
        deleteLocalSongBySongId(cr, songId);
        cursor.moveToNext();
      }
    }
    finally {
      if (cursor != null) cursor.close();
    }
  }
  
  /**
   * True when any row has this song id, whether or not its data path is set.
   */
  public static boolean isLocalSongExist(ContentResolver cr, String SongId) {
    boolean exist = false;
    Cursor cursor = null;
    sArguments1[0] = SongId;
    try {
      cursor = cr.query(LocalSongContract.CONTENT_URI, null, sLocalSongIdSelection, sArguments1, null);
      int count = cursor.getCount();
      exist = count > 0;
    }
    finally {
      if (cursor != null) cursor.close();
    }
    
    return exist;
  }
  
  public static boolean isLocalSongExistAndDownloaded(ContentResolver cr, String songId) {
    boolean exist = false;
    Cursor cursor = null;
    try {
      // Stricter than isLocalSongExist: the row must also have a non-null song data path. It
      // builds its own argument array in place of the shared one.
      cursor = cr.query(LocalSongContract.CONTENT_URI, null, LocalSongContract.Entry.COL_SONG_ID+"=? AND "+LocalSongContract.Entry.COL_SONG_DATA_PATH+" is not null", new String[]{songId}, null);
      int count = cursor.getCount();
      exist = count > 0;
    }
    finally {
      if (cursor != null) cursor.close();
    }
    return exist;
  }
  
  public static int getLocalSongSize(ContentResolver cr) {
    int count;
    Cursor cursor = null;
    try {
      // Only _ID is fetched, since just the row count is read.
      cursor = cr.query(LocalSongContract.CONTENT_URI, new String[]{BaseColumns._ID}, null, null, null);
      count = cursor.getCount();
    }
    finally {
      if (cursor != null) cursor.close();
    }
    return count;
  }
  
  /**
   * Returns an open cursor over all columns of every row with this album id. The caller must close
   * it, and it is null when the resolver returns null.
   */
  public static Cursor findLocalPicByAlbumId(ContentResolver cr, String AlbumId) {
    Cursor cursor = null;
    sArguments1[0] = AlbumId;
    cursor = cr.query(LocalSongContract.CONTENT_URI, null, sLocalSongAlbumIdSelection, sArguments1, null);
    
    return cursor;
  }
  
  /**
   * Returns an open cursor that the caller must close; deleteLocalSongBySongId and
   * redownloadSongData both close theirs in finally.
   */
  public static Cursor findLocalSongBySongId(ContentResolver cr, String SongId) {
    Cursor cursor = null;
    sArguments1[0] = SongId;
    cursor = cr.query(LocalSongContract.CONTENT_URI, null, sLocalSongIdSelection, sArguments1, null);
    
    return cursor;
  }
  
  /**
   * Sets the data path on every row with this song id. When no row matches, the count is 0 and an
   * exception is thrown, so any returned count is positive.
   */
  public static int updateSongDataPath(ContentResolver cr, String songId, String songDataPath) throws Exception {
    ContentValues values = new ContentValues();
    values.put(LocalSongContract.Entry.COL_SONG_DATA_PATH, songDataPath);
    int count = cr.update(LocalSongContract.CONTENT_URI, values , LocalSongContract.Entry.COL_SONG_ID+"=?", new String[] {songId});
    if (count <= 0) {
      throw new Exception("The row in database is missing while update song data path.");
    }
    return count;
  }
  
  public static void redownloadSongData(ContentResolver cr, String songId) {
    Cursor cursor = null;
    try {
      ContentValues values = new ContentValues();
      // The path is cleared before the read below, so the row handed to the download helper
      // already has a null path.
      values.putNull(LocalSongContract.Entry.COL_SONG_DATA_PATH);
      cr.update(LocalSongContract.CONTENT_URI, values , LocalSongContract.Entry.COL_SONG_ID+"=?", new String[] {songId});
      cursor = findLocalSongBySongId(cr, songId);
      if (cursor != null && cursor.moveToFirst()) {
        LocalSong localSong = LocalSong.fromLocalSongCursor(cursor);
        DownloadMusicHelper.getInstance().addDownloadRequest(localSong, false);
      }
    }
    finally {
      if (cursor != null) cursor.close();
    }
  }
  
  public static ArrayList<Song> listDownloadedSongsArray(ContentResolver cr) {
    ArrayList<Song> list = new ArrayList<Song>();
    // Only rows with a song data path, newest _ID first: _IDs 3, 5 and 9 give the list 9, 5, 3.
    Cursor cursor = cr.query(LocalSongContract.CONTENT_URI, PROJECTION_LOCAL_SONG_LITE, LocalSongContract.Entry.COL_SONG_DATA_PATH+" is not null", null, BaseColumns._ID + " DESC");
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Song song = Song.fromLocalSongCursor(cursor);
      list.add(song);
      cursor.moveToNext();
    }
    if (cursor != null) cursor.close();
    Log.i(LOG_TAG, "listLocalSongsArray:"+list.size());
    return list;
  }
  
  public static ArrayList<Song> listAllLocalSongsArray(ContentResolver cr) {
    ArrayList<Song> list = new ArrayList<Song>();
    // The same as listDownloadedSongsArray but without the path filter, so rows with a null path
    // are included.
    Cursor cursor = cr.query(LocalSongContract.CONTENT_URI, PROJECTION_LOCAL_SONG_LITE, null, null, BaseColumns._ID + " DESC");
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Song song = Song.fromLocalSongCursor(cursor);
      list.add(song);
      cursor.moveToNext();
    }
    if (cursor != null) cursor.close();
    Log.i(LOG_TAG, "listAllLocalSongsArray:"+list.size());
    return list;
  }
  
  /**
   * pin
   */
  public static int addPin(ContentResolver cr, PinItem pinItem) {
    ContentValues cv = pinItem.getContentValues();
    int orderMax = 0;
    Cursor cursor = null;
    try {
      // Sorting by list_order descending puts the largest value in the first row, so only that row
      // is read.
      cursor = cr.query(PinContract.CONTENT_URI, null, null, null, "list_order DESC");
      if (cursor.moveToFirst()) {
        // has item
        orderMax = cursor.getInt(cursor.getColumnIndexOrThrow("list_order"));
      }
      Log.w(LOG_TAG, "get orderMax="+orderMax);
    }
    finally {
      if (cursor != null) cursor.close();
    }
    
    // New pins go after the current maximum. If the highest list_order is 4, the pin gets 5; with
    // no pins, orderMax stays 0 and the pin gets 1.
    cv.put("list_order", orderMax+1);
    Uri uri = cr.insert(PinContract.CONTENT_URI , cv);
    // The id is the second path segment of the inserted Uri, parsed as an int, unlike
    // addLocalSong, which parses the last segment.
    int id = Integer.valueOf(uri.getPathSegments().get(1));  
    return id;    
  }
  
  public static boolean updatePin(ContentResolver cr, int pinId, ContentValues values) {
    boolean updated = false;
    sArguments1[0] = String.valueOf(pinId);
    // Matches pinId against _ID; the result is true when at least one row changed.
    int count = cr.update(PinContract.CONTENT_URI, values, sPinInternalIdSelection, sArguments1);
    updated = (count > 0);
    return updated;
  }
  
  public static boolean deletePin(ContentResolver cr, int pinId) {
    // The id travels in the Uri itself with no selection, so the provider picks the row from the
    // path.
    Uri uri = Uri.withAppendedPath(PinContract.CONTENT_URI, String.valueOf(pinId));
    boolean deleted = false;
    int count = cr.delete(uri, null, null);
    deleted = (count > 0);
    return deleted;
  }
  
  public static Cursor listPins(ContentResolver cr) {
    Cursor cursor = null;
    // Ascending list_order lists pins in the order addPin appended them; the caller closes the
    // cursor.
    cursor = cr.query(PinContract.CONTENT_URI, null, null, null, "list_order ASC");
    
    return cursor;
  }
  
  public static Cursor listPinsByType(ContentResolver cr, int type) {
    Cursor cursor = null;
    sArguments1[0] = String.valueOf(type);
    // No sort order is given, so rows arrive in the provider's default order.
    cursor = cr.query(PinContract.CONTENT_URI, null, sPinTypeSelection, sArguments1, null);
    return cursor;
  }
  
  public static Cursor listPinsByTypeAndCatid(ContentResolver cr, int type, String catId) {
    Cursor cursor = null;
    sArguments2[0] = String.valueOf(type);
    sArguments2[1] = catId;
    cursor = cr.query(PinContract.CONTENT_URI, null, sPinTypeCatidSelection, sArguments2, null);
    return cursor;
  }
  
  /**
   * True only when a pin matches both this type and this cat_id.
   */
  public static boolean isPinExist(ContentResolver cr, int type, String catId) {
    boolean exist = false;
    Cursor cursor = null;
    sArguments2[0] = String.valueOf(type);
    sArguments2[1] = catId;
    try {
      cursor = cr.query(PinContract.CONTENT_URI, null, sPinTypeCatidSelection, sArguments2, null);
      int count = cursor.getCount();
      exist = count > 0;
    }
    finally {
      if (cursor != null) cursor.close();
    }
    
    return exist;
  }
  
  /**
   * count pin items
   */
  public static int getPinCount(ContentResolver cr) {
    int count;
    Cursor cursor = null;
    try {
      cursor = cr.query(PinContract.CONTENT_URI, null, null, null, null);
      // Only the row count of the result is used.
      count = cursor.getCount();
    }
    finally {
      if (cursor != null) cursor.close();
    }
    return count;
  }
  
  /**
   * songs for Playlist
   */
  public static ArrayList<Song> listPlaylistSongsArray(ContentResolver cr, String playlistId) {
    Cursor cursor = null;
    ArrayList<Song> list = new ArrayList<Song>();
    try {
      // Songs of one playlist in ascending sort_index, each built with Song.fromCursor rather than
      // the local-song builder.
      cursor = cr.query(SongContract.CONTENT_URI, null, "playlist_id=?",
          new String[] {playlistId}, "sort_index ASC");
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Song song = Song.fromCursor(cursor);
        list.add(song);
        cursor.moveToNext();
      }
    }
    finally {
      if (cursor != null) cursor.close();
    }
    
    Log.i(LOG_TAG, "listPlaylistSongsArray:"+list.size());
    return list;
  }
  
  /**
   * check for playlist update
   */
  public static boolean playlistContentUpdated(ContentResolver cr, String playlistId) {
    // Defaults to true, so a playlist id with no row counts as updated.
    boolean updated = true;
    Cursor cursor = cr.query(PlaylistContract.CONTENT_URI, null, "id=?",
                new String[] {playlistId}, null);
    assert(cursor != null);
    Log.e(LOG_TAG, "playlist count:"+cursor.getCount());
    if (cursor.getCount() != 0) {
      cursor.moveToFirst();
      Log.e(LOG_TAG, "playlist updated:"+cursor.getInt(cursor.getColumnIndexOrThrow("content_updated")));
      // Only a stored content_updated of exactly 1 means updated; 0 or any other number gives
      // false.
      updated = (cursor.getInt(cursor.getColumnIndexOrThrow("content_updated")) == 1);
      Log.e(LOG_TAG, "playlist updated:"+updated);
    }
    cursor.close();
    return updated;
  }
}

/*
 * Wraps ContentResolver reads and writes for the app's local songs, playlist songs, playlists and
 * music-recognition history as static helpers. Most readers open a cursor on one contract URI, map
 * rows through that contract's fromCursor or toSong helper and close the cursor before returning,
 * while bulk writes are collected as ContentProviderOperations and sent through
 * applyBatchInChunks. Several lookups share the static singleArgs buffer, writing index 0 right
 * before their query. Deleting local songs runs in two stages: rows are removed first, and files
 * are deleted only for records whose row delete reported a count. The block at the end forwards
 * alternate names to the main methods.
 */
package com.melnolin.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.ACRCloud.MusicRecognizeRecord;
import com.melnolin.ACRCloud.RecognizedSong;
import com.melnolin.ACRCloud.ResultParser;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.model.SongFileRecord;
import com.melnolin.model.UserPlaylist;
import com.melnolin.utility.DeviceUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no instance state; every member is static, so the argument buffers below are shared by the
 * whole process.
 */
public class MelnolinContentManager {
    private static final String logTag = "MelnolinContentManager";

    /**
     * Reused selection-argument buffer: hasLocalSong, getLocalSongById, queryLocalSongCursor,
     * getPlaylistSongById and findLocalSongFile each overwrite index 0 just before their query, so
     * the value only means something for the query that immediately follows the write.
     */
    private static String[] singleArgs = new String[1];
    private static String[] pairArgs = new String[2];
    /**
     * Parameterized selections paired with singleArgs; the id is bound as an argument rather than
     * spliced into the SQL text.
     */
    private static String songIdSelection = "song_id" + "=?";
    private static String albumIdSelection = "album_id" + "=?";

    /**
     * Collects, in list order, up to four distinct non-empty image URLs from the songs. For URLs
     * a, "", a, b, c, d, e the empty one is skipped, the second a is not added again, and the loop
     * stops after d, giving [a, b, c, d]. updateRecognizeHistory uses the result to refill the
     * four cover slots.
     */
    public static ArrayList<String> getFourSongPhotoUrls(ArrayList<Song> songArray) {
        ArrayList<String> tmpArrayUrl = new ArrayList<String>();
        for (Song song : songArray) {
            if (TextUtils.isEmpty(song.getImageUrl()))
                continue;
            else {

                if (!tmpArrayUrl.contains(song.getImageUrl()))
                    tmpArrayUrl.add(song.getImageUrl());

                // The check follows the add, so the loop ends as soon as the fourth distinct URL
                // is in and later songs are never examined.
                if (tmpArrayUrl.size() >= 4)
                    break;
            }
        }

        for (String str : tmpArrayUrl) {
            Log.e(logTag, "getSongFourPhotoURLArraylist " + str);
        }
        return tmpArrayUrl;
    }

    /**
     * Returns the largest value of the given column across the rows at uri, or 0 when the resolver
     * returns no cursor or the cursor has no rows. The column name is concatenated into the
     * projection, so it must name a column the provider's table actually has.
     */
    public static long queryMaxSortValue(ContentResolver cr, Uri uri, String ColumnName) {

        long maxSort = 0L;

        // The aggregate is aliased so the result can be read back by the fixed name max_sort
        // whatever column was passed.
        String querySQL = "MAX(" + ColumnName + ") AS max_sort";
        String[] projection = {querySQL};

        Cursor c = cr.query(uri, projection, null, null, null);
        if (c == null)
            return 0L;
        // An aggregate query yields a single row, so positioning on the first row is enough;
        // getCount guards against a provider that returns none.
        c.moveToFirst();
        if (c.getCount() != 0) {

            maxSort = c.getLong(c.getColumnIndex("max_sort"));
        }
        c.close();
        return maxSort;
    }

    /*
     * Local Song
     */

    public static boolean hasLocalSong(ContentResolver cr, String songID) {
        // True when at least one local-song row has this song_id. Query failures are logged and
        // reported as false, so a caller cannot tell an absent song from a failed check.
        boolean bl = false;
        Cursor cursor = null;

        // Writes the shared buffer immediately before the query that reads it.
        singleArgs[0] = songID;
        try {
            cursor = cr.query(LocalSongContract.CONTENT_URI, null, songIdSelection, singleArgs, null);
            if (cursor != null && cursor.getCount() > 0)
                bl = true;
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return bl;

    }

    /**
     * True when the id contains either of the two recently-played playlist ids that
     * addRecentlyPlaylistSong writes under; substring matching means a longer id embedding one of
     * them also qualifies. Null or empty gives false.
     */
    public static boolean isSpecialPlaylistId(String playlistId){

        if(TextUtils.isEmpty(playlistId))
            return false;

        return (playlistId.contains("ABC-123") || playlistId.contains("Recent_Playlist_ID_Podcast"));
    }

    /**
     * Returns every local-song row mapped through LocalSongContract.toSong, highest row id first;
     * a missing or empty cursor yields an empty list, never null.
     */
    public static ArrayList<Song> listAllLocalSongs(ContentResolver cr) {
        ArrayList<Song> result = new ArrayList<Song>();
        String sort = "_id DESC";
        Cursor cursor = cr.query(LocalSongContract.CONTENT_URI, null, null, null, sort);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return result;
        }

        // The cursor is known to be non-empty here, so the do-while can read the first row before
        // advancing.
        cursor.moveToFirst();
        do {

            Song song = LocalSongContract.toSong(cursor);
            result.add(song);

        } while (cursor.moveToNext());

        cursor.close();

        Log.i(logTag, "listAllLocalSongsArray:" + result.size());

        return result;
    }

    /**
     * Returns the songs of one playlist in ascending sort_index order. There is no catch block: a
     * query or mapping exception reaches the caller, while the finally still closes the cursor,
     * including on the early return.
     */
    public static ArrayList<Song> listPlaylistSongs(ContentResolver cr, String playlistID) {

        ArrayList<Song> result = new ArrayList<Song>();

        Cursor c = null;
        try {
            c = cr.query(SongContract.CONTENT_URI, null,
                    "playlist_id=?", new String[]{playlistID},
                    "sort_index ASC");

            if (c == null) {
                return result;
            }

            // On an empty cursor moveToFirst leaves it after the last row, so the while body never
            // runs and the list stays empty.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                Song s = SongContract.fromCursor(c);
                result.add(s);
                c.moveToNext();
            }
        } finally {
            if (c != null)
                c.close();
        }

        Log.i(logTag, "listPlaylistSongsArray:" + result.size());

        return result;
    }

    /**
     * Reads only the recently-played playlists; any other id returns an empty list without
     * touching the provider. Rows come newest-inserted first (_id DESC), matching the order in
     * which addRecentlyPlaylistSong appends them.
     */
    public static ArrayList<Song> listSpecialPlaylistSongs(ContentResolver cr, String playlistID) {

        ArrayList<Song> result = new ArrayList<Song>();

        if(!isSpecialPlaylistId(playlistID))
            return result;

        Cursor c = null;
        try {
            c = cr.query(SongContract.CONTENT_URI, null,
                    "playlist_id=?", new String[]{playlistID},
                    "_id DESC");

            if (c == null) {
                return result;
            }

            c.moveToFirst();

            if (c.getCount() != 0) {
                do {
                    Song s = SongContract.fromCursor(c);
                    result.add(s);
                } while (c.moveToNext());
            }

        } catch (Exception e) {

            // A failure part way through is logged, and the songs mapped so far are still
            // returned.
            e.printStackTrace();

        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

    // Music recognize function
    public static int saveMusicRecognizeHistory(ContentResolver cr, ArrayList<ResultParser> resultParserArray,
                                                String timestamp) {

        // Merges several recognition responses into one history entry plus one row per recognized
        // song, and returns the number of song rows queued. Only responses with status code "0"
        // contribute. Example: two successful responses with 3 and 2 songs plus one failed
        // response give size 5, a history record whose song number is "5", and up to four distinct
        // cover URLs taken first from the earlier response. When none succeeds, nothing is written
        // and 0 comes back.
        int size = 0;
        if (resultParserArray == null || resultParserArray.size() == 0)
            return size;

        Log.e(logTag, "saveMusicRecognizeHistory: do save");
        ArrayList<ContentProviderOperation> musicHistoryOperations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> musicSongOperations = new ArrayList<ContentProviderOperation>();

        ArrayList<String> picArray = new ArrayList<String>();
        boolean haveSuccessed = false;
        // One record is shared by all responses, so its type ends up as the type of the last
        // successful response.
        MusicRecognizeRecord musicRecognizeRecord = new MusicRecognizeRecord();
        try {
            for (ResultParser resultParser : resultParserArray) {

                // each search result is parsed into a list of possible songs
                if (resultParser.getStatusCode().equals("0")) {
                    haveSuccessed = true;

                    musicRecognizeRecord.setType(String.valueOf(resultParser.getResultType()));

                    for (int i = 0; i < resultParser.getSongs().size(); i++) {
                        RecognizedSong rs = resultParser.getSongs().get(i);
                        ContentValues cv = rs.toContentValues();
                        musicSongOperations.add(ContentProviderOperation.newInsert(MusicRecognizeContract.contentUri)
                                .withValues(cv).build());
                        size++;
                    }

                    // Cover URLs are gathered across responses: each response offers up to four of
                    // its own distinct URLs, and only ones not already held are added, until four
                    // are held.
                    if (picArray.size() < 4) {
                        for (String str : getFourRecognizedSongPhotoUrls(resultParser.getSongs())) {
                            if (!(picArray.contains(str))) {

                                if (picArray.size() < 4) {
                                    picArray.add(str);
                                }
                            }
                        }
                    }

                }

            }

            // Writing waits until after the loop, so an exception while reading any response means
            // no rows are written at all.
            if (haveSuccessed) {
                // picArray holds at most four distinct URLs, so each one fills the next empty slot
                // and the fourth branch is the last one reached.
                for (String str : picArray) {

                    if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl1())) {
                        musicRecognizeRecord.setPhotoUrl1(str);
                    } else if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl2())) {
                        musicRecognizeRecord.setPhotoUrl2(str);
                    } else if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl3())) {
                        musicRecognizeRecord.setPhotoUrl3(str);
                    } else if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl4())) {
                        musicRecognizeRecord.setPhotoUrl4(str);
                    }
                }

                musicRecognizeRecord.setSongNumber(String.valueOf(size));
                musicRecognizeRecord.setTimestamp(timestamp);
                ContentValues cv = musicRecognizeRecord.toContentValues();
                musicHistoryOperations.add(ContentProviderOperation.newInsert(MusicRecognizeHistoryContract.contentUri)
                        .withValues(cv).build());
                // The history record goes in its own batch before the song rows; if the song batch
                // then fails, the history row stays with a song number that counts rows that were
                // not stored, and the catch reports 0.
                applyBatchInChunks(cr, "com.melnolin.gPhone.provider", musicHistoryOperations);
                applyBatchInChunks(cr, "com.melnolin.gPhone.provider", musicSongOperations);

            }
        } catch (Exception e) {

            // Any failure, including a null status code, resets the result to 0 even when some
            // batches were already applied.
            e.printStackTrace();
            size = 0;

        }

        return size;
    }

    /**
     * Stores one recognition response with individual inserts rather than batches. Nothing happens
     * unless the status code is "0", and exceptions propagate to the caller.
     */
    public static void insertMusicRecognizeResult(ContentResolver cr, ResultParser resultParser) {

        // each search result is parsed into a list of possible songs
        if (resultParser.getStatusCode().equals("0")) {

            MusicRecognizeRecord musicRecognizeRecord = new MusicRecognizeRecord();

            // The history timestamp is taken from the first recognized song; with no songs it
            // stays unset and the song number is "0".
            if (resultParser.getSongs().size() != 0)
                musicRecognizeRecord.setTimestamp(resultParser.getSongs().get(0).getTimestamp());

            musicRecognizeRecord.setType(String.valueOf(resultParser.getResultType()));
            musicRecognizeRecord.setSongNumber(String.valueOf(resultParser.getSongs().size()));

            // getFourRecognizedSongPhotoUrls returns at most four distinct URLs, so each one fills
            // the next empty photo slot on the fresh record.
            for (String str : getFourRecognizedSongPhotoUrls(resultParser.getSongs())) {

                if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl1())) {
                    musicRecognizeRecord.setPhotoUrl1(str);
                } else if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl2())) {
                    musicRecognizeRecord.setPhotoUrl2(str);
                } else if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl3())) {
                    musicRecognizeRecord.setPhotoUrl3(str);
                } else if (TextUtils.isEmpty(musicRecognizeRecord.getPhotoUrl4())) {
                    musicRecognizeRecord.setPhotoUrl4(str);
                }
            }

            ContentValues cv = musicRecognizeRecord.toContentValues();
            // The history row is inserted before the song rows; each song insert is separate, so a
            // failure mid-loop leaves the earlier song rows in place.
            cr.insert(MusicRecognizeHistoryContract.contentUri, cv);

            for (int i = 0; i < resultParser.getSongs().size(); i++) {

                RecognizedSong rs = resultParser.getSongs().get(i);
                ContentValues cv1 = rs.toContentValues();
                cr.insert(MusicRecognizeContract.contentUri, cv1);

            }
        }
    }

    /**
     * Stamps ts on every collected-album row whose album_id is null and returns the number of rows
     * changed.
     */
    public static int updateNullAlbumTimestamp(ContentResolver cr, String ts) {
        ContentValues cv = new ContentValues();
        String whereClause = "album_id is null";
        cv.put("ts", ts);
        return cr.update(CollectAlbumContract.CONTENT_URI, cv, whereClause, null);
    }

    /**
     * Same as the album version, for collected-singer rows whose singer_id is null.
     */
    public static int updateNullSingerTimestamp(ContentResolver cr, String ts) {
        ContentValues cv = new ContentValues();
        String whereClause = "singer_id is null";
        cv.put("ts", ts);
        return cr.update(CollectSingerContract.CONTENT_URI, cv, whereClause, null);
    }

    /**
     * Updates the local-song row matching the song's guid. With isUpdateAll, the duration is
     * written to song_size and each optional text field is written only when non-empty, so blank
     * values never overwrite stored ones; otherwise only sort_index is set from the song's
     * position. Throws when no row matches, so the caller learns the record is gone.
     */
    public static int updateSongInfo(ContentResolver cr, Song song, boolean isUpdateAll) throws Exception {
        ContentValues values = new ContentValues();

        if (isUpdateAll) {
            values.put("song_size", Integer.valueOf(song.getDuration()));
            if (!TextUtils.isEmpty(song.getWebUrl()))
                values.put("lyc_type", song.getWebUrl());
            if (!TextUtils.isEmpty(song.getCopyright()))
                values.put("lyc", song.getCopyright());
            if (!TextUtils.isEmpty(song.getLanguage()))
                values.put("lyc_url", song.getLanguage());
            if (!TextUtils.isEmpty(song.getPubDate()))
                values.put("singer_pic", song.getPubDate());
        } else
            values.put("sort_index", Integer.valueOf(song.getPosition()));

        String selection = "song_id=?";
        String[] selectionArgs = new String[]{song.getGuid()};

        int rows = cr.update(LocalSongContract.CONTENT_URI, values, selection, selectionArgs);
        if (rows <= 0) {
            throw new Exception("isUpdateAll The row in database is missing while update song data path.");
        }
        return rows;
    }

    /**
     * Records where the downloaded file now lives for the local song with this song id. Throws
     * when no row matched, so callers can react to a record that was deleted while the download
     * ran.
     */
    public static int updateLocalSongDataPath(ContentResolver cr, String songId, String songPath) throws Exception {
        ContentValues values = new ContentValues();
        values.put("song_data_path", songPath);
        String selection = "song_id=?";
        String[] selectionArgs = new String[]{songId};
        int rows = cr.update(LocalSongContract.CONTENT_URI, values, selection, selectionArgs);
        Log.e(logTag, "updateLocalSongDataPath: " + String.valueOf(rows));

        if (rows <= 0) {
            throw new Exception("The row in database is missing while update song data path.");
        }
        return rows;
    }

    /**
     * Addressed by provider row _id, not song_id. Failures are only logged, so insertLocalSong
     * still returns the new id even if the sort index was not written.
     */
    private static void updateLocalSongSortIndex(ContentResolver cr, long songResourceId, int sortIndex) {

        try {
            String recordId = String.valueOf(songResourceId);
            ContentValues values = new ContentValues();
            values.put("sort_index", Integer.valueOf(sortIndex));
            cr.update(LocalSongContract.CONTENT_URI, values, "_id=?",
                    new String[]{recordId});

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Refreshes a recognition history record after songs are removed from it. It strips the
     * removed songs from allDeleteArrayList (mutating the caller's list), rebuilds the four cover
     * URLs from what remains, lowers the song count and writes the record back by timestamp. A
     * song number that is not numeric throws NumberFormatException to the caller.
     */
    public static void updateRecognizeHistory(ContentResolver cr, MusicRecognizeRecord mRecognzieRecord,
                                              ArrayList<Song> needDeleteArray, ArrayList<Song> allDeleteArrayList, String timestamp) {

        // Removal relies on Song.equals, and remove drops only the first equal element, so each
        // extra duplicate in the remaining list survives.
        for (Song needDeleteSong : needDeleteArray) {

            if (allDeleteArrayList.contains(needDeleteSong)) {
                allDeleteArrayList.remove(needDeleteSong);
            }
        }

        ArrayList<String> tmpArrayUrl = getFourSongPhotoUrls(allDeleteArrayList);

        // Slots without a URL are set to "" rather than left as they were, so covers of deleted
        // songs do not linger.
        if (tmpArrayUrl.size() >= 4) {
            mRecognzieRecord.setPhotoUrl1(tmpArrayUrl.get(0));
            mRecognzieRecord.setPhotoUrl2(tmpArrayUrl.get(1));
            mRecognzieRecord.setPhotoUrl3(tmpArrayUrl.get(2));
            mRecognzieRecord.setPhotoUrl4(tmpArrayUrl.get(3));
        } else if (tmpArrayUrl.size() == 3) {
            mRecognzieRecord.setPhotoUrl1(tmpArrayUrl.get(0));
            mRecognzieRecord.setPhotoUrl2(tmpArrayUrl.get(1));
            mRecognzieRecord.setPhotoUrl3(tmpArrayUrl.get(2));
            mRecognzieRecord.setPhotoUrl4("");
        } else if (tmpArrayUrl.size() == 2) {
            mRecognzieRecord.setPhotoUrl1(tmpArrayUrl.get(0));
            mRecognzieRecord.setPhotoUrl2(tmpArrayUrl.get(1));
            mRecognzieRecord.setPhotoUrl3("");
            mRecognzieRecord.setPhotoUrl4("");
        } else if (tmpArrayUrl.size() == 1) {
            mRecognzieRecord.setPhotoUrl1(tmpArrayUrl.get(0));
            mRecognzieRecord.setPhotoUrl2("");
            mRecognzieRecord.setPhotoUrl3("");
            mRecognzieRecord.setPhotoUrl4("");
        } else if (tmpArrayUrl.size() == 0) {
            mRecognzieRecord.setPhotoUrl1("");
            mRecognzieRecord.setPhotoUrl2("");
            mRecognzieRecord.setPhotoUrl3("");
            mRecognzieRecord.setPhotoUrl4("");
        }

        // Example: a stored "5" with two songs deleted becomes "3"; a stored "1" with two deleted
        // stays "1" rather than going negative.
        int original = Integer.valueOf(mRecognzieRecord.getSongNumber());

        if (original >= needDeleteArray.size()) {
            mRecognzieRecord.setSongNumber(String.valueOf(original - needDeleteArray.size()));
        }

        Log.e(logTag, "melnolinACRCloudHistoryResult : " + mRecognzieRecord.getPhotoUrl1());
        Log.e(logTag, "melnolinACRCloudHistoryResult : " + mRecognzieRecord.getPhotoUrl2());
        Log.e(logTag, "melnolinACRCloudHistoryResult : " + mRecognzieRecord.getPhotoUrl3());
        Log.e(logTag, "melnolinACRCloudHistoryResult : " + mRecognzieRecord.getPhotoUrl4());

        ContentValues cv = mRecognzieRecord.toContentValues();
        // Keyed on timestamp, so every history row with this timestamp receives the same values.
        cr.update(MusicRecognizeHistoryContract.contentUri, cv, "music_recognize_timestamp=? ",
                new String[]{timestamp});
    }

    /**
     * Deletes one recognition result row and adjusts its history record. With a song, the record's
     * covers and count are recomputed through updateRecognizeHistory, and the row is deleted only
     * if both _id and song_id match. With null, the count is just lowered by one and the row is
     * deleted by _id alone.
     */
    public static void deleteMusicRecognizeSong(ContentResolver cr, Song song, String resultId,
                                                ArrayList<Song> allDeleteArrayList, String timestamp) {
        Log.e(logTag, "deleteMusicRecognizeSong");
        Cursor c = null;
        try {
            c = cr.query(MusicRecognizeHistoryContract.contentUri, null,
                    "music_recognize_timestamp=? ", new String[]{timestamp},
                    null);

            // Without a matching history record the method returns before deleting anything.
            if (c == null) {
                return;
            }

            c.moveToFirst();

            if (c.getCount() == 0) {

                return;
            }

            MusicRecognizeRecord mRecognzieRecord = MusicRecognizeRecord.fromCursor(c);
            if (song != null) {

                ArrayList<Song> tmpArrayList = new ArrayList<Song>();
                tmpArrayList.add(song);

                updateRecognizeHistory(cr, mRecognzieRecord, tmpArrayList, allDeleteArrayList, timestamp);
            } else {// all delete

                // This branch changes only the count; the cover URLs stay as stored.
                int after = Integer.valueOf(mRecognzieRecord.getSongNumber()) - 1;
                ContentValues value = new ContentValues();
                value.put("music_recognize_song_number", String.valueOf(after));

                cr.update(MusicRecognizeHistoryContract.contentUri, value,
                        "music_recognize_timestamp=?", new String[]{timestamp});
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Runs after the try, so the row is deleted even when updating the history record threw.
        if (song != null) {

            cr.delete(MusicRecognizeContract.contentUri, "_id=? AND song_id=?",
                    new String[]{resultId, song.getGuid()});

        } else {

            cr.delete(MusicRecognizeContract.contentUri, "_id=?",
                    new String[]{resultId});

        }

        if (c != null)
            c.close();

    }

    /**
     * Batch form of deleteMusicRecognizeSong: one history update covers all the songs, then each
     * song is deleted by its row id and guid.
     */
    public static void deleteMusicRecognizeSongs(ContentResolver cr, ArrayList<Song> deleteSongs,
                                                 ArrayList<Song> allDeleteArrayList, String timestamp) {
        Log.e(logTag, "deleteMusicRecognizeSong");
        Cursor c = null;
        try {
            c = cr.query(MusicRecognizeHistoryContract.contentUri, null,
                    "music_recognize_timestamp=? ", new String[]{timestamp},
                    null);

            if (c == null) {
                return;
            }

            c.moveToFirst();

            if (c.getCount() == 0) {

                return;
            }

            MusicRecognizeRecord mRecognzieRecord = MusicRecognizeRecord.fromCursor(c);

            // Exceptions here are logged, and the deletes below still run.
            updateRecognizeHistory(cr, mRecognzieRecord, deleteSongs, allDeleteArrayList, timestamp);

        } catch (Exception e) {

            e.printStackTrace();

        }

        for (Song song : deleteSongs) {

            Log.e(logTag, "song.getInternalId(): " + String.valueOf(song.getRowId()));
            cr.delete(MusicRecognizeContract.contentUri, "_id=? AND song_id=?",
                    new String[]{String.valueOf(song.getRowId()), song.getGuid()});
        }

        if (c != null)
            c.close();

    }

    /**
     * Clears a recently-played playlist on a new background thread and returns at once, so a read
     * made right after may still see the songs; other playlist ids are ignored.
     */
    public static void deletePlaylistSongsAsync(final ContentResolver cr, final String playlistId){

        if(isSpecialPlaylistId(playlistId)){

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        cr.delete(SongContract.CONTENT_URI, "playlist_id=?", new String[]{playlistId});
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }).start();

        }

    }

    /**
     * The first argument is matched against playlist_id and the second against song_id.
     */
    public static void removeSongFromPlaylist(ContentResolver cr, String guid, String songId) {

        cr.delete(SongContract.CONTENT_URI, "playlist_id=? AND song_id=?",
                new String[]{guid, songId});
    }

    /**
     * Returns the first playlist, by ascending sort_index, whose type column equals "5", or null
     * when the resolver is null, no row matches or the query fails.
     */
    public static UserPlaylist getCollectSongPlaylist(ContentResolver cr) {
        Log.e(logTag, "getCollectSongPlaylist");
        if (cr == null)
            return null;

        UserPlaylist uPlaylist = null;

        Cursor c = null;
        try {
            c = cr.query(PlaylistContract.CONTENT_URI, null,
                    "type=?",
                    new String[]{"5"}, "sort_index ASC");

            if (c == null) {
                return null;
            } else {
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    uPlaylist = PlaylistContract.fromCursor(c);
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return uPlaylist;

    }

    /**
     * Returns the first local-song row for songID as a LocalSong, or null when there is none or
     * the query throws; the outer finally closes the cursor however the inner block ends.
     */
    public static LocalSong getLocalSongById(ContentResolver cr, String songID) {
        Cursor c = null;
        try {

            LocalSong s = null;

            singleArgs[0] = songID;
            try {
                c = cr.query(LocalSongContract.CONTENT_URI, null, songIdSelection, singleArgs, null);

                if (c != null && c.moveToFirst()) {
                    s = LocalSongContract.fromCursor(c);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return s;
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * Returns the open cursor of local songs in the album, or null on failure; the caller owns the
     * cursor and must close it.
     */
    public static Cursor queryLocalSongCursor(ContentResolver cr, String albumId) {
        Cursor c = null;
        singleArgs[0] = albumId;
        try {
            c = cr.query(LocalSongContract.CONTENT_URI, null, albumIdSelection, singleArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Looks up song_id across every playlist with no playlist filter, so when a song sits in
     * several playlists the row returned is whichever one the provider yields first.
     */
    public static Song getPlaylistSongById(ContentResolver cr, String songID) {

        Cursor c = null;
        try {

            Song song = null;

            singleArgs[0] = songID;
            try {
                c = cr.query(SongContract.CONTENT_URI, null, songIdSelection, singleArgs,
                        null);

                if (c != null && c.moveToFirst()) {
                    song = SongContract.fromCursor(c);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return song;
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * Looks a playlist up by its id column; returns null when there is no cursor, no row or an
     * exception.
     */
    public static UserPlaylist getPlaylistById(ContentResolver cr, String playlistID) {

        UserPlaylist uPlaylist = null;

        Cursor playlistCursor = null;
        try {
            playlistCursor = cr.query(PlaylistContract.CONTENT_URI, null,
                    "id=?", new String[]{playlistID}, null);

            if (playlistCursor == null) {
                return null;
            }

            Log.e(logTag, "playlist nickname:" + playlistCursor.getCount());

            if (playlistCursor.getCount() == 0) {
                return null;
            }

            playlistCursor.moveToFirst();
            uPlaylist = PlaylistContract.fromCursor(playlistCursor);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (playlistCursor != null)
                playlistCursor.close();
        }

        return uPlaylist;

    }

    /**
     * Prefers the playlist's own picture URL, returned as a one-element list. Only when that is
     * null or empty are covers derived from the playlist's songs, which also writes them back to
     * the playlist row.
     */
    public static ArrayList<String> getPlaylistPicUrls(ContentResolver cr, String playlistID) {
        ArrayList<String> picArray = new ArrayList<>();

        String picUrl = getPlaylistPicUrl(cr, playlistID);
        if (!TextUtils.isEmpty(picUrl)){
            Log.e(logTag, "getPlaylistPic 1");
            picArray.add(picUrl);
            return picArray;
        }

        Log.e(logTag, "getPlaylistPic 4");

        return collectPlaylistPicUrlsFromSongs(cr,playlistID);
    }

    /**
     * Picks, in sort_index order, the first song for each distinct image URL until four are found,
     * then hands them to updatePlaylistPicUrls. A null or empty URL counts as its own key here.
     * Example: URLs a, a, b, "", c stop after c, with songs for a, b, "" and c.
     */
    private static ArrayList<String> collectPlaylistPicUrlsFromSongs(ContentResolver cr, String playlistID) {

        LinkedHashMap<String, Song> urlSongHashMap = new LinkedHashMap<>();
        ArrayList<Song> songs = new ArrayList<>();

        try {
            Cursor c = cr.query(SongContract.CONTENT_URI, null,
                    "playlist_id=?", new String[]{playlistID},
                    "sort_index ASC");

            if (c == null) {
                // A null cursor still goes through the update with an empty list, which blanks the
                // stored cover columns.
                return updatePlaylistPicUrls(cr, playlistID, songs);
            }

            c.moveToFirst();

            // keep the first song of each distinct image url, at most four
            if (c.getCount() > 0) {
                do{
                    Song song = SongContract.fromCursor(c);
                    if (!urlSongHashMap.containsKey(song.getImageUrl()))
                        urlSongHashMap.put(song.getImageUrl(), song);

                } while (urlSongHashMap.size() < 4 && c.moveToNext());

            }

            c.close();

            if(urlSongHashMap.size() > 0){
                Collection<Song> tempSongs = urlSongHashMap.values();
                for(Song song : tempSongs){
                    songs.add(song);
                }
            }



        }catch (Exception e){
            // If reading fails before the map is copied, songs is empty and the update below
            // clears the cover columns.
            e.printStackTrace();
        }

        return updatePlaylistPicUrls(cr, playlistID, songs);
    }

    /**
     * Writes cover URLs to the playlist row addressed by appending the id to the playlist URI, and
     * returns the distinct URLs it saw. With four or more, all four columns are set; with one to
     * three, only the first is stored and the other columns become ""; with none, all four are
     * cleared. Example: [a, b] stores a, "", "", "" yet returns [a, b].
     */
    private static ArrayList<String> updatePlaylistPicUrls(ContentResolver cr, String playlistID, ArrayList<Song> songs){

        Uri uriPlayList = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, playlistID);

        ArrayList<ContentProviderOperation> operationArray = new ArrayList<>();

        ArrayList<String> picArray = new ArrayList<>();

        for (int i = 0; i < songs.size(); i++) {

            Song song = songs.get(i);

            if(!picArray.contains(song.getImageUrl()))
                picArray.add(song.getImageUrl());

            if (picArray .size() >= 4) {
                break;
            }
        }

        if (picArray.size() >= 4) {
            operationArray.add(ContentProviderOperation.newUpdate(uriPlayList)
                    .withValue("album_pic_url_1", picArray.get(0))
                    .withValue("album_pic_url_2", picArray.get(1))
                    .withValue("album_pic_url_3", picArray.get(2))
                    .withValue("album_pic_url_4", picArray.get(3)).build());
        } else if (picArray.size() > 0) {
            operationArray.add(ContentProviderOperation.newUpdate(uriPlayList)
                    .withValue("album_pic_url_1", picArray.get(0))
                    .withValue("album_pic_url_2", "")
                    .withValue("album_pic_url_3", "")
                    .withValue("album_pic_url_4", "").build());
        } else if (picArray.size() == 0) {

            operationArray.add(ContentProviderOperation.newUpdate(uriPlayList)
                    .withValue("album_pic_url_1", "")
                    .withValue("album_pic_url_2", "")
                    .withValue("album_pic_url_3", "")
                    .withValue("album_pic_url_4", "").build());
        }

        // Batch failures are only logged; the computed list is returned either way.
        try {
            applyBatchInChunks(cr, "com.melnolin.gPhone.provider", operationArray);
        } catch (RemoteException e) {

            e.printStackTrace();
        } catch (OperationApplicationException e) {

            e.printStackTrace();
        }

        return picArray;
    }

    /**
     * Returns the playlist's playlist_pic_url, or "" when the resolver gives no cursor or no row.
     * A missing column makes getColumnIndexOrThrow throw IllegalArgumentException to the caller.
     */
    private static String getPlaylistPicUrl(ContentResolver cr, String playlistID){
        String picUrl = "";
        Cursor playlistCursor = cr.query(PlaylistContract.CONTENT_URI, null,
                "id=?", new String[]{playlistID}, null);

        if (playlistCursor == null) {
            return picUrl;
        }

        Log.e(logTag, "playlist picUrl:" + playlistCursor.getCount());

        if (playlistCursor.getCount() == 0) {
            playlistCursor.close();
            return picUrl;
        }

        playlistCursor.moveToFirst();

        picUrl = playlistCursor.getString(playlistCursor.getColumnIndexOrThrow("playlist_pic_url"));

        playlistCursor.close();

        Log.e(logTag, "playlist picUrl:" + picUrl);

        return picUrl;
    }

    /**
     * Returns the playlist's integer type column, or 0 when there is no cursor or no row, so 0
     * also stands for not found.
     */
    public static int getPlaylistType(ContentResolver cr, String playlistID) {

        Cursor playlistCursor = cr.query(PlaylistContract.CONTENT_URI, null,
                "id=?", new String[]{playlistID}, null);

        int type = 0;
        if (playlistCursor == null) {
            return type;
        }

        Log.e(logTag, "playlist count:" + playlistCursor.getCount());

        if (playlistCursor.getCount() == 0) {
            playlistCursor.close();
            return type;
        }

        playlistCursor.moveToFirst();

        type = playlistCursor.getInt(playlistCursor.getColumnIndexOrThrow("type"));

        playlistCursor.close();

        Log.e(logTag, "playlist type:" + type);

        return type;

    }

    /**
     * Sums song_size over all local songs or, when allLocalSong is false, over one playlist's song
     * rows. Returns 0 for a null or empty cursor.
     */
    public static int getTotalSongSize(ContentResolver cr, String playlistID, boolean allLocalSong) {

        if (allLocalSong) {

            String[] projection = new String[]{"sum(song_size)"};

            Cursor cursor = cr.query(LocalSongContract.CONTENT_URI, projection, null, null, null);

            if(cursor == null){
                return 0;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return 0;
            }

            cursor.moveToFirst();

            // The result column is looked up by the exact expression text, so the projection and
            // the lookup must stay identical; the other branch reads index 0 instead.
            int totalSongSize = cursor.getInt(cursor.getColumnIndexOrThrow(projection[0]));

            cursor.close();
            return totalSongSize;

        } else {

            String[] projection = new String[]{"sum(song_size)"};

            Cursor cursor = cr.query(SongContract.CONTENT_URI, projection,
                    "playlist_id=?", new String[]{playlistID}, null);

            if(cursor == null){
                return 0;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return 0;
            }

            cursor.moveToFirst();

            int totalSongSize = cursor.getInt(0);

            cursor.close();
            return totalSongSize;

        }

    }

    /**
     * Adds song_size over every row of a cursor the caller owns. The cursor is not closed and is
     * left past its last row, and any exception discards the partial total and returns 0.
     */
    public static int sumSongSizes(Cursor cursor) {

        int total = 0;

        try {

            if (cursor == null || cursor.getCount() == 0) {

                return total;
            }

            int songSizeIndex;
            cursor.moveToFirst();

            do {
                songSizeIndex = cursor.getColumnIndexOrThrow("song_size");
                int songSize = cursor.getInt(songSizeIndex);
                total += songSize;
            } while (cursor.moveToNext());

        } catch (Exception e) {

            e.printStackTrace();

            return 0;
        }

        return total;

    }

    // Applies the operations in batches of at most 512.
    public static ArrayList<ContentProviderResult> applyBatchInChunks(ContentResolver cr, String authority,
                                                     ArrayList<ContentProviderOperation> operations) throws OperationApplicationException,
            RemoteException {
        // Concatenates each chunk's results in operation order. Example: 1100 operations go as
        // [0,512), [512,1024) and [1024,1100). Each chunk is a separate applyBatch call, so a
        // failure in a later chunk leaves earlier chunks applied and the exception reaches the
        // caller. An empty list makes no call and returns an empty list.
        ArrayList<ContentProviderResult> result = new ArrayList<ContentProviderResult>();

        int startIndex = 0;
        int endIndex = 512;

        while (startIndex < operations.size()) {

            // Clamps the end only for the last, shorter chunk.
            if (endIndex > operations.size()) {
                endIndex = operations.size();
            }
            List<ContentProviderOperation> subArray = operations.subList(startIndex, endIndex);

            // subList is a view of the source list; copying it gives applyBatch the ArrayList it
            // requires.
            ArrayList<ContentProviderOperation> subOps = new ArrayList<ContentProviderOperation>(

                    subArray);

            ContentProviderResult[] ret = cr.applyBatch(authority, subOps);

            ArrayList<ContentProviderResult> batchResult = new ArrayList<ContentProviderResult>(

                    Arrays.asList(ret));

            result.addAll(batchResult);

            startIndex = startIndex + 512;
            endIndex = endIndex + 512;
        }
        return result;
    }

    /**
     * Same selection as getFourSongPhotoUrls, applied to the photo URLs of recognition results.
     */
    public static ArrayList<String> getFourRecognizedSongPhotoUrls(ArrayList<RecognizedSong> data) {
        ArrayList<String> tmpArrayUrl = new ArrayList<String>();
        for (RecognizedSong s : data) {
            if (TextUtils.isEmpty(s.getSongPhotoUrl()))
                continue;
            else {

                if (!tmpArrayUrl.contains(s.getSongPhotoUrl()))
                    tmpArrayUrl.add(s.getSongPhotoUrl());

                if (tmpArrayUrl.size() >= 4)
                    break;
            }
        }

        for (String str : tmpArrayUrl) {
            Log.e(logTag, "getSongFourPhotoURLArraylist " + str);
        }
        return tmpArrayUrl;
    }

    /**
     * Adds a downloaded song unless a usable copy is already recorded. A stored row with an empty
     * audio path, or one whose file no longer exists on disk, is deleted together with its files
     * and replaced by a fresh insert. A row whose file exists makes the method return -1;
     * otherwise the new row id from insertLocalSong is returned.
     */
    public static long addLocalSong(Context context, LocalSong localSong, int localSongCurrentSize) {

        LocalSong ls = getLocalSongById(context.getContentResolver(), localSong.getGuid());
        if (null == ls) {
            return insertLocalSong(context, localSong, localSongCurrentSize);
        } else {
            if (TextUtils.isEmpty(ls.getAudioFilePath())) {
                deleteLocalSongById(context, ls.getGuid());
                return insertLocalSong(context, localSong, localSongCurrentSize);
            } else if (!new File(ls.getAudioFilePath()).exists()) {
                deleteLocalSongById(context, localSong.getGuid());
                return insertLocalSong(context, localSong, localSongCurrentSize);
            } else {
                Log.e(logTag, "addLocalSong but already exist in database...");
                return -1L;
            }
        }
    }

    /**
     * Moves a song to the newest position of a recently-played list: the general list holds up to
     * 50 songs and the podcast list up to 14.
     */
    public static void addRecentlyPlaylistSong(ContentResolver contentResolver, Song song){

        int maxSongSize = 50;

        String guid = "ABC-123";

        if(Song.isPodcastSong(song)){
            guid = "Recent_Playlist_ID_Podcast";
            maxSongSize = 14;
        }
        Uri songUri = SongContract.CONTENT_URI;
        final String playlistIDWhere = "playlist_id=?";
        final String songIDWhere = "song_id=?";

        // Removing any existing entry first means replaying a song moves it instead of duplicating
        // it.
        contentResolver.delete(songUri, playlistIDWhere + " AND " + songIDWhere, new String[]{guid , song.getGuid()});

        // drop the oldest entry once the list is full
        Cursor songCursor = contentResolver.query(songUri, null, playlistIDWhere, new String[]{guid}, null);

        if (songCursor == null)
            return;

        // At most one row is removed, the first the provider returns for this list, so with the
        // cap reached before the insert the list size stays at the cap. Example: 50 entries and a
        // new song delete one and insert one, leaving 50; replaying a song already listed drops
        // the count to 49 first, so nothing is evicted.
        if (songCursor.getCount() >= maxSongSize) {
            if (songCursor.moveToFirst()) {
                String id = songCursor.getString(songCursor.getColumnIndex("_id"));
                contentResolver.delete(songUri, "_id=?", new String[]{id});
            }
        }

        songCursor.close();

        ContentValues values = SongContract.toContentValues(song);

        // Sets playlist_id to the chosen list id, replacing any value toContentValues put under
        // that key.
        values.put("playlist_id", guid);

        contentResolver.insert(songUri, values);

        Log.e(logTag, "addRecentlyPlaylistSong: "+guid + ", Song ID:" + song.getGuid() + ", Song right:" + song.getType());
    }

    /**
     * Deletes the local-song rows for the records by row id in chunked batches, then deletes the
     * audio and picture files only for records whose row delete reported a count above 0, and
     * returns how many such songs were removed. Returns -1 when the activity behind context is no
     * longer alive or on any exception, and 0 for an empty list.
     */
    private static int deleteLocalSongs(Context context, ArrayList<SongFileRecord> songFileRecords) {
        try {

            if (!DeviceUtility.isActivityAlive(context))
                return -1;

            if (songFileRecords == null || songFileRecords.size() == 0) {
                return 0;
            }

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            for(int i=0; i<songFileRecords.size(); i++){
                SongFileRecord songFileRecord = songFileRecords.get(i);
                Uri songUri = Uri.withAppendedPath(LocalSongContract.CONTENT_URI, String.valueOf(songFileRecord.recordId));
                operations.add(ContentProviderOperation.newDelete(songUri).build());
            }
            ContentResolver contentResolver = context.getContentResolver();
            ArrayList<ContentProviderResult> deleteResults = applyBatchInChunks(contentResolver, "com.melnolin.gPhone.provider", operations);

            Log.e(logTag, "deleteLocalSongBySongId: " + deleteResults.size());
            // Results come back in the same order as the operations, so result i belongs to record
            // i.
            for(int i=0; i<deleteResults.size(); i++){
                ContentProviderResult res = deleteResults.get(i);
                SongFileRecord songFileRecord = songFileRecords.get(i);
                // state carries the deleted-row count, so the file pass below skips records whose
                // row was already gone.
                songFileRecord.state = res.count;
                Log.e(logTag, "deleteLocalSongBySongId: delete DB   " + songFileRecord.songId + " " + res.toString());
            }

            int deleteLocalSongCount = 0;
            for(int i=0; i<songFileRecords.size(); i++){
                SongFileRecord songFileRecord = songFileRecords.get(i);
                if(songFileRecord.state > 0){
                    //delete file;
                    Log.e(logTag, "deleteLocalSongBySongId: delete file "+songFileRecord.songId );
                    if (songFileRecord.songDataPath != null) new File(songFileRecord.songDataPath).delete();
                    new File(songFileRecord.picDataPath).delete();
                    deleteLocalSongCount++;
                }
            }

            return deleteLocalSongCount;

        } catch (Exception e) {

            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Gathers every local song that has a stored data path and deletes its row and files through
     * deleteLocalSongs; rows without a path are left alone. Returns -1 when the activity is gone
     * and 0 when nothing matches.
     */
    public static int deleteAllLocalSongFiles(Context context){

        if (!DeviceUtility.isActivityAlive(context))
            return -1;

        ArrayList<SongFileRecord> songFileRecords = new ArrayList<SongFileRecord>();

        Cursor cursor = null;
        try{

            ContentResolver contentResolver = context.getContentResolver();

            String[] projection = new String[]{
                    "_id",
                    "song_id",
                    "song_data_path",
                    "pic_data_path"
            };

            String where = "song_data_path is not null";

            cursor = contentResolver.query(LocalSongContract.CONTENT_URI, projection, where,null,null);

            if(cursor == null){
                return 0;
            }

            if(cursor.getCount() == 0 || !cursor.moveToFirst()){
                return 0;
            }

            do{
                SongFileRecord songFileRecord = SongFileRecord.fromCursor(cursor);
                songFileRecords.add(songFileRecord);
            }while (cursor.moveToNext());

        }catch (Exception e){
            // A read failure is logged, and the records gathered before it are still deleted.
            e.printStackTrace();
        }finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return deleteLocalSongs(context, songFileRecords);
    }

    /**
     * Single-id convenience over deleteLocalSongsByIds, with the same return codes.
     */
    public static int deleteLocalSongById(Context context, String songId) {
        ArrayList<String> songIds = new ArrayList<String>();
        songIds.add(songId);
        return deleteLocalSongsByIds(context, songIds);
    }

    /**
     * Resolves each song id to its file record and deletes those found. Ids without a row are
     * skipped, so the returned count can be lower than the number of ids passed.
     */
    public static int deleteLocalSongsByIds(Context context, ArrayList<String> songIds) {

        if (!DeviceUtility.isActivityAlive(context))
            return -1;

        if (songIds == null || songIds.size() == 0) {
            return 0;
        }

        ArrayList<SongFileRecord> songFileRecords = new ArrayList<SongFileRecord>();
        for(int i=0; i<songIds.size(); i++){
            String songId = songIds.get(i);
            ContentResolver contentResolver = context.getContentResolver();
            SongFileRecord songFileRecord = findLocalSongFile(contentResolver, songId);
            if(songFileRecord != null){
                songFileRecords.add(songFileRecord);
            }
        }

        return deleteLocalSongs(context, songFileRecords);
    }

    /**
     * Returns the first local-song row for the id as a SongFileRecord, or null when it is absent
     * or the query fails; the cursor is closed in every case.
     */
    public static SongFileRecord findLocalSongFile(ContentResolver contentResolver, String songId) {

        Cursor cursor = null;

        try {

            singleArgs[0] = songId;

            cursor = contentResolver.query(LocalSongContract.CONTENT_URI, null, songIdSelection, singleArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                return SongFileRecord.fromCursor(cursor);
            } else {
                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();

            return null;

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Inserts the song, then sets its sort_index to the new row id, offset by localSongCurrentSize
     * unless that is -1. Example: new row id 7 with a current size of 20 gives sort index 27; with
     * -1 it stays 7. Returns the row id, or -1 if the insert or the id parsing throws.
     */
    private static long insertLocalSong(Context context, LocalSong localSong, int localSongCurrentSize) {

        try {

            ContentResolver contentResolver = context.getContentResolver();

            final ContentValues values = LocalSongContract.toContentValues(localSong);

            Uri localSongUri = contentResolver.insert(LocalSongContract.CONTENT_URI, values);

            Long resourceId = ContentUris.parseId(localSongUri);

            int sortIndex = Integer.valueOf(String.valueOf(resourceId));

            if (localSongCurrentSize != -1) {
                sortIndex = sortIndex + localSongCurrentSize;
            }

            updateLocalSongSortIndex(contentResolver, resourceId, sortIndex);

            return resourceId;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return -1;
    }

    /**
     * Returns downloadable local songs by descending sort_index, with three distinct outcomes:
     * null when there is no cursor or no rows at all, an empty list when rows exist but none is
     * downloadable, and, on an exception, whatever was gathered so far, possibly null.
     */
    public static ArrayList<Song> listLocalSongsFiltered(ContentResolver cr) {
        ArrayList<Song> localSongs = null;
        Cursor c = null;
        try {

            c = cr.query(LocalSongContract.CONTENT_URI, null, null, null, "sort_index DESC");

            if (c == null) {
                return null;
            }

            // if cursor have no data
            if (c.getCount() != 0) {

                localSongs = new ArrayList<Song>();
                c.moveToFirst();
                do {

                    Song s = LocalSongContract.toSong(c);

                    if (s.isDownloadable())
                        localSongs.add(s);

                } while (c.moveToNext());
            }

            return localSongs;
        } catch (Exception e) {

            e.printStackTrace();

            return localSongs;

        } finally {

            // Closing is wrapped separately, so a close failure cannot replace the value already
            // being returned.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e2) {

                    e2.printStackTrace();

                }

            }
        }
    }

    /**
     * Counts local-song rows, fetching only _id to keep the cursor small; returns 0 on a null
     * cursor or an error.
     */
    public static int countLocalSongs(ContentResolver cr) {
        Cursor c = null;
        try {
            c = cr.query(LocalSongContract.CONTENT_URI, new String[]{"_id"}, null,
                    null, null);
            if (c == null)
                return 0;
            else
                return c.getCount();
        } catch (Exception e) {

            e.printStackTrace();

            return 0;
        } finally {
            if (c != null)
                c.close();
        }

    }

    // The names the players, lists and settings call these operations by.

    public static LocalSong getLocalSong(ContentResolver cr, String songId) {
        return getLocalSongById(cr, songId);
    }

    public static int updateSong(ContentResolver cr, Song song, boolean isUpdateAll) throws Exception {
        return updateSongInfo(cr, song, isUpdateAll);
    }

    public static int updateDownloadedFile(ContentResolver cr, String songId, String songPath) throws Exception {
        return updateLocalSongDataPath(cr, songId, songPath);
    }

    /**
     * Answers from the local-song table only: true means a row exists for the id, whether or not
     * its file has been downloaded yet.
     */
    public static boolean hasDownloadTask(ContentResolver cr, String songId) {
        return hasLocalSong(cr, songId);
    }

    public static ArrayList<Song> getDownloadedSongs(ContentResolver cr) {
        // Can return null as well as an empty list, following listLocalSongsFiltered.
        return listLocalSongsFiltered(cr);
    }

    public static int deleteOfflineSong(Context context, String songId) {
        return deleteLocalSongById(context, songId);
    }

    public static int removeSong(Context context, String songId) {
        return deleteLocalSongById(context, songId);
    }

    public static int deleteLocalSongs(Context context) {
        // This one-argument overload shares a name with the private method that takes a record
        // list, but it deletes every local song that has a data path.
        return deleteAllLocalSongFiles(context);
    }

    public static UserPlaylist getUserPlaylist(ContentResolver cr, String playlistId) {
        return getPlaylistById(cr, playlistId);
    }

    public static int queryPlaylistType(ContentResolver cr, String playlistId) {
        return getPlaylistType(cr, playlistId);
    }

    public static ArrayList<String> getCoverPicList(ContentResolver cr, String playlistId) {
        return getPlaylistPicUrls(cr, playlistId);
    }

    public static void clearPlaylist(ContentResolver cr, String playlistId) {
        // Only affects recently-played playlists, and the delete finishes in the background.
        deletePlaylistSongsAsync(cr, playlistId);
    }

    public static int getTotalDuration(ContentResolver cr, String playlistId, boolean allLocalSong) {
        // Returns the summed song_size values, the column that updateSongInfo fills from the
        // song's duration.
        return getTotalSongSize(cr, playlistId, allLocalSong);
    }

    public static int getTotalDuration(Cursor cursor) {
        return sumSongSizes(cursor);
    }

    public static ArrayList<ContentProviderResult> applyBatch(ContentResolver cr, String authority,
                                                     ArrayList<ContentProviderOperation> operations) throws OperationApplicationException,
            RemoteException {
        // Same chunking as applyBatchInChunks, so with more than 512 operations the work is not
        // sent as a single batch.
        return applyBatchInChunks(cr, authority, operations);
    }
}

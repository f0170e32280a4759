/*
 * Keeps the local song database in step with the song files on the device and with the server's
 * song info. scanOrphanSongs first fills in missing cover images for stored songs. It then
 * collects the ids of .3pm files in the song cache directory that have no database row, asks the
 * song_info endpoint for their details in batches of at most 2000, and inserts the results.
 * updateDownloadedSongInfo sends the ids of all stored local songs to SongInfoApi and rewrites
 * their rows in one batch; after an error-free result it chains to updateRecentPlaylistSongInfo,
 * which does the same for the songs of playlist ABC-123. Only that last step saves the timestamp
 * that needsDownloadedSongInfoUpdate compares against a 24-hour window.
 */
package com.melnolin.gPhone.widget;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.FileUtility;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.TimeUtils;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.ApiResponse;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.SongContract;
import com.melnolin.restapi.SongInfoApi;
import com.melnolin.utility.MelnolinFileUtility;
import config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All members are static and no state is kept in the class between calls; the only lasting state
 * is the update timestamp in AccountPrefs and the scan flag in AppConfig.
 */
public class UpdateLocalSong {
    private static final String logTag = "UpdateLocalSong";

    /**
     * 搜尋本地資料庫是否有歌曲還沒有下載到圖片
     */
    private static void downloadMissingSongPhotos(Context context) {
        // Walks every row of the local song table. For each row whose stored image path, read
        // through getLyricPath, is empty or names a file that no longer exists, it downloads the
        // song's image and writes the new path into pic_data_path.
        Log.e(logTag, "findAndDownloadLocalSongMissPhoto");
        Cursor cursor = null;
        try {
            //先取得存在本機上的所有歌曲
            cursor = context.getContentResolver().query(LocalSongContract.CONTENT_URI, null, null, null, null);
            // A null cursor means nothing was opened, so there is nothing to close and the method
            // returns directly.
            if (cursor == null) return;
            if (cursor.getCount() == 0) {
                // On the normal path the cursor is closed here or after the loop; the finally
                // block checks isClosed so it is not closed twice, and it also covers exits
                // through an exception.
                cursor.close();
                return;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalSong localSong = LocalSongContract.fromCursor(cursor);
                //取得歌曲對應的圖片
                File image = null;
                // An empty path leaves image null, which is then handled the same way as a file
                // that does not exist.
                if (!TextUtils.isEmpty(localSong.getLyricPath())) {
                    image = new File(localSong.getLyricPath());
                }
                //如果有圖片就不動作，沒有圖片就下載
                if (image == null || !image.exists()) {
                    // This inner try confines a failure to one song: a failed download or update
                    // is printed and the loop moves on to the next row.
                    try {
                        // The target is the image cache directory plus the playable path plus
                        // .jpg, the same naming fetchOrphanSongInfo uses, so both methods look for
                        // a song's image in the same place.
                        String imageFilePath = MelnolinFileUtility.getImageCacheDir(context) + File.separator + Song.getPlayablePath(localSong) + ".jpg";
                        // 下載歌曲對應圖片到本機上
                        HttpUtility.downloadFile(localSong.getImageUrl(), imageFilePath);
                        //把圖片路徑放進DATABASE
                        ContentValues localSongValue = new ContentValues();
                        localSongValue.put("pic_data_path", imageFilePath);
                        // Rows are matched by song_id against the guid; result is the count of
                        // changed rows, and a result of 0 just means no row had that id, which is
                        // not logged.
                        int result = context.getContentResolver().update(LocalSongContract.CONTENT_URI, localSongValue, "song_id=?", new String[]{localSong.getGuid()});
                        if (result > 0) {
                            Log.i(logTag, "findAndDownloadLocalSongMissPhoto song id =" + localSong.getGuid());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 搜尋本地所有歌曲壓縮檔
     */
    private static void findOrphanSongs(Context context, ArrayList<String> localSongsToQuery) {
        // Adds to localSongsToQuery, in place, the guid of each .3pm file in the song cache
        // directory that has no matching row in the local song database. For example, a file
        // abc.3pm with no row for abc adds abc to the list.
        Log.e(logTag, "findOrphanSong");
        //--- 搜尋本機所有歌曲，然後判斷歌曲是否正確下載或怪怪的 ---
        //取得Song子目錄下所有檔案
        File songFileDir = new File(MelnolinFileUtility.getSongCacheDir(context));
        // If the directory does not exist there are no song files to check, and the list is left
        // unchanged.
        if (songFileDir.exists()) {
            //記下所有所有歌曲的guid並寫入陣列
            for (File file : songFileDir.listFiles()) {
                // Subdirectories are skipped; only plain files directly inside the song directory
                // are looked at.
                if (file != null && !file.isDirectory()) {
                    File song = file;
                    String songFileName = Uri.parse(song.getAbsolutePath()).getLastPathSegment();
                    // The comparison includes the leading dot and is case-sensitive, so only files
                    // whose extension from getExtension is exactly .3pm count.
                    if (FileUtility.getExtension(songFileName).equals(".3pm")) {
                        String guid = FileUtility.getFileNameWithoutExtension(songFileName);
                        Log.e(logTag, "Find Local Song: " + guid);
                        //確認資料庫檔案存不存在
                        if (!MelnolinContentManager.hasLocalSong(context.getContentResolver(), guid)) {
                            localSongsToQuery.add(guid);
                        }
                    }
                }
            }
        }
    }

    private static void fetchOrphanSongInfo(Context context, ArrayList<String> localSongsToQuery, int i, int iUpdate) {
        // Fetches info for the ids at positions i to i + iUpdate - 1 and stores each returned song
        // as a new local song. The three guards make the call do nothing when the start is past
        // the end, when the range runs past the list, or when the range is empty. With 4500 ids,
        // the last call from scanOrphanSongs passes i = 4000 and iUpdate = 500, which clears all
        // three.
        Log.e(logTag, "findOrphanSongInfo");
        if (i >= localSongsToQuery.size()) {
            return;
        }
        if (i + iUpdate > localSongsToQuery.size()) {
            return;
        }
        if (iUpdate == 0) {
            return;
        }
        // Each id is followed by a comma, trailing one included, so ids a and b give "a,b,".
        String localSongsToQueryForID = "";
        for (int j = i; j < i + iUpdate; j++) {
            localSongsToQueryForID = localSongsToQueryForID + localSongsToQuery.get(j) + ",";
        }
        Log.e(logTag, "localSongsToQuery" + localSongsToQueryForID);

        // The request body is the account's auth query followed by songid= and the joined ids; the
        // reply is read as XML.
        String xmlData = HttpUtility.post(context, MelnolinApiHelper.getRequestUrl(context, "song_info"),
                AccountManager2.getInstance().buildAuthQuery() + "songid=" + localSongsToQueryForID, false);
        List<Map<String, String>> data = null;
        if (!TextUtils.isEmpty(xmlData)) {
            try {
                String status = XmlUtility.getElementText(xmlData, "status");
                if (TextUtils.isEmpty(status)) {
                    Log.e(logTag, "return status failed, cannot get Song collect");
                    return;
                }
                // Only status 0 counts as success. A status of -1 or -2, any other value, or a
                // missing status all log the same message and return without touching the
                // database.
                if (status.equals("-1") || status.equals("-2")) {
                    Log.e(logTag, "return status failed, cannot get Song collect");
                    return;
                } else if (!status.equals("0")) {
                    Log.e(logTag, "return status failed, cannot get Song collect");
                    return;
                }
                // Each DATA element becomes a map from child tag name to text, and the loop below
                // handles one map per song.
                data = XmlUtility.getElementList(xmlData, "DATA");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Tags are copied into Song fields as the code maps them, not by field name: singer_id
        // goes to setDescription, rights to setType and md5_3pm to setFileName. Where two tags
        // feed one field, the later check wins, so album_release_date overrides release_date and
        // singer_pic overrides singer_pic_url when both are present.
        for (Map<String, String> m : data) {
            Song song = new Song();
            if (m.containsKey("title"))
                song.setTitle(m.get("title"));
            if (m.containsKey("songid"))
                song.setGuid(m.get("songid"));
            if (m.containsKey("singer"))
                song.setAuthor(m.get("singer"));
            if (m.containsKey("singer_id"))
                song.setDescription(m.get("singer_id"));
            if (m.containsKey("singer_pic_url"))
                song.setPubDate(m.get("singer_pic_url"));
            if (m.containsKey("album_id"))
                song.setPodcastId(m.get("album_id"));
            if (m.containsKey("album_title"))
                song.setAlbum(m.get("album_title"));
            if (m.containsKey("release_date"))
                song.setSubtitle(m.get("release_date"));
            if (m.containsKey("album_release_date"))
                song.setSubtitle(m.get("album_release_date"));
            if (m.containsKey("rights"))
                song.setType(m.get("rights"));
            // song_order is parsed only when it is non-empty, while song_size below is parsed
            // whenever the key exists; Integer.valueOf throws NumberFormatException on non-numeric
            // text.
            if (!TextUtils.isEmpty(m.get("song_order")))
                song.setPosition(Integer.valueOf(m.get("song_order")));
            if (m.containsKey("pic_url"))
                song.setImageUrl(m.get("pic_url"));
            if (m.containsKey("play_url"))
                song.setMediaUrl(m.get("play_url"));

            if (m.containsKey("lyrics_type"))
                song.setWebUrl(m.get("lyrics_type"));
            if (m.containsKey("lrc"))
                song.setCopyright(m.get("lrc"));
            if (m.containsKey("lrc_url"))
                song.setLanguage(m.get("lrc_url"));
            if (m.containsKey("md5_3pm"))
                song.setFileName(m.get("md5_3pm"));
            if (m.containsKey("singer_pic"))
                song.setPubDate(m.get("singer_pic"));
            if (m.containsKey("song_size"))
                song.setDuration(Integer.valueOf(m.get("song_size")));
            if (m.containsKey("mv_play_url"))
                song.setHash(m.get("mv_play_url"));
            // Failures from here on are logged per song, so the remaining songs of the batch are
            // still added.
            try {
                String filePath = MelnolinFileUtility.getImageCacheDir(context) + File.separator + Song.getPlayablePath(song) + ".jpg";
                LocalSong localSong = new LocalSong(song);
                localSong.setLyricPath(filePath);
                // The image is downloaded only when no file exists at that path yet, so a later
                // run does not fetch it again.
                if (!new File(filePath).exists()) {
                    HttpUtility.downloadFile(song.getImageUrl(), filePath);
                }

                // The audio path is only recorded here, not downloaded; it points into the song
                // cache directory that findOrphanSongs scans.
                filePath = MelnolinFileUtility.getSongCacheDir(context) + File.separator + Song.getPlayablePath(song) + ".3pm";
                localSong.setAudioFilePath(filePath);

                MelnolinContentManager.addLocalSong(context, localSong, -1);
            } catch (Exception ex) {
                Log.e(logTag, ex.toString());
            }
        }
    }

    /**
     * 每天更新一次歌曲資訊的SongInfoApi 預設值為0，如果超過24小時就更新
     */
    public static boolean needsDownloadedSongInfoUpdate(Context context) {
        // Returns true when no update time has been saved (the stored default 0) or when at least
        // 86400000 ms, 24 hours, have passed since the saved one. A gap of 90,000,000 ms returns
        // true and a gap of 3,600,000 ms returns false; if the clock moved back so that now is
        // below pre, the gap is negative and the result is false.
        long now = TimeUtils.getNowMillis();
        long pre = AccountPrefs.getInstance().getLong(context, "ARGS_PRE_UPDATE_DOWNLOADED_SONGINFO_TIMESTAMP", 0);

        Log.e(logTag, "updateDownloadedSongInfo pre: " + String.valueOf(pre));
        Log.e(logTag, "updateDownloadedSongInfo now: " + String.valueOf(now));
        Log.e(logTag, "updateDownloadedSongInfo now-pre: " + String.valueOf(now - pre));

        if (pre == 0 || (now - pre) >= 86400000L) {
            return true;
        }
        return false;
    }


    /**
     * 掃描所有歌曲並捕捉不正常狀態的歌曲，下載他的歌曲資訊
     */
    public static void scanOrphanSongs(Context context) {
        // Does nothing unless AccountManager2 reports an opened account. No thread is started
        // here, so the caller's thread carries all the network and database work: image repair
        // first, then the orphan scan and fetch.
        Log.e(logTag, "scanOrphanSong");
        //確認是否已登入，已登入才作事
        if (!AccountManager2.getInstance().isOpened()) return;
        //搜尋本機app所有歌曲來更新資訊
        try {
            //先下載還沒下載的歌曲圖片
            downloadMissingSongPhotos(context);
            //抓取歌曲
            //定義本機歌曲guidget變數
            ArrayList<String> localSongsToQuery = new ArrayList<String>();
            //取得guid
            findOrphanSongs(context, localSongsToQuery);
            //取得歌曲資訊
            if (localSongsToQuery.size() > 0) {
                Log.e(logTag, "Detect " + localSongsToQuery.size() + " orphan local songs");

                // 每次最多查詢2000首歌曲
                if (localSongsToQuery.size() < 2000) {
                    // Fewer than 2000 ids go out in one request. Otherwise full batches of 2000
                    // are sent, then the remainder: 4500 ids give batches starting at 0 and 2000,
                    // then 500 ids starting at 4000. With exactly 2000 ids the remainder is 0, and
                    // that last call returns at its first guard.
                    fetchOrphanSongInfo(context, localSongsToQuery, 0, localSongsToQuery.size());
                } else {
                    int ibatchUpdate = localSongsToQuery.size() / 2000;
                    for (int i = 0; i < ibatchUpdate; ++i) {
                        Log.e(logTag, "i: " + String.valueOf(i));
                        Log.e(logTag, "ibatchUpdate: " + String.valueOf(ibatchUpdate));
                        fetchOrphanSongInfo(context, localSongsToQuery, i * 2000, 2000);
                    }
                    int iRemainderUpdate = localSongsToQuery.size() % 2000;
                    fetchOrphanSongInfo(context, localSongsToQuery, ibatchUpdate * 2000, iRemainderUpdate);
                    Log.e(logTag, "last i: " + String.valueOf(ibatchUpdate * 2000));
                    Log.e(logTag, "iRemainderUpdate: " + String.valueOf(iRemainderUpdate));
                }
            }
            // The scan flag is set to 1 once the steps above return, even if single songs failed,
            // because those failures are caught inside them; an exception that reaches the outer
            // catch skips setting it.
            AppConfig.getInstance().putInt(context, "APP_KEY_SCAN_ORPHAN", 1);
        } catch (Exception ex) {
            Log.w(logTag, ex.toString());
        }
    }


    /**
     * 非同步執行SongInfoApi更新已下載歌曲資訊，完成後執行updateRecentPlaylistSongInfo
     */
    public static void updateDownloadedSongInfo(final Context context) {
        // Sends the ids of all stored local songs in one SongInfoApi request and returns at once;
        // the rest of the work happens in the callbacks of the anonymous subclass passed to
        // execute.
        Log.e(logTag, "updateDownloadedSongInfo");
        String localSongsToQueryForID = Song.joinSongIds(MelnolinContentManager.listAllLocalSongs(context.getContentResolver()));
        new SongInfoApi(context) {
            @Override
            public void onResponseParsed(ApiResponse response) {
                super.onResponseParsed(response);
                try {
                    // On an error response no rows change; onResult sees the same error and stops
                    // the chain there.
                    if (response.getError() != null) {
                        return;
                    }
                    // All updates are gathered into one list of ContentProviderOperations and
                    // applied through applyBatchInChunks, rather than one update call per song.
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    Result res = getResult();
                    if (res != null && res.getList() != null) {
                        //list是已下載列表
                        for (Song song : res.getList()) {
                            Log.e(logTag, "Song Id: " + song.getGuid() + " Song Right: " + song.getType());
                            ContentValues values = new ContentValues();
                            values.put("title", song.getTitle());
                            values.put("album_title", song.getAlbum());
                            values.put("album_release_date", song.getSubtitle());
                            values.put("album_id", song.getPodcastId());
                            values.put("singer", song.getAuthor());
                            values.put("singer_id", song.getDescription());
                            values.put("singer_pic", song.getPubDate());
                            values.put("rights", song.getType());
                            values.put("play_url", song.getMediaUrl());
                            values.put("pic_url", song.getImageUrl());
                            values.put("song_order", song.getSourceUrl());
                            values.put("lyc_type", song.getWebUrl());
                            values.put("lyc", song.getCopyright());
                            values.put("lyc_url", song.getLanguage());
                            values.put("song_data_checksum", song.getFileName());
                            // Each update targets rows whose song_id equals the returned guid; a
                            // song with no matching row changes nothing.
                            batch.add(ContentProviderOperation.newUpdate(LocalSongContract.CONTENT_URI).
                                    withSelection("song_id=?", new String[]{song.getGuid()}).
                                    withValues(values).
                                    build()
                            );
                        }

                        MelnolinContentManager.applyBatchInChunks(context.getContentResolver(), "com.melnolin.gPhone.provider", batch);
                        Log.i(logTag, "離線歌曲資訊更新完成(每天更新一次)");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResult(Result res, ApiResponse response) {
                try {
                    // The recent-playlist step, and with it the saved timestamp, runs only after
                    // an error-free response.
                    if (response.getError() != null) {
                        Log.i(logTag, "離線歌曲資訊更新完成(錯誤):" + response.getError());
                        return;
                    }
                    //非同步更新最近播放
                    updateRecentPlaylistSongInfo(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
                // A duplicate login hands control to the activity's switchUi instead of going on
                // with the update.
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }

        }.execute(new String[]{AccountManager2.getInstance().buildAuthQuery() + "songid=" + localSongsToQueryForID});
    }


    /**
     * 紀錄此時的時間
     */
    private static void saveSongInfoUpdateTime(Context context) {
        // Stores the current time under the key that needsDownloadedSongInfoUpdate reads, which
        // starts a new 24-hour window.
        long now = TimeUtils.getNowMillis();
        AccountPrefs.getInstance();
        AccountPrefs.getInstance().putLong(context, "ARGS_PRE_UPDATE_DOWNLOADED_SONGINFO_TIMESTAMP", now);
    }

    /**
     * 非同步更新最近播放清單的歌曲資訊
     */
    private static void updateRecentPlaylistSongInfo(final Context context) {
        // Refreshes the song-table rows of playlist ABC-123 from SongInfoApi and then saves the
        // update time, which ends the chain started by updateDownloadedSongInfo.
        Log.e(logTag, "updateRecentPlaylistSongInfo");
        ArrayList<Song> tempPlaylist = MelnolinContentManager.listPlaylistSongs(context.getContentResolver(), "ABC-123");
        // A missing or empty playlist still counts as a finished update, so the time is saved and
        // no request is sent.
        if (tempPlaylist == null || tempPlaylist.size() == 0) {
            Log.e(logTag, "最近歌曲資訊更新完成(每天更新一次): list.size()=0");
            saveSongInfoUpdateTime(context);
            return;
        }
        String playListTempIdString = Song.joinSongIds(tempPlaylist);
        new SongInfoApi(context) {
            @Override
            public void onResult(Result res, ApiResponse response) {
                try {
                    // On an error the time is not saved, so needsDownloadedSongInfoUpdate keeps
                    // returning true and the whole chain can run again. Without an error the time
                    // is saved even when the returned list is null.
                    if (response.getError() != null) {
                        Log.i(logTag, "最近歌曲資訊更新完成(錯誤):" + response.getError());
                        return;
                    }
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    if (res.getList() != null) {
                        for (Song song : res.getList()) {
                            Log.e(logTag, "Song Id: " + song.getGuid() + " Song Right: " + song.getType());
                            ContentValues values = new ContentValues();
                            values.put("title", song.getTitle());
                            values.put("album_title", song.getAlbum());
                            values.put("album_release_date", song.getSubtitle());
                            values.put("album_id", song.getPodcastId());
                            values.put("singer", song.getAuthor());
                            values.put("singer_id", song.getDescription());
                            values.put("rights", song.getType());
                            values.put("play_url", song.getMediaUrl());
                            values.put("pic_url", song.getImageUrl());
                            values.put("song_order", song.getSourceUrl());
                            values.put("lyc_type", song.getWebUrl());
                            values.put("lyc", song.getCopyright());
                            values.put("lyc_url", song.getLanguage());
                            // Rows are matched by both playlist_id and song_id, so the same song
                            // in other playlists is left alone; singer_pic and song_data_checksum
                            // are not written here.
                            batch.add(ContentProviderOperation.newUpdate(SongContract.CONTENT_URI).
                                    withSelection("playlist_id=? AND song_id=?", new String[]{"ABC-123", song.getGuid()}).
                                    withValues(values).
                                    build()
                            );
                        }

                        MelnolinContentManager.applyBatchInChunks(context.getContentResolver(), "com.melnolin.gPhone.provider", batch);
                        Log.i(logTag, "最近歌曲資訊更新完成(每天更新一次)");
                    }
                    // 記錄歌曲資訊更新時間
                    saveSongInfoUpdateTime(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onDuplicateLogin(Context context) {
                DuplicateLoginExceptionHandlerActivity.switchUi(context);
            }
        }.execute(new String[]{AccountManager2.getInstance().buildAuthQuery() + "songid=" + playListTempIdString});
    }
}

/*
 * Prepares and then applies a change that adds songs to a stored playlist through the content
 * resolver. buildSongPlaylist reads the playlist's rows and drops podcast songs from the incoming
 * list. It then splits everything into rows to keep, songs to insert and rows to delete, plus a
 * boundary sort index. applyPlaylistResult writes such a section once a server call succeeds. A
 * per-user config value decides whether new songs go at the start or the end, and both methods
 * read it separately, so it must not change between the calls.
 */
package com.melnolin.gPhone.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.checks.DownloadChecks;
import config.AppConfig;
import com.melnolin.account.AccountManager2;
import com.melnolin.account.AccountPrefs;
import com.melnolin.gPhone.service.DownloadMusicHelper;
import com.melnolin.model.Song;
import com.melnolin.model.SongSection;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AddPlaylistSong
{

    /**
     * Log tag, set in the static block at the end of the class.
     */
    public static final String TAG;

    /**
     * Returns null when either query gives no cursor, when the aggregate column is missing or when
     * any exception is thrown. Otherwise the section holds the playlist id, the merged list, the
     * incoming songs, the rows to delete and the boundary sort index. Podcast songs are removed
     * from the caller's own list.
     */
    public static SongSection buildSongPlaylist(Context context, String s, ArrayList<Song> arraylist)
    {
        // The user id prefixes the key, so the start-or-end choice is kept per account.
        boolean flag = AppConfig.getInstance().getStringOrEmpty(context, (new StringBuilder()).append(AccountManager2.getInstance().getUid()).append("-APP_KEY_INSERT_SONG_INDEX_START_ENABLE").toString()).equals("YES");
        removeInvalidSongs(arraylist);
        LinkedHashMap linkedhashmap = new LinkedHashMap();
        ArrayList<Song> arraylist1 = new ArrayList<Song>();
        Cursor cursor = null;
        int i;
        try
        {
            cursor = context.getContentResolver().query(SongContract.CONTENT_URI, null, "playlist_id=?", new String[] {
                s
            }, "sort_index ASC");
            if(cursor == null)
                return null;
            // A repeated guid puts this row in arraylist1 for deletion; the map keeps the first
            // row at its position.
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                Song song = SongContract.fromCursor(cursor);
                if(linkedhashmap.containsKey(song.getGuid()))
                    arraylist1.add(song);
                else
                    linkedhashmap.put(song.getGuid(), song);
            }

            // New songs go before the lowest sort index or after the highest one
            String as[];
            String s1;
            if(flag)
            {
                as = new String[1];
                s1 = "min_sort";
                as[0] = (new StringBuilder()).append("MIN(sort_index) AS ").append("min_sort").toString();
            } else
            {
                as = new String[1];
                s1 = "max_sort";
                as[0] = (new StringBuilder()).append("MAX(sort_index) AS ").append("max_sort").toString();
            }
            // The first cursor is closed before the variable is reused, so the finally block only
            // has the aggregate cursor left to close.
            cursor.close();
            cursor = context.getContentResolver().query(SongContract.CONTENT_URI, as, "playlist_id=?", new String[] {
                s
            }, null);
            if(cursor == null)
                return null;
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(s1);
            if(columnIndex == -1)
                return null;
            i = cursor.getInt(columnIndex);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        // A song already in the playlist has its old row moved to the delete list and dropped from
        // the kept rows. Re-adding it therefore moves it to the start or end instead of keeping
        // two copies. For example, adding B to [A, B, C] at the end keeps [A, C], deletes the old
        // B and gives [A, C, B].
        for(Song song1 : arraylist)
        {
            if(linkedhashmap.containsKey(song1.getGuid()))
            {
                arraylist1.add((Song)linkedhashmap.get(song1.getGuid()));
                linkedhashmap.remove(song1.getGuid());
            }
        }

        ArrayList arraylist2 = new ArrayList(linkedhashmap.values());
        if(flag)
            arraylist2.addAll(0, arraylist);
        else
            arraylist2.addAll(arraylist);
        return new SongSection(s, arraylist2, arraylist, arraylist1, i);
    }

    /**
     * Walks the list from the end so that removals don't shift the indices still to be visited.
     * Returns true if any podcast song was removed, and false for a null or empty list.
     */
    public static boolean removeInvalidSongs(ArrayList<Song> arraylist)
    {
        Log.e(TAG, "removeInvalidSong");
        boolean flag = false;
label0:
        {
            if(arraylist == null)
                break label0;
            int i = arraylist.size() - 1;
            do
            {
                if(i < 0)
                    break label0;
                Song song = arraylist.get(i);
                if(Song.isPodcastSong(song))
                {
                    arraylist.remove(song);
                    flag = true;
                }
                i--;
            } while(true);
        }
        return flag;
    }

    /**
     * Stamps the playlist row with the server timestamp and content_updated 1, inserts
     * songsSecond, deletes the songsThird rows by row id, and then shows a toast. Steps already
     * done stay written if a later one throws; the method then returns false.
     */
    public static boolean applyPlaylistResult(Context context, Long long1, SongSection songsection)
    {
        boolean flag = AppConfig.getInstance().getStringOrEmpty(context, (new StringBuilder()).append(AccountManager2.getInstance().getUid()).append("-APP_KEY_INSERT_SONG_INDEX_START_ENABLE").toString()).equals("YES");
        try
        {
            Uri uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, songsection.title);
            Log.e(TAG, (new StringBuilder()).append("result.timestamp: ").append(long1).toString());
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("ts", long1);
            contentvalues.put("content_updated", Integer.valueOf(1));
            context.getContentResolver().update(uri, contentvalues, null, null);
            for(int i = 0; i < songsection.songsSecond.size(); i++)
            {
                ContentValues contentvalues1 = SongContract.toContentValues(songsection.songsSecond.get(i));
                contentvalues1.put("playlist_id", songsection.title);
                // Numbers the new songs outward from sectionType. At the end, 7 gives 8, 9 and 10.
                // At the start, 0 gives -1, -2 and -3, so in ascending order the last song in the
                // list comes first.
                if(flag)
                    contentvalues1.put("sort_index", Integer.valueOf((songsection.sectionType - 1) - i));
                else
                    contentvalues1.put("sort_index", Integer.valueOf(songsection.sectionType + 1 + i));
                context.getContentResolver().insert(SongContract.CONTENT_URI, contentvalues1);
            }

            for(Song song : songsection.songsThird)
            {
                Uri uri1 = Uri.withAppendedPath(SongContract.CONTENT_URI, String.valueOf(song.getRowId()));
                context.getContentResolver().delete(uri1, null, null);
            }
            showToast(context, "\u6B4C\u66F2\u52A0\u5165\u6210\u529F");
            MelnolinContentManager.getPlaylistPicUrls(context.getContentResolver(), songsection.title);
            // Auto-download needs an account for which isOpenedPaid is true and the per-user
            // AddAndDownload value YES. The download limit must then allow every song in
            // songsSecond; when that check fails, a toast is shown instead.
            if(AccountManager2.getInstance().isOpenedPaid() && AppConfig.getInstance().getStringOrEmpty(context, (new StringBuilder()).append(AccountManager2.getInstance().getUid()).append("-AddAndDownload").toString()).equals("YES"))
                if(DownloadChecks.checkDownloadLimitOptionalToast(context, songsection.songsSecond.size(), false))
                    DownloadMusicHelper.downloadSongs(context, songsection.songsSecond);
                else
                    showToast(context, "\u5DF2\u9054\u4E0B\u8F09\u6578\u91CF\u4E0A\u9650\uff0C\u7121\u6CD5\u81EA\u52D5\u4E0B\u8F09");
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing for a null context or message. Posting through a main-looper Handler lets
     * callers on worker threads, such as API callbacks, show a toast.
     */
    public static void showToast(final Context context, final String msg)
    {
        if(context == null || msg == null)
            return;
        (new Handler(Looper.getMainLooper())).post(new Runnable() {

            public void run()
            {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the id saved by setCollectPlaylistId under the same key.
     */
    public static String getCollectPlaylistId(Context context)
    {
        return AccountPrefs.getInstance().getString(context, "Collect_Song_Playlist_Id", "");
    }

    public static void setCollectPlaylistId(Context context, String s)
    {
        AccountPrefs.getInstance().putString(context, "Collect_Song_Playlist_Id", s);
    }

    static 
    {
        TAG = "AddPlaylistSong";
    }
}

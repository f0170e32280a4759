/*
 * Upgrade and upkeep routines for the app's local data. They move pinned items from an old shared
 * database into per-user databases, match the local song table against cached image and song
 * files, refresh song metadata from the server, delete jpg files and clear the disk cache. The
 * methods share no state beyond LOG_TAG and work directly on SQLite, the content resolver, files
 * and account preferences. scanSongAsync passes song ids with no local row to syncInsertSongs,
 * which fetches and inserts them in chained batches on background threads.
 */
package com.melnolin.gPhone.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Time;

import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.activity.DownloadSongListActivity;
import com.melnolin.gPhone.api.MelnolinRESTTask;
import com.melnolin.gPhone.api.SongInfoApi;
import com.melnolin.model.LocalSong;
import com.melnolin.model.Song;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.gPhone.provider.MelnolinContentManager;
import com.melnolin.provider.MelnolinDatabaseHelper;
import com.melnolin.cache.DiskCacheProxy;
import com.melnolin.utility.MelnolinFileUtility;
import com.tordenia.utility.FileUtility;
import com.melnolin.gPhone.util.GPhoneConstant;
import com.melnolin.gPhone.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpgradeVersion{
	private static final String LOG_TAG = "UpgradeVersion";
    
    /**
     * Copies every PIN_ITEMS row of the old database into the "pin" table of a per-user database,
     * then drops the old table and deletes the old file. Any exception is only logged, and the
     * finally block closes whatever cursors, databases and helper are still open.
     */
    static public void MigratePinTable(Context context)
    {
    	
    	final String OLD_DB_NAME = "GPHONE_DB";
    	final String OLD_DB_PATH = "/data/data/com.melnolin.gPhone/databases/" + OLD_DB_NAME;
    	SQLiteDatabase oldDB = null;
    	Cursor cursor1 = null;
    	Cursor cursor2 = null;
    	MelnolinDatabaseHelper dbHelper = null;
    	
    	try
    	{
    		// Once a run has finished, the old file is gone, so later calls return here and do
    		// nothing.
    		if (!context.getDatabasePath(OLD_DB_NAME).exists())
    			return;
    		oldDB = SQLiteDatabase.openDatabase(OLD_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE); 
    		
    		Log.w(LOG_TAG, "Old 'GPHONE_DB' detected, starting update...");
    		
    		String[] distinctUID = {"USER_ID"};
    		// loop all old USER_ID
    		cursor1 = oldDB.query(true, "PIN_ITEMS",
    				distinctUID, null, null, null, null, null, null);
    		cursor1.moveToFirst();
    		String uid = null;
    		ContentValues values = null;
    		
    		while (!cursor1.isAfterLast()) 
    		{
    			uid = cursor1.getString(cursor1.getColumnIndexOrThrow("USER_ID"));

    			Log.w(LOG_TAG, "Creating " + uid + " DB...");
    			// create new DB for this USER_ID
    			if (dbHelper != null)
    				dbHelper.close();
    			// Each user gets a file named "melnolin_" plus the uid plus ".db". The previous
    			// helper is closed just above, so only one target database is open at a time.
    			dbHelper = new MelnolinDatabaseHelper(context, "melnolin_" + uid + ".db", MelnolinDatabaseHelper.VERSION);
    			SQLiteDatabase db = dbHelper.getWritableDatabase();
    			// remove all data first
    			db.delete("pin", 
    	        		null, 
    	        		null);
    			// loop all pin item by USER_ID 
    			String uidParams[] = {uid};
    			cursor2 = oldDB.query("PIN_ITEMS", null, "USER_ID=?", uidParams, null, null, null);
    			cursor2.moveToFirst();
    			// list_order restarts at 1 for each user and follows cursor order, so a user with
    			// three pins gets 1, 2 and 3.
    			int order = 1;
    			while (!cursor2.isAfterLast()) 
    			{
    				// insert migrate data
    				values = new ContentValues();
    				values.put("type", cursor2.getInt(cursor2.getColumnIndexOrThrow("TYPE")));
    				values.put("cat_id", cursor2.getString(cursor2.getColumnIndexOrThrow("ID")));
    				values.put("title", cursor2.getString(cursor2.getColumnIndexOrThrow("TITLE")));
    				values.put("sub_title", cursor2.getString(cursor2.getColumnIndexOrThrow("SUB_TITLE")));
    				values.put("tag", cursor2.getString(cursor2.getColumnIndexOrThrow("TAG")));
    				values.put("param", cursor2.getString(cursor2.getColumnIndexOrThrow("PARAM")));
    				values.put("redirect_type", cursor2.getInt(cursor2.getColumnIndexOrThrow("REDIRECT_TYPE")));
    				values.put("list_order", order++);
    				db.insert("pin", null, values);
    				cursor2.moveToNext();
        		}
    			if (cursor2 != null)
    				cursor2.close();
        		cursor1.moveToNext();
    		}
    		if (cursor1 != null)
	            cursor1.close();
    		Log.w(LOG_TAG, "Deleting old DB...");
    		// drop old table before deleting the old DB
    		oldDB.execSQL("DROP TABLE IF EXISTS " + "PIN_ITEMS");
	        oldDB.close();
	        // Setting oldDB to null keeps the finally block from closing it a second time after it
	        // is closed here.
	        oldDB = null;
    		context.deleteDatabase(OLD_DB_NAME);
    		Log.w(LOG_TAG, "UPDATE FINISH!");
    	} 
    	catch (Exception ex) 
    	{
    		// After a failure the old database is left in place, so the next call tries the
    		// migration again.
    		Log.w(LOG_TAG, "MigratePinTable failed: " + ex.toString());
    	} 
    	finally
    	{
    		if (cursor1 != null)
	            cursor1.close();
	         if (cursor2 != null)
	        	 cursor2.close();
	         if (oldDB != null)
	        	 oldDB.close();
	         if (dbHelper != null)
	        	 dbHelper.close();
    	} 
    }
	
	/**
	 * Runs only while the account is open. Every local song whose picture file is missing gets a
	 * download thread. Each cached ".3pm" file whose id has no local song row is then sent to
	 * syncInsertSongs.
	 */
	public static void scanSongAsync(final Context context) {
		if (!MelnolinAccountManager.getInstance().isOpened())
			return;

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(LocalSongContract.CONTENT_URI, null /*null is all*/, null, null, null);
			cursor.moveToFirst();
		
			while (!cursor.isAfterLast()) {
				final LocalSong song = LocalSong.fromLocalSongCursor(cursor);
				
				File imageFile = null;
				if (!TextUtils.isEmpty(song.getPicDataPath())) {
					imageFile = new File(song.getPicDataPath());
				}
				
				// This is true both when the song has no stored picture path and when the stored
				// file no longer exists.
				if (imageFile == null || !imageFile.exists()){
					// One thread is started per song. This method does not wait for them, so
					// pictures can still be downloading when it returns.
					new Thread() {
						@Override
						public void run() {
							try {
								String fileName = MelnolinFileUtility.getImageCacheDir(context) + File.separator + song.getSongId() + "." + "jpg";
								DownloadSongListActivity.DownloadBitmap(song.getPicUrl(), fileName);
								
								// save picture path to DB
								ContentValues newValues = new ContentValues();
								newValues.put("pic_data_path", fileName);
								
								// The new path is stored only on rows with this song_id. The log
								// line appears only when at least one row changed.
								int rowUpdated = context.getContentResolver().update(LocalSongContract.CONTENT_URI, newValues, "song_id" + "=?", new String[]{song.getSongId()});
								if (rowUpdated > 0)
									Log.i(LOG_TAG, "Update picture path for song id=" + song.getSongId() + ", " + song.getTitle());
							} catch (Exception e) {
								Log.w(LOG_TAG, e.toString());
							}
						}
					}.start();
				}

				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		// scan song file
		File songDir = new File(MelnolinFileUtility.getSongCacheDir(context));
		ArrayList<String> orphanSongs = new ArrayList<String>();
		if (songDir.exists()) {
			for (File songFile : songDir.listFiles()) {
				if (songFile != null && !songFile.isDirectory()) {
					Uri filePathUri = Uri.parse(songFile.getAbsolutePath());
					String filename = filePathUri.getLastPathSegment();					// check file extension
					// The part of the name without its extension is used as the song id, so
					// "123.3pm" is checked as song "123".
					if (FileUtility.getExtension(filename).equals(".3pm")) {
						String songId = FileUtility.getFileNameWithoutExtension(filename);
						// check in local song table
						if (!MelnolinContentManager.isLocalSongExist(context.getContentResolver(), songId)) {
							Log.i(LOG_TAG, "Cannot find local song in " + MelnolinAccountManager.getInstance().getUid() + " databse:" + songId);
							orphanSongs.add(songId);
						}
					}
				}
			}
			
			if (orphanSongs.size() > 0) {
				Log.w(LOG_TAG, "Detect " + orphanSongs.size() + " orphan songs!");
				// Batching starts at index 0. The rest of the work runs asynchronously and
				// outlives this call.
				syncInsertSongs(context, orphanSongs, 0);
			}
		}
	}
	
	/**
	 * Asks the server for song info for at most 100 ids starting at start, inserts the returned
	 * songs, then calls itself with the next start. With 250 ids the batches are 0–100, 100–200
	 * and 200–250; the call with start 250 gets an empty sublist and ends the chain.
	 */
	public static void syncInsertSongs(final Context context, final ArrayList<String> orphanSongs, final int start) {
		// query at most 100 songs per request
		final int end = Math.min(start + 100, orphanSongs.size());
		
		List<String> subOrphanSongs = orphanSongs.subList(start, end);
		if (subOrphanSongs == null || subOrphanSongs.size() <= 0)
			return;
		
		String songsToQuery = "";
		for (String songId : subOrphanSongs) {
			// The id list keeps a trailing comma, for example "a,b,".
			songsToQuery += songId + ",";
		}
		SongInfoApi task = new SongInfoApi(context, SongInfoApi.TAG_SONGINFO);
		task.setApiCallback(new SongInfoApi.Callback() {
			@Override
			public void onCompleted(final SongInfoApi.Result result, MelnolinRESTTask.Response response) {				
				// An error is only logged. Any song list that was returned is still processed.
				if (response.getError() != null) {
					Log.e(LOG_TAG, "" + response.getError());
				}
				
				// If no song list comes back, no thread is started and the remaining batches are
				// never requested.
				if (result.getSongList() != null) {
					Thread updateSongInfoThread = new Thread() {
						@Override
						public void run() {
							Log.i(LOG_TAG, "Insert orphan songs from No." + start + " to " + end);
							
							for (Song song : result.getSongList()) {
								try {
									String picFileName = MelnolinFileUtility.getImageCacheDir(context) + File.separator + song.getSongId() + "." + "jpg";
									DownloadSongListActivity.DownloadBitmap(song.getPicUrl(), picFileName);
									
									LocalSong localSong = new LocalSong(song);
									localSong.setPicDataPath(picFileName);

									// The song path is built from the server's song id and the
									// ".3pm" extension, matching the cached file that made the id
									// an orphan.
									String songFileName = MelnolinFileUtility.getSongCacheDir(context) + File.separator + song.getSongId() + "." + "3pm";
									localSong.setSongDataPath(songFileName);
									
									MelnolinContentManager.addLocalSong(context.getContentResolver(), localSong);
								} catch (Exception e) {
									Log.e(LOG_TAG, e.toString());
								}
							}
							
							// continue with the next batch
							syncInsertSongs(context, orphanSongs, end);							
						}
					};
					updateSongInfoThread.start();
				}
			}
		});
		task.execute(MelnolinAccountManager.getInstance().getAuthIdString() + "songid=" + songsToQuery);
	}
	
	/* Get the current Client version number */
	public static String getVersionOnClient(Context mContext){
		String ClientVersion;
		try {
			// Reads versionName from the app's own package info.
			ClientVersion = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to "1.0" when the package cannot be found.
			ClientVersion = "1.0";
		}
		return ClientVersion;
	}
	
	/**
	 * 由本機端「/song/」這個目錄底下，掃瞄全部的資料檔
	 * 若有出現SongID.jpg的檔案，則把該檔案刪除
	 */
	public static void Scan306JpgFiles(){
		Log.i("Scan306JpgFiles","Scan306JpgFiles() Create");
		
		if(GPhoneConstant.SDCardFolder!=null){
			File dir = new File(GPhoneConstant.SDCardFolder+"/song");
			Log.i("UpgradeVersion","dir = "+dir);
			if(dir.exists()) {
				File[] files = dir.listFiles();
				if(files!=null) {
					for(int i=0; i<files.length; i++) {
						if(!files[i].isDirectory()) {
							File myFile = files[i];
							String[] tmp = myFile.getAbsolutePath().split("[/]");
							String NameAdnSurfix = tmp[tmp.length-1];
							// split takes a regex, so the dot is given as the character class
							// "[.]".
							tmp = NameAdnSurfix.split("[.]");
							if(tmp.length==2) {
								String songid = tmp[0];
								String surfix = tmp[1];
								if (surfix.equals("jpg")){
									Log.i("Scan306JpgFiles","SongID:"+songid+"."+surfix);
									String songImageFilename = songid+".jpg";
									File myFile1=new File(GPhoneConstant.SDCardFolder+"/song/" + songImageFilename);
									if (myFile1.exists()){
										try {
											myFile1.delete();
		                        		} catch (Exception e) {
		        						}
									}
								}
							}
						}//if(!files[i].isDirectory())
					}//for(int i=0; i<files.length; i++) 
				}//if(files!=null) 
			}//if(dir.exists()) {
		}//if(GPhoneConstant.SDCardFolder!=null){
	}
	
	/**
	 * 刪除多餘的jpg 檔案
	 */
	public void del306JpgFiles(String mDir){
		Log.i("Scan306JpgFiles","del306JpgFiles() Create");
		
		if(GPhoneConstant.SDCardFolder!=null){
			File dir = new File(mDir);
			Log.i("UpgradeVersion","dir = "+dir);
			if(dir.exists()) {
				File[] files = dir.listFiles();
				if(files!=null) {
					for(int i=0; i<files.length; i++) {
						if(!files[i].isDirectory()) {
							File myFile = files[i];
							String[] tmp = myFile.getAbsolutePath().split("[/]");
							String NameAdnSurfix = tmp[tmp.length-1];
							tmp = NameAdnSurfix.split("[.]");
							if(tmp.length==2) {
								String songid = tmp[0];
								String surfix = tmp[1];
								if(surfix.equals("jpg")||surfix.equals("jpg")){
									Log.i("Scan306JpgFiles","SongID:"+songid+"."+surfix);
									String songImageFilename = songid+".jpg";
									File myFile1=new File(dir+"/" + songImageFilename);
									if (myFile1.exists()){
										try {
		                        			myFile1.delete();
		                        		} catch (Exception e) {
		        						}
									}
								}
							}
						}//if(!files[i].isDirectory())
					}//for(int i=0; i<files.length; i++) 
				}//if(files!=null) 
			}//if(dir.exists()) {
		}//if(GPhoneConstant.SDCardFolder!=null){
	}
	
	
	/**
	 * 更新localsong中已下載歌曲的資訊及版權
	 */
	public static void UpdateDownloadedSongInfo(final Context context)
	{
		Time t=new Time();
		t.setToNow();
		long nowTimeStamp = t.toMillis(true);
		long preTimeStamp = AccountSharedPreferences.getLong(context, 
				"ARGS_PRE_UPDATE_DOWNLOADED_SONGINFO_TIMESTAMP");
		// 24*60*60*100 comes to 8,640,000 milliseconds, which is 2.4 hours.
		long TIME_OUT = (24*60*60*100);
		// A stored value of 0 counts as never updated, so the first call always sends a request.
		if(preTimeStamp==0||(nowTimeStamp - preTimeStamp)>=TIME_OUT){
		
			ArrayList<Song> list = MelnolinContentManager.listAllLocalSongsArray(context.getContentResolver());  //取出localsong 中全部的歌曲
			String AllSongID = "";
	
			for (Song song : list) 
			{
				// Only songs for which hasRight() returns true are put into the request. The id
				// list ends with a trailing comma.
				if(song.hasRight()){
					AllSongID += (song.getSongId() + ",");
				}
			}
			final String prefix = MelnolinAccountManager.getInstance().getAuthIdString();
			SongInfoApi task = new SongInfoApi(context, SongInfoApi.TAG_SONGINFO );
			task.setApiCallback(new SongInfoApi.Callback() {
				@Override
				public void onCompleted(SongInfoApi.Result result, MelnolinRESTTask.Response response) {
					
					if (response.getError() != null) {
						Log.i(LOG_TAG,"更新已下載歌曲的資訊及版權 getError:"+response.getError());
					}
					
					if (result.getSongList() != null) {
						for (Song song : result.getSongList()) {

							ContentValues values = new ContentValues();
							values.put("title", song.getTitle());
							values.put("album_title", song.getAlbumTitle());
							values.put("album_release_date", song.getAlbumRelease());
							values.put("album_id", song.getAlbumId());
							values.put("singer", song.getSinger());
							values.put("singer_id", song.getSingerId());
							values.put("rights", song.getRights());
							values.put("play_url", song.getPlayUrl());
							values.put("pic_url", song.getPicUrl());
							values.put("song_order", song.getOrder());
							values.put("lyc_type", song.getLyricsType());
							values.put("lyc", song.getLyc());
							values.put("lyc_url", song.getLycURL());
							values.put("song_data_checksum", song.getChecksum());
							// Each returned song updates only the row with its own song_id.
							// Columns not listed here keep their stored values.
							values.put("title", song.getTitle());

					    	context.getContentResolver().update(LocalSongContract.CONTENT_URI, values, "song_id"+"=?", new String[]{song.getSongId()});
						}//for (Song song : result.getSongList())
					// nowTimeStamp was taken before the request was sent, so the next interval is
					// measured from when the request started.
					AccountSharedPreferences.putLong(context, "ARGS_PRE_UPDATE_DOWNLOADED_SONGINFO_TIMESTAMP", nowTimeStamp);
					}//if (result.getSongList() != null) {
				}//public void onCompleted(SongInfoApi.Result result, MelnolinRESTTask.Response response) {
				
			});//task.setApiCallback(new SongInfoApi.Callback() {
			task.execute(prefix + "songid=" + AllSongID );
		}//if(preTimeStamp==0||(nowTimeStamp - preTimeStamp)>=TIME_OUT){
	}

    /**
     * clear disk cache.
     */
    public static void clearDiskCache(Context context) {
        // The cache is opened before it is cleared, then closed.
        DiskCacheProxy cm = new DiskCacheProxy(context);
        cm.clearCache();
        cm.closeCache();
    }
}

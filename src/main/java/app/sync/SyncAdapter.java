/*
 * Pulls a user's collected albums, singers and podcasts, their playlists with songs, and details
 * of local songs from the server into the app's content provider when the sync framework calls
 * onPerformSync. The SYNCTYPE extra picks which sync methods run. Each method reads UID and TICKET
 * from the extras and compares server data with local rows, often using the largest local ts or
 * timestamp value as the fetch point. It then queues ContentProviderOperations and applies them in
 * chunks to one fixed provider authority. Every method counts its changes and failures in the
 * shared SyncResult and returns false on failure, which in mode 1 stops the steps after it.
 */
package app.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melnolin.gPhone.MelnolinApi.CollectApi;
import com.melnolin.gPhone.MelnolinApi.PlaylistApi;
import com.melnolin.model.Album;
import com.melnolin.model.Podcast;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectPodcastContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.LocalSongContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs on a sync thread the framework provides; the resolver and context fields are set once in
 * the constructor and shared by every sync method.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
  private static final String TAG = SyncAdapter.class.getSimpleName();
  /**
   * Used for every local query and batch apply, in place of the ContentProviderClient passed to
   * onPerformSync.
   */
  ContentResolver resolver;
  Context context;

  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    resolver = context.getContentResolver();
    this.context = context;
  }

  /**
   * Closes the cursor only if it is non-null and still open, and logs rather than rethrows any
   * exception, so success and error paths can both call it, even twice on the same cursor.
   */
  private	void					closeCursorSafely(Cursor cursor)
  {
  	try{
      	if(cursor == null || cursor.isClosed()) return;
      	cursor.close();
      	Log.e(TAG, "cursorSafeClose success");
      }catch(Exception ex){
    	  ex.printStackTrace();
    	  Log.e(TAG, "cursorSafeClose fail");
      }
  }
	
	/**
	 * This only logs. Each caller counts the failure in SyncResult, so the sync framework sees it
	 * as an error.
	 */
	private void syncErrorHandler(Exception e, String message)
	{
	      Log.e(TAG, "syncErrorHandler: "+e.toString());
	      Log.e(TAG, message + " 更新失敗，您可以重新進入軟體以做更新");
	}

	/**
	 * Full or incremental album sync: an empty local table takes everything from server time 0,
	 * otherwise only changes fetched from the local max ts are applied. getSummary() carries the
	 * flag, "0" to keep and "1" to delete, and any other value is skipped. Returns true when there
	 * is no ticket or the batch applied, false after any exception.
	 */
	private boolean syncAlbums(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		Cursor cursor = null;
		try {
		    String			uid = extras.getString("UID");
		    String			ticket = extras.getString("TICKET");
		    extras.getInt("SYNCTYPE");
	    	Log.e(TAG, "syncAlbum");
			// Without a ticket nothing is fetched, yet true is returned, so mode 1 still goes on
			// to singers.
			if(TextUtils.isEmpty(ticket)) return true; 
			
			// All columns are read only to learn whether the table is empty; the cursor stays open
			// until the operations are built.
			cursor = resolver.query(CollectAlbumContract.CONTENT_URI, null, null, null, null);
			
			Log.e(TAG, "syncAlbum "+cursor.getCount() +" Albums from CollectAlbumContract");
			ArrayList<ContentProviderOperation>operations = new ArrayList<ContentProviderOperation>();
			/**
			 * if database is empty, then get all from server
			 */
			if(cursor.getCount() == 0)
			{
				CollectApi accessor = new CollectApi(context, uid, ticket);
				ArrayList<Album> updateAlbum = accessor.getAlbumCollect(0);
				Log.e(TAG, "syncAlbum from server to insert");
				for(Album info : updateAlbum)
				{
					// On a first fetch only "0" entries are inserted; a "1" entry has no local row
					// to remove.
					if(info.getSummary().equals("0"))
					{
						// Columns are filled from the Album getters exactly as mapped here, e.g.
						// album_id from getTitle(); the update and insert branches below use the
						// same mapping, so the album_id selection keeps matching rows written
						// here.
						ContentProviderOperation.Builder	builder = ContentProviderOperation.newInsert(CollectAlbumContract.CONTENT_URI);
						builder.withValue("album_id",info.getTitle());
						builder.withValue("album_title",info.getAlbumId());
						builder.withValue("singer",info.getCoverUrl());
						builder.withValue("pic_url",info.getReleaseDate());
						builder.withValue("r_date",info.getLanguage());
						builder.withValue("rights",info.getVipFlag());
						builder.withValue("album_title", info.getAlbumId());
						builder.withValue("sort_index", Integer.valueOf(info.getSongCount()));
						builder.withValue("ts", Long.valueOf(info.getTimestamp()));
						// Summary is "0" in this branch, so Integer.valueOf stores deleted as 0.
						builder.withValue("deleted", Integer.valueOf(info.getSummary()));
						builder.withValue("dirty", 0);
						operations.add(builder.build());
						syncResult.stats.numInserts++;
					}
				}
			}else{ // otherwise fetch the entries whose ts is newer than the local maximum
				// The largest local ts is passed to getAlbumCollect in the same slot that receives
				// 0 for a full fetch.
				long timeStampLatelyUpdatedAt = MelnolinContentManager.queryMaxSortValue(resolver, CollectAlbumContract.CONTENT_URI, "ts");
				CollectApi accessor = new CollectApi(context, uid, ticket);
				ArrayList<Album> updateAlbum = accessor.getAlbumCollect(timeStampLatelyUpdatedAt);
				Log.e(TAG, "syncAlbum from server to update or delete");
				for(Album info : updateAlbum)
				{
					// A delete by album_id needs no existence check, because a selection matching
					// no rows changes nothing.
					if(info.getSummary().equals("1")){// delete
						ContentProviderOperation.Builder 	builder = ContentProviderOperation.newDelete(CollectAlbumContract.CONTENT_URI);
						builder.withSelection("album_id=?", new String[]{info.getTitle()});
						operations.add(builder.build());
						syncResult.stats.numDeletes++;
						Log.e(TAG, "syncAlbum from server to delete");
					}else if(info.getSummary().equals("0")) 
					{ // insert or update
						// A separate query for each entry decides between update and insert. It
						// reads the table as it is now, because queued operations are applied only
						// after the loop, so two entries with the same new id both become inserts.
						Cursor query= resolver.query(CollectAlbumContract.CONTENT_URI, new String[]{"album_id"}, "album_id =? ", new String[] {info.getTitle()}, null);
						int queryCount = query.getCount();
						// Closed right after counting so no per-entry cursor stays open across the
						// loop.
						closeCursorSafely(query);
						if(queryCount>0){//update
							 ContentProviderOperation.Builder 	builder = ContentProviderOperation.newUpdate(CollectAlbumContract.CONTENT_URI);
							 builder.withSelection("album_id=?", new String[]{info.getTitle()});
								builder.withValue("album_title",info.getAlbumId());
								builder.withValue("singer",info.getCoverUrl());
								builder.withValue("pic_url",info.getReleaseDate());
								builder.withValue("r_date",info.getLanguage());
								builder.withValue("rights",info.getVipFlag());
								builder.withValue("album_title", info.getAlbumId());
								builder.withValue("sort_index", Integer.valueOf(info.getSongCount()));
								builder.withValue("ts", Long.valueOf(info.getTimestamp()));
								builder.withValue("deleted", Integer.valueOf(info.getSummary()));
								builder.withValue("dirty", 0);
							operations.add(builder.build());
							syncResult.stats.numUpdates++;
							Log.e(TAG, "syncAlbum from server to update");
						}else{//insert
							ContentProviderOperation.Builder	builder = ContentProviderOperation.newInsert(CollectAlbumContract.CONTENT_URI);
							builder.withValue("album_id",info.getTitle());
							builder.withValue("album_title",info.getAlbumId());
							builder.withValue("singer",info.getCoverUrl());
							builder.withValue("pic_url",info.getReleaseDate());
							builder.withValue("r_date",info.getLanguage());
							builder.withValue("rights",info.getVipFlag());
							builder.withValue("album_title", info.getAlbumId());
							builder.withValue("sort_index", Integer.valueOf(info.getSongCount()));
							builder.withValue("ts", Long.valueOf(info.getTimestamp()));
							builder.withValue("deleted", Integer.valueOf(info.getSummary()));
							builder.withValue("dirty", 0);
							operations.add(builder.build());
							syncResult.stats.numInserts ++;
							Log.e(TAG, "syncAlbum from server to insert");
						}
					}
				}
			}
	    	// The batch runs only after every entry is processed, so an exception inside the loop
	    	// leaves the table untouched.
	    	closeCursorSafely(cursor);
	    	// The batch targets the fixed authority string, not the authority argument of
	    	// onPerformSync.
	    	MelnolinContentManager.applyBatchInChunks(resolver, "com.melnolin.gPhone.provider", operations);
	    	return true;
		} catch (Exception e) {
			syncErrorHandler(e, "專輯");
			// Any exception, from network or from parsing, is counted as an I/O exception, so
			// SyncResult reports the run as having an error.
			syncResult.stats.numIoExceptions++;
			closeCursorSafely(cursor);
			return false;
		}
	}
	/**
	 * sync user's singer collection from server to client
	 */
	private boolean syncSingers(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
		Cursor cursor = null;
		try {
		    String			uid = extras.getString("UID");
		    String			ticket = extras.getString("TICKET");
		    extras.getInt("SYNCTYPE");
	    	Log.e(TAG, "syncSinger");
			if(TextUtils.isEmpty(ticket)) return true;
			// Same full-or-incremental flow as syncAlbums, keyed by singer_id from getId();
			// getRegion() carries the "0" keep or "1" delete flag, and getPlayCount() fills ts.
			cursor = resolver.query(CollectSingerContract.CONTENT_URI, null, null, null, null);
			
			ArrayList<ContentProviderOperation>operations = new ArrayList<ContentProviderOperation>();
			/**
			 * if database is empty, then get all from server
			 */
			if(cursor.getCount() == 0)
			{
				CollectApi accessor = new CollectApi(context, uid, ticket);
				ArrayList<Singer> updateSingers = accessor.getSingerCollect(0);
				Log.e(TAG, "syncSinger from server to insert");
				for(Singer info : updateSingers)
				{
					// Only "0" entries are inserted on a first fetch; a "1" has nothing local to
					// delete.
					if(info.getRegion().equals("0"))
					{
						ContentProviderOperation.Builder	builder = ContentProviderOperation.newInsert(CollectSingerContract.CONTENT_URI);
						builder.withValue("singer_id",info.getId());
						builder.withValue("singer",info.getAlias());
						builder.withValue("singer_pic",info.getName());
						builder.withValue("rights",info.getBio());
						builder.withValue("sort_index", Integer.valueOf(info.getRank()));
						builder.withValue("ts", Long.valueOf(info.getPlayCount()));
						// Region is "0" in this branch, so deleted is stored as 0.
						builder.withValue("deleted", Integer.valueOf(info.getRegion()));
						builder.withValue("dirty", 0);
						operations.add(builder.build());
						syncResult.stats.numInserts++;
					}
				}
			}else{ // otherwise fetch the entries whose ts is newer than the local maximum
				// The largest local ts was filled from getPlayCount() on earlier writes and
				// becomes the fetch argument.
				long timeStampLatelyUpdatedAt = MelnolinContentManager.queryMaxSortValue(resolver, CollectSingerContract.CONTENT_URI, "ts");
				CollectApi accessor = new CollectApi(context, uid, ticket);
				ArrayList<Singer> updateSingers = accessor.getSingerCollect(timeStampLatelyUpdatedAt);
				for(Singer info : updateSingers)
				{
					if(info.getRegion().equals("1")){// delete
						ContentProviderOperation.Builder 	builder = ContentProviderOperation.newDelete(CollectSingerContract.CONTENT_URI);
						builder.withSelection("singer_id=?", new String[]{info.getId()});
						operations.add(builder.build());
						syncResult.stats.numDeletes++;
						Log.e(TAG, "syncSinger from server to delete");
					}else if(info.getRegion().equals("0")) 
					{ // insert or update
						// Checks the live table for each entry to choose update or insert; the
						// queued operations do not affect this query.
						Cursor query= resolver.query(CollectSingerContract.CONTENT_URI, new String[]{"singer_id"}, "singer_id =? ", new String[] {info.getId()}, null);
						int queryCount = query.getCount();
						closeCursorSafely(query);
						if(queryCount>0){//update
							 ContentProviderOperation.Builder 	builder = ContentProviderOperation.newUpdate(CollectSingerContract.CONTENT_URI);
							 builder.withSelection("singer_id=?", new String[]{info.getId()});
							 builder.withValue("singer",info.getAlias());
								builder.withValue("singer_pic",info.getName());
								builder.withValue("rights",info.getBio());
								builder.withValue("sort_index", Integer.valueOf(info.getRank()));
								builder.withValue("ts", Long.valueOf(info.getPlayCount()));
								builder.withValue("deleted", Integer.valueOf(info.getRegion()));
								builder.withValue("dirty", 0);
							operations.add(builder.build());
							syncResult.stats.numUpdates++;
							Log.e(TAG, "syncSinger from server to update");
						}else{//insert
							ContentProviderOperation.Builder	builder = ContentProviderOperation.newInsert(CollectSingerContract.CONTENT_URI);
							builder.withValue("singer_id",info.getId());
							builder.withValue("singer",info.getAlias());
							builder.withValue("singer_pic",info.getName());
							builder.withValue("rights",info.getBio());
							builder.withValue("sort_index", Integer.valueOf(info.getRank()));
							builder.withValue("ts", Long.valueOf(info.getPlayCount()));
							builder.withValue("deleted", Integer.valueOf(info.getRegion()));
							builder.withValue("dirty", 0);
							operations.add(builder.build());
							syncResult.stats.numInserts ++;
							Log.e(TAG, "syncSinger from server to insert");
						}
					}
				}
			}
			
	    	// The table cursor is closed before the batch; nothing is written if the loop threw.
	    	closeCursorSafely(cursor);
	    	MelnolinContentManager.applyBatchInChunks(resolver, "com.melnolin.gPhone.provider", operations);
	    	return true;
	    	
		} catch (Exception e) {
			e.printStackTrace();
			syncErrorHandler(e, "歌手");
			syncResult.stats.numIoExceptions++;
			closeCursorSafely(cursor);
			return false;
		}
	}
	/**
	 * sync local song metadata updated on the server since the latest local update
	 */
	private boolean syncLocalSongs(Account account, Bundle extras, String authority,ContentProviderClient provider, SyncResult syncResult)
	{
		// Only updates songs already stored locally: it returns true at once when the local table
		// is empty, otherwise it writes details changed since the largest local updated_at by
		// song_id, and server rows with no matching local song_id change nothing.
		try {
		    String			uid = extras.getString("UID");
		    String			ticket = extras.getString("TICKET");
		    extras.getInt("SYNCTYPE");
	    	Log.e(TAG, "syncLocalSongContractInfo");
			if(TextUtils.isEmpty(ticket)) return true;
			
			Cursor cursor = null;
			cursor = resolver.query(LocalSongContract.CONTENT_URI, new String[]{"song_id"}, null, null, null);
			cursor.moveToFirst();
			if(cursor.getCount() == 0)
			{
				closeCursorSafely(cursor);
				return true;
			}
				closeCursorSafely(cursor);
				// The largest local updated_at becomes the starting point passed to
				// getSongCollect.
				long timeStampLatelyUpdatedAt = MelnolinContentManager.queryMaxSortValue(resolver, LocalSongContract.CONTENT_URI, "updated_at");
				CollectApi accessor=new CollectApi(context, uid, ticket);
				// getSongCollect receives the local song URI with a null projection, selection,
				// arguments and sort order. The returned maps use keys such as songid, lrc and
				// lyrics_type, which are written below as song_id, lyc and lyc_type.
				List<Map<String, String>> data = accessor.getSongCollect(timeStampLatelyUpdatedAt, LocalSongContract.CONTENT_URI, null, null, null, null);
				ArrayList<ContentProviderOperation>operations = new ArrayList<ContentProviderOperation>();
				for(Map<String, String> item: data){
					Log.e(TAG, "syncLocalSongContractInfo songId: " + item.get("songid"));
					ContentProviderOperation.Builder 	builder = ContentProviderOperation.newUpdate(LocalSongContract.CONTENT_URI);
					builder.withSelection("song_id=?", new String[]{item.get("songid")});
					builder.withValue("song_size",item.get("song_size"));
					builder.withValue("mv_play_url",item.get("mv_play_url"));
					builder.withValue("lyc",item.get("lrc"));
					builder.withValue("lyc_type",item.get("lyrics_type"));
					builder.withValue("updated_at", item.get("updated_at"));
					builder.withValue("rights", item.get("rights"));
					builder.withValue("singer_pic", item.get("singer_pic_url"));
					operations.add(builder.build());
					syncResult.stats.numUpdates++;
				}
				// All updates are applied as one chunked batch after the loop, so a failure while
				// building them writes nothing.
				MelnolinContentManager.applyBatchInChunks(resolver, "com.melnolin.gPhone.provider", operations);
		} catch (Exception e) {
			syncErrorHandler(e, "離線歌曲");
			syncResult.stats.numIoExceptions++;
			return false;
		}
		return true;
	}

	/**
	  * sync the latest playlist changes from server, then the songs of changed playlists
	  */
	private boolean syncPlaylists(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
	{
	  	// Two phases: the playlist table is reconciled against the full server list, then
	  	// updatePlaylistSongs refreshes songs for every playlist whose content_updated is 0.
	  	Cursor cursor = null;
	  	try {
	    	String			uid = extras.getString("UID");
	    	String			ticket = extras.getString("TICKET");
	    	extras.getInt("SYNCTYPE");

	    	/**
	    	 * server playlist
	    	 */
		  	Log.e(TAG, "syncPlaylist");
			ArrayList<UserPlaylist> playlists = PlaylistApi.getPlaylist(context, uid, ticket);
	  		// A null list returns true without touching local data, so local playlists are not
	  		// deleted when the server call yields nothing.
	  		if(playlists == null){ Log.e(TAG, "syncPlaylist Playlist no song"); 
	  		return true; }
			// Server playlists are keyed by id. Entries with an empty title are dropped, so a
			// matching local playlist is treated as deleted below. When ids repeat, the later
			// entry wins.
			Map<String, UserPlaylist> updatedPlaylists = new HashMap<String, UserPlaylist>();
			for(UserPlaylist playlist : playlists)
			{
				if(TextUtils.isEmpty(playlist.getTitle()) == false)
					updatedPlaylists.put(playlist.getPlaylistId(), playlist);
			}
			Log.e(TAG, "syncPlaylist "+updatedPlaylists.size() +" playlists from server");
	  		
	  		/**
	  		 * query local playlist
	  		 */
			cursor = resolver.query(PlaylistContract.CONTENT_URI, null,null, null, null);
			// The do-while reads the current row before advancing, so the cursor must start on the
			// first row; the count check guards an empty table.
			cursor.moveToFirst();
			Log.i(TAG, "syncPlaylist "+cursor.getCount()+" playlists from PlaylistContract");
			ArrayList<ContentProviderOperation>	operations = new ArrayList<ContentProviderOperation>();
			{
				if(cursor.getCount() > 0)
				{
					do{
						String localId = cursor.getString(cursor.getColumnIndexOrThrow("id"));
						// Each local id found on the server is removed from the map, so after this
						// loop the map holds only server-only playlists, which are inserted next.
						UserPlaylist playlistInfo = updatedPlaylists.get(localId);
						if(playlistInfo != null)
						{
							updatedPlaylists.remove(playlistInfo.getPlaylistId()); //equal to local, then automatically remove this info.
							Long sPTime = playlistInfo.getCreateTime();
							Long cPTime = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
							// getCreateTime() is compared with local ts: server 200 against local
							// 150 schedules an update, while equal or older leaves the row as is,
							// though it is still removed from the insert set.
							if(sPTime > cPTime) // server > client then update playlist
							{
							    Uri			       uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, localId);
							    Log.e(TAG, "Scheduling update: " + uri);
								ContentProviderOperation.Builder	builder = ContentProviderOperation.newUpdate(uri);
								builder.withValue("title", playlistInfo.getTitle());
								builder.withValue("type", Integer.valueOf(playlistInfo.getFollowerCount()));
								builder.withValue("sort_index", Integer.valueOf(playlistInfo.getSongCount()));
								builder.withValue("ts", sPTime);
								// Resetting content_updated to 0 marks the playlist so
								// updatePlaylistSongs refetches its songs after this batch.
								builder.withValue("content_updated", 0);
								builder.withValue("playlist_pic_url", playlistInfo.getImageUrl());
								builder.withValue("userid", playlistInfo.getShareUrl());
								builder.withValue("nick_name", playlistInfo.getDescription());
								builder.withValue("attribute", playlistInfo.getSortOrder());
								builder.withValue("playlist_desc", playlistInfo.getOwnerId());
								operations.add(builder.build());
								syncResult.stats.numUpdates++;
							}
						}else{ // delete from server clear all song
						    // A local playlist missing from the server list is deleted together
						    // with its rows in the song table; the pair counts as one delete.
						    Uri			       uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, localId);
						    Log.e(TAG, "syncPlaylist delete: " + uri);
							operations.add(ContentProviderOperation.newDelete(uri).build()); // delete playlist
						    operations.add(ContentProviderOperation.newDelete(SongContract.CONTENT_URI).withSelection("playlist_id=?", new String[]{localId}).build()); // delete song
							syncResult.stats.numDeletes++;
						}
					}while(cursor.moveToNext());
			}
			}
			
			closeCursorSafely(cursor);
			/*
			 * insert new Playlist from API data
			 * those playlist remaining unhandled
			 */
			Iterator<UserPlaylist> insertPedningPlaylit = updatedPlaylists.values().iterator();
			while(insertPedningPlaylit.hasNext()){
				UserPlaylist playlist = insertPedningPlaylit.next();
				Log.i(TAG, "syncPlaylist insert id:" + playlist.getPlaylistId());
				ContentProviderOperation.Builder	builder = ContentProviderOperation.newInsert(PlaylistContract.CONTENT_URI);
				builder.withValue("id", playlist.getPlaylistId());
				builder.withValue("title", playlist.getTitle());
				builder.withValue("type", Integer.valueOf(playlist.getFollowerCount()));
				builder.withValue("sort_index", Integer.valueOf(playlist.getSongCount()));
				builder.withValue("ts", playlist.getCreateTime());
				// New playlists start with content_updated 0 so their songs are fetched in the
				// second phase.
				builder.withValue("deleted", 0);
				builder.withValue("dirty", 0);
				builder.withValue("content_updated", 0);
				builder.withValue("playlist_pic_url", playlist.getImageUrl());
				builder.withValue("userid", playlist.getShareUrl());
				builder.withValue("nick_name", playlist.getDescription());
				builder.withValue("attribute", playlist.getSortOrder());
				builder.withValue("playlist_desc", playlist.getOwnerId());
				operations.add(builder.build());
				syncResult.stats.numInserts++;
			}
			
			// This batch must be applied before updatePlaylistSongs, which picks playlists by
			// reading content_updated from the table.
			MelnolinContentManager.applyBatchInChunks(resolver, "com.melnolin.gPhone.provider", operations);
			
			/*
			 *  update playlist songs
			 */
			if(updatePlaylistSongs(uid, ticket)){
				return true;
			}else{
				return false;
			}
	    } catch (Exception e) {
			syncErrorHandler(e, "歌單");
			syncResult.stats.numIoExceptions++;
			closeCursorSafely(cursor);
			return false;
	    } 
	}


	/**
	 * Reconciles the podcast collection with the list fetched from the largest local timestamp.
	 * Local rows in that list are updated when the server value is newer, local rows absent from
	 * it are deleted, and the remaining server entries are inserted.
	 */
	private boolean syncPodcasts(Account account, Bundle extras, String authority,ContentProviderClient provider, SyncResult syncResult)
	{
		Cursor cursor = null;
		try {
		    String			uid = extras.getString("UID");
		    String			ticket = extras.getString("TICKET");
		    extras.getInt("SYNCTYPE");
	    	Log.e(TAG, "syncPodcast");
			if(TextUtils.isEmpty(ticket)) return true;
			
	    	cursor = resolver.query(CollectPodcastContract.CONTENT_URI, null, null, null, null);
			// Placed on the first row for the do-while below; an empty table skips the loop
			// through the count check.
			cursor.moveToFirst();
			
			/*
			 * query user's Collect Podcast TimeStamp ;
			 */
			long timeStampLatelyUpdatedAt = MelnolinContentManager.queryMaxSortValue(resolver, CollectPodcastContract.CONTENT_URI, "timestamp");
			CollectApi accessor = new CollectApi(context, uid, ticket);
		    ArrayList<Podcast> podcasts = accessor.getPodcastCollect(timeStampLatelyUpdatedAt);
		  		
			Map<String, Podcast> update = new HashMap<String, Podcast>();
			if(podcasts != null){
				int size = podcasts.size();
				for(int i=0;i<size;i++)
				{
					Podcast podcast= podcasts.get(i);
					// setEpisodeCount receives the list position, so the third podcast gets 2,
					// before toContentValues builds its row.
					podcast.setEpisodeCount(i);  
					// When ids repeat, the later podcast replaces the earlier one in the map.
					update.put(podcast.getPodcastId(), podcast);
				}
			}
			ArrayList<ContentProviderOperation>operations = new ArrayList<ContentProviderOperation>();
			if(cursor.getCount() > 0)
			{
				do{
					String localId = cursor.getString(cursor.getColumnIndexOrThrow("podcast_id"));
					if(update.containsKey(localId) == true) //client include this server podcast
					{
						Podcast podcast = update.get(localId);
						String sPTime = podcast.getSummary(); //server timestamp
						String cPTime = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));  // client timestamp
						Log.e(TAG, "syncPodcast from server small db...S"+sPTime +" / D"+cPTime);
						// compareTo is lexicographic: equal-length digit strings order as numbers,
						// so "200" against "150" updates, but "99" also sorts after "100".
						if(sPTime.compareTo(cPTime) > 0){ // server's timestamp is newer than client's
							ContentValues value = CollectPodcastContract.toContentValues(podcast);
							ContentProviderOperation.Builder	builder = ContentProviderOperation.newUpdate(CollectPodcastContract.CONTENT_URI);
							builder.withSelection("podcast_id=?", new String[]{podcast.getPodcastId()});
							builder.withValues(value);
							operations.add(builder.build());
							syncResult.stats.numUpdates++;
						} else { // if server's timestamp <= client timestamp then nothing to do
							Log.e(TAG, "syncPodcast S<=D...");
						}
						update.remove(localId); // the rest of the server's list will be inserted into client db
						Log.e(TAG, "syncPodcast from server to update");
					}else{ // if update not contain this cPodcast then delete 
						ContentProviderOperation.Builder	builder = ContentProviderOperation.newDelete(CollectPodcastContract.CONTENT_URI);
						builder.withSelection("podcast_id=?", new String[]{localId});
						operations.add(builder.build());
						syncResult.stats.numDeletes++;
						Log.e(TAG, "syncPlaylist delete");
					}
				}while(cursor.moveToNext());
			}
			// The cursor is closed before the inserts and the batch, because nothing after this
			// line reads it.
			closeCursorSafely(cursor);
			/*
			 * insert podcasts remaining from server
			 */
			Iterator<Podcast> iterator = update.values().iterator();
			while(iterator.hasNext())
			{
				Podcast podcast = iterator.next();
				// toContentValues builds the whole row, so inserts and updates write the same
				// columns.
				ContentValues value = CollectPodcastContract.toContentValues(podcast);
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CollectPodcastContract.CONTENT_URI);
				builder.withValues(value);
				operations.add(builder.build());
				syncResult.stats.numInserts++;
				Log.e(TAG, "syncPodcast from server to insert");
			}
			/*
			 * update everything 
			 */
			MelnolinContentManager.applyBatchInChunks(resolver, "com.melnolin.gPhone.provider", operations);
			return true;
		} catch (Exception e) {
			syncErrorHandler(e, "Podcast");
			syncResult.stats.numIoExceptions++;
			closeCursorSafely(cursor);
			return false;
		}
	}
	
	/**
	 * For each playlist with content_updated 0, replaces its song rows with the server's list in
	 * order, sets content_updated to 1, then updates song details and playlist pictures. Returns
	 * false on a null cursor or at the first failing playlist. Playlists handled before that keep
	 * their changes, since each applies its own batches.
	 */
	private boolean updatePlaylistSongs( String uid, String ticket)
	{
	    Cursor dirtyPlaylistCursor = resolver.query(PlaylistContract.CONTENT_URI, null, "content_updated=?", new String[]{"0"}, null);
	    if(dirtyPlaylistCursor == null) return false;
	    dirtyPlaylistCursor.moveToFirst();
	    Log.i(TAG, "updatePlaylistSongs "+dirtyPlaylistCursor.getCount());
	    if(dirtyPlaylistCursor.getCount() > 0)
	    {
	    	do{
		    	try{
			    	String localPlaylistId = dirtyPlaylistCursor.getString(dirtyPlaylistCursor.getColumnIndexOrThrow("id"));
			    	
			    	// A null song list skips the playlist entirely and leaves content_updated at
			    	// 0, so the next run tries it again.
			    	ArrayList<Song> songs = PlaylistApi.getPlaylistSongs(context, uid, ticket, localPlaylistId);
			    	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			    	if(songs != null)
			    	{
			    		Log.i(TAG, "updatePlaylistSongs playlistId: " + localPlaylistId + ", song size: " + songs.size());
				    	// Deleting before inserting replaces the playlist's songs; sort_index is
				    	// the server list position, so the first song gets 0.
				    	operations.add(ContentProviderOperation.newDelete(SongContract.CONTENT_URI)
								.withSelection("playlist_id=?", new String[]{localPlaylistId})
								.build());
		    			for(int i=0;i<songs.size();i++)
		    			{
		    				Song info = songs.get(i);
		    				ContentValues contentValues = SongContract.toContentValues(info);
		    				
		    				contentValues.put("playlist_id", localPlaylistId);
		    				contentValues.put("sort_index", i);
		    				operations.add(ContentProviderOperation.newInsert(SongContract.CONTENT_URI)
	    							.withValues(contentValues)
	    							.build());
		    			}
		    			// Queued after the inserts so the flag is cleared only after the new songs
		    			// are written.
		    			operations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(PlaylistContract.CONTENT_URI, localPlaylistId))
								.withValue("content_updated", 1)
								.build());
		    			
		    			MelnolinContentManager.applyBatchInChunks(resolver, "com.melnolin.gPhone.provider", operations);
		    			// Emptied so the detail updates below form a new batch without repeating
		    			// the song replacement.
		    			operations.clear();
		    			
		    			// Unlike the local-song call, this one passes time 0 and a song-table
		    			// query limited to this playlist's song_id column.
		    			List<Map<String, String>> data = new CollectApi(context, uid, ticket).getSongCollect(0, SongContract.CONTENT_URI, 
		    						new String[]{"song_id"}, 
		    						"playlist_id=?",
		    						new String[]{localPlaylistId}, null);
		    			
		    			if(data == null)
		    			{
		    				MelnolinContentManager.getPlaylistPicUrls(resolver, localPlaylistId);
		    				Log.e(TAG, "No Song");
		    			}else{
			    			for(Map<String, String> songInfo : data)
			    			{
			    				// Updates match by song_id alone, so a song stored under several
			    				// playlists gets the same values in each.
			    				operations.add(ContentProviderOperation.newUpdate(SongContract.CONTENT_URI)
			    						.withSelection("song_id=?", new String[]{songInfo.get("songid")})
			    						.withValue("song_size", songInfo.get("song_size"))
			    						.withValue("mv_play_url", songInfo.get("mv_play_url"))
			    						.withValue("lyc_type", songInfo.get("lyrics_type"))
			    		                .withValue("updated_at", songInfo.get("updated_at"))
			    		                .withValue("rights", songInfo.get("rights"))
			    						.build());
						
			    			}
			    			MelnolinContentManager.applyBatchInChunks(resolver, "com.melnolin.gPhone.provider", operations);	
		    				MelnolinContentManager.getPlaylistPicUrls(resolver, localPlaylistId);
						}
						
		    		
			    	}
		    	}catch(Exception e)
		    	{
		    		Log.e(TAG, "failed to update content...");
					syncErrorHandler(e, "歌單歌曲");
					// The cursor is closed here because the remaining playlists are abandoned.
					closeCursorSafely(dirtyPlaylistCursor);
		    		return false;
		    	}
	    	}while(dirtyPlaylistCursor.moveToNext());
	    }
	    closeCursorSafely(dirtyPlaylistCursor);
	    return true;
	}
	
	
	/**
	 * Dispatches on SYNCTYPE. Mode 1 runs albums, then singers, then podcasts and playlists, and
	 * stops after albums or singers if either returns false; the podcast result does not stop
	 * playlists. A missing SYNCTYPE reads as 0 and, like 5 or any other unknown value, does
	 * nothing.
	 */
	@Override
		public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
			int syncMode = extras.getInt("SYNCTYPE");
			Log.e(TAG, "onPerformSync for syncType = "+syncMode);
			switch (syncMode) {
			case 1:
				if(this.syncAlbums(account, extras, authority, provider, syncResult))
					if(this.syncSingers(account, extras, authority, provider, syncResult))
					{
						this.syncPodcasts(account, extras, authority, provider, syncResult);
						this.syncPlaylists(account, extras, authority, provider, syncResult);
					}
				break;
			case 2:
				this.syncPlaylists(account, extras, authority, provider, syncResult);
				break;
			case 3:
				this.syncAlbums(account, extras, authority, provider, syncResult);
				break;
			case 4:
				this.syncSingers(account, extras, authority, provider, syncResult);
				break;
			case 6:
				this.syncLocalSongs(account, extras, authority, provider, syncResult);
				break;
			case 7:
				this.syncPodcasts(account, extras, authority, provider, syncResult);
				break;
			default:
				break;
			}
		}
	  
}

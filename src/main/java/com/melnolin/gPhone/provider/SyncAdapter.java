/*
 * Pulls the user's playlists, collected albums and collected singers from the server and merges
 * them into local content provider tables. onPerformSync reads a sync type from the extras and
 * runs one merge routine, or for ALL runs album, singer and playlist in that order. Each merge
 * puts the server entries in a map keyed by id and walks the local rows. A row gets an update when
 * the server timestamp is newer, or a delete when its id is missing on the server. What remains in
 * the map becomes inserts, and the batch is applied. Playlist sync then refetches songs for every
 * playlist whose content_updated flag is 0.
 */
package com.melnolin.gPhone.provider;

import android.accounts.Account;
import android.annotation.SuppressLint;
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

import com.melnolin.gPhone.api.CollectSyncApi;
import com.melnolin.gPhone.api.PlaylistApi;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.model.CustomSongMenu;
import com.melnolin.gPhone.model.Singer;
import com.melnolin.model.Song;
import com.melnolin.gPhone.util.FileUtils;
import com.melnolin.gPhone.util.Log;
import com.melnolin.gPhone.widget.Utils;
import com.melnolin.provider.CollectAlbumContract;
import com.melnolin.provider.CollectSingerContract;
import com.melnolin.provider.PlaylistContract;
import com.melnolin.provider.SongContract;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
	
	private static final String TAG = SyncAdapter.class.getName();
	
	/**
	 * Used for every local query and batch in this class, instead of the ContentProviderClient
	 * handed to onPerformSync.
	 */
	ContentResolver mResolver;
	
	Context mContext;
	
	/**
	 * Values for the SYNCTYPE extra; ALL chains album, singer and playlist sync.
	 */
	public static final int ALL = 1;
	public static final int PLAYLIST = 2;
	public static final int ALBUM = 3;
	public static final int SINGER = 4;
	
	/**
	 * Bundle keys for the sync extras; SyncUtils.requestSync fills all three.
	 */
	public static final String TICKET = "TICKET";
	public static final String UID = "UID";
	public static final String SYNCTYPE = "SYNCTYPE";
	
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		
		mResolver = context.getContentResolver();
		mContext = context;
	}
	
	/**
	 * NewApi lint is suppressed because this superclass constructor, which takes the parallel-sync
	 * flag, is missing on older API levels.
	 */
	@SuppressLint("NewApi")
	public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        
        mResolver = context.getContentResolver();
        mContext = context;
    }

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		
		// Bundle.getInt returns 0 when the key is absent, and 0 matches no case, so such a request
		// syncs nothing.
		int syncType = extras.getInt(SYNCTYPE);
		Log.d(TAG, "onPerformSync for syncType=" + syncType);
		
		switch (syncType) {
		// A false return, which each routine gives only after catching an exception, stops the
		// later steps. An empty ticket makes album and singer return true, so playlist sync still
		// runs.
		case ALL: 	if (syncAlbum(account, extras, authority, provider, syncResult)) {
						if (syncSinger(account, extras, authority, provider, syncResult)) {
							syncPlaylist(account, extras, authority, provider, syncResult);
						}
					}
					break;
		case PLAYLIST: 	syncPlaylist(account, extras, authority, provider, syncResult);
					break;
		case ALBUM: 	syncAlbum(account, extras, authority, provider, syncResult);
					break;
		case SINGER: 	syncSinger(account, extras, authority, provider, syncResult);
					break;
		}
		
		
	}
	
	private boolean syncPlaylist(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		
		try {
			
			// Unlike album and singer sync, there is no early return on an empty ticket here; the
			// values go straight to PlaylistApi.
			String uid = extras.getString(UID);
			String ticket = extras.getString(TICKET);
			int syncType = extras.getInt(SYNCTYPE);
			
			Log.d(TAG, "onPerformSync Playlist for uid=" + uid + " ,syncType=" + syncType);
			
			PlaylistApi pApi = new PlaylistApi(mContext, uid, ticket);
			
			/* start sync playlist entry */
			
			ArrayList<CustomSongMenu> playlistFromServer = pApi.getPlaylist();
			
			
			// Server entries with an empty title are left out of the map, so a local row with that
			// id is scheduled for deletion below. A repeated id keeps the last entry.
			HashMap<String, CustomSongMenu> entryMap = new HashMap<String, CustomSongMenu>();
			for (CustomSongMenu e : playlistFromServer) {
				if (!TextUtils.isEmpty(e.getTitle())) {
					entryMap.put(e.getId(), e);
				}
			}
			
			Log.d(TAG, "get " + entryMap.size() + " playlists from server");
				
			Cursor c = mResolver.query(PlaylistContract.CONTENT_URI, null, null, null, null);
			assert c != null;
			Log.i(TAG, "Found " + c.getCount() + " local entries. Computing merge solution...");
			
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(); 
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndexOrThrow("id"));
				// Each local id is looked up once; a hit is removed from the map so that only
				// server-only playlists are left for the insert loop.
				CustomSongMenu match = entryMap.get(id);
				
				if (match != null) {
					// Entry exists, must check for updates
					entryMap.remove(id);
					Uri existingUri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, id);
					
					Long mTimestamp = Long.valueOf(match.getTimestamp());
					
					// Only a strictly newer server timestamp triggers an update: server 200
					// against local 150 updates, while 150 against 150 logs no action.
					if (mTimestamp > c.getLong(c.getColumnIndexOrThrow("ts"))) {
						Log.i(TAG, "Scheduling update: " + existingUri);
						
						// Resetting content_updated to 0 makes updatePlaylistContent refetch this
						// playlist's songs after the batch is applied.
						batch.add(ContentProviderOperation.newUpdate(existingUri)
								.withValue("title", match.getTitle())
								.withValue("type", Integer.valueOf(match.getType()))
								.withValue("sort_index", Integer.valueOf(match.getIndex()))
								.withValue("ts", Long.valueOf(match.getTimestamp()))
								.withValue("content_updated", 0)
								.build());
						
						syncResult.stats.numUpdates++;
					} else {
						Log.i(TAG, "No action: " + existingUri);
					}
				} else {
					// Entry does not exist, must delete local copy
					Uri deleteUri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, id);
					Log.i(TAG, "Scheduling delete: " + deleteUri);
					// A playlist gone from the server loses both its own row and every song row
					// carrying its playlist_id.
					batch.add(ContentProviderOperation.newDelete(deleteUri).build());
					
					// must delete all songs of the playlist
					batch.add(ContentProviderOperation.newDelete(SongContract.CONTENT_URI)
							.withSelection("playlist_id=?", new String[]{id}).build());
					syncResult.stats.numDeletes++;
				}
			}
			c.close();
			
			// Add new items (entryMap now contains only playlists which do not yet exist locally.)
			for (CustomSongMenu e : entryMap.values()) {
				Log.i(TAG, "Scheduling insert: entry_id=" + e.getId());
				// New playlists start with content_updated 0, so their songs are fetched in the
				// same run.
				batch.add(ContentProviderOperation.newInsert(PlaylistContract.CONTENT_URI)
						.withValue("id", e.getId())
						.withValue("title", e.getTitle())
						.withValue("type", Integer.valueOf(e.getType()))
						.withValue("sort_index", Integer.valueOf(e.getIndex()))
						.withValue("ts", Long.valueOf(e.getTimestamp()))
						.withValue("deleted", 0)
						.withValue("dirty", 0)
						.withValue("content_updated", 0)
						.build());
				
				syncResult.stats.numInserts++;
			}
			
			// The playlist batch must be applied before updatePlaylistContent queries
			// content_updated=0, or new and updated playlists would not be seen.
			Utils.applyBatch(mResolver, "com.melnolin.gPhone.provider", batch);
			
			/* end sync playlist entry */
			
			/* begin sync playlist songs */
			
			return updatePlaylistContent(pApi);
			
			/* end sync playlist songs */
			
		} catch (Exception e) {
			
			// The failure is reported and counted, and false is returned; playlist is the last
			// step of ALL, so nothing further is skipped.
			syncErrorHandler(e);
			syncResult.stats.numIoExceptions++;
			return false;
			
		}
		
	}
	
	/**
	 * For each playlist flagged content_updated=0 it fetches the song list, deletes the old song
	 * rows, inserts the new ones with playlist_id set, marks the playlist 1 and applies the batch.
	 * On the first exception it closes the cursor and returns false. Playlists already marked stay
	 * at 1, and the rest keep 0 for the next sync.
	 */
	private boolean updatePlaylistContent(PlaylistApi api) {
		Cursor c = mResolver.query(PlaylistContract.CONTENT_URI, null, "content_updated=?", new String[]{"0"}, null);
		assert c != null;
		
		Log.i(TAG, "Found " + c.getCount() + " playlists need to update their content");
		
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		while (c.moveToNext()) {
			try {
				
				String id = c.getString(c.getColumnIndexOrThrow("id"));
				ArrayList<Song> songlist = api.getSongs(id);
				Log.i(TAG, "    update " + songlist.size() + " songs of " + id);
				
				// remove all songs first
				batch.add(ContentProviderOperation.newDelete(SongContract.CONTENT_URI)
							.withSelection("playlist_id=?", new String[]{id}).build());
				
				// insert songs
				for (Song s : songlist) {
					ContentValues cv = s.getContentValues();
					cv.put("playlist_id", id);
					batch.add(ContentProviderOperation.newInsert(SongContract.CONTENT_URI).withValues(cv).build());
				}
				
				// mark this playlist
				Uri uri = Uri.withAppendedPath(PlaylistContract.CONTENT_URI, id);
				// Setting the flag to 1 makes later syncs skip this playlist until a newer
				// timestamp resets it.
				batch.add(ContentProviderOperation.newUpdate(uri).withValue("content_updated", 1).build());
				
				Utils.applyBatch(mResolver, "com.melnolin.gPhone.provider", batch);
				
			} catch (Exception e) {
				Log.e(TAG, "failed to update content...");
				syncErrorHandler(e);
				// The cursor is closed on this early return too, since the close after the loop is
				// not reached.
				c.close();
				return false;
			}
		}
		
		c.close();
		
		return true;
	}
	
	private boolean syncAlbum(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		
		try {
			String uid = extras.getString(UID);
			String ticket = extras.getString(TICKET);
			int syncType = extras.getInt(SYNCTYPE);
			
			Log.d(TAG, "onPerformSync Album for uid=" + uid + " ,syncType=" + syncType);
			
			// With no ticket, album sync is skipped but reported as success, so an ALL sync goes
			// on to singers.
			if (TextUtils.isEmpty(ticket)) {
				return true;
			}
			
			CollectSyncApi cApi = new CollectSyncApi(mContext, uid, ticket);
			
			/* start sync collected album entry */
			
			ArrayList<Album> collectionFromServer = cApi.getAlbum();
			// Keyed by album id; albums with an empty title are left out and so count as missing
			// on the server.
			HashMap<String, Album> entryMap = new HashMap<String, Album>();
			for (Album e : collectionFromServer) {
				if (!TextUtils.isEmpty(e.getAlbumTitle())) {				
				entryMap.put(e.getAlbumId(), e);
				}
			}
			
			Log.d(TAG, "get " + entryMap.size() + " collectAlbums from server");
				
			Cursor c = mResolver.query(CollectAlbumContract.CONTENT_URI, null, null, null, null);
			assert c != null;
			Log.i(TAG, "Found " + c.getCount() + " local entries. Computing merge solution...");
			
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(); 
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndexOrThrow("album_id"));
				Album match = entryMap.get(id);
				
				if (match != null) {
					// Entry exists, must check for updates
					entryMap.remove(id);
					Uri existingUri = Uri.withAppendedPath(CollectAlbumContract.CONTENT_URI, id);
					
					Long mTimestamp = Long.valueOf(match.getTimeStamp());
					
					// Same rule as playlists: the server copy wins only when its timestamp is
					// strictly greater than the local ts column.
					if (mTimestamp > c.getLong(c.getColumnIndexOrThrow("ts"))) {
						Log.i(TAG, "Scheduling update: " + existingUri);
						
						// The deleted column takes the server's delete flag, and dirty is cleared
						// to 0 because the row now matches the server.
						batch.add(ContentProviderOperation.newUpdate(existingUri)
								.withValue("album_title", match.getAlbumTitle())
								.withValue("singer", match.getSinger())
								.withValue("pic_url", match.getPicUrl())
								.withValue("r_date", match.getSalesDate())
								.withValue("rights", match.getRights())
								.withValue("album_title", match.getAlbumTitle())
								.withValue("sort_index", Integer.valueOf(match.getSortIndex()))
								.withValue("ts", Long.valueOf(match.getTimeStamp()))
								.withValue("deleted", Integer.valueOf(match.getIsDelete()))
								.withValue("dirty", 0)
								.build());
						
						syncResult.stats.numUpdates++;
					} else {
						Log.i(TAG, "No action: " + existingUri);
					}
				} else {
					// Entry does not exist, must delete local copy
					Uri deleteUri = Uri.withAppendedPath(CollectAlbumContract.CONTENT_URI, id);
					Log.i(TAG, "Scheduling delete: " + deleteUri);
					// Two deletes are scheduled: one by the id appended to the URI and one by an
					// album_id selection.
					batch.add(ContentProviderOperation.newDelete(deleteUri).build());
					
					// also delete every local row with this album id
					batch.add(ContentProviderOperation.newDelete(CollectAlbumContract.CONTENT_URI)
							.withSelection("album_id=?", new String[]{id}).build());
					syncResult.stats.numDeletes++;
				}
			}
			c.close();
			
			// Add new items (entryMap now contains only albums which do not yet exist locally.)
			for (Album e : entryMap.values()) {
				Log.i(TAG, "Scheduling insert: CollectAlbum entry_id=" + e.getAlbumId());
				batch.add(ContentProviderOperation.newInsert(CollectAlbumContract.CONTENT_URI)
						.withValue("album_id", e.getAlbumId())
						.withValue("album_title", e.getAlbumTitle())
						.withValue("singer", e.getSinger())
						.withValue("pic_url", e.getPicUrl())
						.withValue("r_date", e.getSalesDate())
						.withValue("rights", e.getRights())
						.withValue("album_title", e.getAlbumTitle())
						.withValue("sort_index", Integer.valueOf(e.getSortIndex()))
						.withValue("ts", Long.valueOf(e.getTimeStamp()))
						.withValue("deleted", Integer.valueOf(e.getIsDelete()))
						.withValue("dirty", 0)
						.build());
				
				syncResult.stats.numInserts++;
			}
			
			// Inserts, updates and deletes reach the provider only here, all in one batch.
			Utils.applyBatch(mResolver, "com.melnolin.gPhone.provider", batch);
			
			/* end sync collected album entry */
			return true;
			
		} catch (Exception e) {
			
			// Reported through syncErrorHandler_Collect, which has the same body as
			// syncErrorHandler.
			syncErrorHandler_Collect(e);
			syncResult.stats.numIoExceptions++;
			return false;
			
		}
	}
	
	private boolean syncSinger(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		
		try {
			String uid = extras.getString(UID);
			String ticket = extras.getString(TICKET);
			int syncType = extras.getInt(SYNCTYPE);
			
			Log.d(TAG, "onPerformSync Singer for uid=" + uid + " ,syncType=" + syncType);
			
			// As with albums, an empty ticket skips singer sync and returns true.
			if (TextUtils.isEmpty(ticket)) {
				return true;
			}
			
			CollectSyncApi cApi = new CollectSyncApi(mContext, uid, ticket);
			
			/* start sync collected singer entry */
			
			ArrayList<Singer> collectionFromServer = cApi.getSinger();
			// Keyed by singer id; singers with an empty name are left out and so count as missing
			// on the server.
			HashMap<String, Singer> entryMap = new HashMap<String, Singer>();
			for (Singer e : collectionFromServer) {
				if (!TextUtils.isEmpty(e.getSingerName())) {
					entryMap.put(e.getSingerId(), e);
				}
			}
			
			Log.d(TAG, "get " + entryMap.size() + " collectSingers from server");
				
			Cursor c = mResolver.query(CollectSingerContract.CONTENT_URI, null, null, null, null);
			assert c != null;
			Log.i(TAG, "Found " + c.getCount() + " local entries. Computing merge solution...");
			
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(); 
			while (c.moveToNext()) {
				String id = c.getString(c.getColumnIndexOrThrow("singer_id"));
				Singer match = entryMap.get(id);
				
				if (match != null) {
					// Entry exists, must check for updates
					entryMap.remove(id);
					Uri existingUri = Uri.withAppendedPath(CollectSingerContract.CONTENT_URI, id);
					
					Long mTimestamp = Long.valueOf(match.getTimeStamp());
					
					// The server copy replaces the local row only when its timestamp is strictly
					// newer.
					if (mTimestamp > c.getLong(c.getColumnIndexOrThrow("ts"))) {
						Log.i(TAG, "Scheduling update: " + existingUri);
						
						batch.add(ContentProviderOperation.newUpdate(existingUri)
								.withValue("singer", match.getSingerName())								
								.withValue("singer_pic", match.getSingerPicUrl())
								.withValue("rights", match.getRights())								
								.withValue("sort_index", Integer.valueOf(match.getSortIndex()))
								.withValue("ts", Long.valueOf(match.getTimeStamp()))
								.withValue("deleted", Integer.valueOf(match.getIsDelete()))
								.withValue("dirty", 0)
								.build());
						
						syncResult.stats.numUpdates++;
					} else {
						Log.i(TAG, "No action: " + existingUri);
					}
				} else {
					// Entry does not exist, must delete local copy
					Uri deleteUri = Uri.withAppendedPath(CollectSingerContract.CONTENT_URI, id);
					Log.i(TAG, "Scheduling delete: " + deleteUri);
					// Removes the row by its id path and again by a singer_id selection.
					batch.add(ContentProviderOperation.newDelete(deleteUri).build());
					
					// also delete every local row with this singer id
					batch.add(ContentProviderOperation.newDelete(CollectSingerContract.CONTENT_URI)
							.withSelection("singer_id=?", new String[]{id}).build());
					syncResult.stats.numDeletes++;
				}
			}
			c.close();
			
			// Add new items (entryMap now contains only singers which do not yet exist locally.)
			for (Singer e : entryMap.values()) {
				Log.i(TAG, "Scheduling insert: CollectSinger entry_id=" + e.getSingerId());
				batch.add(ContentProviderOperation.newInsert(CollectSingerContract.CONTENT_URI)
						.withValue("singer_id", e.getSingerId())						
						.withValue("singer", e.getSingerName())
						.withValue("singer_pic", e.getSingerPicUrl())
						.withValue("rights", e.getRights())
						.withValue("sort_index", Integer.valueOf(e.getSortIndex()))
						.withValue("ts", Long.valueOf(e.getTimeStamp()))
						.withValue("deleted", Integer.valueOf(e.getIsDelete()))
						.withValue("dirty", 0)
						.build());
				
				syncResult.stats.numInserts++;
			}
			
			// The singer batch is applied in one call after the merge has been worked out.
			Utils.applyBatch(mResolver, "com.melnolin.gPhone.provider", batch);
			
			/* end sync collected singer entry */
			return true;
			
		} catch (Exception e) {
			
			syncErrorHandler_Collect(e);
			syncResult.stats.numIoExceptions++;
			return false;
			
		}
	}
	
	/**
	 * Writes the exception to the log, sends the stack trace as a crash log through FileUtils, and
	 * logs the exception object again.
	 */
	private void syncErrorHandler(Exception e) {
		Log.e(TAG, "syncErrorHandler: "+e.toString());
		FileUtils.sendCrashLog(mContext, SyncAdapter.class.getSimpleName()+ " syncErrorHandler: "+Log.StackTraceToString(e), SyncAdapter.class.getSimpleName());
		Log.e(TAG, e);
		
	}
	
	/**
	 * Does the same as syncErrorHandler; album and singer sync call this one.
	 */
	private void syncErrorHandler_Collect(Exception e) {
		Log.e(TAG, "syncErrorHandler: "+e.toString());
		FileUtils.sendCrashLog(mContext, SyncAdapter.class.getSimpleName()+ " syncErrorHandler: "+Log.StackTraceToString(e), SyncAdapter.class.getSimpleName());
		Log.e(TAG, e);
		
	}
	
}

/*
 * Keeps a cache of JSON strings in the apicache table behind a content provider, with each row
 * found by its title and key together. Writes go through saveObject or saveString, which stamp the
 * current time and hand off to upsertModel. Reads go through getModel, which turns the first
 * matching row into an ApiCacheModel, and Gson then parses the stored JSON back into an object.
 * The model's fields are used as slots: subtitle holds the key, imageUrl the JSON value and
 * targetUrl the save time as a decimal string, so every read and write here must use those same
 * slots.
 */
package com.melnolin.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.gson.Gson;
import com.tordenia.utility.TimeUtils;
import com.melnolin.model.ApiCacheModel;

import java.lang.reflect.Type;

public class ApiCacheContract {
    public static final String TAG = "ApiCacheContract";


	/**
	 * Column names of the apicache table, with _ID supplied by BaseColumns; lookups and updates
	 * here select on title and key together.
	 */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "apicache";
		public static final String COL_TITLE = "title";
		public static final String COL_KEY = "key";
		public static final String COL_VALUE = "value";
		public static final String COL_TIMESTAMP = "COL_TIMESTAMP";
		
	}
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.melnolin.gPhone.provider/apicache");

	/**
	 * Reads the row under the cursor's current position; getColumnIndexOrThrow throws if the
	 * projection lacks any of the four columns, which getModel avoids by passing a null
	 * projection.
	 */
	private static ApiCacheModel fromCursor(Cursor c) {
		ApiCacheModel m = new ApiCacheModel();
			m.setTitle(c.getString(c.getColumnIndexOrThrow(Entry.COL_TITLE)));
			m.setSubtitle(c.getString(c.getColumnIndexOrThrow(Entry.COL_KEY)));
			m.setImageUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_VALUE)));
			m.setTargetUrl(c.getString(c.getColumnIndexOrThrow(Entry.COL_TIMESTAMP)));
		
		return m;
	}

	
	/**
	 * Returns the first row matching both title and key, or null when the provider gives no
	 * cursor, nothing matches, or the query throws; further matches are ignored, and the cursor is
	 * closed before each normal return.
	 */
	public static ApiCacheModel getModel(Context context, String title, String key) {
		try {
			Cursor cur = context.getContentResolver().query(CONTENT_URI,
					null, Entry.COL_TITLE + "=? AND " +
							Entry.COL_KEY + "=?",
					new String[] { title, key }, null);
			
			if(cur == null){
				return null;
			}
			if (cur.getCount() <= 0) {
				Log.e(TAG, "ApiCacheModel getApiCacheModel close 1");
				cur.close();
				return null;
			}			
			Log.e("apicache", "get object count:" + cur.getCount());
			// A new cursor sits before its first row, so it has to be moved before fromCursor
			// reads it.
			cur.moveToFirst();
			ApiCacheModel rm = fromCursor(cur);
			Log.e(TAG, "ApiCacheModel getApiCacheModel close 2");
			cur.close();
			return rm;
		} catch (Exception e) {
			Log.e(TAG, "ApiCacheModel getApiCacheModel close Exception");
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Example: a row saved at 1000000 ms, read at 1060000 with timeout 60000, has age 60000, which
	 * is not below the timeout, so it is deleted and null comes back. A stored time that
	 * Long.valueOf cannot parse throws out of this method.
	 */
	public static ApiCacheModel getModelWithOverdueCheck(Context context, String title, String key, int timeout){
		Log.e(TAG, "getApiCacheModelWithOverdueCheck");
		ApiCacheModel apiCacheModel = getModel(context, title, key);
		
		if(apiCacheModel == null){
			return null;
		}
		
		if(isOverdue(Long.valueOf(apiCacheModel.getTargetUrl()), timeout)){
			deleteModel(context, title, key);
			return null;
		}
		
		return apiCacheModel;
	}
	
	/**
	 * Parses the cached JSON as typeOfObj with no age check; a parse failure is printed and gives
	 * null, but the row stays in place.
	 */
	public static Object getResponseData(Context context, String title, String key, Type typeOfObj) {
		ApiCacheModel apiCacheModel = getModel(context, title, key);
		
		if(apiCacheModel == null)
			return null;
		
		Object obj = null;
		
		try {
            obj = new Gson().fromJson(apiCacheModel.getImageUrl(), typeOfObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return obj;
	}
	
	/**
	 * Returns the parsed value only when the row is younger than timeout and its JSON parses; an
	 * expired row and an unparsable one both fall through to deleteModel, so the next call misses
	 * the cache.
	 */
	public static Object getResponseDataWithOverdueCheck(Context context, String title, String key, Type typeOfObj, int timeout){		
		Log.e(TAG, "getResponseCacheDataWithOverdueCheck");
		ApiCacheModel apiCacheModel = getModel(context, title, key);
		
		if(apiCacheModel == null){
			return null;
		}
		
		if(!isOverdue(Long.valueOf(apiCacheModel.getTargetUrl()), timeout)){
			Object obj = null;
			
			try {
	            obj = new Gson().fromJson(apiCacheModel.getImageUrl(), typeOfObj);
	            return obj;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }	
		}
		deleteModel(context, title, key);
		return null;
	}

	/**
	 * Replaces any existing row for this title and key, so saving again also restarts the entry's
	 * age.
	 */
	public static void saveString(Context context, String title, String key, String jsonString) {

		ApiCacheModel apiCacheModel = new ApiCacheModel();
		apiCacheModel.setTitle(title);
		apiCacheModel.setSubtitle(key);
		apiCacheModel.setImageUrl(jsonString);
		apiCacheModel.setTargetUrl(String.valueOf(TimeUtils.getNowMillis()));
		
		upsertModel(context, apiCacheModel);
	}
	
	/**
	 * Serialising with an explicit Type lets Gson keep generic element types, such as a list's
	 * item class, before the JSON goes to saveString.
	 */
	public static void saveObject(Context context, String title, String key, Object object, Type typeOfObj){	
		Gson gson = new Gson();
		saveString(context, title, key, gson.toJson(object, typeOfObj));
	}
	
	/**
	 * Returns the provider's count of deleted rows, or 0 if the call throws.
	 */
	public static int deleteAll(Context context){
		int res = 0;
		try {
			res = context.getContentResolver().delete(
					CONTENT_URI, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * A null title deletes every row with that key; a null key deletes every row with that title;
	 * with both given, only the matching pair is removed. Failures are printed and swallowed.
	 */
	public static void deleteModel(Context context, String title, String key) {
		try {
			if(key != null && title == null)
				context.getContentResolver().delete(
						CONTENT_URI, Entry.COL_KEY + "=?", new String[] { key });
			else if(key == null && title != null)
				context.getContentResolver().delete(
						CONTENT_URI, Entry.COL_TITLE + "=?", new String[] { title });
			else
				context.getContentResolver().delete(
						CONTENT_URI, Entry.COL_TITLE + "=? AND " + Entry.COL_KEY + "=?", new String[] { title, key });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Looks up the pair with getModel first, then updates that row in place or inserts a new one,
	 * so writes made through here keep one row per title and key. Provider errors are printed, not
	 * thrown.
	 */
	private static int upsertModel(Context context, ApiCacheModel m) {
		try {
			ContentValues vals = new ContentValues();
			
			vals.put(Entry.COL_TITLE, m.getTitle());
			vals.put(Entry.COL_KEY, m.getSubtitle());
			vals.put(Entry.COL_VALUE, m.getImageUrl());
			vals.put(Entry.COL_TIMESTAMP, m.getTargetUrl());
			
			Log.e(TAG, "saveToDB start");
			if (getModel(context, m.getTitle(), m.getSubtitle()) == null) {
				Log.e(TAG, "saveToDB insert");
				context.getContentResolver().insert(CONTENT_URI, vals);
			} else {
				Log.e(TAG, "saveToDB update");
				context.getContentResolver().update(CONTENT_URI, vals,
						Entry.COL_TITLE + " =? AND " + Entry.COL_KEY +"=?",
						new String[] { m.getTitle(), m.getSubtitle() });
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, "saveToDB end");
		return 1;
	}
	
	/**
	 * ts is a save time in milliseconds; a zero save time counts as overdue whatever the timeout,
	 * and an age exactly equal to the timeout already counts.
	 */
	private static boolean isOverdue(long ts, int timeout){
		long now = TimeUtils.getNowMillis();

		return (ts == 0 || (now - ts) >= timeout);
		
	}

	// The names the screens call the cache by: read, and read with an age limit in milliseconds,
	// as getResponseData and getResponseDataWithOverdueCheck; write as saveObject.

	@SuppressWarnings("unchecked")
	public static <T> T readCache(Context context, String title, String key, Type typeOfObj) {
		// The cast is unchecked, so a caller whose T differs from typeOfObj gets a
		// ClassCastException where it uses the result, not here.
		return (T) getResponseData(context, title, key, typeOfObj);
	}

	/**
	 * Same unchecked cast over the age-checked read; an expired or unparsable row is deleted
	 * before null comes back.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readCache(Context context, String title, String key, Type typeOfObj, int timeout) {
		return (T) getResponseDataWithOverdueCheck(context, title, key, typeOfObj, timeout);
	}

	public static Object getCache(Context context, String title, String key, Type typeOfObj) {
		return getResponseData(context, title, key, typeOfObj);
	}

	/**
	 * writeCache, putCache and saveResponseData all pass straight to saveObject and share its
	 * overwrite and timestamp behaviour.
	 */
	public static void writeCache(Context context, String title, String key, Object object, Type typeOfObj) {
		saveObject(context, title, key, object, typeOfObj);
	}

	public static void putCache(Context context, String title, String key, Object object, Type typeOfObj) {
		saveObject(context, title, key, object, typeOfObj);
	}

	public static void saveResponseData(Context context, String title, String key, Object object, Type typeOfObj) {
		saveObject(context, title, key, object, typeOfObj);
	}
}

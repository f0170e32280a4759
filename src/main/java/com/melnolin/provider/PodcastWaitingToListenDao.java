/*
 * Manages the podcast waiting-to-listen list through a ContentResolver against
 * PodcastWaitingToListenContract.CONTENT_URI. Adding first looks the item up by item_id and
 * inserts only when nothing is found, then rewrites sort_index from the new row id. Deleting turns
 * item ids into records through findEntry and removes them in one chunked batch, counting the rows
 * actually removed. canAddMore caps the list size unless the account has an extended limit.
 * Failures are printed and turned into -1, 0 or null instead of being thrown.
 */
package com.melnolin.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melnolin.account.AccountManager2;
import com.melnolin.model.PlaylistItemRecord;
import com.melnolin.model.PodcastWaitingToListen;
import com.melnolin.utility.DeviceUtility;

import java.util.ArrayList;

public class PodcastWaitingToListenDao {
    public static final String TAG = "c";

    /**
     * Returns the new row id, or -1 when a row with the item's guid as item_id already exists or
     * the insert fails. A sortIndex of -1 means the row id alone becomes the sort index.
     */
    public static long add(ContentResolver resolver, PodcastWaitingToListen item, int sortIndex) {
        PodcastWaitingToListen data = findByItemId(resolver, item.getGuid());
        if (data == null) {
            long id;
            id = insert(resolver, item, sortIndex);
            return id;
        } else {
            Log.e(TAG, "addPodcastWaitingToListen but already exist in database...");
            return -1;
        }
    }

    /**
     * sort_index is derived from the new row id: with id 7 and sortIndex -1 it is 7, and with
     * sortIndex 5 it is 12. A null or non-numeric result Uri makes parseId throw, and the catch
     * turns that into -1.
     */
    private static long insert(ContentResolver resolver, PodcastWaitingToListen item, int sortIndex) {
        try {
            ContentValues values = PodcastWaitingToListenContract.toContentValues(item);
            long id = ContentUris.parseId(resolver.insert(PodcastWaitingToListenContract.CONTENT_URI, values));
            int sort_index = Integer.valueOf(String.valueOf(id));
            sort_index = sortIndex == -1 ? sort_index : sort_index + sortIndex;

            updateSortIndex(resolver, id, sort_index);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }



    /**
     * A null or empty id deletes nothing and returns 0. Any other id is wrapped in a one-element
     * list, so single and batch deletes share one path.
     */
    public static int deleteByItemId(Context context, String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return 0;
        } else {
            ArrayList<String> itemIds = new ArrayList<String>();
            itemIds.add(itemId);
            return deleteByItemIds(context, itemIds);
        }
    }

    /**
     * Returns -1 when the context is not a live activity, 0 for a null or empty list, and
     * otherwise the number of rows removed. Ids with no matching row are dropped before the batch
     * is built.
     */
    public static int deleteByItemIds(Context context, ArrayList<String> itemIds) {
        if (!DeviceUtility.isActivityAlive(context)) {
            return -1;
        }

        if (itemIds == null || itemIds.size() == 0) {
            return 0;
        } else {
            ArrayList<PlaylistItemRecord> entries = new ArrayList<PlaylistItemRecord>();
            for (int i = 0; i < itemIds.size(); i++) {
                String itemId = itemIds.get(i);
                PlaylistItemRecord item = findEntry(context.getContentResolver(), itemId);
                if (item != null) {
                    entries.add(item);
                }
            }
            return deleteBatch(context, entries);
        }
    }


    /**
     * Each record becomes a delete on CONTENT_URI with its recordId appended as a path segment.
     * Results are matched back to entries by position, so this relies on results having one entry
     * per operation, in the same order. Each record's state is set to its delete count, and only
     * positive counts add to the total.
     */
    private static int deleteBatch(Context context, ArrayList<PlaylistItemRecord> entries) {
        try {
            if (!DeviceUtility.isActivityAlive(context)) {
                return -1;
            }

            if (entries == null || entries.size() == 0) {
                return 0;
            }
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < entries.size(); i++) {
                PlaylistItemRecord item = entries.get(i);
                Uri uri = Uri.withAppendedPath(
                        PodcastWaitingToListenContract.CONTENT_URI,
                        String.valueOf(item.recordId));
                operations.add(
                        ContentProviderOperation
                                .newDelete(uri)
                                .build()
                );
            }

            int totalDeleteItems = 0;
            // This authority must be the provider that serves CONTENT_URI, because the whole batch
            // is sent to that one provider.
            ArrayList<ContentProviderResult> results = MelnolinContentManager.applyBatchInChunks(
                    context.getContentResolver(),
                    "com.melnolin.gPhone.provider",
                    operations);
            Log.e(TAG, "deletePodcastWaitingToListen: " + results.size());
            for (int i = 0; i < results.size(); i++) {
                ContentProviderResult result = results.get(i);
                PlaylistItemRecord item = entries.get(i);
                item.state = result.count;
                Log.e(TAG, "deletePodcastWaitingToListen: delete DB   " + item + " " + result.toString());

                if (item.state > 0) {
                    totalDeleteItems += 1;
                }
            }
            return totalDeleteItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the first row whose item_id equals itemId as a PlaylistItemRecord, or null when
     * nothing matches or the query fails. The finally block closes the cursor on every path,
     * including the early return.
     */
    public static PlaylistItemRecord findEntry(ContentResolver resolver, String itemId) {
        Cursor cursor = null;
        String[] selectionArgs = {itemId};
        String selection =
                "item_id" + "=?";
        try {
            cursor = resolver.query(PodcastWaitingToListenContract.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                PlaylistItemRecord item = PlaylistItemRecord.fromCursor(cursor);
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * Runs the same query as findEntry but maps the row through
     * PodcastWaitingToListenContract.fromCursor. add relies on a null from here to decide whether
     * to insert.
     */
    public static PodcastWaitingToListen findByItemId(ContentResolver resolver, String itemId) {
        Cursor cursor = null;
        String[] selectionArgs = {itemId};
        String selection =
                "item_id" + "=?";
        try {
            cursor = resolver.query(PodcastWaitingToListenContract.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                PodcastWaitingToListen item = PodcastWaitingToListenContract.fromCursor(cursor);
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Queries only _id and counts the rows in the cursor. A null cursor or a failing query counts
     * as 0.
     */
    public static int count(ContentResolver resolver) {
        Cursor cursor;
        try {
            cursor = resolver.query(PodcastWaitingToListenContract.CONTENT_URI, new String[]{"_id"}, null, null, null);
            if (cursor == null) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * Unless the account has the extended limit, the list may hold at most 300 rows after
     * insertCount more are added. With 295 stored, adding 5 leaves 0 and is allowed, while adding
     * 6 gives -1 and is refused, with a short toast when showMessage is true.
     */
    public static final boolean canAddMore(Context context, int insertCount, boolean showMessage) {
        AccountManager2 am = AccountManager2.getInstance();
        if (am.hasExtendedSongLimit()) {
            return true;
        }

        int totalCount = count(context.getContentResolver()) + insertCount;
        int count = 300 - totalCount;
        if (count >= 0) {
            return true;
        } else {
            if (showMessage) {
                Toast.makeText(
                        context,
                        "已達數量上限，無法加入待播", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Sets sort_index on the row with the given _id. Errors are printed and ignored, so insert
     * still returns the id even when this update fails.
     */
    private static void updateSortIndex(ContentResolver resolver, long itemId, int sort_index) {
        try {
            String where = "_id=?";
            String _id = String.valueOf(itemId);
            String[] selectionArgs = {_id};
            ContentValues values = new ContentValues();
            values.put("sort_index", sort_index);
            resolver.update(PodcastWaitingToListenContract.CONTENT_URI, values, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

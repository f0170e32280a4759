/*
 * Loads image albums from MediaStore on the loader's background thread. AccountManager2's
 * open-album value chooses the mode. "2" lists every image bucket. Any other value lists only
 * buckets whose sample image lies under the app's album directory and whose name is a Feeling Wall
 * download folder. Both modes then count the images in each bucket. Each onStartLoading forces a
 * fresh load, which replaces the albums field with a new list.
 */
package com.melnolin.gPhone.FeelingWall;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.melnolin.account.AccountManager2;
import com.melnolin.model.FeelingWallPhotoAlbumInfo;
import com.melnolin.provider.FeelingWallDownloadContract;
import com.melnolin.utility.MelnolinFileUtility;

import java.io.File;
import java.util.ArrayList;

public class FeelingWallSelectAlbumLoader extends AsyncTaskLoader<ArrayList<FeelingWallPhotoAlbumInfo>> {
    private final static String TAG = "FeelingWallSelectAlbumLoader";
    /**
     * Each load builds a new list and returns it, so a delivered list is never changed afterwards.
     */
    private ArrayList<FeelingWallPhotoAlbumInfo> albums = new ArrayList<FeelingWallPhotoAlbumInfo>();
    private Context context;

    public FeelingWallSelectAlbumLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ArrayList<FeelingWallPhotoAlbumInfo> loadInBackground() {
        Log.e(TAG, "loadInBackground");

        albums = new ArrayList<FeelingWallPhotoAlbumInfo>();

        // getOpenAlbum must not return null, because equals is called on its result.
        String openedAlbum = AccountManager2.getInstance().getOpenAlbum();
        if (openedAlbum.equals("2")) {
            loadAllAlbums();
        } else {
            loadOnlyFeelingWallAlbums();
        }

        return albums;
    }

    private void loadAllAlbums() {
        Log.e(TAG, "loadOnlyFeelingWallPhotoAlbum");
        loadAllPhotoAlbums(context, albums);
        countPhotosPerAlbum(context, albums);
    }

    private void loadOnlyFeelingWallAlbums() {
        Log.e(TAG, "loadOnlyFeelingWallPhotoAlbum");
        queryFeelingWallAlbumsFromDB(context, albums);
        countPhotosPerAlbum(context, albums);
    }


    /**
     * Runs one query per album, matching BUCKET_ID against the title, which holds the bucket id.
     * The row count is stored as a string through setDate, so 12 images give "12". A bucket with
     * no rows keeps its previous date. Because the catch sits outside the loop, an exception in
     * one query ends counting for all later albums.
     */
    private void countPhotosPerAlbum(Context context, ArrayList<FeelingWallPhotoAlbumInfo> albums) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_ID
            };

            for (FeelingWallPhotoAlbumInfo album : albums) {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.BUCKET_ID + "=? ", new String[]{album.getTitle()},
                        MediaStore.Images.Media.BUCKET_ID + " DESC");

                cursor.moveToLast();
                if (cursor.getCount() > 0) {
                    album.setDate(String.valueOf(cursor.getCount()));
                }
                // Each cursor is closed inside the loop, so only a cursor left open by an
                // exception reaches finally.
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadAllPhotoAlbums(Context context, ArrayList<FeelingWallPhotoAlbumInfo> albums) {
        Log.e(TAG, "loadAllPhotoAlbum");
        Cursor cursor = null;
        try {
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
            // The provider wraps the selection in parentheses, which gives WHERE (1) GROUP BY
            // (2),(3). That applies no filter and groups by the second and third projection
            // columns, bucket id and display name, so there is one row per bucket.
            cursor = context.getContentResolver().query(images, projection, "1) GROUP BY (2),(3", null, null);

            cursor.moveToFirst();

            if ((cursor != null) && (cursor.getCount() > 0)) {
                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                    FeelingWallPhotoAlbumInfo album = new FeelingWallPhotoAlbumInfo();
                    // The title holds the bucket id, the cover the display name, and url one image
                    // path from the bucket. The counting and folder-name filter steps depend on
                    // this mapping.
                    album.setTitle(id);
                    album.setCover(name);
                    album.setUrl(url);

                    albums.add(album);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void queryFeelingWallAlbumsFromDB(Context context, ArrayList<FeelingWallPhotoAlbumInfo> albums) {
        Log.e(TAG, "findFeelingWallAlbumFromDB");

        Cursor cursor = null;
        try {

            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

            // Uses the same grouping trick as loadAllPhotoAlbums, giving one row per bucket.
            cursor = context.getContentResolver().query(images, projection, "1) GROUP BY (2),(3", null, null);
            if (cursor != null)
                cursor.moveToFirst();
            else
                return;

            if ((cursor != null) && (cursor.getCount() != 0)) {
                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                    // The trailing separator keeps sibling folders out. With an album dir of
                    // "/s/A", "/s/A/p.jpg" matches but "/s/AB/p.jpg" does not. Only the single
                    // path that the grouped row carries is tested.
                    String dirPath = MelnolinFileUtility.getAlbumDir(context) + File.separator;
                    if (url.contains(dirPath)) {
                        FeelingWallPhotoAlbumInfo album = new FeelingWallPhotoAlbumInfo();
                        album.setTitle(id);
                        album.setCover(name);
                        album.setUrl(url);
                        albums.add(album);
                    }
                } while (cursor.moveToNext());
            } else {
                // Returning here leaves the method before the download-folder filter runs, and
                // finally still closes the cursor.
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // keep only albums whose name is a Feeling Wall download folder
        ArrayList<String> fwNames = new ArrayList<String>();
        // Collects each distinct destination folder name recorded in the download provider.
        final Cursor c = context.getContentResolver().query(FeelingWallDownloadContract.CONTENT_URI,
                new String[]{"distinct COL_DEST_DIR_NAME"}, null, null, null);
        if (c.moveToFirst()) {
            do {
                fwNames.add(c.getString(c.getColumnIndexOrThrow("COL_DEST_DIR_NAME")));
            } while (c.moveToNext());
        }
        c.close();

        // Walks backward, so removing index i never shifts an index that has not been visited yet.
        // The match is an exact comparison with the display name.
        for (int i = albums.size() - 1; i >= 0; i--) {
            if (!fwNames.contains(albums.get(i).getCover())) {
                albums.remove(i);
            }
        }
        fwNames.clear();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // No result is kept between starts, so each start reloads from scratch.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // super.onReset runs first, then any load still in progress is cancelled.
        onStopLoading();
    }
}

/*
 * Downloads a banner image and server-listed album photos to local storage on a background thread,
 * keeping a content-provider table of download records in step with the server. The thread first
 * gets a banner URL through an authenticated POST and XML parse, then saves it as a PNG unless a
 * file of that name already exists. It next fetches the album list with a version code. When that
 * code calls for it, the table is reconciled with the list: dropped albums and photos are removed
 * from the table, the media store and disk, and new URLs are inserted with an empty destination.
 * Each record lacking a local file is then downloaded as JPEG through the media store, its path is
 * written back, and the service stops itself.
 */
package com.melnolin.gPhone.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.FileUtility;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.account.AccountPrefs;
import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.FeelingWall.FeelingWallAlbum;
import com.melnolin.provider.FeelingWallDownloadContract;
import com.melnolin.provider.MelnolinContentManager;
import com.melnolin.utility.MelnolinFileUtility;
import model.FeelingWallDownload;
import bitmap.BitmapDecoder;
import bitmap.BitmapResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeelingWallDownloadService extends Service {

	private static final String TAG = FeelingWallDownloadService.class.getSimpleName() ;
	/**
	 * Holds the worker while it runs and is set back to null when its run method ends; onCreate
	 * starts a thread only while this is null.
	 */
	private Thread downloadThread = null;
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. The separator is appended to the base so that a sibling with the same prefix does not
	 * match: base /a/Albums and target /a/Albums2/x give false. The base itself also gives false,
	 * because "/a/Albums" does not start with "/a/Albums/". If either path cannot be made
	 * canonical, the result is false.
	 */
	private static boolean isInsideDir(final String baseDir, final String path) {
		try {
			final String base = new File(baseDir).getCanonicalPath();
			final String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The file name is "FW_B" plus the file name taken from the URL. An unchanged banner URL
	 * therefore reuses the file already on disk and only refreshes the stored preference, while a
	 * changed URL produces a new path. After a successful download, the previously stored path is
	 * deleted if it differs, so the preference keeps tracking a single banner file.
	 */
	private void downloadBanner(final Context context,final String srcUrl) {
		Log.e(TAG, "downloadFeelingWallBanner");
		final String feelingWallDir = MelnolinFileUtility.getPhotoDir(context);
		final String photoName = "FW_B" + FileUtility.getFileName(srcUrl);
		final String toPath = feelingWallDir + File.separator + photoName;
		
		Log.e(TAG, "downloadFeelingWallBanner: " + toPath);
		// An existing file is taken as complete; its size and content are not checked.
		if (FileUtility.exists(toPath)) {
			//Photo File exists
			AccountPrefs.getInstance().putString(this, "FEELING_WALL_BANNER_PHOTO_PATH", toPath);
			return;
		}
		//Photo file not found, download new one.
		final boolean ret = downloadPhoto(context,srcUrl,toPath,false,Bitmap.CompressFormat.PNG);
		/**
		 * Delete the old photo if it differs from the new one
		 */
		if (ret) {
			String outPath = AccountPrefs.getInstance().getString(this, "FEELING_WALL_BANNER_PHOTO_PATH");
			if (!toPath.equals(outPath)) {
				FileUtility.deleteFile(outPath);
			}
			AccountPrefs.getInstance().putString(this, "FEELING_WALL_BANNER_PHOTO_PATH", toPath);
		}
	}
	
	/**
	 * Walks every record in the download table. Each photo goes to the album dir, then the
	 * record's dest dir name, then "Melnolin_FwDp_" plus the file name taken from the source URL.
	 * For example, dir "Spring" and a URL ending in sunset.jpg give <album
	 * dir>/Spring/Melnolin_FwDp_sunset.jpg.
	 */
	private void downloadPhotos(final Context context) {
		Log.e(TAG, "downloadFeelingWallPhoto");
		final ArrayList<FeelingWallDownload> dbList = new ArrayList<FeelingWallDownload>();
		queryDownloadRecords(this, dbList);
		for (FeelingWallDownload feelingWallDownload : dbList) {
			Log.e(TAG,"feelingWallDownload.getDownloadType(): " + feelingWallDownload.getDownloadType());
			Log.e(TAG,"feelingWallDownload.getSrcUrl(): " + feelingWallDownload.getSrcUrl());
			Log.e(TAG,"feelingWallDownload.getDestUrl(): " + feelingWallDownload.getDestUrl());
			Log.e(TAG,"feelingWallDownload.getDestDirName(): " + feelingWallDownload.getDestDirName());
			final String feelingWallDir = MelnolinFileUtility.getAlbumDir(context);
			final String toPhotoDir = feelingWallDir + File.separator + feelingWallDownload.getDestDirName();
			final String toPhotoName = "Melnolin_FwDp_" + FileUtility.getFileName(feelingWallDownload.getSrcUrl());
			final String toPhotoPath = toPhotoDir + File.separator + toPhotoName;
			// The dir name comes from the server's album name, so a name containing ".." or
			// separators could resolve outside the album folder. Such records are skipped
			// entirely, with no download and no table update.
			if (!isInsideDir(feelingWallDir, toPhotoPath)) {
				Log.e(TAG, "skip photo outside album folder: " + toPhotoPath);
				continue;
			}
			// The album subfolder is created before saving, because the save writes directly to
			// this path.
			FileUtility.makeDirectory(toPhotoDir);
			// The destination is recorded only when the download succeeds. After a failed download
			// the file is still missing, so the next run tries again.
			if (!FileUtility.exists(toPhotoPath)) {
				final boolean ret = downloadPhoto(context,feelingWallDownload.getSrcUrl(),toPhotoPath,true,Bitmap.CompressFormat.JPEG);
				if (ret) {
					updateDestUrl(context,feelingWallDownload.getSrcUrl(),toPhotoPath);
				}
			} else {
				// A file that is already present but has no recorded destination only gets its
				// path written back; it is not downloaded again.
				if (TextUtils.isEmpty(feelingWallDownload.getDestUrl())) {
					updateDestUrl(context,feelingWallDownload.getSrcUrl(),toPhotoPath);
				}
			}
		}
	}
	
	/**
	 * Download single photo file from srcPhotoUrl and save it to destPhotoUrl.
	 */
	private boolean downloadPhoto(final Context context,final String srcPhotoUrl, final String destPhotoUrl,final boolean addToDb,final Bitmap.CompressFormat toFormat) {
		boolean updated = false;
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			// Any exception from opening the connection through saving is caught here, and the
			// method then returns false.
			inputStream = HttpUtility.openConnectionFollowRedirects(srcPhotoUrl).getInputStream();
			bufferedInputStream = new BufferedInputStream(inputStream);
			Log.e(TAG,"downloadPhoto() destPhotoUrl: " + destPhotoUrl);
			// If decoding fails, updated stays false and nothing is written.
			final BitmapResult result = BitmapDecoder.decode(context, bufferedInputStream, true);
			if (result.isSuccess()) {
				boolean saved = false;
				// With addToDb, the bitmap is saved through the media store helper, and success
				// means that helper returned non-null. Otherwise the bitmap is written straight to
				// the file and its boolean result is used.
				if (addToDb) {
					saved = FileUtility.saveBitmapToMediaStore(context, destPhotoUrl, result.getBitmap(), toFormat) != null;
				} else {
					saved = FileUtility.saveBitmap(destPhotoUrl, result.getBitmap(), toFormat);
				}
				if (saved) {
					updated = true;
				}
				// The bitmap is recycled whether or not the save worked, since nothing uses it
				// after this point.
				result.getBitmap().recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The buffered stream is closed first, then the raw one; either may still be null if
			// opening failed.
			MelnolinFileUtility.closeStreams(bufferedInputStream, null);
			MelnolinFileUtility.closeStreams(inputStream, null);
		}
		return updated;
	}
	
	/**
	 * Sets the destination path on every row whose source URL matches and returns the number of
	 * rows changed.
	 */
	private static int updateDestUrl(final Context context,final String srcUrl,final String destPhotoUrl) {
		Log.e(TAG,"updateDestUrl() destPhotoUrl: " + destPhotoUrl);
		final ContentValues values = new ContentValues();
		values.put("COL_DEST_URL", destPhotoUrl);
		final int ret = context.getContentResolver().update(FeelingWallDownloadContract.CONTENT_URI, values,  "COL_SRC_URL=?", new String[]{srcUrl});
		return ret;
	}
	
	/**
	 * Finds media store images whose DATA column equals the path and deletes each one by its _ID,
	 * one delete per row. A null cursor, no match, or an exception leaves the media store as it
	 * was, and the cursor is closed in every case.
	 */
	private static void deleteMediaByPath(final Context context,final String path) {
		Cursor imageCursor = null;
		try {
			final String projection[] = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			imageCursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ",
					new String[] { path }, null);
			if (imageCursor == null) {
				return;
			}
			// Calling moveToFirst on an empty cursor does no harm, because the count check returns
			// before any column is read.
			imageCursor.moveToFirst();
			if (imageCursor.getCount() == 0) {
				return;
			}
			do {
				final String id = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				context.getContentResolver().delete( 
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?",
						new String[] { id });
			} while (imageCursor.moveToNext());	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imageCursor != null) {
				imageCursor.close();
			}
		}
	}
	
	/**
	 * Returns the bucket id of an image whose bucket display name equals bucketName and whose path
	 * contains <album dir>/bucketName. It returns an empty string if nothing matches, the cursor
	 * is null, or the query throws. Checking the path as well as the name keeps a same-named
	 * bucket elsewhere on the device from being picked. Rows are sorted by bucket id in descending
	 * order, so the highest matching id is returned.
	 */
	private static String findBucketId(final Context context,final String bucketName) {
		Cursor imageCursor = null;
		try {
			final String albumPath = MelnolinFileUtility.getAlbumDir(context) + File.separator + bucketName;
			final String projection[] = { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,MediaStore.Images.Media.BUCKET_ID};
			imageCursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ",
					new String[] { bucketName }, MediaStore.Images.Media.BUCKET_ID + " DESC");
			if (imageCursor == null) {
				return "";
			}
			imageCursor.moveToFirst();
			if (imageCursor.getCount() == 0) {
				return "";
			}
			do {
				final String name = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				final String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				final String id = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
				// The test uses contains, not startsWith, so any path that has the album path
				// anywhere inside it counts as a match.
				if (path.contains(albumPath)) {
					imageCursor.close();
					return id;
				}
			} while (imageCursor.moveToNext());	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imageCursor != null) {
				imageCursor.close();
			}
		}
		return "";
	}

	/**
	 * onDestroy only logs, so stopping the service this way does not halt a worker thread that is
	 * still running.
	 */
	public static void stopDownloadService(final Context context) {
		Intent intent = new Intent(context, FeelingWallDownloadService.class);
		context.stopService(intent);
	}
	
	/**
	 * POSTs the account's auth query to the "feeling_wall_banner" endpoint. It returns the text of
	 * the first url element found directly inside a banner element. If there is no such element,
	 * or any step throws, it returns an empty string.
	 */
	private String requestBannerUrl(){
		Log.e(TAG,"requestFeelingWallBannerFromServer");
		String strBannerUrl = "";
		try {
			final AccountManager2 oMelnolinAccount = AccountManager2.getInstance();
			final String strLoginParams = oMelnolinAccount.buildAuthQuery();
			final String strRequestURL = MelnolinApiHelper.getUrl(this, "feeling_wall_banner");
			final boolean isHttpRequest = false;
			final String strResult = HttpUtility.post(this, strRequestURL, strLoginParams, isHttpRequest);
			Log.e(TAG,"strResult: " + strResult);
			
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			final boolean processNS = false;
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, processNS);
			final StringReader inputStream = new StringReader(strResult);
			parser.setInput(inputStream);
			
			// nextTag moves to the root start tag and next steps past it, so the root element
			// itself is never tested as banner.
			parser.nextTag();
			int eventType = parser.next();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but strName is only used under START_TAG.
				final String strName = parser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG:
					if (strName.equals("banner")) {		        
						parser.require(XmlPullParser.START_TAG, null, "banner");
				        String tagName = "banner";
				        // Each child is either read or skipped whole, so the first end tag this
				        // loop meets is the banner's own; text events are passed over.
				        while (parser.next() != XmlPullParser.END_TAG) {
				        	if (parser.getEventType() != XmlPullParser.START_TAG) {
				                continue;
				            }
				            tagName = parser.getName();
				            if(tagName.equals("url")) {
				            	return XmlUtility.readText(parser, "url");
				            } else {
				            	XmlUtility.skipElement(parser);
				            }
				        }
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strBannerUrl;
	}
	
	/**
	 * Returns the parsed version code, -1 for an empty response or any failure, and 0 when no
	 * version tag is present. An exception mid-parse returns -1, and the list keeps the albums
	 * added up to that point.
	 */
	private int requestAlbumList(final ArrayList<FeelingWallAlbum> outAlbumList) {
		Log.e(TAG,"requestFeelingWallAlbumFromServer");
		// Stays 0 unless a version tag with non-empty text is read.
		int serverDefaultAlbumListVersionCode = 0;
		try {
			final AccountManager2 oMelnolinAccount = AccountManager2.getInstance();
			final String strLoginParams = oMelnolinAccount.buildAuthQuery();
			final String strRequestURL = MelnolinApiHelper.getUrl(this, "feeling_wall_default_photo");
			final boolean isHttpRequest = false;
			final String strResult = HttpUtility.post(this, strRequestURL, strLoginParams, isHttpRequest);
			Log.e(TAG,"strResult: " + strResult);
			// An empty body counts as a failure (-1). A parsed body with no albums is different:
			// it returns 0 or the version, with an empty list.
			if (TextUtils.isEmpty(strResult)) {
				return -1;
			}
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			final boolean processNS = false;
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, processNS);
			final StringReader inputStream = new StringReader(strResult);
			parser.setInput(inputStream);
			
			// As with the banner, the root element is stepped over before the loop, so only its
			// descendants are matched.
			parser.nextTag();
			int eventType = parser.next();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				final String strName = parser.getName();
				switch(eventType) {
				case XmlPullParser.START_TAG:
					{
						// A new album object is made for every start tag, but it is kept only if
						// an album_name child is read inside an album element.
						FeelingWallAlbum oFeelingWallAlbum = new FeelingWallAlbum();
						if (strName.equals("default_album_list_version_code")) {
							final String strVersionCode = XmlUtility.readText(parser, "default_album_list_version_code");
							if (!TextUtils.isEmpty(strVersionCode)) {
								// A non-numeric version throws here, and the whole call then
								// returns -1.
								serverDefaultAlbumListVersionCode = Integer.valueOf(strVersionCode);
							}
						} else if (strName.equals("album")) {		        
							// Starts by looking for the start tag
							parser.require(XmlPullParser.START_TAG, null, "album");
					        String tagName = "album";
					        // The album is added to the list as soon as its album_name is read,
					        // and the same object keeps collecting urls. URLs that appear before
					        // or after the name therefore both end up in it. An album with no
					        // album_name is dropped along with its URLs, and two album_name tags
					        // add the same object twice.
					        while (parser.next() != XmlPullParser.END_TAG) {
					        	if (parser.getEventType() != XmlPullParser.START_TAG) {
					                continue;
					            }
					            tagName = parser.getName();
					            if(tagName.equals("album_name")) {
					            	oFeelingWallAlbum.setAlbumName(XmlUtility.readText(parser, "album_name"));
					            	//Put a new album to array list.
					            	outAlbumList.add(oFeelingWallAlbum);
					            } else if(tagName.equals("url")) {
					            	oFeelingWallAlbum.addUrl(XmlUtility.readText(parser, "url"));
					            } else {
					            	XmlUtility.skipElement(parser);
					            }
					        }
						}
						break;
					}
				case XmlPullParser.END_TAG:
					break;
				default:
				}
				eventType = parser.next();
			}
			for (FeelingWallAlbum feelingWallAlbum : outAlbumList) {
				Log.e(TAG,"FeelingWallAlbum: " + feelingWallAlbum.getAlbumName());
				for (String url : feelingWallAlbum.getUrls()) {
					Log.e(TAG,"srcUrl: " + url);
				}
			}
			Log.e(TAG,"serverDefaultAlbumListVersionCode: " + serverDefaultAlbumListVersionCode);
		} catch (Exception e) {
			e.printStackTrace();
			serverDefaultAlbumListVersionCode = -1;
		}
		return serverDefaultAlbumListVersionCode;
	}
	
	/**
	 * Appends each table row that fromCursor turns into a non-null item. The list is not cleared
	 * first, so callers clear it before querying again. A null cursor, an empty table, or an
	 * exception ends the call, keeping whatever was already appended.
	 */
	private void queryDownloadRecords(final Context context, final ArrayList<FeelingWallDownload> outList) {
		Log.e(TAG,"requestFeelingWallDownloadFromDB");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(FeelingWallDownloadContract.CONTENT_URI,
					null, null, null, null);
			if (c == null) {
				return ;
			}
			c.moveToFirst();
			if (c.getCount() == 0) {
				return ;
			}

			do {
				FeelingWallDownload item = FeelingWallDownloadContract.fromCursor(c);
				if (item != null) {
					outList.add(item);
				}
			} while (c.moveToNext());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Runs three passes: drop albums the server no longer lists, drop photo records whose source
	 * URL is no longer listed, then insert records for new URLs. The table is queried again before
	 * the second and third passes, so each pass sees the deletions made before it. An exception
	 * skips all later passes, and the deletions already made stay in place.
	 */
	private void updateDownloadRecords(final Context context,final ArrayList<FeelingWallAlbum> feelingWallAlbumList) {
		Log.e(TAG,"updateFeelingWallDownloadDB");
		try {
			final ArrayList<FeelingWallDownload> dbList = new ArrayList<FeelingWallDownload>();
			queryDownloadRecords(context, dbList);
			final ArrayList<String> serverList = new ArrayList<String>();
			for (FeelingWallAlbum feelingWallAlbum : feelingWallAlbumList) {
				serverList.add(feelingWallAlbum.getAlbumName());
			}
			/**
			 * Get all album directories from container
			 */
			final ArrayList<String> albumDirList = new ArrayList<String>();
			// Collects the distinct destination dir names; contains compares them with equals.
			for (FeelingWallDownload feelingWallDownload : dbList) {
				if (!albumDirList.contains(feelingWallDownload.getDestDirName())) {
					albumDirList.add(feelingWallDownload.getDestDirName());
				}
			}
			/**
			 * Find out if one album is deleted or not.
			 * If a album is deleted, corresponding photos should be deleted near the same time.
			 * Delete album directory also. 
			 */
			for (String albumDirName : albumDirList) {
				// An album is kept only when some server album name equals its dir name exactly,
				// including case and spacing.
				boolean needDeleteAlbum = true;
				for (String serverAlbumDirName : serverList) {
					if (serverAlbumDirName.equals(albumDirName)) {
						needDeleteAlbum = false;
						break;
					}
				}
				if (needDeleteAlbum) {
					//Delete FW Album from DB.
					context.getContentResolver().delete(FeelingWallDownloadContract.CONTENT_URI,
							"COL_DEST_DIR_NAME=? ", new String[]{albumDirName});
					//Delete FW Album from media store: "bucket_id=? AND bucket_display_name=?"
					String bucketId = findBucketId(context,albumDirName);
					// An empty bucket id means no matching media, so the media store delete is
					// skipped. The delete requires both the id and the name to match.
					if (!TextUtils.isEmpty(bucketId)) {
						context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"bucket_id=? AND bucket_display_name=?", new String[]{bucketId,albumDirName});
					}
					//Delete FW Album directory from disk
					final String photoDir = MelnolinFileUtility.getAlbumDir(context);
					final String folderPath = photoDir + File.separator + albumDirName;
					// Uses the same containment check as downloadPhotos, so a dir name that
					// resolves outside the album folder is never deleted recursively.
					if (isInsideDir(photoDir, folderPath)) {
						FileUtility.deleteDirectory(folderPath);
					}
				}
			}
			/**
			 * Find out deleted / added photo. 
			 */
			final ArrayList<String> serverUrls = new ArrayList<String>();
			for (FeelingWallAlbum album : feelingWallAlbumList) {
				for (String photoUrl : album.getUrls()) {
					serverUrls.add(photoUrl);
				}
			}
			/**
			 * Delete photos
			 * presuppose: photos have been deleted from folder when albums have been deleted.
			 */
			dbList.clear();
			// Queried again so that records already removed with their albums are not handled a
			// second time.
			queryDownloadRecords(context, dbList);
			for (FeelingWallDownload feelingWallDownload : dbList) {
				boolean needDeletePhoto = true;
				for (String serverPhotoUrl : serverUrls) {
					if (feelingWallDownload.getSrcUrl().equals(serverPhotoUrl)) {
						needDeletePhoto = false;
						break;
					}
				}
				if (needDeletePhoto) {
					context.getContentResolver().delete(FeelingWallDownloadContract.CONTENT_URI,
							"COL_SRC_URL=? ", new String[]{feelingWallDownload.getSrcUrl()});
					// The media store entry and the file are removed only when a destination was
					// recorded. A record that was never downloaded only loses its row.
					if (!TextUtils.isEmpty(feelingWallDownload.getDestUrl())) {
						deleteMediaByPath(context,feelingWallDownload.getDestUrl());
						FileUtility.deleteFile(feelingWallDownload.getDestUrl());
					}
				}
			}
			/**
			 * Add photos
			 */
			dbList.clear();
			// Queried again after the photo deletions; a server URL counts as new only if no
			// remaining record uses it as its source.
			queryDownloadRecords(context, dbList);
			final ArrayList<ContentProviderOperation> operaionList = new ArrayList<ContentProviderOperation>();
			for (FeelingWallAlbum album : feelingWallAlbumList) {
				final String albumName = album.getAlbumName();
				for (String photoUrl : album.getUrls()) {
					boolean needNewPhoto = true;
					for (FeelingWallDownload download : dbList) {
						if (download.getSrcUrl().equals(photoUrl)) {
							needNewPhoto = false;
							break;
						}
					}
					if (needNewPhoto) {
						// New rows get download type 1 and an empty destination, which
						// downloadPhotos treats as not yet downloaded. dbList is not updated
						// inside this loop, so a URL the server lists twice produces two inserts.
						final ContentProviderOperation operation = ContentProviderOperation.newInsert(FeelingWallDownloadContract.CONTENT_URI)
						.withValue("COL_DOWNLOAD_TYPE", 1)
						.withValue("COL_SRC_URL", photoUrl)
						.withValue("COL_DEST_URL", "")
						.withValue("COL_DEST_DIR_NAME", albumName)
						.build();
						operaionList.add(operation);	
					}
				}
			}
			// All inserts are sent together in one batch to the given provider authority.
			MelnolinContentManager.applyBatch(context.getContentResolver(), "com.melnolin.gPhone.provider" ,operaionList);
			dbList.clear();
			serverList.clear();
			albumDirList.clear();
			serverUrls.clear();
			operaionList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG,"onCreate()");
		if (downloadThread == null) {
			// Each step runs in order on this thread: banner request and download, album list
			// request, an optional table sync, then photo downloads.
			downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String bannerUrl = requestBannerUrl();
						downloadBanner(FeelingWallDownloadService.this, bannerUrl);
						
						final ArrayList<FeelingWallAlbum> feelingWallAlbumList = new ArrayList<FeelingWallAlbum>();
						int defaultAlbumListVersionCode = requestAlbumList(feelingWallAlbumList);
						/**
						 * Retrieve the default album list version number and compare with
						 * the local one
						 */
						final int deviceDefaultAlbumListVersionCode = AccountPrefs.getInstance().getInt(FeelingWallDownloadService.this, "DEFAULT_ALBUM_LIST_VERSION_CODE", 0);
						/**
						 * Update local album list according to server album list
						 * When defaultAlbumListVersionCode = Error
						 * should not do anything.
						 */
						final boolean needUpdateAlbum = (defaultAlbumListVersionCode != -1);
						// -1 means the album request returned an empty body or failed, so local records stay
						// untouched. 0 (no version tag, or a literal 0) always forces a sync.
						// Otherwise the sync runs only when the server version is strictly newer:
						// with 3 stored, server 4 syncs and server 3 does not.
						if (needUpdateAlbum &&
								(defaultAlbumListVersionCode == 0 || defaultAlbumListVersionCode > deviceDefaultAlbumListVersionCode)) {
							//Update local album list according to server album list
							updateDownloadRecords(FeelingWallDownloadService.this,feelingWallAlbumList);
							//Save the new version of album list
							AccountPrefs.getInstance().putInt(FeelingWallDownloadService.this, "DEFAULT_ALBUM_LIST_VERSION_CODE", defaultAlbumListVersionCode);
						} 
						// Runs whether or not the sync happened, so records left from earlier runs
						// still get fetched.
						downloadPhotos(FeelingWallDownloadService.this);
						// Reached only if every earlier step finishes without an exception; after
						// an exception the service is not stopped here.
						FeelingWallDownloadService.this.stopSelf();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared after either success or an exception.
					downloadThread = null;
				}
			});
			downloadThread.start();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG,"onDestroy()");
	}
	
	/**
	 * Returning null means binding gives no interface, so the service is used by starting and
	 * stopping it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG,"onBind()");
		return null;
	}

}

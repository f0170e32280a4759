/*
 * Fetches a user's collected albums, podcasts, singers and song details by posting form-encoded
 * requests built from the context, user id and ticket given at construction. Each method gets its
 * endpoint URL from MelnolinApiHelper, posts with HttpUtility, then checks the response's status
 * element. A status of "0" is success. "-1" or "-2" calls
 * DuplicateLoginExceptionHandlerActivity.switchUi and then fails, and any other value fails. The
 * album, singer and song calls throw on a bad status and return null on an empty body, while the
 * podcast call catches every failure and returns null.
 */
package com.melnolin.gPhone.MelnolinApi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.Album;
import com.melnolin.model.Podcast;
import com.melnolin.model.Singer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import elementparser.CategoryXmlParser;

public class CollectApi {
	private static final String TAG = "a";
	private Context context;
	private String userId;
	private String ticket;
	/**
	 * Set to the request body just before each post, so after any call it holds the most recent
	 * body sent.
	 */
	private String debugMessage;

	public CollectApi(Context c, String userId, String ticket) {
		this.context = c;
		this.userId = userId;
		this.ticket = ticket;
	}

	/**
	 * Posts to getcollect with type=0 and turns each album element into an Album. An empty
	 * response returns null, and a successful response without album elements returns an empty
	 * list.
	 */
	public ArrayList<Album> getAlbumCollect(long timeStamp) throws Exception {
		String url = MelnolinApiHelper
				.getRequestUrl(context, "getcollect");
		// The body keeps a trailing &. For example, timeStamp 1500 gives
		// from=android&ticket=T&userid=U&type=0&ts=1500&.
		String contents = String.format("from=android&ticket=%s&"
				+ "userid=%s&" + "type=0&", ticket, userId);
		contents = contents + "ts=" + String.valueOf(timeStamp) + "&";
		this.debugMessage = contents;
		String xml = HttpUtility.post(context, url, contents, false);

		if (TextUtils.isEmpty(xml))
			return null;

		String statusStr = XmlUtility.getElementText(xml, "status");
		if (TextUtils.isEmpty(statusStr))
			throw new Exception(
					"return status failed, cannot get TYPE_Album collect");

		// The checks run in order: missing status, then -1 or -2, then anything other than 0. Only
		// "0" reaches the element parsing.
		if (statusStr.equals("-1") || statusStr.equals("-2")) {
			DuplicateLoginExceptionHandlerActivity.switchUi(context);
			throw new Exception(
					"return status failed, cannot get TYPE_Album collect");
		}

		if (!statusStr.equals("0")) {
			throw new Exception(
					"return status failed, cannot get TYPE_Album collect");
		}

		List<Map<String, String>> elements = XmlUtility.getElementList(xml,
				"album");
		ArrayList<Album> result = new ArrayList<Album>();
		for (Map<String, String> elem : elements) {
			Album item = new Album();

			// Each setter receives the text of exactly the element key paired with it here.
			item.setAlbumId(elem.get("album_title"));
			item.setCoverUrl(elem.get("singer"));
			item.setTitle(elem.get("album_id"));
			item.setReleaseDate(elem.get("pic_url"));
			item.setLanguage(elem.get("r_date"));
			item.setVipFlag(elem.get("rights"));
			// Song count and timestamp default to 0 and are overwritten only when the element is
			// non-empty, so a missing sort_index or ts never throws, though a non-numeric one
			// does.
			item.setSongCount(0);
			if (!TextUtils.isEmpty(elem.get("sort_index")))
				item.setSongCount(Integer.parseInt(elem.get("sort_index")));
			item.setSummary(elem.get("isdelete"));
			item.setTimestamp(0L);
			if (!TextUtils.isEmpty(elem.get("ts")))
				item.setTimestamp(Long.valueOf(elem.get("ts")));
			
			result.add(item);
		}
		return result;
	}

	/**
	 * Declares no exception: any parse error or bad status below is caught at the end and turned
	 * into a null result.
	 */
	public ArrayList<Podcast> getPodcastCollect(long timeStamp) {
		// collect podcast
		String url = MelnolinApiHelper.getRequestUrl(context,
				"collect_podcast");
		String contents = String.format("from=android&ticket=%s&"
				+ "userid=%s&", ticket, userId);
		contents = contents + "ts=" + String.valueOf(timeStamp) + "&";
		// Only this request sends appver; the album, singer and song bodies don't.
		contents = contents
				+ "appver="
				+ DeviceUtility.getAppVersion(context)
				+ "&";
		this.debugMessage = contents;
		String xml = HttpUtility.post(context, url, contents, false);

		String TAG_RESULT = "result";
		String TAG_STATUS = "status";
		String TAG_REASON = "reason";
		String TAG_TOTAL = "totals";
		String TAG_PODCASTS = "podcast";

		// Stays null when the body is empty, so an empty response and any failure both return
		// null.
		ArrayList<Podcast> result = null;
		try {
			if (!TextUtils.isEmpty(xml)) {
				XmlPullParser parser = XmlPullParserFactory.newInstance()
						.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				parser.setInput(new StringReader(xml));
				// Moves to the root start tag, so the loop's first event is that tag rather than
				// START_DOCUMENT.
				parser.nextTag();

				// parse collected podcasts
				result = new ArrayList<Podcast>();

				int eventType = parser.getEventType();
				Podcast item = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String name = null;
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equals(TAG_RESULT)) {
							// skip xml beginning
							break;
						} else if (name.equals(TAG_STATUS)) {
							// Exceptions thrown for a bad status are caught below, so the method
							// returns null, after switchUi has already run for -1 or -2.
							String statusStr = XmlUtility.readText(parser,
									TAG_STATUS);
							if (TextUtils.isEmpty(statusStr))
								throw new Exception(
										"return status failed, cannot get TYPE_Podcast collect");

							if (statusStr.equals("-1")
									|| statusStr.equals("-2")) {
								DuplicateLoginExceptionHandlerActivity
										.switchUi(context);
								throw new Exception(
										"return status failed, cannot get TYPE_Podcast collect");
							}

							if (!statusStr.equals("0")) {
								throw new Exception(
										"return status failed, cannot get TYPE_Podcast collect");
							}
						} else if (name.equals(TAG_REASON)) {
							String reason = XmlUtility.readText(parser,
									TAG_REASON);
							// not handle yet
						} else if (name.equals(TAG_TOTAL)) {
							String total = XmlUtility.readText(parser,
									TAG_TOTAL);
							Log.e(TAG, "Podcast from server: " + total);
						} else if (name.equals(TAG_PODCASTS)) {
							// Reads one podcast element through CategoryXmlParser and appends it.
							// Podcasts read before a failing status are discarded with the list
							// when the catch sets it to null.
							item = CategoryXmlParser.readPodcast(
									parser, null, TAG_PODCASTS);
							result.add(item);
						}
						break;
					}
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Sends the same request as the album call but with type=1, and turns each singer element into
	 * a Singer.
	 */
	public ArrayList<Singer> getSingerCollect(long timeStamp)
			throws Exception {
		// get singer collect
		String url = MelnolinApiHelper
				.getRequestUrl(context, "getcollect");
		String contents = String.format("from=android&ticket=%s&"
				+ "userid=%s&" + "type=1&", ticket, userId);
		contents = contents + "ts=" + String.valueOf(timeStamp) + "&";
		this.debugMessage = contents;
		String xml = HttpUtility.post(context, url, contents, false);

		
		if (TextUtils.isEmpty(xml))
			return null;

		String statusStr = XmlUtility.getElementText(xml, "status");
		if (TextUtils.isEmpty(statusStr))
			throw new Exception(
					"return status failed, cannot get TYPE_Singer collect");

		if (statusStr.equals("-1") || statusStr.equals("-2")) {
			DuplicateLoginExceptionHandlerActivity
					.switchUi(context);
			throw new Exception(
					"return status failed, cannot get Singer collect");
		}

		if (!statusStr.equals("0")) {
			throw new Exception(
					"return status failed, cannot get Singer collect");
		}

		List<Map<String, String>> elements = XmlUtility.getElementList(xml,
				"singer");
		ArrayList<Singer> result = new ArrayList<Singer>();
		for (Map<String, String> elem : elements) {
			Singer item = new Singer();

			item.setAlias(elem.get("singer"));
			item.setId(elem.get("singer_id"));
			item.setName(elem.get("singer_pic"));
			item.setBio(elem.get("rights"));
			// Unlike the album loop, sort_index and ts are parsed with no emptiness check, so a
			// singer element missing either throws NumberFormatException and the whole call fails.
			item.setRank(Integer.parseInt(elem.get("sort_index")));
			item.setRegion(elem.get("isdelete"));
			item.setPlayCount(Long.valueOf(elem.get("ts")));// for timestamp
			
			result.add(item);
		}
		return result;
	}

	/**
	 * Reads song ids from the first column of a content-provider query, sends them comma-joined to
	 * song_info, and returns the response's DATA element maps.
	 */
	@SuppressWarnings("deprecation")
	public List<Map<String, String>> getSongCollect(long timeStamp, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) throws Exception {
		// first get songids, then get song info
		String url = MelnolinApiHelper.getRequestUrl(context, "song_info");
		Cursor cursor = context.getContentResolver().query(uri, projection,
				selection, selectionArgs,
				sortOrder);
		// A null cursor or one with no rows returns null before any request is sent.
		if (null == cursor)
			return null;
		cursor.moveToFirst();
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		StringBuilder builder = new StringBuilder();
		do {
			String songId = cursor.getString(0); // first element is song id
			builder.append(songId);
			builder.append(",");
		} while (cursor.moveToNext());
		cursor.close();
		// Removes the comma left after the last id: ids 12 and 34 build "12,34," and send "12,34".
		// At least one row exists here, so the builder is never empty.
		String songIds = builder.substring(0, builder.length() - 1);// remove
																	// last ,
		Log.e(TAG, "songids: " + songIds);

		// get song info
		String contents = String.format("from=android&ticket=%s&"
				+ "userid=%s&" + "songid=%s&", ticket, userId, songIds);
		contents = contents + "ts=" + String.valueOf(timeStamp) + "&";
		this.debugMessage = contents;
		String xml = HttpUtility.post(context, url, contents, false);

		if (TextUtils.isEmpty(xml))
			return null;

		String statusStr = XmlUtility.getElementText(xml, "status");
		if (TextUtils.isEmpty(statusStr))
			throw new Exception(
					"return status failed, cannot get Song collect");

		if (statusStr.equals("-1") || statusStr.equals("-2")) {
			DuplicateLoginExceptionHandlerActivity
					.switchUi(context);
			throw new Exception(
					"return status failed, cannot get Song collect");
		}

		if (!statusStr.equals("0")) {
			throw new Exception(
					"return status failed, cannot get Song collect");
		}
		// Returned as XmlUtility's key-to-text maps, without conversion into a model type.
		List<Map<String, String>> elements = XmlUtility.getElementList(xml,
				"DATA");
		Log.e(TAG, xml);
		return elements;
	}
}

/*
 * Sends a paged "search_song" request and parses the reply into status, reason, paging counts and
 * a list of Song objects. parseResponse scans events from the current one onward and reads the
 * text of known tags. Each song element is handed to parseSong, which fills one Song field by
 * field until that song's end tag. The four paging numbers are parsed only when their text is
 * non-empty; otherwise they keep the int default of 0.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SearchSongApi extends
		XmlResultApi<SearchSongApi.Result> {

	/**
	 * Declared as an inner class, not a static one, so an instance needs an enclosing
	 * SearchSongApi, which parseResponse supplies.
	 */
	public class Result {
		public String status;
		public String reason;
		public int mTotal;
		public int mCurrentPage;
		public int mTotalPage;
		public int mEveryPageRec;
		private ArrayList<Song> list;

		/**
		 * Returns null, not an empty list, when no song was parsed, so callers must null-check the
		 * result.
		 */
		public ArrayList<Song> getList() {
			if (list != null && list.size() > 0)
				return list;
			else
				return null;
		}
	}

	private static final String TAG = SearchSongApi.class.getSimpleName();

	private static final String API_TAG = "search_song";

	private static final String ns = null;

	public SearchSongApi(Context context) {
		super(context, API_TAG, false);
	}

	/**
	 * page goes before keyword, which is URL-encoded. Each is closed by "&".
	 */
	public void search(String keyword, int page) {
		// For example, page 2 with keyword "rock" produces the auth query followed by
		// "page=2&keyword=rock&".
		String url = AccountManager2.getInstance().buildAuthQuery() + "page="
				+ page + "&" + "keyword=" + Uri.encode(keyword) + "&";
		super.execute(url);
	}

	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		Result returnValue = new Result();
		returnValue.list = new ArrayList<Song>();
		int eventType = parser.getEventType();
		// Here the current event is checked first and next() runs at the end of the body, so the
		// event the parser is on when the method starts is also processed.
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();

				if (tagName.equals("status")) {
					returnValue.status = XmlUtility.readText(parser, "status");
				} else if (tagName.equals("reason")) {
					returnValue.reason = XmlUtility.readText(parser, "reason");
				} else if (tagName.equals("totals")) {
					String totals = XmlUtility.readText(parser, "totals");
					if (!TextUtils.isEmpty(totals)) {
						Log.e(TAG, "get tag totals: " + totals);
						// Only emptiness is checked; text such as "12a" makes Integer.valueOf
						// throw NumberFormatException, which ends parsing.
						returnValue.mTotal = Integer.valueOf(totals);
					} else {
						Log.e(TAG, "get tag totals: null");
					}
				} else if (tagName.equals("current_page")) {
					String current_page = XmlUtility.readText(parser,
							"current_page");
					if (!TextUtils.isEmpty(current_page)) {
						Log.e(TAG, "get tag current_page: " + current_page);
						returnValue.mCurrentPage = Integer.valueOf(current_page);
					} else {
						Log.e(TAG, "get tag current_page: null");
					}
				} else if (tagName.equals("total_page")) {
					String total_page = XmlUtility.readText(parser,
							"total_page");
					if (!TextUtils.isEmpty(total_page)) {
						Log.e(TAG, "get tag total_page: " + total_page);
						returnValue.mTotalPage = Integer.valueOf(total_page);
					} else {
						Log.e(TAG, "get tag total_page: null");
					}
				} else if (tagName.equals("every_page_rec")) {
					String every_page_rec = XmlUtility.readText(parser,
							"every_page_rec");
					if (!TextUtils.isEmpty(every_page_rec)) {
						Log.e(TAG, "get tag every_page_rec: " + every_page_rec);
						returnValue.mEveryPageRec = Integer
								.valueOf(every_page_rec);
					} else {
						Log.e(TAG, "get tag every_page_rec: null");
					}
				} else if (tagName.equals("song")) {
					// parseSong returns with the parser on this song's end tag, and the next() at
					// the end of the loop moves past it.
					returnValue.list.add(parseSong(parser, "song"));
				}

			}
			eventType = parser.next();
		}
		return returnValue;
	}

	public Song parseSong(XmlPullParser parser, String parseTag)
			throws IOException, XmlPullParserException {
		// Precondition: the parser must be on a START_TAG named parseTag, or require throws
		// XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, ns, parseTag);
		Song retSong = new Song();
		// The loop ends at the first END_TAG it meets, so every child must be consumed through its
		// own end tag by readText or skipElement; otherwise the loop would stop inside the song.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String tagName = parser.getName();
			// Several tags are stored through setters with different names: songid goes to Guid,
			// album_id to PodcastId, singer to Author, singer_id to Description, singer_pic_url to
			// PubDate, mv_play_url to Hash and rights to Type. Code that reads a Song must use the
			// matching getters.
			if (tagName.equals("title")) {
				retSong.setTitle(XmlUtility.readText(parser, "title"));
			} else if (tagName.equals("songid")) {
				retSong.setGuid(XmlUtility.readText(parser, "songid"));
			} else if (tagName.equals("album_title")) {
				retSong.setAlbum(XmlUtility.readText(parser, "album_title"));
			} else if (tagName.equals("album_id")) {
				retSong.setPodcastId(XmlUtility.readText(parser, "album_id"));
			} else if (tagName.equals("singer")) {
				retSong.setAuthor(XmlUtility.readText(parser, "singer"));
			} else if (tagName.equals("singer_id")) {
				retSong.setDescription(XmlUtility.readText(parser, "singer_id"));
			} else if (tagName.equals("singer_pic_url")){
				retSong.setPubDate(XmlUtility.readText(parser, "singer_pic_url"));
			} else if (tagName.equals("mv_play_url")) {
				retSong.setHash(XmlUtility.readText(parser, "mv_play_url"));
			} else if (tagName.equals("pic_url")) {
				retSong.setImageUrl(XmlUtility.readText(parser, "pic_url"));
			} else if (tagName.equals("play_url")) {
				retSong.setMediaUrl(XmlUtility.readText(parser, "play_url"));
			} else if (tagName.equals("rights")) {
				retSong.setType(XmlUtility.readText(parser, "rights"));
			} else {
				// Unknown tag, skip it.
				XmlUtility.skipElement(parser);

			}
		}
		// Confirms the loop stopped on this song's own end tag, not on some other element.
		parser.require(XmlPullParser.END_TAG, ns, parseTag);
		return retSong;
	}

	@Override
	public String getTaskName() {
		return TAG;
	}

}

/*
 * Sends a "search_all" keyword request and turns the XML reply into a Parcelable Result. search
 * builds an authenticated query and hands it to the base class's execute. parseResponse then walks
 * the pull parser events and reads status, reason and the five string sections as plain text.
 * Album, song and singer elements all go into one shared temporary list. When a singer_result,
 * album_result or song_result closing tag arrives, whatever that list holds is copied into the
 * matching Result list and the list is emptied, so an item's destination depends on which section
 * closes next, not on its own type.
 */
package com.melnolin.restapi;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.EnumMelnolinTagParser;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.model.Singer;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SearchAllApi extends
		XmlResultApi<SearchAllApi.Result> {

	/**
	 * Passed as the namespace argument to every EnumMelnolinTagParser call in parseResponse.
	 */
	private static String ns = null;
	private static final String API_TAG = "search_all";

	/**
	 * The Parcel constructor and writeToParcel must read and write the fields in the same order,
	 * because a Parcel stores values by position, not by name.
	 */
	public static class Result implements Parcelable {

		public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
			@Override
			public Result createFromParcel(Parcel parcel) {
				return new Result(parcel);
			}

			@Override
			public Result[] newArray(int size) {
				return new Result[size];
			}
		};

		private String reason;

		private String status;

		private String playlist_result;
		private String lyrics_result;
		private String mv_result;
		private String user_result;
		private String best_search;

		/**
		 * These start as empty lists and stay empty when a section has no items, because
		 * parseResponse only replaces them when the temporary list is non-empty.
		 */
		private ArrayList<Parcelable> singer_result = new ArrayList<Parcelable>();
		private ArrayList<Parcelable> album_result = new ArrayList<Parcelable>();
		private ArrayList<Parcelable> song_result = new ArrayList<Parcelable>();

		public Result() {
		}

		@SuppressWarnings("unchecked")
		private Result(Parcel parcel) {
			reason = parcel.readString();
			status = parcel.readString();
			singer_result = (ArrayList<Parcelable>) parcel.readSerializable();
			album_result = (ArrayList<Parcelable>) parcel.readSerializable();
			song_result = (ArrayList<Parcelable>) parcel.readSerializable();
			playlist_result = parcel.readString();
			lyrics_result = parcel.readString();
			mv_result = parcel.readString();
			user_result = parcel.readString();
			best_search = parcel.readString();
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(reason);
			parcel.writeString(status);
			parcel.writeSerializable(singer_result);
			parcel.writeSerializable(album_result);
			parcel.writeSerializable(song_result);
			parcel.writeString(playlist_result);
			parcel.writeString(lyrics_result);
			parcel.writeString(mv_result);
			parcel.writeString(user_result);
			parcel.writeString(best_search);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public ArrayList<Parcelable> getAlbumResult() {
			return this.album_result;
		}

		public String getBestSearch() {
			return best_search;
		}

		public String getLyricsResult() {
			return lyrics_result;
		}

		public String getMvResult() {
			return mv_result;
		}

		public String getPlaylistResult() {
			return playlist_result;
		}

		public ArrayList<Parcelable> getSingerResult() {
			return this.singer_result;
		}

		public ArrayList<Parcelable> getSongResult() {
			return this.song_result;
		}

		public String getStatus() {
			return this.status;
		}

		/**
		 * Stores the given reference as is; parseResponse passes a clone, so later clearing of its
		 * temporary list does not affect what is stored here.
		 */
		public void setAlbumResult(ArrayList<Parcelable> albumResult) {
			album_result = albumResult;
		}

		public void setReason(String paramString) {
			this.reason = paramString;
		}

		public void setSingerResult(ArrayList<Parcelable> singerResult) {
			singer_result = singerResult;
		}

		public void setSongResult(ArrayList<Parcelable> songResult) {
			song_result = songResult;
		}

		public void setStatus(String paramString) {
			this.status = paramString;
		}
	}

	public SearchAllApi(Context context) {
		super(context, API_TAG, false);
	}

	/**
	 * The keyword is URL-encoded and appended after the auth query, and each parameter ends with
	 * "&".
	 */
	public void search(String keyword) {
		// For example, keyword "a b" is encoded by Uri.encode to "a%20b", so the query ends with
		// "keyword=a%20b&".
		String url = AccountManager2.getInstance().buildAuthQuery()
				+ "keyword=" + Uri.encode(keyword) + "&";
		super.execute(url);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Result parseResponse(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		Result returnResult = new Result();
		int eventType = parser.getEventType();
		// Shared by all three item kinds and emptied at each section end, so items are only ever
		// attributed to the next section that closes.
		ArrayList<Parcelable> tmpList = new ArrayList<Parcelable>();
		// next() runs before the first check, so the event current on entry is never examined; the
		// value from getEventType is overwritten at once.
		while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {

			// getName is only dereferenced inside the START_TAG and END_TAG branches, where it
			// names the element.
			String tagName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {

				if (tagName.equals("status")) {
					returnResult.setStatus(XmlUtility.readText(parser,
							"status"));
				} else if (tagName.equals("reason")) {
					returnResult.setReason(XmlUtility.readText(parser,
							"reason"));
				} else if (tagName.equals("album")) {

					// Albums, songs and singers are all appended to the same tmpList with no type
					// check; the closing section tag decides where they end up.
					Album album = (Album) EnumMelnolinTagParser.ALBUM.parse(
							parser, new String[] { "album" }, ns);
					tmpList.add(album);

				} else if (tagName.equals("song")) {

					Song song = (Song) EnumMelnolinTagParser.SONG.parse(parser,
							new String[] { "song" }, ns);
					tmpList.add(song);
				} else if (tagName.equals("singer")) {

					Singer vo = (Singer) EnumMelnolinTagParser.SINGER.parse(
							parser, new String[] { "singer" }, ns);
					tmpList.add(vo);
				} else if (tagName.equals("playlist_result")) {
					returnResult.playlist_result = XmlUtility.readText(parser,
							"playlist_result");

				} else if (tagName.equals("lyrics_result")) {

					returnResult.lyrics_result = XmlUtility.readText(parser,
							"lyrics_result");

				} else if (tagName.equals("mv_result")) {

					returnResult.mv_result = XmlUtility.readText(parser,
							"mv_result");

				} else if (tagName.equals("user_result")) {

					returnResult.user_result = XmlUtility.readText(parser,
							"user_result");

				} else if (tagName.equals("best_search")) {

					returnResult.best_search = XmlUtility.readText(parser,
							"best_search");
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (tagName.equals("singer_result")) {

					// The clone keeps the stored list intact when tmpList is cleared. For example,
					// two album elements followed by an album_result end tag store a two-item copy
					// and leave tmpList empty. If no items were seen, the Result keeps its initial
					// empty list.
					if (tmpList.size() > 0)
						returnResult
								.setSingerResult((ArrayList<Parcelable>) tmpList.clone());
					tmpList.clear();
					Log.e("search_all", "set singer_result success");

				} else if (tagName.equals("album_result")) {

					if (tmpList.size() > 0)
						returnResult
								.setAlbumResult((ArrayList<Parcelable>) tmpList.clone());
					tmpList.clear();
					Log.e("search_all", "set album_result success");

				} else if (tagName.equals("song_result")) {

					if (tmpList.size() > 0)
						returnResult
								.setSongResult((ArrayList<Parcelable>) tmpList.clone());
					tmpList.clear();
					Log.e("search_all", "set song_result success");
				}

			}
		}
		return returnResult;
	}// end parseResponse

	@Override
	public String getTaskName() {
		// Returns "SearchAllApi", the simple class name.
		return SearchAllApi.class.getSimpleName();
	}
}

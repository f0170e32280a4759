/*
 * Fetches a user's playlists, and the songs of one playlist, through static methods that take the
 * context, user id and ticket on every call. getPlaylist posts a request XML built by
 * SnsRequestBuilder to a servlet path under the sns_api URL and checks an eight-digit returnCode.
 * getPlaylistSongs posts a form body through HttpUtility.postEncrypted and checks a numeric
 * status. Both return null on an empty response, throw on any unsuccessful status, and call
 * DuplicateLoginExceptionHandlerActivity.switchUi for certain codes before throwing.
 */
package com.melnolin.gPhone.MelnolinApi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.PrefsStore;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.MelnolinApi.SnsRequestBuilder;
import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.model.Attribute;
import com.melnolin.model.Song;
import com.melnolin.model.UserPlaylist;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaylistApi {
	private static String TAG = PlaylistApi.class.getSimpleName();

	public static ArrayList<UserPlaylist> getPlaylist(Context ctx,
			String userId, String ticket) throws Exception {
		String url = MelnolinApiHelper.getRequestUrl(ctx, "sns_api")
				+ "/sdk/v2/servlet/com.melnolin.servlet.social.GetPlayListCollection";
		String contents = SnsRequestBuilder.buildSnsRequestXmlFromIds(userId,
				ticket, DeviceUtility.getAppVersion(ctx));
		String xml = HttpUtility.post(ctx, url, contents, true);

		if (TextUtils.isEmpty(xml))
			return null;

		Log.e(TAG, "getPlaylist GetPlayListCollection");

		String statusStr = XmlUtility.getElementText(xml, "returnCode");
		// Only "00000000" counts as success. The four codes checked next call switchUi first, and
		// every other code simply throws.
		if (statusStr.isEmpty()) {
			throw new Exception("return status failed, cannot get playlist");
		}

		if (statusStr.equals("03000002") || statusStr.equals("04000002")
				|| statusStr.equals("06000002") || statusStr.equals("09000002")) {
			DuplicateLoginExceptionHandlerActivity.switchUi(ctx);
			throw new Exception("return status failed, cannot get playlist");
		}

		if (!statusStr.equals("00000000")) {
			throw new Exception("return status failed, cannot get playlist");
		}

		ArrayList<UserPlaylist> result = new ArrayList<UserPlaylist>();
		List<Map<String, String>> elements = XmlUtility.getElementList(xml,
				"playlist");
		for (Map<String, String> elem : elements) {
			UserPlaylist info = new UserPlaylist();

			// Elements without a playlist_id are dropped instead of failing the call.
			if (TextUtils.isEmpty(elem.get("playlist_id")))
				continue;

			info.setPlaylistId(elem.get("playlist_id"));
			info.setTitle(elem.get("playlist_title"));
			// An absent key defaults to "0", but a present empty or non-numeric value throws
			// NumberFormatException and fails the whole call.
			info.setFollowerCount(Integer.valueOf(elem.get("playlist_type") == null ? "0"
					: elem.get("playlist_type")));
			info.setCreateTime(Long.valueOf(elem.get("timestamp") == null ? "0"
					: elem.get("timestamp")));
			info.setSongCount(Integer.valueOf(elem.get("playlist_idx") == null ? "0"
					: elem.get("playlist_idx")));
			// Collects playlist_attribute, playlist_attribute2, playlist_attribute3 and so on,
			// stopping at the first missing key. For example, keys playlist_attribute and
			// playlist_attribute3 without playlist_attribute2 yield only one Attribute.
			if (elem.containsKey("playlist_attribute")) {
				String key = "playlist_attribute";
				int i = 2;
				do {
					String val = elem.get(key);
					Attribute attri = new Attribute();
					attri.setAttribute_id(val);
					info.getAttributes().add(attri);
					key = "playlist_attribute" + String.valueOf(i);
					i++;
				} while (elem.containsKey(key));

				if (info.getAttributes() != null
						&& info.getAttributes().size() > 0) {
					// The TypeToken keeps the generic element type, so PrefsStore serializes the
					// list as Attributes, and the JSON is stored through setSortOrder.
					Type listType = new TypeToken<ArrayList<Attribute>>() {
					}.getType();
					String jsonAttribute = PrefsStore.toJson(
							info.getAttributes(), listType);
					info.setSortOrder(jsonAttribute);
					Log.e(TAG, "getPlaylist Attribute:" + jsonAttribute);
				}
			}
			// These string fields fall back to an empty string instead of null when their key is
			// absent.
			info.setImageUrl(elem.get("playlist_img_url") == null ? ""
					: elem.get("playlist_img_url"));
			info.setShareUrl(elem.get("userid") == null ? "" : elem.get("userid"));
			info.setDescription(elem.get("nick_name") == null ? "" : elem.get("nick_name"));
			info.setOwnerId(elem.get("playlist_desc") == null ? "" : elem.get("playlist_desc"));
			Log.e(TAG, "1. getPlaylist ID:" + info.getPlaylistId());
			Log.e(TAG, "2. getPlaylist Title:" + info.getTitle());
			Log.e(TAG, "3. getPlaylist Type:" + info.getFollowerCount());
			Log.e(TAG, "4. getPlaylist Timestamp:" + info.getCreateTime());
			Log.e(TAG, "5. getPlaylist Desc:" + info.getOwnerId());
			result.add(info);
		}
		return result;
	}

	public static ArrayList<Song> getPlaylistSongs(Context ctx, String userId,
			String ticket, String playlistId) throws Exception {

		String url = MelnolinApiHelper.getRequestUrl(ctx, "myplaylist_info");
		String postContext = String.format(
				"from=android&ticket=%s&" + "userid=%s&playlistid=%s",
				ticket, userId, playlistId);
		String xml = HttpUtility.postEncrypted(ctx, url, postContext, 60000,
				60000, false);

		if (TextUtils.isEmpty(xml))
			return null;

		Log.e(TAG, "myplaylist_info" + xml);

		String statusStr = XmlUtility.getElementText(xml, "status");
		if (statusStr.isEmpty()) {
			throw new Exception("return status failed, cannot get playlist");
		}

		// Only -2 calls switchUi here. A status of -1 falls through to the generic non-zero
		// failure below.
		if (statusStr.equals("-2")) {
			DuplicateLoginExceptionHandlerActivity.switchUi(ctx);
			throw new Exception("return status failed, cannot get playlist");
		}

		if (!statusStr.equals("0")) {
			throw new Exception("return status failed, cannot get playlist");
		}

		List<Map<String, String>> elements = XmlUtility.getElementList(xml,
				"song");
		// Keyed by songid in insertion order, so a repeated id keeps its first song and position:
		// A, B, A yields A, B. Elements lacking songid all share the null key and collapse to the
		// first such song.
		Map<String, Song> m = new LinkedHashMap<String, Song>();
		for (Map<String, String> elem : elements) {
			Song item = new Song();
			
			item.setTitle(elem.get("title"));
			item.setAuthor(elem.get("singer"));
			item.setAlbum(elem.get("album_title"));
			item.setGuid(elem.get("songid"));
			item.setDescription(elem.get("singer_id"));
			item.setPubDate(elem.get("singer_pic"));
			item.setPodcastId(elem.get("album_id"));
			item.setSubtitle(elem.get("release_date"));
			item.setType(elem.get("rights"));
			// A missing or empty song_order is skipped; a non-numeric value throws
			// NumberFormatException for the whole call.
			if (!TextUtils.isEmpty(elem.get("song_order")))
				item.setPosition(Integer.valueOf(elem.get("song_order")));
			item.setImageUrl(elem.get("pic_url"));
			
			if (!m.containsKey(elem.get("songid")))
				m.put(elem.get("songid"), item);
		}
		ArrayList<Song> result = new ArrayList<Song>(m.values());
		return result;

	}
}

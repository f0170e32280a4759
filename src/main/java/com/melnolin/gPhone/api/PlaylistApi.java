/*
 * Fetches a user's playlists, and the songs of one playlist, with blocking HTTP posts that use the
 * uid and ticket given to the constructor. getPlaylist posts an SNS request XML to the social
 * GetPlayListCollection servlet and reads returnCode. getSongs posts form fields to the
 * "myplaylist_info" URL and reads status. On the codes each treats as a duplicate login, both call
 * DuplicateLoginExceptionHandlerActivity.switchUi and throw; they also throw on any other
 * non-success code, return null on an empty reply, and otherwise map repeated XML elements into
 * model objects.
 */
package com.melnolin.gPhone.api;

import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.tordenia.utility.DeviceUtility;
import com.melnolin.MelnolinApi.SnsRequestBuilder;
import android.content.Context;
import android.text.TextUtils;

import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.model.CustomSongMenu;
import com.melnolin.model.Song;
import com.melnolin.gPhone.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.melnolin.MelnolinApi.MelnolinApiHelper;

public class PlaylistApi {
	private Context context;
	private String uid;
	private String ticket;
	private static String TAG = PlaylistApi.class.getName();

	public PlaylistApi(Context context, String uid, String ticket) {
		this.context = context;
		this.uid = uid;
		this.ticket = ticket;
	}

	/**
	 * Returns null for an empty reply and throws for a missing or non-success returnCode; success
	 * needs exactly "00000000".
	 */
	public ArrayList<CustomSongMenu> getPlaylist() throws Exception {
		String request_url = MelnolinApiHelper.getRequestUrl(context, "sns_api");
		request_url += "/sdk/v2/servlet/com.melnolin.servlet.social.GetPlayListCollection";

		String param = SnsRequestBuilder.buildSnsRequestXmlFromIds(uid, ticket, DeviceUtility.getAppVersion(context));
		// The request carries the user's ticket, so it is not written to the log
		Log.e(TAG, "get playlist param prepared");
		
		String result = HttpUtility.post(context, request_url, param, true);

		if (!TextUtils.isEmpty(result)) {

			String status = XmlUtility.getElementText(result, "returnCode");
			if (status.isEmpty() ) {
				throw new Exception("return status failed, cannot get playlist");
			}
			
			// These four codes switch the UI to the duplicate-login handler before the exception
			// is thrown.
			if(status.equals("03000002")||status.equals("04000002")||status.equals("06000002")||status.equals("09000002")){
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
				throw new Exception("return status failed, cannot get playlist");
			}
			else if (!status.equals("00000000")) {
				throw new Exception("return status failed, cannot get playlist");
			}

			List<Map<String, String>> maps = XmlUtility.getElementList(result, "playlist");
			ArrayList<CustomSongMenu> list = new ArrayList<CustomSongMenu>();
			// Each playlist element becomes one CustomSongMenu, kept in the order it appears in
			// the reply.
			for (Map<String, String> map : maps) {
				CustomSongMenu data = new CustomSongMenu();
				data.setId(map.get("playlist_id"));
				data.setTitle(map.get("playlist_title"));
				data.setType(map.get("playlist_type"));
				data.setTimestamp(map.get("timestamp"));
				data.setIndex(map.get("playlist_idx"));
				list.add(data);
			}
			return list;
		} else {
			return null;
		}
	}

	public ArrayList<Song> getSongs(String playlistid) throws Exception {
		String request_url = MelnolinApiHelper.getRequestUrl(context, "myplaylist_info");

		// Builds a form string such as "from=android&ticket=...&userid=...&playlistid=..."; false
		// is passed to HttpUtility.post here, where getPlaylist passes true.
		String param = String.format("from=android&ticket=%s&userid=%s&playlistid=%s", ticket, uid, playlistid);
		String result = HttpUtility.post(context, request_url, param, false);

		if (!TextUtils.isEmpty(result)) {

			String status = XmlUtility.getElementText(result, "status");
			if (status.isEmpty()) {
				throw new Exception("return status failed, cannot get playlist");
			}
			
			// "-2" is handled like the duplicate-login codes in getPlaylist; any status other than
			// "0" fails.
			if(status.equals("-2")){
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
				throw new Exception("return status failed, cannot get playlist");
			}
			else if (!status.equals("0")) {
				throw new Exception("return status failed, cannot get playlist");
			}

			List<Map<String, String>> maps = XmlUtility.getElementList(result, "song");
			LinkedHashMap<String, Song> listmap = new LinkedHashMap<String, Song>();
			for (Map<String, String> map : maps) {
				Song data = new Song();
				data.setTitle(map.get("title"));
				data.setSinger(map.get("singer"));
				data.setAlbumTitle(map.get("album_title"));
				data.setSongId(map.get("songid"));
				data.setSingerId(map.get("singer_id"));
				data.setSingerPicUrl(map.get("singer_pic"));
				data.setAlbumId(map.get("album_id"));
				data.setAlbumRelease(map.get("release_date"));
				data.setRights(map.get("rights"));
				// A missing or empty song_order is skipped; a non-numeric one throws
				// NumberFormatException and fails the whole call.
				if (!TextUtils.isEmpty(map.get("song_order")))
					data.setSortIndex(Integer.valueOf(map.get("song_order")));
				data.setPicUrl(map.get("pic_url"));
				// Songs are keyed by songid in a LinkedHashMap, so a song listed twice keeps its
				// first entry and first position; for example, songids A, B, A give [A, B].
				if (!listmap.containsKey(map.get("songid")))
					listmap.put(map.get("songid"), data);
			}
			return new ArrayList<Song>(listmap.values());
		} else {
			return null;
		}
	}
}

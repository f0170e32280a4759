/*
 * Builds playback URLs for songs from the "play_android" request URL. getUrl appends the song id
 * and a filetype query value.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.account.AccountSharedPreferences;
import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.model.Song;
import com.melnolin.MelnolinApi.MelnolinApiHelper;

public class StreamingAPI {
	private StreamingAPI() {
	}
	
	public static String getStreamUrl(Context context, Song song) {
		String streamURL = null;
		// A filetype of 99 means the stored "SETTINGS_QUALITY" preference is used, falling back to
		// the account manager default. For example, a stored value of 1 gives
		// "?songid=<id>&filetype=1&".
		if (song.getFiletype() == 99) {
			streamURL = getUrl(context, song.getSongId(), 
					AccountSharedPreferences.getInt(context, "SETTINGS_QUALITY", 
							MelnolinAccountManager.getInstance().getSong_FILE_DEFAULT()));
		} else {
			streamURL = getUrl(context, song.getSongId(), song.getFiletype());
		}
		return streamURL;
	}
	
	private static String getUrl(Context context, String songID, int fileType) {
		StringBuilder url = new StringBuilder();
		url.append(MelnolinApiHelper.getRequestUrl(context, "play_android"));
		String filetype = "";
		// A value outside 0 to 2 adds no filetype, leaving only songid in the query. A value of 2 is
		// sent as filetype=3.
		switch (fileType) {
		case 0:
			filetype = "&filetype=0&";
			break;
		case 1:
			filetype = "&filetype=1&";
			break;
		case 2:
			filetype = "&filetype=3&";
			break;
		}
		url.append("?songid=" + songID + filetype);
		return url.toString();
	}

}

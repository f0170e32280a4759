/*
 * Searches albums by keyword, then fetches full info for the first hit and delivers that Album, or
 * null, to a callback. searchAlbums reads the album_item list of the search reply. fetchAlbumInfo
 * parses the album_info reply through AlbumInfoApi's XML parser.
 */
package com.melnolin.MelnolinApi;

import android.content.Context;
import android.text.TextUtils;

import com.tordenia.async.SimulateAsyncTask;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;
import com.melnolin.restapi.AlbumInfoApi;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchAlbumAndSongApi extends SimulateAsyncTask<Integer, Integer, Object> {
	@Override
	public String getTaskName() {
		return SearchAlbumAndSongApi.class.getSimpleName();
	}

	private ArrayList<Album> albums;
	private ApiCallback callback;
	private Context context;
	private String keyword;
	
	public interface ApiCallback {
		public void onResult(Object object);
	}
	
	public SearchAlbumAndSongApi(Context context, String keyword) {
		this.context = context;
		this.keyword = keyword;
	}
	
	public static Album fetchAlbumInfo(Context context, String albumId) {
		Album album = null;
		try {
			String params = AccountManager2.getInstance().buildAuthQuery();
			params += "albumid=" + albumId;
			String result = HttpUtility.post(context, MelnolinApiHelper.getRequestUrl(context, "album_info"), params, false);
			// The anonymous AlbumInfoApi is built only for parseXml; its callbacks are empty
			// because no request is run through it.
			AlbumInfoApi.Result albumInfoResult = new AlbumInfoApi(context) {
				@Override
				public void onResult(Result arg0, ApiResponse arg1) {
				}
				@Override
				public void onDuplicateLogin(Context context) {
				}
			}.parseXml(result);
			album = albumInfoResult.album;
			if (album != null) {
				return album;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned both for an exception and for a reply that holds no album.
		return null;
	}
	
	public static ArrayList<Album> searchAlbums(Context context, String keyword) {
		ArrayList<Album> albums = null;
		try {
			AccountManager2 account = AccountManager2.getInstance();
			String params = account.buildAuthQuery();
			// The keyword is URL-encoded as UTF-8 before it is appended to the query.
			params += "keyword=" + URLEncoder.encode(keyword, "UTF-8");
			String result = HttpUtility.post(context, MelnolinApiHelper.getRequestUrl(context, "search_album_array"), params, false);
	        // An empty or null reply returns null before any parsing.
	        if (TextUtils.isEmpty(result)) {
				return null;
			}
	        XmlUtility.getElementText(result, "status");
	        XmlUtility.getElementText(result, "reason");
	        String szTotalPage = XmlUtility.getElementText(result, "total_page");
	        int totalPage = TextUtils.isEmpty(szTotalPage)?0:Integer.valueOf(szTotalPage);
	        String szCUrrentPage = XmlUtility.getElementText(result, "current_page");
	        int currentPage = TextUtils.isEmpty(szCUrrentPage)?0:Integer.valueOf(szCUrrentPage);
	        String szTotals = XmlUtility.getElementText(result, "totals");
	        int totals = TextUtils.isEmpty(szTotals)?0:Integer.valueOf(szTotals);
	        List<Map<String, String>> albumItems = XmlUtility.getElementList(result, "album_item");
	        Album album;
	        
	        // The list is created only when there is at least one item, so a reply with no items
	        // yields null rather than an empty list.
	        if (albumItems != null && albumItems.size() > 0) {
				albums = new ArrayList<Album>();
			}
	        for (Map<String, String> albumItem : albumItems) {
				album = new Album();
				// Keys are paired with setters as in the ALBUM tag parser, so getTitle() on these
				// albums returns the album_id value, which doInBackground relies on.
				album.setAlbumId(albumItem.get("album_title"));
				album.setTitle(albumItem.get("album_id"));
				album.setCoverUrl(albumItem.get("singer"));
				album.setReleaseDate(albumItem.get("pic_url"));
				album.setLanguage(albumItem.get("r_date"));
				albums.add(album);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return albums;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Object doInBackground(Integer... params) {
		// An empty keyword, or a search with no hits, yields null without any further request.
		if (TextUtils.isEmpty(keyword)) {
			return null;
		}
		albums = searchAlbums(context, keyword);
		if (albums == null || albums.size() == 0) {
			return null;
		}
		// Only the first search hit is expanded; for example, hits with album_id values 12 and 40
		// lead to a single album_info request, for 12.
		return fetchAlbumInfo(context, albums.get(0).getTitle());
	}
	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}
	
	public void setCallback(ApiCallback callback) {
		this.callback = callback;
	}
}

/*
 * Fetches the user's collected albums or singers, one blocking POST per call. Each getter resolves
 * the getcollect URL through MelnolinApiHelper and posts the user id and ticket with a type flag.
 * It then checks the status element and maps each album or singer element's values onto a model
 * object. The uid and ticket given to the constructor are reused on every call.
 */
package com.melnolin.gPhone.api;

import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import android.content.Context;
import android.text.TextUtils;

import com.melnolin.gPhone.exception.DuplicateLoginExceptionHandlerActivity;
import com.melnolin.gPhone.model.Album;
import com.melnolin.gPhone.model.Singer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.melnolin.MelnolinApi.MelnolinApiHelper;

/**
 * 取得個人收藏清單(Android收藏同步用)
 * <p> Gets the user's collected albums and singers.
 *
 */
public class CollectSyncApi {
	/**
	 * This is not a REST task. Each getter blocks on HttpUtility.post and parses on the
	 * calling thread.
	 */
	private final static String TAG = CollectSyncApi.class.getName();
	private Context context;
	/**
	 * Rebuilt by each getter before posting, so it holds only the parameters of the latest call.
	 */
	private String params;
	private String uid;
	private String ticket;
	
	/**
	 * Constructor for CollectSyncApi
	 * <p>Need Context for check ReturnStatus.
	 * @param context Context
	 */
	public CollectSyncApi(Context context, String uid, String ticket){
		this.context = context;
		this.uid = uid;
		this.ticket = ticket;
	}
	
	/**
	 * Get Album
	 * @return ArrayList<Album> Album List
	 * @throws Exception throw exception when return status is fail 
	 */
	public ArrayList<Album> getAlbum() throws Exception{
		String data;
		// Holds the request URL resolved for the getcollect endpoint, which getSinger resolves the
		// same way.
		String API_TAG = MelnolinApiHelper.getRequestUrl(context, "getcollect");

		// type=0 selects albums here; getSinger sends type=1 to the same URL.
		params = String.format("from=android&ticket=%s&userid=%s&type=0&", ticket, uid);
		long cached_client_timestamp = 0;
		// ts is always sent as 0.
		params += "ts=" + cached_client_timestamp + "&";
		
		// A null or empty reply returns null instead of throwing, so callers have to handle both a
		// null list and an exception.
		if(!TextUtils.isEmpty(data = HttpUtility.post(context, API_TAG, params, false))){
			
			String status = XmlUtility.getElementText(data, "status");
			
			// Only status 0 continues. Both -1 and -2 switch to the duplicate-login handler before
			// throwing, while AbstractMelnolinApi does so only for -2.
			if(TextUtils.isEmpty(status)){
				throw new Exception("return status failed, cannot get Album collect");
			}else if(status.equals("-1") || status.equals("-2")){
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
				throw new Exception("return status failed, cannot get Album collect");
			} else if (!status.equals("0")){
				throw new Exception("return status failed, cannot get Album collect");				
			}
			
			// Each map holds one album element's values, read below by their child tag names.
			List<Map<String, String>> maps = XmlUtility.getElementList(data, "album");
			
			ArrayList<Album> albumList = new ArrayList<Album>();
			for (Map<String, String> map : maps) {
				Album album = new Album();
				album.setAlbumTitle(map.get("album_title"));
				album.setSinger(map.get("singer"));
				album.setAlbumId(map.get("album_id"));
				album.setPicUrl(map.get("pic_url"));
				album.setSalesDate(map.get("r_date"));
				album.setRights(map.get("rights"));
				// A missing or non-numeric sort_index makes Integer.parseInt throw, which ends the
				// whole call with no list. The ts value behaves the same through Long.valueOf.
				album.setSortIndex(Integer.parseInt(map.get("sort_index")));
				album.setIsDelete(map.get("isdelete"));
				album.setTimeStamp(Long.valueOf(map.get("ts")));
				
				albumList.add(album);
			}
			
			return albumList;
		}else{
			return null;
		}
	}
	
	/**
	 * Get Singer
	 * @return ArrayList<Singer> Singer List
	 * @throws Exception throw exception when return status is fail 
	 */
	public ArrayList<Singer> getSinger() throws Exception{
		String data;
		String API_TAG = MelnolinApiHelper.getRequestUrl(context, "getcollect");
		
		params = String.format("from=android&ticket=%s&userid=%s&type=1&", ticket, uid);
		long cached_client_timestamp = 0;
		params += "ts=" + cached_client_timestamp + "&";
		
		// Same empty-reply rule as getAlbum: null comes back rather than an exception.
		if(!TextUtils.isEmpty(data = HttpUtility.post(context, API_TAG, params, false))){
			
			String status = XmlUtility.getElementText(data, "status");
			
			// Status handling matches getAlbum. Only 0 continues, and -1 or -2 switch to the
			// duplicate-login handler before throwing.
			if(TextUtils.isEmpty(status)){
				throw new Exception("return status failed, cannot get Singer collect");
			}else if(status.equals("-1") || status.equals("-2")){
				DuplicateLoginExceptionHandlerActivity.switchUi(context);
				throw new Exception("return status failed, cannot get Singer collect");
			} else if (!status.equals("0")){
				throw new Exception("return status failed, cannot get Singer collect");				
			}
			
			List<Map<String, String>> maps = XmlUtility.getElementList(data, "singer");
			
			ArrayList<Singer> singerList = new ArrayList<Singer>();
			for (Map<String, String> map : maps) {
				Singer singer = new Singer();
				singer.setSingerName(map.get("singer"));
				singer.setSingerId(map.get("singer_id"));
				singer.setSingerPicUrl(map.get("singer_pic"));
				singer.setRights(map.get("rights"));
				// As in getAlbum, a bad sort_index or ts value throws and discards every singer
				// already read.
				singer.setSortIndex(Integer.parseInt(map.get("sort_index")));
				singer.setIsDelete(map.get("isdelete"));
				singer.setTimeStamp(Long.valueOf(map.get("ts")));
				
				singerList.add(singer);
			}
			
			return singerList;
		}else{
			return null;
		}
	}
}

/*
 * Fetches one album's details and song list and builds an Album holding its songs.
 * execute(albumId) appends the album id to the account's auth string and starts the request. On
 * completion, parseData fills the album from the reply's tags and turns each song element into a
 * Song through readEntry. onCompleted then relays the result to the registered Callback.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.gPhone.account.MelnolinAccountManager;
import com.melnolin.gPhone.model.Album;
import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 取專輯詳細資料與歌曲列表
 * <p> Gets an album's detail information including the album's information and song list.
 *
 */
public class AlbumInfoApi extends AbstractMelnolinApi<AlbumInfoApi.Result> implements MelnolinRESTTask.Callback{
	
	private static final String API_TAG = "album_info";
	private Callback mCallback;
	/** define as null to read single attribute */
	private static final String ns = null;
	
	/**
	 * API Constructor
	 * @param context context
	 */
	public AlbumInfoApi(Context context) {
		super(context, API_TAG);		
		super.setCallback(this);
	}

	/**
	 * Sends no request; only execute(String) builds parameters and posts.
	 */
	public void execute() {
		// do nothing
	}
	
	public void execute(String albumId) {		
		String params = MelnolinAccountManager.getInstance().getAuthIdString();
		params += "albumid=" + albumId + "&";
		
		super.execute(params);
	}
			
	// ####################### Callback Section ######################
	
	/**
	 * ApiCallback
	 * @param callback success and failed callback 
	 */
	public void setApiCallback(Callback callback) {
		mCallback = callback;
	}
	
	public interface Callback {
		public void onCompleted(Result result, Response response);
	}
	
	@Override
	public void onCompleted(Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(getResult(), response);
		}
	}
	
	/**
	 * Parsing Return Data
	 */
	@Override
	public Result parseData(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// The album and list are created up front, so a reply with no song elements still gives a
		// non-null album with an empty list.
		Result result = new Result();
		result.album = new Album();
		result.songList = new ArrayList<Song>();
		

		
		int eventType = parser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT){
			
			switch(eventType){
			case XmlPullParser.START_TAG:
				// readEntry consumes each song through its end tag, so a song's own singer, songid
				// and singer_id tags never reach the album setters here.
				String eventName = parser.getName();
				if(eventName.equals("status")){
					result.status = readText(parser, "status");
				}else if(eventName.equals("reason")){
					result.reason = readText(parser, "reason");
				}else if(eventName.equals("album_title")){
					result.album.setAlbumTitle(readText(parser, "album_title"));
				}else if(eventName.equals("singer")){
					result.album.setSinger(readText(parser, "singer"));
				}else if(eventName.equals("singer_id")){
					result.album.setSingerId(readText(parser, "singer_id"));
				}else if(eventName.equals("album_id")){
					result.album.setAlbumId(readText(parser, "album_id"));
				}else if(eventName.equals("pic_url")){
					result.album.setPicUrl(readText(parser, "pic_url"));
				}else if(eventName.equals("r_date")){
					result.album.setSalesDate(readText(parser, "r_date"));
				}else if(eventName.equals("type")){
					result.album.setType(readText(parser, "type"));
				}else if(eventName.equals("streaming_only_in")){
					result.album.setStreamingOnly(readText(parser, "streaming_only_in"));
				}else if(eventName.equals("songid")){
					result.album.setSongIds(readText(parser, "songid"));
				}else if(eventName.equals("desc")){
					result.album.setDesc(readText(parser, "desc"));
				}else if(eventName.equals("song")){
					// Each song copies the album id, picture link and title as the album holds
					// them when the song tag is reached. Songs that come before those tags in the
					// XML get whatever the album held at that point.
					result.songList.add(readEntry(parser, "song", result.album.getAlbumId(), result.album.getPicUrl(), result.album.getAlbumTitle()));
				}
				break;
			}
			eventType = parser.next();
		}
		
		// The list is attached only after the whole document is read; a parse failure leaves the
		// base class without a result.
		result.album.setSongList(result.songList);
		return result;
	}
	
	public Song readEntry(XmlPullParser parser, String mKey, String mAlbumId, String mPicUrl, String mAlbumTitle) throws XmlPullParserException, IOException{
		// Requires the parser to sit on the song start tag. The loop ends at that song's end tag
		// because every child is consumed by readText or skip.
		parser.require(XmlPullParser.START_TAG, ns, mKey);
		
		Song song = new Song();
		song.setAlbumId(mAlbumId);
		song.setPicUrl(mPicUrl);
		song.setAlbumTitle(mAlbumTitle);
		while (parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name = parser.getName();
			
			if (name.equals("title")){
				song.setTitle(readText(parser, "title"));
			}else if(name.equals("singer")){
				song.setSinger(readText(parser, "singer"));
			}else if(name.equals("songid")){
				song.setSongId(readText(parser, "songid"));
			}else if(name.equals("singer_id")){
				song.setSingerId(readText(parser, "singer_id"));
			}else if(name.equals("rights")){
				song.setRights(readText(parser, "rights"));
			}else if(name.equals("ishot")){
				song.setIsHot(readText(parser, "ishot"));
			}else{
				// Unknown children are skipped with everything inside them, so their tags are not
				// taken for song fields.
				skip(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, ns, mKey);
		
		return song;
	}
	
	/**
	 * API output return class
	 *
	 */
	public class Result{
		public String status;
		public String reason;
		public Album album;
		/**
		 * Private, so outside code reaches the songs only through the album they were attached to.
		 */
		private ArrayList<Song> songList;
	}
}

/*
 * Loads a channel playlist: the status, reason, total, title and cover from the reply, plus one
 * Song per song element. The constructor registers the object as its own REST callback. After the
 * base class parses the body through parseData, onCompleted hands the result and response to the
 * Callback set with setChannelApiCallback. Each channel song carries its own album id, album
 * title, picture and play link, read from the song element itself.
 */
package com.melnolin.gPhone.api;

import android.content.Context;

import com.melnolin.model.Song;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Channel playlist
 * <p> Gets a channel's title, cover and song list.
 *
 */
public class ChannelApi extends AbstractMelnolinApi<ChannelApi.Result> implements MelnolinRESTTask.Callback{

	private static final String API_TAG = "channel_playlist";
	private Callback mCallback;
	private static final String ns = null;
	
	/**
	 * API Constructor
	 * @param context context
	 */
	public ChannelApi(Context context) {
		super(context, API_TAG);
		super.setCallback(this);
	}
	
	
	// ####################### Callback Section ######################
	
	/**
	 * ApiCallback
	 * @param callback success and failed callback 
	 */
	public void setChannelApiCallback(Callback callback) {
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
		Result result = new Result();
		// Created before the loop, so a reply with no songs yields an empty list rather than null.
		result.channelSongArrayList = new ArrayList<Song>();
		
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String eventName = parser.getName();
				if (eventName.equals("status")) {
					result.status = readText(parser, "status");
				} else if(eventName.equals("reason")) {
					result.reason = readText(parser, "reason");
				} else if(eventName.equals("totals")){
					// Kept as raw text; it is not compared with the number of songs read.
					result.totals = readText(parser, "totals");
				} else if(eventName.equals("channel_title")){
					result.channel_title = readText(parser, "channel_title");
				} else if(eventName.equals("channel_cover")){
					result.channel_cover = readText(parser, "channel_cover");
				}else if(eventName.equals("song")){
					// readEntry consumes the whole song element, so the song's title and other
					// fields never reach the channel-level checks above.
					result.channelSongArrayList.add(readEntry(parser, "song"));
				}
				break;
			}
			
			eventType = parser.next();
		}
		return result;
	}

	public Song readEntry(XmlPullParser parser, String mKey) throws XmlPullParserException, IOException {
		// Must be called on the song start tag. It returns with the parser on the matching end
		// tag, which the outer loop's next() then moves past.
		parser.require(XmlPullParser.START_TAG, ns, mKey);
		
		Song song = new Song();
		
		while (parser.next() != XmlPullParser.END_TAG){
			if (parser.getEventType() != XmlPullParser.START_TAG){
				continue;
			}
			String name = parser.getName();
			
			if (name.equals("title")){
				song.setTitle(readText(parser, "title"));
			}else if (name.equals("album_title")){
				song.setAlbumTitle(readText(parser, "album_title"));
			}else if (name.equals("singer")){
				song.setSinger(readText(parser, "singer"));
			}else if (name.equals("songid")){
				song.setSongId(readText(parser, "songid"));
			}else if (name.equals("singer_id")){
				song.setSingerId(readText(parser, "singer_id"));
			}else if (name.equals("album_id")){
				song.setAlbumId(readText(parser, "album_id"));
			}else if (name.equals("play_url")){
				song.setPlayUrl(readText(parser, "play_url"));
			}else if (name.equals("pic_url")){
				song.setPicUrl(readText(parser, "pic_url"));
			}else if (name.equals("rights")){
				song.setRights(readText(parser, "rights"));
			}else {
				// Anything else inside a song is skipped along with its children, keeping this
				// loop at the song's own level.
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
		public String totals;
		public String channel_title;
		public String channel_cover;
		public ArrayList<Song> channelSongArrayList;
	}
}

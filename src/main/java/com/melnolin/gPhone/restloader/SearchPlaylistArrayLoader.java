/*
 * Parses one playlist search result into a PlaylistItem by walking the element's child elements
 * and passing each recognised child's text to a setter or add method. Children are matched by
 * name, not position, so their order does not matter, and unknown children are skipped whole. A
 * repeated tag calls the same method again, so a later value replaces an earlier one for the
 * setters.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.PlaylistItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SearchPlaylistArrayLoader extends
		MelnolinRESTLoader<PlaylistItem> {
	private static final String namespace10 = null;
	public SearchPlaylistArrayLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public PlaylistItem parseItem(XmlPullParser parser, String namespace)
			throws IOException, XmlPullParserException {
		
		PlaylistItem playlistItem = new PlaylistItem();
		String name;
		parser.require(XmlPullParser.START_TAG, namespace10, namespace);
		// Runs until this loop meets an END_TAG; each handled child is consumed by readText or
		// skipElement, so that end tag is expected to be the playlist element's own.
		while (parser.next() != XmlPullParser.END_TAG) {
			// Text, whitespace and other non-start events between children are passed over.
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name.equals("playlist_id")) {
				playlistItem.setId(XmlUtility.readText(parser, "playlist_id"));
			} else if (name.equals("playlist_uid")) {
				playlistItem.setName(XmlUtility.readText(parser, "playlist_uid"));
			}else if (name.equals("playlist_name")) {
				playlistItem.setCover(XmlUtility.readText(parser, "playlist_name"));
			}else if (name.equals("user_nickname")) {
				playlistItem.setCreator(XmlUtility.readText(parser, "user_nickname"));
			}else if (name.equals("playlist_pic_url")) {
				String playlist_pic_url=XmlUtility.readText(parser, "playlist_pic_url");
				// TextUtils.isEmpty is true for both null and "", so a blank URL adds nothing.
				if(!TextUtils.isEmpty(playlist_pic_url)){
					playlistItem.addSongId(playlist_pic_url);
				}
			}
			else if (name.equals("album_pic_url")) {
				String album_pic_url=XmlUtility.readText(parser, "album_pic_url");
				if(!TextUtils.isEmpty(album_pic_url)){
					playlistItem.addTag(album_pic_url);
				}
			}else if (name.equals("playlist_desc")) {
				playlistItem.setDescription(XmlUtility.readText(parser, "playlist_desc"));
			}
			else {
				// Skipping the whole child keeps nested unknown elements from being read as
				// playlist fields.
				XmlUtility.skipElement(parser);
			}
		}
		return playlistItem;
	}
	
	
	
	
	
}

/*
 * Parses one song element into a Song by reading each child element by name and passing its text
 * to a setter. Two numeric fields, song_order and song_size, are converted to int, with empty text
 * becoming 0. Children can appear in any order, unknown ones are skipped with their contents, and
 * the loop ends at the song's own end tag.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Song;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SongListLoader extends MelnolinRESTLoader<Song> {
	
	private static final String namespace14 = null;
	public SongListLoader(Context context, Bundle args) {
		super(context, args);
	}

	@Override
	public Song parseItem(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {

		Song song = new Song();
		String name;
		// The namespace parameter is the expected tag name and the null field the namespace;
		// require throws if the parser is not on that start tag.
		parser.require(XmlPullParser.START_TAG, namespace14, namespace);
		// readText and skipElement each consume a child through its end tag, so the END_TAG that
		// ends this loop belongs to the song element.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name.equals("title")) {
				song.setTitle(XmlUtility.readText(parser,"title"));
			}else if (name.equals("album_title")) {
				song.setAlbum(XmlUtility.readText(parser, "album_title"));
			}else if (name.equals("singer")) {
				song.setAuthor(XmlUtility.readText(parser, "singer"));
			}else if (name.equals("songid")) {
				song.setGuid(XmlUtility.readText(parser, "songid"));
			}else if (name.equals("singer_id")) {
				// The singer_id text goes to setDescription unchanged.
				song.setDescription(XmlUtility.readText(parser, "singer_id"));
			}else if (name.equals("album_id")) {
				song.setPodcastId(XmlUtility.readText(parser, "album_id"));
			}else if (name.equals("play_url")) {
				song.setMediaUrl(XmlUtility.readText(parser, "play_url"));
			}else if (name.equals("pic_url")) {
				song.setImageUrl(XmlUtility.readText(parser, "pic_url"));
			}else if (name.equals("rights")) {
				song.setType(XmlUtility.readText(parser, "rights"));
			}else if (name.equals("song_order")) {
				// An empty order becomes 0, while a non-numeric order throws NumberFormatException,
				// and the exception leaves parseItem uncaught.
				String song_order = XmlUtility.readText(parser, "song_order");
				song.setPosition(TextUtils.isEmpty(song_order)?0:Integer.valueOf(song_order));
			}else if (name.equals("singer_pic")) {
				song.setPubDate(XmlUtility.readText(parser, "singer_pic"));
			}else if (name.equals("release_date")) {
				song.setSubtitle(XmlUtility.readText(parser, "release_date"));
			}else if (name.equals("mv_play_url")) {
				song.setHash(XmlUtility.readText(parser, "mv_play_url"));
			}else if (name.equals("lrc")) {
				song.setCopyright(XmlUtility.readText(parser, "lrc"));
			}else if (name.equals("song_size")) {
				String song_size = XmlUtility.readText(parser, "song_size");
				// Converted the same way as song_order: "4096" gives 4096, "" or null gives 0, and
				// non-numeric or out-of-int-range text throws NumberFormatException.
				song.setDuration(TextUtils.isEmpty(song_size)?0:Integer.valueOf(song_size));
			}else {
				// Unrecognised children and anything nested in them are skipped, so they do not
				// end the loop early.
				XmlUtility.skipElement(parser);
			}
		}
		return song;
	}
}

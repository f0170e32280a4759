/*
 * Parses one song element from a server XML response into a Song, overriding the per-entry hook of
 * MelnolinRESTLoader. The parser must already sit on the entry's start tag. Each recognised child
 * tag is read with readText and copied into the matching Song setter. Any other child is passed to
 * skip.
 */
package com.melnolin.gPhone.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnolin.model.Song;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SongListLoader extends MelnolinRESTLoader<Song> {

    /**
     * ns is null, so require does not check the namespace and matches the tag in any namespace.
     */
    private static final String  ns = null;

    public SongListLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public Song readEntry(XmlPullParser parser, String tag)
        throws XmlPullParserException, IOException {

        // This throws XmlPullParserException unless the current event is the start tag named tag,
        // so the caller must position the parser there first.
        parser.require(XmlPullParser.START_TAG, ns, tag);
        Song song = new Song();

        // The loop stops at the next END_TAG it sees. That is the entry's own closing tag as long
        // as each child branch consumes its child up to that child's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other events between child elements are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();

            if (name.equals("title")) {
                song.setTitle(readText(parser, "title"));

            } else if (name.equals("album_title")) {
                song.setAlbumTitle(readText(parser, "album_title"));

            } else if (name.equals("singer")) {
                song.setSinger(readText(parser, "singer"));

            } else if (name.equals("songid")) {
                song.setSongId(readText(parser, "songid"));

            } else if (name.equals("singer_id")) {
                song.setSingerId(readText(parser, "singer_id"));

            } else if (name.equals("album_id")) {
                song.setAlbumId(readText(parser, "album_id"));

            } else if (name.equals("play_url")) {
                song.setPlayUrl(readText(parser, "play_url"));

            } else if (name.equals("pic_url")) {
                song.setPicUrl(readText(parser, "pic_url"));

            } else if (name.equals("rights")) {
                song.setRights(readText(parser, "rights"));

            } else if (name.equals("song_order")) {
                // An empty song_order is skipped; Integer.valueOf throws NumberFormatException when
                // it is not a number, which aborts the whole entry.
                String songOrder = readText(parser, "song_order");
                if (!TextUtils.isEmpty(songOrder)) song.setSortIndex(Integer.valueOf(songOrder));

            } else if (name.equals("singer_pic")) {
                song.setSingerPicUrl(readText(parser, "singer_pic"));

            } else if (name.equals("release_date")) {
                song.setAlbumRelease(readText(parser, "release_date"));

            } else if (name.equals("lrc")) {
                song.setLyc(readText(parser, "lrc"));

            } else {
                // Any tag not listed above, including nested or unknown elements, is skipped so
                // the loop can continue.
                skip(parser);
            }
        }

        // Properties whose tags were absent keep whatever defaults Song gives them.
        return song;
    }

}

/*
 * Turns one album element of an XML response into an Album for the shared REST loader, which
 * handles the request, threading and caching. The base parser calls parseItem with the cursor on
 * the object's start tag. The method reads the text of each known child element into a setter on a
 * fresh Album and skips every other child. It then returns the finished object for the loader to
 * add to its response list.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Album;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlbumListLoader extends MelnolinRESTLoader<Album> {

    private static final String namespace = null;

    @Override
    public Album parseItem(XmlPullParser parser, String objectTag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, objectTag);
        Album singleAlbum = new Album();

        // Loops until the album's own end tag. Each child is consumed whole by readText or
        // skipElement, so the next END_TAG reached belongs to the album.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Whitespace text and other non-start events between children are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name.equals("album_title")) {
                singleAlbum.setAlbumId(XmlUtility.readText(parser, "album_title"));
            } else if (name.equals("singer")) {
                singleAlbum.setCoverUrl(XmlUtility.readText(parser, "singer"));
            } else if (name.equals("singer_id")) {
                singleAlbum.setArtistName(XmlUtility.readText(parser, "singer_id"));
            } else if (name.equals("album_id")) {
                singleAlbum.setTitle(XmlUtility.readText(parser, "album_id"));
            } else if (name.equals("pic_url")) {
                singleAlbum.setReleaseDate(XmlUtility.readText(parser, "pic_url"));
            } else if (name.equals("r_date")) {
                singleAlbum.setLanguage(XmlUtility.readText(parser, "r_date"));
            } else {
                // Unknown children are skipped with their whole subtree, so their nested end tags
                // cannot stop the loop early.
                XmlUtility.skipElement(parser);
            }
        }
        return singleAlbum;
    }

    public AlbumListLoader(Context context, Bundle args) {
        super(context, args);
    }
}

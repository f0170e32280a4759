/*
 * Parses each menu entry of a REST response into a SongAlbumMenuItem for the shared loader.
 * Starting on the entry's start tag, it copies the text of three known children into the item and
 * skips every other child until the entry's end tag. It then returns the item for the loader to
 * append.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.SongAlbumMenuItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoselessListLoader extends MelnolinRESTLoader<SongAlbumMenuItem> {

    /**
     * This field is never assigned, so it stays null, and require below then checks only the event
     * type and tag name.
     */
    private String namespace;

    @Override
    public SongAlbumMenuItem parseItem(XmlPullParser parser, String objectTag) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, namespace, objectTag);
        SongAlbumMenuItem menuItem = new SongAlbumMenuItem();

        // Stops at the entry's own end tag, because every child is consumed through its end tag.
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();

            if(name.equals("title")){
                menuItem.setTitle(XmlUtility.readText(parser, "title"));
            }else if(name.equals("kind")){
                menuItem.setImageUrl(XmlUtility.readText(parser, "kind"));
            }else if(name.equals("type")){
                menuItem.setId(XmlUtility.readText(parser, "type"));
            }else{
                XmlUtility.skipElement(parser);
            }
        }
        return menuItem;
    }

    public LoselessListLoader(Context context, Bundle args) {
        super(context, args);
    }
}

/*
 * Builds one MVItem from each video element of a REST response for the shared loader. It creates
 * the item and checks that the cursor is on the expected start tag. It then reads each of eight
 * known child elements as text into a setter, skips anything else, and stops at the element's end
 * tag.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.MVItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MVItemLoader extends MelnolinRESTLoader<MVItem> {

    private static final String namespace = null;

    @Override
    public MVItem parseItem(XmlPullParser parser, String objectTag) throws IOException, XmlPullParserException {
        MVItem singleMV = new MVItem();
        // A wrong tag makes require throw XmlPullParserException and the new item is dropped; the
        // base loader turns that exception into its error response.
        parser.require(XmlPullParser.START_TAG, namespace, objectTag);

        // Whitespace and other non-tag events between children are ignored by the continue below.
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType()!=XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if (name.equals("mv_id")) {
                singleMV.setItemId(XmlUtility.readText(parser, "mv_id"));
            } else if (name.equals("mv_name")) {
                singleMV.setTitle(XmlUtility.readText(parser, "mv_name"));
            } else if (name.equals("singer_name")) {
                singleMV.setArtist(XmlUtility.readText(parser, "singer_name"));
            } else if (name.equals("album_name")) {
                singleMV.setCoverUrl(XmlUtility.readText(parser, "album_name"));
            } else if (name.equals("singer_id")) {
                singleMV.setUrl(XmlUtility.readText(parser, "singer_id"));
            } else if (name.equals("album_id")) {
                singleMV.setDuration(XmlUtility.readText(parser, "album_id"));
            } else if (name.equals("mv_pic_url")) {
                singleMV.setHdUrl(XmlUtility.readText(parser, "mv_pic_url"));
            } else if (name.equals("mv_play_url")) {
                singleMV.setSdUrl(XmlUtility.readText(parser, "mv_play_url"));
            } else {
                XmlUtility.skipElement(parser);
            }
        }
        return singleMV;
    }

    public MVItemLoader(Context context, Bundle args) {
        super(context, args);
    }
}

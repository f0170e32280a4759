/*
 * Parses each category element of a REST response into a Category for the shared loader, which
 * runs the request and calls parseItem once for every object tag it finds. Only the type id and
 * type name children are kept, and they are written straight to the Category's fields. Any other
 * child is skipped whole, and the loop ends at the category's own end tag.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.Category;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LibraryCatListLoader extends MelnolinRESTLoader<Category> {

    private final String namespace = null;

    public LibraryCatListLoader(Context context, Bundle args) {
        super(context, args);
    }


    @Override
    public Category parseItem(XmlPullParser parser, String objectTag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, objectTag);
        Category singleCategory = new Category();

        // Each child is consumed whole, so the first END_TAG met here closes the category itself.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("song_type_id")) {
                // Fields are assigned directly, so a child missing from the XML leaves its field
                // as it was after construction.
                singleCategory.catId = XmlUtility.readText(parser, "song_type_id");
            } else if (name.equals("song_type_name")) {
                singleCategory.name = XmlUtility.readText(parser, "song_type_name");
            } else {
                XmlUtility.skipElement(parser);
            }
        }

        return singleCategory;
    }
}

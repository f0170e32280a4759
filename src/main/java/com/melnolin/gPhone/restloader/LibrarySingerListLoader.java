/*
 * Supplies singer entries to the shared REST loader. A static helper builds a paged query string,
 * and parseItem turns each singer element into a LibrarySinger. parseItem reads three known
 * children into setters and skips every other child until the singer's end tag.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.LibrarySinger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LibrarySingerListLoader extends MelnolinRESTLoader<LibrarySinger> {

    private final String namespace = null;


    public LibrarySingerListLoader(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * Leaves out empty or null search terms. For example, buildParams("1", "2", "", null, 100)
     * gives kind=1&skind=2&from_rec=100&end_rec=150.
     */
    public static String buildParams(String kind, String skind, String searchType1, String searchType2, int from) {

        int pageSize = 50;   // items per page
        StringBuilder params = new StringBuilder();
        params.append("kind="+kind+"&skind="+skind);
        if(!TextUtils.isEmpty(searchType1)){
            params.append("&p=" + searchType1);
        }
        if(!TextUtils.isEmpty(searchType2)){
            params.append("&a=" + searchType2);
        }

        params.append("&from_rec=" + from);
        // The end record is always the start plus the fixed page size of 50.
        params.append("&end_rec=" + (from + pageSize));

        Log.e(LibrarySingerListLoader.class.getSimpleName(),"buildparams:"+params.toString());

        return params.toString();
    }

    @Override
    public LibrarySinger parseItem(XmlPullParser parser, String objectTag) throws IOException, XmlPullParserException {
        // The cursor must already be on the singer's start tag; otherwise require throws
        // XmlPullParserException and the base loader reports a parse error.
        parser.require(XmlPullParser.START_TAG, namespace, objectTag);
        LibrarySinger singleSinger = new LibrarySinger();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();


            if(name.equals("singer_name")){
                singleSinger.setAlias(XmlUtility.readText(parser, "singer_name"));
            }else if(name.equals("singer_id")){
                singleSinger.setName(XmlUtility.readText(parser, "singer_id"));
            }else if(name.equals("singer_pic_url")){
                singleSinger.setRegion(XmlUtility.readText(parser, "singer_pic_url"));
            }else{
                XmlUtility.skipElement(parser);
            }
        }
        return singleSinger;
    }
}

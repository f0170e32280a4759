/*
 * Parses an online_playlist_menu XML response into status, reason, a totals string and one
 * SongAlbumMenuItem per menu element. parseResponse scans the document for those top-level tags
 * and delegates each menu element to parseMenuItem. parseMenuItem reads the title and kind
 * children and skips the rest. requestUrl passes one URL to the inherited execute.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.model.SongAlbumMenuItem;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class OnlinePlaylistMenuApi extends XmlResultApi<OnlinePlaylistMenuApi.Result> {
    /**
     * totals stays as raw text. menuItemArrayList is created before parsing, so a response without
     * menu tags gives an empty list.
     */
    public class Result {
        public String status;
        public String reason;
        public String totals;
        public ArrayList<SongAlbumMenuItem> menuItemArrayList;
    }

    private static final String ns = null;

    private static final String API_TAG = "online_playlist_menu";

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        result.menuItemArrayList = new ArrayList<>();
        int event;
        // No next is called after a handled tag, so readText and parseMenuItem must move the
        // parser on themselves; otherwise the loop would match the same tag again.
        while ((event = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
            if (event != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String tagName = parser.getName();
            if (tagName.equals("status")) {
                result.status = XmlUtility.readText(parser, "status");
            } else if (tagName.equals("reason")) {
                result.reason = XmlUtility.readText(parser, "reason");
            } else if (tagName.equals("totals")) {
                result.totals = XmlUtility.readText(parser, "totals");
            } else if (tagName.equals("menu")) {
                SongAlbumMenuItem menuItem = parseMenuItem(parser, "menu");
                result.menuItemArrayList.add(menuItem);
            }else {
                // Other start tags step a single event, so a menu nested inside an unknown wrapper
                // is still found.
                parser.next();
            }
        }
        return result;
    }

    /**
     * Requires the parser on a start tag named tagName and returns with it on the matching end
     * tag; both positions are checked by the require calls.
     */
    public SongAlbumMenuItem parseMenuItem(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        SongAlbumMenuItem menuItem = new SongAlbumMenuItem();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }

            String tag = parser.getName();
            if (tag.equals("title")) {
                menuItem.setTitle(XmlUtility.readText(parser, "title"));
            } else if (tag.equals("kind")) {
                menuItem.setKind(XmlUtility.readText(parser, "kind"));
            } else {
                // skipElement consumes the whole unknown child, so the child's own end tag cannot
                // stop the loop.
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return menuItem;
    }

    public OnlinePlaylistMenuApi(Context context) {
        super(context, API_TAG, false);
    }

    public void requestUrl(String url) {
        super.execute(new String[]{url});
    }

    @Override
    public String getTaskName() {
        return OnlinePlaylistMenuApi.class.getSimpleName();
    }
}

/*
 * Requests an album list of a given kind and parses the reply into paging fields and a list of
 * Album objects. requestAlbums builds the query with the account uid and calls the inherited
 * execute. parseResponse reads the top-level fields and parses each album element inline.
 */
package com.melnolin.restapi;

import android.content.Context;

import com.tordenia.utility.XmlUtility;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Album;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class NewAlbumListApi extends XmlResultApi<NewAlbumListApi.Result> {
    private static String ns = null;

    private String xml = "";

    private static final String API_TAG = "online_playlist";

    public NewAlbumListApi(Context context) {
        super(context, API_TAG, false);
    }

    /**
     * Example: kind "new" gives "from=android&userid=<uid>&type=playlist_album&kind=new"; neither
     * value is URL-encoded.
     */
    public void requestAlbums(String kind) {
        String params = "from=android"
                + "&userid=" + AccountManager2.getInstance().getUid()
                + "&type=playlist_album"
                + "&kind=" + kind;
        super.execute(params);
    }

    @Override
    public Result parseResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Result result = new Result();
        // Advances before the first check, so the parser's starting event is never examined.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // name is null for non-tag events, but it is used only in the START_TAG case.
            String name = parser.getName();
            switch (eventType) {

                case XmlPullParser.START_TAG: {
                    if (name.equals("status")) {
                        result.status = XmlUtility.readText(parser, "status");
                    } else if (name.equals("reason")) {
                        result.reason = XmlUtility.readText(parser, "reason");
                    } else if (name.equals("totals")) {
                        // totals and everyPageRec are kept as raw strings and are not converted to
                        // numbers.
                        result.totals = XmlUtility.readText(parser, "totals");
                    } else if (name.equals("everyPageRec")) {
                        result.everyPageRec = XmlUtility.readText(parser, "everyPageRec");
                    } else if (name.equals("album")) {
                        parser.require(XmlPullParser.START_TAG, ns, "album");
                        Album album = new Album();
                        // Reads the album's children until the first end tag; unrecognised
                        // children are skipped whole.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }
                            String subname = parser.getName();
                            if (subname.equals("album_title")) {
                                String albumTitle = XmlUtility.readText(parser, "album_title");
                                album.setAlbumId(albumTitle);
                            } else if (subname.equals("album_id")) {
                                String albumId = XmlUtility.readText(parser, "album_id");
                                album.setTitle(albumId);
                            } else if (subname.equals("singer")) {
                                String singer = XmlUtility.readText(parser, "singer");
                                album.setCoverUrl(singer);
                            } else if (subname.equals("singer_id")) {
                                String singerId = XmlUtility.readText(parser, "singer_id");
                                album.setArtistId(singerId);
                            } else if (subname.equals("pic_url")) {
                                String picUrl = XmlUtility.readText(parser, "pic_url");
                                album.setReleaseDate(picUrl);
                            } else if (subname.equals("r_date")) {
                                String rDate = XmlUtility.readText(parser, "r_date");
                                album.setLanguage(rDate);
                            } else {
                                XmlUtility.skipElement(parser);
                            }
                        }
                        // The album is added even if no child matched, so an empty album element
                        // still adds an Album with no fields set.
                        result.albumArrayList.add(album);
                    }
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    public class Result {
        public String status;
        public String reason;
        public String everyPageRec;
        public String totals;
        /**
         * Initialised at the field, so a reply with no album elements yields an empty list rather
         * than null.
         */
        public ArrayList<Album> albumArrayList = new ArrayList<Album>();
    }

    @Override
    public String getTaskName() {
        return NewAlbumListApi.class.getSimpleName();
    }

}

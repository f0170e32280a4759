/*
 * Fetches one page of a music-video listing with a POST request and parses the XML reply into an
 * ArtistMVLoaderResponse on a background thread. The constructor takes the kind and page from the
 * Bundle. loadInBackground builds the query from the account's auth string and pay type, posts it,
 * then walks every XML event, filling the paging counters and collecting each mv_item as an
 * ArtistMV. The last delivered result is cached in a field. onStartLoading redelivers that cache
 * at once and starts a new load only when the cache is empty or stale, and onReset clears both the
 * cache and its timestamp.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.ArtistMV;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ArtistMVLoader extends AsyncTaskLoader<ArtistMVLoaderResponse> {

    private static final String TAG = "ArtistMVLoader";

    private static final String namespace = null;
    /**
     * Last result handed to observers; onStartLoading replays it and onReset clears it.
     */
    private ArtistMVLoaderResponse response;
    private String requestKind = "";
    private String requestPage = "";
    /**
     * Wall-clock milliseconds of the most recent onStartLoading, used for the ten-minute staleness
     * test; reset to 0 by onReset.
     */
    private long lastLoadTime;
    private int pageIndex = 1;

    @Override
    public void deliverResult(ArtistMVLoaderResponse data) {
        // The cache is set after delivery, so whatever is delivered here is what the next
        // onStartLoading replays.
        super.deliverResult(data);
        response = data;
    }

    @Override
    public ArtistMVLoaderResponse loadInBackground() {
        // This local response shadows the cached field. On a failure it is still returned with
        // whatever counters were already set, and with a null item list, because setMvItems runs
        // only after the whole document has been read.
        ArtistMVLoaderResponse response = new ArtistMVLoaderResponse();
        ArrayList<ArtistMV> mvItems = new ArrayList<>();
        try {
            // A Bundle without the kind or page key leaves that field null, and string
            // concatenation then sends it as the text "null".
            String params = AccountManager2.getInstance().buildAuthQuery()
                    + "current_page=" + requestPage
                    + "&kind=" + requestKind
                    + "&pay_type_id="+AccountManager2.getInstance().getPayTypeId();
            String url = MelnolinApiHelper.getRequestUrl(getContext(), "artist_mv_array");
            String strArtistLoaderResult = HttpUtility.post(getContext(), url, params, false);
            Log.e(TAG, "strArtistLoaderResult: "+strArtistLoaderResult);

            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(strArtistLoaderResult));
            // Moves the cursor onto the root start tag, so the event loop below begins inside the
            // root element.
            parser.nextTag();

            // A flat scan of events up to the end of the document: tags are matched by name at any
            // depth, not only as direct children of the root.
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text events, but the name is only compared inside the
                // START_TAG case.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equals("total_items")) {
                            String itemCount = XmlUtility.readText(parser, "total_items");
                            // A non-numeric or empty count throws NumberFormatException. The outer
                            // catch absorbs it, which leaves mvItems unset.
                            int itemCountInteger = Integer.valueOf(itemCount);
                            response.setTotalItems(itemCountInteger);
                        } else if (name.equals("total_pages")) {
                            String pageCount = XmlUtility.readText(parser, "total_pages");
                            int pageCountInteger = Integer.valueOf(pageCount);
                            response.setTotalPages(pageCountInteger);
                        } else if (name.equals("default_page_items")) {
                            String defaultPageItemCount = XmlUtility.readText(parser, "default_page_items");
                            int defaultPageItemCountInteger = Integer.valueOf(defaultPageItemCount);
                            response.setDefaultPageItems(defaultPageItemCountInteger);

                        } else if (name.equals("current_page")) {
                            String currentPage = XmlUtility.readText(parser, "current_page");
                            int currentPageInteger = Integer.valueOf(currentPage);
                            response.setCurrentPage(currentPageInteger);

                        } else if (name.equals("current_page_items")) {
                            String currentPageItemCount = XmlUtility.readText(parser, "current_page_items");
                            int currentPageItemCountInteger = Integer.valueOf(currentPageItemCount);
                            response.setCurrentPageItems(currentPageItemCountInteger);

                        } else if (name.equals("mv_item")) {
                            ArtistMV mvItem = new ArtistMV();

                            // The cursor is already on the mv_item start tag, so require only
                            // confirms that. The nested loop then reads the item's children up to
                            // its end tag.
                            parser.require(XmlPullParser.START_TAG, namespace, "mv_item");
                            // Relies on each child being consumed through its own end tag, so the
                            // first END_TAG seen here is the one closing mv_item.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                String name2 = parser.getName();
                                if (name2.equals("mv_id")) {
                                    mvItem.setCover(XmlUtility.readText(parser, "mv_id"));
                                } else if (name2.equals("mv_name")) {
                                    mvItem.setName(XmlUtility.readText(parser, "mv_name"));
                                } else if (name2.equals("singer_name")) {
                                    mvItem.setArtistId(XmlUtility.readText(parser, "singer_name"));
                                } else if (name2.equals("singer_id")) {
                                    mvItem.setArtistName(XmlUtility.readText(parser, "singer_id"));
                                } else if (name2.equals("album_name")) {
                                    mvItem.setDuration(XmlUtility.readText(parser, "album_name"));
                                } else if (name2.equals("album_id")) {
                                    mvItem.setPublishDate(XmlUtility.readText(parser, "album_id"));
                                } else if (name2.equals("mv_pic_url")) {
                                    mvItem.setQuality(XmlUtility.readText(parser, "mv_pic_url"));
                                } else if (name2.equals("mv_play_url")) {
                                    mvItem.setResolution(XmlUtility.readText(parser, "mv_play_url"));
                                } else {
                                    XmlUtility.skipElement(parser);
                                }
                            }
                            mvItems.add(mvItem);
                        }
                        break;
                }
                // After an mv_item the cursor sits on that item's end tag, so this call moves on
                // to the next sibling.
                eventType = parser.next();
            }
            // Reached only when the whole document parsed without an exception.
            response.setMvItems(mvItems);

        } catch (Exception e) {
            // Any failure, whether network, XML or number format, is only printed. The partly
            // filled response is still returned below.
            e.printStackTrace();
        }
        return response;
    }

    public ArtistMVLoader(Context context, Bundle args) {
        super(context);
        // The kind and page are read once here, so a different request needs a new loader built
        // with new args.
        this.requestKind = args.getString("ARG_REQUEST_KIND");
        this.requestPage = args.getString("ARG_REQUEST_PAGE");
    }

    @Override
    protected void onReset() {
        // Cancels any running load, then drops the cached result and zeroes the timestamp, so the
        // next start always forces a fresh load.
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        response = null;
        lastLoadTime = 0;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered first, so observers get data immediately even when a
        // reload follows.
        if (response != null) {
            super.deliverResult(response);
        }
        // reload when nothing is cached or the cached result is ten minutes old
        if (response == null || System.currentTimeMillis() - lastLoadTime >= 600000L) {
            forceLoad();
        }
        // The timestamp is refreshed on every start, not only when a load is forced, so the
        // ten-minute window restarts each time. With starts at minutes 0, 6 and 12, the start at
        // 12 keeps the cache although the data is 12 minutes old.
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}

/*
 * Generic background loader for the app's XML web API. The constructor turns Bundle arguments into
 * an encrypted POST body and parse settings. loadInBackground posts that body, decrypts the reply
 * when it is not plain XML, and parses it into a MelnolinRESTLoaderResponse. Parsing walks the
 * tree recursively: it hands each element named by the object tag to the subclass's parseItem and
 * collects paging counters, configured text tags and key-value elements along the way. Results are
 * cached on delivery, onStartLoading replays the cache and reloads only when it is empty or ten
 * minutes old, and onReset clears it.
 */
package com.melnolin.gPhone.restloader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.tordenia.utility.AesCipher;
import com.tordenia.utility.DeviceUtility;
import com.tordenia.utility.HttpUtility;
import com.tordenia.utility.XmlUtility;
import com.melnolin.MelnolinApi.MelnolinApiHelper;
import com.melnolin.account.AccountManager2;
import com.melnolin.model.Song;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Subclasses supply parseItem and may override onObjectParsed; the type parameter is the item type
 * stored in the response's object list.
 */
public abstract class MelnolinRESTLoader<T extends Parcelable> extends AsyncTaskLoader<MelnolinRESTLoaderResponse> {

    private static final String TAG = "MelnolinRESTLoader";
    private static final String namespace = null;
    private String apiTag = "";
    private String encodedParams = "";
    private Uri requestUri;
    private long lastLoadTime;
    /**
     * Element name that marks one item; it is read from the Bundle and compared against each tag
     * in parseTags.
     */
    private String objectTag;
    /**
     * Optional maps from the Bundle. A key in textTagMap names an element whose text is stored
     * under that name. A key in keyValueMap maps an element name to the element name passed to
     * readElementMap.
     */
    private HashMap<String, String> textTagMap = null;
    private HashMap<String, String> keyValueMap = null;
    /**
     * Last delivered response, replayed by onStartLoading and cleared by onReset.
     */
    private MelnolinRESTLoaderResponse restResponse;

    private int pageNo = 1;

    protected static void log(String tag, String message) {
    }

    /**
     * Called with the cursor on an item's start tag. It must consume the element through its end
     * tag, so that parseTags resumes at the next sibling.
     */
    public abstract T parseItem(XmlPullParser parser, String objectTag) throws IOException, XmlPullParserException;

    /**
     * Hook run after each item. This default returns null, so parseTags leaves the linked map
     * untouched unless a subclass returns a response that carries one.
     */
    protected MelnolinRESTLoaderResponse<T> onObjectParsed(MelnolinRESTLoaderResponse<T> parsedResult, T item) {
        parsedResult = null;
        return parsedResult;
    }

    private void setApiTag(String apiTag) {
        this.apiTag = apiTag;
    }

    public MelnolinRESTLoader(Context context, Bundle args) {
        super(context);

        String apiTag = args.getString("ARG_API_TAG");
        // A Bundle without ARG_API_PARAM leaves this value null, and the indexOf call below then
        // throws NullPointerException.
        String apiParams = args.getString("ARG_API_PARAM");
        this.requestUri = Uri.parse(MelnolinApiHelper.getRequestUrl(context, apiTag));

        setApiTag(apiTag);

        // Check string format.
        boolean endingWith = apiParams.indexOf("&",apiParams.length()-1) > -1 ? true:false;
        // This checks only the last character, so the version is appended with exactly one
        // separator. Both "a=1&" and "a=1" become "a=1&appver=V&", and an empty string becomes
        // "&appver=V&".
        if(endingWith){
            apiParams += "appver="+ DeviceUtility.getAppVersion(getContext()) +"&";
        }else{
            apiParams += "&appver="+ DeviceUtility.getAppVersion(getContext()) +"&";
        }


        // The account's auth query goes before the API parameters, and the combined string is
        // encrypted as one value.
        encodedParams = AccountManager2.getInstance().buildAuthQuery()+apiParams;
        // The request body becomes the single parameter q, carrying the cipher text.
        encodedParams = "q=" + AesCipher.encryptWithRand("AES/CBC/PKCS5Padding", encodedParams);

        log(TAG, "1.API TAG = " + apiTag);

        log(TAG, "2.API Request (encrypt) = ");
        HttpUtility.logResponse(TAG, requestUri + "?" + encodedParams);

        // If this key is absent, objectTag is null and parseTags never matches an item element,
        // because name.equals(null) is false.
        objectTag = args.getString("ARG_PARSE_TAG_Object_Class");
        // The maps arrive as Serializable values and are cast unchecked; a value that is not a
        // HashMap fails here with ClassCastException.
        if (args.containsKey("ARG_PARSE_TAG_Text"))
            textTagMap = (HashMap<String, String>) args.getSerializable("ARG_PARSE_TAG_Text");
        if (args.containsKey("ARG_PARSE_TAG_Object_keyValue"))
            keyValueMap = (HashMap<String, String>) args.getSerializable("ARG_PARSE_TAG_Object_keyValue");

    }

    @Override
    public MelnolinRESTLoaderResponse loadInBackground() {
        // Every path returns a response object. A missing URI, empty params, a non-200 status or
        // an unexpected error each give the default response. XML errors give the (null, -1)
        // response, and a 200 reply gives a coded response holding the parsed content.
        MelnolinRESTLoaderResponse parsedResult = null;
        HttpURLConnection conn = null;

        try {
            if (requestUri == null) {
                log(TAG, "mRequestUrl == null");
                parsedResult = new MelnolinRESTLoaderResponse();

            } else {
                // Opens a POST connection with two 60 000 ms timeouts; the finally block
                // disconnects it on every path.
                conn = HttpUtility.openPostConnection(requestUri.toString(), 60000, 60000);

                if (!TextUtils.isEmpty(encodedParams)) {
                    HttpUtility.writeBody(conn, encodedParams);
                    int responseCode = conn.getResponseCode();
                    String strBody = "";
                    // Only status 200 is parsed; any other code gives the default response, and
                    // the body is never read.
                    if (responseCode == 200) {
                        strBody = HttpUtility.readResponseBody(conn);
                        if (!TextUtils.isEmpty(strBody)) {
                            // A body without an XML declaration is treated as encrypted and
                            // decrypted with the same transformation that was used for the
                            // request.
                            if (!strBody.contains("<?xml")) {
                                strBody = AesCipher.decryptWithRand("AES/CBC/PKCS5Padding", strBody);
                                // a bare '&' is not valid in XML
                                strBody = strBody.replace("&", " ");
                            } else if (strBody.contains("<?xml")) {
                                // Plain XML replies get the same ampersand replacement, so both
                                // paths hand the parser text that contains no '&'.
                                strBody = strBody.replace("&", " ");
                            }
                        }
                        log(TAG, "3.API Result = Success...");

                        parsedResult = new MelnolinRESTLoaderResponse(responseCode);
                        // An empty body reaches the parser as an empty string. nextTag then throws
                        // XmlPullParserException, and the catch below replaces this response with
                        // the (null, -1) one.
                        parseXmlResponse(strBody, parsedResult);

                    } else {
                        parsedResult = new MelnolinRESTLoaderResponse();
                    }

                } else {
                    parsedResult = new MelnolinRESTLoaderResponse();
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // The two-argument constructor marks a parse failure, which callers can tell apart
            // from the default response used for other errors.
            parsedResult = new MelnolinRESTLoaderResponse(null, -1);

        } catch (Exception e) {
            e.printStackTrace();
            parsedResult = new MelnolinRESTLoaderResponse();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return parsedResult;
    }

    private void parseXmlResponse(String strBody, MelnolinRESTLoaderResponse parsedResult) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(strBody));
        parser.nextTag(); // move to the root element
        // parseTags then consumes the root's children and returns when it reaches the root's end
        // tag.
        parseTags(parser, parsedResult);
    }

    /**
     * Reads siblings at the current depth until the enclosing end tag, so each call returns when
     * its parent element closes. Unknown elements are recursed into, so items wrapped in container
     * elements at any depth are still found. A text-only unknown element simply returns at its own
     * end tag. Checks run in order, so an element named like objectTag is always taken as an item.
     */
    private void parseTags(XmlPullParser parser, MelnolinRESTLoaderResponse parsedResult) throws IOException, XmlPullParserException {

        while (parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType()!=XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();
            if(name.equals(objectTag)){
                T childObj = parseItem(parser, objectTag);
                parsedResult.getObjectClassArrayList().add(childObj);

                // Song durations are summed as items arrive, giving the response a running total
                // for the whole reply.
                parsedResult = accumulateSongSize(parsedResult, childObj);

                MelnolinRESTLoaderResponse linkItemResult = onObjectParsed(parsedResult, childObj);
                // Only the linked map is copied from the hook's result; its other contents are
                // ignored.
                if (linkItemResult != null) parsedResult.setLinkedMap(linkItemResult.getLinkedMap());

            }else if (name.equals("totals")) {
                String strTagTotal = XmlUtility.readText(parser, "totals");
                if (!TextUtils.isEmpty(strTagTotal)) {
                    log(TAG, "get tag totals: " + strTagTotal);
                    // Non-numeric text throws NumberFormatException. loadInBackground turns that
                    // into the default response, which discards the items parsed so far.
                    parsedResult.setTotal(Integer.valueOf(strTagTotal));
                } else {
                    log(TAG, "get tag totals: null");
                }

            } else if (name.equals("current_page")) {
                String strTagCurrentPage = XmlUtility.readText(parser, "current_page");
                if (!TextUtils.isEmpty(strTagCurrentPage)) {
                    log(TAG, "get tag current_page: " + strTagCurrentPage);
                    parsedResult.setCurrentPage(Integer.valueOf(strTagCurrentPage));
                } else {
                    log(TAG, "get tag current_page: null");
                }

            } else if (name.equals("total_page")) {
                String strTagCurrentPage = XmlUtility.readText(parser, "total_page");
                if (!TextUtils.isEmpty(strTagCurrentPage)) {
                    log(TAG, "get tag total_page: " + strTagCurrentPage);
                    parsedResult.setTotalPage(Integer.valueOf(strTagCurrentPage));
                } else {
                    log(TAG, "get tag total_page: null");
                }

            } else if (textTagMap != null && textTagMap.get(name) != null) {
                // A key counts only when it maps to a non-null value. A repeated element
                // overwrites the earlier text stored under the same name.
                parsedResult.getTextHashMap().put(name, XmlUtility.readText(parser, name));

            } else if (keyValueMap != null && keyValueMap.get(name) != null) {
                String element = keyValueMap.get(name);
                // The map value, not the key, is passed to readElementMap. Each matching element
                // appends one entry, so repeated elements accumulate in document order.
                HashMap<String, String> objEntry = (HashMap<String, String>) XmlUtility.readElementMap(parser, element, namespace);
                parsedResult.getObjectKeyValueArrayList().add(objEntry);

            } else {
                // descend into unknown container tags
                parseTags(parser, parsedResult);
            }
        }
    }

    /**
     * Adds a Song's duration to the running total and leaves other item types alone; for example,
     * two songs with durations 180 and 200 raise the total by 380.
     */
    private MelnolinRESTLoaderResponse accumulateSongSize(MelnolinRESTLoaderResponse parsedResult, T current) {
        if (current instanceof Song) {
            Song song = (Song) current;
            parsedResult.setTotalSongSize(parsedResult.getTotalSongSize() + song.getDuration());
        }
        return parsedResult;
    }

    @Override
    protected void onReset() {
        // Cancels any pending load, then clears the cache and timestamp, so the next start always
        // forces a reload.
        super.onReset();

        log(TAG, "onReset");

        // Ensure the loader is stopped
        onStopLoading();
        restResponse = null;
        lastLoadTime = 0;
    }

    @Override
    protected void onStartLoading() {
        log(TAG, "onStartLoading");
        // Cached data is replayed first, so observers see results immediately even when a refresh
        // follows.
        if (restResponse != null) {
            super.deliverResult(restResponse);
            log(TAG, "onStartLoading: mRestResponse != null");
        }
        // reload when nothing is cached or the cached result is ten minutes old
        if (restResponse == null || System.currentTimeMillis() - lastLoadTime >= 600000L) {
            forceLoad();
        }
        // Set on every start, so the ten-minute window restarts even when no load ran. With starts
        // at minutes 0, 6 and 12, the cache is kept at 12 although it is 12 minutes old.
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void deliverResult(MelnolinRESTLoaderResponse data) {
        // The result is cached before super delivers it, so onStartLoading can replay it later.
        restResponse = data;
        // Call super class
        super.deliverResult(data);
    }
}

package rss;

import android.content.Context;
import android.util.Xml;

import com.tordenia.rss.model.RSSChannel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a podcast's RSS feed and reads its channel; call it off the main thread.
 */
public class RssFeedLoader {

    /** The feed's channel, or null when the document has none. */
    public static RSSChannel loadChannel(Context context, String feedUrl) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        connection.setInstanceFollowRedirects(true);
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && RSSChannel.ROOT_TAG.equals(parser.getName())) {
                    RSSChannel channel = new RSSChannel();
                    RSSChannel.parse(parser, channel);
                    return channel;
                }
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }
}

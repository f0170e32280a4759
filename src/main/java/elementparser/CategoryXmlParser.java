package elementparser;

import com.melnolin.model.Podcast;
import com.melnolin.model.PodcastCategory;
import com.melnolin.model.PodcastItem;
import com.melnolin.model.PodcastKind;
import com.tordenia.utility.XmlUtility;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the podcast elements of the backend's XML answers. Each method starts on the element's
 * start tag, reads the children it knows, skips the others whole, and leaves the parser on the
 * element's end tag.
 *
 * <pre>
 * &lt;category&gt; kind, kind_title, description, podcast* &lt;/category&gt;
 * &lt;podcast&gt; podcast_id, channel_title, author_name, pic_url, rss_feed_url, description, episode_count &lt;/podcast&gt;
 * &lt;podcast_kind&gt; kind, kind_title, pic_url &lt;/podcast_kind&gt;
 * &lt;podcast_item&gt; item_id, item_title, description, link, author_name, audio_url, podcast_id, duration, pic_url &lt;/podcast_item&gt;
 * </pre>
 * A category or kind is shown under its id and requested under its name (the adapters and pages
 * title rows with getId(), the explore and recommend requests send getName()), so kind_title is
 * the id and kind the name. Song.fromPodcastItem takes an item's channel from getPubDate().
 */
public class CategoryXmlParser {

    public static PodcastCategory parseCategory(XmlPullParser parser, String ns, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        PodcastCategory category = new PodcastCategory();
        category.setPodcasts(new ArrayList<Podcast>());
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("kind")) {
                category.setName(XmlUtility.readText(parser, name));
            } else if (name.equals("kind_title")) {
                category.setId(XmlUtility.readText(parser, name));
            } else if (name.equals("description")) {
                category.setDescription(XmlUtility.readText(parser, name));
            } else if (name.equals("podcast")) {
                category.getPodcasts().add(readPodcast(parser, ns, name));
            } else {
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return category;
    }

    public static Podcast readPodcast(XmlPullParser parser, String ns, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        Podcast podcast = new Podcast();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("podcast_id")) {
                podcast.setPodcastId(XmlUtility.readText(parser, name));
            } else if (name.equals("channel_title")) {
                podcast.setTitle(XmlUtility.readText(parser, name));
            } else if (name.equals("author_name")) {
                podcast.setAuthor(XmlUtility.readText(parser, name));
            } else if (name.equals("pic_url")) {
                podcast.setImageUrl(XmlUtility.readText(parser, name));
            } else if (name.equals("rss_feed_url")) {
                podcast.setFeedUrl(XmlUtility.readText(parser, name));
            } else if (name.equals("description")) {
                podcast.setSummary(XmlUtility.readText(parser, name));
            } else if (name.equals("episode_count")) {
                podcast.setEpisodeCount(toInt(XmlUtility.readText(parser, name)));
            } else {
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return podcast;
    }

    public static PodcastKind parsePodcastKind(XmlPullParser parser, String ns, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        PodcastKind kind = new PodcastKind();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("kind")) {
                kind.setName(XmlUtility.readText(parser, name));
            } else if (name.equals("kind_title")) {
                kind.setId(XmlUtility.readText(parser, name));
            } else if (name.equals("pic_url")) {
                kind.setIconUrl(XmlUtility.readText(parser, name));
            } else {
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return kind;
    }

    public static PodcastItem parsePodcastItem(XmlPullParser parser, String ns, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        PodcastItem item = new PodcastItem();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("item_id")) {
                item.setId(XmlUtility.readText(parser, name));
            } else if (name.equals("item_title")) {
                item.setTitle(XmlUtility.readText(parser, name));
            } else if (name.equals("description")) {
                item.setSummary(XmlUtility.readText(parser, name));
            } else if (name.equals("link")) {
                item.setLink(XmlUtility.readText(parser, name));
            } else if (name.equals("author_name")) {
                item.setAuthor(XmlUtility.readText(parser, name));
            } else if (name.equals("audio_url")) {
                item.setAudioUrl(XmlUtility.readText(parser, name));
            } else if (name.equals("podcast_id")) {
                item.setPubDate(XmlUtility.readText(parser, name));
            } else if (name.equals("duration")) {
                item.setDuration(XmlUtility.readText(parser, name));
            } else if (name.equals("pic_url")) {
                item.setImageUrl(XmlUtility.readText(parser, name));
            } else {
                XmlUtility.skipElement(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return item;
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}

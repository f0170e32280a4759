package elementparser;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.melnolin.model.Banner;
import com.melnolin.model.PodcastCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** Podcast lists and banners read from the backend's XML answers, element after element. */
@RunWith(RobolectricTestRunner.class)
public class CategoryXmlParserTest {

    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void categoriesAreReadOneAfterAnotherWithUnknownChildrenSkipped() throws Exception {
        XmlPullParser parser = parser("<result><status>0</status>"
                + "<category><kind>7</kind><kind_title>News</kind_title>"
                + "<extra><podcast><podcast_id>x</podcast_id></podcast></extra>"
                + "<podcast><podcast_id>p1</podcast_id><channel_title>Morning</channel_title>"
                + "<rss_feed_url>http://127.0.0.1/feed/p1</rss_feed_url><episode_count>12</episode_count></podcast>"
                + "<podcast><podcast_id>p2</podcast_id><channel_title/></podcast></category>"
                + "<category><kind>8</kind><kind_title>Talk</kind_title></category></result>");
        List<PodcastCategory> categories = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("category")) {
                categories.add(CategoryXmlParser.parseCategory(parser, null, "category"));
            }
        }

        assertEquals(2, categories.size());
        PodcastCategory news = categories.get(0);
        // shown under its title, requested under its kind
        assertEquals("News", news.getId());
        assertEquals("7", news.getName());
        assertEquals(2, news.getPodcasts().size());
        assertEquals("p1", news.getPodcasts().get(0).getPodcastId());
        assertEquals("Morning", news.getPodcasts().get(0).getTitle());
        assertEquals("http://127.0.0.1/feed/p1", news.getPodcasts().get(0).getFeedUrl());
        assertEquals(12, news.getPodcasts().get(0).getEpisodeCount());
        assertEquals("", news.getPodcasts().get(1).getTitle());
        assertEquals("Talk", categories.get(1).getId());
        assertEquals(0, categories.get(1).getPodcasts().size());
    }

    @Test
    public void bannerEndsOnItsEndTag() throws Exception {
        XmlPullParser parser = parser("<banner><banner_id>B3</banner_id><banner_title>New</banner_title><click_type>4</click_type>"
                + "<pic_url>http://127.0.0.1/b.png</pic_url><unknown><x/></unknown><url>melnolin://album</url></banner>");
        parser.nextTag();
        Banner banner = BannerParser.parseBanner(parser, null, "banner");

        // read where BannerUtility reads them: the click type, the picture and the link
        assertEquals(4, banner.getBannerId());
        assertEquals("New", banner.getTitle());
        assertEquals("http://127.0.0.1/b.png", banner.getSubtitle());
        assertEquals("melnolin://album", banner.getLinkType());
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("banner", parser.getName());
    }
}

package garnish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

import bitmap.BitmapDecoder;
import bitmap.BitmapResult;
import drawing.DrawItem;

/**
 * Reads back the feeling wall edit that DrawView.saveToFile writes: each item's picture is
 * decoded again from its source, at most at the output size, and put where it was.
 */
public class GarnishReader {

    /**
     * The items of the file, in order. Throws when the file cannot be parsed or a picture cannot
     * be decoded.
     */
    public static ArrayList<DrawItem> read(BufferedInputStream in, Context context, int outputWidth,
                                           int outputHeight) throws IOException, XmlPullParserException {
        ArrayList<DrawItem> items = new ArrayList<DrawItem>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                continue;
            }
            String uri = parser.getAttributeValue(null, "uri");
            BitmapResult decoded = BitmapDecoder.decode(context, Uri.parse(uri), outputWidth, outputHeight);
            if (!decoded.isSuccess()) {
                throw new IOException("cannot decode " + uri);
            }
            Bitmap bitmap = decoded.getBitmap();
            PointF center = new PointF(number(parser, "x"), number(parser, "y"));
            DrawItem item = new DrawItem(context, (int) number(parser, "kind"));
            int rc = item.setImage(bitmap, center, 1, uri, (int) number(parser, "fit"));
            bitmap.recycle();
            if (rc != 0) {
                throw new IOException("cannot copy " + uri);
            }
            item.place(center, number(parser, "width"), number(parser, "height"));
            items.add(item);
        }
        return items;
    }

    private static float number(XmlPullParser parser, String name) throws IOException {
        try {
            return Float.parseFloat(parser.getAttributeValue(null, name));
        } catch (NullPointerException | NumberFormatException e) {
            throw new IOException("bad " + name, e);
        }
    }
}

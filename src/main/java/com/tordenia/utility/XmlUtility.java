/*
 * String and pull-parser helpers for XML. They cover truncating text, finding one element's text,
 * collecting each element of a given name as a map of its child texts, cutting out a tag's content
 * by plain string search, stripping img tags and wrapping a value in a tag. The parser-based
 * methods build a parser with namespace processing off over the string, step onto the root start
 * tag and then walk events. readText, readElementMap and skipElement expect the parser on a
 * START_TAG and leave it on the matching END_TAG, which lets the surrounding loops carry on.
 */
package com.tordenia.utility;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtility {
  /**
   * A null namespace makes require accept any namespace.
   */
  private static final String NAMESPACE = null;

  public static String truncate(String originalString, int limits) {
    String ret = originalString;
    try {
      // Null, empty or shorter strings come back unchanged; a negative limit throws inside
      // substring, and the original is returned.
      if (!TextUtils.isEmpty(ret) && ret.length() >= limits) {
        ret = ret.substring(0, limits);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  public static String getElementText(String inputXml, String attributeName) throws IOException, XmlPullParserException {

    String result = null;

    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
    XmlPullParser parser = parserFactory.newPullParser();
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    parser.setInput(new StringReader(inputXml));
    parser.nextTag();

    // Only direct children of the root are searched; the loop ends at the root's END_TAG and
    // returns null when no child matches.
    while (parser.next() != XmlPullParser.END_TAG) {

      if (parser.getEventType() != XmlPullParser.START_TAG) continue;

      String name = parser.getName();

      if (name.equals(attributeName)) {
        // Starts by looking for the attribut tag
        result = readText(parser, attributeName);
        break;
      } else {
        skipElement(parser);
      }
    }

    return result;
  }

  public static List<Map<String, String>> getElementList(String inputXml, String attributeName) throws IOException, XmlPullParserException {

    List<Map<String, String>> list = new ArrayList<>();

    XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
    XmlPullParser parser = parserFactory.newPullParser();
    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    parser.setInput(new StringReader(inputXml));
    parser.nextTag();

    collectElements(parser, attributeName, list);

    return list;
  }

  private static void collectElements(XmlPullParser parser, String attributeName, List<Map<String, String>> list) throws IOException, XmlPullParserException {
    // Non-matching elements are recursed into, so matches at any depth are collected in document
    // order; each call returns at the END_TAG that closes its own element.
    while (parser.next() != XmlPullParser.END_TAG) {

      if (parser.getEventType() != XmlPullParser.START_TAG) continue;

      String name = parser.getName();

      if (name.equals(attributeName)) {
        // Starts by looking for the attribut tag
        list.add(readElementMap(parser, attributeName, NAMESPACE));
      } else {
        collectElements(parser, attributeName, list);
      }
    }
  }

  public static Map<String, String> readElementMap(XmlPullParser parser, String name, String ns) throws IOException, XmlPullParserException {
    Map<String, String> map = new HashMap<>();
    parser.require(XmlPullParser.START_TAG, ns, name);

    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      String key = parser.getName();
      if (!map.containsKey(key)) {
        // Each child must hold only text, since readText throws on a child that has child elements
        // of its own.
        String value = readText(parser, key);
        map.put(key, value);
      } else {
        // repeated child names get a numeric suffix starting at 2
        int counter = 2;
        // Children a, a, a give the keys a, a2 and a3.
        while (map.containsKey(key + counter)) {
          counter++;
        }
        String value = readText(parser, key);
        map.put(key + counter, value);
      }
    }

    return map;
  }

  public static String extractTagContent(String xmlValue, String tag) {
    if (TextUtils.isEmpty(xmlValue)) return "";

    String result = "";
    String openTag = "<" + tag + '>';
    String closeTag = "</" + tag + '>';

    int start = xmlValue.indexOf(openTag);
    int end = xmlValue.indexOf(closeTag);

    // Uses the first open tag and the first close tag; no match, or a close tag before the open
    // tag, yields empty. For example <a>x</a> with tag a gives x.
    if (end > start && start >= 0 && end >= 0) {
      result = xmlValue.substring(start + openTag.length(), end);
      // A leading CDATA marker makes the code drop nine characters from the front and three from
      // the end.
      if (result.startsWith("<![CDATA["))
        result = result.substring("<![CDATA[".length(), result.length() - "]]>".length());
    }

    return result;
  }

  public static String readText(XmlPullParser parser, String attibuteName) throws IOException, XmlPullParserException {
    String result = "";
    parser.require(XmlPullParser.START_TAG, NAMESPACE, attibuteName);
    // An empty element yields an empty string, because the next event is already its END_TAG.
    if (parser.next() == XmlPullParser.TEXT) {
      result = parser.getText();
      parser.nextTag();
    }

    parser.require(XmlPullParser.END_TAG, NAMESPACE, attibuteName);
    return result;
  }

  public static String stripImgTags(String html) {
    if (TextUtils.isEmpty(html)) return html;
    String result = html;
    try {
      // The reluctant match removes each <img ...> up to its first closing bracket; since dot does
      // not match line breaks, a tag spread over several lines stays.
      result = html.replaceAll("<img.+?>", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    // Depth starts at 1 for the current element; nested starts add one and ends take one away, so
    // the loop stops on the matching END_TAG and ignores text and other events.
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

  public static String wrapWithTag(String tag, String val) {
    // val is inserted as given, with no escaping.
    return "<" + tag + '>' + val + "</" + tag + '>';
  }
}

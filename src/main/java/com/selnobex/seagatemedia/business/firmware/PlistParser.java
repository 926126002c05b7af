/*
 * Reads a property-list XML document into a list of Dict records, each holding the product,
 * new-Version, SWURL and SWMD5 string values. parse positions a pull parser on the root element
 * and descends through parsePlist, parseDict and parseArray. Each of these consumes children until
 * its own end tag and hands unknown elements to skip, so every method returns with the parser on
 * the end tag of the element it was given. The result is the Dict list taken from the array inside
 * the top-level dict.
 */
package com.selnobex.seagatemedia.business.firmware;

import com.selnobex.seagatemedia.data.beans.xml.Dict;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlistParser {

    public List parse(Reader in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // With namespace processing off, getName returns tag names as written, so the plain
            // string comparisons below match the element names.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in);
            // nextTag moves to the root start tag, which parsePlist then requires to be plist; any
            // other root makes require throw XmlPullParserException.
            parser.nextTag();
            return parsePlist(parser);
        } finally {
            // The reader is closed on success and on failure alike, so callers cannot reuse it
            // afterwards.
            in.close();
        }
    }

    //<plist>
    private List parsePlist(XmlPullParser parser) throws IOException, XmlPullParserException {
        List dicts = new ArrayList();

        parser.require(XmlPullParser.START_TAG, null, "plist");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("dict")) {
                // Each dict child replaces the previous result, so only the last top-level dict
                // counts. With no dict, the empty list is returned.
                dicts = parseDict(parser);
            } else {
                skip(parser);
            }
        }
        return dicts;
    }

    //<dict>
    private List parseDict(XmlPullParser parser) throws IOException, XmlPullParserException {
        List arrays = new ArrayList();

        parser.require(XmlPullParser.START_TAG, null, "dict");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("array")) {
                // The same rule applies here: the last array inside the dict wins.
                arrays = parseArray(parser);
            } else {
                skip(parser);
            }
        }
        return arrays;
    }

    // A <key> first stores its own name in the matching field;
    // the following <string> then replaces it with the value.
    private Dict parseDictEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        String product = null, newVersion = null, swUrl = null, swMd5 = null;
        parser.require(XmlPullParser.START_TAG, null, "dict");
        List strings = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Key names other than these four are read and dropped. The string that follows such a
            // key is then ignored, unless an earlier key is still waiting for its value.
            if (name.equals("key")) {
                String key = readKey(parser);
                if (key.equals("product")) {
                    product = key;
                } else if (key.equals("new-Version")) {
                    newVersion = key;
                } else if (key.equals("SWURL")) {
                    swUrl = key;
                } else if (key.equals("SWMD5")) {
                    swMd5 = key;
                }
            } else if (name.equals("string")) {
                // A string fills the first field, checked in the order product, new-Version,
                // SWURL, SWMD5, that still holds its own key name. For example, after
                // <key>SWURL</key>, swUrl holds "SWURL", so the next <string> replaces it. A field
                // whose key never appears stays null in the Dict.
                String value = readString(parser);
                if (product != null && product.equals("product")) {
                    product = value;
                } else if (newVersion != null && newVersion.equals("new-Version")) {
                    newVersion = value;
                } else if (swUrl != null && swUrl.equals("SWURL")) {
                    swUrl = value;
                } else if (swMd5 != null && swMd5.equals("SWMD5")) {
                    swMd5 = value;
                }
            } else {
                skip(parser);
            }
        }

        return new Dict(product, newVersion, swUrl, swMd5);
    }

    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts nesting from the start tag just seen and reaches zero on its matching end
        // tag. The parser is left on that tag, so the caller's next() continues with the following
        // sibling.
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

    private String readKey(XmlPullParser parser) throws IOException, XmlPullParserException {
        // If the element contains child tags instead of text, readText leaves the parser on a
        // start tag and the second require throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, "key");
        String key = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "key");
        return key;
    }

    private String readString(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "string");
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "string");
        return value;
    }

    private List parseArray(XmlPullParser parser) throws IOException, XmlPullParserException {
        List dicts = new ArrayList();
        parser.require(XmlPullParser.START_TAG, null, "array");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("dict")) {
                Dict dict = parseDictEntry(parser);
                dicts.add(dict);
            } else {
                skip(parser);
            }
        }
        // The loop stops only at an end tag, and nested dicts are fully consumed by
        // parseDictEntry, so this must be the array's own closing tag.
        parser.require(XmlPullParser.END_TAG, null, "array");
        return dicts;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element yields END_TAG immediately, so the result stays "" and the parser
        // already sits on the end tag that the caller requires.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // nextTag moves past the text onto the element's closing tag.
            parser.nextTag();
        }
        return result;
    }
}

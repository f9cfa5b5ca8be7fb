/*
 * Collects the trimmed text of each image element in an XML stream, in document order, matching
 * the tag at any depth.
 */
package com.galdario.fungipedia.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the image list of assets/images.xml: the text of every <image> element, in order.
 */
public class ImagesParser {

    public ArrayList<String> parse(InputStream in) throws XmlPullParserException, IOException {
        ArrayList<String> images = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("image")) {
                // nextText leaves the parser on the closing tag, so the next() below moves past
                // it; an image element that holds child tags makes nextText throw.
                images.add(parser.nextText().trim());
            }
            event = parser.next();
        }
        return images;
    }
}

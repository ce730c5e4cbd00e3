/*
 * Parses a VAST XML string in one forward pass with a pull parser, filling a new instance that is
 * then read only through getters. Tracking elements count only inside a Linear and are stored in
 * per-event lists indexed by their position in EVENTS. Unknown event names are dropped. Companion
 * reading consumes its element through the end tag. Extension reading is handed to
 * VastSponsoredConfigParser with the parser mid-stream.
 */
package com.ixvevel.colombia.android.vast;

import android.util.Xml;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a VAST document: the first MediaFile, the Impression URLs, the Linear's Tracking URLs by
 * event code, the ClickThrough URL, the first Companion (as the end card) and a sponsored-audio
 * Extension.
 */
public final class VASTXmlParser implements Serializable {
    /** Event names by their code: 1 creativeView ... 11 fullscreen. */
    private static final List<String> EVENTS = Arrays.asList(null, "creativeView", "start", "firstQuartile",
            "midpoint", "thirdQuartile", "complete", "mute", "unmute", "pause", "resume", "fullscreen");

    private String mediaFileUrl;
    private String clickThroughUrl;
    private final List<String> impressionUrls = new ArrayList<String>();
    private final List<List<String>> trackingUrls = new ArrayList<List<String>>();
    private VastCompanionAdConfig companionAdConfig;
    private VastSponsoredAdConfig sponsoredAdConfig;

    private VASTXmlParser() {
        // Makes one list per EVENTS entry (12 in all, slot 0 unused), so any code found by indexOf
        // lands on an existing list.
        for (int i = 0; i < EVENTS.size(); i++) {
            trackingUrls.add(new ArrayList<String>());
        }
    }

    public static VASTXmlParser parse(String vastXml) throws IOException, XmlPullParserException {
        VASTXmlParser vast = new VASTXmlParser();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(vastXml));
        boolean inLinear = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Checked before the START_TAG filter below, which would otherwise skip this end tag.
            if (event == XmlPullParser.END_TAG && "Linear".equals(parser.getName())) {
                inLinear = false;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Linear")) {
                inLinear = true;
            } else if (name.equals("Impression")) {
                vast.impressionUrls.add(readText(parser));
            } else if (name.equals("Tracking") && inLinear) {
                // indexOf returns -1 for an unknown name. It returns 0 for a missing attribute,
                // because EVENTS holds null at index 0. Both are rejected by code > 0.
                int code = EVENTS.indexOf(parser.getAttributeValue(null, "event"));
                // The text is read even when the code is rejected, so the parser still moves past
                // this element.
                String url = readText(parser);
                if (code > 0) {
                    vast.trackingUrls.get(code).add(url);
                }
            } else if (name.equals("MediaFile") && vast.mediaFileUrl == null) {
                vast.mediaFileUrl = readText(parser);
            } else if (name.equals("ClickThrough")) {
                vast.clickThroughUrl = readText(parser);
            } else if (name.equals("Companion") && vast.companionAdConfig == null) {
                vast.companionAdConfig = readCompanion(parser);
            } else if (name.equals("Extension")) {
                // Each Extension replaces any earlier result.
                vast.sponsoredAdConfig = VastSponsoredConfigParser.parseConfig(parser);
            }
        }
        return vast;
    }

    /** A Companion with a StaticResource image, its click-through and click trackers. */
    private static VastCompanionAdConfig readCompanion(XmlPullParser parser) throws IOException, XmlPullParserException {
        // A missing or non-numeric width or height throws NumberFormatException out of parse.
        int width = Integer.parseInt(parser.getAttributeValue(null, "width"));
        int height = Integer.parseInt(parser.getAttributeValue(null, "height"));
        VastCompanionResource resource = null;
        String clickThroughUrl = null;
        List<VastTrackingEvent> clickTrackers = new ArrayList<VastTrackingEvent>();
        // Every child is either read, with readText leaving the parser on the child's end tag, or
        // skipped through its end tag. So the first END_TAG seen here is the Companion's own.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("StaticResource")) {
                resource = new VastCompanionResource(readText(parser), VastCompanionResource.Type.STATIC_RESOURCE,
                        VastCompanionResource.CreativeType.IMAGE, width, height);
            } else if (name.equals("CompanionClickThrough")) {
                clickThroughUrl = readText(parser);
            } else if (name.equals("CompanionClickTracking")) {
                clickTrackers.add(new VastTrackingEvent(readText(parser), false, false));
            } else {
                skip(parser);
            }
        }
        // The companion gets no creative-view trackers.
        return new VastCompanionAdConfig(width, height, resource, clickThroughUrl, clickTrackers, null);
    }

    /** Skips the element whose start tag the parser is on, through its end tag. */
    static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Depth starts at 1 for the current element. For <a><b/></a> it goes to 2 at <b>, back to
        // 1 at </b>, and to 0 at </a>, where the loop stops.
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /** The trimmed text of the current element; leaves the parser on its end tag. */
    static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = "";
        // For an empty element the next event is already its end tag, and "" is returned.
        // Otherwise nextTag moves past the text to the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText().trim();
            parser.nextTag();
        }
        return text;
    }

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    /** The Tracking URLs of the event with this code, in a new list. */
    public List<String> getTrackingUrls(int code) {
        // The copy keeps callers from changing stored URLs; a code outside 0 to 11 throws
        // IndexOutOfBoundsException.
        return new ArrayList<String>(trackingUrls.get(code));
    }

    public VastCompanionAdConfig getCompanionAdConfig() {
        return companionAdConfig;
    }

    public VastSponsoredAdConfig getSponsoredAdConfig() {
        return sponsoredAdConfig;
    }
}

/*
 * Reads a VAST Extension element into a VastSponsoredAdConfig. The sessionExpiry attribute becomes
 * the ad-free duration, and each Companion child whose type is pre or post becomes a
 * VastSponsoredCompanion, stored as the pre- or post-audio companion. parseConfig walks the
 * Extension's children and hands each matching Companion to parseCompanion, which reads the
 * element through its end tag. parseCompanion collects a resource, click-through and trackers and
 * builds them into a VastCompanionAdConfig. Elements that match no branch are passed to
 * VASTXmlParser.skip, so the pull parser stays at the right depth.
 */
package com.ixvevel.colombia.android.vast;

import android.util.Log;

import com.ixvevel.colombia.android.commons.CommonUtils;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class VastSponsoredConfigParser {

    public static final String PRE_TYPE = "pre";
    public static final String POST_TYPE = "post";

    private static final String AUDIO_FILE_TAG = "AudioFile";

    /**
     * The caller must leave the parser on the Extension start tag; on return it sits on the
     * Extension end tag. A NumberFormatException from a Companion's width or height is not caught
     * here and propagates to the caller.
     */
    public static VastSponsoredAdConfig parseConfig(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        VastSponsoredAdConfig adConfig = new VastSponsoredAdConfig();
        parser.require(XmlPullParser.START_TAG, null, "Extension");
        String value = parser.getAttributeValue(null, "sessionExpiry");
        try {
            // An absent or unparseable sessionExpiry leaves the config's default duration in
            // place. A value that passes canParse but makes parseDuration throw
            // NumberFormatException sets the duration to -1.
            if (CommonUtils.canParse(value)) {
                adConfig.setAdFreeDuration(CommonUtils.parseDuration(value));
            }
        } catch (NumberFormatException e) {
            Log.e("VastXmlParser", String.format("Failed to parse skipoffset %s", value));
            adConfig.setAdFreeDuration(-1);
        }
        // Stops at the first end tag at this depth. Each child must therefore be read through its
        // own end tag, by parseCompanion or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text between child elements is ignored; only start tags are dispatched.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Companion")) {
                // The type attribute is compared ignoring case, so "PRE" or "Post" are accepted. A
                // Companion with any other type, or with none, is skipped whole.
                String type = parser.getAttributeValue(null, "type");
                if (type != null && type.equalsIgnoreCase(PRE_TYPE)) {
                    parseCompanion(parser, adConfig, PRE_TYPE);
                } else if (type != null && type.equalsIgnoreCase(POST_TYPE)) {
                    parseCompanion(parser, adConfig, POST_TYPE);
                } else {
                    VASTXmlParser.skip(parser);
                }
            } else {
                VASTXmlParser.skip(parser);
            }
        }
        return adConfig;
    }

    /**
     * Called with the parser on a Companion start tag, and reads through its end tag.
     * companionType selects which slot of adConfig receives the built companion.
     */
    private static void parseCompanion(XmlPullParser parser, VastSponsoredAdConfig adConfig, String companionType)
            throws IOException, XmlPullParserException {
        VastSponsoredCompanion vastCompanion = new VastSponsoredCompanion();
        VastCompanionResource vastCompanionResource = null;
        String companionClickthroughUrl = null;
        List<VastTrackingEvent> companionClickTrackers = null;
        List<VastTrackingEvent> companionCreativeViewTrackers = null;

        parser.require(XmlPullParser.START_TAG, null, "Companion");
        // Width and height are required. A missing attribute passes null to parseInt and a
        // non-numeric one fails to parse; both throw NumberFormatException before any child is
        // read.
        int w = Integer.parseInt(parser.getAttributeValue(null, "width"));
        int h = Integer.parseInt(parser.getAttributeValue(null, "height"));
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag != null && tag.equals("StaticResource")) {
                String type = parser.getAttributeValue(null, "creativeType");
                // creativeType is lowercased before both set lookups. An empty or missing
                // creativeType, or one found in neither set, sends the element to skip.
                if (!StringUtils.isEmpty(type) &&
                        (VastCompanionResource.VALID_IMAGE_TYPES.contains(type.toLowerCase())
                                || VastCompanionResource.VALID_APPLICATION_TYPES.contains(type.toLowerCase()))) {
                    // The require calls check that the parser is still on this element before and
                    // after readText, and throw XmlPullParserException otherwise.
                    parser.require(XmlPullParser.START_TAG, null, "StaticResource");
                    String source = VASTXmlParser.readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, "StaticResource");
                    // A static resource is built as STATIC_RESOURCE with IMAGE creative type.
                    // Each resource found replaces the previous, so the last resource element in
                    // the Companion wins.
                    vastCompanionResource = new VastCompanionResource(source,
                            VastCompanionResource.Type.STATIC_RESOURCE,
                            VastCompanionResource.CreativeType.IMAGE, w, h);
                } else {
                    // Unsupported creative type: skip the element so its end tag does not end the loop
                    VASTXmlParser.skip(parser);
                }
            } else if (tag != null && tag.equals("IFrameResource")) {
                // IFrame and HTML resources have no creative type and are accepted without
                // checking any attribute.
                parser.require(XmlPullParser.START_TAG, null, "IFrameResource");
                String source = VASTXmlParser.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "IFrameResource");
                vastCompanionResource = new VastCompanionResource(source,
                        VastCompanionResource.Type.IFRAME_RESOURCE,
                        VastCompanionResource.CreativeType.NONE, w, h);
            } else if (tag != null && tag.equals("HTMLResource")) {
                parser.require(XmlPullParser.START_TAG, null, "HTMLResource");
                String source = VASTXmlParser.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "HTMLResource");
                vastCompanionResource = new VastCompanionResource(source,
                        VastCompanionResource.Type.HTML_RESOURCE,
                        VastCompanionResource.CreativeType.NONE, w, h);
            } else if (tag != null && tag.equals(AUDIO_FILE_TAG)) {
                // Only the audio source is stored directly on the companion; a later AudioFile
                // element overwrites an earlier one.
                parser.require(XmlPullParser.START_TAG, null, AUDIO_FILE_TAG);
                String audioSrc = VASTXmlParser.readText(parser);
                vastCompanion.setAudioSrc(audioSrc);
                parser.require(XmlPullParser.END_TAG, null, AUDIO_FILE_TAG);

            } else if (tag != null && tag.equalsIgnoreCase("CompanionClickThrough")) {
                parser.require(XmlPullParser.START_TAG, null, "CompanionClickThrough");
                // Only the last CompanionClickThrough in the Companion is kept, while each
                // CompanionClickTracking adds one tracker.
                companionClickthroughUrl = VASTXmlParser.readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "CompanionClickThrough");
            } else if (tag != null && tag.equalsIgnoreCase("CompanionClickTracking")) {
                parser.require(XmlPullParser.START_TAG, null, "CompanionClickTracking");
                String uri = VASTXmlParser.readText(parser);
                VastTrackingEvent trackingEvent = new VastTrackingEvent(uri, false, false);
                // The list is created lazily, so it stays null when the Companion has no click
                // trackers, and VastCompanionAdConfig then receives null.
                if (companionClickTrackers == null) {
                    companionClickTrackers = new ArrayList<VastTrackingEvent>();
                }
                companionClickTrackers.add(trackingEvent);
                parser.require(XmlPullParser.END_TAG, null, "CompanionClickTracking");
            } else if (tag != null && tag.equalsIgnoreCase("TrackingEvents")) {
                parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
                // This inner loop ends on the TrackingEvents end tag, so the outer loop goes on
                // with the next sibling.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String trackingTag = parser.getName();
                    if (trackingTag == null || !trackingTag.equals("Tracking")) {
                        VASTXmlParser.skip(parser);
                        continue;
                    }
                    String event = parser.getAttributeValue(null, "event");

                    // Only creativeView trackers are kept; other events are skipped
                    if (StringUtils.isEmpty(event) || !event.equalsIgnoreCase("creativeView")) {
                        VASTXmlParser.skip(parser);
                        continue;
                    }

                    parser.require(XmlPullParser.START_TAG, null, "Tracking");
                    String uri = VASTXmlParser.readText(parser);
                    VastTrackingEvent trackingEvent = new VastTrackingEvent(uri, false, false);
                    // Like the click trackers, this list stays null when no creativeView Tracking
                    // is found.
                    if (companionCreativeViewTrackers == null) {
                        companionCreativeViewTrackers = new ArrayList<VastTrackingEvent>();
                    }
                    companionCreativeViewTrackers.add(trackingEvent);
                    parser.require(XmlPullParser.END_TAG, null, "Tracking");
                }
            } else {
                VASTXmlParser.skip(parser);
            }
        }

        // The resource, click-through and both tracker lists may each be null if the Companion
        // lacked those elements.
        VastCompanionAdConfig adConfigNew = new VastCompanionAdConfig(w, h, vastCompanionResource, companionClickthroughUrl,
                companionClickTrackers, companionCreativeViewTrackers);
        // The companion receives the resource returned by getVastResource; the click-through and
        // trackers are passed only to the VastCompanionAdConfig.
        vastCompanion.setCompanionResource(adConfigNew.getVastResource());
        // The companion goes to the slot named by companionType, and a later Companion of the same
        // type is passed to the same setter.
        if (companionType.equalsIgnoreCase(PRE_TYPE)) {
            adConfig.setPreAudioCompanion(vastCompanion);
        } else if (companionType.equalsIgnoreCase(POST_TYPE)) {
            adConfig.setPostAudioCompanion(vastCompanion);
        }
    }
}

package com.ixvevel.colombia.android.service;

import static org.junit.Assert.*;

import com.ixvevel.colombia.android.vast.CompanionWebView;
import com.ixvevel.colombia.android.vast.VASTXmlParser;
import com.ixvevel.colombia.android.vast.VastSponsoredAdConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VastRulesTest {
    private static VASTXmlParser parse(String name) throws Exception {
        // Reads the fixture from the working directory, so the tests must run from the project
        // root.
        return VASTXmlParser.parse(Files.readString(Path.of("stubs/standin/data/" + name)).replace("{base}", "http://h/"));
    }

    @Test
    public void readsTheEndCardAndFiresOncePerPlayEventsOnce() throws Exception {
        VASTHelper vast = new VASTHelper(parse("vast-video.xml"));
        assertEquals("http://h/vast/landing?ad=companion", vast.getCompanionAdConfig().getClickThroughUrl());
        assertEquals("http://h/vast/track?ad=video&e=companionClick", vast.getCompanionAdConfig().getClickTrackers().get(0).getUrl());

        // A type that fires once per play returns its URL on the first call and an empty list
        // afterwards. The type checked next returns its URL on every call, and resetVtEvents arms
        // the once-only types again.
        assertEquals(Arrays.asList("http://h/vast/track?ad=video&e=start"), vast.getVastTrackingByType(2));
        assertEquals(Collections.emptyList(), vast.getVastTrackingByType(2));
        assertEquals(1, vast.getVastTrackingByType(9).size());
        assertEquals("pause fires at every pause", 1, vast.getVastTrackingByType(9).size());
        vast.resetVtEvents();
        assertEquals("a new play fires start again", 1, vast.getVastTrackingByType(2).size());
    }

    @Test
    public void sponsoredCompanionsBesideOtherElementsShowTheirIframeOrHtml() throws Exception {
        // The empty Note element between the two companions must not break the parsing of the
        // second one.
        VastSponsoredAdConfig sponsored = VASTXmlParser.parse("<VAST><Ad><InLine><Extensions><Extension>"
                + "<Brand>Morning Brew</Brand>"
                + "<Companion type=\"pre\" width=\"320\" height=\"50\"><IFrameResource>http://h/frame</IFrameResource>"
                + "<AudioFile>http://h/pre.mp3</AudioFile></Companion><Note/>"
                + "<Companion type=\"post\" width=\"320\" height=\"50\"><HTMLResource><![CDATA[<p>Thanks</p>]]></HTMLResource></Companion>"
                + "</Extension></Extensions></InLine></Ad></VAST>").getSponsoredAdConfig();
        assertEquals("http://h/pre.mp3", sponsored.getPreAudioCompanion().getAudioSrc());
        CompanionWebView pre = new CompanionWebView(RuntimeEnvironment.getApplication(), null);
        sponsored.getPreAudioCompanion().initialize(pre);
        // An IFrameResource is wrapped into iframe markup pointing at its URL.
        assertTrue(shadowOf(pre).getLastLoadDataWithBaseURL().data.contains("<iframe src=\"http://h/frame\""));
        CompanionWebView post = new CompanionWebView(RuntimeEnvironment.getApplication(), null);
        sponsored.getPostAudioCompanion().initialize(post);
        // An HTMLResource's CDATA content is loaded exactly as written.
        assertEquals("<p>Thanks</p>", shadowOf(post).getLastLoadDataWithBaseURL().data);
    }
}

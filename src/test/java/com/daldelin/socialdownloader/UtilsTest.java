/*
 * Checks the static helpers in allinone and webtools directly under Robolectric, with no screen
 * involved. Each test pins down one rule that the screens' parsing and saving depend on.
 */
package com.daldelin.socialdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Utils.allinone;
import Utils.webtools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The Utils rules the screens rest on: the regex helpers, link and file type checks, entity decoding. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void regexGivesGroupOneOrNothing() {
        String html = "<a href=\"x1\"></a><a href=\"x2\"></a>";
        // getRegexBack returns group 1 of the first match. It returns an empty string both when
        // nothing matches and when group 1 takes no part, as with a(x)?b on ab. getRegexBackArray
        // collects group 1 of every match in order, or returns an empty list.
        assertEquals("x1", allinone.getRegexBack(html, "href=\"([^\"]+)\""));
        assertEquals("", allinone.getRegexBack(html, "src=\"([^\"]+)\""));
        assertEquals("", allinone.getRegexBack("ab", "a(x)?b"));
        assertEquals(Arrays.asList("x1", "x2"), allinone.getRegexBackArray(html, "href=\"([^\"]+)\""));
        assertEquals(Collections.emptyList(), allinone.getRegexBackArray(html, "src=\"([^\"]+)\""));
    }

    @Test
    public void linkIsFoundInText() {
        // builderURL pulls an http or https link out of surrounding words or quotes; text with
        // only another scheme gives an empty string.
        assertEquals("https://www.instagramnew.com/p/a1/", webtools.builderURL("Look https://www.instagramnew.com/p/a1/ now"));
        assertEquals("http://x.tumblr.com/post/1", webtools.builderURL("\"http://x.tumblr.com/post/1\""));
        assertEquals("", webtools.builderURL("no link, ftp://x.com/file"));
    }

    @Test
    public void extensionComesFromThePath() {
        // The extension comes from the path, not the query, and is lower-cased: pic_n.JPG?x=1.mp4
        // gives .jpg, not .mp4. A last segment with no dot gives an empty string.
        assertEquals(".jpg", webtools.getExtensionFromUrl("https://a.com/v/t51/pic_n.JPG?x=1.mp4&y=2"));
        assertEquals(".mp4", webtools.getExtensionFromUrl("https://a.com/v.mp4"));
        assertEquals("", webtools.getExtensionFromUrl("https://a.com/video/123"));
        assertEquals("", webtools.getExtensionFromUrl("https://a.com/"));
    }

    @Test
    public void fileTypeComesFromTheExtension() {
        // isImage accepts an upper-case .JPG. A final segment named mp4 with no dot counts as
        // neither type, and neither does a name with no extension.
        assertTrue(allinone.isImage("/sdcard/x/tempfile@1.JPG"));
        assertTrue(allinone.isVideo("/sdcard/x/1.mp4"));
        assertFalse(allinone.isImage("/sdcard/x/1.mp4"));
        assertFalse(allinone.isVideo("/sdcard/x/mp4"));
        assertFalse(allinone.isImage("/sdcard/x/1"));
    }

    @Test
    public void entitiesAreDecoded() {
        // Named entities and decimal and hex numeric ones are all decoded; text without entities
        // comes back unchanged.
        assertEquals("a&b \"c\" 'd' /e", allinone.xmlCharacterConverter("a&amp;b &quot;c&quot; &#39;d&#x27; &#x2F;e"));
        assertEquals("plain", allinone.xmlCharacterConverter("plain"));
    }
}

/*
 * Checks that a DiskCache over a temp directory evicts its least recently used entry on
 * trimToSize, and that a new instance over the same directory sees the same entries.
 */
package com.ixvevel.colombia.android.commons.cache;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DiskCacheTest {

    @Test
    public void keepsTheRecentlyUsedEntriesWithinItsSizeAcrossReopening() throws Exception {
        File dir = Files.createTempDirectory("diskcache").toFile();
        DiskCache cache = new DiskCache(dir, 10);
        cache.put("a", new byte[4]);
        cache.put("b", new byte[4]);
        assertNotNull(cache.get("a"));
        cache.put("c", new byte[4]);
        // Three 4-byte entries total 12, over the limit of 10. Reading a made b the oldest use, so
        // dropping b leaves 8.
        cache.trimToSize();
        assertNull("least recently used goes first", cache.get("b"));
        assertArrayEquals(new byte[4], cache.get("a"));

        DiskCache reopened = new DiskCache(dir, 10);
        assertNull(reopened.get("b"));
        assertNotNull(reopened.get("a"));
        assertNotNull(reopened.get("c"));
        assertFalse(new File(dir, "b").exists());
    }
}

package com.ixvevel.colombia.android.commons.cache;

import java.nio.charset.Charset;

final class CacheUtils {
    /** Charset of the DiskCache journal. */
    static final Charset CHARSET = Charset.forName("US-ASCII");
}

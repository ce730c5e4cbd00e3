/*
 * Contract for turning source text into a string-keyed map.
 */
package com.ixvevel.colombia.android.commons.cache;

import java.util.Map;

public interface MapParser {
    Map<String, Object> parse(String src) throws Exception;
}

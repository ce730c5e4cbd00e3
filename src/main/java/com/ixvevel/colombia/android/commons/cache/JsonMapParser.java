/*
 * Turns JSON text into string-keyed maps, converting each nested JSON object into a nested
 * HashMap. ConfigCache calls flatten directly on a parsed object, while parse starts from text.
 * Values that are not JSON objects, including arrays and JSONObject.NULL, are stored unchanged.
 */
package com.ixvevel.colombia.android.commons.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapParser implements MapParser {
    @Override
    public final Map<String, Object> parse(final String source) throws Exception {
        final JSONObject jsonObject = new JSONObject(source);
        final HashMap<String, Object> map = new HashMap<String, Object>();
        flatten(jsonObject, map);
        return map;
    }

    /**
     * Copies the entries of the JSON object into the map, turning nested
     * JSON objects into nested maps.
     */
    void flatten(final JSONObject json, final Map<String, Object> target) {
        for (final Iterator<String> iterator = json.keys(); iterator.hasNext();) {
            final String key = iterator.next();
            try {
                final Object value = json.get(key);
                if (value instanceof JSONObject) {
                    final HashMap<String, Object> childMap = new HashMap<String, Object>();
                    // The child map is placed under its key before recursion fills it, so the
                    // parent already refers to the same map object.
                    target.put(key, childMap);
                    flatten((JSONObject)value, childMap);
                } else {
                    target.put(key, value);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Holds the process-wide SDK configuration as a JSONObject and a nested map view, and stores it as
 * JSON text in a file in the app's cache directory. loadFromDisk fills the object only while it is
 * empty, falling back to CacheConfig defaults. putConfig merges single keys, saveToDisk stamps
 * "lts" with seconds since boot and rewrites the file, and shouldFetch compares that stamp with
 * the configured expiry. refreshFlatConfigs rebuilds the map view from a copy, and a failure there
 * wipes the stored config through reset.
 */
package com.ixvevel.colombia.android.commons.cache;

import android.content.Context;
import android.os.SystemClock;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.SdkContext;
import com.ixvevel.colombia.android.internal.SdkSettings;
import com.ixvevel.colombia.android.internal.Utils.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigCache {

    /**
     * This name locates the stored file, so changing it leaves the old file unread and starts from
     * defaults.
     */
    public static final String CACHE_FILE = "colombia.cacheaos:3.1.0";

    private static JSONObject configs;

    /**
     * This map is replaced, never changed in place, so a map already returned by getFlatConfigs
     * does not change when the config is refreshed.
     */
    private static Map<String, Object> flatConfigs;

    static {
        configs = new JSONObject();
        flatConfigs = new HashMap<String, Object>();
    }

    private ConfigCache(){}

    protected static JSONObject putConfig(final String key, final Object value)
            throws JSONException {
        synchronized (ConfigCache.class) {
            // A JSONObject with no keys serializes as "{}", so the stored file is read before the
            // first key is merged rather than being overwritten by it.
            if (configs.toString().equals("{}")) {
                loadFromDisk();
            }
            configs.put(key, value);
        }
        // The live object is returned, not a copy.
        return configs;
    }

    /**
     * True while the values came from defaults or the stamp is missing or expired; only saveToDisk
     * clears it.
     */
    private static boolean usingDefaults = false;

    public static void loadFromDisk() {
        // Once any key is present this returns at once, so a later call cannot discard values
        // merged in memory.
        if (configs.toString().equals("{}")) {
            synchronized (ConfigCache.class) {
                try {
                    final Context ctx = SdkContext.getContext();
                    final File file = new File(
                            ctx.getCacheDir().getAbsolutePath() + File.separator + CACHE_FILE);
                    // Creating the file first means a first run reads an empty file and takes the
                    // defaults path instead of failing to open it.
                    file.createNewFile();
                    final BufferedReader in = new BufferedReader(new FileReader(file));

                    String line = null;
                    final StringBuffer buf = new StringBuffer();
                    while ((line = in.readLine()) != null) {
                        // Prefixing each line with a newline and dropping the first character
                        // restores the original breaks: lines "{" and "}" give "\n{\n}", then
                        // "{\n}".
                        buf.append("\n").append(line);
                    }

                    in.close();
                    String jsonstr = buf.length() > 0 ? buf.substring(1) : "";
                    if (StringUtils.isEmpty(jsonstr)) {
                        // No values in cache, using default configs.
                        Log.verbose("[Colombia]-aos:3.1.1e",
                                "Configs not present in persistence. Using default configs.");
                        // Defaults are kept only in memory here and carry no "lts", so shouldFetch
                        // sees 0 and asks for a fetch.
                        jsonstr = new CacheConfig(null).toJson().toString();
                        usingDefaults = true;
                    }
                    // If this parse throws, configs keeps its old empty object, so a later call
                    // tries the file again.
                    configs = new JSONObject(jsonstr);
                    refreshFlatConfigs();
                } catch (final IOException e) {
                    Log.error("[Colombia]-aos:3.1.1e",
                            "Unable to read configs from persistent memory", e);
                } catch (final JSONException e) {
                    Log.error("[Colombia]-aos:3.1.1e",
                            "Ill formed JSON while parsing from persistent memory", e);
                }
            }
        }
    }

    protected static void saveToDisk() {
        synchronized (ConfigCache.class) {
            try {
                // Seconds since boot, truncated: 4,000,500 ms gives 4000.
                final int now = Long.valueOf(SystemClock.uptimeMillis() / 1000).intValue();
                configs.put("lts", now);
                final String data = configs.toString();
                final Context ctx = SdkContext.getContext();
                final File file = new File(
                        ctx.getCacheDir().getAbsolutePath() + File.separator + CACHE_FILE);
                file.createNewFile();
                // Passing false truncates the file, so each save replaces the whole stored config.
                final BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
                writer.write(data);
                writer.close();
                usingDefaults = false;
            } catch (Exception e) {
                Log.error("[Colombia]-aos:3.1.1e",
                        "Unable to save all configs to persistent memory", e);
            }
        }
    }

    /**
     * Because saveToDisk adds "lts" to the emptied object, configs is no longer "{}" and the
     * following loadFromDisk returns without reading.
     */
    private static void reset() {
        configs = new JSONObject();
        saveToDisk();
        loadFromDisk();
    }

    public static boolean shouldFetch() {
        final int lts = configs.optInt("lts");
        // do/while(false) lets break skip the lts == 0 test. With expiry 3600, lts 100 and now
        // 4000, 3900 > 3600, so it fetches. An lts above now was saved before a reboot and is
        // stale too.
        do {
            if (lts > 0) {
                long now = Long.valueOf(SystemClock.uptimeMillis() / 1000).intValue();
                if (now < lts || now - lts > SdkSettings.getInstance().getCacheExpiry()) {
                    usingDefaults = true;
                    break;
                }
            }
            if (lts == 0) {
                usingDefaults = true;
            }
        } while (false);

        Log.verbose("[Colombia]-aos:3.1.1e",
                "Fetch Colombia config:" + usingDefaults + "Details:" + lts);
        // usingDefaults stays true until saveToDisk stores a fetched config.
        return usingDefaults;
    }

    /**
     * The config is copied by serializing and parsing it again, so the copy shares no objects with
     * configs; a failed parse resets the store and returns an empty object.
     */
    private static JSONObject snapshot() {
        JSONObject config;
        try {
            config = new JSONObject(configs.toString());
        } catch (final JSONException e) {
            reset();
            config = new JSONObject();
        }
        return config;
    }

    public static Map<String, Object> refreshFlatConfigs() {
        final JsonMapParser parser = new JsonMapParser();
        try {
            // The map is built from a copy so that keys merged while flatten iterates do not touch
            // the object being walked.
            final JSONObject snapshot = new JSONObject(configs.toString());
            final HashMap<String, Object> map = new HashMap<String, Object>();
            parser.flatten(snapshot, map);
            flatConfigs = map;
        } catch (final Exception e) {
            reset();
        }
        return flatConfigs;
    }

    /**
     * Before any load or refresh this is the empty map made in the static block.
     */
    public static Map<String, Object> getFlatConfigs() {
        return flatConfigs;
    }
}

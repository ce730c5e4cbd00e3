/*
 * Keeps one private SharedPreferences file named "SecurePreferences" behind a static instance, and
 * reads and writes its string values directly.
 */
package mobile.sylerix.til.com.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide access to the app's private preferences. initSecurePreferences must run before the
 * first use; the Application does it.
 */
public class SecurePreferences {
    /**
     * This is null until initSecurePreferences runs, so getSharedPreference returns null before
     * then. Each init call replaces the instance.
     */
    private static SecurePreferences mInstance = null;
    private final SharedPreferences sharedPreferences;

    private SecurePreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE);
    }

    public static void initSecurePreferences(Context context) {
        mInstance = new SecurePreferences(context.getApplicationContext());
    }

    public static SecurePreferences getSharedPreference() {
        return mInstance;
    }

    public SharedPreferences getCurrentSharedPreference() {
        return sharedPreferences;
    }

    public boolean containsKey(String key) {
        return sharedPreferences.contains(key);
    }

    public String getString(String key) {
        // A key that is not present gives null.
        return sharedPreferences.getString(key, null);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background, but the new value can be read at once.
        sharedPreferences.edit().putString(key, value).apply();
    }
}

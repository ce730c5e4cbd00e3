/*
 * On the first getInstance call, builds one Volley request queue for the process, an image loader
 * whose bitmaps stay in a small in-memory cache, and the base URL read from resources. Callers add
 * requests to the queue and may switch the base URL to https once the server asks for it.
 */
package mobile.sylerix.til.com.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide singleton holding Volley's request queue, an image loader and the app's base URL.
 */
public class VolleyURLLoader {
    private static VolleyURLLoader mInstance = null;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private String strAppBaseURL;

    private VolleyURLLoader(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        strAppBaseURL = context.getString(R.string.app_base_url);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the limit of 20 counts bitmaps, not bytes. The least
            // recently used bitmap is dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized, so two threads asking at the same moment cannot build two queues. Later calls
     * ignore their context.
     */
    public static synchronized VolleyURLLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyURLLoader(context);
        }
        return mInstance;
    }

    /**
     * The base URL ends with "/".
     */
    public String getAppBaseURL() {
        return strAppBaseURL;
    }

    /**
     * The server asked for a secure connection: later requests use https.
     */
    public void moveToSSL() {
        if (strAppBaseURL.startsWith("http:"))
            strAppBaseURL = "https:" + strAppBaseURL.substring("http:".length());
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}

/*
 * Resolves an ad resource URL to its bytes, reading the disk cache first and downloading on a
 * miss, then stores the download under the URL's MD5 hex digest. The work runs on a two-thread
 * pool, and every result, including null for a failure, is posted back to the main thread through
 * the callback. A single instance is created lazily on the application context.
 */
package com.ixvevel.colombia.android.commons.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads ad resources (companion images and scripts) once and keeps them in a DiskCache under
 * the app's cache directory. Results are delivered on the main thread.
 */
public final class ResourceCache {
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes; past this the DiskCache deletes least recently used
     * files.
     */
    private static final long MAX_SIZE = 5 * 1024 * 1024;
    private static ResourceCache instance;

    /** Receives the resource's bytes, or null when it could not be loaded. */
    public interface LoadCallback {
        void onResourceLoaded(byte[] data);
    }

    private final DiskCache diskCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ResourceCache(Context context) throws IOException {
        diskCache = new DiskCache(new File(context.getCacheDir(), "colombia_resources"), MAX_SIZE);
    }

    public static synchronized ResourceCache getInstance(Context context) throws IOException {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the instance, which
            // lives on in the static field, holds no activity.
            instance = new ResourceCache(context.getApplicationContext());
        }
        return instance;
    }

    public void load(final String url, final LoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] data = fetch(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResourceLoaded(data);
                    }
                });
            }
        });
    }

    private byte[] fetch(String url) {
        try {
            String key = keyOf(url);
            byte[] data = diskCache.get(key);
            if (data == null) {
                data = download(url);
                // If storing fails after a good download, the exception also lands in the catch,
                // so the caller gets null in that case too.
                diskCache.put(key, data);
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails the load, 204 and 404 alike.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static String keyOf(String url) throws Exception {
        StringBuilder key = new StringBuilder();
        // MD5 gives 16 bytes, each printed as two lowercase hex digits (for example, -1 as ff), so
        // every key is 32 characters and usable as a file name.
        for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }
}

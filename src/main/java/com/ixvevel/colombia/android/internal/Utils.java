package com.ixvevel.colombia.android.internal;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixvevel.colombia.android.commons.cache.ResourceCache;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers shared by the SDK's packages.
 */
public final class Utils {

    private static final String TAG = "[Colombia]-aos:3.1.1e";

    private Utils() {}

    public static class StringUtils {
        public static boolean isEmpty(String s) {
            return s == null || s.length() == 0;
        }
    }

    public static class UrlUtils {
        /**
         * Encodes the spaces a server may leave in a URL, which URL and URI reject.
         */
        public static String prepareUrl(String url) {
            return url.trim().replace(" ", "%20");
        }
    }

    public static class UrlUtil {
        public static String toRequestUrl(String url) {
            return UrlUtils.prepareUrl(url);
        }

        /**
         * Marks the URL as a repeated attempt with the parameter rt=1.
         */
        public static String toRetryUrl(String url) {
            String requestUrl = toRequestUrl(url);
            return requestUrl + (requestUrl.contains("?") ? "&" : "?") + "rt=1";
        }
    }

    public static class AdIdUtils {
        public static volatile String adId;

        static volatile boolean limitAdTracking;

        /**
         * Reads the advertising id in the background; requests made before it arrives go out
         * without one.
         */
        public static void fetchAdId(final Context context) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        limitAdTracking = info.isLimitAdTrackingEnabled();
                        adId = info.getId();
                    } catch (Exception e) {
                        Log.debug(TAG, "Advertising id not available: " + e);
                    }
                }
            }).start();
        }
    }

    public static class RequestTracker {
        static int executed;

        public static synchronized void onRequestExecuted() {
            executed++;
        }
    }

    /**
     * Binds ad views to their responses. When a view has been seen long enough, its response
     * records its impression, unless another view of the same response did that first.
     */
    public static class ImpressionTracker {
        public final Map<View, ItemResponse> responses = new HashMap<View, ItemResponse>();

        public final ViewabilityTracker tracker = new ViewabilityTracker(this);

        public void untrack(View view) {
            responses.remove(view);
            tracker.removeView(view);
        }

        final void onViewed(View view) {
            ItemResponse response = responses.remove(view);
            if (response != null && !response.isImpressed()) {
                response.trackImpression();
            }
        }
    }

    /**
     * Checks the tracked views once a second on the main thread. A view's count goes down by one
     * for each check that finds at least half of it on screen and is reset to min by any check
     * that does not; at zero the view has been seen.
     */
    public static class ViewabilityTracker {
        private static final long CHECK_INTERVAL = 1000;

        public final Map<View, ViewInfo> viewInfos = new HashMap<View, ViewInfo>();

        public long counter;

        public final ArrayList<View> staleViews = new ArrayList<View>();

        private final ImpressionTracker owner;

        private final VisibilityUtil.VisibilityChecker checker = new VisibilityUtil.VisibilityChecker();

        private final Handler handler = new Handler(Looper.getMainLooper());

        private boolean scheduled;

        private final Runnable check = new Runnable() {
            @Override
            public void run() {
                scheduled = false;
                checkViews();
            }
        };

        ViewabilityTracker(ImpressionTracker owner) {
            this.owner = owner;
        }

        public static class ViewInfo {
            public View view;
            public int count;
            public int min;
            public long order;
        }

        /**
         * Called when a view is added: keeps the checks running while views are tracked.
         */
        public void scheduleCheck() {
            if (!scheduled && !viewInfos.isEmpty()) {
                scheduled = true;
                handler.postDelayed(check, CHECK_INTERVAL);
            }
        }

        public void removeView(View view) {
            viewInfos.remove(view);
        }

        private void checkViews() {
            ArrayList<View> viewed = new ArrayList<View>();
            for (ViewInfo info : viewInfos.values()) {
                info.count = checker.isVisible(info.view, 50) ? info.count - 1 : info.min;
                if (info.count <= 0) {
                    viewed.add(info.view);
                }
            }
            for (View view : viewed) {
                removeView(view);
                owner.onViewed(view);
            }
            scheduleCheck();
        }
    }

    public static class VisibilityUtil {
        public static class VisibilityChecker {
            /**
             * True when the view is shown and at least minPercent of its area is on screen.
             */
            public boolean isVisible(View view, int minPercent) {
                Rect rect = new Rect();
                if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
                    return false;
                }
                long area = (long) view.getWidth() * view.getHeight();
                return area > 0 && 100L * rect.width() * rect.height() >= minPercent * area;
            }
        }
    }

    /**
     * Downloads an ad's media files into the ResourceCache before the ad is handed on. The listener
     * hears once, on the main thread, when every file is done; success means all of them loaded.
     */
    public static class MediaDownloader {
        public interface DownloadListener {
            void onDownloadComplete(boolean success);
        }

        public static void download(Context context, final List<String> urls, final DownloadListener listener) {
            if (urls.isEmpty()) {
                listener.onDownloadComplete(true);
                return;
            }
            final int[] pending = {urls.size()};
            final boolean[] success = {true};
            try {
                for (String url : urls) {
                    ResourceCache.getInstance(context).load(url, new ResourceCache.LoadCallback() {
                        @Override
                        public void onResourceLoaded(byte[] data) {
                            success[0] &= data != null;
                            if (--pending[0] == 0) {
                                listener.onDownloadComplete(success[0]);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Log.error(TAG, "Media files not downloaded", e);
                listener.onDownloadComplete(false);
            }
        }
    }

    /**
     * Loads an ad's icon through the ResourceCache; the callback hears on the main thread.
     */
    public static class ImageDownloader {
        public interface Callback {
            void onIconLoaded(Bitmap bitmap);

            void onIconFailed();
        }

        public static void download(Context context, String url, final Callback callback) {
            try {
                ResourceCache.getInstance(context).load(url, new ResourceCache.LoadCallback() {
                    @Override
                    public void onResourceLoaded(byte[] data) {
                        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            callback.onIconLoaded(bitmap);
                        } else {
                            callback.onIconFailed();
                        }
                    }
                });
            } catch (Exception e) {
                callback.onIconFailed();
            }
        }
    }

    /**
     * A receiver of the broadcasts named at construction, registered on a context while the screen
     * that uses it is shown.
     */
    public static abstract class ContextListener extends BroadcastReceiver {
        private final IntentFilter filter = new IntentFilter();

        protected ContextListener(String... actions) {
            for (String action : actions) {
                filter.addAction(action);
            }
        }

        public void register(Context context) {
            context.registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            context.unregisterReceiver(this);
        }
    }

    /**
     * Pause and resume with the whole app: onPause when its last started activity stops, as when
     * the user leaves the app, onResume when one starts again. Moving between the app's own
     * screens calls neither.
     */
    public static abstract class LifecycleListener implements Application.ActivityLifecycleCallbacks {
        private int started;

        public abstract void onPause();

        public abstract void onResume();

        public final void register(Context context) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                onResume();
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0) {
                onPause();
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Pause and resume of an ad's playback with its host activity. A view registers it on its
     * Activity context; an activity calls onPause and onResume itself.
     */
    public static abstract class PlaybackCallbacks implements Application.ActivityLifecycleCallbacks {
        private Activity host;

        public abstract void onPause();

        public abstract void onResume();

        /** Follows context's lifecycle when it is an Activity; any other context is ignored. */
        public final void register(Context context) {
            if (host == null && context instanceof Activity) {
                host = (Activity) context;
                host.getApplication().registerActivityLifecycleCallbacks(this);
            }
        }

        public final void unregister() {
            if (host != null) {
                host.getApplication().unregisterActivityLifecycleCallbacks(this);
                host = null;
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            if (activity == host) {
                onPause();
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            if (activity == host) {
                onResume();
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            if (activity == host) {
                unregister();
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}

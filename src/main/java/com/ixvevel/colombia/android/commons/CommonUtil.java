package com.ixvevel.colombia.android.commons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.view.TextureView;

import com.ixvevel.colombia.android.service.VideoPlayer;

import java.util.HashMap;

/**
 * Layout, size and thumbnail helpers of the video and lead-gen ads.
 */
public final class CommonUtil {

    /** Whether a video item starts preparing as soon as its player is bound. */
    public enum AutoPlay {
        ON, OFF
    }

    public enum VideoErrorMode {
        NONE, ERROR
    }

    public enum VideoPauseMode {
        NONE, NOT_STARTED, USER_PAUSE, AUTO_PAUSE, COMPLETED
    }

    /**
     * The ad's media area turns black and keeps a 16:9 height of the screen width until the video
     * is laid out.
     */
    public static void prepareLayout(Context context, RelativeLayout parent) {
        parent.setBackgroundColor(Color.BLACK);
        parent.setMinimumHeight(getScreenWidth() * 9 / 16);
    }

    /**
     * Sizes the video container, its texture and thumbnail to the video's aspect ratio across the
     * width of the container's parent.
     */
    public static void updateVideoLayout(FrameLayout container, TextureView textureView, VideoPlayer player, ImageView thumb) {
        View parent = (View) container.getParent();
        int width = parent != null && parent.getWidth() > 0 ? parent.getWidth() : getScreenWidth();
        int height = width * videoHeight(player) / videoWidth(player);
        resize(container, width, height);
        resize(textureView, width, height);
        resize(thumb, width, height);
    }

    /**
     * Fits the video into the screen, keeping its aspect ratio; extra, when given, gets the same
     * size.
     */
    public static void resizeVideoView(Context context, TextureView textureView, VideoPlayer player, View extra) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = width * videoHeight(player) / videoWidth(player);
        if (height > metrics.heightPixels) {
            height = metrics.heightPixels;
            width = height * videoWidth(player) / videoHeight(player);
        }
        resize(textureView, width, height);
        if (extra != null) {
            resize(extra, width, height);
        }
    }

    private static int videoWidth(VideoPlayer player) {
        return player != null && player.getVideoWidth() > 0 && player.getVideoHeight() > 0 ? player.getVideoWidth() : 16;
    }

    private static int videoHeight(VideoPlayer player) {
        return player != null && player.getVideoWidth() > 0 && player.getVideoHeight() > 0 ? player.getVideoHeight() : 9;
    }

    private static void resize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * The first frame of the video at mediaUrl, or null when it cannot be read. Reads over the
     * network, so it must not run on the main thread.
     */
    public static Bitmap getVideoThumbnail(String mediaUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaUrl, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing is held once the data source failed.
            }
        }
    }

    public static void setThumbnail(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** True for an http or https URL, false for anything else such as an HTML snippet. */
    public static boolean isUrl(String text) {
        return URLUtil.isHttpUrl(text) || URLUtil.isHttpsUrl(text);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

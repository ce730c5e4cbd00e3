package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.view.View;

import com.ixvevel.colombia.android.internal.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the ad requests and impression tracking of one screen.
 */
public final class ColombiaAdManager {

    /**
     * Formats asked of the Google network; MIXED takes either.
     */
    public enum DFP_ITEM_TYPE {
        CONTENT, APP, MIXED
    }

    public enum ITEM_TYPE {
        CONTENT, APP
    }

    /**
     * In the order of Google's gender codes (unknown 0, male 1, female 2).
     */
    public enum GENDER {
        UNKNOWN, MALE, FEMALE
    }

    /**
     * Request codes of the requests under way. A response whose code is gone was asked for before
     * reset() and is dropped.
     */
    static final class AdUtil {
        private final Set<String> reqCodes = new HashSet<String>();

        synchronized void putReqCode(String reqCode) {
            reqCodes.add(reqCode);
        }

        synchronized boolean removeReqCode(String reqCode) {
            return reqCodes.remove(reqCode);
        }

        synchronized void clear() {
            reqCodes.clear();
        }
    }

    private final AdUtil adUtil = new AdUtil();

    private final Utils.ImpressionTracker impressionTracker = new Utils.ImpressionTracker();

    /**
     * The committed video ad views by item UID; VideoPauseListener pauses them when the app goes
     * to the background.
     */
    final Map<String, ColombiaNativeVideoAdView> videoViews = new HashMap<String, ColombiaNativeVideoAdView>();

    private ColombiaAdManager() {
    }

    public static ColombiaAdManager create(Context context) {
        ColombiaAdManager manager = new ColombiaAdManager();
        new VideoPauseListener(manager).register(context);
        return manager;
    }

    /**
     * Forgets the requests under way and the views tracked for impressions, and frees the video
     * ads' players.
     */
    public void reset() {
        adUtil.clear();
        for (ColombiaNativeVideoAdView videoView : videoViews.values()) {
            videoView.release();
        }
        videoViews.clear();
        for (View view : new ArrayList<View>(impressionTracker.responses.keySet())) {
            impressionTracker.untrack(view);
        }
    }

    AdUtil getAdUtil() {
        return adUtil;
    }

    Utils.ImpressionTracker getImpressionTracker() {
        return impressionTracker;
    }
}

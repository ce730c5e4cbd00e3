package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the IMA SDK's AdsLoader (the served SDK cannot load here): fetches a request's ad
 * tag and reads its VAST document. Only the members the app calls.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final ArrayList<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final ArrayList<AdsLoadedListener> loadedListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * The stand-in plays only the ads it is asked for, so the end of the content changes nothing.
     */
    public void contentComplete() {
    }

    /**
     * Fetches the ad tag off the main thread. On the main thread, a manager for the VAST's ad then
     * reaches the loaded listeners, or a failed fetch, an answer that is not VAST or a VAST without
     * a media file reaches the error listeners.
     */
    public void requestAds(final AdsRequest request) {
        new Thread(() -> {
            try {
                Ad ad = readVast(request.adTagUrl);
                mainHandler.post(() -> {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(ad, request.adDisplayContainer.player));
                    for (AdsLoadedListener listener : loadedListeners)
                        listener.onAdsManagerLoaded(event);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    AdErrorEvent event = new AdErrorEvent(e);
                    for (AdErrorEvent.AdErrorListener listener : errorListeners)
                        listener.onAdError(event);
                });
            }
        }).start();
    }

    /**
     * The first ad of the VAST at adTagUrl: its id, its duration (HH:MM:SS[.mmm]) and its first
     * media file.
     */
    private static Ad readVast(String adTagUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("The ad tag " + adTagUrl + " answered HTTP " + connection.getResponseCode());
            Document vast;
            try {
                vast = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(connection.getInputStream());
            } catch (SAXException e) {
                vast = null;
            }
            if (vast == null || !vast.getDocumentElement().getTagName().equals("VAST"))
                throw new IOException("The ad tag " + adTagUrl + " answered no VAST document");
            NodeList mediaFiles = vast.getElementsByTagName("MediaFile");
            if (mediaFiles.getLength() == 0)
                throw new IOException("The VAST of " + adTagUrl + " has no media file");
            String[] time = vast.getElementsByTagName("Duration").item(0).getTextContent().trim().split(":");
            double seconds = Long.parseLong(time[0]) * 3600 + Long.parseLong(time[1]) * 60 + Double.parseDouble(time[2]);
            return new Ad(((Element) vast.getElementsByTagName("Ad").item(0)).getAttribute("id"), (long) (seconds * 1000),
                    mediaFiles.item(0).getTextContent().trim());
        } finally {
            connection.disconnect();
        }
    }
}

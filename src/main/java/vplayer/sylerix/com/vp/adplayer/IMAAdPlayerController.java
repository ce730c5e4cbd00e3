/*
 * Requests and plays IMA ads over a VideoPlayerWithAdPlayback and reports progress to an
 * IIMAAdPlayerCntrlr delegate. The constructor runs setupAds on the UI thread to create the SDK
 * factory, the rendering settings and the AdsLoader. findAndPlayAd takes the VAST URL from an
 * AdQueue and requests ads. The AdsLoadedListener stores the resulting AdsManager, maps its events
 * to delegate percentiles and shows or hides the ad views. mIsAdPlaying is shared by all of these
 * and gates findAndPlayAd and removeAdForceFully; sendAnalytics reports the current ad's position
 * over HTTP.
 */
package vplayer.sylerix.com.vp.adplayer;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.ArrayList;

import mobile.sylerix.til.com.core.VolleyURLLoader;

import vplayer.sylerix.com.vp.playermdo.AdQueue;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;

public class IMAAdPlayerController
{
    private final String TAG = getClass().getName();

    /**
     * VAST tag URL, copied from the AdQueue on each findAndPlayAd.
     */
    private String strAdURL = null;
    private AdQueue adsQPoints = null;
    private IIMAAdPlayerCntrlr delegate = null;
    /**
     * When true, findAndPlayAd skips the queue checks and reuses the previous strAdURL.
     */
    private Boolean isDebug =  false;
    private Context context = null;

    private VideoPlayerWithAdPlayback adVideoPlayer = null;
    private AdDisplayContainer mAdDisplayContainer = null;
    private AdsLoader mAdsLoader = null;
    private AdsManager mAdsManager = null;
    private ImaSdkFactory mSdkFactory = null;
    private View mPlayButton = null, mPlayPauseToggle;
    private ViewGroup mCompanionViewGroup = null;
    private AdsRenderingSettings mAdsRenderingSettings = null;
    private ProgressBar   progress = null;
    /**
     * Set true by CONTENT_PAUSE_REQUESTED and RESUMED; cleared by errors, PAUSED, return to
     * content and completion.
     */
    public boolean mIsAdPlaying = false;
    /**
     * Ad length in seconds, reset by findAndPlayAd and updated by sendAnalytics.
     */
    private long nAdDuration = 0;

    /****
     * Constructor for Advertisement player
     * @param ctx
     * @param contentVideoView
     * @param prog
     * @param dlg
     */
    public IMAAdPlayerController(Context ctx, VideoPlayerWithAdPlayback contentVideoView, ProgressBar prog, IIMAAdPlayerCntrlr dlg)
    {
        context = ctx;
        delegate = dlg;
        adVideoPlayer = contentVideoView;
        progress = prog;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupAds();
            }
        });
    }

    private void showAdContainers(Boolean isShow)
    {
        // Also sets mIsAdPlaying; the spinner is changed only when it is in the opposite state.
        adVideoPlayer.setVisibility((isShow == true ? View.VISIBLE : View.GONE));
        mIsAdPlaying = isShow;
        if(progress != null)
        {
            if(isShow)
            {
                if(progress.getVisibility() == View.GONE)
                    progress.setVisibility(View.VISIBLE);
            }
            else {
                if(progress.getVisibility() == View.VISIBLE)
                    progress.setVisibility(View.GONE);
            }
        }
    }

    private void setupAds()
    {
        ImaSdkSettings imaSdkSettings = new ImaSdkSettings();
        imaSdkSettings.setLanguage("en");
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
        // Chosen once at setup: 100 kbps on Wi-Fi, 40 kbps otherwise.
        if(CheckWifi())
            mAdsRenderingSettings.setBitrateKbps(100);
        else mAdsRenderingSettings.setBitrateKbps(40);

        // Create an AdsLoader.
        mAdsLoader = mSdkFactory.createAdsLoader(context, imaSdkSettings);

        // Errors while requesting or loading ads reach the delegate as IMA_ERROR and clear the
        // playing flag.
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.i(TAG, "Ad Error(mAdsLoader): " + adErrorEvent.getError().getMessage());
                adErrorEvent.getError().printStackTrace();
                delegate.adError(adErrorEvent.getError().getMessage(), IIMAAdPlayerCntrlr.IMA_ERROR);
                mIsAdPlaying = false;
            }
        });

        mAdsLoader.addAdsLoadedListener(new AdsLoadedListener());

        // When the content video finishes, the loader is told the content is done.
        adVideoPlayer.setOnContentCompleteListener(new VideoPlayerWithAdPlayback.OnContentCompleteListener() {
            @Override
            public void onContentComplete() {
                mAdsLoader.contentComplete();
            }
        });

    }

    private class AdsLoadedListener implements com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent)
        {
            // Each loaded manager replaces mAdsManager; findAndPlayAd destroys the previous one
            // before requesting again.
            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    Log.d(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
                    adErrorEvent.getError().printStackTrace();
                    if(delegate != null)
                        delegate.adError(adErrorEvent.getError().getMessage(), IIMAAdPlayerCntrlr.IMA_ERROR);
                    mIsAdPlaying = false;
                }
            });
            // Listeners are attached before init at the end of this method, so no event from the
            // new manager is missed.
            mAdsManager.addAdEventListener(new AdEvent.AdEventListener()
            {
                @Override
                public void onAdEvent(AdEvent adEvent)
                {
                    Log.d(TAG, "Event: " + adEvent.getType());
                    switch (adEvent.getType())
                    {
                        case LOADED:
                            mAdsManager.start();
                            break;

                        // A content pause request marks the ad start: percentile 0 is reported and
                        // the ad views are shown.
                        case CONTENT_PAUSE_REQUESTED:
                            delegate.adReached(IIMAAdPlayerCntrlr.IMA_PERCENTILE_ZERO);
                            showAdContainers(true);
                            break;

                        case CONTENT_RESUME_REQUESTED:
                            delegate.adResumed();
                            showAdContainers(false);
                            break;

                        case PAUSED:
                            mIsAdPlaying = false;
                            break;

                        case RESUMED:
                            mIsAdPlaying = true;
                            break;

                        case FIRST_QUARTILE:
                            delegate.adReached(IIMAAdPlayerCntrlr.IMA_PERCENTILE_QUARTER);
                            Log.i(TAG, "ADS :: FIRST_QUARTILE");
                            break;

                        case MIDPOINT:
                            Log.i(TAG, "ADS :: MIDPOINT");
                            delegate.adReached(IIMAAdPlayerCntrlr.IMA_PERCENTILE_HALF);
                            break;

                        case THIRD_QUARTILE:
                            Log.i(TAG, "ADS :: THIRD_QUARTILE");
                            delegate.adReached(IIMAAdPlayerCntrlr.IMA_PERCENTILE_THREE_QUARTERS);
                            break;

                        case COMPLETED:
                            delegate.adReached(IIMAAdPlayerCntrlr.IMA_PERCENTILE);
                            break;
                        // ALL_ADS_COMPLETED and CLICKED share this path: report 100, destroy the
                        // manager, hide the views; the null check makes a second arrival a no-op.
                        case ALL_ADS_COMPLETED:
                        case CLICKED:
                            Log.i(TAG, "ADS :: ALL_ADS_COMPLETED");
                            // This time interval is mean completed 100 %
                            if(mAdsManager != null) {
                                delegate.adReached(IIMAAdPlayerCntrlr.IMA_PERCENTILE);
                                mAdsManager.destroy();
                                mAdsManager = null;
                                showAdContainers(false);
                                mIsAdPlaying = false;
                            }
                            break;
                    }
                }
            });
            mAdsManager.init(mAdsRenderingSettings);
        }
    }
    //****** Methods -------------------------
    private Boolean CheckWifi()
    {
        Boolean isWifi = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns true only for a connected active network of TYPE_WIFI; no active network gives
        // false.
        if (netInfo != null && netInfo.isConnected())
        {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                isWifi = true;
        }
        return isWifi;
    }

    /****
     * Use to get ad manager
     */
    public AdsManager getAdManager()
    {
        return mAdsManager;
    }

    /****
     * returns true if ads is playing
     */

    public boolean isAdsPlaying() { return mIsAdPlaying; }

    /****
     * This method is used to find and play add playlist from URL point
     * @param ads
     */
    public void findAndPlayAd(AdQueue ads)
    {
        // While an ad plays, a new request is ignored.
        if(mIsAdPlaying)
            return;

        nAdDuration = 0;
        adsQPoints = ads;
        Log.i(TAG, "Finding fenny...");

        if(isDebug == false)
        {
            // A null queue is reported as an error and the spinner is hidden.
            if(adsQPoints == null)
            {
                delegate.adError("Queue points not available.", IIMAAdPlayerCntrlr.IMA_ERROR);
                mIsAdPlaying = false;
                if(progress != null)
                    progress.setVisibility(View.GONE);
                return;
            }

            strAdURL = adsQPoints.strVastURL;
            Log.d(TAG, strAdURL);
        }

        // mAdsLoader and mSdkFactory exist only after setupAds, so the posted request relies on it
        // having run; a null or empty URL goes to the error branch.
        if(strAdURL != null && strAdURL.isEmpty() == false) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "strAdURL: " + strAdURL);
                    if (mAdsManager != null)
                        mAdsManager.destroy();

                    // To notify	SDK has finished ad playback so that future ad requests can
                    // be processed or the content video
                    mAdsLoader.contentComplete();

                    // A new display container per request binds the SDK to the player's ad player
                    // and ad UI container.
                    mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
                    mAdDisplayContainer.setPlayer(adVideoPlayer.getVideoAdPlayer());
                    mAdDisplayContainer.setAdContainer(adVideoPlayer.getAdUiContainer());

                    // One 728x90 companion slot, placed in mCompanionViewGroup.
                    CompanionAdSlot companionAdSlot = mSdkFactory.createCompanionAdSlot();
                    companionAdSlot.setContainer(mCompanionViewGroup);
                    companionAdSlot.setSize(728, 90);
                    ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
                    companionAdSlots.add(companionAdSlot);
                    mAdDisplayContainer.setCompanionSlots(companionAdSlots);


                    // Create the ads request.
                    AdsRequest request = mSdkFactory.createAdsRequest();
                    request.setAdTagUrl(strAdURL);
                    request.setAdDisplayContainer(mAdDisplayContainer);
                    // The content progress provider lets the SDK time ads against the content
                    // position.
                    request.setContentProgressProvider(adVideoPlayer.getContentProgressProvider());
                    mAdsLoader.requestAds(request);
                }
            });
        }
        else
        {
            delegate.adError("Vast tag url not found.", IIMAAdPlayerCntrlr.IMA_ERROR);
            mIsAdPlaying = false;
            if(progress != null)
                progress.setVisibility(View.GONE);
        }
    }

    public void sendAnalytics(VPlayerObject vpo, long nMediaDuration, long nMediaPosition)
    {

        // Nothing is sent without a clip id, a manager, a nonzero ad duration, a current ad and an
        // analytics server.
        if(vpo == null || vpo.strID == null
                || vpo.strID.isEmpty())
            return;

        if(mAdsManager == null || adVideoPlayer == null || adVideoPlayer.getMediaDuration() == 0)
            return;
        Ad myAd = mAdsManager.getCurrentAd();
        if(myAd == null)
            return;
        if(vpo.strAnalyticsServer.isEmpty())
            return;

        // Milliseconds become whole seconds: an ad duration of 15500 gives 15, a media position of
        // 125400 gives 125.
        if(adVideoPlayer.getMediaDuration() > 0)
            nAdDuration = adVideoPlayer.getMediaDuration()/1000;

        // The last %s appends strAnalyticsPostfix as raw query text.
        String strURL = "%s?q=adanalytics&clip_id=%s&ad_campaign_id=%s&media_duration=%d&media_position=%d&ad_duration=%d&ad_position=%d&%s";
        strURL = String.format(strURL, vpo.strAnalyticsServer, vpo.strID, adsQPoints.strID, (int)(nMediaDuration/1000), (int)(nMediaPosition/1000),
                                        nAdDuration, (int)(adVideoPlayer.getCurrentPosition()/1000), vpo.strAnalyticsPostfix);
        Log.d(TAG, strURL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Ad analytics sent...");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Ad analytics failed to sent...");
                    }
                });

        // Sent through the shared VolleyURLLoader queue; the response is only logged.
        VolleyURLLoader.getInstance(context).addToRequestQueue(stringRequest);
    }

    public String getAdID()
    {
        // No manager before the first ad loads or after the ads end: no ad id.
        Ad myAd = mAdsManager != null ? mAdsManager.getCurrentAd() : null;
        if(myAd == null)
            return null;
        return myAd.getAdId();
    }

    public void removeAdForceFully()
    {
        // Acts only while the flag is set; reports 100 as if the ad completed, then tears down
        // like ALL_ADS_COMPLETED.
        if(isAdsPlaying() == false)
            return;

        if(IMAAdPlayerController.this.delegate != null)
            IMAAdPlayerController.this.delegate.adReached(IIMAAdPlayerCntrlr.IMA_PERCENTILE);

        mAdsManager.destroy();
        mAdsManager = null;

        showAdContainers(false);
        mIsAdPlaying = false;
    }
    /****
     * Use to get video player
     */
    public VideoPlayerWithAdPlayback getAdPlayer()
    {
        return adVideoPlayer;
    }
}

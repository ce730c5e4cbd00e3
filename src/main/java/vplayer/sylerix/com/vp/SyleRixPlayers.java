package vplayer.sylerix.com.vp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import mobile.sylerix.til.com.core.AnalyticsCore;
import mobile.sylerix.til.com.core.CoreUtils;
import mobile.sylerix.til.com.core.VolleyURLLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vplayer.sylerix.com.vp.cast.BoxCast;
import vplayer.sylerix.com.vp.playerinterfaces.IBoxPlayerStatus;
import vplayer.sylerix.com.vp.playermdo.AdQueue;
import vplayer.sylerix.com.vp.playermdo.VPlayerObject;
import vplayer.sylerix.com.vp.playermdo.VPlayerStreamObject;

/**
 * Main Singleton Class: Responsible for launching a selected player while passing all relavent selected
 * parameters.
 */
public class SyleRixPlayers {
    /* ENUM for the desired bitrate value */
    public enum DesiredBitrate {
        DESIRED_BITRATE_AUTO,
        DESIRED_BITRATE_LOW,
        DESIRED_BITRATE_MEDIUM,
        DESIRED_BITRATE_HIGH,
    }

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getName();
    private static SyleRixPlayers instance = null;
    private Context context = null;
    private DesiredBitrate nSelectedBitrate = DesiredBitrate.DESIRED_BITRATE_AUTO;

    /* Player status listener */
    private IBoxPlayerStatus playerStatus = null;

    /**
     * Private constructor: prevents direct creation of this class.
     */
    private SyleRixPlayers() {
    }

    /**
     * Get the single instance of this class.
     */
    public static SyleRixPlayers getInstance() {
        // Created on first call. Every later call returns the same object, so the bitrate choice,
        // the stored context and the status listener are shared by all callers.
        if(instance == null) {
            instance = new SyleRixPlayers();
        }
        return instance;
    }

    /**
     * Set the desired bitrate that is selected by the user from the UI. This must be called by
     * the caller of PLAYER with the desired value, otherwise: auto bitrate is selected by default.
     * @param bitrate The desired enumerated bitrate value.
     */
    public void setDesiredBitrate(DesiredBitrate bitrate) {
        nSelectedBitrate = bitrate;
    }

    /**
     * Get the desired bitrate value selected.
     */
    public DesiredBitrate getDesiredBitrate() {
        return nSelectedBitrate;
    }

    /**
     * Sets the context: the async operations might require a context in order to run, here we set
     * the context once from calling a play() method; however, in case the context is provided in
     * play() method call, we store it for later call backs.
     */
    public void setContext(Context context) {
        this.context = context;
    }



    /**
     * Builds one ad cue. A null strAd falls back to the fixed VAST URL below, and a null strCID
     * becomes an empty ID.
     */
    public AdQueue createAd(String strAd, String strCID, long position) {
        strAd = (strAd == null) ? "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dlinear&correlator=" : strAd;

        AdQueue adQueue = new AdQueue();
        adQueue.position = position;
        adQueue.strVastURL = strAd;
        adQueue.strID = strCID == null ? "" : strCID;
        Log.d(TAG, position + ": " + adQueue.strID);
        return adQueue;
    }

    /**
     * Sets isPreferredQuality from the bitrate choice. An explicit choice looks only at
     * nBitrateQuality: HIGH needs at least 500, MEDIUM 300 to 499, LOW 1 to 299. Several streams
     * can be marked preferred at once.
     */
    public VPlayerStreamObject createStreamObject(String strURL, String strName, String strType,
                                                  int nBitrateQuality, int nPosition) {
        VPlayerStreamObject vso = new VPlayerStreamObject();
        vso.strURL = strURL;
        vso.strName = strName;
        vso.strType = strType;
        vso.nBitrateQuality = nBitrateQuality;
        vso.nPosition = nPosition;
        // Select based on user's bitrate selection...
        if(nSelectedBitrate != DesiredBitrate.DESIRED_BITRATE_AUTO) {
            // A quality of 0 or less is never preferred under an explicit choice. This covers the
            // "auto" stream (-1) and unnamed keys (0).
            if(nBitrateQuality > 0) {
                // High quality
                if (nSelectedBitrate == DesiredBitrate.DESIRED_BITRATE_HIGH && nBitrateQuality >= 500) {
                    vso.isPreferredQuality = true;
                } else if (nSelectedBitrate == DesiredBitrate.DESIRED_BITRATE_MEDIUM && (nBitrateQuality < 500 && nBitrateQuality >= 300)) {
                    vso.isPreferredQuality = true;
                } else if (nSelectedBitrate == DesiredBitrate.DESIRED_BITRATE_LOW && nBitrateQuality < 300) {
                    vso.isPreferredQuality = true;
                }
            }
        } else {
            // Auto choice: 500 to 700 is preferred only on network types 9, 1 or 6. 300 to 499 is
            // preferred on those types, or off 2G when at most 480. Below 300 is preferred only on
            // 2G, and above 700 never. Example: 480 qualifies on any non-2G network, while 490
            // needs one of the three types.
            if ((nBitrateQuality >= 500 && nBitrateQuality <= 700)) {
                // Reads the stored context, which is set by setContext() or by the first play()
                // call.
                int nType = CoreUtils.getNetworkType(context);
                if (nType == 9 || nType == 1 || nType == 6) {
                    vso.isPreferredQuality = true;
                }
            } else if (nBitrateQuality < 500 && nBitrateQuality >= 300) {
                int nType = CoreUtils.getNetworkType(context);
                if (nType == 9 || nType == 1 || nType == 6) {
                    vso.isPreferredQuality = true;
                } else if(!CoreUtils.is2g(context) && nBitrateQuality <= 480) {
                    vso.isPreferredQuality = true;
                }
            } else if(nBitrateQuality < 300 && CoreUtils.is2g(context)) {
                vso.isPreferredQuality = true;
            }
        }
        return vso;
    }

    /**
     * Joins as base + prefix + "&" + ID. With base "b?", prefix "v=1" and ID "2" this gives
     * "b?v=1&2". With a null base only strMediaPrefix is used.
     */
    public VPlayerStreamObject createStreamObjectYT(String strBaseURL, String strMediaPrefix, String strMediaID) {
        VPlayerStreamObject vso = new VPlayerStreamObject();
        if(strBaseURL != null) {
            vso.strURL = String.format("%s%s&%s", strBaseURL, strMediaPrefix, strMediaID);
        } else {
            vso.strURL = strMediaPrefix;
        }
        return vso;
    }

    /**
     * Parse the given JSON object representing setting and streams. If the JSON object is null
     * or reports an error, an error alert is shown instead of playing.
     * @param jsonObject A JSONObject object to parse.
     * @param context The hosting context to create player from.
     */
    public void play(JSONObject jsonObject, Context context, String strID, long lResume, View inView) {
        // Only the first context's application context is stored, so no activity is held. Later
        // calls keep it, but the alert and player below use the argument.
        if(this.context == null) {
            this.context = context.getApplicationContext();
        }
        VPlayerObject vpo = new VPlayerObject();
        String strError = null;
        JSONObject jsoTemp;

        // Errors are checked in order: no object, then header.errors, then no body, then
        // body.error. The first match sets strError, and any error means an alert is shown and
        // nothing plays. A response without a header has no header errors.
        if(jsonObject == null) {
            strError = CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error);
        } else {
            jsoTemp = jsonObject.optJSONObject("header");
            jsoTemp = jsoTemp != null ? jsoTemp.optJSONObject("errors") : null;
            if(jsoTemp != null) {
                // Error
                strError = CoreUtils.getStringResourceByID(context, R.string.vplayer_internal_error);
            } else {
                // Good, start processing body data...
                jsoTemp = jsonObject.optJSONObject("body");
                // Error
                if(jsoTemp == null) {
                    strError = CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error);
                } else {
                    // We have an error? If yes, show the error and return...
                    JSONObject jsoError = jsoTemp.optJSONObject("error");
                    if(jsoError != null) {
                        // optString gives "" when "text" is absent, so such an error still blocks
                        // playback and shows an empty message.
                        strError = jsoError.optString("text");
                    } else {
                        // Good, no errors, process the data...
                        // Parse common object details...
                        vpo.strID = jsoTemp.optString("objectid");
                        vpo.strTitle = jsoTemp.optString("object_title");
                        vpo.strDesc = jsoTemp.optString("description");

                        // Set player fullscreen background image.
                        try {
                            // getJSONObject throws when "images" is missing or is not an object.
                            // The catch below then leaves both image URLs unset.
                            JSONObject jsoImages = jsoTemp.getJSONObject("images");
                            if(jsoImages != null) {
                                // A missing key gives "", so the URL becomes just the host prefix.
                                vpo.strImageURL = "http://images.vendor.example/" + jsoImages.optString("player");
                                vpo.strSecImageURL = "http://images.vendor.example/" + jsoImages.optString("dvdcover_230x332");
                            }
                        } catch (JSONException e) {
                            // Ignore
                        }

                        // These 2 parameters are used for analytics usage collection.
                        vpo.strAnalyticsServer = VolleyURLLoader.getInstance(context).getAppBaseURL();
                        vpo.strAnalyticsPostfix = CoreUtils.getPostfixData(context);

                        // Check the presence of stream info, if so, create streams properly.
                        if(jsoTemp.has("streamInfo")) {
                            // Streams
                            JSONObject jsoStreamBase = jsoTemp.optJSONObject("streamInfo");
                            // The caption map is optional. Its keys match the stream keys.
                            JSONObject jsoStreamCaption = jsoStreamBase != null ? jsoStreamBase.optJSONObject("streamlabel") : null;
                            if(jsoStreamBase == null) {
                                // Error
                                strError = CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error);
                            } else {
                                JSONObject jsoStreams = jsoStreamBase.optJSONObject("streams");
                                if(jsoStreams == null) {
                                    // Error
                                    strError = CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error);
                                } else {
                                    String strSource = jsoStreams.optString("source");
                                    // Youtube selected, create the appropriate object to play.
                                    if (strSource.equalsIgnoreCase("yt")) {
                                        // Youtube player.
                                        vpo.playerType = 6;
                                        String strYTPrefix = jsoStreams.optString("data");
                                        // Passes a null base, so the URL is just the "data" value.
                                        vpo.arrStreams.add(createStreamObjectYT(null, strYTPrefix, strID));
                                    } else {
                                        // Each key but "source", read above, is a quality key
                                        // and its value is the stream URL.
                                        Iterator<?> keys = jsoStreams.keys();
                                        String key;
                                        while (keys.hasNext()) {
                                            key = (String) keys.next();
                                            if(key.equals("source")) continue;
                                            if(jsoStreamCaption == null) {
                                                vpo.arrStreams.add(createStreamObject(jsoStreams.optString(key), key, null));
                                            } else {
                                                // optString gives "" for a key with no caption. ""
                                                // is kept as the label, so the default descriptions
                                                // in createStreamObject apply only when no caption
                                                // map exists.
                                                vpo.arrStreams.add(createStreamObject(jsoStreams.optString(key), key, jsoStreamCaption.optString(key)));
                                            }
                                        }
                                        // At this point we must have streams...
                                        if (vpo.arrStreams.isEmpty()) {
                                            strError = CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error);
                                        } else {
                                            if(vpo.arrStreams.size() > 1) {
                                                // Sort the list so that the highest is at the top.
                                                Collections.sort(vpo.arrStreams, new Comparator<VPlayerStreamObject>() {
                                                    @Override
                                                    public int compare(VPlayerStreamObject vso1, VPlayerStreamObject vso2) {
                                                        if(vso1.nPosition > vso2.nPosition) {
                                                            return -1;
                                                        } else if(vso1.nPosition < vso2.nPosition) {
                                                            return +1;
                                                        } else {
                                                            return 0;
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // Okay, we are going to the MP4 player.
                                        vpo.playerType = 2;
                                    }
                                }
                            }
                        }

                        // AdsCuePoints Processing
                        if(jsoTemp.has("adscuepoints")) {
                            JSONArray arrAds = jsoTemp.optJSONArray("adscuepoints");
                            if(arrAds != null) {
                                int nLen = arrAds.length();
                                JSONObject jso;
                                for(int nIndex = 0; nIndex < nLen; nIndex++) {
                                    jso = arrAds.optJSONObject(nIndex);
                                    // optString/optInt give "" and 0 for missing fields. A cue
                                    // without "start" sits at position 0, and one without
                                    // "vastURL" gets an empty URL rather than the default.
                                    vpo.arrAds.add(createAd(jso.optString("vastURL"), jso.optString("campaign_id", ""), jso.optInt("start")));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Process what to do with the player now...
        if(strError != null) {
            // Show an alert (default implementation)
            CoreUtils.showAlertDialog(context, null, strError, true);
        } else {
            // Better to play the object...
            play(context, vpo, lResume, inView);
        }
    }

    /**
     * Parse the given JSON string representing setting and streams. If the string can not be
     * parsed, an error alert is shown.
     * @param strResponse A JSON object to parse.
     * @param context The hosting context to create player from.
     */
    public void play(String strResponse, Context context, String strID, long lResume, View inView) {
        // Any parse failure ends in the generic error alert instead of playback.
        if(this.context == null) {
            this.context = context.getApplicationContext();
        }
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            play(jsonObject, context, strID, lResume, inView);
        } catch (JSONException e) {
            e.printStackTrace();
            // Show an error
            CoreUtils.showAlertDialog(context, null, CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error), true);
        }
    }

    /**
     * Creates an instance of stream; caption is optional.
     */
    private VPlayerStreamObject createStreamObject(String strURL, String key, String strCaption) {
        // Decoding quality...
        String strQuality = key.substring(1);
        // strQuality is the key without its first character, e.g. "q720" gives "720" and "qhd"
        // gives "hd".
        String strDescription = strCaption;
        // A caption of "null", in any case, counts as no caption.
        if(strDescription != null && strDescription.equalsIgnoreCase("null")) {
            strDescription = null;
        }
        // Convert strQuality into int if applicable.
        int nQuality = CoreUtils.parseInt(strQuality);
        // Values are decoded differently based on the nQuality value.
        int nBitrateValue = 0, nBitratePosition = 0; // Default.
        // Keys whose quality parses to 0 are mapped by name.
        if(nQuality == 0) {
            // This case should be handled with label string as a meaningful name...
            // Perform a match for abbreviated text:
            // Possibilities: auto, lite, hd
            if(strQuality.equalsIgnoreCase("auto")) {
                if(strDescription == null) {
                    strDescription = "Auto";
                }
                // Position 6000 sorts it first. Value -1 is never preferred under an explicit
                // choice, but under auto it is below 300, so it is preferred on 2G.
                nBitratePosition = 6000;
                nBitrateValue = -1;
            } else if(strQuality.equalsIgnoreCase("hd")) {
                if(strDescription == null) {
                    strDescription = "HD";
                }
                // Value 1800 is preferred under HIGH, but under auto it is above 700 and never
                // preferred. Position 6000 ties with "auto".
                nBitrateValue = 1800;
                nBitratePosition = 6000;
            } else if(strQuality.equalsIgnoreCase("lite")) {
                if(strDescription == null) {
                    strDescription = "Lite";
                }
                // Value 18 is preferred under LOW, and under auto only on 2G. Position stays 0, so
                // it sorts last.
                nBitrateValue = 18;
            } else {
                // Unknown names keep value and position 0, e.g. "xyz" gets the label "XYZ video
                // quality".
                if(strDescription == null) {
                    strDescription = String.format("%s video quality", strQuality.toUpperCase());
                }
            }
        } else {
            if(strDescription == null) {
                // Label thresholds (700, 300) differ from the preference thresholds (500, 300).
                // For example, 600 is labelled "Medium video quality (600P)" yet is preferred
                // under HIGH.
                if (nQuality >= 700) {
                    strDescription = String.format("HD video quality (%sP)", strQuality);
                } else if (nQuality < 700 && nQuality >= 300) {
                    strDescription = String.format("Medium video quality (%sP)", strQuality);
                } else {
                    strDescription = String.format("Low video quality (%sP)", strQuality);
                }
            }
            // Value and position are equal, so numeric streams sort by their number.
            nBitrateValue = nQuality;
            nBitratePosition = nQuality;
        }
        // The label goes in as strName and the quality text as strType.
        return createStreamObject(strURL, strDescription, strQuality, nBitrateValue, nBitratePosition);
    }

    /**
     * Get the current player status; if any.
     */
    public IBoxPlayerStatus getPlayerStatusListener() {
        return playerStatus;
    }

    /**
     * Add a player status listener in order to receive player events such as: onClose to know
     * when native player has been closed.
     * @param playerStatusListener A listener object to listen to close events.
     */
    public void addPlayerStatusListener(IBoxPlayerStatus playerStatusListener) {
        // Only one listener is held; a new one replaces the previous one.
        this.playerStatus = playerStatusListener;
    }

    /**
     * Clears the player status listener; call once done with the player status listening.
     */
    public void removePlayerStatusListener() {
        this.playerStatus = null;
    }

    /**
     * Play the selected streams by presenting the player. The selected quality is based on the
     * device bitrate of the current network form the device.
     */
    public void play(Context context, String strID, long lResume, View inView, IBoxPlayerStatus playerStatus) {
        // Replaces any existing listener; passing null clears it.
        this.playerStatus = playerStatus;
        play(context, strID, lResume, inView);
    }

    /**
     * Play the given ID by searching for the respective JSON then as returned, present the player
     * played on the currently selected bitrate.
     */
    public void play(final Context context, final String strID, final long lResume, final View inView) {
        // Synchronize the application context.
        if(this.context == null) {
            this.context = context.getApplicationContext();
        }
        // Test Internet presence
        if (!CoreUtils.isNetworkAvailable(context)) {
            CoreUtils.showAlertDialog(context, null, CoreUtils.getStringResourceByID(context, R.string.vplayer_internet_error), true);
            return;
        }
        // Dismissed in both the success and error callbacks.
        final ProgressDialog dialog = ProgressDialog.show(context, "", "Please wait...", true);
        String strURL = String.format("%s/clips?id=%s&type=details&rows=&%s", VolleyURLLoader.getInstance(context).getAppBaseURL(), strID, CoreUtils.getPostfixData(context));
        Log.d(TAG, strURL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, strURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Detail is retrived...");
                        dialog.dismiss();
                        // strID is passed on because the YouTube stream URL is built from it.
                        play(response, context, strID, lResume, inView);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "failed to load detail...");
                dialog.dismiss();
                CoreUtils.showAlertDialog(context, null, CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error), true);
            }
        });
        VolleyURLLoader.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Play the given vpo by presenting the player.
     */
    public void play(final Context context, final VPlayerObject vpo, long lResume, View vwInView) {
        // Synchronize the application context.
        if(this.context == null) {
            this.context = context.getApplicationContext();
        }

        // Apply the start time
        vpo.lTimeCode = lResume;

        // Analytics are sent even when no player launches below, e.g. for an unmatched type or a
        // non-null vwInView.
        AnalyticsCore.getInstance().sendScreenName("play");
        AnalyticsCore.getInstance().sendAppEvent("play", "start", vpo.strTitle);

        // Start the activity...
        if(vpo.playerType == 2) {

            // If the Cast Manager is initialized and connected for playing on the TV, we have to load it for casting
            try {
                // A connected cast session takes the content and the return skips local playback.
                // An IllegalStateException here is treated as having no cast manager and falls
                // through to the local player.
                if (VideoCastManager.getInstance().isConnected()) {
                    BoxCast.getInstance().loadForCast(vpo, null, context, null);
                    return;
                }
            } catch (IllegalStateException e) {
                Log.d(TAG, "VideoCastManager doesn't exists.");
            }
            // A local player is launched only when vwInView is null.
            if (vwInView == null) {

                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. The activity starts 200 ms later.
                // Extras: "content" is the VPlayerObject, "content_type" repeats playerType, and
                // "0" is read by PlayerActivity as contentOffline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Handler to open the player (With a delay
                        Intent mpdIntent = new Intent(context, PlayerActivity.class)
                                .setData(Uri.parse("http://player.example"))
                                .putExtra("content", vpo)
                                .putExtra("content_type", 2)
                                .putExtra("0", "0");
                        context.startActivity(mpdIntent);
                    }
                }, 200L);

            }
        } else if(vpo.playerType == 3) {
            // Same launch as type 2, but without the cast check.
            if(vwInView == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Handler to open the player (With a delay
                            Intent mpdIntent = new Intent(context, PlayerActivity.class)
                                    .setData(Uri.parse("http://player.example"))
                                    .putExtra("content", vpo)
                                    .putExtra("content_type", 3)
                                    .putExtra("0", "0");
                            context.startActivity(mpdIntent);
                        }
                    }, 200L);

            }
        } else if(vpo.playerType == 6) {
            if(vwInView == null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Looked up by name, so there is no compile-time reference to it. If
                            // the class is absent at run time, a generic error alert is shown
                            // instead.
                            Class<?> myClass = Class.forName("mobile.sylerix.til.com.youtubevid.YTFragmentActivity");
                            // Handler to open the player (With a delay
                            Intent mpdIntent = new Intent(context, myClass)
                                    .setData(Uri.parse("http://player.example"))
                                    .putExtra("content", vpo)
                                    .putExtra("content_type", 6)
                                    .putExtra("0", "0");
                            context.startActivity(mpdIntent);
                        } catch (ClassNotFoundException cnfe) {
                            cnfe.printStackTrace();
                            // Show an error
                            CoreUtils.showAlertDialog(context, null, CoreUtils.getStringResourceByID(context, R.string.vplayer_generic_error), true);
                        }

                    }
                }, 200L);

            }
        }
    }

    /**
     * Creates the player fragment for the given player type; null if the type has no player
     * or the player can not be created.
     * @param playerType 2 for the MP4 player, 3 for the web player.
     */
    public BasePlayerFragment getPlayerByType(int playerType) {
        // Returns null for any type other than 2 or 3, including 6, or when creation fails. Type 2
        // is created reflectively and needs an accessible no-arg constructor.
        BasePlayerFragment mpdPlayer = null;
        try {
            switch (playerType) {
                case 2:
                    Class<?> myClass = Class.forName("com.sylerix.vplayer.player.PlayerFragment");
                    mpdPlayer = (BasePlayerFragment) myClass.newInstance();
                    break;
                case 3:
                    mpdPlayer = new WebPlayerFragment();
                    break;
                default:
                    break;
            }
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException is) {
            is.printStackTrace();
        }
        return mpdPlayer;
    }
}

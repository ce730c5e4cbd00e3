package com.ixvevel.colombia.android.commons.cache;

import com.ixvevel.colombia.android.internal.ColombiaConfig;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.SdkConstants;

import org.json.JSONObject;

/**
 * Each setting comes from a JSON key, with a fixed default used when the key is absent. toJson
 * writes the same keys back out, so its output can be passed to this constructor again.
 */
public final class CacheConfig extends CacheConfigBase 
{
	/**
	 * Setters run in order inside one try. If one throws, the fields before it keep their parsed
	 * values. The fields after it stay at Java defaults (0 or null), not at the defaults listed
	 * here.
	 */
	public CacheConfig(JSONObject jo) {
		try {
			setExpiry(ColombiaConfig.getJsonValue(jo, "expiry", 432000l));
			setColombia(ColombiaConfig.getJsonValue(jo, "colombia", 1));
			setMaxRetry(ColombiaConfig.getJsonValue(jo, "maxRetry", 3));
			setMaxRetryInterval(ColombiaConfig.getJsonValue(jo, "maxRetryInterval",15000));
			setMpv(ColombiaConfig.getJsonValue(jo, "mpv", 5));
			setMtv(ColombiaConfig.getJsonValue(jo, "mtv", 1000));
			setFlag3793(ColombiaConfig.getJsonValue(jo, "3793", 0));
			setNetworkId(ColombiaConfig.getJsonValue(jo, "nid", null));
			setAdUnitId(ColombiaConfig.getJsonValue(jo, "adUnitId", null));
			setViewabilityTime(ColombiaConfig.getJsonValue(jo, "vit", 3));
			setActTimeout(ColombiaConfig.getJsonValue(jo, "act", 1000));
			setDeepLinkInterval(ColombiaConfig.getJsonValue(jo, "dlia", SdkConstants.DEFAULT_DEEP_LINK_INTERVAL));
			setDynamicLoadVersion(ColombiaConfig.getJsonValue(jo, "dlv",SdkConstants.DEFAULT_DYNAMIC_LOAD_VERSION));
			setInterstitialTimeout(ColombiaConfig.getJsonValue(jo, "it", 5000));
			setServerAddress(ColombiaConfig.getJsonValue(jo, "sa", ""));
			setDmpFlag(ColombiaConfig.getJsonValue(jo, "dmp", 1));
			setSovThreshold(ColombiaConfig.getJsonValue(jo, "sov", SdkConstants.DEFAULT_SOV_THRESHOLD));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private CacheConfigBase asConfig() {
		return this;
	}

	/**
	 * Uses the same keys and defaults as the constructor, but without the try, so exceptions reach
	 * the caller. Keep both lists in step when adding a setting.
	 */
	private void populateFields(JSONObject jo) {
		setExpiry(ColombiaConfig.getJsonValue(jo, "expiry", 432000l));
		setColombia(ColombiaConfig.getJsonValue(jo, "colombia", 1));
		setMaxRetry(ColombiaConfig.getJsonValue(jo, "maxRetry", 3));
		setMaxRetryInterval(ColombiaConfig.getJsonValue(jo, "maxRetryInterval",15000));
		setMpv(ColombiaConfig.getJsonValue(jo, "mpv", 5));
		setMtv(ColombiaConfig.getJsonValue(jo, "mtv", 1000));
		setFlag3793(ColombiaConfig.getJsonValue(jo, "3793", 0));
		setNetworkId(ColombiaConfig.getJsonValue(jo, "nid", null));
		setAdUnitId(ColombiaConfig.getJsonValue(jo, "adUnitId", null));
		setViewabilityTime(ColombiaConfig.getJsonValue(jo, "vit", 3));
		setActTimeout(ColombiaConfig.getJsonValue(jo, "act", 1000));
		
		setDeepLinkInterval(ColombiaConfig.getJsonValue(jo, "dlia", SdkConstants.DEFAULT_DEEP_LINK_INTERVAL));
		setDynamicLoadVersion(ColombiaConfig.getJsonValue(jo, "dlv",SdkConstants.DEFAULT_DYNAMIC_LOAD_VERSION));
		setInterstitialTimeout(ColombiaConfig.getJsonValue(jo, "it", 5000));
		setServerAddress(ColombiaConfig.getJsonValue(jo, "sa", ""));
		setDmpFlag(ColombiaConfig.getJsonValue(jo, "dmp", 1));
		
		setSovThreshold(ColombiaConfig.getJsonValue(jo, "sov", SdkConstants.DEFAULT_SOV_THRESHOLD));
		
	}

	/**
	 * Returns the settings as a JSON object. org.json drops a key whose value is put as
	 * null, so a null nid or adUnitId is left out. Reading that output back gives null again. If a
	 * put fails, the error is logged and the keys added so far are returned.
	 */
	public final JSONObject toJson() {
		JSONObject ja = new JSONObject();
		try {
			ja.put("expiry", expiry);
			ja.put("maxRetry", maxRetry);
			ja.put("maxRetryInterval", maxRetryInterval);
			ja.put("mpv", getMpv());
			ja.put("mtv", mtv);
			ja.put("3793", flag3793);
			ja.put("nid", networkId);
			ja.put("adUnitId", adUnitId);
			ja.put("vit", viewabilityTime);
			
			ja.put("colombia", colombia);
			ja.put("dlia", deepLinkInterval);
			ja.put("dlv", dynamicLoadVersion);
			ja.put("sa", serverAddress);
			ja.put("it", interstitialTimeout);
			ja.put("act", actTimeout);
			ja.put("dmp", dmpFlag);
			ja.put("sov", sovThreshold);
			
		} catch (Exception e) {
			Log.error("[Colombia]-aos:3.1.1e", "Error in getting Configs.", e);
		}

		return ja;
	}

	/**
	 * The JSON text from toJson, so logging this object shows every stored setting.
	 */
	@Override
	public final String toString() {

		return toJson().toString();
	}
}

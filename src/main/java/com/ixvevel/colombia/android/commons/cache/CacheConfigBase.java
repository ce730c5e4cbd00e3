/*
 * Plain storage for the settings that CacheConfig reads from JSON in its constructor and writes
 * back in toJson. The constructor fills values through the setters, while toJson reads the
 * package-private fields directly, so both must stay in step. No setter checks ranges or nulls;
 * every value is stored as given. The url, etag and timestamp fields have only private accessors
 * and are not among the keys toJson writes, so they do not survive a round trip through JSON.
 */
package com.ixvevel.colombia.android.commons.cache;

public abstract class CacheConfigBase {

	 /**
	  * CacheConfig sets this to 432000 when the JSON has no expiry key; it is a long while the
	  * other numeric settings are int.
	  */
	 long expiry;

	 int colombia;

	 private String url;

	 /**
	  * Starts null and changes only through the private setEtag.
	  */
	 private String etag = null;

	 int maxRetry;

	 int maxRetryInterval;

	 /**
	  * Starts at -1L and changes only through the private setTimestamp; toJson does not write it.
	  */
	 private long timestamp = -1L;

	 int mpv;

	 int mtv;

	 int flag3793;

	 /**
	  * Stays null when the JSON lacks nid, and toJson then leaves the key out, so null survives a
	  * round trip.
	  */
	 String networkId = null;

	 /**
	  * Handled like networkId: null when adUnitId is absent, and omitted from toJson output while
	  * null.
	  */
	 String adUnitId = null;

	 int viewabilityTime;

	 int actTimeout;
	 
	 int deepLinkInterval;
	 
	 int dynamicLoadVersion;

	 int interstitialTimeout;
	 
	 /**
	  * CacheConfig defaults this to an empty string rather than null when the sa key is absent.
	  */
	 String serverAddress;
	 
	 int dmpFlag;
	 
	 int sovThreshold;
	 
	public final int getSovThreshold() {
		return sovThreshold;
	}

	public final void setSovThreshold(int sovThreshold) {
		this.sovThreshold = sovThreshold;
	}

	public final int getDmpFlag() {
		return dmpFlag;
	}

	public final void setDmpFlag(int dmpFlag) {
		this.dmpFlag = dmpFlag;
	}

	public final int getInterstitialTimeout() {
		return interstitialTimeout;
	}

	public final void setInterstitialTimeout(int interstitialTimeout) {
		this.interstitialTimeout = interstitialTimeout;
	}

	public final int getDeepLinkInterval() {
		return deepLinkInterval;
	}

	public final void setDeepLinkInterval(int deepLinkInterval) {
		this.deepLinkInterval = deepLinkInterval;
	}

	public final int getDynamicLoadVersion() {
		return dynamicLoadVersion;
	}

	public final void setDynamicLoadVersion(int dynamicLoadVersion) {
		this.dynamicLoadVersion = dynamicLoadVersion;
	}

	public final int getViewabilityTime() {
		return viewabilityTime;
	}

	public final void setViewabilityTime(int viewabilityTime) {
		this.viewabilityTime = viewabilityTime;
	}

	private String getUrl() {
		return url;
	}

	public final void setColombia(int colombia) {
		this.colombia = colombia;
	}

	private void setUrl(String url) {
		this.url = url;
	}

	public final String getNetworkId() {
		return networkId;
	}

	public final String getAdUnitId() {
		return adUnitId;
	}

	public final void setNetworkId(String networkId) {
		this.networkId = networkId;
	}

	public final void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	private String getEtag() {
		return etag;
	}

	public final int getFlag3793() {
		return flag3793;
	}

	private void setEtag(String etag) {
		this.etag = etag;
	}

	public final long getExpiry() {
		return expiry;
	}

	/**
	 * Takes any long, including zero or negative values; nothing here checks the range.
	 */
	public final void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public final void setFlag3793(int flag3793) {
		this.flag3793 = flag3793;
	}

	public final int getMaxRetry() {
		return maxRetry;
	}

	public final void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	public final int getMaxRetryInterval() {
		return maxRetryInterval;
	}

	public final void setMaxRetryInterval(int maxRetryInterval) {
		this.maxRetryInterval = maxRetryInterval;
	}

	private long getTimestamp() {
		return timestamp;
	}

	private void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setMpv(int mpv) {
		this.mpv = mpv;
	}

	public final void setMtv(int mtv) {
		this.mtv = mtv;
	}

	public final int getMpv() {
		return mpv;
	}

	public final int getMtv() {
		return mtv;
	}

	public final int getColombia() {
		return colombia;
	}

	public final int getActTimeout() {
		return actTimeout;
	}

	public final void setActTimeout(int actTimeout) {
		this.actTimeout = actTimeout;
	}

	public final String getServerAddress() {
		return serverAddress;
	}

	/**
	 * Stores null as given; only the CacheConfig constructor supplies a non-null default.
	 */
	public final void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

}

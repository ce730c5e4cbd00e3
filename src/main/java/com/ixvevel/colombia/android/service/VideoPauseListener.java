/*
 * On a lifecycle pause, pauses every registered native video ad whose view reports it is playing;
 * onResume does nothing, so those videos stay paused afterwards.
 */
package com.ixvevel.colombia.android.service;

final class VideoPauseListener extends com.ixvevel.colombia.android.internal.Utils.LifecycleListener {
	final ColombiaAdManager adManager;

	VideoPauseListener(ColombiaAdManager colombiaAdManager) {
		adManager = colombiaAdManager;
	}

	@Override
	public final void onPause() {
		// A null or empty videoViews map means nothing to pause.
		if (adManager.videoViews != null && adManager.videoViews.size() > 0) {
			for (ColombiaNativeVideoAdView videoAd : adManager.videoViews.values()) {
				if (videoAd.getVideoView().isPlaying()) {
					videoAd.getVideoView().pause();
				}
			}
		}
	}

	@Override
	public final void onResume() {

	}
}

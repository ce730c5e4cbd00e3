/*
 * Logs the result of a media download and then resumes the ad response's dispatching. The success
 * flag is only logged, so dispatching resumes whether or not the download succeeded.
 */
package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.MediaDownloader;

final class AdResponseDownloadListener implements MediaDownloader.DownloadListener {
	final AdRequestResponse response;

	AdResponseDownloadListener(AdRequestResponse response) {
		this.response = response;
	}

	@Override
	public final void onDownloadComplete(boolean success) {
		Log.verbose("[Colombia]-aos:3.1.1e", "Media files download: " + success);
		response.continueDispatching();
	}
}

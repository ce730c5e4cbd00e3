/*
 * Finishes VastVideoView's service bind. It gets the service from the local binder, creates a
 * VideoPlayer for the media URL, registers it by item UID in the service's static map and hands it
 * to the view. It then wires the view's surface and the player's own listeners. Preparation starts
 * at once only for auto-play items; disconnection does nothing.
 */
package com.ixvevel.colombia.android.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;

import com.ixvevel.colombia.android.commons.CommonUtil.AutoPlay;
import com.ixvevel.colombia.android.commons.CommonUtil.VideoPauseMode;
import com.ixvevel.colombia.android.internal.controller.MediaPlayerService;

import java.util.HashMap;

final class VideoServiceConnection implements ServiceConnection {
	final VastVideoView owner;

	VideoServiceConnection(VastVideoView vastVideoView) {
		owner = vastVideoView;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires the service to return MediaPlayerService.LocalBinder.
		owner.playerService = ((MediaPlayerService.LocalBinder) service).getService();
		MediaPlayerService playerService = owner.playerService;
		Item item = owner.item;
		playerService.player = new VideoPlayer(owner.context, Uri.parse(owner.mediaFileUrl), owner.progressBar);
		// The shared map is created on first use, and putting a second player under the same UID
		// replaces the first.
		if (MediaPlayerService.mediaPlayers == null) {
			MediaPlayerService.mediaPlayers = new HashMap<>();
		}
		MediaPlayerService.mediaPlayers.put(item.getUID(), playerService.player);
		owner.player = playerService.player;
		owner.player.videoView = owner;
		// owner.surface was set in onSurfaceTextureAvailable just before the bind, so the player
		// renders to the current texture.
		owner.player.setSurface(owner.surface);
		owner.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		owner.player.setOnPreparedListener(owner.player);
		owner.player.setOnErrorListener(owner.player);
		owner.player.setOnInfoListener(owner.player);
		owner.player.setOnCompletionListener(owner.player);

		// NOT_STARTED makes the first start count as a fresh play and lets a tap prepare the
		// media.
		owner.player.pauseMode = VideoPauseMode.NOT_STARTED;
		// Items that are not AutoPlay.ON stay unprepared until a tap goes through
		// PlayClickListener.
		if (owner.item.getPlayMode() == AutoPlay.ON) {
			owner.player.prepareAsync();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {

	}
}

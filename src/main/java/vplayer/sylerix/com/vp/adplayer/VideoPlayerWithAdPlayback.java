package vplayer.sylerix.com.vp.adplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;

/**
 * The ad layer over the content: a BoxVideoPlayer playing the ad media IMA hands over, under the
 * container of IMA's ad UI. IMAAdPlayerController shows it for an ad break only; the content
 * player behind it gives IMA the content progress and tells when the content ends.
 */
public class VideoPlayerWithAdPlayback extends FrameLayout {

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    private final BoxVideoPlayer adPlayer;
    private final FrameLayout adUiContainer;
    private IMAVideoPlayer contentPlayer = null;
    private OnContentCompleteListener contentCompleteListener = null;
    private final ArrayList<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    private AdMediaInfo currentAd = null;
    private final Handler progressHandler = new Handler();

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
        adPlayer = new BoxVideoPlayer(context, null);
        adPlayer.setZOrderMediaOverlay(true);
        adPlayer.disablePlaybackControls();
        adUiContainer = new FrameLayout(context);
        addView(adPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(adUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        adPlayer.addPlayerCallback(new IMAVideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks)
                    callback.onPlay(currentAd);
                progressHandler.post(adProgress);
            }

            @Override
            public void onPause() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks)
                    callback.onPause(currentAd);
            }

            @Override
            public void onResume() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks)
                    callback.onResume(currentAd);
            }

            @Override
            public void onCompleted() {
                progressHandler.removeCallbacks(adProgress);
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks)
                    callback.onEnded(currentAd);
            }

            @Override
            public void onError() {
                progressHandler.removeCallbacks(adProgress);
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks)
                    callback.onError(currentAd);
            }
        });
    }

    /**
     * Tells IMA the ad's progress every 250 ms while it plays.
     */
    private final Runnable adProgress = new Runnable() {
        @Override
        public void run() {
            if (currentAd != null && adPlayer.isPlaying()) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks)
                    callback.onAdProgress(currentAd, videoAdPlayer.getAdProgress());
                progressHandler.postDelayed(this, 250);
            }
        }
    };

    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
        @Override
        public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
            currentAd = adMediaInfo;
            adPlayer.setVideoPath(adMediaInfo.getUrl());
        }

        @Override
        public void playAd(AdMediaInfo adMediaInfo) {
            adPlayer.play();
        }

        @Override
        public void pauseAd(AdMediaInfo adMediaInfo) {
            adPlayer.pause();
        }

        @Override
        public void stopAd(AdMediaInfo adMediaInfo) {
            progressHandler.removeCallbacks(adProgress);
            adPlayer.stopPlayback();
            currentAd = null;
        }

        @Override
        public void release() {
            stopAd(currentAd);
        }

        @Override
        public void addCallback(VideoAdPlayerCallback callback) {
            adCallbacks.add(callback);
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback callback) {
            adCallbacks.remove(callback);
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
            if (currentAd == null || adPlayer.getDuration() <= 0)
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            return new VideoProgressUpdate(adPlayer.getCurrentPosition(), adPlayer.getDuration());
        }

        @Override
        public int getVolume() {
            return 100;
        }
    };

    private final ContentProgressProvider contentProgressProvider = new ContentProgressProvider() {
        @Override
        public VideoProgressUpdate getContentProgress() {
            if (contentPlayer == null || contentPlayer.getDuration() <= 0)
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            return new VideoProgressUpdate(contentPlayer.getCurrentPosition(), contentPlayer.getDuration());
        }
    };

    /**
     * The content player behind the ads; its end is reported to the content complete listener.
     */
    public void setContentPlayer(IMAVideoPlayer player) {
        contentPlayer = player;
        contentPlayer.addPlayerCallback(new IMAVideoPlayer.PlayerCallback() {
            @Override public void onPlay() { }
            @Override public void onPause() { }
            @Override public void onResume() { }
            @Override public void onError() { }

            @Override
            public void onCompleted() {
                if (contentCompleteListener != null)
                    contentCompleteListener.onContentComplete();
            }
        });
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        contentCompleteListener = listener;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    /**
     * Duration of the ad media, in ms.
     */
    public long getMediaDuration() {
        return adPlayer.getDuration();
    }

    /**
     * Position in the ad media, in ms.
     */
    public long getCurrentPosition() {
        return adPlayer.getCurrentPosition();
    }
}

/*
 * Builds its own ad player and ad UI container as two full-size children and adapts the ad player
 * to IMA's VideoAdPlayer. IMA's load, play and stop calls go to the BoxVideoPlayer. The player's
 * pause, resume, completion and error events go back through the callback IMA set. A separate
 * callback on the content player forwards its completion to the content complete listener.
 */
package vplayer.sylerix.com.vp.adplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The ad layer over the content: a BoxVideoPlayer playing the ad media IMA hands over, under the
 * container of IMA's ad UI. IMAAdPlayerController shows it for an ad break only; the content
 * player behind it tells when the content ends.
 */
public class VideoPlayerWithAdPlayback extends FrameLayout {

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    private final BoxVideoPlayer adPlayer;
    private final FrameLayout adUiContainer;
    private OnContentCompleteListener contentCompleteListener = null;
    /**
     * IMA sets this through setCallback. The ad player's callbacks use it without a null check, so
     * it must be set before an ad is loaded.
     */
    private VideoAdPlayer.VideoAdPlayerCallback adCallback = null;

    public VideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
        adPlayer = new BoxVideoPlayer(context, null);
        // Puts the ad surface above the content player's surface, which would otherwise hide it.
        adPlayer.setZOrderMediaOverlay(true);
        // With controls off, taps on the ad surface never reach its click listener.
        adPlayer.disablePlaybackControls();
        adUiContainer = new FrameLayout(context);
        addView(adPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last, the UI container draws above the ad video.
        addView(adUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        adPlayer.addPlayerCallback(new IMAVideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
                adCallback.onPause();
            }

            @Override
            public void onResume() {
                adCallback.onResume();
            }

            @Override
            public void onCompleted() {
                adCallback.onEnded();
            }

            @Override
            public void onError() {
                adCallback.onError();
            }
        });
    }

    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
        @Override
        public void setCallback(VideoAdPlayerCallback callback) {
            adCallback = callback;
        }

        @Override
        public void loadAd(String url) {
            adPlayer.setVideoPath(url);
        }

        @Override
        public void playAd() {
            adPlayer.play();
        }

        @Override
        public void stopAd() {
            adPlayer.stopPlayback();
        }

        @Override
        public long getAdProgress() {
            // The ad player's position in ms; before the ad is prepared, this is its pending seek.
            return adPlayer.getCurrentPosition();
        }
    };

    private final ContentProgressProvider contentProgressProvider = new ContentProgressProvider() {
    };

    /**
     * The content player behind the ads; its end is reported to the content complete listener.
     */
    public void setContentPlayer(IMAVideoPlayer player) {
        // Each call adds another callback and none is ever removed, so a player passed twice
        // reports its end twice.
        player.addPlayerCallback(new IMAVideoPlayer.PlayerCallback() {
            @Override public void onPlay() { }
            @Override public void onPause() { }
            @Override public void onResume() { }
            @Override public void onError() { }

            @Override
            public void onCompleted() {
                // The listener may be unset; completion is then ignored.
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

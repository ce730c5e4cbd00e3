/*
 * Contract for a video player that ad code can drive: play, pause, stop, seek in milliseconds,
 * position and duration queries, control toggling, and PlayerCallback listeners told of play,
 * pause, resume, completion and errors.
 */
package vplayer.sylerix.com.vp.adplayer;

public interface IMAVideoPlayer 
{
    interface PlayerCallback 
    {
        void	onPlay();
        void	onPause();
        void	onResume();
        void	onCompleted();
        void	onError();
    }

    public void addPlayerCallback(PlayerCallback callback);
    public void removePlayerCallback(PlayerCallback callback);

    void seekTo(int milliseconds);
    void play();
    void pause();
    void stopPlayback();
    void setVideoPath(String path);
    void enablePlaybackControls();
    void disablePlaybackControls();
    int getCurrentPosition();
    int getDuration();
}

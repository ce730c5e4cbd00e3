/*
 * Finds its buttons and seek bar after inflation and wires them to the player given to setPlayer:
 * taps toggle play, open the bitrate chooser or seek. The player's owner calls updatePausePlay,
 * updateProgress and setAds so the bar reflects the player's state.
 */
package vplayer.sylerix.com.vp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

import vplayer.sylerix.com.vp.playerinterfaces.IBoxVPlayer;
import vplayer.sylerix.com.vp.playermdo.AdQueue;
import vplayer.sylerix.com.vp.utils.BoxSeekBar;

/**
 * The control bar over the video: play/pause, the seek bar with the ad marks, and the button that
 * opens the player's bitrate chooser. Its buttons and bar are its children in the player layout.
 */
public class MediaController extends LinearLayout {

    /**
     * Every listener and update method uses this without a null check, so setPlayer must run
     * before the first tap or update.
     */
    private IBoxVPlayer player = null;
    private Button btnPlayPause = null;
    private Button btnBitrate = null;
    private BoxSeekBar seekBar = null;

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btnPlayPause = (Button) findViewById(R.id.vp_play_pause);
        btnBitrate = (Button) findViewById(R.id.vp_bitrate);
        seekBar = (BoxSeekBar) findViewById(R.id.vp_seekbar);

        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.togglePlayPause();
            }
        });
        btnBitrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.showBitrateChooser();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateProgress moves the bar with setProgress, which also arrives here with
                // fromUser false. This check keeps those updates from seeking the player back to
                // the position it is already at.
                if (fromUser)
                    player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setPlayer(IBoxVPlayer player) {
        this.player = player;
    }

    public void showBitrateChooser(boolean show) {
        btnBitrate.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updatePausePlay() {
        btnPlayPause.setText(player.isPlaying() ? R.string.vplayer_pause : R.string.vplayer_play);
    }

    public void setAds(ArrayList<AdQueue> ads) {
        // The player's duration is read at this moment and passed with the ads. The bar is redrawn
        // straight after so the marks show without waiting for another change.
        seekBar.setAds(ads, player.getDuration());
        seekBar.invalidate();
    }

    /**
     * Moves the bar to the player's position, in ms.
     */
    public void updateProgress() {
        // The max is set first so the new progress is not clamped to an older, shorter max. Both
        // values are cast to int milliseconds.
        seekBar.setMax((int) player.getDuration());
        seekBar.setProgress((int) player.getCurrentPosition());
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

/*
 * SeekBar that draws short yellow tick marks for pending ad cues. setAds keeps a reference to the
 * ad list and stores the given duration divided by 1000. onDraw then scales each not-done cue
 * position against that duration across the bar width. Because the list is held by reference,
 * marking an AdQueue done and redrawing removes its tick.
 */
package vplayer.sylerix.com.vp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

import vplayer.sylerix.com.vp.playermdo.AdQueue;

public class BoxSeekBar extends SeekBar {
    private ArrayList<AdQueue> arrPos;
    private long nDuration;

    public BoxSeekBar(Context context) {
        super(context);
        init();
    }

    public BoxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoxSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        arrPos = null;
        nDuration = 0;
    }

    public boolean hasAds() {
        return ((arrPos != null) && (nDuration > 0));
    }

    public void setAds(ArrayList<AdQueue> pos, long nDuration) {
        arrPos = pos;
        // Example: 600000 is stored as 600, and onDraw uses that value as the full-width scale for
        // cue positions.
        this.nDuration = nDuration / 1000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (arrPos != null && arrPos.size() != 0 && nDuration != 0) {
            Paint paintRect = new Paint();

            paintRect.setColor(Color.YELLOW);
            paintRect.setStrokeWidth(2f);

            long nWidth = getWidth();
            long nHeight = getHeight();
            // Splits the height into fifths, so each tick runs from 2/5 to 3/5 of the height,
            // across the middle band.
            nHeight = nHeight / 5;

            paintRect.setStrokeWidth(2f);

            for (AdQueue q : arrPos) {

                if (q.isDone) {
                    continue;
                }
                // Cues at 100 or below, including -1 and 0, get no mark.
                if (q.position > 100) {
                    // Example: width 1000, duration 600 and cue 300 give 500, drawn at 505 after
                    // the shift. A cue at 580 maps to 966, which is at least 950, so it is
                    // skipped.
                    long nPos = (q.position * nWidth) / nDuration;
                    if (nPos >= nWidth - 50) {
                        continue;
                    }
                    nPos += 5;
                    canvas.drawLine((int) nPos, 2 * nHeight, (int) (nPos), 3 * nHeight, paintRect);
                }
            }
        }
    }

}

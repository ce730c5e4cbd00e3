/*
 * A SeekBar that draws short yellow ticks at ad cue points over the normal bar. setAdCuePoints
 * stores the positions and the media duration and requests a redraw; onDraw draws the stock bar,
 * then one small stroke per cue point at the x given by getBarPosition. Nothing extra is drawn
 * until cue points and a nonzero duration are set.
 */
package vplayer.sylerix.com.vp.adplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

public class IMAProgressBar extends SeekBar
{

    private ArrayList<Integer> adsCuePoints = null;
    private long mediaDuration = 0;

    public IMAProgressBar(Context context) {
        super(context);
    }

    public IMAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMAProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public IMAProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Cue points and mediaDuration must use the same unit; the list is kept by reference.
     */
    public void setAdCuePoints(ArrayList<Integer> arrAds, long mediaDuration) {
        adsCuePoints = arrAds;
        this.mediaDuration = mediaDuration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Also keeps getBarPosition from dividing by a zero duration.
        if (adsCuePoints == null || adsCuePoints.isEmpty() == true || mediaDuration == 0)
            return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);

        int x = getWidth();
        int y = getHeight();

        int nSize = adsCuePoints.size();
        Path path = new Path();
        for (int i = 0; i < nSize; i++) {
            float fpos = getBarPosition(adsCuePoints.get(i), x, y);
            // Each tick runs from y 1 to y 3, one pixel to the right, near the top edge.
            path.moveTo(fpos, 1);
            path.lineTo(fpos + 1, 3);
        }
        canvas.drawPath(path, paint);
    }

    // Maps a cue point to its horizontal position on the bar
    private float getBarPosition(int nStart, int x, int y)
    {
        // Scales by the fraction of the duration: cue 30000 of 120000 on a 400 px bar gives 0.25 ×
        // 400 = 100; cue 0 gives 0.
        return nStart == 0 ? 0 : ((float) nStart / mediaDuration) * x;
    }
}

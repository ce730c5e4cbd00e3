package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for mediarouter-v7's MediaRouteButton (not served by any registry): the cast button a
 * screen hands to VideoCastManager. Its route chooser is a device UI, so it is a plain view.
 */
public class MediaRouteButton extends View {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Handles the overlay's close button: it releases the overlay, removes it from the activity window
 * if it is still attached, and reports the item as closed by the user.
 */
package com.ixvevel.colombia.android.service;

import android.app.Activity;

import com.ixvevel.colombia.android.commons.USER_ACTION;
import com.ixvevel.colombia.android.internal.views.CloseableLayout;

final class CloseButtonListener implements CloseableLayout.OnCloseListener {
    final AdOverlayView owner;

    CloseButtonListener(AdOverlayView overlayView) {
        owner = overlayView;
    }

    @Override
    public final void onClose() {
        owner.release();
        if (owner.getParent() != null) {
            ((Activity) owner.context).getWindowManager().removeView(owner);
        }
        owner.listener.onMediaItemClosed(owner.item, USER_ACTION.USER_CLOSED);
    }
}

/*
 * Builds a 30 dp close button with pressed and normal images and adds it first. It raises the
 * button again whenever another child is added, so content added later cannot cover it.
 */
package com.ixvevel.colombia.android.internal.views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixvevel.colombia.android.R;
import com.ixvevel.colombia.android.commons.CommonUtil;

/**
 * A FrameLayout with a close button in its top right corner, kept above the other children. A tap
 * on it calls closeListener.
 */
public class CloseableLayout extends FrameLayout implements View.OnClickListener {

    public interface OnCloseListener {
        void onClose();
    }

    public OnCloseListener closeListener;
    private final ImageButton closeButton;

    public CloseableLayout(Context context) {
        this(context, null);
    }

    public CloseableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.close_pressed));
        // The empty state set matches every state, and a StateListDrawable uses the first match,
        // so the pressed entry must come before it.
        drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.close_normal));
        closeButton = new ImageButton(context);
        closeButton.setImageDrawable(drawable);
        closeButton.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        closeButton.setContentDescription("close");
        closeButton.setOnClickListener(this);
        // dpToPx scales the 30 dp size to pixels for the screen density.
        int size = CommonUtil.dpToPx(30, context);
        addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Skipped for the close button itself, which the constructor adds.
        if (child != closeButton) {
            closeButton.bringToFront();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}

package com.synnapps.carouselview;

import android.widget.ImageView;

/**
 * Stand-in for the carouselview library's ImageListener (not served by any registry): fills the
 * page at a position.
 */
public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}

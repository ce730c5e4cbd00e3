package com.ixvevel.colombia.android.service;

import com.ixvevel.colombia.android.commons.USER_ACTION;

/** Told when a rich-media ad shown over the app closes, and how. */
public interface MediaItemListener {
    void onMediaItemClosed(Item item, USER_ACTION action);
}

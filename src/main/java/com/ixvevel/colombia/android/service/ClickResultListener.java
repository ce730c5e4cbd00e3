/*
 * Receives notice of click-request progress and of each registered click.
 */
package com.ixvevel.colombia.android.service;

interface ClickResultListener {
    void onClickRegistered(boolean isClicked);

    void onClickStarted();
}

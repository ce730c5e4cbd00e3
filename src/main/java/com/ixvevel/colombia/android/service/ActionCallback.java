/*
 * Contract for an action that exposes a label and runs when performed.
 */
package com.ixvevel.colombia.android.service;

public interface ActionCallback {
    String getLabel();

    void onActionPerformed();
}

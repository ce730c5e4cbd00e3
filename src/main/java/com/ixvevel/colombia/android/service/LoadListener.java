/*
 * Receives either the error or the result of a load.
 */
package com.ixvevel.colombia.android.service;

interface LoadListener {
    void onError(Exception exception);

    void onLoaded(LoadResult loadResult);
}

/*
 * Outcome of a batch load: a success flag and, on failure, the exception reported to the
 * listeners.
 */
package com.ixvevel.colombia.android.service;

final class LoadResult {
    boolean successful;

    final Exception exception;

    LoadResult(boolean successful, Exception exception) {
        this.successful = successful;
        this.exception = exception;
    }
}

/*
 * Kinds of failure a NetworkResult reports in place of a body.
 */
package com.ixvevel.colombia.android.network;

public enum ErrorCode {
    INVALID_REQUEST, CONNECTION_ERROR, INTERNAL_ERROR
}

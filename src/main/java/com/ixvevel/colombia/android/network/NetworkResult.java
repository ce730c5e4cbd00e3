package com.ixvevel.colombia.android.network;

/**
 * The outcome of a request: a body with its status code, or an error code.
 */
public final class NetworkResult {

    public String body;

    public int statusCode;

    public ErrorCode errorCode;

    public NetworkResult(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public NetworkResult(String body, int statusCode, ErrorCode errorCode) {
        this.body = body;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }
}

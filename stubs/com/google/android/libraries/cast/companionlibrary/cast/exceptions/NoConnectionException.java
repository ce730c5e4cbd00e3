package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's NoConnectionException (not served by any registry).
 */
public class NoConnectionException extends java.io.IOException {
}

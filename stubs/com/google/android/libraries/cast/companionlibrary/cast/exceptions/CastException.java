package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's CastException (not served by any registry).
 */
public class CastException extends Exception {
}

package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (not served by any registry).
 */
public class TransientNetworkDisconnectionException extends java.io.IOException {
}

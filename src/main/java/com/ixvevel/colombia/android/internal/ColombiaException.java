package com.ixvevel.colombia.android.internal;

/**
 * Thrown by the public calls of Colombia when a request or a response cannot be used.
 */
public class ColombiaException extends Exception {

    public ColombiaException(String message) {
        super(message);
    }
}

package com.ixvevel.colombia.android.commons;

/**
 * Parses VAST time values of the form HH:MM:SS or HH:MM:SS.mmm.
 */
public final class CommonUtils {

    public static boolean canParse(String value) {
        return value != null && value.matches("\\d+:\\d{2}:\\d{2}(\\.\\d{1,3})?");
    }

    /**
     * Whole seconds of an HH:MM:SS[.mmm] value; the milliseconds are dropped. Throws
     * NumberFormatException when a part is not a number.
     */
    public static int parseDuration(String value) {
        String[] parts = value.split("\\.")[0].split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }
}

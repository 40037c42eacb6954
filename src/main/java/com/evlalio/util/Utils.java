package com.evlalio.util;

/**
 * Small static helpers.
 */
public class Utils {

    private Utils() {
    }

    /**
     * True for null and for "". A string of blanks is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Returns value, or fallback when value is null.
     */
    public static <T> T defaultIfNull(T value, T fallback) {
        return value != null ? value : fallback;
    }
}

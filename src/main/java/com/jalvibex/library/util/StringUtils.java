/*
 * Null-safe emptiness test; strings of only whitespace count as not empty.
 */
package com.jalvibex.library.util;

public class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

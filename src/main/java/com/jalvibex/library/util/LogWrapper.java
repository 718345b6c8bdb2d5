/*
 * Forwards messages and exceptions to Android's Logcat under the caller's tag: errors at error
 * level, warnings at warning level.
 */
package com.jalvibex.library.util;

import android.util.Log;

public class LogWrapper {
    public static void logException(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void logError(String tag, String message, boolean important) {
        Log.e(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}

/*
 * Log levels, each with a number from Error (1) to Verbose (5).
 */
package com.jalvibex.library.events;

public enum JalvibexLogLevel {
    Error(1), Warning(2), Info(3), Debug(4), Verbose(5);

    private final int intValue;

    JalvibexLogLevel(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}

/*
 * Immutable log entry holding message, level and time, all set once in the constructor. It is the
 * unit that log filters and log listeners pass along.
 */
package com.jalvibex.library.logs;

import com.jalvibex.library.events.JalvibexLogLevel;

public class JalvibexLog {
    private final String message;
    private final JalvibexLogLevel level;
    private final long time;

    public JalvibexLog(String message, JalvibexLogLevel level, long time) {
        this.message = message;
        this.level = level;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public JalvibexLogLevel getLevel() {
        return level;
    }
}

/*
 * Session lifecycle events, each with a fixed int code from 0 to 2, read through getIntValue.
 */
package com.jalvibex.library.lifecycle;

public enum LifecycleEventTypes {
    SessionStarted(0), SessionStartFailed(1), SessionStopped(2);

    private final int intValue;

    LifecycleEventTypes(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}

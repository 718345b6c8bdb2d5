/*
 * Issue severities. Reports send the constant's name, not its number.
 */
package com.jalvibex.library.data;

public enum IssueSeverity {
    VeryLow(1), Medium(2), High(3), Critical(4), Blocker(5);

    private final int intValue;

    IssueSeverity(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}

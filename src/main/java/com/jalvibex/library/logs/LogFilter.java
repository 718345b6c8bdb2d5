/*
 * Receives one log together with the listener it may pass it to.
 */
package com.jalvibex.library.logs;

public interface LogFilter {
    void filter(JalvibexLog log, LogListener listener);
}

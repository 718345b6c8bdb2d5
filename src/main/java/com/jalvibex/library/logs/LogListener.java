/*
 * Callback that receives one JalvibexLog at a time.
 */
package com.jalvibex.library.logs;

public interface LogListener {
    void onLog(JalvibexLog log);
}

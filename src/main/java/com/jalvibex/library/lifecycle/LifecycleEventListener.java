/*
 * Callback told which session lifecycle event occurred, as a LifecycleEventTypes value.
 */
package com.jalvibex.library.lifecycle;

public interface LifecycleEventListener {
    void onEvent(LifecycleEventTypes eventType);
}

// Stand-in for React Native's DeviceEventManagerModule: its emitter keeps each event's name and payload for JS.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {
    public static class RCTDeviceEventEmitter {
        public final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());

        public void emit(String eventName, Object data) {
            events.add(new Object[]{eventName, data});
        }
    }
}

// Stand-in for React Native's ReactApplicationContext: current activity, native modules by name, JS event emitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    public final Map<String, NativeModule> modules = new HashMap<>();
    private final Activity currentActivity;
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = new DeviceEventManagerModule.RCTDeviceEventEmitter();

    public ReactApplicationContext(Context base, Activity currentActivity) {
        super(base);
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Only the event emitter type works here; React Native returns a proxy for any JS module
     * interface.
     */
    public <T> T getJSModule(Class<T> type) {
        return type.cast(emitter);
    }
}

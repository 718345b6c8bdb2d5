// Stand-in for React Native's ReactActivity; it runs no JavaScript. As React Native does at start, it makes the context,
// with itself as current activity, and creates the native modules of the app's packages, kept by name for JS to call.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {
    private ReactApplicationContext reactContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = new ReactApplicationContext(getApplicationContext(), this);
        for (ReactPackage reactPackage : ((ReactApplication) getApplication()).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                reactContext.modules.put(module.getName(), module);
            }
        }
    }

    protected abstract String getMainComponentName();

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }
}

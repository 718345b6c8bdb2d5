// Stand-in for React Native's WritableMap: the one map class, Readable and Writable both; JS input is built with it.
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
    public static WritableMap of(Object... keysAndValues) {
        WritableMap map = new WritableMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        put(key, value);
    }

    public void putArray(String key, ReadableArray value) {
        put(key, value);
    }
}

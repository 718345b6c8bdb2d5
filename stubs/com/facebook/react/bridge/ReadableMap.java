// Stand-in for React Native's ReadableMap, a map from JS; its subclass WritableMap is the one map class.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;

public class ReadableMap extends HashMap<String, Object> {
    public boolean hasKey(String name) {
        return containsKey(name);
    }

    /**
     * A missing key gives Null here; React Native's native map throws NoSuchKeyException for it.
     */
    public ReadableType getType(String name) {
        return ReadableType.of(get(name));
    }

    public String getString(String name) {
        return (String) get(name);
    }

    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = keySet().iterator();
        return new ReadableMapKeySetIterator() {
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            public String nextKey() {
                return keys.next();
            }
        };
    }
}

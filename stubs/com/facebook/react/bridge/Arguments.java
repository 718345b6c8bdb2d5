// Stand-in for React Native's Arguments: makes the maps and arrays that go to JS.
package com.facebook.react.bridge;

import java.lang.reflect.Array;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableArray createArray() {
        return new WritableArray();
    }

    public static WritableMap makeNativeMap(Map<String, ?> map) {
        WritableMap result = new WritableMap();
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    // Takes a Java array, such as int[][]; nested arrays become nested JS arrays.
    public static WritableArray makeNativeArray(Object array) {
        WritableArray result = new WritableArray();
        for (int i = 0; i < Array.getLength(array); i++) {
            Object value = Array.get(array, i);
            result.add(value != null && value.getClass().isArray() ? makeNativeArray(value) : value);
        }
        return result;
    }
}

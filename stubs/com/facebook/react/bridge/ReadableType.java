// Stand-in for React Native's ReadableType: the JS type of a value.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array;

    static ReadableType of(Object value) {
        return value == null ? Null : value instanceof java.lang.Boolean ? Boolean : value instanceof java.lang.Number ? Number
                : value instanceof ReadableMap ? Map : value instanceof ReadableArray ? Array : String;
    }
}

// Stand-in for React Native's WritableArray: the one array class, Readable and Writable both.
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {
    public void pushString(String value) {
        add(value);
    }
}

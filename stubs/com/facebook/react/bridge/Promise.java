// Stand-in for React Native's Promise: it keeps what the module resolved or rejected, for the JS side to read.
package com.facebook.react.bridge;

public class Promise {
    public Object result;

    public void resolve(Object value) {
        result = value;
    }

    public void reject(Throwable error) {
        result = error;
    }
}

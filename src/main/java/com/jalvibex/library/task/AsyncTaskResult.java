/*
 * Carries either a task's result or its error, chosen by which constructor is used. hasError is
 * false when the error constructor is given null.
 */
package com.jalvibex.library.task;

public class AsyncTaskResult<T> {
    private final T result;
    private final Throwable error;

    public AsyncTaskResult(T result) {
        this.result = result;
        this.error = null;
    }

    public AsyncTaskResult(Throwable error) {
        this.result = null;
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }
}

/*
 * Carries an ErrorType with a message. fromThrowable sorts any failure into a type: a
 * JalvibexException gives its own type, an IOException gives NetworkUnavailable, and anything else
 * gives Unknown.
 */
package com.jalvibex.library;

import java.io.IOException;

public class JalvibexException extends Exception {
    public enum ErrorType {
        Unknown, NetworkUnavailable, InvalidAppToken;

        public static ErrorType fromThrowable(Throwable error) {
            if (error instanceof JalvibexException) {
                return ((JalvibexException) error).errorType;
            }
            return error instanceof IOException ? NetworkUnavailable : Unknown;
        }
    }

    /**
     * Unknown until setErrorType is called.
     */
    private ErrorType errorType = ErrorType.Unknown;

    public JalvibexException(String message) {
        super(message);
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }
}

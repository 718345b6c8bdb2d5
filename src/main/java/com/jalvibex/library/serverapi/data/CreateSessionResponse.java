/*
 * Session answer carrying the access token. withIsInvalid sets the invalid mark and returns the
 * same object for chaining.
 */
package com.jalvibex.library.serverapi.data;

public class CreateSessionResponse extends ServerResponse {
    public Result result;
    public boolean isInvalid;

    public static class Result {
        public String access_token;
    }

    public CreateSessionResponse withIsInvalid(boolean isInvalid) {
        this.isInvalid = isInvalid;
        return this;
    }
}

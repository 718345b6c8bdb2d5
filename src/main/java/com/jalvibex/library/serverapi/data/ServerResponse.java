package com.jalvibex.library.serverapi.data;

import java.util.List;

// The server's answer: ok, or an error with its code; the feedback conversation where asked for.
public class ServerResponse {
    public boolean ok;
    public Error error;
    public List<Message> messages;

    public static class Error {
        public int code;

        @Override
        public String toString() {
            return "code " + code;
        }
    }

    public static class Message {
        public int id;
        public String text;
        public boolean support;
    }
}

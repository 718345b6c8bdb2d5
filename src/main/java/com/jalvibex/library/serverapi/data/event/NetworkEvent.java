/*
 * Public-field record of one network exchange; getSize returns its size field.
 */
package com.jalvibex.library.serverapi.data.event;

import java.util.Map;

/**
 * A network exchange as the report carries it.
 */
public class NetworkEvent {
    public String id;
    public long timestamp;
    public boolean isSupplement;
    public String type;
    public String method;
    public String error;
    public String url;
    public long size;
    public int status;
    public boolean isFiltered;
    /**
     * Created with the event and final, so body and headers can be filled without a null check.
     */
    public final Custom custom = new Custom();

    public static class Custom {
        public String body;
        public String no_body_reason;
        public Map<String, String> headers;
    }

    public long getSize() {
        return size;
    }
}

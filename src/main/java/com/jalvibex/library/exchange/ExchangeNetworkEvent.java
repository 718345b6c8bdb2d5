package com.jalvibex.library.exchange;

import java.util.HashMap;

/**
 * A network exchange that the JS side saw, in the flat form that the bridge fills.
 */
public class ExchangeNetworkEvent {
    public String id;
    public long timestamp;
    public String type;
    public String method;
    public String url;
    public long size;
    public int status;
    public boolean isFiltered;
    public boolean isSupplement;
    public String body;
    public String no_body_reason;
    public String error;
    public HashMap<String, String> headers;
}

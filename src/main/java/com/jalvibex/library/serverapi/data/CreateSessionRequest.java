/*
 * Gson body for session creation; the field names are the JSON keys sent.
 */
package com.jalvibex.library.serverapi.data;

import java.util.HashMap;

public class CreateSessionRequest {
    public String app_token;
    public String access_token;
    public HashMap<String, Object> environment;
}

/*
 * Lets wrappers drive the core directly: switch on waiting for attachments that arrive late, hand
 * those attachments over, read the live launch options and feed in network exchanges that happen
 * outside OkHttp.
 */
package com.jalvibex.library;

import com.google.gson.Gson;
import com.jalvibex.library.attachment.CustomAttachment;
import com.jalvibex.library.exchange.ExchangeNetworkEvent;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calls for the SDK's own wrappers, such as the React Native bridge.
 */
public class JalvibexInternalAdapter {
    public static void setAttachmentsAsync(boolean async) {
        JalvibexCore.getInstance().attachmentsAsync = async;
    }

    public static void setAttachments(ArrayList<CustomAttachment> attachments) {
        JalvibexCore.getInstance().lateAttachments.offer(attachments);
    }

    public static HashMap<String, Object> getLaunchOptions() {
        // The live map, not a copy.
        return JalvibexCore.getInstance().options;
    }

    public static void addNetworkEvent(ExchangeNetworkEvent exchange) {
        // Fields with matching names are copied through a Gson tree. The body, reason and headers
        // are set by hand because NetworkEvent keeps them under custom.
        NetworkEvent event = new Gson().fromJson(new Gson().toJsonTree(exchange), NetworkEvent.class);
        event.custom.body = exchange.body;
        event.custom.no_body_reason = exchange.no_body_reason;
        event.custom.headers = exchange.headers;
        JalvibexCore.getInstance().addNetworkEvent(event);
    }

    public static void throwException() {
        throw new RuntimeException("Test crash thrown by Jalvibex");
    }
}

/*
 * Receives one network event together with the listener it may pass it to.
 */
package com.jalvibex.library.network;

import com.jalvibex.library.network.data.JalvibexNetworkEvent;

public interface NetworkEventFilter {
    void filter(JalvibexNetworkEvent event, NetworkEventListener listener);
}

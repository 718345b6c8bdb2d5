package com.jalvibex.library.network.data;

/**
 * A network event on its way to the record, as filters see it.
 */
public interface JalvibexNetworkEvent {
}

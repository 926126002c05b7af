/*
 * Lists the three network events: connected, disconnected and in transition.
 */
package com.selnobex.seagatemedia.network;

public enum NetworkEvent {
    Connected,
    Disconnected,
    InTransition,
}

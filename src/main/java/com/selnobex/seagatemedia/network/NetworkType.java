/*
 * Lists the network kinds: none, Wi-Fi and mobile.
 */
package com.selnobex.seagatemedia.network;

public enum NetworkType {
    None,
    WiFi,
    Mobile,
}

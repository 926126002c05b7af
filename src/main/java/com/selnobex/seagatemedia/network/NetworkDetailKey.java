/*
 * Keys for network details: SSID, BSSID, gateway and mobile APN.
 */
package com.selnobex.seagatemedia.network;

public enum NetworkDetailKey {
    Ssid,
    Bssid,
    Gateway,
    mobileAPN
}

package com.selnobex.seagatemedia.uicommon.display;

/**
 * The connection type enumeration.
 */
public enum ConnectionType2 {

    /**
     * Constants use mixed case, so name() and valueOf() need exactly these spellings.
     */
    Local,

    Remote,

    // WiFi
    Wireless,

    // Mobile
    Cellular
}

package com.selnobex.seagatemedia.business.service.discovery;

public enum DeviceSource {
    LAN_OLD_UPNP,
    LAN_UPNP,
    /** Jmdns. */
    LAN_JMDNS,
    /** Cumulus LAN JNI. */
    LAN_CUMULUS,
    /** History. */
    LAN_HISTORY,
    WAN_CUMULUS,
    WAN_TAPPIN
}

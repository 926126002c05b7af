package com.selnobex.seagatemedia.uicommon.display;

/**
 * Network status definition.
 */
public enum NetworkStatus {
    /* All network interfaces are down. */
    OFF,

    /* Only connected to mobile data network. */
    CONNECTED_VIA_MOBILE,

    /* Remote access over the mobile network is not available. */
    MOBILE_REMOTE_ACCESS_NOT_AVAILABLE,

    /* Network scanning is on going. */
    NETWORK_SCANNING_IN_PROGRESS,

    /* Network scanning finished & no SMS server discovered. */
    NO_SMS_DISCOVERED,

    /* Unstable, not sure which AP mode it is. */
    AP_UNSTABLE,

    /* Unstable, attempting to join. */
    AP_UNSTABLE_JOIN,

    /* Unstable, attempting to disconnect. */
    AP_UNSTABLE_DISCONNECT,

    /* Single AP mode. */
    AP_SINGLE,

    /* Concurrent AP mode. */
    AP_CONCURRENT,

    /* Scanned SMS server from Router Network or Mobile Network. */
    ROUTER_OR_MOBILE_NETWORK_SCANNED,

    /* Connected to Media Server. */
    CONNECTED_TO_MEDIA_SERVER,

    /* Connecting to Media Server. */
    CONNECTING_TO_MEDIA_SERVER,

    /* Media Server cannot be reached. */
    UNREACHABLE_MEDIA_SERVER,

    /* Pinging the unreachable Media Server. */
    PINGING_UNREACHABLE_MEDIA_SERVER,

    /* Media Server is in a zombie state. */
    ZOMBIE_MEDIA_SERVER,

    /* Server health may need to be checked. */
    SERVER_POTENTIAL_HEALTH_CHECK
}

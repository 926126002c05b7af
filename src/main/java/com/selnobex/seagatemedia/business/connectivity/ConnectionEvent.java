package com.selnobex.seagatemedia.business.connectivity;

import com.selnobex.seagatemedia.business.listing.Event;

/**
 * ConnectionEvent provides the various state transition events.
 */
public enum ConnectionEvent implements Event {
    /**
     * NOT_SET and INITIALIZED appear in no transition row, so handleEvent always rejects them.
     * NOT_SET only seeds lastEvent.
     */
    NOT_SET, //initial state

    NEW_INSTANCE,
    INITIALIZED,
    ACTIVE_DEVICE_SET,//device to set active is set
    ACTIVE_DEVICE_RECOVERED,
    ACTIVE_DEVICE_CHANGED,

    JOIN_OR_DISCONNECT_COMPLETED,
    NO_ACTIVE_DEVICE_SET,//no active device is set
    JOIN_OR_DISCONNECT_OCCURRED,
    NETWORK_LOSS_OCCURRED,
    SERVER_SWITCH_OCCURRED,

    FOUND_SERVER_UNREACHABLE,
    FOUND_WAN_CUMULUS_UNREACHABLE,
    FOUND_ZOMBIE_SERVER,
    FOUND_DB_OR_HDD_FAILURE,
    SERVER_REACHED,
    SERVER_RESURRECTED,
    PING_UNREACHABLE_SERVER,
    STOP_WAITING_FOR_MIRACLES,
    RETRY_AFTER_HEALTH_CHECK;
}

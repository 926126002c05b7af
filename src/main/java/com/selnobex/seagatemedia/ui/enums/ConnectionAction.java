/*
 * Lists the connection-related choices a user can pick: internet on or off, other Wi-Fi, settings
 * screens, remote-access account handling, retries, browsing, device scanning, and manual device
 * or LAN IP entry. ActionEntry pairs each one with a priority and a label.
 */
package com.selnobex.seagatemedia.ui.enums;

public enum ConnectionAction {
    CONNECT_TO_INTERNET, 
    DISCONNECT_FROM_INTERNET, 
    CONNECT_TO_OTHER_WIFI, 
    GO_TO_DEVICE_SETTINGS, 
    GO_TO_MOBILE_DATA_SETTINGS, 
    LOGIN_WITH_REMOTE_ACCESS_ACCOUNT,
    MANAGE_REMOTE_ACCESS_ACCOUNT, 
    USE_REMOTE_ACCESS_ACCOUNT, 
    PING_UNREACHABLE_SERVER, 
    RETRY_AFTER_HEALTH_CHECK,
    
    BROWSE_LOCAL_CONTENT,
    BROWSE_VIDEOS,
    
    SCAN_FOR_DEVICES,
    
    VIEW_ACTIVE_CONNECTION,

    MANUAL_SWITCH_DEVICE,
    ADD_MANUAL_LAN_IP,
    CANCEL_CONNECTION
}

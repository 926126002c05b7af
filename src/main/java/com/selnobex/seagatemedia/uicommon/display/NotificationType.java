package com.selnobex.seagatemedia.uicommon.display;

/**
 * This enum holds the notification types supported.
 */
public enum NotificationType {

    /* Battery is low. */
    BATTERY_LOW,

    /* Media Library is building on Media Server. */
    BUILDING_MEDIA_LIBRARY,

    /* Device security. */
    DEVICE_SECURITY,

    /* Features Tour. */
    FEATURES_TOUR,

    /* Getting Started. */
    GETTING_STARTED,

    /* Getting Started for Chromecast. */
    GETTING_STARTED_CHROMECAST,

    /* Getting Started for auto upload. */
    GETTING_STARTED_AUTO_UPLOAD,

    /* Getting Started for auto upload slides. */
    GETTING_STARTED_AUTO_UPLOAD_SLIDE,

    /* Help & Support. */
    HELP_AND_SUPPORT,

    /* Server is low in disk space. */
    SERVER_LOW_DISK_SPACE,

    /* Server disk is full. */
    SERVER_DISK_FULL,

    /* Pass Through */
    PASS_THROUGH,

    /* Rate App */
    RATE_APP,

    /* File Browser. */
    FILE_BROWSER,

    /* Setup clouds */
    SETUP_CLOUDS,

    /* Setup Remote Access */
    SETUP_REMOTE_ACCESS,

    /* Remote Share Files Ready */
    REMOTE_SHARE_FILES_READY,

    /* Connect to Internet */
    CONNECT_TO_INTERNET,

    /* Telemetry */
    TELEMETRY,

    /* Downloads */
    DOWNLOADS,

    /* Uploads */
    UPLOADS,

    /* Auto Uploads */
    AUTO_UPLOADS,

    /* File Operations. */
    FILE_OPERATIONS,

    /* Mobile Data Transfers permission. */
    MOBILE_TRANSFERS_PERMISSION,

    /* SDCard available. */
    SDCARD_AVAILABLE,

    /* Firmware update Available. */
    FW_UPDATE_AVAILABLE,

    /* Firmware update Ready. */
    FW_UPDATE_READY,

    /* Now Playing*/
    NOW_PLAYING,

    /* Incoming Shares available */
    INCOMING_SHARE_AVAILABLE,

    /** Wi-Fi on standby. */
    WIFI_ON_STANDBY,

    /** The network connection is lost. */
    NETWORK_CONNECTION_LOST,

    /** The server is currently unreachable. */
    SERVER_UNREACHABLE,

    /** The server is in a zombie state. */
    SERVER_ZOMBIE,

    /* WebBoard dialog */
        WEB_BOARD,

    /* Tappin Endings screen */
        TAPPIN_ENDING,

    /* Onboarding for the file browser and shared/private folders. */

    ONBOARDING_FILE_BROWSER_AND_SHARED_PRIVATE_FOLDER
}

/*
 * Status flags for a device, covering battery level, the kind of cast receiver and a debug
 * download test.
 */
package com.selnobex.seagatemedia.ui.enums;

public enum DeviceStatus {
    BATTERY_OK, 
    BATTERY_LOW, 
    CUSTOM_CHROMECAST_RECEIVER, 
    OLD_CHROMECAST_RECEIVER, 
    DEBUG_DOWNLOAD_TEST
}

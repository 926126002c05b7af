/*
 * Holds the fields of one discovered device, all set once in the constructor. DiscoveryManager
 * returns arrays of these from listDevices, and discovery clients receive them in their callbacks.
 * Equality and hashing use only the device id, so the same device reported again with a new url,
 * name or score still counts as equal in sets and maps.
 */
package com.lanladex.roof.discovery;

import com.lanladex.device.DeviceId;

/**
 * A device is description of detected  resource holding possible several shares.
 */
public class Device {
    /**
     * id of this device
     */
    private final DeviceId deviceId;
    /**
     * type of the device
     */
    private final EDeviceType type;
    /**
     * Device access URI
     */
    private final String url;
    /**
     * Name of device
     */
    private final String name;
    /**
     * device discovery score
     */
    private final int score;
    /**
     * Device's S/N
     */
    private final String serialNumber;

    public Device(DeviceId deviceId, int type, String url, String name, int score, String serialNumber) {
        this.deviceId = deviceId;
        // The raw int is mapped through fromCode, so unsupported values do not fail: 3 gives PC,
        // while 9 gives UNKNOWN.
        this.type = EDeviceType.fromCode(type);
        this.url = url;
        this.name = name;
        this.score = score;
        this.serialNumber = serialNumber;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public EDeviceType getType() {
        return type;
    }

    /**
     * DiscoveryManager.getHost expects this string to contain '@' followed by the 32 hex
     * characters of the host id.
     */
    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        return deviceId + " " + serialNumber;
    }


    @Override
    public boolean equals(Object o) {
        // If this device's deviceId is null, equals and hashCode throw NullPointerException.
        if (o instanceof Device) {
            return this.deviceId.equals(((Device) o).getDeviceId());
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }
}

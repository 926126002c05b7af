package com.selnobex.sdrive.sdk.usercredentials;

/**
 * An invite to a device, filled in by UserCredentialsClientJNI.getNextInvite.
 */
public class Invite {

    private int id;
    private String inviterName;
    private String deviceName;
    private String deviceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

package com.selnobex.seagatemedia.uicommon.args;

import com.selnobex.seagatemedia.util.MediaUtils2;

public class CumulusDevice implements Device2  {

    private String deviceId;
    private String name;
    private String address;
    private boolean online;
    private boolean relay;
    private boolean smsServiceDown;
    private boolean connectivityDropExpected;

    /**
     * Both service flags start false. connectivityDropExpected has no setter and changes only
     * through copyFrom.
     */
    public CumulusDevice(String deviceId, String name, String address, boolean isOnline, boolean isRelay) {
        this.deviceId = deviceId;
        this.name = name;
        this.address = address;
        this.online = isOnline;
        this.relay = isRelay;
        this.smsServiceDown = false;
        this.connectivityDropExpected = false;
    }

    /**
     * Returns the device id
     *
     * @return device-id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Get storage/Cumulus name.
     *
     * @return String The name of storage.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get url
     *
     * @return the url
     */
    @Override
    public String getUrl() {
        return address;
    }

    /**
     * Conveys whether this device is online/offline
     *
     * @return true if online, false otherwise
     */
    public boolean isOnline() {
        return online;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean isOnline) {
        this.online = isOnline;
    }

    /**
     * Conveys whether this device is a relay
     *
     * @return true if relay
     */
    public boolean isRelay() {
        return relay;
    }

    /**
     * Set the relay status of the device
     *
     * @param relay true if the device is a relay
     */
    public void setRelay(boolean relay) {
        this.relay = relay;
    }

    /**
     * Checks whether SMS service is down
     *
     * @return true if SMS service is down, false otherwise
     */
    public boolean isSmsServiceDown() {
        return smsServiceDown;
    }

    /**
     * Sets SMS service down
     *
     * @param down active down status
     */
    public void setSmsServiceDown(boolean down) {
        this.smsServiceDown = down;
    }

    /** As on UPnPDevice: a media service that is down is an issue; an expected drop counts as handled. */
    public boolean hasConnectivityIssue() {
        return isSmsServiceDown();
    }

    public boolean isConnectivityIssueHandled() {
        return isConnectivityDropExpected();
    }

    public boolean isConnectivityDropExpected() {
        return connectivityDropExpected;
    }

    @Override
    public boolean isDuplicate(Device2 existingDevice2) {
        // A duplicate needs the same media name and either both URLs set and differing, ignoring
        // case, or the other device being a relay StorageDevice. Same name with equal URLs counts
        // only through the relay case.
        return MediaUtils2.isSameMediaName(this, existingDevice2)
                && (((getUrl() != null && existingDevice2.getUrl() != null
                && !getUrl().equalsIgnoreCase(existingDevice2.getUrl())))
                || (existingDevice2 instanceof CumulusDevice && ((CumulusDevice) existingDevice2).isRelay()));
    }

    public boolean matchesDevice(CumulusDevice newDevice) {
        if (newDevice == null) {
            return false;
        }

        // Both ids must be non-null and equal. isSameDNS is false whenever both URLs are set, so
        // two devices that both have URLs never match, even with equal URLs.
        boolean isSameDeviceID = ((getDeviceId() != null) && (newDevice.getDeviceId() != null)
                && (getDeviceId().equals(newDevice.getDeviceId())));
        boolean isSameDNS = ((getUrl() == null && newDevice.getUrl() == null)
                || (getUrl() == null)
                || (newDevice.getUrl() == null));
        if (isSameDeviceID && isSameDNS) {
            return true;
        }
        return false;
    }

    /**
     * A null source leaves this device unchanged. Otherwise every field is overwritten, including
     * name and the service flags.
     */
    public void copyFrom(CumulusDevice device) {
        if (device != null) {
            this.deviceId = device.getDeviceId();
            this.name = device.getName();
            this.address = device.getUrl();
            this.online = device.isOnline();
            this.relay = device.isRelay();
            this.smsServiceDown = device.isSmsServiceDown();
            this.connectivityDropExpected = device.isConnectivityDropExpected();
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Compares id, address, online and relay; name and the two service flags do not take part.
     * online and relay can change through setters, so change them only while the device is not
     * held in a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CumulusDevice that = (CumulusDevice) o;

        if (online != that.online) {
            return false;
        }
        if (relay != that.relay) {
            return false;
        }
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) {
            return false;
        }
        if (address != null ? !address.equals(that.address) : that.address != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = deviceId != null ? deviceId.hashCode() : 0;
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (online ? 1 : 0);
        result = 31 * result + (relay ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out name and address.
        return "CumulusDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", isOnline=" + online +
                ", isRelay=" + relay +
                ", isSmsServiceDown=" + smsServiceDown +
                ", connectivityDropExpected=" + connectivityDropExpected +
                '}';
    }
}

/*
 * Device2 for a device found on the local network, built either as a NAS by the first constructor
 * or as a Cumulus carrying a cumulusId by the second. The displayed name is the id field, and
 * getUniqueId, getUuid and hasUuid key the device by cumulusId for a Cumulus and by URL otherwise.
 * isDuplicate matches the same device seen at another URL, while equals and hashCode compare the
 * identity fields but not the service-down or drop-expected flags.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class UPnPDevice implements Device2 {

	private String id;
	private String url;
	private boolean isLocalNas;
	private boolean isLocalCumulus;
	private boolean isManualAdded;
	private String cumulusId;
	private boolean isSmsServiceDown;
	private boolean connectivityDropExpected;

	/**
	 * NAS form: isLocalCumulus stays false and cumulusId stays null, so this device is keyed by
	 * its URL.
	 */
	public UPnPDevice(
			String id, String url, boolean isLocalNas, boolean isManualAdded) {
		this.id = id;
		this.url = url;
		this.isLocalNas = isLocalNas;
		this.isManualAdded = isManualAdded;
        this.isSmsServiceDown = false;
        this.connectivityDropExpected = false;
	}

	/**
	 * Cumulus form: isLocalCumulus is forced true and isLocalNas stays false, which makes
	 * getConnectionType in Connection2 report Local.
	 */
	public UPnPDevice(
            String id, String url, String cumulusId, boolean isManualAdded) {
        this.id = id;
        this.url = url;
        this.isLocalCumulus = true;
        this.cumulusId = cumulusId;
        this.isManualAdded = isManualAdded;
        this.isSmsServiceDown = false;
        this.connectivityDropExpected = false;
    }

    public String getCumulusId() {
        return cumulusId;
    }

    /** The key the saved device lists merge on: the Cumulus id of a Cumulus, else the address. */
    public String getUniqueId() {
        return isLocalCumulus ? cumulusId : url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLocalNas() {
        return isLocalNas;
    }

    public boolean isLocalCumulus() {
        return isLocalCumulus;
    }

    public boolean isManualAdded() {
        return isManualAdded;
    }

    public boolean isSmsServiceDown() {
        return isSmsServiceDown;
    }

    /**
     * Changing this flag does not affect equals or hashCode, so the device can be updated while it
     * is held in a set.
     */
    public void setSmsServiceDown(boolean smsServiceDown) {
        isSmsServiceDown = smsServiceDown;
    }

    public boolean isNas() {
        return isLocalNas;
    }

    public boolean isQuickSilver() {
        return isLocalCumulus;
    }

    /** A drive whose media service is down has a connectivity issue; an expected drop counts as handled. */
    public boolean hasConnectivityIssue() {
        return isSmsServiceDown;
    }

    public boolean isConnectivityIssueHandled() {
        return connectivityDropExpected;
    }

    /** Discovery matches a lost device by its unique id and, where known, its address. */
    public String getUuid() {
        return getUniqueId();
    }

    /**
     * True for a Cumulus only when cumulusId is non-null, and for any other device only when url
     * is non-null.
     */
    public boolean hasUuid() {
        return getUniqueId() != null;
    }

    public String getNetworkPath() {
        return url;
    }

    public boolean hasNetworkPath() {
        return url != null;
    }

    public boolean isConnectivityDropExpected() {
		return connectivityDropExpected;
	}

	public boolean isDuplicate(Device2 device) {
        // There are three cases. The first is two non-Cumulus devices with equal names and URLs
        // that differ when case is ignored. The second is two Cumulus devices with equal
        // cumulusIds and URLs that differ in the same way. The third is this Cumulus against a
        // CumulusDevice whose device id equals cumulusId, with no URL check. The same name with
        // the same URL in another case is not a duplicate.
        boolean isSameManualNasButIpChanged = device instanceof UPnPDevice && !isLocalCumulus() && !((UPnPDevice) device).isLocalCumulus() && getName().equals(device.getName()) && !getUrl().equalsIgnoreCase(device.getUrl());
        boolean isSameCumulusButIpChanged = device instanceof UPnPDevice && isLocalCumulus() && ((UPnPDevice) device).isLocalCumulus() && getCumulusId().equals(((UPnPDevice) device).getCumulusId()) && !getUrl().equalsIgnoreCase(device.getUrl());
        boolean isSameCumulus = isLocalCumulus() && device instanceof CumulusDevice && getCumulusId().equals(((CumulusDevice) device).getDeviceId());
        return isSameManualNasButIpChanged || isSameCumulusButIpChanged || isSameCumulus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class must match exactly, so equals returns false for any other class, subclasses
        // included; the service-down and drop-expected flags are ignored, as they are in hashCode.
        if (o == null || getClass() != o.getClass()) return false;

        UPnPDevice that = (UPnPDevice) o;

        if (isLocalNas != that.isLocalNas) return false;
        if (isLocalCumulus != that.isLocalCumulus) return false;
        if (isManualAdded != that.isManualAdded) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        return !(cumulusId != null ? !cumulusId.equals(that.cumulusId) : that.cumulusId != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (isLocalNas ? 1 : 0);
        result = 31 * result + (isLocalCumulus ? 1 : 0);
        result = 31 * result + (isManualAdded ? 1 : 0);
        result = 31 * result + (cumulusId != null ? cumulusId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // id and url are left out of the output.
        return "UPnPDevice{" +
                ", isLocalNas=" + isLocalNas +
                ", isLocalCumulus=" + isLocalCumulus +
                ", isManualAdded=" + isManualAdded +
                ", cumulusId='" + cumulusId + '\'' +
                ", isSmsServiceDown=" + isSmsServiceDown +
                ", connectivityDropExpected=" + connectivityDropExpected +
                '}';
    }
}

/*
 * Device2 built from a TappinAgent cloud record. The constructor copies the agent's identifiers
 * and its cloud server base URL, which serves as the device URL, and turns the agent's last
 * message timestamp into elapsed milliseconds. isDuplicate lets device lists recognise the same
 * named device reappearing at another URL, and equals and hashCode identify devices by their
 * copied identifiers.
 */
package com.selnobex.seagatemedia.uicommon.args;

import com.selnobex.seagatemedia.data.beans.json.TappinAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TappinDevice implements Device2 {
	private String id;
	private String name;
	private String deviceName;
	private String serialNumber;
	private String cloudServerBaseUrl;
	/**
	 * Holds the milliseconds elapsed since the agent's last message, measured once at
	 * construction; the value does not advance as time passes.
	 */
	private long lastMessageTime;

	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public TappinDevice(TappinAgent tappinAgent) {

		this.id = tappinAgent.getId();
		this.name = tappinAgent.getName();
		this.deviceName = tappinAgent.getDeviceName();
		this.serialNumber = tappinAgent.getSerialNumber();
		this.cloudServerBaseUrl = tappinAgent.getCloudServerBaseUrl();
		this.lastMessageTime = elapsedSince(tappinAgent.getLastMessageTime());
	}


    @Override
	public String getUrl() {
		return cloudServerBaseUrl;
	}

	public boolean isDuplicate(Device2 device) {
        // A duplicate is either a TappinDevice or a UPnP local NAS with the same name and a URL
        // that differs when case is ignored; the same name with URLs differing only in case gives
        // false.
        boolean isSameTappinButIpChanged = device instanceof TappinDevice && getName().equals(device.getName()) && !getUrl().equalsIgnoreCase(device.getUrl());
        boolean isSameManualNasButIpChanged = device instanceof UPnPDevice && ((UPnPDevice) device).isLocalNas() && getName().equals(device.getName()) && !getUrl().equalsIgnoreCase(device.getUrl());
        return isSameTappinButIpChanged || isSameManualNasButIpChanged;
	}


    /**
     * cloudServerBaseUrl takes part in equals and hashCode, so changing it changes how this device
     * compares and hashes.
     */
    public void setCloudServerBaseUrl(String cloudServerBaseUrl) {
        this.cloudServerBaseUrl = cloudServerBaseUrl;
    }


    /**
     * Parses the timestamp as yyyy-MM-dd HH:mm:ss in UTC and subtracts it from the current time,
     * so a timestamp five minutes old yields 300000; a ParseException leaves the result at 0.
     */
    private long elapsedSince(String timeString) {
        long runningTime = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long startTime = sdf.parse(timeString).getTime();
            runningTime = System.currentTimeMillis() - startTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return runningTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    @Override
    public boolean equals(Object o) {
        // lastMessageTime is left out, so the same agent loaded at different moments still
        // compares equal, which matches hashCode, as that also skips it.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TappinDevice that = (TappinDevice) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (cloudServerBaseUrl != null ? !cloudServerBaseUrl.equals(that.cloudServerBaseUrl) : that.cloudServerBaseUrl != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (deviceName != null ? !deviceName.equals(that.deviceName) : that.deviceName != null)
            return false;
        return !(serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (cloudServerBaseUrl != null ? cloudServerBaseUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TappinDevice{" +
                "agentId='" + id + '\'' +
                ", deviceName='" + name + '\'' +
                ", name='" + deviceName + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", cloudServerBaseUrl='" + cloudServerBaseUrl + '\'' +
                ", lastMessageTime=" + lastMessageTime +
                '}';
    }
}

/*
 * Immutable record of one discovered device, built by EzDiscoveryManagerJNI from native callback
 * values and usable as an Android Parcelable. Equality and hash code use only the device id. As a
 * result, the record passed to deviceGone, which carries a null IP, equals the record from
 * deviceAppeared and can remove it from a set or map keyed on it.
 */
package com.selnobex.sdrive.sdk.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryDevice implements Parcelable {

	private final String deviceId;
	private final DiscoveryDeviceType type;
	private final String url;
	private final String name;
	private final String serialNumber;
	private final int score;
	private final String ip;

	/**
	 * The int type goes through DiscoveryDeviceType.fromCode, so an unknown code is stored as
	 * UNKNOWN. Score comes before serialNumber here, the reverse of the parcel order.
	 */
	public DiscoveryDevice(String deviceId, int type, String url, String name, int score, String serialNumber, String Ip) {
		super();
		this.deviceId = deviceId;
		this.type = DiscoveryDeviceType.fromCode(type);
		this.url = url;
		this.name = name;
		this.score = score;
		this.serialNumber = serialNumber;
		this.ip = Ip;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public DiscoveryDeviceType getType() {
		return type;
	}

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

    public String getIp() {
        return ip;
    }
	@Override
	public String toString() {
		return "Device [deviceId=" + deviceId + ", type=" + type + ", url=" + url + ", name=" + name + ", serialNumber="
				+ serialNumber + ", score=" + score + ", ip="+ip+"]";
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof DiscoveryDevice) {
			DiscoveryDevice otherDevice = (DiscoveryDevice)o;
			return deviceId.equals(otherDevice.getDeviceId()); 
		}
		return false;
	}
	
	@Override
	public int hashCode() {
	    return deviceId.hashCode();
	}
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceId);
        // The enum is written as a Serializable and cast back when read.
        out.writeSerializable(type);
        out.writeString(url);
        out.writeString(name);
        out.writeString(serialNumber);
        out.writeInt(score);
        out.writeString(ip);
    }
    
    /**
     * Reads in the order writeToParcel writes, where serialNumber precedes score; the two methods
     * must change together.
     */
    protected DiscoveryDevice(Parcel in) {
        deviceId = in.readString();
        type = (DiscoveryDeviceType)in.readSerializable();
        url = in.readString();
        name = in.readString();
        serialNumber = in.readString();
        score = in.readInt();
        ip = in.readString();
        
    }

    public static final Parcelable.Creator<DiscoveryDevice> CREATOR = new Parcelable.Creator<DiscoveryDevice>() {
        @Override
        public DiscoveryDevice createFromParcel(Parcel in) {
            return new DiscoveryDevice(in);
        }

        @Override
        public DiscoveryDevice[] newArray(int size) {
            return new DiscoveryDevice[size];
        }
    };
}

/*
 * Holds three strings describing a device and carries them between Android components through
 * Parcelable. writeToParcel writes the id, friendly name and commercial name in that order, and
 * the Parcel constructor reads them back in the same order, so the two must always change
 * together.
 */
package com.selnobex.sdrive.sdk.usercredentials;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceItem implements Parcelable {

    private String deviceId;
    private String friendlyName;
    private String commercialName;



    /**
     * Android uses this creator to rebuild items, one at a time through the Parcel constructor or
     * as an empty array of the requested size.
     */
    public static final Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {
        @Override
        public DeviceItem createFromParcel(Parcel source) {
            return new DeviceItem(source);
        }

        @Override
        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };

    public DeviceItem(String deviceId, String friendlyName, String commercialName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.commercialName = commercialName;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping two reads would
     * silently put one string into another field.
     */
    protected DeviceItem(Parcel in) {
        this.deviceId = in.readString();
        this.friendlyName = in.readString();
        this.commercialName = in.readString();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getCommercialName() {
        return commercialName;
    }

    public void setCommercialName(String commercialName) {
        this.commercialName = commercialName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.friendlyName);
        dest.writeString(this.commercialName);
    }
}

package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * One network interface of the drive (getNetworkInformation).
 */
public class NetInterface {

    @SerializedName("ip")
    private String ip;
    @SerializedName("mac")
    private String mac;

    public String getIpAddress() {
        return ip;
    }

    public String getMacAddress() {
        return mac;
    }
}

package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped client entry: an IP address from key ip_address and a name.
 */
public class SmsClient {
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("name")
    private String name;

    public String getIpAddress() {
        return ipAddress;
    }

    public String getName() {
        return name;
    }
}

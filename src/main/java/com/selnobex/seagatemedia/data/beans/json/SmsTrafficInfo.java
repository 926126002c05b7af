package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Per-address traffic entry; traffic is a boxed Long, so it stays null when the key is absent.
 */
public class SmsTrafficInfo {
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("traffic")
    private Long traffic;

    public String getIpAddress() {
        return ipAddress;
    }

    public Long getTraffic() {
        return traffic;
    }
}

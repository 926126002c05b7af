/*
 * Copies the traffic count and IP address out of a SmsTrafficInfo when it is built. Later changes
 * to the source object are not seen, and the argument must be non-null.
 */
package com.selnobex.seagatemedia.ui.beans;

import com.selnobex.seagatemedia.data.beans.json.SmsTrafficInfo;

public class TrafficInfo {
    private Long traffic;
    
    private String ipAddress;

    public TrafficInfo(SmsTrafficInfo trafficInfo) {
        this.traffic = trafficInfo.getTraffic();
        this.ipAddress = trafficInfo.getIpAddress();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Long getTraffic() {
        return traffic;
    }
}

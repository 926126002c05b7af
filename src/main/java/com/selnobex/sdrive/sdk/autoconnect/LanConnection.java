/*
 * LAN connection target carrying the device id and IP that AutoConnectJNI.autoconnectLAN passes to
 * native code. Both values are copied out of a DiscoveryDevice when one is given, or set directly
 * by the second constructor. The device reference is kept for callers.
 */
package com.selnobex.sdrive.sdk.autoconnect;

import com.selnobex.sdrive.sdk.discovery.DiscoveryDevice;

/**
 * The deviceId and ip fields are copies taken from the DiscoveryDevice, or given directly.
 * AutoConnectJNI.autoconnectLAN reads these fields.
 */
public class LanConnection extends Connection {
    private String deviceId;
    
    public DiscoveryDevice getDiscoveryDevice() {
        return discoveryDevice;
    }

    /**
     * A null device clears the reference but keeps the id and IP copied earlier.
     */
    public void setDiscoveryDevice(DiscoveryDevice discoveryDevice) {
        this.discoveryDevice = discoveryDevice;
        if(discoveryDevice != null) {
            this.deviceId = discoveryDevice.getDeviceId();
            this.ip = discoveryDevice.getIp();
        }
    }
    
    private String ip;
    private DiscoveryDevice discoveryDevice;
    
    
    /**
     * With a null device, both id and IP stay null.
     */
    public LanConnection(DiscoveryDevice discoveryDevice) {
        this.discoveryDevice = discoveryDevice;
        if(discoveryDevice != null) {
            this.deviceId = discoveryDevice.getDeviceId();
            this.ip = discoveryDevice.getIp();
        }
    }
    /**
     * Leaves discoveryDevice null; autoconnectLAN uses the given id and IP.
     */
    public LanConnection(String deviceId, String ip) {
        this.deviceId = deviceId;
        this.ip  = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }
    @Override 
    public String toString() {
        return "LanConnection [deviceId=" + deviceId + ", discoveryDevice=" + discoveryDevice + ", connectionType="
                + connectionType + ", rpcPort=" + rpcPort + "]";
    }

}

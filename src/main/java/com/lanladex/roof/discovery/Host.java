package com.lanladex.roof.discovery;

import com.lanladex.device.DeviceId;

import java.net.InetAddress;

/**
 * The Host class represents one end device which might be found by the discovery.
 */
public class Host {

    final DeviceId hostId;
    final InetAddress[] hostIPs;

    public Host(DeviceId hostId, InetAddress[] hostIPs) {
        this.hostId = hostId;
        // The array is kept as given, so later changes the caller makes to it show up in this host
        // and in getHostIPs.
        this.hostIPs = hostIPs;
    }

    /**
     * Returns the unique ID of this host.
     *
     * @return the unique ID of this host.
     */
    public DeviceId getHostId() {
        return this.hostId;
    }

    /**
     * The IP addresses of this host
     *
     * @return The IP addresses of this host
     */
    public InetAddress[] getHostIPs() {
        return this.hostIPs;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(hostId);
        for (InetAddress address : hostIPs) {
            builder.append(' ');
            builder.append(address.toString());
        }
        return builder.toString();
    }
}

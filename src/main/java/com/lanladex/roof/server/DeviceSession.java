/*
 * Holds how to reach a device session: resolved host address, port, session ID and an internal
 * flag, all set by init. An unresolvable host leaves hostAddress null, which isInitialized reports
 * and DeviceClientJNI turns into DeviceClientNoAddressException.
 */
package com.lanladex.roof.server;

import java.net.InetAddress;
import java.net.UnknownHostException;

// NOTE if you change this, adapt native JNI
public class DeviceSession
{
    boolean internal;
    InetAddress hostAddress;
    int hostPort;
    long sessionID;

    DeviceSession()
    {
    }

    public void init(String hostIP, int hostPort, long sessionID, boolean internal)
    {
        try
        {
            // getByName parses a literal IP string directly but may perform a name lookup for a
            // hostname.
            hostAddress = InetAddress.getByName(hostIP);
        }
        catch (UnknownHostException uhe)
        {
            hostAddress = null;
        }
        this.hostPort = hostPort;
        this.sessionID = sessionID;
        this.internal = internal;
    }

    public boolean isInitialized() {
        return hostAddress != null;
    }

    @Override
    public String toString()
    {
        return sessionID + "(internal=" + internal + ") > " + hostAddress + ":" + hostPort;
    }

    public boolean isInternal() {
        return internal;
    }

    public InetAddress getHostAddress() {
        return hostAddress;
    }

    public int getHostPort() {
        return hostPort;
    }

    public long getSessionID() {
        return sessionID;
    }
}

/*
 * Base for the LAN and remote connection types, holding a connection type code, a host string and
 * two ports that become socket addresses on demand. Each address getter returns null unless the
 * host is non-empty and its own port is non-zero. Otherwise it resolves the host with
 * InetAddress.getByName, which can perform a name lookup and throw UnknownHostException.
 */
package com.selnobex.sdrive.sdk.autoconnect;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public  abstract class Connection {
    protected int connectionType;
    protected String socketAddress;
    protected int rpcPort;
    protected int httpPort;
    /**
     * Maps through ConnectionType.fromCode, which needs an exact match, so a combined value such
     * as 3 yields ConnectionNone.
     */
    public ConnectionType getConnectionType() {
        return ConnectionType.fromCode(connectionType);
    }
    
    public InetSocketAddress getHttpAddress() throws UnknownHostException  {
        if(socketAddress  != null && !socketAddress.isEmpty() && httpPort != 0) {
            return new InetSocketAddress(InetAddress.getByName(socketAddress),httpPort);
        } else {
            return null;
        }
    }
    
    public InetSocketAddress getSocketAddress() throws UnknownHostException {
        if(socketAddress  != null && !socketAddress.isEmpty() && rpcPort != 0) {
            return new InetSocketAddress(InetAddress.getByName(socketAddress),rpcPort);
        } else {
            return null;
        }
    }
    
    @Override
    public String toString() {
        return "Connection [connectionType=" + connectionType + ", socketAddress=" + socketAddress + ", rpcPort="
                + rpcPort + "]";
    }
}

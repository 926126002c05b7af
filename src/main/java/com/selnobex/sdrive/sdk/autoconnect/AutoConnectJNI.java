/*
 * Static entry points that wrap native calls for looking up a device's connection routes and for
 * opening a LAN or remote connection. Each public method returns bwConnectCannotConnect on null
 * input without calling native code; otherwise it converts the native int result into an
 * AutoConnectError. All methods are static synchronized on this class, so only one of these calls
 * runs at a time. The private native methods take the same lock again, which Java allows.
 */
package com.selnobex.sdrive.sdk.autoconnect;

import com.selnobex.sdrive.sdk.datastructures.IntResult;
import com.selnobex.sdrive.sdk.datastructures.StringResult;

public class AutoConnectJNI {
    /**
     * get a DeviceId's capabilities
     */
    public synchronized static AutoConnectError getConnectCapabilities(String deviceId, 
                                                        AutoConnectCapabilities connectioncap) {
        if(connectioncap == null) {
            return AutoConnectError.bwConnectCannotConnect;
        }
        // The native call fills these result holders, and their values are then copied onto
        // connectioncap.
        IntResult capresult = new IntResult();
        StringResult lanIpresult = new StringResult();
        StringResult publicipresult = new StringResult();
        IntResult portresult = new IntResult();
        int res = getConnectCapabilities(deviceId, capresult, lanIpresult, 
                                         publicipresult, portresult);
        // Capabilities and port are copied whatever res reports, so after a failure connectioncap
        // holds whatever the holders contain.
        connectioncap.setCapabilities(capresult.getData());
        // An IP is set only when it is non-empty, so a blank result keeps any address
        // connectioncap already had.
        if(lanIpresult.getData() != null && !lanIpresult.getData().isEmpty()) {
            connectioncap.setLanIp(lanIpresult.getData());
        }
        if(publicipresult.getData() != null && !publicipresult.getData().isEmpty()) {
            connectioncap.setPublicIp(publicipresult.getData());
        }
        connectioncap.setPublicPort(portresult.getData());
        return AutoConnectError.fromCode(res);
    }
    
    private synchronized static native int getConnectCapabilities(String deviceId, 
            IntResult capabilities,
            StringResult lanIp, StringResult publicIp, IntResult publicPort);
    
    
    /**
     * The device id and IP are the connection's own, copied from its DiscoveryDevice when it has
     * one.
     */
    public synchronized static AutoConnectError autoconnectLAN(LanConnection connection) {
        if(connection == null) {
            return AutoConnectError.bwConnectCannotConnect;
        }
        // The connection object itself goes to native code along with its device id and IP. Both
        // are null when the connection was built from a null DiscoveryDevice.
        return AutoConnectError.fromCode(autoconnectLAN(connection.getDeviceId(), 
                        connection.getIp(), connection));
    }


    
    private synchronized static native int autoconnectLAN(final String deviceId,
                                                          String ip, 
                                                          LanConnection lan);
    public synchronized static AutoConnectError autoconnect(AutoConnectCapabilities capabilities,
                                          RemoteConnectionJNI remote, byte[] username,
                                          byte[] password) {
        if (capabilities == null || remote == null || username == null || password == null) {
            return AutoConnectError.bwConnectCannotConnect;
        }
        
        // The device id comes from remote, not from capabilities. A RemoteConnectionJNI whose
        // connectionError has run has a null id, and that null is what gets passed here.
        return AutoConnectError.fromCode(autoconnectRemote(capabilities.getCapabilities(), 
                capabilities.getMask(), remote.getDeviceId(), capabilities.getLanIp(),
                capabilities.getPublicIp(), capabilities.getPublicPort(), username, password, remote));
    }
    
    private synchronized static native int autoconnectRemote(
            int capabilities, int mask, String deviceId, 
            String lanIp, String publicIp, int publicPort, byte[] username, byte[] password,
            RemoteConnectionJNI connectionHandle);
}

// Stand-in for the native auto-connect library of the drive SDK (not available here). A stripped
// native returns 0, which reads as ConnectOk; with no device to reach, the stand-in answers
// bwConnectCannotConnect (-11).
package com.selnobex.sdrive.sdk.stand_in;

import com.selnobex.sdrive.sdk.autoconnect.AutoConnectError;
import com.selnobex.sdrive.sdk.autoconnect.AutoConnectJNI;
import com.selnobex.sdrive.sdk.autoconnect.LanConnection;
import com.selnobex.sdrive.sdk.autoconnect.RemoteConnectionJNI;
import com.selnobex.sdrive.sdk.datastructures.IntResult;
import com.selnobex.sdrive.sdk.datastructures.StringResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AutoConnectJNI.class)
public class ShadowAutoConnectJNI {

    @Implementation
    protected static int getConnectCapabilities(String deviceId, IntResult capabilities,
            StringResult lanIp, StringResult publicIp, IntResult publicPort) {
        return AutoConnectError.bwConnectCannotConnect.getCode();
    }

    @Implementation
    protected static int autoconnectLAN(String deviceId, String ip, LanConnection lan) {
        return AutoConnectError.bwConnectCannotConnect.getCode();
    }

    @Implementation
    protected static int autoconnectRemote(int capabilities, int mask, String deviceId, String lanIp,
            String publicIp, int publicPort, byte[] username, byte[] password,
            RemoteConnectionJNI connectionHandle) {
        return AutoConnectError.bwConnectCannotConnect.getCode();
    }
}

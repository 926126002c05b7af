package com.selnobex.sdrive.sdk.usercredentials;

import static org.junit.Assert.assertEquals;

import com.selnobex.sdrive.sdk.autoconnect.AutoConnectCapabilities;
import com.selnobex.sdrive.sdk.autoconnect.AutoConnectError;
import com.selnobex.sdrive.sdk.autoconnect.AutoConnectJNI;
import com.selnobex.sdrive.sdk.autoconnect.LanConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK bindings load and run without their native libraries, and sign-in and connect answer
 * failure instead of the stripped natives' 0 (success).
 */
@RunWith(RobolectricTestRunner.class)
public class UserCredentialsClientJNITest {

    @Test
    public void signInAndConnectFailWithoutTheNativeStack() {
        UserCredentialsClientJNI client = new UserCredentialsClientJNI(RuntimeEnvironment.getApplication());
        assertEquals(UserCredentialsErrorCode.UCEC_CONNECTION_ERROR, client.readCredentials("user@example.com", "secret"));
        assertEquals(UserCredentialsErrorCode.UCEC_CONNECTION_ERROR, client.readCredentials("user@example.com"));
        assertEquals(AutoConnectError.bwConnectCannotConnect,
                AutoConnectJNI.getConnectCapabilities("device", new AutoConnectCapabilities()));
        // A connection made from an id and an address, without a discovered device.
        assertEquals(AutoConnectError.bwConnectCannotConnect,
                AutoConnectJNI.autoconnectLAN(new LanConnection("device", "127.0.0.1")));
    }

    @Test
    public void nullArgumentsAreRefusedBeforeTheNativeCall() {
        UserCredentialsClientJNI client = new UserCredentialsClientJNI(RuntimeEnvironment.getApplication());
        assertEquals(InviteErrorCode.SIRC_UNKNOWN_ERROR, client.getNextInvite(null));
        assertEquals(AutoConnectError.bwConnectCannotConnect, AutoConnectJNI.getConnectCapabilities("device", null));
        assertEquals(UserCredentialsErrorCode.UCEC_UNKNOW_ERROR, UserCredentialsErrorCode.fromCode(25));
    }
}

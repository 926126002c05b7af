package com.selnobex.seagatemedia.network.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selnobex.sdrive.sdk.usercredentials.UserCredentialsErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * R2: the Cumulus sign-in that BusinessLogicMisc.loginWanDevice runs (start, then login) goes
 * through the SDK stand-in and reports that it cannot sign in.
 */
@RunWith(RobolectricTestRunner.class)
public class WanJniDiscoveryTest {

    @Test
    public void cumulusSignInReportsAConnectionError() {
        WanJniDiscovery wan = WanJniDiscovery.getInstance();
        wan.start();
        try {
            assertEquals(UserCredentialsErrorCode.UCEC_CONNECTION_ERROR, wan.login("user@example.com", "secret"));
            assertFalse(wan.isSignedIn());
        } finally {
            wan.stop();
        }
    }
}

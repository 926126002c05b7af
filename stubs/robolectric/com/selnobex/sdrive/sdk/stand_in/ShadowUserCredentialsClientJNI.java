// Stand-in for the native user-credentials library of the drive SDK (not available here).
// Robolectric strips the native flag of the SDK classes (robolectric.properties
// instrumentedPackages), and a stripped native returns 0, which reads as UCEC_NO_ERROR.
// There is no remote-access cloud here, so the calls that answer a sign-in answer
// UCEC_CONNECTION_ERROR (1) instead.
package com.selnobex.sdrive.sdk.stand_in;

import com.selnobex.sdrive.sdk.usercredentials.UserCredentialsClientJNI;
import com.selnobex.sdrive.sdk.usercredentials.UserCredentialsErrorCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UserCredentialsClientJNI.class)
public class ShadowUserCredentialsClientJNI {

    @Implementation
    protected int readCredentialsNative(String emailRead, String pwdRead) {
        return UserCredentialsErrorCode.UCEC_CONNECTION_ERROR.getCode();
    }

    @Implementation
    protected int setUserCredentialsDataNative(String hash, byte[] data, String androidId) {
        return UserCredentialsErrorCode.UCEC_CONNECTION_ERROR.getCode();
    }
}

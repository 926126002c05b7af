/*
 * RoofException subtype that always reports error code 6004 from getErrorCode, for the invite user
 * certificate failure.
 */
package com.lanladex.roof.invites.exceptions;

import com.lanladex.roof.exception.RoofException;

public class InviteUserCertificateFailedException extends RoofException {

    @Override
    public int getErrorCode() {
        return 6004;
    }

}

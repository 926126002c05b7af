/*
 * RoofException subtype that always reports error code 2501 from getErrorCode, for the
 * unknown-token error.
 */
package com.lanladex.roof.nas_authentication.exceptions;

import com.lanladex.roof.exception.RoofException;

public class UnknownTokenException extends RoofException {

    @Override
    public int getErrorCode() {
        return 2501;
    }

}

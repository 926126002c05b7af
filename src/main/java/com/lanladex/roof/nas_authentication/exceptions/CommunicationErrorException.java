/*
 * RoofException subtype that always reports error code 2502 from getErrorCode, for the
 * authentication communication error.
 */
package com.lanladex.roof.nas_authentication.exceptions;

import com.lanladex.roof.exception.RoofException;

public class CommunicationErrorException extends RoofException {

    @Override
    public int getErrorCode() {
        return 2502;
    }

}

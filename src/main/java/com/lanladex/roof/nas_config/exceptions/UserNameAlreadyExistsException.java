/*
 * RoofException subtype that always reports error code 2007 from getErrorCode, for the duplicate
 * user name error.
 */
package com.lanladex.roof.nas_config.exceptions;

import com.lanladex.roof.exception.RoofException;

public class UserNameAlreadyExistsException extends RoofException {

    @Override
    public int getErrorCode() {
        return 2007;
    }

}

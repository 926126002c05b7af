/*
 * RoofException subtype that always reports error code 2003 from getErrorCode, for the share name
 * error.
 */
package com.lanladex.roof.nas_config.exceptions;

import com.lanladex.roof.exception.RoofException;

public class ShareNameExceptionException extends RoofException {

    @Override
    public int getErrorCode() {
        return 2003;
    }

}

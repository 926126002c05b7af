/*
 * Signals an invalid user, identified through getErrorCode by code 3004.
 */
package com.lanladex.roof.authentication.exceptions;

import com.lanladex.roof.exception.RoofException;

public class InvalidSDriveUserException extends RoofException {

    @Override
    public int getErrorCode() {
        return 3004;
    }

}

/*
 * Signals an already existing user, identified through getErrorCode by code 3005.
 */
package com.lanladex.roof.authentication.exceptions;

import com.lanladex.roof.exception.RoofException;

public class SdriveUserAlreadyExistException extends RoofException {

    @Override
    public int getErrorCode() {
        return 3005;
    }

}

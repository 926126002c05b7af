/*
 * Signals an authentication error, identified through getErrorCode by code 3001.
 */
package com.lanladex.roof.authentication.exceptions;

import com.lanladex.roof.exception.RoofException;

public class AuthenticationErrorException extends RoofException {

    @Override
    public int getErrorCode() {
        return 3001;
    }

}

package com.lanladex.roof.exception;

/**
 * Requested operation is not implemented
 */
public class NotImplementedException extends RoofException {

    @Override
    public int getErrorCode() {
        // Matches the 5005 case in ExceptionFactory.createFromCode.
        return 5005;
    }

}

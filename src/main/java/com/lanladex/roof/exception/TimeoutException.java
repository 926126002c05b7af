package com.lanladex.roof.exception;

/**
 * Thrown in case of an operation timeout
 */
public class TimeoutException extends RoofException {

    @Override
    public int getErrorCode() {
        // Matches the 5002 case in ExceptionFactory.createFromCode.
        return 5002;
    }
}

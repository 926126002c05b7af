/*
 * Reports code 5003, the same code ExceptionFactory maps back to this class.
 */
package com.lanladex.roof.exception;

/**
 * Network error
 */
public class NetworkErrorException extends RoofException {

    @Override
    public int getErrorCode() {
        return 5003;
    }
}

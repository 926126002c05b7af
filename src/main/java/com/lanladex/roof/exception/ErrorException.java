/*
 * Reports code 5001, the same code ExceptionFactory maps back to this class.
 */
package com.lanladex.roof.exception;

/**
 * Indicates an internal error
 */
public class ErrorException extends RoofException {
    public ErrorException() {
        super();
    }

    @Override
    public int getErrorCode() {
        return 5001;
    }
}

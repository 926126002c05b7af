package com.lanladex.roof.exception;

/**
 * Error whose code has no more specific exception; keeps the code it was built with (-1 when none).
 */
public class UnknownErrorException extends RoofException {

    private final int errorCode;

    public UnknownErrorException() {
        this(-1);
    }

    public UnknownErrorException(int errorCode) {
        super("Unknown error " + errorCode);
        this.errorCode = errorCode;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}

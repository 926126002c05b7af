package com.lanladex.roof.exception;

/**
 * Thrown in case the interface on the remote side cannot be created
 */
public class InterfaceUnavailableException extends RoofException {

    /**
     * Does not override getErrorCode, so it reports the base value 0.
     */
    public InterfaceUnavailableException(String detailMessage) {
        super(detailMessage);
    }

    public InterfaceUnavailableException(Throwable throwable) {
        super(throwable);
    }

}

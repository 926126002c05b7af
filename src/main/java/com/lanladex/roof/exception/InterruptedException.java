package com.lanladex.roof.exception;

/**
 * Operation has been interrupted
 */
public class InterruptedException extends RoofException {

    @Override
    public int getErrorCode() {
        // Matches case 5004. This class is not java.lang.InterruptedException.
        return 5004;
    }
}

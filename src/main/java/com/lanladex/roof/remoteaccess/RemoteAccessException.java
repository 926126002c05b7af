/*
 * Wraps an integer error code in a RoofException, returning it from getErrorCode and reporting it
 * in getMessage after a fixed text prefix.
 */
package com.lanladex.roof.remoteaccess;

import com.lanladex.roof.exception.RoofException;

/**
 * Error occuring in communication with the target device
 */
public class RemoteAccessException extends RoofException {
	
    private int code;

    public RemoteAccessException(int errorCode) {
	this.code = errorCode;
    }

    @Override
    public int getErrorCode() {
	return this.code;
    }

    @Override
    public String getMessage() {
	return "remote access error: " + this.code;
    }
}

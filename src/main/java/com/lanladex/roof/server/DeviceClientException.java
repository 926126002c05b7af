/*
 * Checked exception that carries an integer error code, read back through getNativeErrorCode; no
 * message text is set.
 */
package com.lanladex.roof.server;

public class DeviceClientException extends Exception {

    private int nativeErrorCode;
    public DeviceClientException(int nativeErrorCode) {
        super();
        this.nativeErrorCode = nativeErrorCode;
    }

    public int getNativeErrorCode() {
        return nativeErrorCode;
    }
}

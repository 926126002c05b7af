/*
 * Result codes of the autoconnect calls, each tied to the int the native layer returns.
 */
package com.selnobex.sdrive.sdk.autoconnect;

public enum AutoConnectError {

    ConnectOk(0),
    bwConnectDeviceOffline(-10),
    bwConnectCannotConnect(-11);
        
    private int code;
    
    AutoConnectError(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
    
    /**
     * Linear search for an exact code match. Any unknown value, for example -5, becomes
     * bwConnectCannotConnect rather than ConnectOk, so only an exact 0 counts as success.
     */
    public static AutoConnectError fromCode(int code) {
        for (AutoConnectError connectionerror : values()) {
            if(connectionerror.getCode() == code) {
                return connectionerror;
            }
        }
        return bwConnectCannotConnect;
    }

}

/*
 * Single-route connection kinds whose codes equal the matching FLAG_BIT constants of
 * AutoConnectCapabilities.
 */
package com.selnobex.sdrive.sdk.autoconnect;

public enum ConnectionType {

    ConnectionNone(0),
    ConnectionDirect(1),
    ConnectionRelay(1<< 1),
    ConnectionIced(1<< 2),
    ConnectionLan(1<< 3);
        
    private int code;
    
    ConnectionType(int code) {
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
        
    /**
     * Only an exact code matches; combined bits such as 9, or unknown values, fall back to
     * ConnectionNone.
     */
    public static ConnectionType fromCode(int code) {
        for (ConnectionType connection : values()) {
            if(connection.getCode() == code) {
                return connection;
            }
        }
        return ConnectionNone;
    }
}

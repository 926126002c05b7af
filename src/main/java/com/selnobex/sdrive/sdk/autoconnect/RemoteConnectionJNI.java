/*
 * Remote connection handle holding a native pointer, a device id and an error listener. When
 * connectionError runs, it notifies the listener first and then clears the pointer and id.
 */
package com.selnobex.sdrive.sdk.autoconnect;

public class RemoteConnectionJNI extends Connection {
    private long clientPointer; // used by JNI
    private String deviceId;
    private AutoConnectErrorListner errorlistner;
    
    /**
     * The id and listener are set before init is called.
     */
    public RemoteConnectionJNI(String deviceId, AutoConnectErrorListner listner) {
        this.deviceId = deviceId;
        errorlistner = listner;
        init();
    }
    
    public String getDeviceId() {
        return deviceId;
    }
    
    private void connectionError() {     
        if(errorlistner != null) {
            errorlistner.connectionError();
        }
        // Cleared only after the listener returns, so the listener still sees the old pointer and
        // id.
        clientPointer = 0L;
        deviceId = null;
    }
    
    private synchronized native void init();
    
    public synchronized native void disposeNative();
  

}

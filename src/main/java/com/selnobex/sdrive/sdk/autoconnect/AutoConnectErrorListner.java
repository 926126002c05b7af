/*
 * Callback that RemoteConnectionJNI notifies when its connection reports an error.
 */
package com.selnobex.sdrive.sdk.autoconnect;

/**
 * called from RemoteConnectionJNI
 *
 */
public interface AutoConnectErrorListner {
    public void connectionError();
}

// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (not served).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() { }
    public TransientNetworkDisconnectionException(String message) { super(message); }
}

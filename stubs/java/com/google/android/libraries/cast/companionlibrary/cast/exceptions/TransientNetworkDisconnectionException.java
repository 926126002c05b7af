// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (not served); the same as b.b_2 under its real name.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends com.google.android.libraries.cast.companionlibrary.cast.b.b_2 {
}

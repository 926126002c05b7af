// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException under its obfuscated name b.b_2 (not served).
package com.google.android.libraries.cast.companionlibrary.cast.b;

public class b_2 extends Exception {
    public b_2() { }
    public b_2(String message) { super(message); }
}

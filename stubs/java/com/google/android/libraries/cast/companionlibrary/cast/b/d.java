// Stand-in for the Cast Companion Library's NoConnectionException under its obfuscated name b.d (not served): thrown when no receiver is connected.
package com.google.android.libraries.cast.companionlibrary.cast.b;

public class d extends Exception {
    public d() { }
    public d(String message) { super(message); }
}

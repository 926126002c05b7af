// Stand-in for the Cast Companion Library's NoConnectionException (not served); the same as b.d under its real name.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends com.google.android.libraries.cast.companionlibrary.cast.b.d {
}

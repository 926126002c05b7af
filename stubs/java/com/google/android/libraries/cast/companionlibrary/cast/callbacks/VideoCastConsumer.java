// Stand-in for the Cast Companion Library's VideoCastConsumer (not served); a.c under its real name.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

public interface VideoCastConsumer extends com.google.android.libraries.cast.companionlibrary.cast.a.c {
}

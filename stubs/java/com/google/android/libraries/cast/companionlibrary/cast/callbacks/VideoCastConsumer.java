// Stand-in for the Cast Companion Library's VideoCastConsumer (not served); a.c under its real name, with the real-named application callback.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public interface VideoCastConsumer extends com.google.android.libraries.cast.companionlibrary.cast.a.c {
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);
}

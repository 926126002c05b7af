// Stand-in for the Cast Companion Library's VideoCastConsumerImpl (not served); a.d under its real name.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl extends com.google.android.libraries.cast.companionlibrary.cast.a.d implements VideoCastConsumer {
    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) { }
}

// Stand-in for the Cast Companion Library's VideoCastManager (not served): f under its real name; the single manager is one of these.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

public class VideoCastManager extends f {
    VideoCastManager(Context context, CastConfiguration config) {
        super(context, config);
    }

    public static VideoCastManager z() { return (VideoCastManager) f.z(); }

    public static VideoCastManager getInstance() { return z(); }
}

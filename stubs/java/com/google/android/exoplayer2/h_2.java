// Stand-in for ExoPlayer 2 (h_2 = DefaultRenderersFactory, obfuscated; not served). Renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class h_2 {
    public h_2(Context context, Object drmSessionManager) { }
}

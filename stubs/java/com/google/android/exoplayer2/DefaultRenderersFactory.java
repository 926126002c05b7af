// Stand-in for ExoPlayer 2's DefaultRenderersFactory (not served). Renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context, Object drmSessionManager) { }
}

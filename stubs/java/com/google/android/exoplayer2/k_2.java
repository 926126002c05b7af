// Stand-in for ExoPlayer 2 (k_2 = ExoPlayerFactory, obfuscated; not served).
package com.google.android.exoplayer2;

import android.content.Context;

public final class k_2 {
    private k_2() { }

    public static ag a(Context context, DefaultRenderersFactory renderersFactory, com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new ag();
    }
}

// Stand-in for ExoPlayer 2 (i_2 = ExoPlaybackException, obfuscated; not served): a = the error type (0 source, 1 renderer, 2 unexpected).
package com.google.android.exoplayer2;

public final class i_2 extends Exception {
    public final int a;

    public i_2(int type, String message, Throwable cause) {
        super(message, cause);
        this.a = type;
    }
}

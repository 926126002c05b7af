// Stand-in for ExoPlayer 2's ExoPlaybackException (not served): type is the error type (0 source, 1 renderer, 2 unexpected).
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public final int type;

    public ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }
}

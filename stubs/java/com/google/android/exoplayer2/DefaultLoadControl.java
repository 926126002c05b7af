// Stand-in for ExoPlayer 2's DefaultLoadControl (not served): the buffer durations it was built with.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
    final int minBufferMs, maxBufferMs, playbackMs, rebufferMs, backBufferDurationMs;

    DefaultLoadControl(int minBufferMs, int maxBufferMs, int playbackMs, int rebufferMs, int backBufferDurationMs) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.playbackMs = playbackMs;
        this.rebufferMs = rebufferMs;
        this.backBufferDurationMs = backBufferDurationMs;
    }

    public static class Builder {
        private int min = 15000, max = 50000, playback = 2500, rebuffer = 5000, backBuffer = -1;

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int playbackMs, int rebufferMs) {
            if (minBufferMs > maxBufferMs) throw new IllegalArgumentException("min buffer > max buffer");
            min = minBufferMs; max = maxBufferMs; playback = playbackMs; rebuffer = rebufferMs;
            return this;
        }

        public Builder setBackBuffer(int backBufferDurationMs, boolean retainBackBufferFromKeyframe) { backBuffer = backBufferDurationMs; return this; }

        public DefaultLoadControl createDefaultLoadControl() { return new DefaultLoadControl(min, max, playback, rebuffer, backBuffer); }
    }
}

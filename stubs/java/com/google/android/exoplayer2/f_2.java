// Stand-in for ExoPlayer 2 (f_2 = DefaultLoadControl, obfuscated; not served): the buffer sizes it was built with.
package com.google.android.exoplayer2;

public class f_2 {
    final int minBufferMs, maxBufferMs, playbackMs, rebufferMs, targetBytes;

    f_2(int minBufferMs, int maxBufferMs, int playbackMs, int rebufferMs, int targetBytes) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.playbackMs = playbackMs;
        this.rebufferMs = rebufferMs;
        this.targetBytes = targetBytes;
    }

    public static class a_2 {
        private int min = 15000, max = 50000, playback = 2500, rebuffer = 5000, bytes = -1;

        /** setBufferDurationsMs */
        public a_2 a(int minBufferMs, int maxBufferMs, int playbackMs, int rebufferMs) {
            if (minBufferMs > maxBufferMs) throw new IllegalArgumentException("min buffer > max buffer");
            min = minBufferMs; max = maxBufferMs; playback = playbackMs; rebuffer = rebufferMs;
            return this;
        }

        /** setTargetBufferBytes / prioritizeTimeOverSize */
        public a_2 a(int targetBytes, boolean prioritizeTime) { bytes = targetBytes; return this; }

        public f_2 a() { return new f_2(min, max, playback, rebuffer, bytes); }
    }
}

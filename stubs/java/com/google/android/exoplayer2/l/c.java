// Stand-in for ExoPlayer 2 (l.c = DefaultTrackSelector, obfuscated; not served).
package com.google.android.exoplayer2.l;

public class c {
    public c(com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveFactory) { }
}

// Stand-in for ExoPlayer 2 (j.d.c = DefaultHlsExtractorFactory, obfuscated; not served).
package com.google.android.exoplayer2.j.d;

public class c {
    public c(int flags) { }
}

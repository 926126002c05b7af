// Stand-in for ExoPlayer 2 (f.e_2 = DefaultExtractorsFactory, obfuscated; not served): the flags it is given.
package com.google.android.exoplayer2.f;

public class e_2 {
    private int flags;

    /** setXxxExtractorFlags */
    public e_2 a(int flags) { this.flags |= flags; return this; }
}

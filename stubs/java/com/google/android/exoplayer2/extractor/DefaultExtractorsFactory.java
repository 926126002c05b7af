// Stand-in for ExoPlayer 2 extractor.DefaultExtractorsFactory (not served): the flags it is given.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
    private int flags;

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) { this.flags |= flags; return this; }
}

// Stand-in for ExoPlayer 2 source.hls.DefaultHlsExtractorFactory (not served).
package com.google.android.exoplayer2.source.hls;

public class DefaultHlsExtractorFactory {
    public DefaultHlsExtractorFactory(int flags) { }
}

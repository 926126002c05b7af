// Stand-in for ExoPlayer 2 source.smoothstreaming.DefaultSsChunkSource (not served): its Factory.
package com.google.android.exoplayer2.source.smoothstreaming;

public class DefaultSsChunkSource {
    public static class Factory {
        public Factory(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) { }
    }
}

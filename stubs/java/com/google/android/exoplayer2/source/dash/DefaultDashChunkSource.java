// Stand-in for ExoPlayer 2 source.dash.DefaultDashChunkSource (not served): its Factory.
package com.google.android.exoplayer2.source.dash;

public class DefaultDashChunkSource {
    public static class Factory {
        public Factory(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) { }
    }
}

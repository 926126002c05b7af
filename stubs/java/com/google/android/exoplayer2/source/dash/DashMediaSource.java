// Stand-in for ExoPlayer 2 source.dash.DashMediaSource (not served): its Factory.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;

public class DashMediaSource {
    public static class Factory {
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory) { }

        public MediaSource createMediaSource(Uri uri) { return new MediaSource(uri); }
    }
}

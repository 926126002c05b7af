// Stand-in for ExoPlayer 2 source.smoothstreaming.SsMediaSource (not served): its Factory.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;

public class SsMediaSource {
    public static class Factory {
        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory) { }

        public MediaSource createMediaSource(Uri uri) { return new MediaSource(uri); }
    }
}

// Stand-in for ExoPlayer 2 source.hls.HlsMediaSource (not served): its Factory.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;

public class HlsMediaSource {
    public static class Factory {
        public Factory(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) { }

        public Factory setExtractorFactory(DefaultHlsExtractorFactory extractorFactory) { return this; }

        public MediaSource createMediaSource(Uri uri) { return new MediaSource(uri); }
    }
}

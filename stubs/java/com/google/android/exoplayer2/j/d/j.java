// Stand-in for ExoPlayer 2 (j.d.j = HlsMediaSource, obfuscated; not served); a_2 is its factory.
package com.google.android.exoplayer2.j.d;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;

public class j {
    public static class a_2 {
        public a_2(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) { }

        /** setExtractorFactory */
        public a_2 a(DefaultHlsExtractorFactory extractorFactory) { return this; }

        public MediaSource a(Uri uri) { return new MediaSource(uri); }
    }
}

// Stand-in for ExoPlayer 2 (j.n = ExtractorMediaSource, obfuscated; not served): a progressive file by URI.
package com.google.android.exoplayer2.j;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;

public class n extends MediaSource {
    public n(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory, com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractors, Object handler, Object listener) {
        super(uri);
    }
}

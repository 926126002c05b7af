// Stand-in for ExoPlayer 2 source.ExtractorMediaSource (not served): a progressive file by URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public class ExtractorMediaSource extends MediaSource {
    public ExtractorMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory, com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractors, Object handler, Object listener) {
        super(uri);
    }
}

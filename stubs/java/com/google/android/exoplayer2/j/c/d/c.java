// Stand-in for ExoPlayer 2 (j.c.d.c = DashMediaSource.Factory, obfuscated; not served).
package com.google.android.exoplayer2.j.c.d;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;

public class c {
    public c(com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory chunkSourceFactory, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory) { }

    public MediaSource a(Uri uri) { return new MediaSource(uri); }
}

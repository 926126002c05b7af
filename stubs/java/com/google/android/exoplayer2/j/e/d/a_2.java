// Stand-in for ExoPlayer 2 (j.e.d.a_2 = SsMediaSource.Factory, obfuscated; not served).
package com.google.android.exoplayer2.j.e.d;

import android.net.Uri;
import com.google.android.exoplayer2.source.MediaSource;

public class a_2 {
    public a_2(com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory chunkSourceFactory, com.google.android.exoplayer2.upstream.DataSource.Factory manifestDataSourceFactory) { }

    public MediaSource a(Uri uri) { return new MediaSource(uri); }
}

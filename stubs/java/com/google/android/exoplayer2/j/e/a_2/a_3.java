// Stand-in for ExoPlayer 2 (j.e.a_2.a_3 = DefaultSsChunkSource.Factory, obfuscated; not served).
package com.google.android.exoplayer2.j.e.a_2;

public class a_3 {
    public a_3(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) { }
}

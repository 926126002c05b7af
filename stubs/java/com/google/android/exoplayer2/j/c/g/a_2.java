// Stand-in for ExoPlayer 2 (j.c.g.a_2 = a chunk-source factory, obfuscated; not served).
package com.google.android.exoplayer2.j.c.g;

public class a_2 {
    public a_2(com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) { }
}

// Stand-in for ExoPlayer 2 (m.h = DataSource, obfuscated; not served); a_2 is the data-source factory type.
package com.google.android.exoplayer2.m;

public interface h {
    interface a_2 { }
}

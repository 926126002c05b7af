// Stand-in for ExoPlayer 2 (m.q = DefaultHttpDataSourceFactory, obfuscated; not served).
package com.google.android.exoplayer2.m;

import com.google.android.exoplayer2.upstream.DataSource;

public class q implements DataSource.Factory {
    public final String userAgent;

    public q(String userAgent, Object listener, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
    }
}

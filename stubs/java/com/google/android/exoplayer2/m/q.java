// Stand-in for ExoPlayer 2 (m.q = DefaultHttpDataSourceFactory, obfuscated; not served).
package com.google.android.exoplayer2.m;

public class q implements h.a_2 {
    public final String userAgent;

    public q(String userAgent, Object listener, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
    }
}

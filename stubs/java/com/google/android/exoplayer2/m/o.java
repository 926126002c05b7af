// Stand-in for ExoPlayer 2 (m.o = DefaultDataSourceFactory, obfuscated; not served).
package com.google.android.exoplayer2.m;

import android.content.Context;
import com.google.android.exoplayer2.upstream.DataSource;

public class o implements DataSource.Factory {
    public o(Context context, Object listener, DataSource.Factory baseFactory) { }
}

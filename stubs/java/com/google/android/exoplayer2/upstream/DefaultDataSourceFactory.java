// Stand-in for ExoPlayer 2 upstream.DefaultDataSourceFactory (not served).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, Object listener, DataSource.Factory baseFactory) { }
}

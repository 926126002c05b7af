// Stand-in for ExoPlayer 2 upstream.DataSource (not served); Factory is the data-source factory type.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory { }
}

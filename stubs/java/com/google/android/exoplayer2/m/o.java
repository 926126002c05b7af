// Stand-in for ExoPlayer 2 (m.o = DefaultDataSourceFactory, obfuscated; not served).
package com.google.android.exoplayer2.m;

import android.content.Context;

public class o implements h.a_2 {
    public o(Context context, Object listener, h.a_2 baseFactory) { }
}

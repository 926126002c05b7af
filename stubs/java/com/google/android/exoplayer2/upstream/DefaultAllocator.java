// Stand-in for ExoPlayer 2 upstream.DefaultAllocator (not served).
package com.google.android.exoplayer2.upstream;

public class DefaultAllocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) { }
}

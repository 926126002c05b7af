// Stand-in for ExoPlayer 2 (m.l = DefaultAllocator, obfuscated; not served).
package com.google.android.exoplayer2.m;

public class l {
    public l(boolean trimOnReset, int individualAllocationSize) { }
}

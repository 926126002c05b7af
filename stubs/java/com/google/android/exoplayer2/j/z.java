// Stand-in for ExoPlayer 2 (j.z = TrackGroupArray, obfuscated; not served).
package com.google.android.exoplayer2.j;

public class z {
}

// Stand-in for ExoPlayer 2 (l.g = TrackSelectionArray, obfuscated; not served).
package com.google.android.exoplayer2.l;

public class g {
}

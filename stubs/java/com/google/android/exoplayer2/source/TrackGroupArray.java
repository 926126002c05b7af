// Stand-in for ExoPlayer 2 source.TrackGroupArray (not served).
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}

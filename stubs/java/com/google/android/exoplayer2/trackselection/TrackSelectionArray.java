// Stand-in for ExoPlayer 2 trackselection.TrackSelectionArray (not served).
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}

// Stand-in for ExoPlayer 2 trackselection.DefaultTrackSelector (not served).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveFactory) { }
}

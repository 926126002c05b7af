// Stand-in for ExoPlayer 2 trackselection.AdaptiveTrackSelection (not served): its Factory.
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {
    public static class Factory {
        public Factory(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) { }
    }
}

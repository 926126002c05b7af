// Stand-in for ExoPlayer 2 (l.a_2.a_3 = AdaptiveTrackSelection.Factory, obfuscated; not served).
package com.google.android.exoplayer2.l.a_2;

public class a_3 {
    public a_3(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) { }
}

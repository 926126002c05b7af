// Stand-in for ExoPlayer 2 upstream.DefaultBandwidthMeter (not served).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}

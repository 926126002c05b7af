// Stand-in for ExoPlayer 2 (m.m = DefaultBandwidthMeter, obfuscated; not served).
package com.google.android.exoplayer2.m;

public class m {
}

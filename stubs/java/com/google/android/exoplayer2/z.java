// Stand-in for ExoPlayer 2 (z = Player, obfuscated; exoplayer-core is not served): the listener interface.
package com.google.android.exoplayer2;

public interface z {
    interface a_2 {
        /** onTracksChanged */
        default void a(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) { }
        /** onPlayerStateChanged */
        default void a(boolean playWhenReady, int playbackState) { }
        /** onPositionDiscontinuity */
        default void b(int reason) { }
        /** onPlayerError */
        default void a(ExoPlaybackException error) { }
    }
}

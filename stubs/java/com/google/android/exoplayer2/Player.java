// Stand-in for ExoPlayer 2's Player (exoplayer-core is not served): the listener interface.
package com.google.android.exoplayer2;

public interface Player {
    interface EventListener {
        default void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) { }
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) { }
        default void onPositionDiscontinuity(int reason) { }
        default void onPlayerError(ExoPlaybackException error) { }
    }
}
